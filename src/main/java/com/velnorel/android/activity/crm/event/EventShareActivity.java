/*
 * Lets the user pick colleagues, roles or departments (business units) to share a record with,
 * through three tabs that each swap a selection fragment into one container. Search is debounced:
 * each keystroke cancels the pending search and schedules a new one 400 ms later, which rebuilds
 * the current tab's fragment with a filter made from the typed text and the ids already picked.
 * The six selection lists start from the launching Intent and are changed through the public add,
 * remove and setShareAll methods. On save, an event or approval share posts the user and
 * department ids to the server, while any other share type hands every list back to the caller as
 * the activity result.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactFragment;
import com.velnorel.android.activity.addressbook.SelectBusinessunitFragment;
import com.velnorel.android.activity.addressbook.SelectRoleFragment;
import com.velnorel.android.model.crm.account.BusinessBean;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.crm.account.RoleBean;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情---共享
 * 
 */
public class EventShareActivity extends BaseFragmentActivity {

	/**
	 * titleTxt 标题
	 */
	private TextView titleText;

	/**
	 * 公司customTab
	 */
	private TextView companyTab;
	/**
	 * tabIndex 0公司；1角色；2部门
	 */
	private int tabIndex;
	/**
	 * 角色customTab
	 */
	private TextView roleTab;
	/**
	 * 搜索关键字
	 */
	private ClearEditText searchEdit;

	/**
	 * 部门customTab
	 */
	private TextView departmentTab;

	private Button saveButton;

	private ImageView backImg;

	/**
	 * 搜索条件
	 */
	private String userQueryFormat = " ( (userName like '%%%s%%') or (mobilePhone like '%%%s%%') ) AND isDisabled<>1 order by userName ";

	/**
	 * Like userQueryFormat, "%%" becomes a literal "%", so the keyword is wrapped in LIKE
	 * wildcards; it takes one argument, e.g. "abc" gives " (name like '%abc%')  order by name ".
	 */
	private String bizUnitQueryFormat = " (name like '%%%s%%')  order by name ";

	/**
	 * Takes one keyword, wrapped in wildcards the same way, and also leaves out rows whose
	 * isDisabled is 1.
	 */
	private String roleQueryFormat = " (name like '%%%s%%') AND isDisabled<>1 order by name ";

	/**
	 * 共享所有用户
	 */
	private String shareAllUser = "";

	/**
	 * One background per tab (email for company, sms for role, msg for department); the highlight
	 * methods recolor these shared drawables rather than making new ones.
	 */
	private GradientDrawable emailBg, smsBg, msgBg;

	/**
	 * Sent as entityId in the share request; read from the "activityId" extra.
	 */
	private String activityId;

	/**
	 * Relative path handed to HttpUtils.send for both share entity types.
	 */
	private String shareUrl = "mobileApp/share";

	/**
	 * 共享类型
	 */
	private String shareType;

	/**
	 * Created in onCreate on the UI thread; only used to delay and cancel searches.
	 */
	private Handler handler;

	/**
	 * The search that is scheduled but has not run yet, kept so the next keystroke can cancel it.
	 */
	private Runnable pendingSearchRunnable;

	/**
	 * 选择人员ID
	 */
	private ArrayList<String> userIds;
	/**
	 * 选择人员姓名
	 */
	private ArrayList<String> displayNames;
	/**
	 * 选择角色ID
	 */
	private ArrayList<String> roleIds;
	/**
	 * 选择角色姓名
	 */
	private ArrayList<String> roleNames;
	/**
	 * 选择Dept ID
	 */
	private ArrayList<String> bizUnitIds;
	/**
	 * 选择Dept姓名
	 */
	private ArrayList<String> bizUnitNames;

