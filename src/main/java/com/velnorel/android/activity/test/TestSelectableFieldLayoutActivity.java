/*
 * Loads the selectable-field "Contact" layout when started with pageStatus NEWPAGE, and toasts,
 * logs and finishes when the extra is absent. Once loadLayout has run its callback, the layout's
 * back button finishes the screen.
 */
package com.velnorel.android.activity.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velnorel.android.activity.SelectableFieldLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.utils.ToastUtils;

public class TestSelectableFieldLayoutActivity extends SelectableFieldLayoutActivity {
	private String pageStatus;
	private String pageName = "Contact";
	ImageView headerImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取传入参数并检验
		pageStatus = this.getIntent().getStringExtra("pageStatus");
		// Returning right after finish() matters, since finish does not stop onCreate and the
		// equals check below would meet a null.
		if (pageStatus == null) {
			ToastUtils.show(this, "程序错误，无法加载页面，已返回。");
			Log.e("ContactDetailActivity::pageStatus",
					"Create Activity Error, can't get pageStatus!");
			finish();
			return;
		}

		if (pageStatus.equals("NEWPAGE")) {
			openNewPage();
		}
	}

	private void openNewPage() {
		SelectableNewPageCallback callback = new SelectableNewPageCallback(this);
		this.loadLayout(this, pageName, callback);
	}

	/**
	 * Once the layout is shown, its back button closes the screen.
	 */
	static class SelectableNewPageCallback implements ViewClickListener {
		private final TestSelectableFieldLayoutActivity activity;

		SelectableNewPageCallback(TestSelectableFieldLayoutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onViewClick(View view) {
			// The listener goes to the inherited setBackButtonListener from inside the callback,
			// so it is set only when loadLayout calls onViewClick.
			activity.setBackButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

}
