/*
 * Completes a new account after its security code step by posting company, user name, password,
 * invitation code and contact details. The start intent supplies the contact used to register and
 * the security code. The contact is either an email address or a phone number, and a phone number
 * is pre-filled into the phone field. On submit the fields are checked in order and the first
 * failure is shown. Then the presence of "@" in the contact picks the email or phone endpoint. A
 * reply without an "error" key opens the login screen. A reply with one shows a specific
 * duplicate-name message or the server's error text.
 */
package com.velnorel.android.activity.common;

import android.util.Log;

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
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInitData extends BaseActivity{
	private Button submitButton;
	private EditText companyEdit,userNameEdit,telephoneEdit,passwordEdit,invitationCodeEdit;
	private ImageView backImage;
	/**
	 * polCode is the invitation code as typed; securityCode and contactParam come from the start
	 * intent and are sent unchanged.
	 */
	private String polCode,securityCode,requestPath,contactParam;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_init_data_activity);
		initViews();
		bindListeners();
	}
	
	private void bindListeners() {
		submitButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		
	}
	
	private void initViews() {
		companyEdit=(EditText) findViewById(R.id.register_init_data_activity_company_et);
		userNameEdit=(EditText) findViewById(R.id.register_init_data_activity_user_name_et);
		telephoneEdit=(EditText) findViewById(R.id.register_init_data_activity_telphone_et);
		passwordEdit=(EditText) findViewById(R.id.register_init_data_activity_pwd_et);
		invitationCodeEdit=(EditText) findViewById(R.id.register_init_data_activity_registration_invitation_code_et);
		submitButton=(Button) findViewById(R.id.register_init_data_activity_phone_submit_btn);
		backImage=(ImageView) findViewById(R.id.register_init_data_activity_reg_init_back);
		
		Intent startIntent=getIntent();
		contactParam=startIntent.getStringExtra("regContentParam");//此参数判断是否是用邮箱注册的
		securityCode=startIntent.getStringExtra("securityCode");
		// Only a non-blank value without "@" counts as a phone number; an email address leaves the
		// phone field for the user to fill.
		if(contactParam!=null&&!contactParam.trim().equals("")){//若果是用手机进行注册的则预先填好手机号码
			if (!contactParam.contains("@")) {
				telephoneEdit.setText(contactParam);
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_init_data_activity_reg_init_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.register_init_data_activity_phone_submit_btn:
			String companyName=companyEdit.getText().toString();
			String nameStr=userNameEdit.getText().toString();
			String phoneStr=telephoneEdit.getText().toString().trim();
			String pwdStr=passwordEdit.getText().toString();
			polCode=invitationCodeEdit.getText().toString();
			// Checks run company, name, phone, password, then phone format; only the first failing
			// one shows a toast.
			if (companyName.equals("")||companyName==null) {
				Toast.makeText(RegisterInitData.this, getString(R.string.register_init_data_activity_company_name_not_null), Toast.LENGTH_SHORT).show();
			} else if (nameStr.equals("")||nameStr==null) {
				Toast.makeText(RegisterInitData.this, getString(R.string.register_init_data_activity_name_not_null), Toast.LENGTH_SHORT).show();
			} else if (phoneStr.equals("")||phoneStr==null) {
				Toast.makeText(RegisterInitData.this, getString(R.string.register_init_data_activity_phone_not_null), Toast.LENGTH_SHORT).show();
			} else if (pwdStr.equals("")||pwdStr==null) {
				Toast.makeText(RegisterInitData.this, getString(R.string.pwd_not_null), Toast.LENGTH_LONG).show();
			}else if (phoneStr.matches("^(1[0-9])\\d{9}$")) {
				DialogUtils.showLoading(RegisterInitData.this).show();
				RequestParams rp=new RequestParams();
				// Email registrations send the address plus the typed phone. Phone registrations
				// send the original contact as mobilePhone, not the typed field.
				if (contactParam.contains("@")) {
					requestPath="mobileApp/updateNewUserProfileByEmail";
					rp.add("emailAddress", contactParam);
					rp.add("phoneNumber", phoneStr);
				}else {
					requestPath="mobileApp/updateNewUserProfile";
					rp.add("mobilePhone", contactParam);
				}
				rp.add("securityCode", securityCode);
				rp.add("polCode", polCode);
				rp.add("userName", nameStr);
				rp.add("loginPassword", pwdStr);
				rp.add("organizationName", companyName);
				// 420 s, much longer than the 30 s used for the phone and password requests.
				HttpUtils.setTimeout(420*1000);
				HttpUtils.post(requestPath, rp, new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						JSONObject jo;
						try {
							jo = new JSONObject(response);
							Log.e("person", jo.toString());
							DialogUtils.dismissLoading();
							// Success is judged only by the absence of an "error" key; the
							// duplicate keys are checked only inside the error branch.
							if (!jo.has("error")) {
								ToastUtils.showToastResource(RegisterInitData.this, R.string.register_init_data_activity_reg_inform_save);
								ActivityTransitions.startActivityWithTransition(RegisterInitData.this, MyLoginActivity.class);
							} else {
								if (jo.has("duplicateUserName")) {
									ToastUtils.showToastResource(RegisterInitData.this, R.string.register_init_data_activity_reg_name_exist);
								}else if (jo.has("duplicateOrgName")) {
									ToastUtils.showToastResource(RegisterInitData.this, R.string.register_init_data_activity_org_name_exist);
								}else {
									// Falls back to the server's own error text.
									ToastUtils.showToast(RegisterInitData.this, jo.getString("error"));
								}
								
							}
						} catch (JSONException e) {
							// A reply that is not a JSON object still closes the loading dialog
							// and shows the generic failure.
							e.printStackTrace();
							DialogUtils.dismissLoading();
							ToastUtils.showToastResource(RegisterInitData.this, R.string.reg_fail);
						}
					}
				});
			} else {
				ToastUtils.showToastResource(this, R.string.register_init_data_activity_phone_format_wrong);
				break;
			}
			break;
		}
	}
}
