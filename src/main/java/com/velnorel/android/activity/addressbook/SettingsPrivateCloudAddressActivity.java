/*
 * Lets the user enter a private-cloud server address, checks it, and saves it only after the
 * server confirms it. onCreate pre-fills the field from the stored private-cloud preference or the
 * application's base URL. onClick either closes the screen or validates the text against a URL
 * pattern. It then calls the address's checkPrivateCloudUrl endpoint and stores the entered
 * address when the server's "result" field is "true".
 */
package com.velnorel.android.activity.addressbook;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.apache.http.Header;

public class SettingsPrivateCloudAddressActivity extends BaseActivity {
	private ImageView backButton;
	private Button verifyButton;
	private EditText addressEdit;
	/**
	 * Created fresh on every verify click and used by the asynchronous success callback to save
	 * the address.
	 */
	private ChatSettings urlPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_private_cloud_login_address_layout);

		backButton = (ImageView) findViewById(R.id.settings_private_cloud_login_address_layout_back_btn);
		verifyButton = (Button) findViewById(R.id.settings_private_cloud_login_address_layout_verify_and_save_btn);
		addressEdit = (EditText) findViewById(R.id.settings_private_cloud_login_address_layout_address_info_edit);

		// When no private-cloud preferences exist, the field starts from the application's base
		// URL.
		ChatSettings urlPref = WiseApplication.getInstance().getPrivateCloudPrefs();
		String privateCloudURL = null;
		if (urlPref != null) {
			privateCloudURL = urlPref.getPrivateCloudUrl();
		} else {
			privateCloudURL = WiseApplication.getBaseUrl();
		}
		// A stored empty string is treated as unset, so the base URL is shown instead.
		if ("".equals(privateCloudURL))
			addressEdit.setText(WiseApplication.getBaseUrl());
		else
			addressEdit.setText(privateCloudURL);
		backButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_private_cloud_login_address_layout_back_btn:
			finish();
			ActivityTransitions.playExitAnimation(this);
			break;
		// Steps: reject an empty or malformed address with a toast, build the check URL, then save
		// only on a confirmed check.
		case R.id.settings_private_cloud_login_address_layout_verify_and_save_btn:
			final String url = addressEdit.getText().toString();
			urlPreference = new ChatSettings(this, "privateCloudUrlParam");
			if (!"".equals(url) && (url != null)) {
				// The pattern accepts http or https, dot-separated labels of word characters and
				// hyphens, an optional port of 2 to 5 digits or hyphens, and at most one trailing
				// slash. Any path after the host is rejected.
				if (!url.matches("(http|https)://([\\w-]+\\.)+[\\w-]+(:[\\d-]{2,5})?(/)?")) {
					Toast.makeText(this, "私有云登录地址格式不正确", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(this, "私有云登录地址不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			String saveUrl;
			// Exactly one slash joins the address and the endpoint, whether or not the user typed
			// a trailing slash.
			if (url.endsWith("/")) {
				saveUrl = url + "mobileApp/checkPrivateCloudUrl";
			} else {
				saveUrl = url + "/mobileApp/checkPrivateCloudUrl";
			}
			HttpUtils.sendRequest(saveUrl, new RequestParams(), new WiseResponseHandler() {
				@Override
				public void onSuccess(String response) {
					if (JsonUtils.isError(response)) {
						ToastUtils.showToast(SettingsPrivateCloudAddressActivity.this, JsonUtils.getError(response));
					} else {
						// Only the literal string "true" counts as a pass; any other or missing
						// value shows the invalid-address toast.
						boolean checkResult = "true".equals(JsonUtils.getString(response, "result"));
						if (checkResult) {
							// The address as typed is saved, not the check URL, and the screen
							// closes only after saving.
							urlPreference.savePrivateCloudUrl(url);
							finish();
							ActivityTransitions.playExitAnimation(SettingsPrivateCloudAddressActivity.this);
						} else {
							Toast.makeText(SettingsPrivateCloudAddressActivity.this, "当前设置地址无效，请重新设置", Toast.LENGTH_SHORT)
							        .show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					// A failure with a null error shows no toast; otherwise the same
					// invalid-address message appears as for a negative check.
					if (error != null) {
						Toast.makeText(SettingsPrivateCloudAddressActivity.this, "当前设置地址无效，请重新设置", Toast.LENGTH_SHORT).show();
					}
				}

			});
			break;
		}
	}
}
