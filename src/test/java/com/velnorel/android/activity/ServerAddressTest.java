package com.velnorel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.SettingsPrivateCloudAddressActivity;
import com.velnorel.android.testing.CrmServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The private cloud address screen checks an address with its server and then makes it the app's server. */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private SettingsPrivateCloudAddressActivity open() {
		ActivityController<SettingsPrivateCloudAddressActivity> controller = Robolectric
				.buildActivity(SettingsPrivateCloudAddressActivity.class).setup();
		return controller.get();
	}

	private void submit(SettingsPrivateCloudAddressActivity screen, String address) {
		((EditText) screen.findViewById(R.id.settings_private_cloud_login_address_layout_address_info_edit))
				.setText(address);
		screen.findViewById(R.id.settings_private_cloud_login_address_layout_verify_and_save_btn).performClick();
	}

	@Test
	public void checkedAddressBecomesTheServerAddress() {
		WiseApplication.getInstance().getPrivateCloudPrefs().savePrivateCloudUrl("");
		assertEquals(WiseApplication.DEFAULT_SERVER_URL, WiseApplication.getServerUrl());

		final SettingsPrivateCloudAddressActivity screen = open();
		submit(screen, server.baseUrl());
		server.await(screen::isFinishing);
		assertEquals(server.baseUrl(), WiseApplication.getServerUrl());
	}

	@Test
	public void badOrEmptyAddressIsRefused() {
		SettingsPrivateCloudAddressActivity screen = open();
		submit(screen, "127.0.0.1");
		assertEquals("私有云登录地址格式不正确", ShadowToast.getTextOfLatestToast());
		submit(screen, "");
		assertEquals("私有云登录地址不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(server.baseUrl().equals(WiseApplication.getServerUrl()));
	}
}
