/*
 * Collects colleagues or departments to share an event with, showing each pick as a removable tag
 * in a flow layout. Each tab highlights itself and opens a separate picker activity with request
 * code 1018; the result code tells contacts (RESULT_OK) from departments (1009), and the JSON list
 * returned is appended with duplicates skipped. Switching from one kind to the other clears the
 * other kind's tags and lists, so only one kind is held at a time. Save posts the ids for
 * "EventShare" and otherwise returns the lists and shareParam to the caller with result code 1100.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarel.font.IconFonts.IconGlyph;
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

/**
 * 活动--共享标签
 * 
 */
public class EventShareShowActivity extends BaseActivity {

	/**
	 * Relative path handed to HttpUtils.send.
	 */
	private String shareUrl = "mobileApp/share";

	/**
	 * 公司customTab
	 */
	private TextView companyTab;

	/**
	 * 部门customTab
	 */
	private TextView departmentTab;

	private Button saveButton;

	private ImageView backImg;

	/**
	 * Tags sit before the container's last child, which is never removed; with tags added in list
	 * order, the tag at child index i belongs to list entry i, which TagDeleteListener relies on.
	 */
	private FlowLayout tagContainer;

	/**
	 * 共享类型
	 */
	private String shareType;

	/**
	 * 共享类型参数
	 */
	private String shareParam;

	private GradientDrawable emailBg, msgBg;

	private String activityId;

	/**
	 * Fixed entity name sent with every share request from this screen.
	 */
	private String entityName = "Activity";

	/**
	 * 选择人员ID
	 */
	private ArrayList<String> userIds;
	/**
	 * Display names kept at the same indexes as userIds.
	 */
	private ArrayList<String> displayNames;

