package com.velnorel.android.activity.customizable;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.model.CustomizableLayoutJsonEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * A finished step of a record's work flow, read-only: the record as the step left it (its history
 * "historyId"), laid out by the step's mobile layout ("layoutType"). Started from the work flow of
 * a record home page with those two and the step's "entityName".
 */
public class WorkFlowHomePageActivity extends BaseActivity {

	private ScrollView scrollView;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flow_home_page_activity);
		scrollView = (ScrollView) findViewById(R.id.work_flow_home_page_activity_scroll_view);
		titleText = (TextView) findViewById(R.id.work_flow_home_page_activity_title_tv);
		ImageView backImage = (ImageView) findViewById(R.id.work_flow_home_page_activity_back_img);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitions.applyExitTransition(WorkFlowHomePageActivity.this);
			}
		});

		CustomizableLayoutActivity.loadReadOnlyLayout(this, getIntent().getStringExtra("entityName"), "",
				getIntent().getStringExtra("historyId"), getIntent().getStringExtra("layoutType"),
				new ViewClickListener() {
					@Override
					public void onViewClick(View view) {
						scrollView.removeAllViews();
						scrollView.addView(view);
					}
				}, new CustomizableLayoutActivity.LayoutLoadListener() {
					@Override
					public void onLayoutLoaded(CustomizableLayoutJsonEntity entity) {
						titleText.setText(entity.getEntityLabel() + LanguageManager.translate("particulars"));
					}
				}, null, new CustomizableLayoutActivity.ErrorListener() {
					@Override
					public void onError(String errorMsg) {
						ToastUtils.showToast(WorkFlowHomePageActivity.this, errorMsg);
					}
				});
	}
}