	/**
	 * One of "user", "role" or "bizUnit"; chooses which fragment a search rebuilds and is returned
	 * to the caller as "shareParam".
	 */
	private String selectedType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_share_activity);

		// Must exist before bindListeners, because the text watcher posts to it on the first
		// keystroke.
		handler = new Handler();

		// initViews runs first: it finds the views the listeners attach to and sets selectedType
		// and the lists they read.
		this.initViews();
		this.bindListeners();
	}

	/**
	 * Wires up the listeners: search debounce, back, the three
	 * tabs and save.
	 */
	private void bindListeners() {

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {

				// Cancelling the earlier search means only the last edit within 400 ms runs, e.g.
				// typing "a" then "b" quickly runs one search, for "ab".
				if (null != pendingSearchRunnable && null != handler) {
					handler.removeCallbacks(pendingSearchRunnable);
				}

				// The assignment inside the call keeps a handle on this runnable so the next
				// keystroke can remove it.
				handler.postDelayed(pendingSearchRunnable = new Runnable() {

					@Override
					public void run() {
						// 转义单引号，防止关键字破坏查询条件
						String keyword = s.toString().trim().replace("'", "''");
						// Branches on the tab active when the delay ends; a value matching no
						// branch does nothing.
						if (selectedType.equals("user")) {
							// fragment 搜索
							Fragment f = new SelectAddressBookContactFragment();

							// userQueryFormat has two %s, so the keyword goes in twice and matches
							// either name or mobile phone, e.g. "li" matches "%li%" in both
							// columns. Passing userIds lets the new fragment show what is already
							// picked.
							showSelectFragment(
									f,
									String.format(userQueryFormat, keyword,
											keyword),
									userIds);
						} else if (selectedType.equals("bizUnit")) {
							Fragment f = new SelectBusinessunitFragment();
							showSelectFragment(f, String.format(
									bizUnitQueryFormat, keyword),
									bizUnitIds);
						} else if (selectedType.equals("role")) {
							Fragment f = new SelectRoleFragment();
							showSelectFragment(f,
									String.format(roleQueryFormat, keyword),
									roleIds);
						}
					}
				}, 400);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { /* nothing to do */
			}

			@Override
			public void afterTextChanged(Editable s) { /* nothing to do */
			}
		});

		// Leaves without calling setResult, so nothing is returned to the caller.
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitions.applyExit(EventShareActivity.this);
			}
		});

		companyTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the tab that is already active does nothing, so its list is not
				// reloaded.
				if (tabIndex != 0) {
					tabIndex = 0;

					searchEdit
							.setHint(LanguageManager
									.translate("selectColleaguesByNameOrPhoneNumber"));

					selectedType = "user";

					highlightCompanyTab();

					Fragment f = new SelectAddressBookContactFragment();
					// "(1=1)" matches every row, so the tab opens with the full list of users who
					// are not disabled.
					showSelectFragment(
							f,
							" (1=1) AND isDisabled<>1 order by userName ",
							userIds);
				}
			}
		});

		roleTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same pattern as the company tab, for index 1; this criteria does not filter out
				// disabled roles.
				if (tabIndex != 1) {
					tabIndex = 1;

					searchEdit.setHint(LanguageManager
							.translate("selectRoleByRoleName"));

					selectedType = "role";

					highlightRoleTab();

					Fragment f = new SelectRoleFragment();

					showSelectFragment(f, " (1=1) order by name ", roleIds);
				}
			}
		});

		departmentTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same pattern for index 2, departments.
				if (tabIndex != 2) {
					tabIndex = 2;

					searchEdit
							.setHint(LanguageManager
									.translate("selectDepartmentByDepartmentName"));

					selectedType = "bizUnit";

					highlightDepartmentTab();

					Fragment f = new SelectBusinessunitFragment();

					showSelectFragment(f, " (1=1) order by name ", bizUnitIds);
				}
			}
		});

		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View view) {

				// shareType comes from the "shareType" extra; "EventShare" posts with entity name
				// "Activity" and "ApprovalShare" with "Approval".
				if (shareType.equals("EventShare")) {

					submitShare("Activity");

				} else if (shareType.equals("ApprovalShare")) {

					submitShare("Approval");

				} else {
					// 通过Listener传值
					Intent resultIntent = new Intent();
					// Each kind goes back as an id list plus a name list at matching indexes,
					// along with the share-all label and the active tab.
					resultIntent.putStringArrayListExtra("userIdsList", userIds);
					resultIntent.putStringArrayListExtra("displayNameList",
							displayNames);
					resultIntent
							.putStringArrayListExtra("bizUnitIdsList", bizUnitIds);
					resultIntent.putStringArrayListExtra("bizUnitNameList",
							bizUnitNames);
					resultIntent.putStringArrayListExtra("roleIdsList", roleIds);
					resultIntent.putStringArrayListExtra("roleNameList",
							roleNames);
					resultIntent.putExtra("shareAllUser", shareAllUser);
					resultIntent.putExtra("shareParam", selectedType);

					// The two "share" branches still reach finish right after submitShare returns,
					// without waiting for the request. When the empty-selection toast is shown,
					// the activity stays open.
					setResult(1100, resultIntent);
				}

				// This is the same emptiness test submitShare uses. When it holds, submitShare
				// only showed a toast, so returning here keeps the screen open for a choice. Role
				// ids are not counted because the share request does not send them.
				if ((shareType.equals("EventShare") || shareType.equals("ApprovalShare"))
						&& userIds.size() == 0 && bizUnitIds.size() == 0
						&& shareAllUser.equals("")) {
					return;
				}

				finish();
				ActivityTransitions.applyExit(EventShareActivity.this);
			}
		});
	}

	/**
	 * Reads the launch extras, fills the six selection lists, and opens on the company tab with
	 * the full user list.
	 */
	private void initViews() {

		titleText = (TextView) this.findViewById(R.id.event_share_title_tv);
		saveButton = (Button) this.findViewById(R.id.event_activity_save_btn);
		backImg = (ImageView) this.findViewById(R.id.event_share_back_img);
		companyTab = (TextView) this.findViewById(R.id.event_share_company);
		roleTab = (TextView) this.findViewById(R.id.event_share_activity_role);
		searchEdit = (ClearEditText) this
				.findViewById(R.id.event_share_activity_search);
		departmentTab = (TextView) this
				.findViewById(R.id.event_share_department);

		// The casts require the share_to_custom_* resources to be shape drawables; any other kind
		// throws ClassCastException.
		emailBg = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_email_bg_shape);
		smsBg = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_sms_bg_shape);
		msgBg = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_msg_bg_shape);

		this.highlightCompanyTab();

		this.shareType = getIntent().getStringExtra("shareType");
		this.activityId = getIntent().getStringExtra("activityId");

		ArrayList<String> _userIds = getIntent()
				.getStringArrayListExtra("userIdsList");
		ArrayList<String> _roleIds = getIntent()
				.getStringArrayListExtra("roleIdsList");
		ArrayList<String> _bizUnitIds = getIntent().getStringArrayListExtra(
				"bizUnitIdsList");

		ArrayList<String> _displayNames = getIntent().getStringArrayListExtra(
				"displayNameList");
		ArrayList<String> _roleNames = getIntent().getStringArrayListExtra(
				"roleNameList");
		ArrayList<String> _bizUnitNames = getIntent().getStringArrayListExtra(
				"bizUnitNameList");

		// The layout's own title stays unless a non-empty "fromPageTitle" is passed.
		String showTitle = getIntent().getStringExtra("fromPageTitle");

		if (!TextUtils.isEmpty(showTitle)) {
			titleText.setText(showTitle);
		}

		// Every list starts empty and is then replaced by the Intent's list when that extra is
		// present, so the add and remove methods always find a list.
		userIds = new ArrayList<String>();
		displayNames = new ArrayList<String>();
		roleIds = new ArrayList<String>();
		roleNames = new ArrayList<String>();
		bizUnitNames = new ArrayList<String>();
		bizUnitIds = new ArrayList<String>();

		// 初始值不为null的时候，赋值即可。
		if (_userIds != null) {
			userIds = _userIds;
		}

		if (_roleIds != null) {
			roleIds = _roleIds;
		}

		if (_bizUnitIds != null) {
			bizUnitIds = _bizUnitIds;
		}

		if (_displayNames != null) {
			displayNames = _displayNames;
		}

		if (_roleNames != null) {
			roleNames = _roleNames;
		}

		if (_bizUnitNames != null) {
			bizUnitNames = _bizUnitNames;
		}

		searchEdit
				.setHint(LanguageManager
						.translate("selectColleaguesByNameOrPhoneNumber"));

		// Matches the company tab state; tabIndex is still 0 by default, so a first tap on that
		// tab is ignored.
		selectedType = "user";

		SelectAddressBookContactFragment f = new SelectAddressBookContactFragment();

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Bundle bund = new Bundle();
		bund.putString("criteria", " (1=1) AND isDisabled<>1 order by userName ");
		bund.putStringArrayList("alreadySelected", userIds);
		bund.putBoolean("isSkipPrivilege", true);

		f.setArguments(bund);

		// The first fragment is added; each later one replaces it in showSelectFragment.
		ft.add(R.id.event_content_frag, f);
		// Unlike commit, this does not throw if the activity state has already been saved, though
		// the change can then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 显示Fragment
	 */
	private void showSelectFragment(Fragment fragment, String criteria,
			ArrayList<String> alreadySelectedIds) {
		// Builds the same three arguments as initViews and swaps the fragment in
		// event_content_frag for this one.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Bundle bund = new Bundle();
		bund.putString("criteria", criteria);
		bund.putStringArrayList("alreadySelected", alreadySelectedIds);
		bund.putBoolean("isSkipPrivilege", true);

		fragment.setArguments(bund);

		ft.replace(R.id.event_content_frag, fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 高亮显示公司类型按钮
	 */
	private void highlightCompanyTab() {
		// All three tabs are set on every call, so whichever highlight method ran last leaves
		// exactly one tab dark with white text.
		emailBg.setColor(getResources().getColor(R.color.second_dark_gray));
		companyTab.setTextColor(Color.WHITE);
		companyTab.setBackgroundDrawable(emailBg);

		msgBg.setColor(Color.WHITE);
		departmentTab
				.setTextColor(getResources().getColor(R.color.dark_gray));
		departmentTab.setBackgroundDrawable(msgBg);

		smsBg.setColor(Color.WHITE);
		roleTab.setTextColor(getResources().getColor(R.color.dark_gray));
		roleTab.setBackgroundDrawable(smsBg);
	}

	/**
	 * 高亮显示角色类型按钮
	 */
	private void highlightRoleTab() {
		smsBg.setColor(getResources().getColor(R.color.second_dark_gray));
		roleTab.setTextColor(Color.WHITE);
		roleTab.setBackgroundDrawable(smsBg);

		emailBg.setColor(Color.WHITE);
		companyTab.setTextColor(getResources().getColor(R.color.dark_gray));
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

		smsBg.setColor(Color.WHITE);
		roleTab.setTextColor(getResources().getColor(R.color.dark_gray));
		roleTab.setBackgroundDrawable(smsBg);
	}

	/**
	 * The parameter shadows the shareType field; here it holds the server entity name. At least
	 * one user or department, or share-all, is needed; otherwise only a toast is shown and nothing
	 * is sent.
	 */
	private void submitShare(String shareType) {

		if (userIds.size() == 0 && bizUnitIds.size() == 0
				&& shareAllUser.equals("")) {
			ToastUtils.showToast(EventShareActivity.this,
					LanguageManager.translate("selectShareObject"));
		} else {
			RequestParams params = new RequestParams();
			params.add("entityName", shareType);
			params.add("entityId", activityId);
			// Ids are sent as JSON arrays, e.g. ["u1","u2"].
			params.add("sharedUserIds",
					null == userIds ? "" : JsonUtils.toJson(userIds));
			params.add("sharedBizUnitIds",
					null == bizUnitIds ? "" : JsonUtils.toJson(bizUnitIds));
			// Carries setShareAll's translated label, or "" when share-all is off.
			params.add("shareAll", shareAllUser);
			HttpUtils.send(shareUrl, params, new WiseResponseHandler() {

				@Override
				public void onSuccess(String result) {
					// A success toast appears only when JsonUtils does not classify the body as a
					// failure.
					if (!JsonUtils.isFailure(result)) {

						LogUtils.d("eventShareShow", result);
						ToastUtils.showToast(EventShareActivity.this,
								LanguageManager.translate("shareSuccess"));
					}
				}
			});
		}
	}

	/**
	 * 添加一个新的用户
	 */
	public void addUsersFromJson(String jsonStr) {
		// Parses a JSON array of contacts and appends each one whose userId is not already held,
		// keeping its name at the same index; e.g. held [u1] plus incoming [u1, u2] gives [u1,
		// u2].
		Gson gson = new Gson();

		List<ContactBean> list = gson.fromJson(jsonStr,
				new TypeToken<List<ContactBean>>() {
				}.getType());

		for (ContactBean c : list) {
			String userId = c.getUserId();
			if (!userIds.contains(userId)) {

				userIds.add(userId);
				displayNames.add(c.getDisplayName());
			}
		}
	}

	/**
	 * Both lists are removed from by value, so the first equal display name goes, not the entry at
	 * the id's index.
	 */
	public void removeUser(ContactBean user) {
		String userId = user.getUserId();

		userIds.remove(userId);
		displayNames.remove(user.getDisplayName());
	}

	/**
	 * Removes the id and the first equal name, each by value.
	 */
	public void removeBizUnit(BusinessBean bizUnit) {
		String bizUnitId = bizUnit.getBusinessUnitId();

		bizUnitIds.remove(bizUnitId);
		bizUnitNames.remove(bizUnit.getName());
	}

	/**
	 * Same de-duplicated append as addUsersFromJson, keyed by business unit id.
	 */
	public void addBizUnitsFromJson(String jsonStr) {
		Gson gson = new Gson();

		List<BusinessBean> list = gson.fromJson(jsonStr,
				new TypeToken<List<BusinessBean>>() {
				}.getType());

		for (BusinessBean c : list) {
			String bizUnitId = c.getBusinessUnitId();
			if (!bizUnitIds.contains(bizUnitId)) {

				bizUnitIds.add(bizUnitId);
				bizUnitNames.add(c.getName());
			}
		}
	}

	/**
	 * Removes the role id and the first equal role name, each by value.
	 */
	public void removeRole(RoleBean role) {
		String roleId = role.getRoleId();

		roleIds.remove(roleId);
		roleNames.remove(role.getName());
	}

	/**
	 * Same de-duplicated append, keyed by role id.
	 */
	public void addRolesFromJson(String jsonStr) {
		Gson gson = new Gson();

		List<RoleBean> list = gson.fromJson(jsonStr,
				new TypeToken<List<RoleBean>>() {
				}.getType());

		for (RoleBean c : list) {
			String roleId = c.getRoleId();
			if (!roleIds.contains(roleId)) {

				roleIds.add(roleId);
				roleNames.add(c.getName());
			}
		}
	}

	/**
	 * A non-empty label means share-all is on; the save checks and submitShare compare it with "".
	 */
	public void setShareAll(boolean shareAll) {
		if (shareAll) {
			shareAllUser = LanguageManager.translate("wholeCompany");
		} else {
			shareAllUser = "";
		}
	}
}
