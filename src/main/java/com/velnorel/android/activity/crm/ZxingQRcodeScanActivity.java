/*
 * Hosts a camera QR-code scanner screen that hands the decoded text back to the activity that
 * started it. onCreate wires the title, back button and flashlight controls and registers this
 * activity as the scanner view's delegate. onStart starts the camera, scan frame and spotting;
 * onStop stops the camera; onDestroy releases the view. When the view calls onScanResult, the
 * phone vibrates and the text is returned under the "result" extra with RESULT_OK. When launched
 * with the "fromStaticShortcut" flag, both the title back button and the hardware back key return
 * "back" under that same key, so the caller can tell leaving apart from a scan.
 */
package com.velnorel.android.activity.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.widget.zxing.ZXingView;
import com.velnorel.android.widget.zxing.core.QRCodeView;

/**
 * 扫描二维码的主Activity
 *
 */
public class ZxingQRcodeScanActivity extends Activity implements QRCodeView.Delegate {
    private static final String TAG = ZxingQRcodeScanActivity.class.getSimpleName();

    private QRCodeView zxingView;

    private TextView titleTv;

    // 打开闪光灯
    private TextView openFlashlightTv;

    // 关闭闪光灯
    private TextView closeFlashlightTv;

    // 闪光灯是否开启标志
    private boolean flashlightOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zxing_scan_qrcode_main_activity);

        // This extra is optional; if it is null or empty, the title keeps the text set by the
        // layout.
        String scanFromAction = getIntent().getStringExtra("scanFromAction");

        // The layout must supply a ZXingView under this id, or the cast throws ClassCastException;
        // the field is typed as the QRCodeView base.
        zxingView = (ZXingView) findViewById(R.id.zxingview);
        ImageView titleReturnBtn = (ImageView) findViewById(R.id.scan_qrcode_main_activity_title_back_btn);
        titleTv = (TextView) findViewById(R.id.scan_qrcode_main_activity_title);
        openFlashlightTv = (TextView) findViewById(R.id.zxing_scan_qrcode_main_activity_open_flashlight_tv);
        closeFlashlightTv = (TextView) findViewById(R.id.zxing_scan_qrcode_main_activity_close_flashlight_tv);

        if (scanFromAction != null && !"".equals(scanFromAction)) {
            titleTv.setText(scanFromAction);
        }

        titleReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从 StaticShortcut 启动时，点击标题栏返回按钮需返回结果 "back"
                if(getIntent() != null && getIntent().getBooleanExtra("fromStaticShortcut", false)) {
                    Intent intentStatic = new Intent();
                    Bundle bundleStatic = new Bundle();
                    bundleStatic.putString("result", "back");
                    intentStatic.putExtras(bundleStatic);
                    ZxingQRcodeScanActivity.this.setResult(RESULT_OK, intentStatic);
                }

                // Finishing without an earlier setResult leaves the caller with RESULT_CANCELED
                // and no data.
                ZxingQRcodeScanActivity.this.finish();
            }
        });

        openFlashlightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flashlightOn) {
                    zxingView.openFlashlight();
                    flashlightOn = true;
                    return;
                }
            }
        });

        closeFlashlightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashlightOn) {
                    zxingView.closeFlashlight();
                    flashlightOn = false;
                    return;
                }
            }
        });

        // From here on, decoded text arrives in onScanResult and camera failures arrive in
        // onCameraOpenError.
        zxingView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so scanning resumes when the screen comes back from the
        // background; the camera is started before the frame is shown and spotting begins.
        zxingView.startCamera();
        zxingView.showScanRect();
        zxingView.startSpot();
    }

    @Override
    protected void onStop() {
        // Releases the camera before the superclass stop runs, so it is not held while the screen
        // is hidden.
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zxingView.destroyView();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for a successful scan; this needs the VIBRATE
        // permission.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanResult(String result) {
        Log.i(TAG, "result:" + result);

        vibrate();
        zxingView.startSpot();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);

        ZxingQRcodeScanActivity.this.finish();
    }

    @Override
    public void onCameraOpenError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True means the back key was handled here; other keys get the superclass result.
        boolean flag = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // 从 StaticShortcut 启动时，点击手机的返回键需返回结果 "back"
            if(getIntent() != null && getIntent().getBooleanExtra("fromStaticShortcut", false)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", "back");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }

            this.finish();

        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }
}
