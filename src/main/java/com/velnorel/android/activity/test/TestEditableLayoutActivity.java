/*
 * Opens the editable "Contact" layout when started with the pageStatus extra NEWPAGE, and finishes
 * at once with a toast and an error log when the extra is missing. After the layout is loaded,
 * EditableNewPageCallback hooks the right-hand search mark of every lookup field so it opens
 * LookupEntityListActivity for that field. Any other pageStatus value loads nothing here.
 */
package com.velnorel.android.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velnorel.android.activity.EditableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.layout.components.editable.LookupComponent;
import com.velnorel.android.widget.SearchEditText;
import com.velnorel.android.utils.ToastUtils;

public class TestEditableLayoutActivity extends EditableLayoutActivity {
	private String pageStatus;
	private String pageName = "Contact";
	ImageView headerImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取传入参数并检验
		pageStatus = this.getIntent().getStringExtra("pageStatus");
		// The return after finish() is needed: finish only schedules the close, and without the
		// return the code below would call equals on null.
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
		EditableNewPageCallback callback = new EditableNewPageCallback(this);
		this.loadEditableLayout(this,pageName, callback);
	}

	/**
	 * Once the page is shown, the search mark of each lookup field opens the lookup list; the
	 * record picked there comes back to onActivityResult (2001).
	 */
	static class EditableNewPageCallback implements ViewClickListener {
		private final TestEditableLayoutActivity activity;

		EditableNewPageCallback(TestEditableLayoutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onViewClick(View view) {
			// Walks the inherited lookupList and gives each component its own listener; only a tap
			// on the RIGHT drawable starts the lookup list, with request code 2000, carrying the
			// field, its lookup entity, the fields to show and this page's entity name.
			for (final LookupComponent component : activity.lookupList) {
				component.getLookupBox().setDrawableClickListener(new SearchEditText.DrawableClickListener() {
					@Override
					public void onClick(DrawableSide target) {
						if (target == DrawableSide.RIGHT) {
							Intent intent = new Intent(activity, LookupEntityListActivity.class);
							intent.putExtra("field", component.getFieldName());
							intent.putExtra("lookupEntity", component.getLookupEntity());
							intent.putExtra("lookupShowFields", component.getLookupShowFields());
							intent.putExtra("EntityName", activity.pageName);
							activity.startActivityForResult(intent, 2000);
						}
					}
				});
			}
		}
	}

}
