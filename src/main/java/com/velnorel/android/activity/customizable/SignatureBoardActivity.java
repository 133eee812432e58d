/*
 * Collects a handwritten signature and returns it to the caller as an uploaded file URL. onCreate
 * reads the field name, entity name and layout id extras. On confirm, storage permission is
 * checked, the board's bitmap is written as a PNG to a fixed path on external storage, and the
 * file is uploaded. A successful upload ends the activity with result code 8004 and the URL plus
 * those extras. Cancel ends with RESULT_CANCELED. Progress callbacks drive a percent-based
 * progress bar.
 */
package com.velnorel.android.activity.customizable;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.widget.HandwritingBoardView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;

import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;

public class SignatureBoardActivity extends BaseActivity {

    public HandwritingBoardView handwritingBoard;

    public ProgressBar progressBar;

    public String fieldName;
    public String entityName;
    public String editLayoutId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_signature);

        handwritingBoard = findViewById(R.id.canvasView);
        progressBar = findViewById(R.id.progress_generic_upload);

        Intent intent = getIntent();
        fieldName = intent.getStringExtra("fieldName");
        entityName = intent.getStringExtra("entityName");
        editLayoutId = intent.getStringExtra("editLayoutId");

    }

    /**
     * Left empty, so any orientation request made to this activity, including one from the base
     * class, has no effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 忽略屏幕方向请求
    }

    /**
     * Takes a View so it can be bound directly as a click handler.
     */
    public void undo(View view) {
        handwritingBoard.undo();
    }

    /**
     * Clears the whole board, unlike undo.
     */
    public void redo(View view) {
        handwritingBoard.clear();
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onConfirmClick(View view) {

        // With nothing to read from the board, the tap is ignored.
        if (handwritingBoard.getBitmap() == null) {
            return;
        }

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // The signature is saved only when checkPermissions reports the permission as granted.
        // Otherwise nothing more happens in this method.
        boolean flag = checkPermissions(this, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE, 901, "实现保存签名功能需授权存储权限");

        if (flag) {
            saveSignature();
        }
    }

    /**
     * Any exception while checking is reported as "does not exist".
     */
    public static boolean fileExists(String strFile) {
        boolean fileIsExists = false;
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

            fileIsExists = true;

        } catch (Exception e) {
            return fileIsExists;
        }
        return fileIsExists;
    }

    /**
     * path and filePath are joined with no separator, so path must end with one. Exceptions are
     * printed and the File is returned anyway, which may not exist on disk.
     */
    public static File createSignatureFile(String path, String filePath) {
        File file = null;
        createDirectory(path);
        try {
            file = new File(path + filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void createDirectory(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                // mkdir creates only the last directory, so the parent must already exist.
                file.mkdir();
            }
        } catch (Exception e) {
            LogUtils.error("error:", e + "");
        }
    }

    public void saveSignature() {
        // The same fixed file is used for every signature, so each save overwrites the previous
        // one.
        final String file_path = Environment.getExternalStorageDirectory().toString() + "/signature/";
        createSignatureFile(file_path, "audit_flow_signature.png");
        final String fileName = file_path + "audit_flow_signature.png";
        try {
            Bitmap signatureBitmap = handwritingBoard.getBitmap();
            if (signatureBitmap == null)
                return;
            File file = new File(fileName);
            // Creates the file and any missing parent folders if the earlier setup did not produce
            // it.
            if (!fileExists(fileName)) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // 将签字保存至file中
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is passed, but PNG is lossless and does not use it.
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            // The size is read back from disk after the stream is closed, so it matches the
            // written PNG.
            int fileSize = (int) new File(fileName).length();
            // The "photo" type is what makes the success callback return a result and finish.
            uploadSignature(fileName, "photo", true, fileSize, -1);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void uploadSignature(String filePath, final String type, boolean zipFlag, int fileSize, int orientation) {

        // Hides the bar on success. Only the "photo" type builds a result. The layout id is added
        // only when it is non-blank, so callers must allow for a missing extra.
        TransferSuccessListener responseHandler = new TransferSuccessListener() {
            @Override
            public void onSuccess(String jsonResult, String fileUrl) {

                progressBar.setVisibility(View.GONE);
                if (type.equals("photo")) {
                    Intent intent = new Intent();
                    intent.putExtra("signatureFileUrl", fileUrl);
                    intent.putExtra("fieldName", fieldName);
                    intent.putExtra("entityName", entityName);
                    if(editLayoutId != null && !"".equals(editLayoutId.trim())){
                        intent.putExtra("editLayoutId", editLayoutId);
                    }
                    setResult(8004, intent);
                    finish();
                } else if (type.equals("file")) {
                }
            }
        };
        // On failure the bar is hidden and a localized upload-failed toast is shown. The activity
        // stays open so the user can try again.
        TransferFailureListener errorResponseHandler = new TransferFailureListener() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.show(SignatureBoardActivity.this, LanguageManager.get("uploadFail"));
            }
        };
        TransferProgressListener progressHandler = new TransferProgressListener() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Converts to a percent. For example, 512 of 2048 bytes gives 512*100/2048 = 25.
                int count = bytesWritten * 100 / totalSize;
                updateProgress(count, totalSize);
            }
        };

        FileTransfer.uploadFile(SignatureBoardActivity.this, filePath, responseHandler, errorResponseHandler, progressHandler, zipFlag, fileSize, orientation);

    }

    /**
     * When count is below total, sets the maximum to 100, shows the bar and sets count as its
     * progress. It never hides the bar; the upload callbacks do that.
     */
    public void updateProgress(int count, int total) {
        if (count < total) {//若进度未完成，则显示进度条
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(count);
        }

    }

}
