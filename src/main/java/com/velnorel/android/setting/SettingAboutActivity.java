/*
 * An about screen. It shows the app's version name read from the package manager, opens the
 * website text shown in the layout as a link, and asks for call permission for a fixed support
 * number when the phone text is tapped. Back finishes the screen with the exit transition.
 */
package com.velnorel.android.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;

public class SettingAboutActivity extends BaseActivity {
    private ImageView backButton;
    private String versionName;
    private TextView versionText;
    private TextView phoneText;
    private TextView websiteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_activity);

        backButton = (ImageView) findViewById(R.id.setting_about_activity_backbtn);
        websiteText = (TextView) findViewById(R.id.setting_about_activity_website);
        // This must run before versionText.setText. If the package lookup fails, versionName stays
        // null.
        readVersionName();
        versionText = (TextView) findViewById(R.id.setting_about_activity_localVersion);
        phoneText = (TextView) findViewById(R.id.setting_about_activity_phoneNumber);
        versionText.setText(versionName);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition is applied right after finish, so it animates this exit.
                ActivityTransitions.applyExitTransition(SettingAboutActivity.this);// 页面切换效果
            }
        });

        // 网址超链接跳转
        websiteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 网址超链接跳转
                Uri uri = Uri.parse(websiteText.getText().toString().trim());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number goes to requestCallPermission in BaseActivity, which is expected to
                // start the call once permission is granted.
                requestCallPermission(SettingAboutActivity.this, "4000000000");
            }
        });

    }

    // 读取当前应用的版本名
    public void readVersionName() {
        try {
            PackageInfo packInfo;
            packInfo = getApplicationContext().getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // Because of the concatenation with "", a null versionName from the package info
            // becomes the text "null" and not a null reference.
            versionName = "" + packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
