/*
 * Shows the current user's profile in a form filled from the launching intent's extras, lets the
 * user edit some fields, and posts the result as a "User" entity update. The avatar flow is a
 * chain of activity results with fixed request codes: 0 is the camera, 1 is the gallery, and 2 is
 * the crop. The crop result is written to faceImage.png in the app directory and uploaded, and the
 * returned URL replaces avatarUrl. saveProfile sends avatarUrl with the other fields. On a
 * response without an error it returns the edited values to the caller, updates the global avatar
 * URL and refreshes the RongIM user cache.
 */
package com.velnorel.android.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * EditPersonalInformationActivity.java
 * 
 * @Description: 个人信息编辑页
 */
public class EditPersonalInformationActivity extends BaseActivity {
    private ImageView cancelButton, headPortrait;
    private Button saveButton;
    private EditText nameEdit, phoneEdit, qqEdit, weiboEdit, introductionEdit;
    private TextView departmentText, positionText, emailText, genderText,
            birthdayText, mobilePhoneText;
    private ArrayList<String> genderOptions;
    /**
     * Content Uri created in MediaStore before the camera starts. The request 0 result is cropped
     * from this Uri because the camera's result intent is not read.
     */
    private Uri cameraUri;
    /**
     * Both are set in onActivityResult just before uploadPhoto. fileSize is passed to the upload
     * as an int.
     */
    private String imagePath;
    private long fileSize;

