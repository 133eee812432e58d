/*
 * Shows a paged list of AccountPool records and lets the user narrow, sort, search and act on
 * them. Every list request goes through queryList, which sends a criteria string built from
 * separate parts: the pool and tab choice, a saved list filter, the advanced filter panel, and an
 * order-by clause. onCreateView starts several asynchronous loads (saved filters, privileges,
 * pools, filter fields) plus a first query, so the callbacks fill fields later and the handlers
 * must cope with them being null until then. The advanced filter panel is built from field
 * definitions sent by the server. Each of its inputs is registered in a per-kind map that
 * applyFilters reads and resetFilters clears. Row actions from the adapter either post to the
 * server or open child activities, and their results come back through onActivityResult.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.TurnToCustomerActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.customizable.GenericActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.activity.dragsort.CustomAddFilterItemsActivity;
import com.velnorel.android.adapter.AccountPoolPopupAdapter;
import com.velnorel.android.adapter.HighSeasAdapter;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.model.MobileListFilter;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.highseas.HighSeasEntity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance receives button clicks, the filter popup's dismissal, pull-to-refresh and load-more
 * events, and row actions from HighSeasAdapter, so all of these callbacks share the query state
 * held in the fields below.
 */
public class HighSeasFragment extends Fragment implements View.OnClickListener, PopupWindow.OnDismissListener,
		XListView.XListViewListener, HighSeasAdapter.HighSeasAdapterListener {
	private View rootView;
	/**
	 * Set in onAttach by casting the host; a host that is not a CRMActivity fails there with a
	 * ClassCastException.
	 */
	private CRMActivity activity;
	private LinearLayout styleLayout;
	private RelativeLayout typeTabLayout;
	private RelativeLayout undistributedTabLayout;
	private RelativeLayout assignedTabLayout;
	private TextView accountPoolTypeText;
	private LinearLayout footerLayout;
	private View footerSplit;
	private RelativeLayout orderByButton;
	private RelativeLayout filterButton;
	private TextView orderByText;
	private TextView filterButtonText;
	private ClearEditText searchBox; // 公海 搜索框
	/**
	 * Filled by loadHighSeas with an extra "all" entry at index 0 whose id is "-1". The pool popup
	 * adapter is built on this same list, so popup positions index straight into it.
	 */
	private List<HighSeasEntity> highSeas; // 公海List

	/**
	 * Stays null until loadHighSeas succeeds. The type tab handler checks this to choose between
	 * resetting to all and opening the popup.
	 */
	private PopupWindow accountPoolPopup; // 公海列表弹出选择框
	private View accountPoolRootView; // 公海弹出框 布局view
	private XListView listView; // 公海xlistview
	/**
	 * Replaced on a first-page query and appended to on load more; removeAccountFromList edits it
	 * in place and pushes it back to the adapter.
	 */
	private List<Map<String, String>> listData; // listView的数据
	private HighSeasAdapter adapter; // 公海适配器

	/**
	 * Measured in initFilterPopup; used both to size the filter popup and as its vertical offset
	 * below the status bar.
	 */
	private int titleBarHeight;
	private LinearLayout informCheckLayout;
	private ImageView backButton;
	private ImageView searchButton;
	private ImageView addButton;

	private TextView titleText;
	private ArrayList<String> filterNames; // 筛选名字list
	private PopupWindow filterPopup;
	private ArrayList<String> orderByOptions;

	private RelativeLayout titleLayout;
	private TextView typeUnderline;
	private TextView undistributedUnderline;
	private TextView assignedUnderline;

	private LinearLayout filterContainer;

	private RelativeLayout filterClearButton;
	private RelativeLayout filterCancelButton;
	private RelativeLayout filterSureButton;
	private RelativeLayout filterAddItemsButton;

	private int tabMode;

	/**
	 * Preference file "AccountPoolSearchFields". The key is the user id plus "saveSearchFields",
	 * and the value is the chosen filter field names joined by "$$$".
	 */
	private SharedPreferences searchPrefs; // SharedPreferences类
	private SharedPreferences.Editor searchPrefsEditor; // SharedPreferences.Editor类

	private com.teldarel.font.IconDrawable iconDrawable;

	/**
	 * The full field list from getSearchFieldsInMobile. searchFields and noSearchFields split it
	 * into fields shown in the filter panel and fields left out.
	 */
	private ArrayList<CustomizableLayoutField> allFields;
	private ArrayList<CustomizableLayoutField> searchFields = new ArrayList<CustomizableLayoutField>();
	private ArrayList<CustomizableLayoutField> noSearchFields = new ArrayList<CustomizableLayoutField>();

	/**
	 * Row offset of the last requested page. It grows by 20 on load more and goes back to 0 for
	 * any other query.
	 */
	private int pageStart = 0;
	/**
	 * " (1=1) " matches every row, so the "all" pool adds no restriction. Choosing a pool replaces
	 * it with an owningHighSea equality.
	 */
	private String typeCriteria = " (1=1) "; // 公海主页类型选择器的查询条件
	/**
	 * This is the part buildCriteria actually uses. The two status tabs append an applyStatus
	 * condition to typeCriteria, so a chosen pool stays in force when switching tabs.
	 */
	private String tabCriteria = " (1=1) "; // 选项卡状态查询条件
	/**
	 * The last criteria given to queryList, without the order-by clause. Refresh, load more and
	 * reloads after actions reuse it, so a text search or a new sort order carries over to them.
	 */
	private String currentCriteria;
	/**
	 * Criteria of the saved list filter picked from the title menu; an empty string means no saved
	 * filter.
	 */
	private String filterCriteria = ""; // 主表筛选器的查询条件
	/**
	 * Appended after the criteria on every query. The surrounding spaces keep it apart from the
	 * criteria text.
	 */
	private String orderByClause = " order by createdOn desc ";
	/**
	 * Holds the conditions applyFilters builds from the filter panel. The title-bar text search
	 * does not set it; searchAccountPools passes its criteria straight to queryList.
	 */
	private String searchCriteria = ""; // 主表搜索条件

	/**
	 * For each picklist field, the set of "(field =value)" conditions for its checked options;
	 * applyFilters joins one field's conditions with "or".
	 */
	private Map<String, Set<String>> pickListSelections = new HashMap<String, Set<String>>();
	/**
	 * For each picklist field, maps an option index to its checked state. The index matches the
	 * position in pickListEntries and the row order in the panel.
	 */
	private Map<String, Map<Integer, Boolean>> pickListCheckStates = new HashMap<String, Map<Integer, Boolean>>();
	/**
	 * Text inputs keyed by field name; applyFilters turns each non-empty one into a like
	 * condition.
	 */
	private Map<String, EditText> textFilterInputs = new HashMap<String, EditText>();
	/**
	 * The layout holding each picklist field's option rows; resetFilters walks its children to
	 * reset their check icons.
	 */
	private Map<String, LinearLayout> pickListLayouts = new HashMap<String, LinearLayout>();
	private Map<String, EditText> dateFromInputs = new HashMap<String, EditText>();
	private Map<String, EditText> dateToInputs = new HashMap<String, EditText>();
	/**
	 * Lookup inputs show only the chosen record's display text. The id that applyFilters compares
	 * against is kept separately in lookupValues.
	 */
	private Map<String, EditText> lookupInputs = new HashMap<String, EditText>();
	/**
	 * Field name to the record id returned by the lookup activity, filled in the result-code 2001
	 * branch of onActivityResult.
	 */
	private Map<String, String> lookupValues = new HashMap<String, String>();
	/**
	 * From and to inputs of numeric range filters, keyed by field name. The from input gives a
	 * strict ">" bound and the to input a "<=" bound.
	 */
	private Map<String, EditText> numberFromInputs = new HashMap<String, EditText>();
	private Map<String, EditText> numberToInputs = new HashMap<String, EditText>();
	/**
	 * Option lists copied from the field definitions. They must be present before addPickListGroup
	 * and resetFilters run, because both size their loops from them.
	 */
	private Map<String, List<PickListEntry>> pickListEntries = new HashMap<String, List<PickListEntry>>();

	/**
	 * Null until queryMobileListFilter returns. The title menu then lists the entries under key
	 * "AccountPool".
	 */
	private Map<String, List<MobileListFilter>> filterMap;

	private boolean checkState = false;

	// 账户主页过滤条件
	private String homeFilterSql;
	// 账户主页过滤条件
	private String homeFilterName;

	private boolean hasInformPrivilege;

	/**
	 * Set from the privilege reply; decides whether the add button is shown.
	 */
	private boolean hasAddPrivilege;

	// 保存宿主Activity
	@Override
	public void onAttach(Activity activity) {
		// The host is stored before super.onAttach, so any later callback can use it as the
		// CRMActivity.
		this.activity = (CRMActivity) activity;
		super.onAttach(activity);
	}

	// 主要代码
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflated without a parent; the framework attaches the returned view to the container
		// itself.
		rootView = inflater.inflate(
                R.layout.high_seas_fragment_layout, null);

		// Private preference file that keeps each user's chosen filter fields between sessions.
		searchPrefs = getActivity().getSharedPreferences(
                "AccountPoolSearchFields", Context.MODE_PRIVATE); // 依据preferenceName取得SharedPreferences内容
		searchPrefsEditor = searchPrefs.edit(); // 准备开始编辑SharedPreferences内容

		// Asynchronous load. filterMap stays null until it returns, and the title menu handler
		// checks for that.
		loadMobileListFilters(); // 加载筛选数据
		// Must run before initFilterPopup, which measures titleLayout, and before the first
		// queryList and bindClickListeners, which use the list view and the buttons.
		initViews(rootView); // 初始化控件变量
		loadPrivileges();
		loadHighSeas(); // 加载highseas选项卡类型
		// Builds the filter popup and starts loading the filter fields; the panel stays empty
		// until that request answers.
		initFilterPopup(); // 过滤器窗口初始化
		Bundle bundle = getArguments(); // 获取过滤器 初始化参数
		if (bundle != null) {
			homeFilterSql = bundle.getString("homeFilterSql");
			homeFilterName = bundle.getString("homeFilterName");

		}
		// Home-filter mode applies only when both arguments are given. The pool tabs and footer
		// are hidden, buildCriteria returns homeFilterSql alone, and the title menu does nothing.
		if (homeFilterSql != null && homeFilterName != null) {
			styleLayout.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
			footerSplit.setVisibility(View.GONE);
			titleText.setText(homeFilterName);
		}
		// The first query is silent, so no "isNewest" toast appears when the page opens.
		queryList(true, false, buildCriteria()); // 发送异步请求数据
		bindClickListeners(); // 绑定监听事件
		return rootView;
	}

	// 加载权限
	private void loadPrivileges() {
		// Asks the server about two privilege codes, sent as a JSON array; the reply is read as a
		// map from integer to boolean.
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.CREATE_CONTACT.getCode());
		pCodeList.add(Privileges.CREATE_ACCOUNT.getCode());
		RequestParams requestParams = new RequestParams();
		requestParams.put("pCodeList", JsonUtils.toJson(pCodeList));
		HttpUtils.post("mobileApp/checkPrivileges", requestParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonResult) {
						LogUtils.d("AsyncHttpClient", jsonResult);
						if (JsonUtils.hasError(jsonResult)) {
							Toast.makeText(activity, JsonUtils.getError(jsonResult, ""), Toast.LENGTH_SHORT).show();
						} else {
							Map<Integer, Boolean> privileges = JsonUtils.fromJson(jsonResult,
									new TypeToken<Map<Integer, Boolean>>() {
									});
							// Both flags are read from keys 601 and 101 of the reply map.
							hasInformPrivilege = privileges.get(601);
							hasAddPrivilege = privileges.get(101);
							// The add button is visible only with the privilege. Leaving search
							// mode through the back button makes it visible again regardless.
							if (hasAddPrivilege) {
								addButton.setVisibility(View.VISIBLE);
							} else {
								addButton.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	// 业务模块：公海管理  初始化调用
	// 初始化控件变量
	private void initViews(View rootView) {
		/* 标题 */
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.high_seas_fragment_title_layout);
		// Title bar views. informCheckLayout opens the saved-filter menu, and searchBox replaces
		// it while search mode is on.
		informCheckLayout = (LinearLayout) rootView.findViewById(R.id.high_seas_fragment_title_layout_inform_check_lay);
		titleText = (TextView) rootView.findViewById(R.id.high_seas_fragment_title_layout_content_tv);
		backButton = (ImageView) rootView.findViewById(R.id.high_seas_fragment_title_layout_back_btn);
		searchButton = (ImageView) rootView.findViewById(R.id.high_seas_fragment_title_layout_search_btn);
		addButton = (ImageView) rootView.findViewById(R.id.high_seas_fragment_title_layout_add_btn);
		/* 标题 */

		/* Tab样式 */
		informCheckLayout.setVisibility(View.VISIBLE);
		// The title starts as the translated "all", which the title menu compares against to mark
		// the current choice.
		titleText.setText(LanguageManager.translate("all"));
		styleLayout = (LinearLayout) rootView.findViewById(R.id.high_seas_fragment_style_lay);
		// 选项卡
		typeTabLayout = (RelativeLayout) rootView.findViewById(R.id.high_seas_fragment_tab_type_title_layout);
		undistributedTabLayout = (RelativeLayout) rootView.findViewById(R.id.high_seas_fragment_tab_undistributed_title_layout);
		assignedTabLayout = (RelativeLayout) rootView.findViewById(R.id.high_seas_fragment_tab_assigned_title_layout);

		/* 选项卡的下划线 */
		typeUnderline = (TextView) rootView.findViewById(R.id.high_seas_fragment_tab_title_type_underline);
		undistributedUnderline = (TextView) rootView.findViewById(R.id.high_seas_fragment_tab_title_undistributed_underline);
		assignedUnderline = (TextView) rootView.findViewById(R.id.account_contact_list_activity_tab_title_assigned_underline);

		/* 选项卡的文字 */
		accountPoolTypeText = (TextView) rootView.findViewById(R.id.account_contact_list_activity_tab_type_title);
		TextView accountPoolUndistributedTitle = (TextView) rootView.findViewById(R.id.ahigh_seas_fragment_tab_undistributed_title);
		TextView accountPoolAssignedTitle = (TextView) rootView.findViewById(R.id.high_seas_fragment_tab_assigned_title);
		// The type tab is underlined first because the first query uses the all-pools tab
		// criteria.
		typeUnderline.setVisibility(View.VISIBLE);
		accountPoolTypeText.setText(LanguageManager.translate("all"));
		accountPoolUndistributedTitle.setText(LanguageManager.translate("unApplyPickUp"));
		accountPoolAssignedTitle.setText(LanguageManager.translate("applyPickUp"));

		/* 排序 */
		footerLayout = (LinearLayout) rootView.findViewById(R.id.high_seas_fragment_footer);
		footerSplit = (TextView) rootView.findViewById(R.id.high_seas_fragment_footer_split);
		orderByButton = (RelativeLayout) rootView.findViewById(R.id.high_seas_fragment_orderby_btn);
		orderByText = (TextView) rootView.findViewById(R.id.high_seas_fragment_orderby_btn_txt);
		// The footer label starts on creation time to match the initial orderByClause.
		orderByText.setText(LanguageManager.translate("creatTime"));

		/* 高级筛选 */
		filterButton = (RelativeLayout) rootView.findViewById(R.id.high_seas_fragment_filter_btn);
		filterButtonText = (TextView) rootView.findViewById(R.id.high_seas_fragment_filter_btn_txt);
		filterButtonText.setText(LanguageManager.translate("screeningCondition"));

		/* 搜索框处理 */
		searchBox = (ClearEditText) rootView.findViewById(R.id.high_seas_fragment_title_layout_searchbox);
		listView = (XListView) rootView.findViewById(R.id.high_seas_fragment_information_lv);

		// Enables both gestures; XListView then calls onRefresh and onLoadMore on this fragment.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	// 绑定监听事件
	private void bindClickListeners() {
		// Called after the first query is sent, so clicks are only handled once all these views
		// have been looked up.
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		typeTabLayout.setOnClickListener(this);
		undistributedTabLayout.setOnClickListener(this);
		assignedTabLayout.setOnClickListener(this);
		informCheckLayout.setOnClickListener(this);
		orderByButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
	}

	// 监听方法
	@Override
	public void onClick(final View v) {
		// All title, tab and footer buttons are routed here by view id.
		switch (v.getId()) {

		// 返回键
		case R.id.high_seas_fragment_title_layout_back_btn:
			// While search mode is open, back closes it and restores the title controls; the
			// activity is finished only when search mode is already closed.
			if (searchBox.getVisibility() == View.VISIBLE) {
				informCheckLayout.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.VISIBLE);
				searchBox.setVisibility(View.GONE);
			} else {
				activity.finish();
			}
			break;

		// 主页列表
		case R.id.high_seas_fragment_title_layout_inform_check_lay:
			// In home-filter mode the title menu is disabled so the fixed criteria cannot be
			// replaced.
			if (homeFilterSql != null && homeFilterName != null) {
				return;
			} else {
				// Rebuilt on every opening: "all" first, then the saved filter names in server
				// order. The menu position indexes this list.
				filterNames = new ArrayList<String>();
				filterNames.add(LanguageManager.translate("all"));
				if (filterMap != null) {
					for (MobileListFilter filter : filterMap.get("AccountPool")) {
						filterNames.add(filter.getName());
					}
				}
				String title = titleText.getText().toString();
				QuickActionPopup2.showWithSelected(v.getContext(),
						v, filterNames, null, title, new com.popup.menu.listener.ItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The choice is matched by name. "all" clears filterCriteria; any
								// other name takes the first saved filter with that name, so
								// duplicate names always resolve to the first one.
								String name = filterNames.get(position);
								if (name
										.equals(LanguageManager
												.translate("all"))) {
									filterCriteria = "";
									queryList(true, false,
                                            buildCriteria());
								} else {
									for (MobileListFilter filter : filterMap
											.get("AccountPool")) {
										if (name.equals(filter
												.getName())) {
											titleText
													.setText(filter
															.getName());
											filterCriteria = filter
													.getCriteria();
											queryList(true,
													false,
                                                    buildCriteria());
											break;
										}
									}
								}
							}
						});
			}
			break;

		// 搜索框按钮
		case R.id.high_seas_fragment_title_layout_search_btn:
			// The search button has two roles: the first press opens the search box, and a press
			// while the box is open submits its text.
			if (searchBox.getVisibility() == View.VISIBLE) {
				// Empty text only shows a prompt; no request is sent.
				if (TextUtils.isEmpty(searchBox.getText().toString())) {
					ToastUtils.showToast(activity,
							LanguageManager
									.translate("enterSearchText"));
				} else {
					// Submitting a search drops any saved filter and resets the title to "all"
					// before querying.
					titleText
							.setText(LanguageManager.translate("all"));
					filterCriteria = "";
					searchAccountPools(searchBox.getText().toString());
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput switches the keyboard's visibility rather than forcing it
					// hidden or shown.
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				// Opening search hides the title menu and the add button, focuses the box, raises
				// the keyboard and fetches the search hint.
				informCheckLayout.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
				searchBox.setVisibility(View.VISIBLE);
				searchBox.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				showSearchHint();
			}
			break;

		// 添加按钮
		case R.id.high_seas_fragment_title_layout_add_btn:
			// Opens an empty AccountPool form under request code 9999. onActivityResult reloads
			// the list only if this returns result code 6606, which it accepts for any request
			// code.
			Intent addAccountPoolIntent = new Intent(
					activity, GenericActivity.class);
			addAccountPoolIntent.putExtra("entityName", "AccountPool");
			addAccountPoolIntent.putExtra("pageStatus", "NEWPAGE");
			startActivityForResult(addAccountPoolIntent, 9999);
			break;

		// 公海筛选器
		case R.id.high_seas_fragment_tab_type_title_layout:
			// Before the pools have loaded, tapping this tab just resets it to all pools.
			// Afterwards it opens the pool popup, and the choice is handled there.
			if (accountPoolPopup == null) {
				tabCriteria = " (1=1) ";
				accountPoolTypeText.setText(LanguageManager
						.translate("all"));
				highlightTab(typeUnderline);
				queryList(true, false, buildCriteria());
			} else {
				accountPoolPopup.showAsDropDown(typeTabLayout);
			}
			break;

		// 未申请领取
		case R.id.high_seas_fragment_tab_undistributed_title_layout:
			// The status condition is added to typeCriteria, so the chosen pool is kept. For
			// example, pool id p1 gives " owningHighSea = 'p1'  AND  applyStatus { is null } ".
			tabCriteria = typeCriteria
					+ " AND  applyStatus { is null } ";
			queryList(true, false, buildCriteria());
			tabMode = 1;
			highlightTab(undistributedUnderline);
			break;

		// 已申请领取
		case R.id.high_seas_fragment_tab_assigned_title_layout:
			tabCriteria = typeCriteria
					+ " AND  applyStatus { is not null } ";
			queryList(true, false, buildCriteria());
			tabMode = 2;
			highlightTab(assignedUnderline);
			break;

		// 排序方法
		case R.id.high_seas_fragment_orderby_btn:
			showOrderByMenu(v);
			break;

		// 高级筛选
		case R.id.high_seas_fragment_filter_btn:
			// Dims the window to 30 percent opacity and places the panel at the top right, below
			// the status bar and the title bar. onDismiss restores full opacity.
			int statusbarHeight = getStatusBarHeight();
			WindowManager.LayoutParams params = getActivity().getWindow()
					.getAttributes();
			params.alpha = 0.3f;
			getActivity().getWindow().setAttributes(params);
			filterPopup
					.showAtLocation(
							(View) getView()
									.findViewById(
                                            R.id.high_seas_fragment_layout_root_view),
							Gravity.RIGHT | Gravity.TOP, 0,
							statusbarHeight + titleBarHeight);
			break;
		default:
			break;
		}
	}

	// 获取自定义搜索字段
	private void showSearchHint() {
		// Builds the hint as the translated "search" plus the field labels joined by "/". For
		// example, labels Name and Phone give "<search> Name/Phone". An empty or missing list
		// leaves the hint as it is.
		RequestParams entityParams = new RequestParams();
		entityParams.put("entityName", "AccountPool");
		HttpUtils.post("mobileApp/getDefaultSearchFields", entityParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonResult) {
						if (JsonUtils.hasError(jsonResult)) {
							ToastUtils
									.showToast(
											getActivity(),
											JsonUtils
													.getMessage(jsonResult));
						} else {
							List<Map<String, String>> searchFields = JsonUtils
									.fromJson(
											jsonResult,
											new TypeToken<List<Map<String, String>>>() {
											});
							if (searchFields != null
									&& searchFields.size() > 0) {
								String searchTetxt = LanguageManager
										.translate("search") + " ";
								int index = 0;
								for (Map<String, String> map : searchFields) {
									if (index == 0) {
										searchTetxt += map.get("label");
									} else {
										searchTetxt += "/"
												+ map.get("label");
									}
									index++;
								}
								searchBox.setHint(searchTetxt);
							}
						}
					}
				});
	}

	/**
	 * Joins the non-empty parts with " AND ". For example, filterCriteria "a=1", tabCriteria "
	 * (1=1) " and an empty searchCriteria give "a=1 AND  (1=1) ". In home-filter mode only
	 * homeFilterSql is returned and the other parts are ignored.
	 */
	private String buildCriteria() {
		StringBuffer criteria = new StringBuffer();
		if (homeFilterSql != null && homeFilterName != null) {
			criteria.append(homeFilterSql);
			return criteria.toString();
		}
		if (!TextUtils.isEmpty(filterCriteria)) {
			criteria.append(filterCriteria).append(" AND ");
		}
		if (!TextUtils.isEmpty(tabCriteria)) {
			criteria.append(tabCriteria).append(" AND ");
		}
		if (!TextUtils.isEmpty(searchCriteria)) {
			criteria.append(searchCriteria).append(" AND ");
		}
		if (criteria.length() > 0) {
			// Removes the trailing " AND ", which is exactly 5 characters. If every part is empty,
			// nothing is appended and an empty string is returned.
			criteria.delete(criteria.length() - 5, criteria.length());
		}
		return criteria.toString();
	}

	/**
	 * Builds a local like-search over six columns as a fallback, then asks the server to build the
	 * search criteria. Either way the query runs only from the server callback, and the result
	 * goes to currentCriteria instead of searchCriteria.
	 */
	private void searchAccountPools(String searchText) {
		// Doubling single quotes keeps the text inside the quoted literal; for example, O'Neil
		// becomes O''Neil.
		String criteriaText = searchText.replace("'", "''");
		// In String.format, "%%" produces a literal "%", so each column gets like '%text%'.
		final String baseCriteria = buildCriteria()
				+ " AND "
				+ String.format(
						"( accountName like '%%%s%%' or quickCode like '%%%s%%' or shortName like '%%%s%%' or phone like '%%%s%%' "
								+ "or &owningHighSea like '%%%s%%'  or &owningUser like '%%%s%%' ) ",
						criteriaText, criteriaText, criteriaText, criteriaText,
						criteriaText, criteriaText);

		RequestParams params = new RequestParams();
		params.put("entityName", "AccountPool");
		// The server receives the raw text, not the quote-doubled copy.
		params.put("q", searchText);
		HttpUtils.post("mobileApp/buildDefaultSearchCriteria", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonResult) {
						// An invalid reply, an error reply, or an empty "success" value all fall
						// back to the local baseCriteria.
						String criteria = baseCriteria;
						if (!JsonUtils.isValid(jsonResult)) {
							criteria = baseCriteria;
						} else if (JsonUtils.hasError(jsonResult)) {
							criteria = baseCriteria;
						} else {
							Map<String, String> result = JsonUtils.fromJson(
									jsonResult,
									new TypeToken<Map<String, String>>() {
									});
							String searchCriteriaFromServer = result.get("success");
							if (TextUtils.isEmpty(searchCriteriaFromServer)) {
								criteria = baseCriteria;
							} else {
								// buildCriteria is called again when the reply arrives, so filter
								// or tab changes made while waiting are included.
								criteria = buildCriteria()
										+ " AND ("
										+ searchCriteriaFromServer
										+ ")";
							}
						}
						queryList(true, false, criteria);
					}
				});
	}

	/**
	 * Offers two sort orders, matched by translated label. Choosing one replaces orderByClause,
	 * updates the footer label, shows a toast and calls onRefresh, which reruns currentCriteria
	 * from the first page.
	 */
	private void showOrderByMenu(final View anchor) {
		orderByOptions = new ArrayList<String>();
		orderByOptions.add(LanguageManager.translate("creatTime"));
		orderByOptions.add(LanguageManager.translate("updateTime"));
		QuickActionPopup2.show(anchor.getContext(),
				anchor, orderByOptions, null, new com.popup.menu.listener.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						String option = orderByOptions.get(position);
						if (option
								.equals(LanguageManager
										.translate("updateTime"))) {
							orderByClause = " order by modifiedOn desc ";
							setOrderLabel(LanguageManager
									.translate("updateTime"));
							ToastUtils
									.showToast(
											activity,
											LanguageManager
													.translate("switchToLastTimeSort"));
							onRefresh();
						} else if (option
								.equals(LanguageManager
										.translate("creatTime"))) {
							orderByClause = " order by createdOn desc ";
							setOrderLabel(LanguageManager
									.translate("creatTime"));
							ToastUtils
									.showToast(
											activity,
											LanguageManager
													.translate("switchToCreatedonSort"));
							onRefresh();
						}
					}
				});
	}

	public void setOrderLabel(String orderName) {
		orderByText.setText(orderName);
	}

	/**
	 * Full-screen popup listing the pools. The empty BitmapDrawable background together with
	 * setOutsideTouchable lets PopupWindow close on touches outside it.
	 */
	private void initPoolSelectPopup() {
		accountPoolPopup = new PopupWindow(this.activity);
		accountPoolPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		accountPoolPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		accountPoolPopup.setBackgroundDrawable(new BitmapDrawable());
		accountPoolPopup.setOutsideTouchable(true);
		accountPoolPopup.setTouchable(true);
		accountPoolPopup.setFocusable(true);
		accountPoolPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		LayoutInflater mInflater = LayoutInflater.from(this.activity);
		View popupView = mInflater
				.inflate(
						R.layout.high_seas_fragment_account_pool_select_layout,
						null);
		accountPoolRootView = popupView
                .findViewById(R.id.high_seas_fragment_account_pool_select_layout_rootview);
		ListView poolListView = (ListView) popupView
                .findViewById(R.id.high_seas_fragment_account_pool_select_layout_listview);
		// Built on the shared highSeas list, so a clicked position indexes the same entry below.
		final AccountPoolPopupAdapter sdapter = new AccountPoolPopupAdapter(
				this.activity, highSeas);
		poolListView.setAdapter(sdapter);
		poolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tabMode = 0;
				sdapter.setSelectPosition(position);
				accountPoolTypeText
						.setText(highSeas.get(position).getHighSeaName());

				highlightTab(typeUnderline);

				// "-1" is the id given to the "all" entry in loadHighSeas, which maps back to the
				// match-all criteria.
				if ("-1".equals(highSeas.get(position).getHighSeaId())) {
					typeCriteria = " (1=1) ";
					// tabCriteria is set to the bare pool condition, so picking a pool drops any
					// status-tab condition; the underline moves back to the type tab to match.
					tabCriteria = typeCriteria;
				} else {
					typeCriteria = " owningHighSea = '" + highSeas.get(position).getHighSeaId() + "' ";
					tabCriteria = typeCriteria;
				}
				queryList(true, false, buildCriteria());
				accountPoolPopup.dismiss();
			}
		});

		accountPoolPopup.setContentView(popupView);

		// The root view fills the screen around the list, so tapping outside the list closes the
		// popup.
		accountPoolRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountPoolPopup.dismiss();
			}
		});
	}

	/**
	 * Hides all three underlines first, so exactly one stays visible whichever tab is passed in.
	 */
	private void highlightTab(TextView underline) {
		typeUnderline.setVisibility(View.INVISIBLE);
		assignedUnderline.setVisibility(View.INVISIBLE);
		undistributedUnderline.setVisibility(View.INVISIBLE);
		underline.setVisibility(View.VISIBLE);
	}

	// silent为false时，刷新完成后提示已是最新
	private void queryList(final boolean silent,
			final boolean nextPage, String criteria) {
		// Stored before paging, so refresh and load more repeat the same criteria, including a
		// text search.
		currentCriteria = criteria;

		// Pages are 20 rows long. After two load-more calls pageStart is 40, and the request asks
		// for rows 40 to 59.
		if (nextPage) {
			this.pageStart = this.pageStart + 20;
		} else {
			this.pageStart = 0;
		}
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(this.pageStart));
		params.put("maxResults", String.valueOf(20));
		params.put("entityName", "AccountPool");
		params.put("criteria", criteria + orderByClause);
		Log.i("TAG", criteria + orderByClause);
		// Every reply branch reaches dismissLoading at the end of the callback.
		DialogUtils.showLoading(this.activity).show();
		HttpUtils.post("mobileApp/queryCustomizableListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonResult) {
						if (JsonUtils.hasError(jsonResult)) {
							ToastUtils
									.showToast(
											activity,
											JsonUtils
													.getMessage(jsonResult));
							// A failed next-page request rolls the offset back by 20, so the next
							// load more asks for the same page again.
							if (nextPage) {
								pageStart = pageStart - 20;
							}
							refreshListView();
						} else if (JsonUtils.hasKey(jsonResult,
								"layoutError")) {
							ToastUtils.showToast(activity,
									JsonUtils.getMessage(jsonResult,
											"layoutError"));
						} else {
							CustomizableListViewJsonEntity list = JsonUtils
									.parseCustomizableListView(jsonResult);
							if (nextPage) {
								// An empty next page shows "noMore". Otherwise the rows are
								// appended. A page with fewer than 20 rows turns load more off.
								if (list.getDataList().size() < 1) {
									ToastUtils
											.showToast(
													getActivity(),
													LanguageManager
															.translate("noMore"));
								} else {
									listData.addAll(list.getDataList());
									adapter.setNewData(listData);
								}
								refreshListView();
								if (list.getDataList().size() < 20) {
									listView.disableLoadMore();
								}
							} else {
								// Only onRefresh, including a sort change, passes silent as false
								// on a first-page query, so only it shows "isNewest".
								if (!silent) {
									ToastUtils
											.showToast(
													getActivity(),
													LanguageManager
															.translate("isNewest"));
								}
								listData = list.getDataList();
								// The adapter is created on the first successful first-page reply.
								// Later replies only hand it new data through setNewData.
								if (adapter == null) {
									adapter = new HighSeasAdapter(
											getActivity(),
											list,
                                            HighSeasFragment.this);
									listView.setAdapter(adapter);
								} else {
									adapter.setNewData(listData);
								}
								refreshListView();
								// A full page of 20 rows means more may follow, so load more is
								// enabled; for example, a reply of 7 rows disables it.
								if (list.getDataList().size() == 20) {
									listView.enableLoadMore();
								} else {
									listView.disableLoadMore();
								}
							}
						}
						DialogUtils.dismissLoading();
					}
				});
	}

	private void loadMobileListFilters() {
		RequestParams params = new RequestParams();
		params.put("entityNames", "AccountPool");
		HttpUtils.post("mobileApp/queryMobileListFilter", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonResult) {
						if (JsonUtils.hasError(jsonResult)) {
							ToastUtils.showToast(activity,
									JsonUtils.getError(jsonResult, ""));
						} else {
                            // The parsed reply replaces the map whole, keyed by entity name.
                            filterMap = new HashMap<String, List<MobileListFilter>>();
							filterMap = JsonUtils
									.fromJson(
											jsonResult,
											new TypeToken<Map<String, List<MobileListFilter>>>() {
											});
						}
					}
				});
	}

	// 执行异步加载获取选项卡类型数据
	private void loadHighSeas() {
		// Sent without parameters. On success it prepends the "all" entry and builds the pool
		// popup; until then the type tab has no popup.
		HttpUtils.post("mobileAccountPool/getOwnHighSeas", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonResult) {
						if (JsonUtils.hasError(jsonResult)) {
							ToastUtils.showToast(activity, JsonUtils.getMessage(jsonResult));
						} else {
							// The spinner-style background is set only once the pools have loaded,
							// marking the tab as a dropdown.
							accountPoolTypeText.setBackgroundResource(R.drawable.my_spinner_bg2);
							highSeas = JsonUtils.fromJson(jsonResult,
									new TypeToken<List<HighSeasEntity>>() {
									});
							// 创建一个“全部”的HighSeasEntity选项 通常对应的是sql: "1=1"
							highSeas.add(
									0,
									new HighSeasEntity(LanguageManager.translate("all"), "-1"));
							initPoolSelectPopup();
						}
					}
				});
	}

	/**
	 * Shared by the pickup and release confirmations. The loading dialog is closed first, whatever
	 * the reply.
	 */
	private void postAccountPoolAction(final String url, final String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		DialogUtils.showLoading(activity).show();
		HttpUtils.post(url, params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String jsonResult) {
				DialogUtils.dismissLoading();
				if (JsonUtils.hasError(jsonResult)) {
					ToastUtils.showToast(activity, JsonUtils.getMessage(jsonResult));
				} else {
					// For the mobileAccountPool/retweet url, the row is dropped locally without a
					// new query. Any other url, such as pickup or release, reloads currentCriteria
					// from offset 0.
					if ("mobileAccountPool/retweet".equals(url)) {
						removeAccountFromList(id);
					} else {
						queryList(true, false, currentCriteria);
					}
					// The confirmation text is read from the reply's "success" key.
					ToastUtils.showToast(activity, JsonUtils.getMessage(jsonResult, "success"));
				}
			}
		});
	}

	/**
	 * Matches rows by their "accountId" value and removes only the first match; a missing id
	 * leaves the list unchanged.
	 */
	private void removeAccountFromList(String accountId) {
		for (Map<String, String> data : listData) {
			if (accountId.equals(data.get("accountId"))) {
				// Breaking right after the removal means the for-each loop never continues over
				// the changed list, which would throw ConcurrentModificationException.
				listData.remove(data);
				adapter.setNewData(listData);
				break;
			}
		}
	}

	private void initFilterPopup() {
		// Sizes the panel from the screen: width minus 100 px, height minus the title bar and
		// status bar. For example, 1080x1920 with a 144 px title and 72 px status bar gives
		// 980x1704.
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// Get title bar height
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measures with UNSPECIFIED specs because the title bar has not been laid out yet at this
		// point in onCreateView.
		titleLayout.measure(w, h);
		titleBarHeight = titleLayout.getMeasuredHeight();
		View windowContentView = getActivity().getLayoutInflater().inflate(
                R.layout.generic_list_fragment_filter_activity, null);
		filterPopup = new PopupWindow(windowContentView, dm.widthPixels - 100, dm.heightPixels - titleBarHeight - getStatusBarHeight());
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		filterPopup.setOutsideTouchable(true);
		filterPopup.setTouchable(true);
		filterPopup.setFocusable(true);
		filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		filterPopup.setAnimationStyle(R.style.filter_view_anim_style);
		// Dismissal calls onDismiss on this fragment, which undoes the dimming applied when the
		// panel opened.
		filterPopup.setOnDismissListener(this);
		filterContainer = (LinearLayout) windowContentView
                .findViewById(R.id.generic_filter_activity_content);
		filterClearButton = (RelativeLayout) windowContentView
                .findViewById(R.id.generic_filter_activity_clear_btn);
		filterCancelButton = (RelativeLayout) windowContentView
                .findViewById(R.id.generic_filter_activity_cancel_btn);
		filterSureButton = (RelativeLayout) windowContentView
                .findViewById(R.id.generic_filter_activity_sure_btn);
		filterAddItemsButton = (RelativeLayout) windowContentView
                .findViewById(R.id.generic_filter_activity_add_filter_items);

		filterCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterPopup.dismiss();
			}
		});
		// Clears the inputs and both the saved filter and the panel criteria, then queries. The
		// pool and tab choice is kept.
		filterClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilters();
				filterPopup.dismiss();
				rootView.invalidate();
				titleText
						.setText(getString(R.string.event_list_inform_all));
				filterCriteria = "";
				searchCriteria = "";
				queryList(true, false, buildCriteria());
			}
		});
		// applyFilters closes the panel only if at least one condition was entered.
		filterSureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyFilters();
			}
		});
		// Sends the current shown and hidden field lists. The result comes back as request code
		// 1001, whose branch saves the choice and rebuilds the panel.
		filterAddItemsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CustomAddFilterItemsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("searchFieldsList", searchFields); // 初始化搜索页面字段列表 searchFields   已选择的
				bundle.putSerializable("noSearchFieldsList", noSearchFields); // 初始化非搜索页面字段列表 noSearchFields 未选择的
				bundle.putBoolean("isAccountPage", false);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				ActivityTransitions.applyOpenTransition(getActivity());
			}
		});
		// 生成过滤列表
		loadSearchFields();
	}

	// 加载搜索字段
	private void loadSearchFields() {
		// Asynchronous. allFields, searchFields and noSearchFields stay at their previous values
		// until it returns.
		RequestParams params = new RequestParams();
		params.put("entity", "AccountPool");
		HttpUtils.post("mobileApp/getSearchFieldsInMobile", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String jsonResult) {
				if (JsonUtils.hasError(jsonResult)) {
					ToastUtils.showToast(activity, JsonUtils.getMessage(jsonResult));
					return;
				}
				allFields = JsonUtils.fromJson(jsonResult,
						new TypeToken<ArrayList<CustomizableLayoutField>>() {
						});
				if (allFields == null) {
					return;
				}
				// 初始化搜索页面字段类别
				String searchFieldsStr = searchPrefs.getString(WiseApplication.getUserId() + "saveSearchFields",
                        null);
				ArrayList<CustomizableLayoutField> searchList = new ArrayList<CustomizableLayoutField>();
				ArrayList<CustomizableLayoutField> noSearchList = new ArrayList<CustomizableLayoutField>();
				// Saved names are split on "$$$", escaped because "$" is a regex anchor. Shown
				// fields follow the saved order, and saved names with no matching field are
				// skipped. For example, saved "a$$$c" with fields a, b and c gives shown [a, c]
				// and hidden [b].
				if (searchFieldsStr != null && searchFieldsStr.length() > 0) {
					String[] fieldsStr = searchFieldsStr.split("\\$\\$\\$");
					for (int i = 0; i < fieldsStr.length; i++) {
						for (int j = 0; j < allFields.size(); j++) {
							if (fieldsStr[i].equals(allFields.get(j).getFieldName())) { // fieldsStr[i]是已经选中的搜索项
								searchList.add(allFields.get(j)); // searchList 被选中的搜索项
							} else {
								// 过滤掉所有allField中重复的fields
								if (!noSearchList.contains(allFields.get(j))) {
									noSearchList.add(allFields.get(j));
								}
							} // 这个循环结束后，searchList为选中的项，noSearchList为所有项
						}
					}
					// The nested loop also puts selected fields into noSearchList when comparing
					// them with other saved names, so they are removed here.
					noSearchList.removeAll(searchList); // 从所有项删除选中的项
				} else { // 过滤器为空时，默认构建前5项为搜索项
					// With no saved choice, the first five fields (indices 0 to 4) are shown. For
					// example, seven fields give five shown and two hidden.
					for (int i = 0; i < allFields.size(); i++) {
						if (i > 4) {
							noSearchList.add(allFields.get(i));
						} else {
							searchList.add(allFields.get(i));
						}
					}
				}
				searchFields = searchList;
				noSearchFields = noSearchList;
				buildFilterItems(searchFields); // 得到搜索列表
			}
		});
	}

	/**
	 * Chooses a builder by field type. "PickList" is compared case-sensitively and the other types
	 * ignore case. Numeric types get a from/to range, and any unknown type falls back to a text
	 * input.
	 */
	private void buildFilterItems(ArrayList<CustomizableLayoutField> fields) {
		List<String> picklistFieldNames = new ArrayList<String>();
		StringBuffer pickListBuffer = new StringBuffer();
		for (CustomizableLayoutField field : fields) {
			// Stops if the fragment has been detached, since inflating the rows needs the
			// activity.
			if (getActivity() == null) { // 如果activity销毁就退出
				break;
			}
			if (field.getFieldType().equals("PickList")) {
				pickListBuffer.append(field.getFieldName() + ",");
				picklistFieldNames.add(field.getFieldName());
				// The options are stored before addPickListGroup, which reads them to build its
				// rows.
				pickListEntries.put(field.getFieldName(), field.getListEntries());
				addPickListGroup(field);
			} else if ("phone".equalsIgnoreCase(field.getFieldType())
					|| "qq".equalsIgnoreCase(field.getFieldType())
					|| "weibo".equalsIgnoreCase(field.getFieldType())
					|| "wechat".equalsIgnoreCase(field.getFieldType())
					|| "url".equalsIgnoreCase(field.getFieldType())
					|| "email".equalsIgnoreCase(field.getFieldType())
					|| "Text".equalsIgnoreCase(field.getFieldType())
					|| "location".equalsIgnoreCase(field.getFieldType())
					|| "TextArea".equalsIgnoreCase(field.getFieldType())) {
				addTextFilter(field);
			} else if ("Date".equalsIgnoreCase(field.getFieldType())) {
				addDateFilter(field, false);
			} else if ("DateTime".equalsIgnoreCase(field.getFieldType())) {
				addDateFilter(field, true);
			} else if ("Lookup".equalsIgnoreCase(field.getFieldType())) {
				addLookupFilter(field);
			} else if ("int".equalsIgnoreCase(field.getFieldType())
					|| "decimal".equalsIgnoreCase(field.getFieldType())
					|| "money".equalsIgnoreCase(field.getFieldType())
					|| "percent".equalsIgnoreCase(field.getFieldType())) {
				addPickListFilter(field);
			} else {
				addTextFilter(field);
			}
		}
	}

	/**
	 * Joins one picklist field's options with "or" inside parentheses and joins all conditions
	 * with "and". For example, status options 1 and 2 plus name text ab give "((status =1) or
	 * (status =2)) and (name like '%ab%')"; the order follows map iteration.
	 */
	public void applyFilters() {
		StringBuffer sql = new StringBuffer();
		List<String> criteriaList = new ArrayList<String>();
		// PickList Filter
		for (String fieldName : pickListSelections.keySet()) {
			if (pickListSelections.get(fieldName).size() > 0) {
				sql.delete(0, sql.length());
				sql.append("(");
				for (String option : pickListSelections.get(fieldName)) {
					sql.append(option).append(" or ");
				}
				// Removes the trailing " or ", which is 4 characters.
				sql.delete(sql.length() - 4, sql.length());
				sql.append(")");
				criteriaList.add(sql.toString());
			}
		}
		// Text Filter
		for (String fieldName : textFilterInputs.keySet()) {
			// Quotes are doubled before the text goes into the quoted like pattern.
			String filterText = textFilterInputs.get(fieldName).getText().toString().replace("'", "''");
			if (filterText != null && !"".equals(filterText)) {
				sql.delete(0, sql.length());
				sql.append("(");
				sql.append(fieldName + " like " + "'%" + filterText + "%'");
				sql.append(")");
				criteriaList.add(sql.toString());
			}
		}
		// DateTime From Filter
		for (String fieldName : dateFromInputs.keySet()) {
			String filterText = dateFromInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				sql.delete(0, sql.length());
				// The from bound is strict and the to bound inclusive, so a range covers values
				// after from, up to and including to. Dates are quoted and numbers are not.
				sql.append("(" + fieldName + " > " + "'" + filterText + "')");
				criteriaList.add(sql.toString());
			}
		}
		// DateTime To Filter
		for (String fieldName : dateToInputs.keySet()) {
			String filterText = dateToInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				sql.delete(0, sql.length());
				sql.append("(" + fieldName + " <= " + "'" + filterText + "')");
				criteriaList.add(sql.toString());
			}
		}
		// Lookup Filter
		for (String fieldName : lookupValues.keySet()) {
			String value = lookupValues.get(fieldName);
			if (value != null && !"".equals(value)) {
				sql.delete(0, sql.length());
				// Compares against the stored record id, not the display text in the lookup input.
				sql.append("(" + fieldName + " = " + "'" + value + "')");
				criteriaList.add(sql.toString());
			}
		}
		// Number From Filter
		for (String fieldName : numberFromInputs.keySet()) {
			String filterText = numberFromInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				sql.delete(0, sql.length());
				sql.append("(" + fieldName + " > " + filterText + ")");
				criteriaList.add(sql.toString());
			}
		}
		// Number To Filter
		for (String fieldName : numberToInputs.keySet()) {
			String filterText = numberToInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				sql.delete(0, sql.length());
				sql.append("(" + fieldName + " <= " + filterText + ")");
				criteriaList.add(sql.toString());
			}
		}
		// Generate Criteria
		sql.delete(0, sql.length());
		for (String criteria : criteriaList) {
			sql.append(criteria + " and ");
		}
		// With no conditions, a toast is shown, the panel stays open and searchCriteria is left
		// unchanged. Otherwise searchCriteria is replaced, the filter label turns blue, the list
		// reloads and the panel closes.
		if (sql.length() != 0) {
			// Removes the trailing " and ", which is 5 characters.
			sql.delete(sql.length() - 5, sql.length());
			filterButtonText.setTextColor(getResources().getColor(R.color.baby_blue));
			searchCriteria = sql.toString();
			queryList(true, false, buildCriteria());
			filterPopup.dismiss();
		}  else {
			ToastUtils.showToast(getActivity(), LanguageManager.translate("pleaseSelectFilter"));
		}
	}

	/**
	 * 功能描述：重置各筛选条件
	 */
	private void resetFilters() {
		// 重置搜索的值，设置为false
		pickListCheckStates.clear();
		// Rebuilds an all-false state map for each shown picklist field, so the next tap on any
		// option checks it. The sizes come from pickListEntries, so that map must still hold each
		// of those fields.
		for (CustomizableLayoutField field : searchFields) {
			if (field.getFieldType().equals("PickList")) {
				Map<Integer, Boolean> states = new HashMap<Integer, Boolean>();
				for (int j = 0; j < pickListEntries.get(field.getFieldName()).size(); j++) {
					states.put(j, false);
				}
				pickListCheckStates.put(field.getFieldName(), states);
			}
		}
		// Resets every option row's icon to unchecked to match the rebuilt states.
		for (String fieldName : pickListLayouts.keySet()) {
			for (int i = 0; i < pickListLayouts.get(fieldName).getChildCount(); i++) {
				ImageView option = (ImageView) pickListLayouts.get(fieldName)
						.getChildAt(i).findViewById(R.id.account_filter_item_btn);
				setIconDrawable(option, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
			}
		}
		// With the selections cleared, applyFilters produces no picklist conditions until options
		// are tapped again.
		pickListSelections.clear();
		// 重置文本输入框的值。设置为空
		for (String fieldName : textFilterInputs.keySet()) {
			String filterText = textFilterInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				textFilterInputs.get(fieldName).setText("");
			}
		}
		for (String fieldName : dateFromInputs.keySet()) {
			String filterText = dateFromInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				dateFromInputs.get(fieldName).setText("");
			}
		}
		for (String fieldName : dateToInputs.keySet()) {
			String filterText = dateToInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				dateToInputs.get(fieldName).setText("");
			}
		}
		for (String fieldName : numberFromInputs.keySet()) {
			String filterText = numberFromInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				numberFromInputs.get(fieldName).setText("");
			}
		}
		for (String fieldName : numberToInputs.keySet()) {
			String filterText = numberToInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				numberToInputs.get(fieldName).setText("");
			}
		}
		for (String fieldName : lookupInputs.keySet()) {
			String filterText = lookupInputs.get(fieldName).getText().toString();
			if (filterText != null && !"".equals(filterText)) {
				lookupInputs.get(fieldName).setText("");
			}
		}
		// Lookup ids are cleared together with their display text; the caller runs any new query.
		lookupValues.clear();
		filterButtonText.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * 功能描述：为图标设置样式
	 */
	private void setIconDrawable(final ImageView iconImageView,
                                 final com.teldarel.font.IconFonts.IconGlyph icon) {
		// A new drawable is made on each call: dark gray, size 32, alpha 200. The field keeps only
		// the most recent one.
		iconDrawable = new com.teldarel.font.IconDrawable(getActivity(), icon);
		iconDrawable.setColorRes(R.color.dark_gray_noalpha)
                .setSize(32).setAlpha(200);
		iconImageView.setBackgroundDrawable(iconDrawable);
	}

	// 添加数字类型的筛选项（可展开的区间输入）
	private void addPickListFilter(final CustomizableLayoutField field) {
		final View pickListFilterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_picklist_build_layout, null);
		// Left Label
		final TextView fieldNameText = (TextView) pickListFilterView
                .findViewById(R.id.generic_filter_activity_type_tv);
		// Arrow Icon
		final ImageView arrow = (ImageView) pickListFilterView
                .findViewById(R.id.generic_filter_activity_type_arrow);
		// Data Layout
		final LinearLayout dataLayout = (LinearLayout) pickListFilterView
                .findViewById(R.id.generic_filter_activity_type_content_lay);
		fieldNameText.setText(field.getDisplayLabel());
		setIconDrawable(arrow, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);
		filterContainer.addView(pickListFilterView);
        // Registers the from and to inputs under the field name, so applyFilters and resetFilters
        // can reach them.
        addNumberFilter(field.getFieldName(), dataLayout);
		pickListFilterView.setOnClickListener(new FilterToggleListener(
				dataLayout, arrow
		));
	}

	/**
	 * The number layout reuses the date layout's ids. Tapping either surrounding area focuses its
	 * input and raises the keyboard.
	 */
	private void addNumberFilter(final String fieldName,
			final LinearLayout dataLayout) {
		View numberFilterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_fragment_custom_filter_number_build_layout, null);
		// From and To data
		final EditText fromNumberEditText = (EditText) numberFilterView
				.findViewById(R.id.custom_filter_view_start_time_tv);
		final EditText toNumberEditText = (EditText) numberFilterView
				.findViewById(R.id.custom_filter_view_end_time_tv);

		// Layouts for From and To data
		RelativeLayout fromNumberLayout = (RelativeLayout) numberFilterView
				.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout toNumberLayout = (RelativeLayout) numberFilterView
				.findViewById(R.id.custom_filter_view_end_time_lay);
		dataLayout.addView(numberFilterView);
		numberFromInputs.put(fieldName, fromNumberEditText);
		numberToInputs.put(fieldName, toNumberEditText);

		fromNumberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromNumberEditText.requestFocus();
				HighSeasFragment.showKeyboard(getActivity(), fromNumberEditText);
			}
		});
		toNumberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toNumberEditText.requestFocus();
				HighSeasFragment.showKeyboard(getActivity(), toNumberEditText);
			}
		});
	}

	/**
	 * A text row that opens the lookup list under request code 2000. The reply with result code
	 * 2001 fills the display text and stores the id in lookupValues.
	 */
	private void addLookupFilter(final CustomizableLayoutField field) {
		final View textFilterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_text_build_layout, null);
		final TextView fieldNameText = (TextView) textFilterView
                .findViewById(R.id.generic_filter_text_type_tv);
		final EditText fieldValueText = (EditText) textFilterView
                .findViewById(R.id.generic_filter_activity_text_type_area_et);
		fieldNameText.setText(field.getDisplayLabel());
		filterContainer.addView(textFilterView);
		lookupInputs.put(field.getFieldName(), fieldValueText);
		fieldValueText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN starts the activity, so one touch opens it once. Returning
				// false lets the EditText still handle the event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent selectLookupIntent = new Intent(
							v.getContext(),
							LookupEntityListActivity.class);
					selectLookupIntent.putExtra("field", field.getFieldName());
					selectLookupIntent.putExtra("lookupEntity", field.getLookupEntity());
					selectLookupIntent.putExtra("lookupShowFields", field.getLookupShowFields());
					selectLookupIntent.putExtra("fieldMapping", (Serializable) field.getFieldMapping());
					selectLookupIntent.putExtra("EntityName", "AccountPool");
					startActivityForResult(selectLookupIntent, 2000);
				}
				return false;
			}
		});
	}

	/**
	 * Collapsible row with from/to inputs. withTime is passed to the picker to choose between
	 * date-only and date-time values.
	 */
	private void addDateFilter(final CustomizableLayoutField field, final boolean withTime) {
		final View dateFilterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_picklist_build_layout, null);
		// Left Label
		final TextView fieldNameText = (TextView) dateFilterView
                .findViewById(R.id.generic_filter_activity_type_tv);
		// Arrow Icon
		final ImageView arrow = (ImageView) dateFilterView
                .findViewById(R.id.generic_filter_activity_type_arrow);
		// Data Layout
		final LinearLayout dataLayout = (LinearLayout) dateFilterView
                .findViewById(R.id.generic_filter_activity_type_content_lay);
		// Selected Value Label
		final TextView valueText = (TextView) dateFilterView
                .findViewById(R.id.generic_filter_activity_type_content);
		fieldNameText.setText(field.getDisplayLabel());
		setIconDrawable(arrow, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);
		filterContainer.addView(dateFilterView);
		addDateTimeInputs(field.getFieldName(), dataLayout, withTime);
		dateFilterView.setOnClickListener(new FilterToggleListener(dataLayout,
                arrow));
	}

	/**
	 * Tapping a from or to area fills its input through PickerUtils and shows its clear icon. The
	 * clear icon empties the input and hides itself, so applyFilters skips that bound.
	 */
	private void addDateTimeInputs(final String fieldName,
			final LinearLayout dataLayout, final boolean withTime) {
		View dateTimeView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_fragment_custom_filter_datetime_build_layout, null);
		// From and To data
		final EditText fromTimeEditText = (EditText) dateTimeView
				.findViewById(R.id.custom_filter_view_start_time_tv);
		final ImageView fromTimeClearImageView = (ImageView) dateTimeView
				.findViewById(R.id.custom_filter_view_start_time_clear_btn);
		final EditText toTimeEditText = (EditText) dateTimeView
				.findViewById(R.id.custom_filter_view_end_time_tv);
		final ImageView toTimeClearImageView = (ImageView) dateTimeView
				.findViewById(R.id.custom_filter_view_end_time_clear_btn);

		// Layouts for From and To data
		RelativeLayout fromTimeLayout = (RelativeLayout) dateTimeView
				.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout toTimeLayout = (RelativeLayout) dateTimeView
				.findViewById(R.id.custom_filter_view_end_time_lay);
		dataLayout.addView(dateTimeView);
		dateFromInputs.put(fieldName, fromTimeEditText);
		dateToInputs.put(fieldName, toTimeEditText);

		fromTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerUtils.fillCurrentTime(getActivity(), withTime,
						fromTimeEditText);
				fromTimeClearImageView.setVisibility(View.VISIBLE);
			}
		});
		fromTimeClearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromTimeClearImageView.setVisibility(View.INVISIBLE);
				fromTimeEditText.setText("");
			}
		});
		toTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerUtils.fillCurrentTime(getActivity(), withTime,
						toTimeEditText);
				toTimeClearImageView.setVisibility(View.VISIBLE);
			}
		});
		toTimeClearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toTimeClearImageView.setVisibility(View.INVISIBLE);
				toTimeEditText.setText("");
			}
		});
	}

	/**
	 * Adds one row per option, all starting unchecked. A field with no options gets no entry in
	 * pickListLayouts, so resetFilters has no rows to reset for it.
	 */
	private void addPickListGroup(final CustomizableLayoutField field) {
		final View pickListFilterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_picklist_build_layout, null);
		// Left Label
		final TextView fieldNameText = (TextView) pickListFilterView
                .findViewById(R.id.generic_filter_activity_type_tv);
		// Arrow Icon
		final ImageView arrow = (ImageView) pickListFilterView
                .findViewById(R.id.generic_filter_activity_type_arrow);
		// Data Layout
		final LinearLayout dataLayout = (LinearLayout) pickListFilterView
                .findViewById(R.id.generic_filter_activity_type_content_lay);
		// Selected Value Label
		final TextView valueText = (TextView) pickListFilterView
                .findViewById(R.id.generic_filter_activity_type_content);
		fieldNameText.setText(field.getDisplayLabel());
		setIconDrawable(arrow, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);
		filterContainer.addView(pickListFilterView);
		Map<Integer, Boolean> states = new HashMap<Integer, Boolean>();
		for (int i = 0; i < pickListEntries.get(field.getFieldName()).size(); i++) {
			states.put(i, false);
			addPickListItem(field.getFieldName(), dataLayout, i);
			pickListLayouts.put(field.getFieldName(), dataLayout);
		}
		pickListCheckStates.put(field.getFieldName(), states);
		pickListFilterView.setOnClickListener(new FilterToggleListener(
				dataLayout, arrow
		));
	}

	/**
	 * 功能描述：添加文本类型的筛选输入框
	 */
	private void addTextFilter(final CustomizableLayoutField field) {
		final View textFilterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.generic_list_fragment_filter_text_build_layout, null);
		final TextView fieldNameText = (TextView) textFilterView
                .findViewById(R.id.generic_filter_text_type_tv);
		final EditText fieldValueText = (EditText) textFilterView
                .findViewById(R.id.generic_filter_activity_text_type_area_et);

		fieldNameText.setText(field.getDisplayLabel());

		filterContainer.addView(textFilterView);
		textFilterInputs.put(field.getFieldName(), fieldValueText); // Map
																	// <accountname,
																	// accountnameEditText>
	}

	// 几个picklist  最初始的原状  
	private void addPickListItem(final String fieldName,
			final LinearLayout dataLayout, final int i) {
		final View pickListItemView = LayoutInflater.from(getActivity())
                .inflate(R.layout.account_filter_item_view, null);
		final TextView pickListItemText = (TextView) pickListItemView
                .findViewById(R.id.account_filter_item_tv);
		final ImageView checkImageView = (ImageView) pickListItemView
                .findViewById(R.id.account_filter_item_btn);
		pickListItemText.setText(pickListEntries.get(fieldName).get(i).getLabel());
		setIconDrawable(checkImageView, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
		pickListItemView.setTag(fieldName + ","
				+ pickListEntries.get(fieldName).get(i).getValue());
		dataLayout.addView(pickListItemView);
		pickListItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePickListItem(v, fieldName, i);
			}
		});
	}

	/**
	 * Hides the keyboard, reads the option from the row tag, flips its checked state and adds or
	 * removes the matching condition.
	 */
	private void togglePickListItem(final View v, final String fieldName,
			final int i) {
		hideKeyboard(v);
		String fieldAndValue = (String) v.getTag();
		String value = fieldAndValue.split(",")[1];
		Set<String> valueIds = pickListSelections.get(fieldName);
		Set<String> emptySet = new HashSet<String>();
		// A missing or empty set is replaced by a new set before being stored back under this
		// field.
		if (valueIds == null || valueIds.size() == 0) {
			valueIds = emptySet;
		}
		if (fieldAndValue.split(",")[0].equals(fieldName)) {
			if (toggleCheckState(v, fieldName, i)) {
				// For field status and value 3 the condition is "(status =3)". Adding and removing
				// must build identical text, or an unchecked option would stay in the set.
				valueIds.add("(" + fieldName + " =" + value + ")");
			} else {
				valueIds.remove("(" + fieldName + " =" + value + ")");
			}
		}
		pickListSelections.put(fieldName, valueIds);
	}

	/**
	 * Reads the stored state for option i, flips it, swaps the icon to match and returns the new
	 * state.
	 */
	private boolean toggleCheckState(final View v, final String fieldName,
			final int i) {
		ImageView checkImageView = (ImageView) v
                .findViewById(R.id.account_filter_item_btn);
		checkState = pickListCheckStates.get(fieldName).get(i).booleanValue();
		if (!checkState) {
			setIconDrawable(checkImageView, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
			checkState = true;
			pickListCheckStates.get(fieldName).put(i, checkState);
		} else {
			setIconDrawable(checkImageView, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
			checkState = false;
			pickListCheckStates.get(fieldName).put(i, checkState);
		}
		return checkState;
	}

	private void hideKeyboard(View view) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Static so it can be called with any Context; it asks the input method to show the keyboard
	 * for the given view.
	 */
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Filter field choice: the returned names are joined with "$$$" and saved for this user.
		// For example, Test1 and Test2 become "Test1$$$Test2$$$", trimmed to "Test1$$$Test2". An
		// empty choice saves "" and shows a toast.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			ArrayList<CustomizableLayoutField> backFields = (ArrayList<CustomizableLayoutField>) data
                    .getSerializableExtra("backFieldsList");
			StringBuffer fields = new StringBuffer();
			for (CustomizableLayoutField f : backFields) {
				fields.append(f.getFieldName() + "$$$"); // 将要保存的搜索项拼接成字符串
			} // Test1$$$Test2$$$Test3
			// 保存筛选内容,如果筛选的内容大于零，则删除最后的$号
			if (fields.length() > 3) {
				fields.delete(fields.length() - 3, fields.length()); // 删除最后的$号
			} else {
				fields.append("");
				ToastUtils.showToast(getActivity(),
						LanguageManager.translate("currFilterSetIsEmpty")); // 当前过滤器设置内容为空！
			}

			// 将已经选中的字段名保存到SharedPreferences里面
			searchPrefsEditor.putString(
					WiseApplication.getUserId() + "saveSearchFields",
					fields.toString()); // Test1$$$Test2$$$Test3
			// commit writes synchronously, so loadSearchFields sees the new choice on the next
			// load.
			searchPrefsEditor.commit(); // 提交数据

			// 根据已选中的数据筛选数据搜索项
			ArrayList<CustomizableLayoutField> searchList = new ArrayList<CustomizableLayoutField>();
			ArrayList<CustomizableLayoutField> noSearchList = new ArrayList<CustomizableLayoutField>();
			// Same partition as in loadSearchFields, ordered by the returned list.
			for (CustomizableLayoutField f : backFields) {
				for (int i = 0; i < allFields.size(); i++) {
					if (f.getFieldName().equals(
							allFields.get(i).getFieldName())) {
						searchList.add(allFields.get(i));
					} else {
						// 过虑掉所有allField中重复的fields
						if (!noSearchList.contains(allFields.get(i))) {
							noSearchList.add(allFields.get(i));
						}
					}
				}
			}
			noSearchList.removeAll(searchList); // 所有筛选项与已选择过滤项取差集
			searchFields = searchList; // 获取筛选的项
			noSearchFields = noSearchList; // 未筛选项

			// 当返回不选中任何搜索项时，空集合也要把noSearchList填充完，否则上一次被选中的过滤项还会被认为是本次未选中的
			if (backFields.size() == 0) {
				noSearchFields.addAll(allFields);
			}
			// 重置被筛选的项
			pickListEntries.clear();
			pickListCheckStates.clear();
			pickListLayouts.clear();
			textFilterInputs.clear();
			dateFromInputs.clear();
			dateToInputs.clear();
			numberFromInputs.clear();
			numberToInputs.clear();
			lookupInputs.clear();
			lookupValues.clear();
			pickListSelections.clear();
			filterContainer.removeAllViews();
			buildFilterItems(backFields);
		} else if ((requestCode == 6020 && resultCode == 6010)
				|| resultCode == 6606) {
			queryList(true, false, currentCriteria);
		} else if (requestCode == 6020 && resultCode == 3106) {
			String entityId = data.getStringExtra("entityId");
			removeAccountFromList(entityId);
		} else if (resultCode == 2001) {
			String fieldName = data.getStringExtra("field");
			String refID = data.getStringExtra("idValue");
			String refContent = data.getStringExtra("fieldValue");
			@SuppressWarnings("unused")
			HashMap<String, String> kvs = (HashMap<String, String>) data
                    .getSerializableExtra("backfillData");
			for (String field : lookupInputs.keySet()) {
				if (field.equals(fieldName)) {
					if (refID != null && !"".equals(refID)) {
						lookupInputs.get(field).setText(refContent);
						lookupValues.put(field, refID);
					}
				}
			}
		} else if (requestCode == 6030 && resultCode == Activity.RESULT_OK) {
			String accountPoolId = data.getStringExtra("accountPoolId");
			if (!StringUtils2.isEmpty(accountPoolId)) {
				removeAccountFromList(accountPoolId);
			}
		}
	}

	/**
	 * Non-silent first-page reload of currentCriteria, so the "isNewest" toast appears.
	 */
	@Override
	public void onRefresh() {
		queryList(false, false, currentCriteria);
	}

	/**
	 * Requests the next page of the same criteria; queryList moves the offset forward by 20.
	 */
	@Override
	public void onLoadMore() {
		queryList(false, true, currentCriteria);
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the current time as the refresh
	 * time.
	 */
	private void refreshListView() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	/**
	 * Only filterPopup registers this listener, so this undoes the dimming set when the filter
	 * panel opens.
	 */
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams params = this.activity.getWindow()
				.getAttributes();
		params.alpha = 1f;
		this.activity.getWindow().setAttributes(params);
	}

	/**
	 * Each instance keeps its own expanded flag, starting false, and flips the panel's visibility
	 * and the arrow glyph on every tap.
	 */
	class FilterToggleListener implements View.OnClickListener {
		private LinearLayout panelLayout;
		private ImageView arrowIcon;
		private boolean expanded = false;

		public FilterToggleListener(LinearLayout panelLayout,
				ImageView arrowIcon) {
			super();
			this.panelLayout = panelLayout;
			this.arrowIcon = arrowIcon;
		}

		@Override
		public void onClick(View v) {
			if (expanded) {
				panelLayout.setVisibility(View.GONE);
				setIconDrawable(arrowIcon, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);
				expanded = false;
			} else {
				panelLayout.setVisibility(View.VISIBLE);
				setIconDrawable(arrowIcon, com.teldarel.font.IconFonts.IconGlyph.fa_angle_up);
				expanded = true;
			}
		}
	}

	/**
	 * Reads the platform dimension "status_bar_height" from the android package and returns it in
	 * pixels.
	 */
	private int getStatusBarHeight() {
		Resources resources = getActivity().getResources();
		int statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen",
				"android"));
		Log.v("dbw", "Status height:" + statusBarHeight);
		return statusBarHeight;
	}

	// ****************************************************** interface method
	@Override
	public void onClaimClick(final String id) {
		// Asks for confirmation first; only the confirm button posts the pickup, after which the
		// list reloads.
		DialogUtils
				.showConfirmDialog(
						this.activity,
						LanguageManager.translate("confirmPickUp"),
						null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								postAccountPoolAction(
										"mobileAccountPool/pickup", id);
							}
						}).show();
	}

	/**
	 * Opens the transfer screen under request code 6030; a RESULT_OK reply removes the row.
	 */
	@Override
	public void onTransferClick(String id) {
		Intent intent = new Intent(activity, TurnToCustomerActivity.class);
		intent.putExtra("AccountPoolId", id);
		startActivityForResult(intent, 6030);
	}

	/**
	 * Asks for confirmation first, then posts the release, after which the list reloads.
	 */
	@Override
	public void onReleaseClick(final String id) {
		DialogUtils
				.showConfirmDialog(
						this.activity,
						LanguageManager.translate("confirmFreed") + "？",
						null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								postAccountPoolAction(
										"mobileAccountPool/release", id);
							}
						}).show();
	}

	/**
	 * Opens the record page under request code 6020. Its reply codes 6010 and 3106 reload the list
	 * or drop the row.
	 */
	@Override
	public void onCardClick(String id) {
		Intent intent = new Intent(activity, GenericHomePageActivity.class);
		intent.putExtra("entityId", id);
		intent.putExtra("entityName", "AccountPool");
		startActivityForResult(intent, 6020);
	}

}
