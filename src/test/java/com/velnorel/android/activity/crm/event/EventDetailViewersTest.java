package com.velnorel.android.activity.crm.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.FileShowActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.crmserver.CrmServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An event's detail opens its photos, attachment and voice note from the stand-in server's files. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailViewersTest {

	private static final String VISIT = "004-000000000000000000000000000000000001";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void theDetailOpensTheTappedPhotoTheAttachmentAndPlaysTheVoiceNote() throws Exception {
		server.login();
		AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
		// as the events list opens a row
		Intent intent = new Intent(WiseApplication.getInstance(), EventViewGraphActivity.class);
		intent.putExtra("activityId", VISIT);
		intent.putExtra("eventMsgParam", "eventCheckParam");
		EventViewGraphActivity detail = Robolectric.buildActivity(EventViewGraphActivity.class, intent).setup().get();
		LinearLayout attachments = (LinearLayout) detail.findViewById(R.id.event_viewgraph_attach_gridview);
		server.await(() -> attachments.getChildCount() == 1);

		// the second photo opens the big-photo viewer on that photo
		GridView photos = (GridView) detail.findViewById(R.id.event_viewgraph_photo_gridview);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(EventBigImgsActivity.class.getName(), big.getComponent().getClassName());
		EventBigImgsActivity viewer = Robolectric.buildActivity(EventBigImgsActivity.class, big).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		View page = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		// a long press on the shown page offers to download that photo
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("event/visit-shelf.jpg", shadowOf(viewer).getNextStartedActivity().getStringExtra("downloadFileUrl"));

		// the attachment is listed; tapping it downloads it and opens the file viewer
		AttachView file = (AttachView) attachments.getChildAt(0);
		assertEquals("event/price-list.pdf", file.getAttachUrl());
		file.performClick();
		server.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent shown = shadowOf(detail).getNextStartedActivity();
		assertEquals(FileShowActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(shown.getStringExtra("crmParam").endsWith("/files/event/price-list.pdf"));

		// the voice note is fetched and played
		LinearLayout voices = (LinearLayout) detail.findViewById(R.id.event_viewgraph_voice_gridview);
		voices.getChildAt(0).performClick();
		server.await(() -> player.get() != null && player.get().getState() == ShadowMediaPlayer.State.STARTED);
		File note = new File(detail.getExternalCacheDir() != null ? detail.getExternalCacheDir() : detail.getCacheDir(),
				"tempVoice/visit-note.amr");
		assertEquals(DataSource.toDataSource(note.getAbsolutePath()), player.get().getDataSource());
		assertEquals("#!AMR voice note", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
	}

	@Test
	public void theVoiceScreenCountsFromThePlaybackAndStopsItWhenLeft() throws Exception {
		server.login();
		AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
		Intent intent = new Intent(WiseApplication.getInstance(), PlayVoiceActivity.class);
		intent.putExtra("voicePath", "event/visit-note.amr");
		intent.putExtra("voiceDur", "4");
		// a slow network: the voice's download waits behind this one
		CountDownLatch network = server.holdRequests();
		ActivityController<PlayVoiceActivity> screen;
		try {
			screen = Robolectric.buildActivity(PlayVoiceActivity.class, intent).setup();
			// the voice's 4 s pass before it has come: the screen stays
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertFalse(screen.get().isFinishing());
		} finally {
			network.countDown();
		}
		server.await(() -> player.get() != null && player.get().getState() == ShadowMediaPlayer.State.STARTED);
		// left during playback: the voice stops
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.get().getState());
	}

	@Test
	public void aLinkOfTheContentOpensWithItsWholeAddress() throws Exception {
		server.login();
		CrmServer.state().find("Activity", "activityId", VISIT).put("content", "报价单 http://www.acme.com/quote?id=7&v=2 请查收");
		Intent intent = new Intent(WiseApplication.getInstance(), EventViewGraphActivity.class);
		intent.putExtra("activityId", VISIT);
		intent.putExtra("eventMsgParam", "eventCheckParam");
		EventViewGraphActivity detail = Robolectric.buildActivity(EventViewGraphActivity.class, intent).setup().get();
		TextView content = (TextView) detail.findViewById(R.id.event_phone_tvContent);
		server.await(() -> content.getText().toString().contains("acme"));
		((Spanned) content.getText()).getSpans(0, content.length(), AtAndFaceTextView.UrlSpan.class)[0].onClick(content);
		assertEquals("http://www.acme.com/quote?id=7&v=2",
				shadowOf(detail).getNextStartedActivity().getData().getQueryParameter("target"));
	}
}
