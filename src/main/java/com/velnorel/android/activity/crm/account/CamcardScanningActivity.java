/*
 * Lets the user photograph a business card or pick one from the gallery, then sends the image
 * along two parallel paths: an upload whose URL is kept as the card image link, and a recognition
 * request on a worker thread whose JSON reply is mapped into form fields. When both paths have
 * finished, the mapped fields open the composite account/contact create screen. The fields
 * uploadSeq, uploadFinished, pendingJson and cardImageUrl coordinate the two paths, so that the
 * screen is opened only once the upload has settled. All callbacks that touch this state are
 * expected to run on the main thread.
 */
package com.velnorel.android.activity.crm.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.SerializableMap;
import com.velnorel.android.model.crm.camcard.CamCardModel;
import com.velnorel.android.model.crm.camcard.CamOrganization;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.utils.upload.FileUploader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CamcardScanningActivity extends BaseActivity {
	private Dialog progressDialog;
	private Handler handler;
	/**
	 * Raw JSON from the recognition service, written by the worker thread and read by
	 * showResultRunnable; null or empty means recognition failed.
	 */
	private String recognizedJson = null;
	private ImageView returnButton;
	private Button takePhotoButton, uploadButton;
	private static final int TAKE_A_PICTURE = 102;
	private static final int GET_PICTURE_FROM_GALLERY = 103;

	/**
	 * Target of the camera capture; it is kept across recreation because the camera app may
	 * outlive this activity.
	 */
	private Uri imageUri;
	private int imageSize;
	/**
	 * URL of the uploaded card image, or empty while pending or after a failed upload.
	 */
	private String cardImageUrl;
	/**
	 * Counter that tags each upload, so callbacks from an older upload can be told apart from the
	 * current one.
	 */
	private int uploadSeq;
	/**
	 * Starts true so that a result with no upload in flight is used at once.
	 */
	private boolean uploadFinished = true;
	/**
	 * Recognition JSON that arrived before the upload finished; onUploadFinished consumes it.
	 */
	private String pendingJson;

	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the capture target, so onActivityResult can still read the photo path after
			// the activity was recreated while the camera was open.
			imageUri = savedInstanceState.getParcelable("imageUri");
		}

		// 创建视图
		setContentView(R.layout.camcard_scanning_activity);
		// Created on the main thread, so the worker thread's post of showResultRunnable runs on
		// the UI thread.
		handler = new Handler();
		returnButton = (ImageView) findViewById(R.id.camcard_scanning_activity_return);
		TextView takeCardNote = (TextView) findViewById(R.id.camcard_scanning_activity_take_business_card_hint);
		takePhotoButton = (Button) findViewById(R.id.camcard_scanning_activity_take_business_card);
		TextView uploadCardNote = (TextView) findViewById(R.id.camcard_scanning_activity_upload_business_card_hint);
		uploadButton = (Button) findViewById(R.id.camcard_scanning_activity_upload_business_card);
		TextView topTitle = (TextView) findViewById(R.id.camcard_scanning_activity_top_title_tv);
		topTitle.setText(LanguageManager.translate("businessCardScanning"));
		takeCardNote.setText(LanguageManager.translate("takeBusinessCardAndSaveInCRM"));
		takePhotoButton.setText(LanguageManager.translate("takeBusinessCard"));
		uploadCardNote.setText(LanguageManager.translate("OrUploadBusinessCardFormLocal"));
		uploadButton.setText(LanguageManager.translate("uploadBusinessCard"));
		bindButtons();
	}

	private void bindButtons() {
		// 绑定按钮
		returnButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; without it imageUri would be null when the camera
		// result arrives.
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.camcard_scanning_activity_return:
			finish();
			break;
		case R.id.camcard_scanning_activity_take_business_card:
            ContentValues imageValues = new ContentValues();//照片的内部描述
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);

            File imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/WisPhoto");

            if (!imageDirectory.isDirectory()) {
                imageDirectory.mkdirs();
            }
            File imageFile = new File(imageDirectory, "wiscamcard_" + System.currentTimeMillis() + ".jpg");
            // From here on imageUri is a file: Uri, which onActivityResult recognises by its
            // scheme to read the path directly.
            imageUri = Uri.fromFile(imageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            // The camera is given a Uri built by FileTransfer for the same file, while imageUri
            // keeps the plain file path for later use.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileTransfer.getFileUri(this, imageFile));
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 1024);
            intent.putExtra("outputY", 768);

            startActivityForResult(intent, TAKE_A_PICTURE);

			break;
		case R.id.camcard_scanning_activity_upload_business_card:
			// Opens an image picker over the external image store; its result comes back under
			// GET_PICTURE_FROM_GALLERY.
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);//"android.intent.action.GET_CONTENT"
			galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(galleryIntent , GET_PICTURE_FROM_GALLERY);//采用ForResult打开
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
			
            case TAKE_A_PICTURE:{
                if (resultCode == Activity.RESULT_OK) {
					String filePath = null;
					// A file: Uri already holds the path, and the media scanner broadcast makes
					// the new photo visible in the gallery; any other scheme is resolved through
					// the content resolver.
					if ("file".equals(imageUri.getScheme())) {
						filePath = imageUri.getPath();
						Intent scannedIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
						sendBroadcast(scannedIntent);
					}else {						
						filePath = getFilePathFromUri(imageUri);
					}
					if (filePath != null) {
						BitmapFactory.decodeFile(filePath);
						File file = new File(filePath);
						// File size in bytes, for example 2,400,000, which is passed both to the
						// upload and to the recognition URL.
						imageSize = Long.valueOf(file.length()).intValue();
						imagePath = filePath;
						// The image upload and card recognition run side by side; a recognition
						// that finishes first waits for the upload, so the card image link is kept.
						uploadCardImage();
						// 识别名片
						recognizeCard();
					}

                }

                break;
            }
           
			case GET_PICTURE_FROM_GALLERY: {// 当选择从本地获取图片时的处理情况
				if(intent != null){
					ContentResolver resolver = getContentResolver();
					try {
						Uri originalUri = intent.getData(); 
						// Loads the bitmap only to check that the Uri is readable; an IOException
						// skips the upload and recognition.
						MediaStore.Images.Media.getBitmap(resolver, originalUri); 
						
						String filePath = getFilePathFromUri(originalUri);
						if (filePath != null) {
							File file = new File(filePath);
							imageSize = Long.valueOf(file.length()).intValue();
							imagePath = filePath;
							uploadCardImage();
							// 识别名片
							recognizeCard();
						}
					}
					catch (IOException e) {
	                    e.printStackTrace();
					}
				} else {
					// With no returned data, this returns before super.onActivityResult is
					// reached.
					return;
				}
				break;
			}
			
			default: {
				break;
			}
		}
		// Only the camera branch, the gallery branch with data and unknown request codes get here.
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void uploadCardImage(){
		// Each call raises the sequence and resets the shared state, so a result from a previous
		// image cannot mix into this one.
		final int seq = ++uploadSeq;
		uploadFinished = false;
		cardImageUrl = "";
		pendingJson = null;
		FileTransfer.uploadFile(this, imagePath, new TransferSuccessListener(){

			@Override
			public void onSuccess(String filePath, String url) {
				// Drops a stale callback; for example, if image A (seq 1) is still uploading when
				// image B starts (seq 2), A's late success sees 1 != 2 and returns.
				if (seq != uploadSeq) return;
				cardImageUrl = url;
				onUploadFinished();
			}
			
		}, new TransferFailureListener(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (seq != uploadSeq) return;
				// A failed upload still counts as finished, so recognition goes ahead without a
				// businessCard link.
				cardImageUrl = "";
				onUploadFinished();
			}
			
		}, new TransferProgressListener(){

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				
			}
			
		}, true, imageSize, -1);
		
	}

	/**
	 * Runs on upload success or failure; if recognition got there first, its parked JSON is
	 * processed now, exactly once, because pendingJson is cleared before use.
	 */
	private void onUploadFinished() {
		uploadFinished = true;
		if (pendingJson != null) {
			String json = pendingJson;
			pendingJson = null;
			fillAccountFromCard(json);
		}
	}
	
	/**
	 * Looks up the DATA column for the Uri; it returns null when the query yields no row, and
	 * falls back to the Uri's own path when there is no cursor.
	 */
	public String getFilePathFromUri(Uri finalUri) {
		String finalPath = null;
		String[] proj = {MediaStore.Images.Media.DATA}; 
        Cursor actualimagecursor = this.getContentResolver().query(finalUri,proj,null,null,null);

        if(actualimagecursor != null){
            if (actualimagecursor.moveToFirst()) {
            	int actual_pic_column_index = actualimagecursor.getColumnIndexOrThrow(  
                        MediaStore.Images.Media.DATA);  
                finalPath = actualimagecursor.getString(actual_pic_column_index); 
            }
            actualimagecursor.close();
        }
        else {
			finalPath = finalUri.getPath();
		}

		return finalPath;
	}

	private void recognizeCard() {
		// An empty path shows a toast and starts no worker thread, so no loading dialog appears.
		if (imagePath == null || "".equals(imagePath)) {
			ToastUtils.showToast(this, LanguageManager.translate("getPhotoFailed"));
		} else {
			progressDialog = DialogUtils.showLoadingWithMessage(this,
					LanguageManager.translate("businessCardIsBeingParsed"));
			progressDialog.show();
			// The worker thread prepares and loops its own Looper, which quits once the messages
			// queued during the upload have been handled, so run() returns.
			new Thread() {

				public void run() {
					Looper.prepare();
					// The image byte size is appended as the size query parameter.
					String url = "https://bcr2.intsig.net/BCRService/BCR_VCF2?user=YOUR_BCR_USER&pass=YOUR_BCR_PASSWORD&lang=15&json=1"
							+ "&size=" + imageSize;
				
					String result = null;
					result = FileUploader.upload(new File(imagePath), url);
					// A null upload result clears recognizedJson, so the failure toast is shown.
					if (result != null) {
						recognizedJson = result;
					} else {
						recognizedJson = null;
					}

					// Posts to the main-thread handler; the loop below only exists to run the quit
					// message.
					handler.post(showResultRunnable);
					// This Handler is bound to the worker's own Looper, so the quit runs inside
					// Looper.loop() and ends it right away.
					new Handler().post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				}
			}.start();

		}

	}

	/**
	 * Runs on the main thread after recognition; it closes the loading dialog and then parks the
	 * JSON, uses it, or reports failure.
	 */
	private Runnable showResultRunnable = new Runnable() {

		public void run() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// A valid result that arrives while the upload is still running is stored for
			// onUploadFinished instead of being used now.
			if (recognizedJson != null && !recognizedJson.equals("") && !uploadFinished) {
				pendingJson = recognizedJson;
			} else if (recognizedJson != null && !recognizedJson.equals("")) {
				// 调用本地客户端智能页面，填写相应信息
				fillAccountFromCard(recognizedJson);
			} else {
				ToastUtils.showToast(CamcardScanningActivity.this,
						LanguageManager.translate("businessCardIdentificationFailed"));
			}
		}

	};

	/**
	 * Maps the recognition JSON into the field map expected by the create screen; any exception
	 * while parsing or indexing is shown as a parsing-failed toast.
	 */
	private void fillAccountFromCard(String recognizedJson) {
		try {
			// 识别名片，解析JSON数据
			CamCardModel cardModel = JsonUtils.fromJson(recognizedJson,
					new TypeToken<CamCardModel>() {
					});
			Map<String, Object> cardData = new HashMap<String, Object>();

			String cnname = "";
			String email = "";
			String jobTitle = "";
			String website = "";
			// Only the first entry of each list is used; an empty list throws inside get(0) and
			// ends in the catch below.
			if ((cardModel.getFormatted_name() != null)) {
				cnname = cardModel.getFormatted_name().get(0).getItem();
			}
			if ((cardModel.getEmail() != null)) {
				email = cardModel.getEmail().get(0).getItem();
			}
			if ((cardModel.getTitle() != null)) {
				jobTitle = cardModel.getTitle().get(0).getItem();
			}
			if ((cardModel.getUrl() != null)) {
				website = cardModel.getUrl().get(0).getItem();
			}
			cardData.put("contactName", cnname);
			cardData.put("email", email);
			cardData.put("jobTitle", jobTitle);
			cardData.put("websiteURL", website);

			if (cardModel.getTelephone() != null) {
				// Phones are sorted by type: for example, two work voice numbers fill phone and
				// then phone2, and a third overwrites phone2; a later cellular voice number
				// replaces an earlier one in mobilePhone.
				for (int i = 0; i < cardModel.getTelephone().size(); i++) {
					List<String> types = cardModel.getTelephone().get(i)
							.getType();

					if (types.contains("cellular")
							&& types.contains("voice")) {
						cardData.put("mobilePhone", cardModel.getTelephone()
								.get(i).getNumber());
					} else if (types.contains("work")
							&& types.contains("voice")) {
						if (cardData.get("phone") != null
								&& !"".equals(cardData.get("phone"))) {
							cardData.put("phone2", cardModel.getTelephone()
									.get(i).getNumber());
						} else {
							cardData.put("phone", cardModel.getTelephone()
									.get(i).getNumber());
						}
					} else if (types.contains("facsimile")
							&& types.contains("work")) {
						cardData.put("fax", cardModel.getTelephone().get(i)
								.getNumber());
					}
				}
			}


			String address = "";
			// A non-empty label address wins over the structured address.
			if (null != cardModel.getLabel()) {
				address = cardModel.getLabel().get(0).getAddress();
			}
			if (!"".equals(address)) {
				cardData.put("address", address);
			} else if (null != cardModel.getAddress()) {

				// Locality and street are joined with no separator; for example, "Springfield" and
				// "Main St" give "SpringfieldMain St".
				cardData.put("address", cardModel.getAddress().get(0).getLocality()+cardModel.getAddress().get(0).getStreet());
			} else {
				cardData.put("address", "");
			}

			String accountName = "";
			List<CamOrganization> organizations = cardModel.getOrganization();
			if (null != organizations) {

				// Takes the first organization with a non-empty name.
				for (int i = 0; i < organizations.size(); i++) {
					accountName = cardModel.getOrganization().get(i)
							.getName();
					if(accountName!=null&&!"".equals(accountName)){
						cardData.put("accountName", accountName);
						break;
					}
				}
			}
			
			// Makes sure accountName is always present in the map, empty when no organization had
			// a name.
			if(cardData.get("accountName")==null){
				accountName = "";
				cardData.put("accountName", "");
			}
			
			// Only a successful upload of the current image adds the businessCard link.
			if (cardImageUrl != null && !"".equals(cardImageUrl)) {
				cardData.put("businessCard", cardImageUrl);
			}
			
			// 将识别到的数据传递给相应的界面
			SerializableMap map = new SerializableMap();
			map.setMap(cardData);
			// Cleared after use so the next scan cannot reuse this image link.
			cardImageUrl = "";
			Intent intent = new Intent();
			intent.setClass(CamcardScanningActivity.this,
					AccountContactCompositeCreateActivity.class);
			// accountName is also passed as its own extra, and is empty when no organization name
			// was found.
			intent.putExtra("accountName", accountName);
			intent.putExtra("pageStatus", "NEWPAGE");
			intent.putExtra("initFormWithDataFlag", "true");
			intent.putExtra("isScanCard", true);
			Bundle bundle = new Bundle();
			bundle.putSerializable("initData", map);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(CamcardScanningActivity.this,
					LanguageManager.translate("cardParsingFailedTaketry"));
		}
	}
}
