/*
 * Sets a new password for an account after its security code step. The start intent supplies the
 * account, either an email address or a phone number, and the security code. Save checks the two
 * trimmed entries, then posts to the email or phone endpoint chosen by "@" in the account, with a
 * 30-second timeout. A reply without an "error" key opens the login screen and closes this one.
 * Any other reply, or one that cannot be parsed, shows the same failure toast.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity{
	private Button saveButton;
	private EditText newPwdEdit,confirmPwdEdit;
	private ImageView backImage;
	/**
	 * account holds the address or number read from "regContentParam"; requestPath is chosen on
	 * each submit.
	 */
	private String securityCode, account, requestPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_activity);
		initViews();
		bindListeners();
	}
	
	private void bindListeners() {
		saveButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		
	}
	
	private void initViews() {
		newPwdEdit=(EditText) findViewById(R.id.reset_pwd_activity_reset_pwd_et);
		confirmPwdEdit=(EditText) findViewById(R.id.reset_pwd_activity_reset_pwd_again_et);
		saveButton=(Button) findViewById(R.id.reset_pwd_activity_save_pwd_btn);
		backImage=(ImageView) findViewById(R.id.reset_pwd_activity_reset_pwd_back);
		Intent startIntent=getIntent();
		securityCode=startIntent.getStringExtra("securityCode");
		account=startIntent.getStringExtra("regContentParam");
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reset_pwd_activity_reset_pwd_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reset_pwd_activity_save_pwd_btn:
			// Both entries are trimmed, so leading and trailing spaces are neither compared nor
			// sent.
			String newPwd=newPwdEdit.getText().toString().trim();
			String comfirmPwd=confirmPwdEdit.getText().toString().trim();
				if (newPwd.equals("")) {
					Toast.makeText(ResetPwdActivity.this, getString(R.string.pwd_not_null), Toast.LENGTH_SHORT).show();
				} else if (comfirmPwd.equals("")) {
					Toast.makeText(ResetPwdActivity.this, getString(R.string.confirm_pwd_not_null), Toast.LENGTH_SHORT).show();
				} else if (!newPwd.equals(comfirmPwd)) {
					Toast.makeText(ResetPwdActivity.this, getString(R.string.pwd_not_match_comfrim_pwd), Toast.LENGTH_SHORT).show();
				}else if (newPwd.length()<6||comfirmPwd.length()<6) {
					Toast.makeText(ResetPwdActivity.this, getString(R.string.reset_pwd_activity_pwd_confirm_pwd_check), Toast.LENGTH_SHORT).show();
				}else {
					DialogUtils.showLoading(ResetPwdActivity.this).show();
					RequestParams rp = new RequestParams();
					// An "@" anywhere marks an email account, and the account is sent as
					// emailAddress or mobilePhone to match the path.
					if (account.contains("@")) {
						requestPath="mobileApp/updateUserPasswordByEmail";
						rp.add("emailAddress", account);
					}else {
						requestPath="mobileApp/updateUserPassword";
						rp.add("mobilePhone", account);
					}
					rp.add("securityCode", securityCode);
					rp.add("loginPassword", newPwd);
					HttpUtils.setTimeout(30*1000);
					HttpUtils.post(requestPath, rp, new WiseResponseHandler() {
						
						@Override
						public void onSuccess(String response) {
							JSONObject jo;
							try {
								jo = new JSONObject(response);
								DialogUtils.dismissLoading();
								if (!jo.has("error")) {
									ActivityTransitions.startActivityWithTransition(ResetPwdActivity.this, MyLoginActivity.class);
									// Finishing this screen keeps the back button from returning
									// to the reset form.
									ResetPwdActivity.this.finish();
								} else {
									Toast.makeText(ResetPwdActivity.this, getString(R.string.reset_pwd_wrong), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtils.dismissLoading();
								// Parse failures show the same text as a server error.
								Toast.makeText(ResetPwdActivity.this, getString(R.string.reset_pwd_wrong), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			break;
		}
	}
}
