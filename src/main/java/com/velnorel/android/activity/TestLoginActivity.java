/*
 * Shows one button that posts a fixed organization, user name and password to the
 * "mobileApp/login" path through HttpUtils, logs the raw response, and then opens the account
 * contact list on success.
 */
package com.velnorel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.AccountContactListActivity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

public class TestLoginActivity extends BaseActivity {

	private Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_login);

		loginButton = (Button) findViewById(R.id.testLoginBtn);
		loginButton.setText("登录");
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Parameters are rebuilt on each click, so repeated taps send separate, identical
				// requests.
				RequestParams params = new RequestParams();
				params.put("organizationName", "ExampleOrg");
				params.put("userName", "admin");
				params.put("password", "YOUR_PASSWORD");

				// Only onSuccess is overridden, so nothing in this class navigates when the
				// request fails.
				HttpUtils.request(
						"mobileApp/login", params,
						new WiseResponseHandler() {

							@Override
							public void onSuccess(String response) {
								Log.i("LoginResult", response);
								// This activity is not finished, so Back returns to the login
								// button.
								Intent intent = new Intent(
										TestLoginActivity.this,
										AccountContactListActivity.class);
								startActivity(intent);
							}
						});

			}

		});

	}

}
