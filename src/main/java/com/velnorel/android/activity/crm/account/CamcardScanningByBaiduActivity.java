/*
 * Lets the user photograph a business card or pick one from local storage, then starts two
 * independent network jobs on the resulting file path. One job uploads the file through
 * FileTransfer to get a hosted image URL. The other posts a re-encoded JPEG to the recognition
 * endpoint, which returns the card fields as JSON. Both jobs start back to back from
 * onActivityResult, so they may finish in either order. uploadSeq, uploadFinished and
 * pendingCardEntity coordinate them so that the contact-creation screen opens once, after the
 * upload has settled, carrying the recognized fields plus the uploaded URL when the upload
 * succeeded. The static helpers turn the content, document or file URIs returned by the camera or
 * picker into a filesystem path.
 */
package com.velnorel.android.activity.crm.account;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.SerializableMap;
import com.velnorel.android.model.crm.account.DiscernBusinessCardEntity;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

public class CamcardScanningByBaiduActivity extends BaseActivity {
	
	private ImageView returnButton;
	private Button takeCardButton;
	private Button uploadCardButton;
	/**
	 * Target of the camera capture; it is saved and restored with the instance state so that the
	 * capture branch of onActivityResult can still find the photo if this activity was recreated
	 * while the camera was open.
	 */
	private Uri photoUri;
	/**
	 * Local path of the image being processed; it is set before uploadImage and startRecognition,
	 * which both read it.
	 */
	private String imagePath;
	private Dialog progressDialog;
	/**
	 * URL from the latest successful upload; it is empty while an upload runs, after a failed
	 * upload, and after openContactCreate has consumed it.
	 */
	private String uploadedImageUrl ;
	/**
	 * Byte count of imagePath, passed to FileTransfer.uploadFile.
	 */
	private int fileSize ;
	/**
	 * Incremented for each upload, and each callback compares its captured value with it, so
	 * results from an older upload are dropped. E.g. upload 1 is still running when the user picks
	 * a new photo, making this 2; upload 1's success then returns early and never sets the URL.
	 */
	private int uploadSeq;
	/**
	 * False from the start of an upload until its success or failure callback; it starts true so a
	 * recognition result with no upload outstanding is used at once.
	 */
	private boolean uploadFinished = true;
	/**
	 * Recognition result parked while the upload is still running, for onUploadFinished to
	 * consume; it is cleared when a new upload begins so an old card never opens alongside a new
	 * image.
	 */
	private DiscernBusinessCardEntity pendingCardEntity;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.camcard_scanning_activity);
        
        initView();

        // Restores the capture target so the request-102 branch can locate the file after
        // recreation.
        if (savedInstanceState != null) {
        	photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }
  
    private void initView() {
    	
		returnButton = (ImageView) findViewById(R.id.camcard_scanning_activity_return);
		
		TextView takeCardHint = (TextView) findViewById(R.id.camcard_scanning_activity_take_business_card_hint);
		takeCardButton = (Button) findViewById(R.id.camcard_scanning_activity_take_business_card);
		
		TextView uploadCardHint = (TextView) findViewById(R.id.camcard_scanning_activity_upload_business_card_hint);
		uploadCardButton = (Button) findViewById(R.id.camcard_scanning_activity_upload_business_card);
		
		TextView topTitleTextView = (TextView) findViewById(R.id.camcard_scanning_activity_top_title_tv);
		
		topTitleTextView.setText(LanguageManager.translate("businessCardScanning"));
		takeCardHint.setText(LanguageManager.translate("takeBusinessCardAndSaveInCRM"));
		takeCardButton.setText(LanguageManager.translate("takeBusinessCard"));
		
		uploadCardHint.setText(LanguageManager.translate("OrUploadBusinessCardFormLocal"));
		uploadCardButton.setText(LanguageManager.translate("uploadBusinessCard"));
		
		// All three clicks go to onClick below, which dispatches on the view id.
		returnButton.setOnClickListener(this);
		takeCardButton.setOnClickListener(this);
		uploadCardButton.setOnClickListener(this);
    }

    /**
     * on click of widgets.
     * 
     * @param v
     *            a widget that is clicked.
     * 
     */
    @Override
    public void onClick(View v) {
    	super.onClick(v);

        switch (v.getId()) {
        case R.id.camcard_scanning_activity_return:
        	this.finish();
        	break;

        case R.id.camcard_scanning_activity_take_business_card:
        	ContentValues values = new ContentValues();
        	photoUri = this.getContentResolver().insert(
        			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        	// 以当前时间为文件名保存文件，防止文件重名被覆盖
        	File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/WisPhoto");
			if (!rootDir.isDirectory()) {
				rootDir.mkdirs();
			}
			File savedFile = new File(rootDir, "wiscamcard_" + System.currentTimeMillis() + ".jpg");
			
			photoUri = Uri.fromFile(savedFile);
						
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT is the standard ACTION_IMAGE_CAPTURE extra; the orientation, aspect and
			// output-size extras only matter to camera apps that choose to read them.
			openCameraIntent.putExtra("orientation", 0);
			Uri uri = FileTransfer.getFileUri(this,savedFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			openCameraIntent.putExtra("aspectX", 2); // 裁剪框比例
			openCameraIntent.putExtra("aspectY", 1);
			openCameraIntent.putExtra("outputX", 1024);
			openCameraIntent.putExtra("outputY", 768);
			// Request code 102 routes the result to the capture branch of onActivityResult.
			startActivityForResult(openCameraIntent, 102);
			
        	break;
        case R.id.camcard_scanning_activity_upload_business_card:
    		//从本地相册获取
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
			// Request code 103 routes the pick to the gallery branch of onActivityResult.
			this.startActivityForResult(intent, 103);

        	break;
        default:
        	break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both branches end with uploadImage followed by startRecognition, so the two network jobs
    	// always start as a pair for the same imagePath.
    	switch (requestCode) {
		case 102:
			// Only RESULT_OK is acted on; a cancelled capture changes no state.
			if (resultCode == RESULT_OK) {
				
				String path = "";
			 	if (ContentResolver.SCHEME_FILE.equals(photoUri.getScheme())) {
			 		path = photoUri.getPath(); 
			 		// 通知相册程序，媒体数据库发生变化
			 		Intent mediaScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
			 		CamcardScanningByBaiduActivity.this.sendBroadcast(mediaScanner);
			 	} else {		 		
			 		// For any other scheme, the path is read from the MediaStore DATA column.
			 		path = getPathFromUri(CamcardScanningByBaiduActivity.this, photoUri);
			 	}
			 	
				// A null path (no matching row) skips both the upload and the recognition without
				// telling the user.
				if (path != null) {			
				
					BitmapFactory.decodeFile(path);
					
					//remember the path
					File file = new File(path);
					// File.length() is 0 when the file is missing; the long is narrowed to int for
					// the upload size argument.
					fileSize = Long.valueOf(file.length()).intValue();
					imagePath = path;
					
					uploadImage();
					startRecognition();
				}
    		}
			break;
		case 103:
			// A null Intent means the picker returned nothing, and the method returns before
			// reaching super.onActivityResult.
			if(data != null) {
				String realPathFromUri = "";
				try {
					// Document URIs only exist from KitKat on, so older releases query the DATA
					// column of the returned URI directly.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // api >= 19
						realPathFromUri = getPathFromIntent(this, data);
					} else { // api < 19
						realPathFromUri = getLegacyPathFromIntent(this, data);
					}
					// The failure toast covers both an empty string (a provider or volume that
					// getPathFromIntent does not map) and null (no matching row).
					if (realPathFromUri == null || "".equals(realPathFromUri)) {
						ToastUtils.showToast(this,LanguageManager.translate("getPhotoFailed"));
						return;
					}

					//remember the path
					File file = new File(realPathFromUri);
					fileSize = Long.valueOf(file.length()).intValue();
					imagePath = realPathFromUri;
					
					uploadImage();
					startRecognition();
				} catch (Exception e) {
					// An exception from path resolution, such as a malformed document id, is only
					// logged, and the user gets no toast.
					e.printStackTrace();
				}

		    } else {
		    	return;
		    }
			break;
		default:
			break;
		}
    	super.onActivityResult(requestCode, resultCode, data);
	}
    
    
    /**
     * Resolves a picked URI to a file path according to its provider authority.
     * ExternalStorageProvider ids like "primary:DCIM/x.jpg" map to the external storage root plus
     * the part after the colon. MediaProvider ids like "image:42" become an _id selection on the
     * matching media table. Downloads ids are numeric and are appended to the public downloads
     * URI. Non-document URIs go to getPathFromUri. It returns "" when no branch produces a path.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathFromIntent(Context context, Intent data){
    	String filePath = "";
    	Uri uri = data.getData();
    	
		if(DocumentsContract.isDocumentUri(context, uri)) {
			String wholeID = DocumentsContract.getDocumentId(uri);
			if("com.android.externalstorage.documents".equals(uri.getAuthority())) { // ExternalStorageProvider
				String [] ids = wholeID.split(":");
				// Only the primary volume is mapped; any other volume id leaves filePath empty.
				if("primary".equalsIgnoreCase(ids[0])){
					filePath = Environment.getExternalStorageDirectory() + "/" + ids[1];
				}
			} else if("com.android.providers.media.documents".equals(uri.getAuthority())) { // MediaProvider
				// For the id "image:42", the selection becomes "_id=42" and typeID becomes
				// "image".
				String selection = MediaStore.Images.Media._ID + "=" + wholeID.split(":")[1];
				String typeID = "";
                typeID = wholeID.split(":")[0];
                
                Uri contenturi = null;
                
                if (typeID.equalsIgnoreCase("image")) {
                    contenturi = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (typeID.equalsIgnoreCase("audio")) {
                    contenturi = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else if (typeID.equalsIgnoreCase("video")) {
                    contenturi = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                
                return queryDataColumn(context, contenturi, selection);
			} else if("com.android.providers.media.downloads.documents".equals(uri.getAuthority())) {//downloadProvider           
               // Long.valueOf throws NumberFormatException for a non-numeric id; the picker branch
               // of onActivityResult catches it.
               return queryDataColumn(context,ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeID)),null);
			} else if ("content".equals(uri.getAuthority())) {
	            return queryDataColumn(context, uri, null);
			}
    	} else {
			return getPathFromUri(context, uri);
    	}
    	
    	return filePath;
    }
    
	/**
	 * Used below KitKat: it queries the DATA column of the returned URI directly, with no
	 * document-id handling.
	 */
	public static String getLegacyPathFromIntent(Context context, Intent data){
		Uri uri = data.getData();
		
		return queryDataColumn(context, uri, null);
	}
	
	/**
	 * Returns the first row's DATA column for the given URI and selection. It returns null when
	 * the cursor has no rows, and falls back to the URI's own path component when the resolver
	 * returns no cursor at all.
	 */
	private static String queryDataColumn(Context context, Uri contenturi, String selection) {
	        String filePath = null;
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	
	        Cursor cursor = context.getContentResolver().query(contenturi, filePathColumn, selection, null, null);
	        if(cursor != null){
	        	if (cursor.moveToFirst()) {
	                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                filePath = cursor.getString(columnIndex);
	            }
	        	// The cursor is closed whether or not a row was found; the else branch has no
	        	// cursor to close.
	        	cursor.close();
	        } else {
	    		filePath = contenturi.getPath();
	    	}
	
	        return filePath;
	}
	
    /**
     * Resets the shared state before starting the upload: a new sequence number, uploadFinished
     * false, no URL and no parked card. Success and failure both end in onUploadFinished, so a
     * card waiting on the upload is released either way, only without a URL on failure.
     */
    private void uploadImage() {
		final int seq = ++uploadSeq;
		uploadFinished = false;
		uploadedImageUrl = "";
		pendingCardEntity = null;
		FileTransfer.uploadFile(this, imagePath, new TransferSuccessListener() {
			@Override
			public void onSuccess(String imageHost, String orgiginalURL) { 
				if (seq != uploadSeq) return;
				uploadedImageUrl = orgiginalURL;
				onUploadFinished();
			}
		},new TransferFailureListener() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (seq != uploadSeq) return;
				uploadedImageUrl = "";
				onUploadFinished();
			}
		},new TransferProgressListener() {
			// Progress is ignored; only completion matters to this screen.
			@Override
			public void onProgress(int bytesWritten, int totalSize) {}
		},true,fileSize,-1);
    }

    /**
     * Marks the upload settled and, if recognition has already finished, opens the contact screen
     * with the parked card; clearing pendingCardEntity before the call makes sure each card opens
     * once.
     */
    private void onUploadFinished() {
		uploadFinished = true;
		if (pendingCardEntity != null) {
			DiscernBusinessCardEntity entity = pendingCardEntity;
			pendingCardEntity = null;
			openContactCreate(entity);
		}
    }
    
    /**
     * Does the same DATA-column lookup as queryDataColumn without a selection, except that
     * getColumnIndexOrThrow throws IllegalArgumentException when the provider has no such column.
     */
    public static String getPathFromUri(Context context, Uri uri) {
    	String path = null;
    	String[] proj = { MediaStore.Images.Media.DATA };
    	
    	Cursor cursor = context.getContentResolver().query(uri, proj, null,null, null);
    	if(cursor != null){
    		if (cursor.moveToFirst()) {
            	int column_index = cursor.getColumnIndexOrThrow(proj[0]);
            	path = cursor.getString(column_index);
        	}
    	 	cursor.close();
    	} else {
    		path = uri.getPath();
    	}
    
		return path;
	}
    
    private void startRecognition() {
    	// An empty path shows the failure toast without opening the progress dialog.
    	if(imagePath == null || "".equals(imagePath)) {
    		ToastUtils.showToast(this,LanguageManager.translate("getPhotoFailed"));
    		return;
    	}
    		
    	// The dialog stays up until handleRecognitionResult dismisses it, and every outcome of
    	// recognizeCard reaches that method.
    	progressDialog = DialogUtils.showLoadingWithMessage(CamcardScanningByBaiduActivity.this,
    			LanguageManager.translate("businessCardIsBeingParsed"));
    	progressDialog.show();   		
    	
		recognizeCard(imagePath);
    }
    
    /**
     * Sends a re-encoded copy of the image to the recognition endpoint as the multipart field
     * "file". The literal "ParsingFailed" stands for both a local encoding failure and an HTTP
     * failure, so handleRecognitionResult treats them alike.
     */
    public void recognizeCard(String imagePath){

    	ByteArrayInputStream bais = CamcardScanningByBaiduActivity.compressImageToStream(imagePath);
    	if (bais == null) {
    		handleRecognitionResult("ParsingFailed");
    		return;
    	}
    	
    	RequestParams requestParams  = new RequestParams();
    	requestParams.put("file", bais);
    	
    	HttpUtils.post("mobileApp/discernBusinessCard", requestParams, new WiseResponseHandler() {
    		@Override
    		public void onSuccess(String content) {
    			LogUtils.info("businessCard", content);
    			handleRecognitionResult(content);
    		}
    
    		@Override
    		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
    			super.onFailure(statusCode, headers, responseBody, error);
    			handleRecognitionResult("ParsingFailed");
    		}
    	});		
    }

    /**
     * Dismisses the dialog, then picks one outcome. The failure sentinel or a server error becomes
     * a toast. A parsed card is either parked until the upload settles or opened right away.
     * Missing or unparseable data shows the identification-failed toast.
     */
    private void handleRecognitionResult(String content) {
    	if(progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	
    	if("ParsingFailed".equals(content)) {
    		ToastUtils.showToast(CamcardScanningByBaiduActivity.this,
    				LanguageManager.translate("cardParsingFailedTaketry"));
    		return;
    	}
    	
    	if(JsonUtils.hasError(content)) {
    		ToastUtils.showToast(CamcardScanningByBaiduActivity.this,JsonUtils.getErrorMessage(content));
    	} else {
    		if(JsonUtils.hasKey(content, "data")) {
    			String businessCardData = JsonUtils.getValue(content, "data");
    			
    			DiscernBusinessCardEntity discernBusinessCardEntity = JsonUtils.fromJson(businessCardData,
    						new TypeToken<DiscernBusinessCardEntity>() {
    						});
    			
    			// Example: recognition replies while the upload is still running, so
    			// uploadFinished is false and the card is parked; when the upload callback fires
    			// later, onUploadFinished opens the screen with the URL already set. If the upload
    			// finished first, the card opens here with whatever URL it produced.
    			if(discernBusinessCardEntity != null && !uploadFinished)
    				pendingCardEntity = discernBusinessCardEntity;
    			else if(discernBusinessCardEntity != null)
    				openContactCreate(discernBusinessCardEntity);
    			else
    				ToastUtils.showToast(CamcardScanningByBaiduActivity.this,
    						LanguageManager.translate("businessCardIdentificationFailed"));
    		} else {
    			ToastUtils.showToast(CamcardScanningByBaiduActivity.this,
    					LanguageManager.translate("businessCardIdentificationFailed"));
	    	}
    	}
    }
    
    /**
     * Copies each recognized field into a string map, turning null into "". It then launches the
     * combined account/contact create screen in new-page mode, with the map as the initial form
     * data and the company as the account name.
     */
    private void openContactCreate(DiscernBusinessCardEntity discernBusinessCardEntity) {
		try {
			HashMap<String, String> initData = new HashMap<String, String>();
			
			String contactName = "";
			if(discernBusinessCardEntity.getNAME()!=null) 
				contactName = discernBusinessCardEntity.getNAME();
			
			String email = "";
			if(discernBusinessCardEntity.getEMAIL()!=null) 
				email = discernBusinessCardEntity.getEMAIL();
			
			String jobTitle = "";
			if(discernBusinessCardEntity.getTITLE()!=null) 
				jobTitle = discernBusinessCardEntity.getTITLE();
			
			String websiteURL = "";
			if(discernBusinessCardEntity.getURL()!=null) 
				websiteURL = discernBusinessCardEntity.getURL();
			
			String fax = "";
			if(discernBusinessCardEntity.getFAX()!=null) 
				fax = discernBusinessCardEntity.getFAX();
			
			String mobilePhone = "";
			if(discernBusinessCardEntity.getMOBILE()!=null) 
				mobilePhone = discernBusinessCardEntity.getMOBILE();
			
			String phone = "";
			if(discernBusinessCardEntity.getTEL()!=null) 
				phone = discernBusinessCardEntity.getTEL();
			
			String phone2 = "";
			if(discernBusinessCardEntity.getTEL2()!=null) 
				phone2 = discernBusinessCardEntity.getTEL2();
			
			String address = "";
			if(discernBusinessCardEntity.getADDR()!=null) 
				address = discernBusinessCardEntity.getADDR();
			
			String accountName = "";
			if(discernBusinessCardEntity.getCOMPANY()!=null) 
				accountName = discernBusinessCardEntity.getCOMPANY();
			
			String qq = "";
			if(discernBusinessCardEntity.getQQ()!=null) 
				qq = discernBusinessCardEntity.getQQ();
			
			initData.put("contactName", contactName);
			initData.put("email", email);
			initData.put("jobTitle", jobTitle);
			initData.put("websiteURL", websiteURL);
			initData.put("fax", fax);
			initData.put("mobilePhone", mobilePhone);
			
			// The phone slot falls back to TEL2 when TEL is empty, so a card that has only a
			// second number still fills phone; phone2 is sent in either case.
			if(!StringUtils2.isEmpty(phone)) {
				initData.put("phone", phone);
			} else {
				initData.put("phone", phone2);
			}
			
			initData.put("phone2", phone2);
			initData.put("address", address);
			initData.put("accountName", accountName);
			initData.put("QQ", qq);
			// businessCard is added only after a successful upload; otherwise the contact form
			// opens without an image link.
			if(uploadedImageUrl != null && !"".equals(uploadedImageUrl))
				initData.put("businessCard",uploadedImageUrl);

			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setMap(initData);

			// The URL is consumed once it is in the map, so it cannot attach to another card.
			uploadedImageUrl = "";
			
			Intent intent = new Intent();
			intent.setClass(this, AccountContactCompositeCreateActivity.class);
			intent.putExtra("accountName", accountName);
			intent.putExtra("pageStatus", "NEWPAGE");
			intent.putExtra("initFormWithDataFlag", "true");
			intent.putExtra("isScanCard", true);
			Bundle bundle = new Bundle();
			bundle.putSerializable("initData", serializableMap);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(CamcardScanningByBaiduActivity.this,
					LanguageManager.translate("cardParsingFailedTaketry"));
		}
    }
    
	/**
	 * Decodes a sampled bitmap (requested at 1024x780 through ImageUtils.decodeSampledBitmap) and
	 * re-encodes it in memory as JPEG at quality 100. It returns null when decoding fails, which
	 * recognizeCard turns into the parsing-failed result.
	 */
	public static ByteArrayInputStream compressImageToStream(String path) {
		File file = new File(path);
		if(file == null) {
			return null;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Bitmap image = ImageUtils.decodeSampledBitmap(path,1024,780);
		if(image == null) {
			return null;
		}
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		
		return bais;
	}	
}
