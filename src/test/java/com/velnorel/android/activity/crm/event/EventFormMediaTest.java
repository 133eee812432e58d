package com.velnorel.android.activity.crm.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.pushchat.ReminderService;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Job 2: the event form's photo, voice note, attachment and location are uploaded and saved with the event. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EventFormMediaTest.Microphone.class)
public class EventFormMediaTest {

	/** The device's microphone: a stopped recording leaves its file, as the device's recorder does. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try {
				Files.write(Paths.get(getOutputPath()), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Rule
	public CrmServerRule server = new CrmServerRule();
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Test
	public void aVisitCarriesItsPhotoVoiceAttachmentAndLocation() throws Exception {
		server.login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		ReminderService reminders = Robolectric.buildService(ReminderService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ReminderService.class), reminders.onBind(null));
		BDLocation fix = new BDLocation();
		fix.setAddrStr("上海市静安区南京西路1号");
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		LocationClient.setDeviceLocation(fix);
		// a visit (as the events list opens it) locates on open
		Intent form = new Intent(WiseApplication.getInstance(), EventActivity.class);
		form.putExtra("systemTypeCode", 2);
		form.putExtra("pageTransParam", "addEventParam");
		ActivityController<EventActivity> controller = Robolectric.buildActivity(EventActivity.class, form).setup();
		EventActivity event = controller.get();
		((EditText) event.findViewById(R.id.event_activity_content_et)).setText("门店拜访，附报价");
		View toolbar = event.findViewById(R.id.event_activity_bottom_tool_bar);

		// attachment: the local files screen returns the picked file
		Files.write(new File(storage.getRoot(), "quote.pdf").toPath(), "%PDF-1.4 quote".getBytes(StandardCharsets.US_ASCII));
		toolbar.findViewWithTag(5).performClick();
		Intent pick = shadowOf(event).getNextStartedActivity();
		LocalFilesActivity files = Robolectric.buildActivity(LocalFilesActivity.class, pick).setup().get();
		ListView fileList = (ListView) files.findViewById(R.id.local_file_lv);
		for (int i = 0; i < fileList.getAdapter().getCount(); i++) {
			if (((String) fileList.getAdapter().getItem(i)).endsWith("quote.pdf")) {
				fileList.performItemClick(null, i, i);
			}
		}
		shadowOf(event).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		View attachGrid = event.findViewById(R.id.event_activity_attach_container_layout);
		server.await(() -> attachGrid.getVisibility() == View.VISIBLE);

		// voice: hold the record button of the voice panel for over a second
		toolbar.findViewWithTag(3).performClick();
		View record = toolbar.findViewById(R.id.voice_tool_layout_voice_img);
		long down = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		View voiceGrid = event.findViewById(R.id.event_activity_voice_container_layout);
		server.await(() -> voiceGrid.getVisibility() == View.VISIBLE);

		// photo: "take a picture" from the photo menu; the camera writes the file, the preview sends the original
		toolbar.findViewWithTag(2).performClick();
		ListView menu = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Intent camera = shadowOf(event).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(output.getPath()), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		shadowOf(event).receiveResult(camera, Activity.RESULT_OK, null);
		Intent preview = shadowOf(event).getNextStartedActivity();
		EventBigImgsActivity big = Robolectric.buildActivity(EventBigImgsActivity.class, preview).setup().get();
		big.findViewById(R.id.img_select).performClick();
		big.findViewById(R.id.compute).performClick();
		shadowOf(event).receiveResult(preview, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
		View photoGrid = event.findViewById(R.id.event_activity_photo_container_layout);
		server.await(() -> photoGrid.getVisibility() == View.VISIBLE);

		event.findViewById(R.id.event_activity_save_btn).performClick();
		server.await(event::isFinishing);
		controller.destroy();
		LocationClient.setDeviceLocation(null);
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "门店拜访，附报价");
		assertTrue(String.valueOf(saved.get("attachmentFileUrl")).matches("upload/\\d+/quote\\.pdf\\|\\|\\|"));
		assertTrue(String.valueOf(saved.get("voiceFileUrl")).matches("upload/\\d+/\\d+\\.amr\\|\\|\\|"));
		assertTrue(String.valueOf(saved.get("photoFileUrl")).matches("upload/\\d+/wis_\\d+\\.jpg\\|\\|\\|"));
		assertEquals("上海市静安区南京西路1号", saved.get("location"));
		assertEquals("31.23,121.47", saved.get("locationData"));
	}
}
