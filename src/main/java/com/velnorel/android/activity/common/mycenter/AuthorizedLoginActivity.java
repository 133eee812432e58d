package com.velnorel.android.activity.common.mycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

/**
 * The screen after a QR code scanned for login (qrCodeValue): when the code is a web login the server
 * has taken the scan of (isAuthorizedLogin), it asks to confirm the login on the web and tells the
 * server; any other code is shown as it reads, with nothing to confirm.
 */
public class AuthorizedLoginActivity extends BaseActivity {

	private String qrCodeValue;

	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorized_login_activity);
		qrCodeValue = getIntent().getStringExtra("qrCodeValue");
		boolean isAuthorizedLogin = getIntent().getBooleanExtra("isAuthorizedLogin", false);

		TextView hintText = (TextView) findViewById(R.id.authorized_login_activity_hint_tv);
		TextView codeText = (TextView) findViewById(R.id.authorized_login_activity_code_tv);
		confirmButton = (Button) findViewById(R.id.authorized_login_activity_confirm_btn);
		Button cancelButton = (Button) findViewById(R.id.authorized_login_activity_cancel_btn);

		if (isAuthorizedLogin) {
			hintText.setText(R.string.authorized_login_activity_confirm_hint);
			codeText.setVisibility(View.GONE);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmLogin();
				}
			});
		} else {
			hintText.setText(R.string.authorized_login_activity_not_login_code);
			codeText.setText(qrCodeValue);
			confirmButton.setVisibility(View.GONE);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void confirmLogin() {
		confirmButton.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("qrCodeStr", qrCodeValue);
		HttpUtils.request("mobileApp/scanLoginConfirm", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String jsonData) {
				if (JsonUtils.isError(jsonData)) {
					confirmButton.setEnabled(true);
					ToastUtils.showToast(AuthorizedLoginActivity.this, JsonUtils.getErrorMessage(jsonData));
					return;
				}
				ToastUtils.showToastResource(AuthorizedLoginActivity.this, R.string.authorized_login_activity_done);
				finish();
			}
		});
	}
}
