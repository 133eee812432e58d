/*
 * Lets the user choose four call options: pop-ups on calls from known contacts or new numbers, and
 * creating events after those calls end. The choices are stored in popupOnCallSetting as the
 * strings "true" and "false". All switches start on and are overwritten from preferences only once
 * a save has happened, and every onPause saves again. When the launching intent carries
 * onBackKeyDownFlag set to hideAppWindow, leaving by either the back button or the back key also
 * calls VelnoRelCallReceiver.handleActivityBackPress.
 */
package com.velnorel.android.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.phone.VelnoRelCallReceiver;
import com.velnorel.android.layout.components.FlatSwitch;
import com.velnorel.android.utils.ActivityTransitions;

public class FlipScreenSettingActivity extends BaseActivity{
	private ImageView backImage;
	private FlatSwitch contactStartCallSwitch;
	private FlatSwitch newStartCallSwitch;
	private FlatSwitch contactEndCallSwitch;
	private FlatSwitch newEndCallSwitch;
	private String onBackKeyDownFlag = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flip_screen_setting_activity);
		initViews();
	}
	
	private void initViews() {
		// The extra may be absent; a null flag means the plain back behaviour.
		onBackKeyDownFlag = getIntent().getStringExtra("onBackKeyDownFlag");
		backImage = (ImageView) findViewById(R.id.flip_screen_setting_activity_back_img);
		contactStartCallSwitch = (FlatSwitch) findViewById(R.id.flip_screen_setting_activity_contact_start_call_switch);
		newStartCallSwitch = (FlatSwitch) findViewById(R.id.flip_screen_setting_activity_new_start_call_switch);
		contactEndCallSwitch = (FlatSwitch) findViewById(R.id.flip_screen_setting_activity_contact_end_call_switch);
		newEndCallSwitch = (FlatSwitch) findViewById(R.id.flip_screen_setting_activity_new_end_call_switch);

		// Switches are set on before restoring, so the first visit, before any save, shows
		// everything enabled.
		contactStartCallSwitch.setChecked(true);
		newStartCallSwitch.setChecked(true);
		contactEndCallSwitch.setChecked(true);
		newEndCallSwitch.setChecked(true);
		restoreSettings();

		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitions.exitTransition(FlipScreenSettingActivity.this);
				// Runs after finish has been requested, so the call-receiver hook sees this
				// activity already on its way out.
				if(onBackKeyDownFlag!=null&&"hideAppWindow".equals(onBackKeyDownFlag)){
					VelnoRelCallReceiver.handleActivityBackPress(FlipScreenSettingActivity.this);
				}
			}
		});
		
	}
	
    /**
     * Values are written as strings built from isChecked, so restoreSettings compares text. The
     * saved key marks that stored values exist. commit writes synchronously before onPause
     * returns.
     */
    public void saveSettings() {
        SharedPreferences.Editor appSharedPrefs = getSharedPreferences(
                "popupOnCallSetting", MODE_PRIVATE).edit();
		appSharedPrefs.putBoolean("saved", true);
		appSharedPrefs.putString("popupOnOldAccount", contactStartCallSwitch.isChecked() + "");
		appSharedPrefs.putString("popupOnNewNumber", newStartCallSwitch.isChecked() + "");
		appSharedPrefs.putString("createOldAccountCallEvent", contactEndCallSwitch.isChecked() + "");
		appSharedPrefs.putString("createNewAccountAndEvent", newEndCallSwitch.isChecked() + "");
		appSharedPrefs.commit();
    }
    
    private void restoreSettings() {
        SharedPreferences appSharedPrefs = getSharedPreferences(
                "popupOnCallSetting", MODE_PRIVATE);
        // Without the saved marker the switches keep their default of on. Any stored text other
        // than exactly "false" also counts as on.
        if(appSharedPrefs.getBoolean("saved", false)){
			String flipStartCallOldAccount = appSharedPrefs.getString("popupOnOldAccount", "true");
			if(flipStartCallOldAccount.equals("false")){
				contactStartCallSwitch.setChecked(false);
			} else {
				contactStartCallSwitch.setChecked(true);
			}
			String flipStartCallNewNumber = appSharedPrefs.getString("popupOnNewNumber", "true");
			if(flipStartCallNewNumber.equals("false")){
				newStartCallSwitch.setChecked(false);
			} else {
				newStartCallSwitch.setChecked(true);
			}
			
			String flipEndCallOldAccount = appSharedPrefs.getString("createOldAccountCallEvent", "true");
			if(flipEndCallOldAccount.equals("false")){
				contactEndCallSwitch.setChecked(false);
			} else {
				contactEndCallSwitch.setChecked(true);
			}
			String flipEndCallNewNumber = appSharedPrefs.getString("createNewAccountAndEvent", "true");
			if(flipEndCallNewNumber.equals("false")){
				newEndCallSwitch.setChecked(false);
			} else {
				newEndCallSwitch.setChecked(true);
			}
		}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saving in onPause covers every way of leaving the screen, including the back button, the
		// back key and switching apps.
		saveSettings();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDownFlag = false;
		// Only with the hideAppWindow flag does the back key close the screen here and return
		// true; otherwise the default handling decides.
		if(keyCode == KeyEvent.KEYCODE_BACK&&onBackKeyDownFlag!=null&&"hideAppWindow".equals(onBackKeyDownFlag)){
			onKeyDownFlag = true;
			finish();
			ActivityTransitions.exitTransition(this);
			VelnoRelCallReceiver.handleActivityBackPress(this);
		} else {
			onKeyDownFlag = super.onKeyDown(keyCode, event);
		}
		return onKeyDownFlag;
	}
	
}
