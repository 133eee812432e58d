/*
 * An activity without a layout of its own. On creation it compares the current and latest version
 * strings from WiseApplication as decimal numbers. If the current version is older, it shows a
 * dialog with the latest version name and the update message; otherwise it shows a toast saying
 * the app is up to date and finishes. Confirming opens the download URL in a viewer, and
 * cancelling closes both the dialog and this activity.
 */
package com.velnorel.android.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.ToastUtils;

import java.math.BigDecimal;

public class UpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkForUpdate();
    }


    public void checkForUpdate(){
        // 比较版本号
        final BigDecimal currentVersion = new BigDecimal(WiseApplication.getCurrentVersion());
        final BigDecimal latestVersion = new BigDecimal(WiseApplication.getLatestVersion());

        // BigDecimal.compareTo returns exactly -1, 0 or 1, so the dialog is shown only when the
        // current version is strictly lower; an equal or higher version goes to the toast branch.
        if (currentVersion.compareTo(latestVersion) == -1){
            final Dialog dialog = new Dialog(this, R.style.upload_dialog);
            LayoutInflater inflater=LayoutInflater.from(this);
            // 获得dialog的view:
            View contentView = inflater.inflate(R.layout.upload_dialog, null);
            // 将layout设置给dialog:
            dialog.setContentView(contentView);

            Button yesBtn = (Button) contentView.findViewById(R.id.updata_ok_btn);
            Button noBtn = (Button) contentView.findViewById(R.id.updata_no_btn);
            TextView versionText = (TextView) contentView.findViewById(R.id.update_version);
            TextView messageText = (TextView) contentView.findViewById(R.id.updata_message);
            // The app_version_upgrade_title resource is used as a format string, and the latest
            // version name is inserted into it.
            versionText.setText(String.format(getResources().getString(R.string.app_version_upgrade_title), WiseApplication.getLatestVersionName()));
            messageText.setText(WiseApplication.getUpdateMessage());

            // 设置确认的点击事件
            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming does not finish this activity, so it stays beneath the viewer
                    // that opens the download URL.
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(WiseApplication.getDownloadUrl()));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);

                }
            });
            // 设置取消的点击事件
            noBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
        else {
            // Shows a fixed message saying the latest version is already in use, then closes this
            // activity right away because it has nothing else to show.
            ToastUtils.showToast(this, "您当前使用的是最新版本，无需更新。");
            finish();
        }
    }
}
