/*
 * Shows the duplicates found for a record about to be saved and lets the user continue saving,
 * overwrite selected duplicates, or go back. initViews binds the list, buttons and back image and
 * attaches their click handlers. initData then parses the duplicate-check result kept in
 * WiseApplication, enables the buttons that result allows and fills the list. Ticking rows in the
 * adapter updates selectedIds, which the overwrite button joins into a comma-separated string for
 * the caller. The caller learns the outcome only as result code 4071 or 4072, or as no result when
 * the back image is used.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.adapter.crm.AllRepeatCustomInfoAdapter;
import com.velnorel.android.model.crm.AllRepeatCustomInfoBean;
import com.velnorel.android.model.crm.account.RepeatCustomResult;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 重复客户跳转的RepeatCustomEntitiesActivity
 */
public class RepeatCustomEntitiesActivity extends BaseActivity {
	private ImageView backImage;
	private RelativeLayout continueSaveButton;//继续保存按钮
	private TextView continueSaveText;//继续保存按钮
	private TextView filterText;//覆盖按钮
	private RelativeLayout coverButton;//覆盖按钮
	private ListView listView;
	private TextView bottomSplit;
	private LinearLayout bottomLayout;
	/**
	 * Set only by the adapter's checked-change callback; null until the user first ticks a row.
	 */
	private List<String> selectedIds;
	/**
	 * When true the bottom bar with both action buttons is hidden, and the flag is also given to
	 * the adapter.
	 */
	private boolean isOnlyShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_repeat_custom_activity);
		// This finds the views and sets their listeners, so it must run before
		// initData uses them.
		initViews();
		initData();
	}
	
	/**
	 * <p>Function: initViews</p> 
	 * <p>Description: init the control</p> 
	 */
	private void initViews(){
		listView = (ListView) findViewById(R.id.customizable_repeat_activity_listview);
		continueSaveButton = (RelativeLayout)findViewById(R.id.customizable_repeat_activity_continue_save_btn);
		coverButton = (RelativeLayout)findViewById(R.id.customizable_repeat_activity_cover_btn);
		continueSaveText = (TextView)findViewById(R.id.customizable_repeat_activity_continue_save_btn_txt);
		filterText = (TextView)findViewById(R.id.customizable_repeat_activity_filter_btn_txt);
		backImage = (ImageView)findViewById(R.id.customizable_repeat_activity_back_img);
		bottomSplit = (TextView)findViewById(R.id.customizable_repeat_activity_bottom_btn_split);
		bottomLayout = (LinearLayout)findViewById(R.id.customizable_repeat_activity_bottom_ll);
		backImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back sets no result, so the caller receives RESULT_CANCELED and neither saves
				// nor overwrites.
				RepeatCustomEntitiesActivity.this.finish();
				ActivityTransitions.applyExitAnimation(RepeatCustomEntitiesActivity.this);
			}
		});
		
		continueSaveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				// 4071 carries no data; the caller must compare against this exact code.
				setResult(4071);
				RepeatCustomEntitiesActivity.this.finish();
				ActivityTransitions.applyExitAnimation(RepeatCustomEntitiesActivity.this);
			}
		});
		
		coverButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				// Overwrite needs at least one ticked row; with none, a translated hint is shown
				// and the screen stays open.
				if(!TextUtils.isEmpty(getSelectedIds())){
					Intent intent = new Intent();
					intent.putExtra("ids", getSelectedIds());
					setResult(4072,intent);
					RepeatCustomEntitiesActivity.this.finish();
					ActivityTransitions.applyExitAnimation(RepeatCustomEntitiesActivity.this);
				}else{
					Toast.makeText(RepeatCustomEntitiesActivity.this,LanguageManager.translate("selectLeastOneRecordToOverride"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * <p>Function: getSelectedIds</p> 
	 * <p>Description: get the selected item ids</p> 
	 * @return selected item ids
	 */
	private String getSelectedIds(){
		// Joins the ids with commas and drops the trailing one: ["a","b"] becomes "a,b", while a
		// null or empty selection yields "".
		StringBuffer selectedItems = new StringBuffer();
		if(selectedIds != null){
			for(int i = 0; i < selectedIds.size(); i++){
				selectedItems.append(selectedIds.get(i)).append(",");
			}
			if(selectedItems.length() > 0){
				selectedItems.delete(selectedItems.length() - 1,selectedItems.length());
			}
		}
		return selectedItems.toString();
	}
	/**
	 * <p>Function: initData</p> 
	 * <p>Description: get the data</p> 
	 */
	private void initData(){
		Intent intent = getIntent();
		String entityName = intent.getStringExtra("entityName");
		// The duplicate-check JSON comes from application-wide state, not the intent; it must
		// contain a "repeat" entry, because the code below uses that entry directly.
		String repeatData = WiseApplication.getRepeatCheckResult();
		boolean isFromContact = intent.getBooleanExtra("isFromAccountContactComposite", false);
		isOnlyShow = intent.getBooleanExtra("isOnlyShow", false);
		if(isOnlyShow){
			bottomLayout.setVisibility(View.GONE);
		}
		Gson gson = new Gson();
		Map<String,RepeatCustomResult> map = gson.fromJson(repeatData,new TypeToken<Map<String,RepeatCustomResult>>(){}.getType());
		RepeatCustomResult repeatCustomResult = map.get("repeat");
		// Outside the account-contact composite flow, forbidSave disables both buttons; otherwise
		// create enables continue-save and cover enables overwrite. For example, cover true and
		// create false leaves only overwrite enabled, with the continue label in #d8d8d8.
		if(!isFromContact){
			if(repeatCustomResult.isForbidSave()){
				// setEnabled on a layout does not change its child text, so each disabled button's
				// label is recoloured separately.
				continueSaveButton.setEnabled(false);
				coverButton.setEnabled(false);
				continueSaveText.setTextColor(Color.parseColor("#d8d8d8"));
				filterText.setTextColor(Color.parseColor("#d8d8d8"));
			}else if(repeatCustomResult.isCover() && repeatCustomResult.isCreate()){
				continueSaveButton.setEnabled(true);
				coverButton.setEnabled(true);
			}else if(repeatCustomResult.isCreate()){
				continueSaveButton.setEnabled(true);
				coverButton.setEnabled(false);
				filterText.setTextColor(Color.parseColor("#d8d8d8"));
			}else if(repeatCustomResult.isCover()){
				continueSaveButton.setEnabled(false);
				continueSaveText.setTextColor(Color.parseColor("#d8d8d8"));
				coverButton.setEnabled(true);
			}else{
				continueSaveButton.setEnabled(false);
				coverButton.setEnabled(false);
				continueSaveText.setTextColor(Color.parseColor("#d8d8d8"));
				filterText.setTextColor(Color.parseColor("#d8d8d8"));
			}
		}else{
			// In the composite flow, save counts the same as create for continue-saving, and every
			// enabling branch requires forbidSave to be false, so forbidSave still disables both
			// buttons.
			if(!repeatCustomResult.isForbidSave() && repeatCustomResult.isCover() && (repeatCustomResult.isSave() || repeatCustomResult.isCreate())){
				continueSaveButton.setEnabled(true);
				coverButton.setEnabled(true);
			}else if(!repeatCustomResult.isForbidSave() && (repeatCustomResult.isSave() || repeatCustomResult.isCreate())){
				continueSaveButton.setEnabled(true);
				coverButton.setEnabled(false);
				filterText.setTextColor(Color.parseColor("#d8d8d8"));
			}else if(!repeatCustomResult.isForbidSave() && repeatCustomResult.isCover()){
				continueSaveButton.setEnabled(false);
				continueSaveText.setTextColor(Color.parseColor("#d8d8d8"));
				coverButton.setEnabled(true);
			}else{
				continueSaveButton.setEnabled(false);
				coverButton.setEnabled(false);
				continueSaveText.setTextColor(Color.parseColor("#d8d8d8"));
				filterText.setTextColor(Color.parseColor("#d8d8d8"));
			}
		}
		
		AllRepeatCustomInfoBean allRepeatCustomInfoBean = repeatCustomResult.getRem();
		// The id key name depends on the source: "accountId" or "contactId" only in the composite
		// flow for Account or Contact, "recordId" otherwise; the adapter receives it with the
		// title and data rows.
		String idName = "recordId";
		if(isFromContact && "Account".equals(entityName)){
			idName = "accountId";
		}else if(isFromContact && "Contact".equals(entityName)){
			idName = "contactId";
		}
		
		listView.setAdapter(new AllRepeatCustomInfoAdapter(RepeatCustomEntitiesActivity.this,allRepeatCustomInfoBean.getTitle(), 
				allRepeatCustomInfoBean.getData(),idName,isOnlyShow,new AllRepeatCustomInfoAdapter.OnRepeatCustomCheckedChangeListener() {
			@Override
			public void onChecked(List<String> listItems) {
				selectedIds = new ArrayList<String>();
				selectedIds = listItems;
			}
		}));
	}

}
