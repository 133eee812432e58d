/*
 * Hosts a feedback web page in a WebView and answers the page's file-input requests with an image
 * from the gallery or a new camera photo. ReWebChomeClient calls openFileChooserCallBack (a
 * single-Uri callback) or showFileChooserCallBack (a Uri-array callback). Both store the pending
 * callback and show a two-item menu, which starts a picker for a result with request code 0 for
 * the gallery or 1 for the camera. onActivityResult turns the result into a file path, passes a
 * file Uri to the pending callback and clears it. cancelUpload sends null to any callback still
 * pending, so the page's file input is never left waiting.
 */
package com.velnorel.android.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.popup.menu.listener.ItemClickListener;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.webview.ReWebChomeClient;
import com.velnorel.android.model.webview.ReWebViewClient;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.UriPathHelper;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description: 设置中意见反馈
 */
public class SettingSuggestionFeedbackAcyivity extends BaseActivity implements ReWebChomeClient.OpenFileChooserCallBack {
    // 回调拍照需要文件名
    private static Uri captureImageUri;

	private ImageView backButton;
    private TextView titleText;
    private WebView webView;

	// 意见反馈的url
	private String feedbackUrl;
	/**
	 * Set from the "isJuBao" extra; when true, the feedback URL gets the extra parameter
	 * type=jubao.
	 */
	private boolean fromReport;
	
	// 存放拍照情况
    private ArrayList<String> menuItems;

