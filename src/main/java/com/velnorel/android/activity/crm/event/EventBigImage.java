/*
 * Shows one image full screen, taking its path from the imgPath intent extra. loadImage builds an
 * image URL from the application's bucket domain, organization id, path and the "w720" option,
 * encodes it, and hands it to ImageLoader with a placeholder. A tap on the back image finishes the
 * screen with the exit transition.
 */
package com.velnorel.android.activity.crm.event;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;

public class EventBigImage extends BaseActivity {
	private ImageView bigImageView;
	private ImageView backImageView;
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_big_img);

		initViews();

		backImageView.setOnClickListener(this);
	}
	
	private void initViews() {
		bigImageView = (ImageView) findViewById(R.id.big_img);
		backImageView = (ImageView) findViewById(R.id.back_img);
		
		imgPath = this.getIntent().getStringExtra("imgPath");
		
		loadImage(imgPath);
	}
	
	private void loadImage(String bigImgPath) {
		// A null or empty path loads nothing, and the image view stays empty.
		if (!"".equals(bigImgPath) && bigImgPath != null) {
			String imageSource = FileTransfer.buildImageUrl(
					WiseApplication.getImgBucketDomain(),
					WiseApplication.getOrganizationId(), imgPath, "w720");
			String encodedImageSource = FileTransfer
					.encodeFileUrl(imageSource);
			ImageLoader.displayImage(this, bigImageView, encodedImageSource, R.drawable.photo_view_placeholder);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// The screen is finished first; the exit animation is applied after that.
		this.finish();
		ActivityTransitions.exitTransition(this);
	}

}
