/*
 * Shows a swipeable full-screen gallery of the image paths passed in the intent, starting at the
 * given position. onCreate loads the starting image into the ImageSwitcher, whose two child views
 * come from makeView, and builds one dot indicator per path. onTouch compares the down and up X
 * positions to step currentPosition by one, loads the neighbouring image with a slide animation
 * and refreshes the dots through updateIndicators. Every image URL is built from the bucket domain
 * and organization id, which are read once in onCreate. onDestroy releases the zoom attacher.
 */
package com.velnorel.android.activity.crm.event;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EventShowPhotoActivity extends BaseActivity implements View.OnTouchListener, ViewSwitcher.ViewFactory {

	/**
	 * Index into fileUrls of the image on screen. It stays between 0 and fileUrls.length - 1
	 * because onTouch moves it only after a bounds check.
	 */
	private int currentPosition;
	/**
	 * X coordinate from the last ACTION_DOWN, compared with the ACTION_UP X to choose the swipe
	 * direction.
	 */
	private float touchDownX;
	private String[] fileUrls;
	private String imgBucketDomain;
	private String organizationId;
	/**
	 * Set in makeView, so it refers to the attacher of the most recently made view.
	 */
	private PhotoViewAttacher mAttacher;
	private ImageSwitcher imageSwitcher;
	
	/**
	 * 小圆点切换
	 */
	private LinearLayout linearLayout;
	/**
	 * Dot views in the same order as fileUrls, so the dot at index i marks image i.
	 */
	private ImageView[] tips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_showphoto_activity);
		
		imageSwitcher = (ImageSwitcher) findViewById(R.id.event_list_photo_imageSwitcher);
        imageSwitcher.setFactory(this);
        imageSwitcher.setOnTouchListener(this);
        
        /**
         * 导航点布局
         */
        linearLayout = (LinearLayout)this.findViewById(R.id.viewGroup);
        // The intent must carry a non-empty "photoUrls" array, and any "position" it gives must
        // lie inside it, since both are used as an array index right away.
        currentPosition = this.getIntent().getIntExtra("position", 0);
        fileUrls = this.getIntent().getStringArrayExtra("photoUrls");

        imgBucketDomain = WiseApplication.getImgBucketDomain();
        organizationId = WiseApplication.getOrganizationId();
        // The first image is requested with "w720", while images reached by swiping use "w360".
        String fileDownloadUrl = FileTransfer.buildImageUrl(imgBucketDomain, organizationId,
        		fileUrls[currentPosition], "w720");
        // 图片imageLoader加载
        ImageLoader.displaySwitcherImage(this, imageSwitcher, fileDownloadUrl,
                R.drawable.default_avatar);
        tips = new ImageView[fileUrls.length];
        
        for(int i=0; i<fileUrls.length; i++){
        	ImageView imgTemp = new ImageView(this);
        	tips[i] = imgTemp;
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	params.rightMargin = 3;
        	params.leftMargin = 3;
        	imgTemp.setBackgroundResource(R.drawable.page_indicator_unfocused);
        	linearLayout.addView(imgTemp, params);
        }
        // Highlights the starting dot; for example, position 2 of 5 focuses dot 2 and leaves dots
        // 0, 1, 3 and 4 unfocused.
        updateIndicators(currentPosition);
	}
	
	/**
	 * 更新圆点切换
	 * @param index
	 */
	private void updateIndicators(int index){
		// Resets every dot rather than only the old and new ones, so no previous index needs to be
		// tracked.
		for(int i=0; i<tips.length; i++){
			if(i == index){
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	@Override
	public View makeView() {
		// ImageSwitcher calls this factory for each of its two child views and alternates between
		// them on every image change.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher.LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));
		//手势识别
		mAttacher = new PhotoViewAttacher(imageView);
		return imageView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event keeps the ACTION_DOWN, so this listener also receives the
		// matching ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float touchUpX = event.getX();
			String url = null;
			
			// left ->right
			if (touchUpX > touchDownX) {

				if (currentPosition > 0) {
					imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.photo_left_in));
					imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.photo_right_out));
					currentPosition--;
					url = FileTransfer.buildImageUrl(imgBucketDomain, organizationId,
							fileUrls[currentPosition % fileUrls.length], "w360");

					// 图片imageLoader加载
					ImageLoader.displaySwitcherImage(this, imageSwitcher, url,
							R.drawable.default_avatar);
					// 导航点变化
					updateIndicators(currentPosition);
				} else {
					// At index 0 the position stays where it is and only a translated notice is
					// shown.
					Toast.makeText(EventShowPhotoActivity.this.getApplication(), LanguageManager.translate("isTheFirstOne"),
							Toast.LENGTH_SHORT).show();
				}
			}

			// right ->left
			if (touchUpX < touchDownX) {
				if (currentPosition < fileUrls.length-1) {
					imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.photo_right_in));
					imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(),
							R.anim.photo_left_out));
					currentPosition++;
					url = FileTransfer.buildImageUrl(imgBucketDomain, organizationId,
							fileUrls[currentPosition], "w360");

					// 图片imageLoader加载
					ImageLoader.displaySwitcherImage(this, imageSwitcher, url,
							R.drawable.default_avatar);
					// 导航点变化
					updateIndicators(currentPosition);
				} else {
					// The same notice logic applies at the last index, fileUrls.length - 1.
					Toast.makeText(EventShowPhotoActivity.this.getApplication(),
							LanguageManager.translate("atTheEndOfTheSlide"), Toast.LENGTH_SHORT).show();
				}

			}
			break;
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
		super.onDestroy();
	}
}
