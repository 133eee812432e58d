/*
 * Lets the user choose users or business units to share an approval with, shown as removable tags
 * in a FlowLayout. The two kinds are mutually exclusive: shareParam records which kind is held,
 * and picking the other kind clears the tags and lists. Id and name lists stay index-aligned with
 * the tags, so a tag's position locates its entries. On save, an "ApprovalShare" launch posts the
 * selection to the server, while other launches return it to the caller with result code 1100.
 */
package com.velnorel.android.activity.crm.approval;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.activity.addressbook.SelectBusinessunitActivitiy;
import com.velnorel.android.model.crm.account.BusinessBean;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ApprovalShareShowActivity extends BaseActivity {

	private ImageView backImage;
	private TextView companyText;
	private TextView departmentText;
	private Button saveButton;
	/**
	 * Ids and display names sit in parallel lists with one entry per tag, in tag order.
	 */
	private ArrayList<String> selectedUserIds;
	private ArrayList<String> selectedUserNames;
	private ArrayList<String> selectedBizUnitIds;
	private ArrayList<String> selectedBizUnitNames;
	/**
	 * "user", "bizUnit" or null; names which kind of selection is currently held.
	 */
	private String shareParam;
	/**
	 * Chooses startup and save behaviour: "ApprovalShare" starts empty and saves to the server,
	 * while "NewApprovalShare" restores the caller's lists.
	 */
	private String shareType;
	private FlowLayout tagContainer;
	private GradientDrawable userTabBackground, bizUnitTabBackground;
	private String approvalId;
	private String entityName = "Approval";//实体名
	private String shareUrl = "mobileApp/share";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_share_show_activity);

		initViews();
		bindListeners();
	}

	private void bindListeners() {
		// The activity itself is the listener; clicks reach onClick, which first calls the base
		// class handler.
		backImage.setOnClickListener(this);
		companyText.setOnClickListener(this);
		departmentText.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	private void initViews() {
		saveButton = (Button) this.findViewById(R.id.event_activity_save_btn);
		tagContainer = (FlowLayout) this
				.findViewById(R.id.event_share_show_activity_container_layout);
		backImage = (ImageView) this.findViewById(R.id.event_share_show_back_img);
		companyText = (TextView) this.findViewById(R.id.event_share_show_company);
		departmentText = (TextView) this.findViewById(R.id.event_share_show_department);
		userTabBackground = (GradientDrawable) this.getResources().getDrawable(
				R.drawable.share_to_custom_email_bg_shape);
		bizUnitTabBackground = (GradientDrawable) this.getResources().getDrawable(
				R.drawable.share_to_custom_msg_bg_shape);
		// highlightUserTab uses both drawables and both text views, so it must come after they are
		// looked up.
		highlightUserTab(); // by default, focus on the user.
		readIntent();
	}

	private void readIntent() {
		selectedUserIds = getIntent().getStringArrayListExtra("userIdsList");
		selectedUserNames = getIntent().getStringArrayListExtra("displayNameList");
		selectedBizUnitIds = getIntent().getStringArrayListExtra("bizUnitIdsList");
		selectedBizUnitNames = getIntent().getStringArrayListExtra("bizUnitNameList");
		shareParam = getIntent().getStringExtra("shareParam");
		shareType = getIntent().getStringExtra("shareType");
		approvalId = getIntent().getStringExtra("approvalId");
		// shareType must be present because equals is called on it. Any other value keeps the
		// lists exactly as read from the Intent, possibly null.
		if (shareType.equals("ApprovalShare")) {
			initEmptyLists();
		} else if (shareType.equals("NewApprovalShare")) {
			restoreSelection();
		}
	}

	private void initEmptyLists() {
		selectedUserIds = new ArrayList<String>();
		selectedUserNames = new ArrayList<String>();
		selectedBizUnitNames = new ArrayList<String>();
		selectedBizUnitIds = new ArrayList<String>();
	}

	/**
	 * Needs at least one user or business unit. It sends both id lists as JSON arrays with the
	 * entity name and approval id, and only logs the reply.
	 */
	private void submitShare() {
		// 如果分享组织和分享人 id都为空的话 则弹出提示
		if (selectedUserIds.size() == 0 && selectedBizUnitIds.size() == 0) {
			ToastUtils.showToast(this,
					LanguageManager.translate("selectShareObject"));
		} else {
			RequestParams params = new RequestParams();
			params.add("entityName", entityName);
			params.add("entityId", approvalId);
			params.add("sharedUserIds", selectedUserIds == null ? "" : JsonUtils.toJson(
					selectedUserIds));
			params.add("sharedBizUnitIds", selectedBizUnitIds == null ? ""
					: JsonUtils.toJson(selectedBizUnitIds));
			HttpUtils.sendRequest(shareUrl, params, new WiseResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (!JsonUtils.isError(content)) {
						LogUtils.d("eventShareShow", content);
					}
				}
			});
		}
	}

	/**
	 * Tags are rebuilt only for the kind named by shareParam, and the other kind's lists are reset
	 * to empty so the two never mix. With no shareParam, all four lists start empty.
	 */
	private void restoreSelection() {
		if (shareParam != null) {
			if (shareParam.equals("user")) {
				highlightUserTab();
				selectedBizUnitNames = new ArrayList<String>();
				selectedBizUnitIds = new ArrayList<String>();
				if (selectedUserNames != null) {
					for (String value : selectedUserNames) {
						this.addTag(tagContainer, value);
					}
				}
			} else {
				highlightBizUnitTab();
				selectedUserIds = new ArrayList<String>();
				selectedUserNames = new ArrayList<String>();
				if (selectedBizUnitNames != null) {
					for (String value : selectedBizUnitNames) {
						this.addTag(tagContainer, value);
					}
				}
			}
		} else {
			initEmptyLists();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.event_activity_save_btn:
			if (shareType.equals("ApprovalShare")) {
				this.submitShare();
			} else {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("userIdsList", selectedUserIds);
				intent.putStringArrayListExtra("displayNameList", selectedUserNames);
				intent.putStringArrayListExtra("bizUnitIdsList", selectedBizUnitIds);
				intent.putStringArrayListExtra("bizUnitNameList", selectedBizUnitNames);
				intent.putExtra("shareParam", shareParam);
				// The Intent already refers to the lists, so nulling the fields below does not
				// change what the caller receives.
				this.setResult(1100, intent);
			}
			selectedUserIds = null;
			selectedUserNames = null;
			selectedBizUnitNames = null;
			selectedBizUnitIds = null;
			this.finish();
			ActivityTransitions.playExitAnimation(ApprovalShareShowActivity.this);
			break;
		// 返回
		case R.id.event_share_show_back_img:
			finish();
			ActivityTransitions.playExitAnimation(ApprovalShareShowActivity.this);
			break;
		// Both pickers use request code 1018; onActivityResult tells them apart by result code,
		// RESULT_OK for contacts and 1009 for business units.
		case R.id.event_share_show_company:
			this.highlightUserTab();
			Intent intent = new Intent(ApprovalShareShowActivity.this,
					SelectAddressBookContactActivity.class);
			intent.putExtra("selectfromActivity", "EventActivity");
			intent.putExtra("selectParam", "MultiSelect");
			startActivityForResult(intent, 1018);
			ActivityTransitions.playEnterAnimation(ApprovalShareShowActivity.this);
			break;
		case R.id.event_share_show_department:
			this.highlightBizUnitTab();
			Intent bussinessIntent = new Intent(ApprovalShareShowActivity.this,
					SelectBusinessunitActivitiy.class);
			bussinessIntent.putExtra("selectBussinessActivity", "EventActivity");
			startActivityForResult(bussinessIntent, 1018);
			ActivityTransitions.playEnterAnimation(ApprovalShareShowActivity.this);
			break;
		default:
			break;
		}

	}

	private void addTag(FlowLayout flowLayout, String contactName) {
		View wrapper = getLayoutInflater().inflate(
				R.layout.select_tag_activity_tag_item, null);
		TextView tagName = (TextView) wrapper.findViewById(R.id.tag_content);
		ImageView deleteTagBtn = (ImageView) wrapper.findViewById(R.id.delete_tag_btn);
		tagName.setText(contactName);
		deleteTagBtn.setOnClickListener(new TagRemoveListener());
		// Inserts before the last child, so whatever child is last stays last; removeViews in
		// onActivityResult keeps that child too.
		flowLayout.addView(wrapper, flowLayout.getChildCount() - 1);
	}

	private void highlightUserTab() {
		userTabBackground.setColor(getResources().getColor(R.color.share_msg_type_bg));
		companyText.setTextColor(Color.WHITE);
		companyText.setBackgroundDrawable(userTabBackground);

		bizUnitTabBackground.setColor(Color.WHITE);
		departmentText.setTextColor(getResources().getColor(R.color.dark_gray));
		departmentText.setBackgroundDrawable(bizUnitTabBackground);
	}

	private void highlightBizUnitTab() {
		bizUnitTabBackground.setColor(getResources().getColor(R.color.share_msg_type_bg));
		departmentText.setTextColor(Color.WHITE);
		departmentText.setBackgroundDrawable(bizUnitTabBackground);

		userTabBackground.setColor(Color.WHITE);
		companyText.setTextColor(getResources().getColor(R.color.dark_gray));
		companyText.setBackgroundDrawable(userTabBackground);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 人
		if (requestCode == 1018 && resultCode == RESULT_OK) {
			if (shareParam != null && shareParam.equals("bizUnit")) {
				// Switching from business units to users removes every tag except the last child
				// and starts fresh unit lists.
				tagContainer.removeViews(0, tagContainer.getChildCount() - 1);// 原来可能是部门 则删除所有
				selectedBizUnitIds = new ArrayList<String>();
				selectedBizUnitNames = new ArrayList<String>();
			}
			shareParam = "user";
			String json = data.getStringExtra("list");
			Gson gson = new Gson();
			List<ContactBean> list = gson.fromJson(json,
					new TypeToken<List<ContactBean>>() {
					}.getType());

			// Users already in selectedUserIds are skipped, so picking the same contact twice adds
			// only one tag.
			for (ContactBean user : list) {
				String userId = user.getUserId();
				if (!selectedUserIds.contains(userId)) {// 没有加入该分享对象
					selectedUserIds.add(userId);
					selectedUserNames.add(user.getDisplayName());
					addTag(tagContainer, user.getDisplayName());
				}
			}
		}
		// 部门
		if (requestCode == 1018 && resultCode == 1009) {
			// Mirrors the user branch: switching from users to business units clears the user tags
			// and lists first.
			if (shareParam != null && shareParam.equals("user")) {
				tagContainer.removeViews(0, tagContainer.getChildCount() - 1);// 原来可能是用户 则删除所有
				selectedUserIds = new ArrayList<String>();
				selectedUserNames = new ArrayList<String>();
			}
			shareParam = "bizUnit";
			String json = data.getStringExtra("list");
			Gson gson = new Gson();
			List<BusinessBean> list = gson.fromJson(json,
					new TypeToken<List<BusinessBean>>() {
					}.getType());

			for (BusinessBean user : list) {
				String userId = user.getBusinessUnitId();
				if (!selectedBizUnitIds.contains(userId)) {// 没有加入该分享对象
					selectedBizUnitIds.add(userId);
					selectedBizUnitNames.add(user.getName());
					addTag(tagContainer, user.getName());
				}
			}
		}
	}

	/**
	 * Removes the tapped tag and the entries at the same index in the current kind's lists. For
	 * example, deleting the second tag (index 1) drops element 1 of both the id and name lists.
	 */
	class TagRemoveListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// In the inflated tag item, the tag view is the delete button's grandparent.
			View tag = (View) v.getParent().getParent();
			int curPosition = tagContainer.indexOfChild(tag);
			tagContainer.removeViewAt(curPosition);
			if (shareParam.equals("user")) {
				// 存在用户id时 去掉集合中所对应的用户id
				if (selectedUserIds.size() > 0) {
					selectedUserIds.remove(curPosition);
					selectedUserNames.remove(curPosition);
				}
			} else {
				// 存在部门id时 去掉集合中所对应的部门id
				if (selectedBizUnitIds.size() > 0) {
					selectedBizUnitIds.remove(curPosition);
					selectedBizUnitNames.remove(curPosition);
				}
			}

		}
	}
}