    // 图片上传，回调
    private ValueCallback<Uri> uploadCallback;
    /**
     * Only one of uploadCallback and uploadCallbacks is filled per request, depending on which
     * chooser entry point the web client used.
     */
    private ValueCallback<Uri[]> uploadCallbacks;
    /**
     * Holds the last picker intent that was started. It is reset to null whenever the menu opens,
     * read by the dismiss handler to tell whether a picker was chosen, and read by retrievePath to
     * find the camera's EXTRA_OUTPUT.
     */
    private Intent pendingIntent;

		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_suggestion_feedback_activity);
		
		backButton = ((ImageView) findViewById(R.id.setting_suggestion_feedback_activity_backbtn));
		titleText = (TextView) findViewById(R.id.setting_suggestion_feedback_activity_title_tv);
        webView = (WebView) findViewById(R.id.setting_suggestion_feedback_activity_suggestion);

		if(getIntent() != null) {
			fromReport = getIntent().getBooleanExtra("isJuBao", false);
		}
		
		// The two URLs differ only in the type parameter; both append WiseApplication's session
		// key as user and its session secret after "android_" as version.
		if(fromReport) {
			feedbackUrl = "https://www.crm.example/pub/feedback/?type=jubao&user="+WiseApplication.getSessionKey()+"&version=android_"+WiseApplication.getSessionSecret();
		}else {
			feedbackUrl = "https://www.crm.example/pub/feedback/?user="+WiseApplication.getSessionKey()+"&version=android_"+WiseApplication.getSessionSecret();
		}
        // 确保上传文件夹存在
        ensureUploadDir();
        // 设置支持JS、允许文件上传和回调
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ReWebChomeClient(this, titleText));
        webView.setWebViewClient(new ReWebViewClient());

        webView.loadUrl(feedbackUrl);

		// 返回键
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitions.applyExitTransition(SettingSuggestionFeedbackAcyivity.this);// 页面切换效果
			}
		});
	}

    // 图片上传结果回调，去除图片路径文件
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as backing out of the gallery or the camera, sends null
        // to the pending callback, so the page can open its file input again.
        if (RESULT_OK != resultCode) {
            cancelUpload();
            return;
        }

        switch (requestCode) {
            case 0:
                try {
                    // For a gallery pick the Uri comes in data. pendingIntent has no EXTRA_OUTPUT
                    // here, so retrievePath's fallback adds no camera path.
                    String path = retrievePath(this, pendingIntent, data);
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        Uri uri = Uri.fromFile(new File(path));
                        // From Lollipop onward the page uses the array callback from
                        // onShowFileChooser; on older versions it uses the single-Uri callback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (uploadCallbacks != null) {
                                uploadCallbacks.onReceiveValue(new Uri[]{uri});
                                uploadCallbacks = null;
                            }
                        } else {
                            if (uploadCallback != null) {
                                uploadCallback.onReceiveValue(uri);
                                uploadCallback = null;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A callback that was just answered has already been set to null, so this reaches
                // only a request that got no usable file, for example an empty path, and answers
                // it with null.
                cancelUpload();
                break;
            case 1:
                String capturePath = null;
                // captureImageUri is static, is set in createCaptureUri when the camera intent is
                // built, and records the file the photo was meant to be written to.
                if (captureImageUri == null) {
                    cancelUpload();
                    break;
                }
                if ("file".equals(captureImageUri.getScheme())) {
                    capturePath = captureImageUri.getPath();
                    // A file Uri is resolved directly to its path, and the media scanner is told
                    // about it so the photo shows up in the gallery; other schemes are looked up
                    // through the content resolver.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, captureImageUri));

                } else {
                    capturePath = getPathFromUri(captureImageUri);
                }
                if (!TextUtils.isEmpty(capturePath) && new File(capturePath).exists()) {
                    Uri uri = Uri.fromFile(new File(capturePath));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (uploadCallbacks != null) {
                            uploadCallbacks.onReceiveValue(new Uri[]{uri});
                            uploadCallbacks = null;
                        }
                    } else {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(uri);
                            uploadCallback = null;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row. If the resolver returns no cursor, the
     * Uri's own path is used; if the cursor has no rows, the result is null.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        String[] projection = new String[] { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
            cursor.close();
        } else {
            path = uri.getPath();
        }
        return path;
    }


    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {

        // The callback is stored before the menu is shown, because both the menu's outcome and the
        // dismiss handler answer it later.
        uploadCallback = uploadMsg;
        showUploadMenu();
    }

    @Override
    public void showFileChooserCallBack(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        uploadCallbacks = filePathCallback;
        showUploadMenu();

    }

    public void showUploadMenu() {

        // The menu is rebuilt each time, with both labels taken from LanguageManager.
        menuItems = new ArrayList<String>();

        menuItems.add(LanguageManager.translate("uploadMobilePhonePhotos"));
        menuItems.add(LanguageManager.translate("takePictureAndUpload"));
        // Resetting this is what lets the dismiss handler detect that the menu was closed without
        // choosing an item.
        pendingIntent = null;
        QuickActionPopup2.show(this, this.webView, menuItems, null, new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String menuName = menuItems.get(position);
                // The chosen row is identified by comparing its label with the translated text, so
                // the two translations must be different strings.
                if (menuName.equals(LanguageManager.translate("uploadMobilePhonePhotos"))) {
                    pendingIntent = createPickImageIntent();
                    SettingSuggestionFeedbackAcyivity.this.startActivityForResult(pendingIntent, 0);
                } else if (menuName.equals(LanguageManager.translate("takePictureAndUpload"))){
                    pendingIntent = createCaptureIntent();
                    SettingSuggestionFeedbackAcyivity.this.startActivityForResult(pendingIntent, 1);
                }
            }
        }).setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The popup also closes when a row is chosen, before the row's listener runs, so
                // the upload is cancelled only when, after that, no picker was started.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingIntent == null) {
                            cancelUpload();
                        }
                    }
                });
            }
        });
    }

    /**
     * Passing null tells the WebView that no file was chosen. Setting the fields to null
     * afterwards ensures each callback is answered at most once, whether by a result or by this
     * method.
     */
    private void cancelUpload() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (uploadCallbacks != null) {
            uploadCallbacks.onReceiveValue(null);
            uploadCallbacks = null;
        }
    }

    /**
     * Creates WebViewUploadImage under the external storage root when it is missing; the result of
     * mkdirs is not checked.
     */
    private void ensureUploadDir() {
        String dir = getUploadDirPath();
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    private static Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private Intent createCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // retrievePath later reads this same EXTRA_OUTPUT extra back out of pendingIntent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCaptureUri(this, createImageFilePath()));
        return intent;
    }

    private static String getUploadDirPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/WebViewUploadImage";
    }

    private static String createImageFilePath() {
        // The file name is the current time in milliseconds; for example, 1000 gives "<external
        // storage>/WebViewUploadImage/1000.jpg".
        return getUploadDirPath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * First resolves data's Uri through UriPathHelper and returns that path if the file exists.
     * Otherwise it falls back to pendingIntent's EXTRA_OUTPUT, using that path only when the
     * scheme starts with "file". The path returned can be null or point to no file, and the
     * finally block logs every call together with its return value.
     */
    private static String retrievePath(Context ctx, Intent pendingIntent, Intent data) {

        String path = null;
        try {

            // Return value from user selected intent (i.e. Android's media gallery)
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // conver uri to path
                    path = UriPathHelper.getPath(ctx, uri);
                }

                if (!fileExists(path)) {

                    LogUtils.warn("SettingSuggestionFeedbackAcyivity", String.format("retrievePath failed from dataIntent:%s, extras:%s", data, data.getExtras()));

                }
                else {

                    return path;
                }
            }

            // Return value for capture image performed - read the output uri stored in pendingIntent
            if (pendingIntent != null) {

                Uri imageUri = (Uri) pendingIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (imageUri != null) {
                    // Convert uri to path
                    String scheme = imageUri.getScheme();
                    // With a scheme that does not start with "file", such as content, path keeps
                    // whatever the data step produced, which is possibly null.
                    if (scheme != null && scheme.startsWith("file")) {
                        path = imageUri.getPath();
                    }
                }

                if (!TextUtils.isEmpty(path)) {

                    File imageFile = new File(path);
                    if (!(imageFile.exists() && imageFile.isFile())) {

                        LogUtils.warn("SettingSuggestionFeedbackAcyivity", String.format("retrievePath file not found from sourceIntent path:%s", path));

                    }
                }
            }
            return path;
        }
        finally {

            LogUtils.info("SettingSuggestionFeedbackAcyivity", "retrievePath("+pendingIntent+","+data+") ret: "+path);
        }

    }

    // 图片回调，返回文件路径Uri
    private static Uri createCaptureUri(Context context, String imageFilePath) {
        captureImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/WebViewUploadImage";
        File saveDir = new File(path);
        if (!saveDir.isDirectory()) saveDir.mkdirs();
        // The photo is named "wise_" plus the time in milliseconds, inside
        // DCIM/WebViewUploadImage. captureImageUri ends up as this file's Uri, which is what
        // onActivityResult case 1 reads. The Uri returned from getFileUri is the one the camera is
        // given to write to.
        File imageFile = new File(saveDir,"wise_"+System.currentTimeMillis()+".jpg");
        captureImageUri = Uri.fromFile(imageFile);
        return FileTransfer.getFileUri(context, imageFile);
    }

    /**
     * Returns false for a null or empty path and for a path where no file exists.
     */
    private static boolean fileExists(String path){
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
