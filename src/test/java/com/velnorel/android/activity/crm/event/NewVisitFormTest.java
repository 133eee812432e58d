package com.velnorel.android.activity.crm.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The new visit form: the type picked is saved under the code the events filter reads for its name; a refused save keeps the location shown. */
@RunWith(RobolectricTestRunner.class)
public class NewVisitFormTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@After
	public void noDevice() {
		LocationClient.setDeviceLocation(null);
	}

	/** The form opened as a new visit; it locates the device at once. */
	private NewPayAVisitActivity openVisit() throws Exception {
		server.login();
		server.bindReminderService();
		Intent form = new Intent(WiseApplication.getInstance(), NewPayAVisitActivity.class);
		form.putExtra("pageTransParam", "addEventParam");
		form.putExtra("systemTypeCode", 2);
		return Robolectric.buildActivity(NewPayAVisitActivity.class, form).setup().get();
	}

	private void save(NewPayAVisitActivity visit, String content) {
		((EditText) visit.findViewById(R.id.contentEdit)).setText(content);
		visit.findViewById(R.id.saveButton).performClick();
		server.await(visit::isFinishing);
	}

	@Test
	public void aTypePickedIsSavedUnderTheCodeTheFilterReadsForIt() throws Exception {
		NewPayAVisitActivity visit = openVisit();
		visit.findViewById(R.id.typeButton).performClick();
		ListView menu = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("电话".equals(((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString())) {
				menu.performItemClick(null, i, i);
			}
		}
		assertEquals("电话", ((TextView) visit.findViewById(R.id.typeButton)).getText().toString());
		save(visit, "电话回访王总");
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "电话回访王总");
		assertEquals("1", String.valueOf(saved.get("systemTypeCode")));
	}

	/** Opens the visit form with the device at a Nanjing address, once the form has its fix. */
	private NewPayAVisitActivity openVisitLocatedInNanjing() throws Exception {
		BDLocation fix = new BDLocation();
		fix.setAddrStr("南京市鼓楼区中山路1号");
		fix.setLatitude(32.06);
		fix.setLongitude(118.78);
		LocationClient.setDeviceLocation(fix);
		NewPayAVisitActivity visit = openVisit();
		shadowOf(Looper.getMainLooper()).idle();
		return visit;
	}

	@Test
	public void aRefusedSaveKeepsTheLocationForTheNextSave() throws Exception {
		NewPayAVisitActivity visit = openVisitLocatedInNanjing();
		visit.findViewById(R.id.saveButton).performClick();
		assertEquals(visit.getString(R.string.act_new_toast2), ShadowToast.getTextOfLatestToast());
		save(visit, "拜访南京门店");
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "拜访南京门店");
		assertEquals("南京市鼓楼区中山路1号", saved.get("location"));
	}

	@Test
	public void aLocationRemovedBeforeSavingIsNotSaved() throws Exception {
		NewPayAVisitActivity visit = openVisitLocatedInNanjing();
		assertEquals("南京市鼓楼区中山路1号", ((TextView) visit.findViewById(R.id.locationView)).getText().toString());
		// the close button removes the fetched address; the device stays where it is
		visit.findViewById(R.id.closeView).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		save(visit, "拜访南京门店，不记位置");
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "拜访南京门店，不记位置");
		assertNull(saved.get("location"));
		assertNull(saved.get("locationData"));
	}

	/** The path of a small picture made in the app's cache folder. */
	private static String photoFile(String name) throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo.getPath();
	}

	/** Opens the phone's photos from the photo button's menu; they come back with the paths picked. */
	private static void pickPhotos(NewPayAVisitActivity visit, String... paths) {
		visit.findViewById(R.id.addPhotoButton).performClick();
		ListView menu = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent picker = shadowOf(visit).getNextStartedActivity();
		shadowOf(visit).receiveResult(picker, 1112,
				new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(paths))));
	}

	@Test
	public void aLocalPhotoRemovedWhileItUploadsIsNotSavedBesideAServerPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewPayAVisitActivity visit = openVisit();
		// the photo already on the server and a new one; the new one's upload is answered only after it is removed
		CountDownLatch slow = server.holdRequests();
		pickPhotos(visit, "upload/1/door.png", photoFile("shelf.png"));
		((ViewGroup) visit.findViewById(R.id.photoFlow)).getChildAt(1).findViewById(R.id.removeImage).performClick();
		slow.countDown();
		server.awaitAnswers();
		save(visit, "拜访门店，只留门头照");
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "拜访门店，只留门头照");
		assertEquals("upload/1/door.png|||", saved.get("photoFileUrl"));
	}

	@Test
	public void aPhotoReplacedByANewPickWhileItUploadsIsNotSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewPayAVisitActivity visit = openVisit();
		// the first pick's upload is answered only after the photos are picked again, without it
		CountDownLatch slow = server.holdRequests();
		pickPhotos(visit, photoFile("shelf.png"));
		pickPhotos(visit, photoFile("door.png"));
		slow.countDown();
		server.awaitAnswers();
		save(visit, "拜访门店，换了照片");
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "拜访门店，换了照片");
		assertEquals("door.png|||", String.valueOf(saved.get("photoFileUrl")).replaceAll("upload/[^/]+/", ""));
	}

	@Test
	public void aPhotoPickedAgainWhileItUploadsIsSavedOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewPayAVisitActivity visit = openVisit();
		CountDownLatch slow = server.holdRequests();
		String shelf = photoFile("shelf.png");
		pickPhotos(visit, shelf);
		pickPhotos(visit, shelf);
		slow.countDown();
		server.awaitAnswers();
		save(visit, "拜访门店，同一张照片");
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "拜访门店，同一张照片");
		assertEquals("shelf.png|||", String.valueOf(saved.get("photoFileUrl")).replaceAll("upload/[^/]+/", ""));
	}
}
