package com.velnorel.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: about shows the version and opens the web site; the update check offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndUpdateTest {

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
}
