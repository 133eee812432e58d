package com.velnorel.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.first;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.FileCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings tab: about, check for update, clear cache, suggestion feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	@Test
	public void aboutAndUpdate() {
		SettingAboutActivity about = Robolectric.setupActivity(SettingAboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.setting_about_activity_localVersion)).getText().toString());
		TextView website = about.findViewById(R.id.setting_about_activity_website);
		website.setText("https://www.vendor.example");
		website.performClick();
		Intent open = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://www.vendor.example", open.getDataString());

		// Same version: told so, and the page closes.
		WiseApplication.setAppInfo("12", "1.2", "12", "1.2", "http://127.0.0.1/app.apk", "");
		UpdateActivity same = Robolectric.setupActivity(UpdateActivity.class);
		assertEquals("您当前使用的是最新版本，无需更新。", ShadowToast.getTextOfLatestToast());
		assertTrue(same.isFinishing());

		// A newer version: its name and notes are offered; yes downloads it.
		WiseApplication.setAppInfo("12", "1.2", "13", "1.3", "http://127.0.0.1/app.apk", "修复问题");
		UpdateActivity newer = Robolectric.setupActivity(UpdateActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 1.3", ((TextView) dialog.findViewById(R.id.update_version)).getText().toString());
		assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.updata_message)).getText().toString());
		dialog.findViewById(R.id.updata_ok_btn).performClick();
		Intent download = shadowOf(newer).getNextStartedActivity();
		assertEquals("http://127.0.0.1/app.apk", download.getDataString());
	}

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

	@Test
	public void pickPhotoOrCancel() {
		SettingSuggestionFeedbackAcyivity activity = Robolectric.setupActivity(SettingSuggestionFeedbackAcyivity.class);
		WebView web = activity.findViewById(R.id.setting_suggestion_feedback_activity_suggestion);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.crm.example/pub/feedback/?user="));

		final List<Uri[]> answers = new ArrayList<Uri[]>();
		ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				answers.add(value);
			}
		};
		// Closed without a choice: the page is told nothing was picked.
		activity.showFileChooserCallBack(web, callback, null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		assertEquals(null, answers.get(0));

		// Photos chosen: the gallery opens and the pick stays open for its answer.
		activity.showFileChooserCallBack(web, callback, null);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) first(popup.getContentView(), ListView.class::isInstance);
		rows.performItemClick(rows.getChildCount() > 0 ? rows.getChildAt(0) : null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals(1, answers.size());
		assertFalse(popup.isShowing());
	}

	@Test
	public void aPickWithoutAFileOrACameraAnswerAfterARestartIsAnsweredEmpty() {
		SettingSuggestionFeedbackAcyivity activity = Robolectric.setupActivity(SettingSuggestionFeedbackAcyivity.class);
		List<Uri[]> answers = new ArrayList<Uri[]>();
		// a gallery photo that the device holds as no file
		activity.showFileChooserCallBack(null, answers::add, null);
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
		// the camera's answer once the app was restored (its capture address lived in the lost process)
		activity.showFileChooserCallBack(null, answers::add, null);
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(null, null), answers);
	}
}
