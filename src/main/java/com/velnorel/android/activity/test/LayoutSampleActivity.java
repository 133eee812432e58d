/*
 * Shows the "Contact" mobile layout on a window with the bg_main background and the soft keyboard
 * kept hidden, then titles the window "Contact" through the listener it hands to loadMobileLayout.
 * The options menu gets no items.
 */
package com.velnorel.android.activity.test;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import com.velnorel.android.R;
import com.velnorel.android.activity.MobileLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;

public class LayoutSampleActivity extends MobileLayoutActivity {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velnorel.android.activity.MobileLayoutActivity#onCreate(android
	 * .os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置Android窗体背景
		Drawable mPageBg = this.getResources().getDrawable(R.drawable.bg_main);
		this.getWindow().setBackgroundDrawable(mPageBg);

		// 始终隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The window background and keyboard mode are set before the layout is loaded; the third
		// argument is passed as null.
		this.loadMobileLayout(this, "Contact", null,
				new SampleContactClickListener(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, yet returning true still lets the framework show the menu.
		return true;
	}

	/**
	 * Once the contact page is shown, the window is titled with its layout's name.
	 */
	static class SampleContactClickListener implements ViewClickListener {
		private final LayoutSampleActivity activity;

		SampleContactClickListener(LayoutSampleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onViewClick(View view) {
			activity.setTitle("Contact");
		}
	}

}