	/**
	 * 选择Dept ID
	 */
	private ArrayList<String> bizUnitIds;
	/**
	 * 选择Dept姓名
	 */
	private ArrayList<String> bizUnitNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_share_show_activity);

		// initViews ends by calling loadArguments, so the lists are ready before any listener can
		// fire.
		this.initViews();
		this.bindListeners();
	}

	private void bindListeners() {

		// Every listener is this activity, so all clicks go through the onClick override below.
		backImg.setOnClickListener(this);
		companyTab.setOnClickListener(this);
		departmentTab.setOnClickListener(this);

		saveButton.setOnClickListener(this);
	}

	private void initViews() {

		saveButton = (Button) this.findViewById(R.id.event_activity_save_btn);

		tagContainer = (FlowLayout) this
				.findViewById(R.id.event_share_show_activity_container_layout);

		backImg = (ImageView) this.findViewById(R.id.event_share_show_back_img);
		companyTab = (TextView) this.findViewById(R.id.event_share_show_company);
		departmentTab = (TextView) this
				.findViewById(R.id.event_share_show_department);

		emailBg = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_email_bg_shape);
		msgBg = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_msg_bg_shape);

		com.teldarel.font.IconDrawable drawable = new com.teldarel.font.IconDrawable(this,
				IconGlyph.fa_long_arrow_left);
		drawable.setColorRes(R.color.dark_gray_noalpha).setSize(32)
				.setAlpha(222);

		backImg.setImageDrawable(drawable);

		this.highlightCompanyTab();

		// Runs after tagContainer and the tab backgrounds are set up, because restoring tags adds
		// views and may re-highlight.
		this.loadArguments();
	}

	/**
	 * "EventShare" discards the lists passed in, and "NewEventShare" rebuilds tags from them. Any
	 * other type keeps the lists exactly as read, including null for a missing extra.
	 */
	private void loadArguments() {

		userIds = getIntent().getStringArrayListExtra("userIdsList");
		displayNames = getIntent().getStringArrayListExtra("displayNameList");
		bizUnitIds = getIntent().getStringArrayListExtra("bizUnitIdsList");
		bizUnitNames = getIntent().getStringArrayListExtra("bizUnitNameList");
		shareParam = getIntent().getStringExtra("shareParam");

		shareType = getIntent().getStringExtra("shareType");
		activityId = getIntent().getStringExtra("activityId");

		if (shareType.equals("EventShare")) {

			this.initEmptyLists();

		} else if (shareType.equals("NewEventShare")) {

			this.restoreSelectedTags();
		}
	}

	private void initEmptyLists() {
		userIds = new ArrayList<String>();
		displayNames = new ArrayList<String>();
		bizUnitNames = new ArrayList<String>();
		bizUnitIds = new ArrayList<String>();
	}

	/**
	 * Needs at least one user or department; otherwise only a toast is shown and no request is
	 * sent. A successful response is only logged.
	 */
	private void submitShare() {

		if (userIds.size() == 0 && bizUnitIds.size() == 0) {
			ToastUtils.showToast(EventShareShowActivity.this,
					LanguageManager.translate("selectShareObject"));
		} else {
			RequestParams params = new RequestParams();
			params.add("entityName", entityName);
			params.add("entityId", activityId);
			params.add("sharedUserIds", null == userIds ? "" : JsonUtils.toJson(userIds));
			params.add("sharedBizUnitIds",
					null == bizUnitIds ? "" : JsonUtils.toJson(bizUnitIds));
			HttpUtils.send(shareUrl, params, new WiseResponseHandler() {

				@Override
				public void onSuccess(String result) {
					if (!JsonUtils.isFailure(result)) {

						LogUtils.d("eventShareShow", result);
					}
				}
			});
		}
	}

	/**
	 * shareParam "user" keeps the users and drops the departments; any other non-null value keeps
	 * the departments and drops the users; null starts empty. E.g. "bizUnit" with names [Sales,
	 * HR] gives two tags and empty user lists.
	 */
	private void restoreSelectedTags() {

		if (null != this.shareParam) {

			if (this.shareParam.equals("user")) {

				this.highlightCompanyTab();

				// 重置 bizUnit 关联
				this.bizUnitNames = new ArrayList<String>();
				this.bizUnitIds = new ArrayList<String>();

				// The name list may be missing from the Intent, so tags are only added when it
				// exists.
				if (null != displayNames) {
					for (String str : displayNames) {
						this.addTagView(tagContainer, str);
					}
				}
			} else {

				this.highlightDepartmentTab();

				// 重置 User 关联
				this.userIds = new ArrayList<String>();
				this.displayNames = new ArrayList<String>();

				if (null != bizUnitNames) {
					for (String str : bizUnitNames) {
						this.addTagView(tagContainer, str);
					}
				}
			}
		} else {
			this.initEmptyLists();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.event_share_show_company:

			// The tab is highlighted before the picker opens, even if the picker is then
			// cancelled.
			this.highlightCompanyTab();

			Intent intent = new Intent(EventShareShowActivity.this,
					SelectAddressBookContactActivity.class);
			intent.putExtra("selectfromActivity", "EventActivity");

			intent.putExtra("selectParam", "MultiSelect");
			startActivityForResult(intent, 1018);
			ActivityTransitions.applyEnter(this);
			break;

		case R.id.event_share_show_department:

			this.highlightDepartmentTab();

			Intent departmentIntent = new Intent(EventShareShowActivity.this,
					SelectBusinessunitActivitiy.class);

			departmentIntent.putExtra("selectBussinessActivity", "EventActivity");
			// Same request code as the contact picker; onActivityResult tells the two apart by
			// result code.
			startActivityForResult(departmentIntent, 1018);
			ActivityTransitions.applyEnter(this);
			break;
		case R.id.event_share_show_back_img:
			finish();
			ActivityTransitions.applyExit(this);
			break;

		case R.id.event_activity_save_btn:

			// Only "EventShare" posts from here; every other type returns the lists to the caller.
			if (shareType.equals("EventShare")) {

				this.submitShare();

			} else {
				// 通过Listener传值
				Intent resultIntent = new Intent();
				resultIntent.putStringArrayListExtra("userIdsList", userIds);
				resultIntent.putStringArrayListExtra("displayNameList", displayNames);
				resultIntent.putStringArrayListExtra("bizUnitIdsList", bizUnitIds);
				resultIntent.putStringArrayListExtra("bizUnitNameList", bizUnitNames);
				resultIntent.putExtra("shareParam", shareParam);

				setResult(1100, resultIntent);
			}

			// Nulling the fields drops only this activity's references; the lists already put in
			// the result Intent are unchanged.
			userIds = null;
			displayNames = null;
			bizUnitNames = null;
			bizUnitIds = null;

			finish();
			ActivityTransitions.applyExit(this);
			break;

		default:
			break;
		}

	}

	/**
	 * Inflates one tag with its delete button and puts it just before the container's last child.
	 */
	private void addTagView(FlowLayout tagContainer, String tagName) {

		View tagView = getLayoutInflater().inflate(
				R.layout.select_tag_activity_tag_item, null);

		TextView tagContentTxt = (TextView) tagView
				.findViewById(R.id.tag_content);
		ImageView deleteTagBtn = (ImageView) tagView
				.findViewById(R.id.delete_tag_btn);

		tagContentTxt.setText(tagName);
		deleteTagBtn.setOnClickListener(new TagDeleteListener());

		// E.g. two tags plus the trailing child gives a count of 3, so the new tag goes to index
		// 2. On an empty container the index is -1, which ViewGroup treats as append.
		tagContainer.addView(tagView, tagContainer.getChildCount() - 1);
	}

	/**
	 * 高亮显示公司类型按钮
	 */
	private void highlightCompanyTab() {
		emailBg.setColor(getResources().getColor(R.color.second_dark_gray));
		companyTab.setTextColor(Color.WHITE);
		companyTab.setBackgroundDrawable(emailBg);

		msgBg.setColor(Color.WHITE);
		departmentTab
				.setTextColor(getResources().getColor(R.color.dark_gray));
		departmentTab.setBackgroundDrawable(msgBg);
	}

	/**
	 * 高亮显示部门类型按钮
	 */
	private void highlightDepartmentTab() {
		msgBg.setColor(getResources().getColor(R.color.second_dark_gray));
		departmentTab.setTextColor(Color.WHITE);
		departmentTab.setBackgroundDrawable(msgBg);

		emailBg.setColor(Color.WHITE);
		companyTab.setTextColor(getResources().getColor(R.color.dark_gray));
		companyTab.setBackgroundDrawable(emailBg);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1018 && resultCode == RESULT_OK) {

			// Existing bizUnit tags and lists are cleared before contacts are added, as the bizUnit
			// branch below does for users.
			if (shareParam != null && !shareParam.equals("user")) {
				// Removes every tag but keeps the trailing last child.
				tagContainer.removeViews(0, tagContainer.getChildCount() - 1);
				this.bizUnitIds = new ArrayList<String>();
				this.bizUnitNames = new ArrayList<String>();
			}

			shareParam = "user";

			// Contacts are de-duplicated by userId, and a tag is added only for a new one, so tags
			// and lists grow together.
			String jsonStr = data.getStringExtra("list");
			Gson gson = new Gson();

			List<ContactBean> list = gson.fromJson(jsonStr,
					new TypeToken<List<ContactBean>>() {
					}.getType());

			for (ContactBean c : list) {
				String userId = c.getUserId();
				if (!userIds.contains(userId)) {

					userIds.add(userId);
					displayNames.add(c.getDisplayName());
					this.addTagView(tagContainer, c.getDisplayName());
				}
			}
		}

		// Departments come back with result code 1009 instead of RESULT_OK.
		if (requestCode == 1018 && resultCode == 1009) {

			if (shareParam != null && shareParam.equals("user")) {
				// Clears user tags and lists first, so department picks never mix with users.
				tagContainer.removeViews(0, tagContainer.getChildCount() - 1);
				this.userIds = new ArrayList<String>();
				this.displayNames = new ArrayList<String>();
			}

			shareParam = "bizUnit";

			String res = data.getStringExtra("list");
			Gson gson = new Gson();

			List<BusinessBean> list = gson.fromJson(res,
					new TypeToken<List<BusinessBean>>() {
					}.getType());

			for (BusinessBean c : list) {
				String bizUnitId = c.getBusinessUnitId();
				if (!bizUnitIds.contains(bizUnitId)) {

					bizUnitIds.add(bizUnitId);
					bizUnitNames.add(c.getName());
					this.addTagView(tagContainer, c.getName());
				}
			}
		}
	}

	/**
	 * Deletes a tag and the list entry at the same index, in whichever list shareParam names.
	 */
	class TagDeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The clicked delete button's grandparent is the whole tag view added by addTagView.
			View tagView = (View) v.getParent().getParent();
			int tagIndex = tagContainer.indexOfChild(tagView);

			tagContainer.removeViewAt(tagIndex);

			// E.g. tags [A, B, C] for users: deleting B, at index 1, removes userIds[1] and
			// displayNames[1]. The size checks skip removal when the list is empty.
			if (EventShareShowActivity.this.shareParam.equals("user")) {
				if (userIds.size() > 0) {
					userIds.remove(tagIndex);
					displayNames.remove(tagIndex);
				}
			} else {
				if (bizUnitIds.size() > 0) {
					bizUnitIds.remove(tagIndex);
					bizUnitNames.remove(tagIndex);
				}
			}
		}
	}
}