    /**
     * Starts as the "head_portraitBtn" extra and is replaced by the URL from a successful upload.
     * saveProfile sends it as "myAvatar", and it is returned to the caller.
     */
    private String avatarUrl;
    private ProgressBar progressBar;
    private int selectedIndex = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.edit_personal_information);
        
        cancelButton = (ImageView)findViewById(R.id.edit_personal_information_canclebtn);
        saveButton = (Button)findViewById(R.id.edit_personal_information_savebtn);
        
        headPortrait= (ImageView)findViewById(R.id.edit_personal_information_head_portrait);
        nameEdit = (EditText)findViewById(R.id.edit_personal_information_name);
        departmentText = (TextView)findViewById(R.id.edit_personal_information_department);
        positionText = (TextView)findViewById(R.id.edit_personal_information_position);
        phoneEdit = (EditText)findViewById(R.id.edit_personal_information_phone);
        emailText = (TextView)findViewById(R.id.edit_personal_information_email);
        genderText = (TextView)findViewById(R.id.edit_personal_information_gender);
        birthdayText = (TextView)findViewById(R.id.edit_personal_information_birthday);
        qqEdit = (EditText)findViewById(R.id.edit_personal_information_qq);
        weiboEdit = (EditText)findViewById(R.id.edit_personal_information_weibo);
        mobilePhoneText = (TextView)findViewById(R.id.edit_personal_information_mobile_phone);
        introductionEdit = (EditText)findViewById(R.id.edit_personal_information_self_introduction);
        
        progressBar = (ProgressBar) findViewById(R.id.edit_personal_information_progressbar);
        
        // Each extra is read straight from this bundle, so the activity relies on being started
        // with extras. A missing key just leaves its field empty.
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("name");
        nameEdit.setText(name);
        
        String gender = bundle.getString("gender");
        genderText.setText(gender);
        
        String birthday = bundle.getString("birthday");
        birthdayText.setText(birthday);
        
        String qq = bundle.getString("qq");
        qqEdit.setText(qq);
        
        String weibo = bundle.getString("weibo");
        weiboEdit.setText(weibo);
        
        String department = bundle.getString("department");
        departmentText.setText(department);
        
        String position = bundle.getString("position");
        positionText.setText(position);
        
        String phone = bundle.getString("phone");
        phoneEdit.setText(phone);
        
        String email = bundle.getString("email");
        emailText.setText(email);
        
        String selfIntroduction = bundle.getString("self_introduction");
        introductionEdit.setText(selfIntroduction);

        mobilePhoneText.setText(bundle.getString("mobile_phone"));
        
        this.avatarUrl = bundle.getString("head_portraitBtn");
        
        // Only a non-empty stored avatar is requested. Otherwise the ImageView keeps its layout
        // image.
        if(avatarUrl!= null && !avatarUrl.equals("")){
            loadAvatar(avatarUrl);
        }
        
        headPortrait.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
            	// LinkedHashMap keeps insertion order, so the gallery option is listed before the
            	// camera option. Each key and value is the translated label, and the click handler
            	// matches the tapped view's tag against these same labels.
            	LinkedHashMap<String, String> bottomMenus = new LinkedHashMap<String, String>() {
                    {
                    	put(LanguageManager.translate("uploadMobilePhonePhotos"), LanguageManager.translate("uploadMobilePhonePhotos"));
                    	put(LanguageManager.translate("takePictureAndUpload"), LanguageManager.translate("takePictureAndUpload"));
                    }
                };

                MaskFloatMenuBuilder.showBottomMaskFloatMenu(
                        (ViewGroup) findViewById(R.id.edit_personal_information_lay),
                        42, bottomMenus, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag().equals(LanguageManager.translate("uploadMobilePhonePhotos"))) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                                                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            // Request code 1 returns the picked image's Uri in the result intent,
                            // and onActivityResult passes it to cropImage.
                            startActivityForResult(photoPickerIntent, 1);
                        } else if (v.getTag().equals(LanguageManager.translate("takePictureAndUpload"))) {
                            // An empty ContentValues row creates a new MediaStore entry, and
                            // EXTRA_OUTPUT tells the camera to write the photo there.
                            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                        new ContentValues());

                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            startActivityForResult(intent, 0);
                        }

                        MaskFloatMenuBuilder.hideMaskFloatMenu((ViewGroup) findViewById(R.id.event_activity_mask_lay));
                    }
                });
            }
        });
        
        birthdayText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The chosen string is shown as it is. saveProfile converts it to a timestamp only
            	// when saving.
            	PickerUtils.showDateTimeDialog(v.getContext(), false, new PickerUtils.ValueCallback2() {
                    @Override
                    public void onValueSelected(String value) {
                        birthdayText.setText(value);
                    }
				});
            }
        });
        
        genderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on each tap, so onItemClick indexes the same list that was
                // shown: position 0 is male and position 1 is female.
                genderOptions = new ArrayList<String>();
                genderOptions.add(LanguageManager.translate("male"));
                genderOptions.add(LanguageManager.translate("female"));
                QuickActionPopup2.showListPopup(EditPersonalInformationActivity.this, v, genderOptions, LanguageManager.translateWithFallback("pleaseSelect", "sex"),
            			new ItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> parent,
						View view, int position, long id) {
					String selectGender = genderOptions.get(position);
					
					// saveProfile turns this text back into a gender code by checking which
					// translated label it ends with.
					genderText.setText(selectGender);
				}
			});
            }
        });
        
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email, mobile phone, department and position are display-only. Tapping any of
                // them shows the same toast, and saveProfile never sends them.
                ToastUtils.showToast(EditPersonalInformationActivity.this, LanguageManager.translate("currentContentIsNotEditable"));
            }
        });
        
        mobilePhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(EditPersonalInformationActivity.this, LanguageManager.translate("currentContentIsNotEditable"));
            }
        });
        
        
        departmentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(EditPersonalInformationActivity.this, LanguageManager.translate("currentContentIsNotEditable"));
            }
        });
        
        positionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(EditPersonalInformationActivity.this, LanguageManager.translate("currentContentIsNotEditable"));
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No result is set, so the caller receives RESULT_CANCELED and its data stays as
                // it was.
                finish();
                ActivityTransitions.playExitAnimation(EditPersonalInformationActivity.this);
            }
        });

        saveButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            protected void onSingleClick(View view) {
                // This loading dialog is dismissed in saveProfile's onSuccess callback.
                DialogUtils.showLoading(EditPersonalInformationActivity.this).show();
                
                saveProfile();
            }
        });
    }
    
    @SuppressLint("SdCardPath")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Camera (0) and gallery (1) results go on to the crop only when the result is RESULT_OK.
        // The crop result (2) is handled whenever it carries an intent, whatever its result code.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            cropImage(cameraUri);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri localUri = data.getData();
            cropImage(localUri);
        } else if (requestCode == 2) {
            if (data != null) {
                // Must run first: it writes faceImage.png, whose length is read next. The path
                // here must match the one saveCroppedAvatar writes.
                saveCroppedAvatar(data);
                
                imagePath = FileCacheUtils.getAppDir() + "/faceImage.png";
                
                File file = new File(imagePath);
                // File.length returns 0 when the file does not exist, so a failed write uploads
                // with a size of 0.
                fileSize = file.length();

                DialogUtils.showLoading(this).show();
                
                // The type "photo" is what makes the success handler store the returned URL in
                // avatarUrl.
                uploadPhoto(imagePath, "photo", true);
            }
        }
    }
    
    /**
     * Uploads the file through FileTransfer. Success dismisses the loading dialog, and for type
     * "photo" hides the bar and keeps the new URL. Failure dismisses the dialog, hides the bar and
     * shows a toast, leaving avatarUrl unchanged. The last three arguments are passed through as
     * they are.
     */
    private void uploadPhoto(String imagePath, final String type, boolean isTask) {
    	FileTransfer.uploadFile(this, imagePath,
                new TransferSuccessListener() {
                    @Override
                    public void onSuccess(String fileId, String url) {
                        DialogUtils.dismissLoading();

                        if (type.equals("photo")) {
                            progressBar.setVisibility(View.GONE);

                            avatarUrl = url;
                        }
                        ToastUtils.showToast(EditPersonalInformationActivity.this, LanguageManager.translate("uploadSuccess"));
                    }
                },
                new TransferFailureListener() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        DialogUtils.dismissLoading();
                        progressBar.setVisibility(View.GONE);
                        ToastUtils.showToast(EditPersonalInformationActivity.this, LanguageManager.translate("uploadFail"));
                    }
                },
                new TransferProgressListener() {
                    @Override
                    public void onProgress(final int bytesWritten, final int totalSize) {
                        // Integer percentage: 51200 bytes written of 204800 gives 5120000 / 204800
                        // = 25.
                        int percentage = bytesWritten * 100 / totalSize;
                        // The percentage goes in the first parameter and the total byte count in
                        // the second.
                        setUploadProgress(percentage, totalSize);
                    }
                },
                isTask, (int)fileSize, -1);
    }
    
    /**
     * The bar's maximum is 100, so the first argument is read as a percentage. The bar is shown
     * and updated only while the first argument is below the second. With uploadPhoto's values, 25
     * against 204800 shows 25%.
     */
    public void setUploadProgress(int bytesWritten, int totalSize) {
        if (bytesWritten < totalSize) {
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(bytesWritten);
        }
    }
    
    private void loadAvatar(String avatarUrl) {
        // Returns early on an empty or null URL, so loadAvatar can be called without checking
        // first.
        if ("".equals(avatarUrl) || avatarUrl == null) {
            return;
        }

        // Builds a URL for a 100x100 image from the image bucket domain, the organization id and
        // the stored avatar path. The same form is used when saveProfile refreshes the RongIM
        // cache.
        String url = FileTransfer.buildImageUrl(
            WiseApplication.getImgBucketDomain(),
            WiseApplication.getOrganizationId(),
            avatarUrl, "w100h100");
        // default_avatar is passed for both drawable arguments, so loading and failure show the
        // same placeholder.
        ImageLoader.displayImageWithError(
            this, headPortrait, url, R.drawable.default_avatar, R.drawable.default_avatar);
    }
    
    public void cropImage(Uri uri) {
        // Launches the system crop action with a 1:1 aspect ratio and a 320x320 output. Because
        // "return-data" is true, the cropped Bitmap comes back in the result extras under "data",
        // where saveCroppedAvatar reads it. The result returns with request code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");//可以选择图片类型，如果是*表示所有类型的图片  
        intent.putExtra("crop", "true");//crop=true是设置在开启的Intent中设置显示的VIEW可裁剪  
        
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);//X方向上的比例  Y方向上的比例  
        intent.putExtra("outputX", 320);//裁剪区的宽  
        intent.putExtra("outputY", 320);//裁剪区的高  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 2);
    }
    
    private void saveCroppedAvatar(Intent data) {
        // Does nothing when the crop result has no extras. In that case no new file is written,
        // and onActivityResult still uploads whatever faceImage.png holds.
        Bundle extras = data.getExtras();  
        if (extras != null) {  
            Bitmap bm = extras.getParcelable("data");
            
            // The new avatar is shown at once, before the upload finishes.
            BitmapDrawable bd = new BitmapDrawable(bm);
            headPortrait.setImageDrawable(bd);

            File file = new File(FileCacheUtils.getAppDir() + "/faceImage.png");
            
            // An earlier faceImage.png is removed so each crop replaces it.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so Android ignores the quality value 90 here.
                bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                // Write errors are only printed, so the upload that follows may send an empty or
                // missing file.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    //保存个人信息编辑
    protected void saveProfile() {

        // Builds and posts the "User" entity update.
        RequestParams params = new RequestParams();
        // The server receives entityName "User" and entityData as one JSON string of the edited
        // fields, keyed by userId.
        params.add("entityName", "User");

        Map<String, String> entityData = new HashMap<String, String>();
        entityData.put("userId", WiseApplication.getUserId());
        entityData.put("userName", nameEdit.getText().toString());
        // A gender text ending with the translated "male" maps to "1" and is checked first. Text
        // ending with the translated "female" maps to "2". Any other text leaves out the gender
        // key.
        if (genderText.getText().toString().endsWith(LanguageManager.translate("male"))) {
            entityData.put("gender", "1");
        } else if (genderText.getText().toString().endsWith(LanguageManager.translate("female"))) {
            entityData.put("gender", "2");
        }
        // The displayed date string from the picker or extras is converted by
        // DateUtils2.toTimestamp before sending.
        entityData.put("birthday", DateUtils2.toTimestamp(birthdayText.getText().toString()));
        entityData.put("workPhone", phoneEdit.getText().toString());
        entityData.put("QQ", qqEdit.getText().toString());
        entityData.put("weibo", weiboEdit.getText().toString());
        entityData.put("description", introductionEdit.getText().toString());
        entityData.put("myAvatar", avatarUrl);

        String entityJson = JsonUtils.toJsonString(entityData);

        params.add("entityData", entityJson);
        HttpUtils.post("mobileApp/update", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtils.dismissLoading();
                        // A response with an error field only dismisses the dialog and leaves the
                        // screen open with its edits. There is no toast or result in that case.
                        if (!JsonUtils.hasErrorField(json)) {
                            LogUtils.debug("update", json);
                            
                            Toast.makeText(EditPersonalInformationActivity.this, LanguageManager.translateWithFallback("save", "success"), Toast.LENGTH_SHORT).show();
                            
                            // Returns the saved values to the caller under the same keys that were
                            // sent. Gender is blanked when it matches neither label.
                            Intent intent = new Intent();
                            intent.putExtra("userName", nameEdit.getText().toString());
                            if (genderText.getText().toString().endsWith(LanguageManager.translate("male"))
                                	|| genderText.getText().toString().endsWith(LanguageManager.translate("female"))) {
                                intent.putExtra("gender", genderText.getText().toString());
                            } else {
                                intent.putExtra("gender", "");
                            }
                            intent.putExtra("birthday", birthdayText.getText().toString());
                            intent.putExtra("workPhone", phoneEdit.getText().toString());
                            intent.putExtra("QQ", qqEdit.getText().toString());
                            intent.putExtra("weibo", weiboEdit.getText().toString());
                            intent.putExtra("description", introductionEdit.getText().toString());
                            intent.putExtra("myAvatar", avatarUrl);
                            
                            // Also stored app-wide so other screens use the new avatar.
                            WiseApplication.setMyAvatarUrl(avatarUrl);
                            
                            String url = FileTransfer.buildImageUrl(
                            		    WiseApplication.getImgBucketDomain(),
                                        WiseApplication.getOrganizationId(),
                                        avatarUrl, "w100h100");

                            // The chat SDK's cached user gets the user id with "027-" removed, the
                            // new name and the avatar URL, so chat views show the update.
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(WiseApplication.getUserId().replace("027-", ""), nameEdit.getText().toString(), Uri.parse(url)));

                            // setResult must come before finish for the caller to receive
                            // RESULT_OK and the intent.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }
    

}
