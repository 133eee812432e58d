/*
 * Presents a small dialog-style screen with two ways to get a picture: pick one from the gallery
 * or take a new photo with the camera. Each choice starts another activity for a result.
 * onActivityResult looks up the image's file path through the content resolver, returns it to the
 * caller under "path" with result code 1003, and closes the screen. A touch that the two options
 * do not consume closes it without a result.
 */
package com.velnorel.android.activity.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;

/**
 * 照片选择dialog
 * 
 */
public class PhotoSelectActivity extends BaseActivity {

	private TextView selectPictureView;
	private TextView takePhotoView;
	private LinearLayout photoSelectLayout;

	/**
	 * MediaStore row created before the camera is launched; onActivityResult reads the photo path
	 * from this row rather than from the returned intent.
	 */
	private Uri photoUri;

	/**
	 * Override the onCreate() for initialize .
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_activity_photo_select_dialog);

		initViews();
		bindListeners();

	}

	// 绑定点击事件
	private void bindListeners() {
		this.selectPictureView.setOnClickListener(this);
		this.takePhotoView.setOnClickListener(this);
	}

	/**
	 * 
	 * Initialize view for the activity.
	 */
	private void initViews() {

		this.selectPictureView = (TextView) this
				.findViewById(R.id.select_picture_dialog);
		this.takePhotoView = (TextView) this
				.findViewById(R.id.take_photos_dialog);
		this.photoSelectLayout = (LinearLayout) this
				.findViewById(R.id.photo_select_lay);

		// 调整dialog参数
		Display display = getWindowManager().getDefaultDisplay();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 80% of the screen, e.g. a 1080 px wide display gives 864 px; the height stays
		// as the layout sets it.
		lp.width = (int) (display.getWidth() * 0.8); // 设置宽度

		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.select_picture_dialog: {

			// code for getting image from gallery
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			// Start the Intent

			// callbacks for this intent
			startActivityForResult(i, 1);

			break;
		}
		case R.id.take_photos_dialog: {

			ContentValues values = new ContentValues();

			// Inserts an empty image row first so the camera has a content URI to write the photo
			// into.
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// Request code 0 marks a camera capture.
			startActivityForResult(intent, 0);
			break;
		}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by the two options reach here and close the dialog without setting
		// a result.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0 && resultCode == RESULT_OK) {
			// get the absolute path used after capture image
			ContentResolver resolver = getContentResolver();
			Cursor cur = resolver
					.query(photoUri, null, null, null, null);
			cur.moveToFirst();
			// Reads column index 1 of the new row as the file path.
			String path = cur.getString(1);

			Intent intent = new Intent();
			intent.putExtra("path", path);
			// Both sources finish with result code 1003 and a "path" extra, so the caller handles
			// either one the same way.
			setResult(1003, intent);
			this.finish();

		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// initialize the cursor and checks for media search
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Query the selected image
			Cursor cursor = getContentResolver().query(selectedImage,
					null, null, null, null);
			// The DATA column holds the picked image's file path on the device.
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();
			String picturePath = cursor.getString(columnIndex);
			String filePath = selectedImage.getPath();

			Intent intent = new Intent();
			intent.putExtra("path", picturePath);
			setResult(1003, intent);
			this.finish();
		}
	}

}
