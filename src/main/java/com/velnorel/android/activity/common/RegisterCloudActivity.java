/*
 * Collects a mobile number to start phone registration, or a quick trial when started with
 * registerParam "simulation", and posts it to mobileApp/register. The start intent's registerParam
 * picks the title and hint texts, and for the trial it also hides the link to email registration.
 * A number that passes the check is posted with a 30-second timeout. When the reply carries no
 * error, CheckCodeReceiveActivity opens with the number and the same registerParam; otherwise a
 * toast says whether the number is already registered.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

public class RegisterCloudActivity extends BaseActivity{
	private Button submitButton;
	private TextView emailRegisterText,titleText,warnText;
	private ImageView backImage;
	private EditText phoneEdit;
	/**
	 * phone holds the last submitted number so the response callback can pass it on; registerParam
	 * is read once from the start intent.
	 */
	private String phone,registerParam;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_cloud_activity);
		initViews();
		bindListeners();
	}
	
	private void bindListeners() {
		backImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		emailRegisterText.setOnClickListener(this);
		
	}
	
	private void initViews() {
		backImage=(ImageView) findViewById(R.id.register_cloud_activity_back_iv);
		phoneEdit=(EditText) findViewById(R.id.register_cloud_activity_phone_et);
		submitButton=(Button) findViewById(R.id.register_cloud_activity_phone_submit_btn);
		emailRegisterText=(TextView) findViewById(R.id.register_cloud_activity_email_register_tv);
		titleText=(TextView) findViewById(R.id.register_cloud_activity_title_tv);
		warnText=(TextView) findViewById(R.id.register_cloud_activity_warn_tv);
		
		Intent startIntent=getIntent();
		registerParam=startIntent.getStringExtra("registerParam");
		// Any other value leaves the layout's own title and hint texts.
		if(registerParam.equals("register")){
			titleText.setText(R.string.new_people_reg);;
			warnText.setText(R.string.reg_info);
		}else if(registerParam.equals("simulation")){
			emailRegisterText.setVisibility(View.GONE);
			titleText.setText(R.string.quick_experience);
			warnText.setText(R.string.simulation_info);
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_cloud_activity_back_iv:
			finish();
			ActivityTransitions.playExitTransition(this);
			break;
		case R.id.register_cloud_activity_phone_submit_btn:
			phone=phoneEdit.getText().toString();
			if (phone.equals("")) {
				ToastUtils.showToastResource(this, R.string.register_init_data_activity_phone_not_null);
				break;
			} else if (phone.matches("^(1[0-9])\\d{9}$")) {
				DialogUtils.showLoading(this).show();
				RequestParams rp=new RequestParams();
				rp.add("mobilePhone", phone);
				// Timeout in milliseconds, 30 s, set just before the post.
				HttpUtils.setTimeout(30*1000);
				HttpUtils.post("mobileApp/register", rp, new WiseResponseHandler() {
					
					@Override
					public void onSuccess(String response) {

						if (!JsonUtils.hasError(response)) {
							DialogUtils.dismissLoading();								
							Intent intentCheckCode=new Intent(RegisterCloudActivity.this,CheckCodeReceiveActivity.class);
							// The next screen receives the number as "value" and the mode as
							// "params".
							intentCheckCode.putExtra("value", phone);	
							intentCheckCode.putExtra("params", registerParam);
							startActivity(intentCheckCode);
							ActivityTransitions.playEnterTransition(RegisterCloudActivity.this);
							// This screen is not finished, so clearing the field means coming back
							// to it shows an empty input.
							phoneEdit.setText("");
							
						} else {
							// A "duplicateMobilePhone" key in the error reply marks a number
							// already registered; any other error gets the generic failure text.
							if(JsonUtils.containsKey(response, "duplicateMobilePhone")){
								ToastUtils.showToastResource(RegisterCloudActivity.this, R.string.register_init_data_activity_number_already_reg);
							}else {
								ToastUtils.showToastResource(RegisterCloudActivity.this, R.string.reg_fail);
							}
							DialogUtils.dismissLoading();
						}
					}
				});
			} else {
				ToastUtils.showToastResource(this, R.string.register_init_data_activity_phone_format_wrong);
				break;
			}
			break;
		case R.id.register_cloud_activity_email_register_tv:			
			startActivity(new Intent(RegisterCloudActivity.this, EmailRegisterActivity.class));
			// Unlike the back button, this finishes without the exit transition.
			RegisterCloudActivity.this.finish();
			break;
		}
	}
}
