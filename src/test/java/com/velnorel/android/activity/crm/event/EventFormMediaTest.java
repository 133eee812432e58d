package com.velnorel.android.activity.crm.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.model.EventFileTraversal;
import com.velnorel.android.other.RowsProvider;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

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
import org.robolectric.shadows.ShadowToast;

/** Job 2: the event form's photo (taken or picked), voice note, attachment and location are uploaded and saved with the event. */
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

	/** The new event form of the type, as the events list opens it. */
	private ActivityController<EventActivity> openForm(int systemTypeCode) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		server.bindReminderService();
		Intent form = new Intent(WiseApplication.getInstance(), EventActivity.class);
		form.putExtra("systemTypeCode", systemTypeCode);
		form.putExtra("pageTransParam", "addEventParam");
		return Robolectric.buildActivity(EventActivity.class, form).setup();
	}

	/** Holds the record button for over a second, then lifts the finger on it or right of it. */
	private static void holdRecordButton(View record, boolean offRight) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				offRight ? record.getWidth() + 10 : 10, 10, 0));
	}

	/** Saves the form; the photo URLs of the event saved with the content. */
	private String savedPhotoUrls(EventActivity event, String content) {
		event.findViewById(R.id.event_activity_save_btn).performClick();
		server.await(event::isFinishing);
		return String.valueOf(CrmServer.state().find("Activity", "content", content).get("photoFileUrl"));
	}

	/** Taps the item of the form's photo menu; the screen it starts. */
	private static Intent photoMenu(EventActivity event, int item) {
		event.findViewById(R.id.event_activity_bottom_tool_bar).findViewWithTag(2).performClick();
		ListView menu = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		menu.performItemClick(menu.getChildAt(item), item, item);
		return shadowOf(event).getNextStartedActivity();
	}

	@Test
	public void aVisitCarriesItsPhotoVoiceAttachmentAndLocation() throws Exception {
		server.login();
		BDLocation fix = new BDLocation();
		fix.setAddrStr("上海市静安区南京西路1号");
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		LocationClient.setDeviceLocation(fix);
		// a visit locates on open
		ActivityController<EventActivity> controller = openForm(2);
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
		holdRecordButton(toolbar.findViewById(R.id.voice_tool_layout_voice_img), false);
		View voiceGrid = event.findViewById(R.id.event_activity_voice_container_layout);
		server.await(() -> voiceGrid.getVisibility() == View.VISIBLE);

		// photo: "take a picture" from the photo menu; the camera writes the file, the preview sends the original
		Intent camera = photoMenu(event, 1);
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

	@Test
	public void aVoiceNoteReleasedRightOfTheButtonIsDiscarded() throws Exception {
		server.login();
		View toolbar = openForm(1).get().findViewById(R.id.event_activity_bottom_tool_bar);
		toolbar.findViewWithTag(3).performClick();
		// the finger slides off to the right before it lifts: the recording is cancelled and its file deleted
		holdRecordButton(toolbar.findViewById(R.id.voice_tool_layout_voice_img), true);
		assertEquals(0, new File(FileCacheUtils.getAppDir(), "temp").list().length);
	}

	@Test
	public void aSaveRefusedWhileTheAttachmentIsUploadingCanBeTappedAgainOnceItIsUp() throws Exception {
		server.login();
		EventActivity event = openForm(1).get();
		((EditText) event.findViewById(R.id.event_activity_content_et)).setText("电话回访，附合同");
		Files.write(new File(storage.getRoot(), "contract.pdf").toPath(), "%PDF-1.4 contract".getBytes(StandardCharsets.US_ASCII));
		event.findViewById(R.id.event_activity_bottom_tool_bar).findViewWithTag(5).performClick();
		Intent pick = shadowOf(event).getNextStartedActivity();
		LocalFilesActivity files = Robolectric.buildActivity(LocalFilesActivity.class, pick).setup().get();
		ListView fileList = (ListView) files.findViewById(R.id.local_file_lv);
		for (int i = 0; i < fileList.getAdapter().getCount(); i++) {
			if (((String) fileList.getAdapter().getItem(i)).endsWith("contract.pdf")) {
				fileList.performItemClick(null, i, i);
			}
		}
		shadowOf(event).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// saved before the attachment's upload has answered: refused
		event.findViewById(R.id.event_activity_save_btn).performClick();
		assertEquals(LanguageManager.translate("hasUnsuccessfulAccessoryUploaded"), ShadowToast.getTextOfLatestToast());
		server.awaitAnswers();
		// once it is up, saving again (the save button takes one tap in five seconds) sends the event
		Thread.sleep(5100);
		event.findViewById(R.id.event_activity_save_btn).performClick();
		server.awaitAnswers();
		assertTrue(event.isFinishing());
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "电话回访，附合同");
		assertTrue(String.valueOf(saved.get("attachmentFileUrl")).matches("upload/\\d+/contract\\.pdf\\|\\|\\|"));
	}

	@Test
	public void aPhotoPickedFromThePhonesPhotosIsSavedWithTheEvent() throws Exception {
		server.login();
		File shot = new File(storage.newFolder("DCIM", "Camera"), "shop.jpg");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(shot));
		RowsProvider.serve(MediaStore.AUTHORITY, "_id", "_data", "date_added", "date_modified");
		RowsProvider.add(1, shot.getPath(), 0L, 0L);
		EventActivity event = openForm(1).get();
		((EditText) event.findViewById(R.id.event_activity_content_et)).setText("电话回访，附门店照片");
		// the phone's photos: the folder list opens its first folder, where the photo is ticked and saved
		Intent folders = photoMenu(event, 0);
		EventImgFileListActivity list = Robolectric.buildActivity(EventImgFileListActivity.class, folders).setup().get();
		Intent photos = shadowOf(list).getNextStartedActivity();
		EventImgsActivity picker = Robolectric.buildActivity(EventImgsActivity.class, photos).setup().get();
		((GridView) picker.findViewById(R.id.gridView1)).getChildAt(0).findViewById(R.id.checkBox1).performClick();
		picker.findViewById(R.id.event_activity_save_btn).performClick();
		shadowOf(list).receiveResult(photos, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(event).receiveResult(folders, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		AdapterView<?> photoGrid = (AdapterView<?>) event.findViewById(R.id.event_activity_photo_container_layout);
		server.await(() -> photoGrid.getAdapter() != null);
		assertEquals(1, photoGrid.getAdapter().getCount());

		assertTrue(savedPhotoUrls(event, "电话回访，附门店照片").matches("upload/\\d+/shop\\.jpg\\|\\|\\|"));
	}

	@Test
	public void aPhotoPickedAsAContentUriIsUploadedFromItsFile() throws Exception {
		server.login();
		File shot = new File(storage.newFolder("DCIM", "Camera"), "shelf.jpg");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(shot));
		RowsProvider.serve(MediaStore.AUTHORITY, "_id", "_data");
		RowsProvider.add(7, shot.getPath());
		EventActivity event = openForm(1).get();
		((EditText) event.findViewById(R.id.event_activity_content_et)).setText("电话回访，附货架照片");
		// the photo comes back as the media store's URI of its row
		Intent folders = photoMenu(event, 0);
		shadowOf(event).receiveResult(folders, 1112, new Intent().putStringArrayListExtra("files",
				new ArrayList<String>(Arrays.asList("content://media/external/images/media/7"))));
		AdapterView<?> photoGrid = (AdapterView<?>) event.findViewById(R.id.event_activity_photo_container_layout);
		server.await(() -> photoGrid.getAdapter() != null);

		assertTrue(savedPhotoUrls(event, "电话回访，附货架照片").matches("upload/\\d+/shelf\\.jpg\\|\\|\\|"));
	}

	@Test
	public void aLargePhotoTakenIsUploadedAsAJpegOfAtMost280KB() throws Exception {
		server.login();
		EventActivity event = openForm(1).get();
		Intent camera = photoMenu(event, 1);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera's photo: 1080x1440, shaded, with grain
		int[] pixels = new int[1080 * 1440];
		Random grain = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			int x = i % 1080, y = i / 1080, n = grain.nextInt(16);
			pixels[i] = 0xFF000000 | (x * 255 / 1080 + n & 255) << 16 | (y * 255 / 1440 + n & 255) << 8 | ((x + y + n) / 10 & 255);
		}
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(pixels, 1080, 1440, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		shadowOf(event).receiveResult(camera, Activity.RESULT_OK, null);
		Intent preview = shadowOf(event).getNextStartedActivity();
		EventBigImgsActivity big = Robolectric.buildActivity(EventBigImgsActivity.class, preview).setup().get();
		// sent without "original": a compressed copy is uploaded
		big.findViewById(R.id.compute).performClick();
		shadowOf(event).receiveResult(preview, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
		View photoGrid = event.findViewById(R.id.event_activity_photo_container_layout);
		server.await(() -> photoGrid.getVisibility() == View.VISIBLE);
		byte[] sent = Files.readAllBytes(new File(ImageUtils.getPicDir(), new File(output.getPath()).getName()).toPath());
		assertTrue(sent.length + " bytes", sent.length <= 280 * 1024);
		assertEquals("a JPEG", (byte) 0xFF, sent[0]);
	}

	@Test
	public void aLongPhotoFolderScrolledToItsEndShowsItsLastPhotos() throws Exception {
		EventFileTraversal folder = new EventFileTraversal();
		for (int i = 0; i < 60; i++) {
			folder.filecontent.add(storage.getRoot() + "/p" + i + ".jpg");
		}
		EventImgsActivity picker = Robolectric.buildActivity(EventImgsActivity.class, new Intent().putExtra("data", folder))
				.setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView1);
		grid.setSelection(59);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(59, grid.getLastVisiblePosition());
	}

	@Test
	public void photosPickedBeforeShowAsSquaresInTheBottomBar() throws Exception {
		EventFileTraversal folder = new EventFileTraversal();
		folder.filecontent.add(storage.getRoot() + "/p0.jpg");
		EventImgsActivity picker = Robolectric.buildActivity(EventImgsActivity.class, new Intent().putExtra("data", folder)
				.putExtra("photoBuffer", "upload/1/a.jpg|||upload/1/b.jpg|||")).setup().get();
		ViewGroup strip = (ViewGroup) picker.findViewById(R.id.selected_image_layout);
		assertEquals(2, strip.getChildCount());
		int bar = picker.findViewById(R.id.event_photo_grally_bottom_lay).getHeight();
		assertEquals(bar - 10, strip.getChildAt(0).getLayoutParams().width);
		assertEquals(bar - 10, strip.getChildAt(1).getLayoutParams().height);
	}

	/** The intent as the system hands it to the other screen: a copy, its lists too. */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void aPhotoUntickedInTheBottomBarStaysUntickedAfterViewingAPhotoLarge() throws Exception {
		EventFileTraversal folder = new EventFileTraversal();
		folder.filecontent.add(storage.getRoot() + "/p0.jpg");
		folder.filecontent.add(storage.getRoot() + "/p1.jpg");
		EventImgsActivity picker = Robolectric.buildActivity(EventImgsActivity.class, new Intent().putExtra("data", folder))
				.setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView1);
		ViewGroup strip = (ViewGroup) picker.findViewById(R.id.selected_image_layout);
		grid.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		strip.getChildAt(0).performClick(); // unticked again from the bottom bar
		grid.getChildAt(1).performClick(); // the second photo, large
		Intent large = shadowOf(picker).getNextStartedActivity();
		EventBigImgsActivity big = Robolectric.buildActivity(EventBigImgsActivity.class, delivered(large)).setup().get();
		big.findViewById(R.id.compute).performClick();
		shadowOf(picker).receiveResult(large, shadowOf(big).getResultCode(), delivered(shadowOf(big).getResultIntent()));
		assertEquals(0, strip.getChildCount());
		assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void aPhotoTickedLargeBeyondTheShownCellsJoinsTheBottomBarAndShowsTicked() throws Exception {
		EventFileTraversal folder = new EventFileTraversal();
		for (int i = 0; i < 60; i++) {
			folder.filecontent.add(storage.getRoot() + "/p" + i + ".jpg");
		}
		EventImgsActivity picker = Robolectric.buildActivity(EventImgsActivity.class, new Intent().putExtra("data", folder))
				.setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView1);
		grid.getChildAt(0).performClick(); // the first photo, large
		Intent large = shadowOf(picker).getNextStartedActivity();
		EventBigImgsActivity big = Robolectric.buildActivity(EventBigImgsActivity.class, delivered(large)).setup().get();
		((ViewPager) big.findViewById(R.id.view_pager)).setCurrentItem(59); // swiped to the last one, which is ticked
		big.findViewById(R.id.img_choice).performClick();
		big.findViewById(R.id.compute).performClick();
		shadowOf(picker).receiveResult(large, shadowOf(big).getResultCode(), delivered(shadowOf(big).getResultIntent()));
		assertEquals(1, ((ViewGroup) picker.findViewById(R.id.selected_image_layout)).getChildCount());
		grid.setSelection(59);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) grid.getChildAt(59 - grid.getFirstVisiblePosition()).findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void aPhotoTakenWhileTheFormWasRecreatedIsPreviewed() throws Exception {
		server.login();
		ActivityController<EventActivity> controller = openForm(1);
		Intent camera = photoMenu(controller.get(), 1);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(output.getPath()), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		// the system recreates the form while the camera app is open; the picture then comes back to the new one
		controller.recreate();
		EventActivity event = controller.get();
		shadowOf(event).callOnActivityResult(0, Activity.RESULT_OK, null);
		Intent preview = shadowOf(event).getNextStartedActivity();
		assertEquals(EventBigImgsActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(output.getPath(), preview.getStringArrayExtra("photoUrls")[0]);
	}
}
