package com.velnorel.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.FileCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, clear cache: each cache folder's size is shown, and the chosen folders are emptied. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

	private static File fill(String folder, String name, int bytes) throws IOException {
		File dir = new File(FileCacheUtils.getAppDir(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
		return file;
	}

	private static String text(ClearCatchActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void sizesShownAndChosenFoldersCleared() throws IOException {
		File photo = fill("tempPhoto", "a.jpg", 51200);
		File voice = fill("tempVoice", "a.amr", 50);
		File attachment = fill("tempAttachment", "a.pdf", 2097152);
		File download = fill("userDownload", "a.doc", 3000);

		ClearCatchActivity activity = Robolectric.setupActivity(ClearCatchActivity.class);
		// Sizes: under 100 bytes "<1KB", under 100000 in KB, above in M.
		assertEquals("50KB", text(activity, R.id.setting_clear_catch_activity_photo_size));
		assertEquals("<1KB", text(activity, R.id.setting_clear_catch_activity_voice_size));
		assertEquals("2M", text(activity, R.id.setting_clear_catch_activity_attach_size));
		assertEquals("2.9KB", text(activity, R.id.setting_clear_catch_activity_download_size));

		// Photos, voices and attachments are chosen at first, downloads not; voices are unchosen here.
		activity.findViewById(R.id.setting_clear_catch_activity_voice_btn).performClick();
		activity.findViewById(R.id.setting_clear_catch_activity_clear_btn).performClick();
		assertFalse(photo.exists());
		assertTrue(voice.exists());
		assertFalse(attachment.exists());
		assertTrue(download.exists());
		assertTrue(activity.isFinishing());
	}
}
