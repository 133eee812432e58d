package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.common.PhotoSelectActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Files, local files: browse the phone's storage into a folder and back, and pick a file or a photo. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {


	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView view = (TextView) list.getAdapter().getView(i, null, list);
			if (view.getText().toString().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void browseAndPickAFile() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Reports");
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "plan.txt"))) {
			out.write("plan".getBytes("UTF-8"));
		}
		Intent intent = new Intent();
		intent.putExtra("attachParam", "eventAttach");
		LocalFilesActivity activity = Robolectric.buildActivity(LocalFilesActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.local_file_lv);

		// The storage root has no "back" row; a folder opens with one.
		list.performItemClick(null, row(list, "Reports/"), 0);
		assertEquals("back", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		list.performItemClick(null, row(list, "plan.txt"), 0);
		assertEquals(1004, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getStringExtra("filepath").endsWith("/Reports/plan.txt"));

		// A photo from the gallery: its file path goes back.
		RowsProvider.serve(MediaStore.AUTHORITY, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA);
		RowsProvider.add(7, "/sdcard/DCIM/visit.jpg");
		PhotoSelectActivity photos = Robolectric.setupActivity(PhotoSelectActivity.class);
		photos.findViewById(R.id.select_picture_dialog).performClick();
		Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(photos).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(1003, shadowOf(photos).getResultCode());
		assertEquals("/sdcard/DCIM/visit.jpg", shadowOf(photos).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void theBackRowLeadsToTheStorageRootAndNoHigher() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "Reports").mkdirs();
		Intent intent = new Intent();
		intent.putExtra("attachParam", "eventAttach");
		LocalFilesActivity activity = Robolectric.buildActivity(LocalFilesActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.local_file_lv);
		int atRoot = list.getAdapter().getCount();

		// into a folder and back by its "back" row: the root again, without a "back" row of its own
		list.performItemClick(null, row(list, "Reports/"), 0);
		list.performItemClick(null, row(list, "back"), 0);
		assertEquals(atRoot, list.getAdapter().getCount());
		row(list, "Reports/");
	}
}
