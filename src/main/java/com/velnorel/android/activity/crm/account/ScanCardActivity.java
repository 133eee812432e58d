/*
 * Captures a business card photo with the device camera and hands the saved image's path to
 * VCardInfoActivity. Tapping the button first inserts an empty image row into the external
 * MediaStore to get a content URI, and the camera writes its picture to that URI. When the camera
 * returns success, that row is queried back to read the file path.
 */
package com.velnorel.android.activity.crm.account;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;

public class ScanCardActivity extends BaseActivity {

	private Uri imageUri;
	private Button captureButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scancard_activity);
		
		captureButton = (Button) findViewById(R.id.mp_btn);
		captureButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				imageUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String path = "";
			// imageUri is the row created before launching the camera; the path is read from the
			// second column of the first row.
			Cursor cursor = this.getContentResolver().query(imageUri, null,null, null, null);
			cursor.moveToFirst();
			path = cursor.getString(1);

			Intent intent = new Intent(this,VCardInfoActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
		}
	};
}
