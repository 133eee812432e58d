/*
 * Shows the approval list screen: three tabs, a status menu, a sort menu and a slide-in filter
 * panel all turn into a SQL-like criteria string that is posted to the list endpoint with paging.
 * onActivityCreated loads privileges and the saved sort order, builds the filter panel from
 * server-supplied search fields and runs the first loadList. Pull-to-refresh and load-more rebuild
 * the criteria from currentTab, the status label text and filterCriteria. lastCriteria keeps the
 * last query without the filter prefix so sorting and filtering can be combined later. Each row is
 * bound through an adapter callback and a map of per-control click listeners. Results from child
 * screens come back through onActivityResult and trigger a reload.
 */
package com.velnorel.android.activity.common;

import android.text.TextUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.approval.ApprovalSearchActivity;
import com.velnorel.android.activity.crm.approval.NewApprovalActivity;
import com.velnorel.android.activity.crm.approval.SendToNextApproverActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.activity.dragsort.CustomAddFilterItemsActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.RelateRecordInfo;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.VoiceIconAnimator;
import com.velnorel.android.utils.VoicePlayer;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.ui.RichListViews;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.VoiceView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import com.chat.emoji.EmojiManager;
import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.xclcharts.common.DensityUtil;

/**
 * 审批的界面
 */
public class ApprovalFragment extends Fragment implements XListView.XListViewListener {

	/**
	 * One preferences file holds both the saved filter-field list and the sort order, each under a
	 * key prefixed with the current user id. onAttach opens it, so it is usable from then on.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Created lazily on the first progress callback of an attachment download and dismissed when
	 * the download ends, so at most one dialog is shown per download.
	 */
	private Dialog downloadDialog;
	private DynamicListViewAdapter approvalAdapter;
	/**
	 * Set in onAttach by casting the host activity, so the fragment can only be hosted by a
	 * MainWorkActivity; the cast throws otherwise.
	 */
	private MainWorkActivity activity;
	private DynamicListViewJsonEntity listEntity;
	/**
	 * Rows currently in the list. loadList takes them from the first page, loadMoreItems appends
	 * later pages, refreshItems replaces them and removeApprovalFromList deletes one entry in
	 * place.
	 */
	private List<Map<String, String>> items;
	private IconDrawable iconDrawable;

	/** 选择项 */
	private PopupWindow filterPopup;
	private RelativeLayout topBar;
	private FrameLayout maskLayout;
	private List<CreateEventItemInfo> typeMenuItems;

	/**
	 * Both come from the fragment arguments. When both are non-null the tab bar, footer and status
	 * picker are hidden, and homeFilterSql becomes the base criteria for the first load and for
	 * the all tab in refresh and load-more.
	 */
	private String homeFilterSql;
	private String homeFilterName;

	private TextView titleView;
	private LinearLayout footerLayout;
	private View footerSplit;
	private LinearLayout allTypeLayout;

	private VoicePlayer voicePlayer;
	private VoiceIconAnimator voiceIcon;

	/**筛选字段的内容*/
	private LinearLayout filterContent;
	private RelativeLayout filterClearBtn;
	private RelativeLayout filterCancelBtn;
	private RelativeLayout filterSureBtn;
	private RelativeLayout filterAddItemsBtn;

	/** 存储筛选字段集合*/
	private ArrayList<CustomizableLayoutField> selectedFilterFields = new ArrayList<CustomizableLayoutField>();
	private ArrayList<CustomizableLayoutField> unselectedFilterFields = new ArrayList<CustomizableLayoutField>();
	private ArrayList<CustomizableLayoutField> searchFields;

	/**
	 * For each pick-list field, the set of clauses such as "(status =3)" for the options the user
	 * has ticked; applyFilters ORs each set into one group.
	 */
	private Map<String, Set<String>> selectedPickValues = new HashMap<String, Set<String>>();
	/**
	 * For each pick-list field, a map from option position to ticked state. togglePickOption flips
	 * it and resetFilters rebuilds it with every entry false.
	 */
	private Map<String, Map<Integer, Boolean>> pickListChecked = new HashMap<String, Map<Integer, Boolean>>();
	/** 筛选输入框 */
	private Map<String, EditText> textFilterInputs = new HashMap<String, EditText>();
	/**
	 * The layout that holds each pick-list field's option rows; resetFilters walks its children to
	 * put every checkbox icon back to unticked.
	 */
	private Map<String, LinearLayout> pickListContainers = new HashMap<String, LinearLayout>();

	/**
	 * Date range inputs keyed by field name; applyFilters turns a start value into "field >
	 * 'value'" and an end value into "field <= 'value'".
	 */
	private Map<String, EditText> dateStartInputs = new HashMap<String, EditText>();
	private Map<String, EditText> dateEndInputs = new HashMap<String, EditText>();

	private Map<String, EditText> lookupInputs = new HashMap<String, EditText>();
	/**
	 * Id picked for each lookup field. The input box only shows the name, and applyFilters
	 * compares the column with this id.
	 */
	private Map<String, String> lookupValues = new HashMap<String, String>();

	/**
	 * Number range inputs for int, decimal, money and percent fields, keyed by field name;
	 * applyFilters only uses values that parse as BigDecimal.
	 */
	private Map<String, EditText> numberStartInputs = new HashMap<String, EditText>();
	private Map<String, EditText> numberEndInputs = new HashMap<String, EditText>();

	/**
	 * Option lists of the pick-list fields, filled by buildFilterViews before buildMultiPickFilter
	 * runs, because the option rows read their labels and values from here.
	 */
	private Map<String, List<PickListEntry>> pickListEntries = new HashMap<String ,List<PickListEntry>>();

	/**
	 * Height of the top bar plus the status bar. It is used as the popup's vertical offset and is
	 * subtracted from the screen height for the popup's first height.
	 */
	private int popupOffsetY;

	/**
	 * 排序
	 */
	private String orderByField = "modifiedOn";//初始值是按照修改时间排序
	/**
	 * Rebuilt on every tap of the status picker. The click handler reads the label by position and
	 * compares it with the translated strings to choose the finished value.
	 */
	private ArrayList<String> filterOptions;
	private ArrayList<String> orderByOptions;
	private RelativeLayout orderByBtn;
	private RelativeLayout filterBtn;
	private TextView orderByText;
	private TextView filterText;

	/**弹出选项*/
	private TextView approvalStateView;
	/**
	 * Rebuilt each time the status menu opens and read by position in its click handler.
	 */
	private ArrayList<String> statusOptions;

	/**选择项背景的颜色*/
	private GradientDrawable emailBgShape;
	private GradientDrawable msgBgShape;
	private GradientDrawable smsBgShape;

	/**
	 * These three strings only identify the active tab in currentTab and are compared with equals;
	 * they are not shown on screen.
	 */
	private String allTab = "全部";
	private String myApprovalTab = "我的审批";
	private String myApplicationTab = "我的申请";
	/**
	 * Must be set before any loadList call, because loadList calls currentTab.equals to decide
	 * whether to substitute the user id.
	 */
	private String currentTab;
	private ImageView backBtn;
	private ImageView searchBtn;
	private ImageView addBtn;
	private LinearLayout checkLayout;
	private TextView checkContentText;
	private XListView listView;

	/** 分页开始的位置 */
	private int firstResult = 0;
	/** 分页大小 */
	private int pageSize = 10;

	/**
	 * Rebuilt on every loadList call; only the first-page query uses it.
	 */
	private RequestParams requestParams;
	/**
	 * Overwritten by bindItemView for every row it binds, so after a list draws these hold the
	 * values of the last row bound, not of any selected row.
	 */
	private String approvalId;
	private String approverId;
	private String approverName;
	/**
	 * False until the privilege response arrives in loadPrivileges. The add button has no listener
	 * before that.
	 */
	private boolean canCreate;
	private boolean canRead;
	private boolean canWrite;
	private boolean canDelete;
	private boolean canShare;
	private boolean canAssign;
	private boolean canComment;

	/**
	 * Columns requested from the list endpoint, joined with "@@@". A column left out here is
	 * missing from the row maps that bindItemView and the click listeners read.
	 */
	private String fieldNames = "approvalId@@@accountId@@@contactId@@@approverId@@@content@@@location@@@locationData" +
			"@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@beginTime@@@endTime@@@travelCity@@@approvalHours@@@approvalAmount" +
			"@@@commentCount@@@finished@@@sharingCount@@@historyCount@@@tags@@@createdOn@@@createdBy@@@owningUser@@@isPrivate" +
			"@@@systemTypeCode@@@relateId@@@relateRecordContent";
	/**
	 * Criteria templates. "%s" marks where the current user id goes: loadList swaps "= '%s'" for
	 * it, while refresh and load-more use String.format.
	 */
	private String allCriteria = "(1=1) order by modifiedOn desc";
	private String approverCriteria = "(approverId = '%s') order by modifiedOn desc";
	private String creatorCriteria = "(createdBy = '%s') order by modifiedOn desc";
	/**
	 * AND-joined clauses from the last applied filter panel, or empty. It is put in front of the
	 * tab or status criteria, and loadList strips it back off when it records lastCriteria.
	 */
	private String filterCriteria = "";

	/**
	 * Used as scratch space by togglePickOption; it only holds the new state of the option toggled
	 * last.
	 */
	private boolean checkedState = false;
	/**
	 * The last criteria sent without the filterCriteria prefix. buildOrderCriteria changes its
	 * order clause and applyFilters appends the new filter in front of it.
	 */
	private String lastCriteria = "(1=1) order by modifiedOn desc";
	/**
	 * Status code of the row most recently bound. bindItemView sets it and showExtraFields reads
	 * it for the same row.
	 */
	private String finishedState;
	/** 全部布局 */
	private RelativeLayout allLayout;
	/** 我的审批布局 */
	private RelativeLayout myApprovalLayout;
	/** 我的申请布局 */
	private RelativeLayout myApplicationLayout;
	/** 全部下划线 */
	private TextView allUnderline;
	/** 我的审批下划线 */
	private TextView myApprovalUnderline;
	/** 我的申请下划线 */
	private TextView myApplicationUnderline;
	/** 全部文字 */
	private TextView allText;
	/** 我的审批文字 */
	private TextView myApprovalText;
	/** 我的申请文字 */
	private TextView myApplicationText;
	/**
	 * Sent to the detail screen as the "historyCount" extra; openApprovalDetail reads this field
	 * rather than the row's own count.
	 */
	private int historyCount;

	private String placeholderText = "";


	/**
	 * Finds the views and wires the list. The loading dialog shown at the end stays up until the
	 * first loadList response dismisses it. onAttach has already set activity by this point.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.approval_fragment, null);
		backBtn = (ImageView) view.findViewById(R.id.approval_fragment_back_btn);
		searchBtn = (ImageView) view.findViewById(R.id.approval_fragment_search_img);
		addBtn = (ImageView) view.findViewById(R.id.approval_fragment_add_img);
		allTypeLayout = (LinearLayout) view
				.findViewById(R.id.approval_fragment_all_type_rl);
		titleView = (TextView) view
				.findViewById(R.id.approval_fragment_title_tv);
		footerLayout = (LinearLayout) view
				.findViewById(R.id.approval_fragment_information_footer);
		footerSplit = view
				.findViewById(R.id.approval_fragment_information_footer_split);
		checkLayout = (LinearLayout) view
				.findViewById(R.id.approval_fragment_check_lay);
		checkContentText = (TextView) view
				.findViewById(R.id.approval_fragment_check_content_tv);
		listView  = (XListView)view.findViewById(R.id.approval_fragment_approval_information_lv);

		myApprovalText = (TextView) view
				.findViewById(R.id.approval_fragment_my_approval);
		myApprovalLayout = (RelativeLayout) view
				.findViewById(R.id.approval_fragment_my_approval_rl);

		myApplicationText = (TextView) view
				.findViewById(R.id.approval_fragment_my_application);
		myApplicationLayout = (RelativeLayout) view
				.findViewById(R.id.approval_fragment_my_application_rl);

		allText = (TextView) view
				.findViewById(R.id.approval_fragment_all);
		allLayout = (RelativeLayout) view
				.findViewById(R.id.approval_fragment_all_rl);

		myApprovalUnderline = (TextView) view
				.findViewById(R.id.approval_fragment_my_approval_underline);

		myApplicationUnderline = (TextView) view
				.findViewById(R.id.approval_fragment_my_application_underline);

		allUnderline  = (TextView) view
				.findViewById(R.id.approval_fragment_all_underline);

		topBar = (RelativeLayout)view.findViewById(R.id.approval_activity_top);

		orderByBtn = (RelativeLayout) view.findViewById(R.id.approval_fragment_information_orderby_btn);
		orderByText = (TextView) view.findViewById(R.id.approval_fragment_information_orderby_btn_tv);

		filterBtn = (RelativeLayout) view.findViewById(R.id.approval_fragment_information_filter_btn);
		filterText = (TextView) view.findViewById(R.id.approval_fragment_information_filter_btn_tv);

		// Tab and status labels come from LanguageManager. Later code compares checkContentText
		// with the same translated strings, so they must match those keys.
		checkContentText.setText(LanguageManager.translateWithFallback("all","approval"));
		allText.setText(LanguageManager.translate("all"));
		myApprovalText.setText(LanguageManager.translate("myApproval"));
		myApplicationText.setText(LanguageManager.translate("mySubmit"));
		filterText.setText(LanguageManager.translate("screeningCondition"));

		maskLayout = (FrameLayout)view.findViewById(R.id.approval_list_information_mask_lay);

		// Resizes the filter popup once the mask layout has been laid out. It relies on
		// initFilterPopup, which runs in onActivityCreated, having created filterPopup before the
		// first layout pass.
		maskLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						filterPopup.setHeight(
								maskLayout.getHeight() - topBar.getMeasuredHeight()
						);
						// Removing the listener makes the resize run only once and not on every
						// later layout.
						maskLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
		);

		// This fragment is the XListView listener, so pulling down calls onRefresh and scrolling
		// to the end calls onLoadMore.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setEmptyView(view.findViewById(R.id.approval_fragment_empty));

		// Dismissed by loadList, on both its success path and its error path.
		DialogUtils.showLoading(activity).show();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// Cast and register first, because onCreateView and every handler later use this.activity.
		this.activity = (MainWorkActivity) activity;
		WiseApplication.getInstance().addActivity(this.activity);
		super.onAttach(activity);
		// The editor is kept in a field and committed on each save by saveOrderByPref and the
		// filter-field result branch.
		prefs = getActivity().getSharedPreferences("ApprovalSearchFields", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Arguments are optional. Without them the home filter fields stay null and the normal
		// three-tab screen is used.
		Bundle data = this.getArguments();
		if (data != null) {
			homeFilterSql = data.getString("homeFilterSql");
			homeFilterName = data.getString("homeFilterName");
		}

		// 带首页筛选条件打开时，隐藏分类栏并显示标题
		if (homeFilterSql != null && homeFilterName != null) {
			// The add button is kept in the layout but made invisible and 3 px wide, and the tab
			// bar, footer and status picker are hidden, so only the title and the fixed home
			// filter remain.
			addBtn.setBackground(null);
			addBtn.getLayoutParams().height = DensityUtil.dip2px(activity, 42.0F);
			addBtn.getLayoutParams().width = 3;
			addBtn.setVisibility(View.INVISIBLE);
			allTypeLayout.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
			footerSplit.setVisibility(View.GONE);
			checkLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(homeFilterName);
		}

		//加载权限
		this.loadPrivileges();

		// Read before the first loadList, so a saved "createdOn" rewrites the default "order by
		// modifiedOn desc" inside loadList on the very first query.
		orderByField = getOrderByPref();

		// get background shape of popup
		emailBgShape = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_email_bg_shape);
		smsBgShape = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_sms_bg_shape);
		msgBgShape = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_msg_bg_shape);


		//一进来就默认全部
		highlightAllTab();
		// Set after highlighting and before loadList, because loadList reads currentTab.
		currentTab = allTab;
		// The home filter gets its own order clause; loadList then swaps in orderByField if the
		// saved order differs.
		if (homeFilterSql != null && homeFilterName != null) {
			loadList(homeFilterSql + " order by modifiedOn desc ");
		} else {
			loadList(allCriteria);
		}

		// initFilterPopup creates filterPopup, which the layout listener from onCreateView and the
		// filter button both use.
		updateOrderByLabel();
		initFilterPopup();

		// Every tab click resets the status label to the "all" text, so later refresh and
		// load-more calls (which read that label) add no finished clause.
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				highlightAllTab();
				currentTab = allTab;
				checkContentText.setText(LanguageManager.translateWithFallback("all","approval"));
				loadList(allCriteria);
			}
		});

		myApplicationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//我的申请
				highlightMyApplicationTab();
				currentTab = myApplicationTab;
				checkContentText.setText(LanguageManager.translateWithFallback("all","approval"));
				loadList(creatorCriteria);
			}
		});

		myApprovalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//我的审批
				highlightMyApprovalTab();
				currentTab = myApprovalTab;
				checkContentText.setText(LanguageManager.translateWithFallback("all","approval"));
				loadList(approverCriteria);
			}
		});

		// The picker highlights the current label. The chosen option maps to a finished value in
		// the criteria: agree to '1', refuse to '-1', waiting to '0', and "all" to the plain tab
		// template.
		checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				filterOptions = new ArrayList<String>();
				filterOptions.add(LanguageManager.translateWithFallback("all","approval"));
				filterOptions.add(LanguageManager.translate("auditAgree"));
				filterOptions.add(LanguageManager.translate("auditRefuse"));
				filterOptions.add(LanguageManager.translate("waitApproval"));
				String checkStatus = checkContentText.getText().toString();
				QuickActionPopup2.show(view.getContext(), view,
						filterOptions, null,
						checkStatus, new ItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
													int position, long id) {
								// The tapped label is matched against the translated strings, not
								// its position, so the options must use the same translation keys.
								String r = filterOptions.get(position);
								if (r.equals(LanguageManager.translateWithFallback("all", "approval"))) {
									checkContentText.setText(LanguageManager.translateWithFallback("all", "approval"));
									if (currentTab.equals(myApprovalTab)) {
										loadList(approverCriteria);
									} else if (currentTab.equals(myApplicationTab)) {
										loadList(creatorCriteria);
									} else if (currentTab.equals(allTab)) {
										loadList(allCriteria);
									}
								} else if (r.equals(LanguageManager.translate("auditAgree"))) {
									checkContentText.setText(LanguageManager.translate("auditAgree"));
									if (currentTab.equals(myApprovalTab)) {
										// These strings already use orderByField, so loadList
										// leaves their order clause alone. Example: on the
										// my-approval tab with agree chosen, "(approverId = '%s')
										// and (finished = '1') order by createdOn desc" is sent
										// with the user id in place of %s.
										String agreeCriteria = "(approverId = '%s') and (finished = '1') order by " + orderByField + " desc";
										loadList(agreeCriteria);
									} else if (currentTab.equals(myApplicationTab)) {
										String agreeCriteria = "(createdBy = '%s') and (finished = '1') order by " + orderByField + " desc";
										loadList(agreeCriteria);
									} else if (currentTab.equals(allTab)) {
										String agreeCriteria = "(1=1) and (finished = '1') order by " + orderByField + " desc";
										loadList(agreeCriteria);
									}
								} else if (r.equals(LanguageManager.translate("auditRefuse"))) {
									checkContentText.setText(LanguageManager.translate("auditRefuse"));
									if (currentTab.equals(myApprovalTab)) {
										String declineCriteria = "(approverId = '%s') and (finished = '-1') order by " + orderByField + " desc";
										loadList(declineCriteria);
									} else if (currentTab.equals(myApplicationTab)) {
										String declineCriteria = "(createdBy = '%s') and (finished = '-1') order by " + orderByField + " desc";
										loadList(declineCriteria);
									} else if (currentTab.equals(allTab)) {
										String declineCriteria = "(1=1) and (finished = '-1') order by " + orderByField + " desc";
										loadList(declineCriteria);
									}
								} else if (r.equals(LanguageManager.translate("waitApproval"))) {
									checkContentText.setText(LanguageManager.translate("waitApproval"));
									if (currentTab.equals(myApprovalTab)) {
										String pendCriteria = "(approverId = '%s') and (finished = '0') order by " + orderByField + " desc";
										loadList(pendCriteria);
									} else if (currentTab.equals(myApplicationTab)) {
										String pendCriteria = "(createdBy = '%s') and (finished = '0') order by " + orderByField + " desc";
										loadList(pendCriteria);
									} else if (currentTab.equals(allTab)) {
										String pendCriteria = "(1=1) and (finished = '0') order by " + orderByField + " desc";
										loadList(pendCriteria);
									}
								}
							}
						});

			}
		});

		// Back closes the whole host activity, not just this fragment.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});

		// Search opens a separate screen; the fragment's criteria are not passed to it.
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTransitions.openActivity(activity, ApprovalSearchActivity.class);
			}
		});

		// The sort picker changes orderByField and reloads through setOrderBy.
		bindOrderByButton(orderByBtn);

		// The window is dimmed to 30% alpha while the filter panel shows; the popup's dismiss
		// listener sets it back to 1.
		filterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				params.alpha = 0.3f;
				getActivity().getWindow().setAttributes(params);

				// Anchored top-right of the mask layout and pushed down by popupOffsetY so it
				// opens just below the top bar.
				filterPopup.showAtLocation((View) getView().findViewById(R.id.approval_list_information_mask_lay),
						Gravity.TOP | Gravity.RIGHT, 0, popupOffsetY);

			}
		});
	}

	/**
	 * Posts the six approval privilege codes and, on reply, reads the booleans at keys 4401 to
	 * 4406 of the returned map into the can* flags. The add button gets its listener only here, so
	 * a tap before the reply does nothing.
	 */
	public void loadPrivileges() {
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.CREATE_APPROVAL.getCode());
		pCodeList.add(Privileges.READ_APPROVAL.getCode());
		pCodeList.add(Privileges.WRITE_APPROVAL.getCode());
		pCodeList.add(Privileges.DELETE_APPROVAL.getCode());
		pCodeList.add(Privileges.SHARE_APPROVAL.getCode());
		pCodeList.add(Privileges.ASSIGN_APPROVAL.getCode());
		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));
		HttpUtils.post("mobileApp/checkPrivileges", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				Map<Integer, Boolean> rightsMap = JsonUtils.fromJson(responseBody,
						new TypeToken<Map<Integer, Boolean>>() {
						});
				// The keys are fixed numbers and must line up with the codes put into pCodeList
				// above.
				canCreate = rightsMap.get(4401);
				canRead = rightsMap.get(4402);
				canWrite = rightsMap.get(4403);
				canDelete = rightsMap.get(4404);
				canShare = rightsMap.get(4405);
				canAssign = rightsMap.get(4406);

				// When create is allowed, a tap fetches the type menu from the server; otherwise
				// it only shows a toast.
				addBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (canCreate) {
							loadApprovalTypeMenu();
						} else {
							Toast.makeText(
									activity, LanguageManager.translate("noPrivilegeOperation"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	//类型工具菜单
	private void showTypeMenu() {
		// Needs typeMenuItems set by loadApprovalTypeMenu. The popup marks each entry's view with
		// its menu label as tag, and the click finds the entry with that label and opens a new
		// approval of that type.
		QuickActionPopup2.showAnchored(addBtn.getContext(), addBtn, typeMenuItems, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each entry whose label equals the tag opens a screen, so two entries sharing a
				// label would open two screens.
				for (CreateEventItemInfo item : typeMenuItems) {
					if (v.getTag().equals(item.getMenuLabel())) {
						openNewApproval(item.getMenuURL());
					}
				}
			}
		});
	}

	//加载列表
	private void loadList(String criteria) {

		// Replaces everything from "order" onward when the current sort field does not appear.
		// Example: with orderByField "createdOn", "(1=1) order by modifiedOn desc" becomes "(1=1)
		// order by createdOn desc ".
		if (criteria != null && criteria.contains("order")
				&& !criteria.contains(orderByField)) {
			String[] startCriteria = criteria.split("order");
			criteria = startCriteria[0] + " order by " + orderByField
					+ " desc ";
		}

		// Records the criteria without the filter prefix. Example: with filterCriteria "(a like
		// '%x%')", the input "(a like '%x%') and (1=1) order by ..." is stored as "(1=1) order by
		// ...", because the prefix plus " and " (5 characters) is cut off.
		lastCriteria = criteria;
		if (criteria != null && !TextUtils.isEmpty(filterCriteria) && criteria.startsWith(filterCriteria + " and ")) {
			lastCriteria = criteria.substring(filterCriteria.length() + 5);
		}

		// 将所有要显示的字段初始化进RequestParams
		requestParams = new RequestParams();

		// 重新加载的时候firstResult == 0
		firstResult = 0;
		// A full reload always starts at row 0 with one page of pageSize rows; loadMoreItems moves
		// on from here.
		requestParams.put("firstResult", String.valueOf(firstResult));
		requestParams.put("maxResults", String.valueOf(pageSize));
		requestParams.put("entityName", "Approval");

		requestParams.put("fieldNames", fieldNames);
		// Only the two personal tabs get the user id in place of "= '%s'"; the all tab sends the
		// criteria as is.
		if (currentTab.equals(allTab)) {
			requestParams.put("criteria", criteria);
		} else {
			requestParams.put("criteria", criteria.replace("= '%s'", "= '" + WiseApplication.getUserId() + "'"));
		}

		requestParams.put("isShowField", "true");//返回要显示的字段
		// On success the whole adapter is recreated, so earlier pages are dropped and the list
		// shows only the first page again.
		HttpUtils.post("mobileApp/queryListView", requestParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						LogUtils.info("attachment",responseBody);
						// Errors still dismiss the loading dialog but leave the old adapter and
						// items in place.
						if (JsonUtils.hasError(responseBody)) {
							Toast.makeText(
									activity,
									JsonUtils.getErrorMessage(responseBody, ""), Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
						} else {
							listEntity = JsonUtils
									.parseListView(responseBody);

							// For each row, bindItemView runs before showExtraFields because it
							// sets finishedState, which showExtraFields reads.
							OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {
								@Override
								public void onGetView(int position, View itemView,
										ViewGroup parent,
										Map<String, String> itemData) {
									bindItemView(itemView, itemData);
									showExtraFields(itemView, itemData);
								}
							};

							// The prefix "approval_fragment_item_" joins the adapter's view names
							// to the keys used in bindItemClickListeners.
							approvalAdapter = new DynamicListViewAdapter(
									activity, listEntity,
									"approval_fragment_item_",
									R.layout.approval_fragment_item, null, null,
									onGetViewListener);

							// Must run after approvalAdapter is assigned above, because it
							// registers the listener map on that adapter.
							bindItemClickListeners();

							items = listEntity.getData();
							listView.setAdapter(approvalAdapter);
							// 不足一页时不再加载更多
							if (listEntity.getData().size() < pageSize) {
								listView.setNoMoreData();
							}
							DialogUtils.dismissLoading();
						}
					}
				});
	}

	/**
	 * Builds a label/value line for each field the server listed in the show-field list, in that
	 * list's order. The finished and type fields are turned into translated text, and other fields
	 * prefer their "-label" entry. The layout is hidden when the server lists no fields.
	 */
	private void showExtraFields(View itemView, Map<String, String> itemData) {
		LinearLayout extraFiledLayout = (LinearLayout) itemView
				.findViewById(R.id.approval_list_inform_more_field_value_layout);
		List<String> showFieldList = listEntity.getShowFieldList();

		if (showFieldList != null && showFieldList.size() > 0) {

			extraFiledLayout.setVisibility(View.VISIBLE);
			// Row views can be reused, so old info lines are removed before new ones are added.
			extraFiledLayout.removeAllViews();
			List<ListViewField> allFilds = listEntity.getFieldList();
			for (String needFiledName : showFieldList) {
				for (ListViewField field : allFilds) {
					if (needFiledName.equals(field.getFieldName())) {
						String fieldType = field.getFieldType();
						String displayLabel = field.getDisplayLabel();
						String value = itemData.get(needFiledName);

						// Status text comes from finishedState, which bindItemView set for this
						// same row just before. A code other than the four listed keeps the raw
						// value.
						if ("finished".equals(needFiledName)) {
							if(finishedState.equals("-1")){
								value = LanguageManager.translate("auditRefuse");
							}else if(finishedState.equals("1")){
								value = LanguageManager.translate("auditAgree");
							}else if(finishedState.equals("0")){
								value = LanguageManager.translate("toBeAudited");
							}else if(finishedState.equals("2")){
								value = LanguageManager.translate("auditCancelle");
							}
						} else if ("systemTypeCode".equals(needFiledName)){//审批类型
							// Assumes the row's systemTypeCode is numeric; parseInt throws
							// otherwise. Codes outside 1 to 7 give an empty name, which is then
							// skipped.
							value = getApprovalTypeName(Integer.parseInt(itemData.get("systemTypeCode")));
						} else {
							// Rows carry a display form under "<field>-label" for some fields, and
							// it is shown in place of the stored value when present.
							if (itemData.containsKey(needFiledName + "-label")) {
								value = itemData.get(needFiledName + "-label");
							} else {
								value = itemData.get(needFiledName);
							}
						}
						// Fields whose value is null or empty get no line at all.
						if(value != null && !"".equals(value)) {
							View infoView = RichListViews.createInfoView(
									getContext(), displayLabel, value);

							extraFiledLayout.addView(infoView);
						}
					}
				}
			}
		} else {
			extraFiledLayout.setVisibility(View.GONE);
		}
	}

	// 列表项中各控件的点击事件
	private void bindItemClickListeners() {
		// Builds one listener per control and keys each one by the view name the adapter uses. A
		// detail listener and a related-record listener are each shared by two views.
		Map<String, com.velnorel.android.adapter.ItemClickListener> listenerMap = new HashMap<String, com.velnorel.android.adapter.ItemClickListener>();

		com.velnorel.android.adapter.ItemClickListener locationListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				// locationData is "longitude,latitude". For example "116.4,39.9" opens the map
				// with longitude 116.4 and latitude 39.9. An empty value does nothing.
				String locationData = data.get("locationData");
				String accountName = data.get("accountId");
				if (locationData != null && !locationData.equals("")) {
					String longitude = locationData.split(",")[0];
					String latitude = locationData.split(",")[1];
					Intent intent = new Intent(activity, ShowAddressOnMapActivity.class);
					intent.putExtra("longitude", Float.valueOf(longitude));
					intent.putExtra("latitude", Float.valueOf(latitude));
					intent.putExtra("accountName", accountName);
					intent.putExtra("searchType", "CoordinateSearch");
					startActivity(intent);
					ActivityTransitions.applyEnterAnimation(activity);
				}
			}
		};

		com.velnorel.android.adapter.ItemClickListener accountListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				// In row maps the plain key holds the display name and "<field>-value" holds the
				// record id.
				String accountId = data.get("accountId-value");
				String accountName = data.get("accountId");
				Intent intent = new Intent(activity, AccountHomePageActivity.class);
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				startActivity(intent);
				ActivityTransitions.applyEnterAnimation(activity);
			}
		};

		// Passes both the account and the contact, each as an id and a name, so the contact page
		// can also show its account.
		com.velnorel.android.adapter.ItemClickListener contactListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				String accountId = data.get("accountId-value");
				String contactId = data.get("contactId-value");
				String contactName = data.get("contactId");
				String accountName = data.get("accountId");
				Intent intent = new Intent(activity, ContactHomePageActivity.class);
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				intent.putExtra("contactId", contactId);
				intent.putExtra("contactName", contactName);
				startActivity(intent);
				ActivityTransitions.applyEnterAnimation(activity);
			}
		};

		com.velnorel.android.adapter.ItemClickListener ownerListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				// The avatar opens the owner's page by the owner's user id.
				String userId = data.get("owningUser-value");
				openUserHomePage(userId);
			}
		};

		com.velnorel.android.adapter.ItemClickListener detailListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				// The same detail opener serves the item body, history, share and comment views,
				// with a different mode string for each.
				String id = data.get("approvalId");
				int type = Integer.parseInt(data.get("systemTypeCode"));
				openApprovalDetail("ApprovalDetailMsgParam", id, type, data);
			}
		};

		com.velnorel.android.adapter.ItemClickListener approverListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				String userId = data.get("approverId-value");
				openUserHomePage(userId);
			}
		};

		com.velnorel.android.adapter.ItemClickListener relateRecordListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				openRelatedRecord(data);
			}
		};

		com.velnorel.android.adapter.ItemClickListener commentListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, final Map<String, String> data) {
				// Commenting is checked per record. The privilege code is posted with the approval
				// id, and the reply is read at key 307.
				List<Integer> pCodeList = new ArrayList<Integer>();
				pCodeList.add(Privileges.ALLOW_COMMENT.getCode());
				RequestParams params = new RequestParams();
				params.put("pCodeList", JsonUtils.toJson(pCodeList));
				params.put("objectId", data.get("approvalId"));
				HttpUtils.post("mobileApp/checkPrivilegesOn", params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						Map<Integer, Boolean> rightsMap = JsonUtils.fromJson(responseBody,
								new TypeToken<Map<Integer, Boolean>>() {
								});
						// If the key is allowed the detail opens in comment mode, otherwise a
						// no-privilege toast is shown.
						canComment = rightsMap.get(307);
						if (canComment) {
							Integer.parseInt(data.get("commentCount"));
							String id = data.get("approvalId");
							int type = Integer.parseInt(data.get("systemTypeCode"));
							openApprovalDetail("approvalCommentParam", id, type, data);
						} else {
							Toast.makeText(activity, LanguageManager.translate("noPrivilegeOperation"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};

		// The tag strings passed as approvalParam choose which section of the detail screen opens.
		com.velnorel.android.adapter.ItemClickListener historyListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				String id = data.get("approvalId");
				int type = Integer.parseInt(data.get("systemTypeCode"));
				openApprovalDetail("approvalHistoryParam", id, type, data);
			}
		};

		// Opens the detail screen in share mode.
		com.velnorel.android.adapter.ItemClickListener shareListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				String id = data.get("approvalId");
				int type = Integer.parseInt(data.get("systemTypeCode"));
				openApprovalDetail("approvalShareParam", id, type, data);
			}
		};

		com.velnorel.android.adapter.ItemClickListener stateListener = new com.velnorel.android.adapter.ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> data) {
				String id = data.get("approvalId");
				// Only the approver may change the status. Finished values "1" and "-1" and "2"
				// all show the already-completed toast, so the menu opens only for other values
				// such as "0".
				if (data.get("approverId-value").equals(WiseApplication.getUserId())) {
					if (!data.get("finished").equals("1") && !data.get("finished").equals("-1")) {
						if (data.get("finished").equals("2")) {
							Toast.makeText(activity, LanguageManager.translate("approvalHadBeenCompleted"),
									Toast.LENGTH_SHORT).show();
						} else {
							showApprovalStatusMenu(id, view);
						}
					} else {
						Toast.makeText(activity, LanguageManager.translate("approvalHadBeenCompleted"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, LanguageManager.translate("noPrivilegeOperation"),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Keys must match the view names the adapter builds from the "approval_fragment_item_"
		// prefix.
		listenerMap.put("approval_fragment_item_location_layout", locationListener);
		listenerMap.put("approval_fragment_item_approver_tv", approverListener);
		listenerMap.put("approval_fragment_item_history_layout", historyListener);
		listenerMap.put("approval_fragment_item_customer_account", accountListener);
		listenerMap.put("approval_fragment_item_customer_contact", contactListener);
		listenerMap.put("approval_fragment_item_head_img", ownerListener);
		listenerMap.put("approval_fragment_item_record_layout", commentListener);
		listenerMap.put("approval_fragment_item_more_layout", shareListener);
		listenerMap.put("approval_fragment_item_layout", detailListener);
		listenerMap.put("approval_fragment_item_approval_describe", detailListener);
		listenerMap.put("approval_fragment_item_approval_state", stateListener);
		listenerMap.put("approval_fragment_item_relate_record_layout", relateRecordListener);
		listenerMap.put("approval_fragment_item_relate_record_tv", relateRecordListener);
		// Replaces the adapter's listener map; it is called once for each new adapter.
		approvalAdapter.setOnItemControlClickListenerMap(listenerMap);
	}

	/**
	 * 打开关联记录
	 */
	protected void openRelatedRecord(Map<String, String> data) {
		// Fetches info for the related record, then chooses the screen by entity id prefix: "002-"
		// account, "003-" contact, "004-" event, "011-" approval, "027-" user page, and anything
		// else the generic page by entity name.
		final String relateId = data.get("relateId-value");

		RequestParams params = new RequestParams();
		params.put("relateId", relateId);

		HttpUtils.post("mobileApp/getRelateRecordInfo", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseBody) {
						LogUtils.debug("AsyncHttpClient", responseBody);

						// Server errors and missing records end with a toast and nothing is
						// opened.
						if (JsonUtils.hasError(responseBody)) {
							Toast.makeText(
									activity,
									JsonUtils
											.getErrorMessage(responseBody, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							RelateRecordInfo rr = JsonUtils
									.fromJson(
											responseBody,
											new TypeToken<RelateRecordInfo>() {
											});

							if (!rr.getHasRecord()) {
								Toast.makeText(
										activity,
										LanguageManager.translate("recordNotExistOrDelete"),
										Toast.LENGTH_SHORT).show();
							} else {
								// Only the prefix is compared, so any entity id starting with
								// "002-" opens the account page.
								if (rr.getEntityId().startsWith(
										"002-")) {
									Intent toAccounts = new Intent(
											activity,
											AccountHomePageActivity.class);

									toAccounts.putExtra("accountId", relateId);
									toAccounts.putExtra("accountName",
											rr.getAccountName());
									startActivity(toAccounts);
									ActivityTransitions
											.applyEnterAnimation(activity);

								} else if (rr.getEntityId().startsWith(
										"003-")) {
									Intent intent = new Intent(
											activity,
											ContactHomePageActivity.class);
									intent.putExtra("accountId",
											rr.getAccountId());
									intent.putExtra("accountName",
											rr.getAccountName());
									intent.putExtra("contactId", relateId);
									intent.putExtra("contactName",
											rr.getContactName());
									startActivity(intent);
									ActivityTransitions
											.applyEnterAnimation(activity);

								} else if (rr.getEntityId().startsWith(
										"004-")) {
									Intent toActivity = new Intent();
									toActivity
											.setClass(
													activity,
													EventViewGraphActivity.class);
									toActivity.putExtra("activityId",
											relateId);
									toActivity.putExtra("systemType",
											rr.getSystemType());
									toActivity.putExtra(
											"eventMsgParam",
											"eventMsgParam");
									startActivity(toActivity);
								} else if (rr.getEntityId().startsWith(
										"011-")) {
									Intent intent = new Intent(
											activity,
											ApprovalDetailActivity.class);
									intent.putExtra("approvalId", relateId);
									intent.putExtra("approvalParam",
											"ApprovalDetailMsgParam");
									startActivity(intent);
								} else if (rr.getEntityId().startsWith(
										"027-")) {
									openUserHomePage(relateId);
								} else {
									// Other entities fall back to the generic page, which takes
									// the entity name from the reply and the related id.
									Intent intent = new Intent(
											activity,
											GenericHomePageActivity.class);
									intent.putExtra("entityName",
											rr.getEntity());
									intent.putExtra("entityId", relateId);
									startActivity(intent);
								}
							}
						}
					}
				});
	}

	/**
	 * Shows agree, refuse and reconsider options. The tapped row's label and background change at
	 * once, before the next screen answers, and SendToNextApproverActivity is started with request
	 * code 2008 and a "suggest" value of "agree", "refuse" or "wait".
	 */
	public void showApprovalStatusMenu(final String id, View view) {
		statusOptions = new ArrayList<String>();
		statusOptions.add(LanguageManager.translate("approval.status.agree"));
		statusOptions.add(LanguageManager.translate("approval.status.refuse"));
		statusOptions.add(LanguageManager.translate("approval.status.reconsideration"));

		// The tapped view is captured here because approvalStateView is overwritten by every
		// bindItemView call.
		final TextView tappedStateView = (TextView) view;
		QuickActionPopup2.show(view.getContext(), view, statusOptions,
				null, new ItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long rowId) {
						String r = statusOptions.get(position);
						// Points the shared field at the row that was tapped, so the label changes
						// below apply to that row.
						approvalStateView = tappedStateView;
						if (r.equals(LanguageManager.translate("approval.status.agree"))) {
							// The label is set from the translated status names, which are not the
							// same strings as the menu options.
							approvalStateView.setText(LanguageManager.translate("auditAgree"));
							approvalStateView
									.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
							Intent toApproval = new Intent();
							toApproval.setClass(activity,
									SendToNextApproverActivity.class);
							toApproval.putExtra("approvalId", id);
							toApproval.putExtra("suggest", "agree");
							// The result comes back through onActivityResult; a result code of
							// 2008 reloads the all or my-approval list.
							startActivityForResult(toApproval, 2008);
						} else if (r.equals(LanguageManager.translate("approval.status.refuse"))) {
							approvalStateView.setText(LanguageManager.translate("auditRefuse"));
							approvalStateView
									.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
							Intent toApproval = new Intent();
							toApproval.setClass(activity,
									SendToNextApproverActivity.class);
							toApproval.putExtra("approvalId", id);
							toApproval.putExtra("suggest", "refuse");
							startActivityForResult(toApproval, 2008);
						} else if (r.equals(LanguageManager.translate("approval.status.reconsideration"))) {
							approvalStateView.setText(LanguageManager.translate("toBeAudited"));
							approvalStateView
									.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
							Intent toApproval = new Intent();
							toApproval.setClass(activity,
									SendToNextApproverActivity.class);
							toApproval.putExtra("approvalId", id);
							toApproval.putExtra("suggest", "wait");
							startActivityForResult(toApproval, 2008);
						}
					}
				});
	}

	/**
	 * Opens the user page with the given id.
	 */
	private void openUserHomePage(final String userId) {
		Intent intent = new Intent(activity,
				MyHomePageActivity.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
		ActivityTransitions
				.applyEnterAnimation(activity);
	}

	// 跳到审批详细
	private void openApprovalDetail(String approvalParam, String data, int type,
									Map<String, String> item) {
		// Opens the detail screen with the id, type code and mode string. The comment and sharing
		// counts are passed as the row's strings and historyCount from the fragment field. Request
		// code 1103.
		Intent toApprovalDetail = new Intent();
		toApprovalDetail.setClass(activity, ApprovalDetailActivity.class);
		toApprovalDetail.putExtra("approvalId", data);
		toApprovalDetail.putExtra("approvalType", type);
		toApprovalDetail.putExtra("approvalParam", approvalParam);
		toApprovalDetail.putExtra("commentCount", item.get("commentCount"));
		toApprovalDetail.putExtra("sharingCount", item.get("sharingCount"));
		toApprovalDetail.putExtra("historyCount", historyCount);
		// The slide-in animation is applied after the activity starts.
		startActivityForResult(toApprovalDetail, 1103);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	// 加载审批项数据
	private void bindItemView(View item, Map<String, String> data) {
		// Fills one row from its data map. It shows or hides each block by type code and by
		// whether values are present, and records finishedState and the id fields for use by
		// showExtraFields. Number fields are parsed with parseInt and throw on non-numeric text.
		ImageView head = (ImageView) item
				.findViewById(R.id.approval_fragment_item_head_img);
		TextView approvalUser = (TextView) item
				.findViewById(R.id.approval_fragment_item_approval_OwningUser);
		TextView approvalCreatetime = (TextView) item
				.findViewById(R.id.approval_fragment_item_createdon_tv);
		TextView approvalType = (TextView) item
				.findViewById(R.id.approval_fragment_item_approval_type);
		AtAndFaceTextView desc = (AtAndFaceTextView) item
				.findViewById(R.id.approval_fragment_item_approval_describe);

		RelativeLayout approvalDetail = (RelativeLayout) item
				.findViewById(R.id.approval_fragment_item_approval_detail);
		TextView startTime = (TextView) item
				.findViewById(R.id.approval_fragment_item_approval_startdate);
		TextView endTime = (TextView) item
				.findViewById(R.id.approval_fragment_item_approval_enddate);
		TextView hours = (TextView) item
				.findViewById(R.id.approval_fragment_item_approval_working_hours);
		TextView city = (TextView) item
				.findViewById(R.id.approval_fragment_item_approval_travel_place);
		TextView travel = (TextView) item
				.findViewById(R.id.approval_fragment_item_approval_travel_cost);

		LinearLayout expenseLayout = (LinearLayout) item
				.findViewById(R.id.approval_fragment_item_approval_expense_layout);//花费标签
		TextView expense = (TextView) item
				.findViewById(R.id.approval_fragment_item_approval_expense);//花费金额
		LinearLayout fileLayout = (LinearLayout) item
				.findViewById(R.id.approval_fragment_item_attach_gridview);//附件
		TextView cost = (TextView) item
				.findViewById(R.id.approval_fragment_item_quote_amount);

		LinearLayout voiceLayout = (LinearLayout) item.findViewById(R.id.approval_fragment_item_voice_gridview);

		GridView photoGridView = (GridView)item.findViewById(R.id.approval_fragment_item_photo_gridview);
		LinearLayout customerLayout = (LinearLayout) item.findViewById(R.id.approval_fragment_item_customer_layout);
		TextView customerAccount = (TextView) item.findViewById(R.id.approval_fragment_item_customer_account);
		TextView customerContact = (TextView) item.findViewById(R.id.approval_fragment_item_customer_contact);
		TextView customerSplit = (TextView) item.findViewById(R.id.approval_fragment_item_customer_split);
		GoogleIconTextView customerGlyphIcon = (GoogleIconTextView) item.findViewById(R.id.approval_fragment_item_customer_img);
		LinearLayout locationLayout = (LinearLayout) item.findViewById(R.id.approval_fragment_item_location_layout);
		TextView location = (TextView) item.findViewById(R.id.approval_fragment_item_location_tv);
		GoogleIconTextView locationGlyphIcon = (GoogleIconTextView) item.findViewById(R.id.approval_fragment_item_location_img);
		LinearLayout tagLayout = (LinearLayout) item.findViewById(R.id.approval_fragment_item_tag_layout);
		TextView tags = (TextView) item.findViewById(R.id.approval_fragment_item_tags_tv);
		LinearLayout refereeLayout = (LinearLayout) item.findViewById(R.id.approval_fragment_item_relate_record_layout);
		TextView referee = (TextView) item.findViewById(R.id.approval_fragment_item_relate_record_tv);
		TextView approver = (TextView) item.findViewById(R.id.approval_fragment_item_approver_tv);
		// The shared field is pointed at this row's status view; showApprovalStatusMenu repoints
		// it to the tapped view later.
		approvalStateView = (TextView) item
				.findViewById(R.id.approval_fragment_item_approval_state);
		ImageView comment = (ImageView) item
				.findViewById(R.id.approval_fragment_item_record_img);
		ImageView more = (ImageView) item
				.findViewById(R.id.approval_fragment_item_more_img);
		ImageView audit_history = (ImageView) item
				.findViewById(R.id.approval_fragment_item_history_img);
		TextView comment_count = (TextView) item
				.findViewById(R.id.approval_fragment_item_record_count);
		TextView audit_history_count = (TextView) item
				.findViewById(R.id.approval_fragment_item_history_count);
		TextView more_count = (TextView) item
				.findViewById(R.id.approval_fragment_item_more_count);
		// A missing avatar URL makes loadAvatar show the default image.
		final String myAvatar = data.get("myAvatar");

		final String dateTimes = data.get("createdOn");
		final String startTimes = data.get("beginTime");
		final String endTimes = data.get("endTime");
		int type = Integer.parseInt(data.get("systemTypeCode"));
		final String hoursValue = data.get("approvalHours");
		final String cityValue = data.get("travelCity");
		final String amount = data.get("approvalAmount").toString();
		final String costValue = data.get("approvalAmount").toString();
		final String expenseValue = data.get("approvalAmount").toString();
		// The multi-value fields are "|||"-joined lists. removeEdges is applied before they are
		// split with the triple-bar pattern.
		final String fileValue = StringUtils2.removeEdges(data.get("photoFileUrl"), "|||");
		final String accountId = data.get("accountId");
		final String contactId = data.get("contactId");
		final String locationText = data.get("location");
		final String tagText = data.get("tags");
		final String refereeId = data.get("relateId-value");
		final String refereeText = data.get("relateRecordContent");
		// The "sharingAt" value is passed to setRichText along with the content text.
		final String sharingCount = data.get("sharingAt");
		final String fileName = StringUtils2.removeEdges(data.get("attachmentFileUrl"), "|||");
		final String fileSize = StringUtils2.removeEdges(data.get("attachmentFileSizes"), "|||");
		final String voicePath = StringUtils2.removeEdges(data.get("voiceFileUrl"), "|||");//音频
		final String voiceLength = StringUtils2.removeEdges(data.get("voiceDurations"), "|||");//音频长度
		/*传入状态、审批id、审批人*/
		finishedState = data.get("finished");
		// Overwritten for every row bound; finishedState (set just above) is read by
		// showExtraFields right after this method returns.
		approvalId = data.get("approvalId");
		approverId = data.get("approverId");
		approverName = data.get("approverId-value");

		approvalUser.setText(data.get("owningUser"));
		// Passes the 11th character (index 10) of the timestamp to setFriendlyTime, so createdOn
		// must be at least 11 characters long.
		if (approvalCreatetime != null) {
			DateUtils.setFriendlyTime(approvalCreatetime,
					dateTimes,
					dateTimes.substring(10, 11));
		}

		// Same code-to-name mapping as the extra fields use.
		approvalType.setText(getApprovalTypeName(type));

		// The travel line is hidden first; only a type-4 row with an amount shows it again.
		travel.setVisibility(View.GONE);
		// 审批内容
		desc.setRichText(data.get("content"), sharingCount);

		// 审批状态
		if (finishedState.equals("-1")) {
			// Codes "-1", "1", "0" and "2" each get a translated label and background; any other
			// code leaves the view as the reused row left it.
			approvalStateView.setText(LanguageManager.translate("auditRefuse"));
			approvalStateView
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
		} else if (finishedState.equals("1")) {
			approvalStateView.setText(LanguageManager.translate("auditAgree"));
			approvalStateView
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
		} else if (finishedState.equals("0")) {
			approvalStateView.setText(LanguageManager.translate("toBeAudited"));
			approvalStateView
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
		}else if(finishedState.equals("2")){
			approvalStateView.setText(LanguageManager.translate("auditCancelle"));
			approvalStateView.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		}

		// 类型为请假、加班、出差
		if (type == 2 || type == 3 || type == 4) {
			// For types 2, 3 and 4 the detail block is shown. Start and end times are filled only
			// when both are present.
			if (startTimes != null && !"".equals(startTimes) && endTimes != null
					&& !"".equals(endTimes)) {
				approvalDetail.setVisibility(View.VISIBLE);

				// Index 10 of each time string is passed as the separator, as for createdOn.
				String ts = startTimes.substring(10, 11);
				String te = endTimes.substring(10, 11);
				DateUtils.setFriendlyTime(startTime,
						startTimes, ts);
				DateUtils.setFriendlyTime(endTime,
						endTimes, te);
			}

			// 类型为请假
			if (type == 2) {
				city.setVisibility(View.GONE);
				travel.setVisibility(View.GONE);
				// Type 2 shows the hours with a leading minus. Example: "8" becomes "-8" followed
				// by the translated hour unit. Without hours the view becomes INVISIBLE and keeps
				// its space.
				if (hoursValue != null && !"".equals(hoursValue)) {
					hours.setVisibility(View.VISIBLE);
					hours.setText("-" + hoursValue + LanguageManager.translate("hourUnit"));
				} else {
					hours.setVisibility(View.INVISIBLE);
				}
			} else if (type == 3) { // 类型为加班
				city.setVisibility(View.GONE);
				travel.setVisibility(View.GONE);
				if (hoursValue != null && !"".equals(hoursValue)) {
					hours.setVisibility(View.VISIBLE);
					// Type 3 shows the hours with a leading plus.
					hours.setText("+" + hoursValue + LanguageManager.translate("hourUnit"));
				} else {
					hours.setVisibility(View.INVISIBLE);
				}

			} else if (type == 4) { // 类型为出差
				hours.setVisibility(View.GONE);
				// Type 4 has three cases: only a city, only an amount, or both. With neither,
				// nothing in this block is shown.
				if (cityValue != null && !"".equals(cityValue)
						&& (amount == null || "".equals(amount))) {
					city.setVisibility(View.VISIBLE);
					city.setText(cityValue);
				} else if (amount != null
						&& !"".equals(amount)
						&& (cityValue == null || "".equals(cityValue))) {
					travel.setVisibility(View.VISIBLE);
					// The amount gets thousand separators, for example "12500.5" becomes the
					// travel label then "12,500.5" then the yuan unit.
					travel.setText(LanguageManager.translate("travelExpense")
							+ formatMoney(amount)
									+ " " + LanguageManager.translate("yuan"));
				} else if (cityValue != null && !"".equals(cityValue)
						&& amount != null && !"".equals(amount)) {
					city.setVisibility(View.VISIBLE);
					travel.setVisibility(View.VISIBLE);
					city.setText(cityValue);
					travel.setText(LanguageManager.translate("travelExpense")
							+ formatMoney(amount)
									+ " " + LanguageManager.translate("yuan"));
				}
			}

		} else {
			approvalDetail.setVisibility(View.GONE);
		}

		// 费用报销
		if (type==5 && expenseValue != null && !"".equals(expenseValue)) {
			// The expense amount is shown as stored, without formatMoney.
			expenseLayout.setVisibility(View.VISIBLE);
			expense.setText(expenseValue);
		}else{
			expenseLayout.setVisibility(View.GONE);
		}

		// 附件
		if (fileName != null && !"".equals(fileName) && fileSize != null && !"".equals(fileSize)) {
			// Attachment names and sizes are parallel lists. Both must be present and have the
			// same count, because showAttachmentList pairs them by index.
			fileLayout.setVisibility(View.VISIBLE);
			String[] fileNames = fileName.split(FileTransfer.tripleBarPattern);
			String[] fileSizes = fileSize.split(FileTransfer.tripleBarPattern);
			showAttachmentList(fileNames, fileSizes, fileLayout);
		} else {
			fileLayout.setVisibility(View.GONE);
		}


		// Types 6 and 7 show the amount with thousand separators; every other type hides it.
		if (type == 6 || type == 7) {
			if (costValue != null && !"".equals(costValue)) {
				cost.setVisibility(View.VISIBLE);
				// Example: "1000000" shows as "￥: 1,000,000" plus the yuan unit.
				cost.setText("￥: " + formatMoney(costValue)
						+ " " + LanguageManager.translate("yuan"));
			} else {
				cost.setVisibility(View.GONE);
			}
		} else {
			cost.setVisibility(View.GONE);
		}

		// The plain accountId and contactId keys hold display names here. The split line between
		// them shows only when both are present.
		if((accountId != null && !"".equals(accountId)) || (contactId != null && !"".equals(contactId))){
			customerLayout.setVisibility(View.VISIBLE);
			if(accountId != null && !"".equals(accountId) && (contactId == null || "".equals(contactId))){
				customerAccount.setVisibility(View.VISIBLE);
				customerContact.setVisibility(View.GONE);
				customerSplit.setVisibility(View.GONE);
				customerAccount.setText(accountId);
			} else if(contactId != null && !"".equals(contactId) && (accountId == null || "".equals(accountId))){
				customerAccount.setVisibility(View.GONE);
				customerContact.setVisibility(View.VISIBLE);
				customerSplit.setVisibility(View.GONE);
				customerContact.setText(contactId);
			} else if(contactId != null && !"".equals(contactId) && (accountId != null && !"".equals(accountId))){
				customerAccount.setVisibility(View.VISIBLE);
				customerContact.setVisibility(View.VISIBLE);
				customerSplit.setVisibility(View.VISIBLE);
				customerAccount.setText(accountId);
				customerContact.setText(contactId);
			}
		} else{
			customerLayout.setVisibility(View.GONE);
		}

		// Location and tags are shown only when non-empty.
		if(locationText != null && !"".equals(locationText)){
			locationLayout.setVisibility(View.VISIBLE);
			location.setText(locationText);
		} else{
			locationLayout.setVisibility(View.GONE);
		}

		if(tagText != null && !"".equals(tagText)){
			tagLayout.setVisibility(View.VISIBLE);
			tags.setText(tagText);
		} else{
			tagLayout.setVisibility(View.GONE);
		}

		// Shown when a related id exists. The content text must then be non-null, since replace is
		// called on it.
		if(refereeId != null && !"".equals(refereeId)){
			refereeLayout.setVisibility(View.VISIBLE);
			// Example: "Acme:::Order 7" shows as "Acme - Order 7".
			referee.setText(refereeText.replace(":::", " - "));
		} else{
			refereeLayout.setVisibility(View.GONE);
		}

		// The plain approverId key holds the display name; the click listener uses
		// "approverId-value".
		approver.setText(data.get("approverId"));

		//显示图片
		if(fileValue != null && !"".equals(fileValue)){
			// Photo URLs are "|||"-joined; each becomes a grid cell.
			photoGridView.setVisibility(View.VISIBLE);
			String[] photoUrls = fileValue.split(FileTransfer.tripleBarPattern);
			showPhotoGrid(photoUrls, photoGridView);
		} else{
			photoGridView.setVisibility(View.GONE);
		}

		// Voice URLs and durations are parallel lists paired by index, like attachments.
		if(voicePath != null && !"".equals(voicePath) && voiceLength != null && !"".equals(voiceLength)){
			voiceLayout.setVisibility(View.VISIBLE);
			showVoiceList(voicePath.split(FileTransfer.tripleBarPattern), voiceLength.split(FileTransfer.tripleBarPattern), voiceLayout);
		} else{
			voiceLayout.setVisibility(View.GONE);
		}

		// The share icon is drawn from the icon font in dark gray, 24 in size, alpha 122.
		setIconDrawable(more, IconGlyph.fa_share_alt,
				R.color.third_dark_gray, 24, 122);

		// The record count is comments plus history entries, for example 3 + 2 shows 5. The
		// separate history counter shows the history count alone.
		int commentCountValue = Integer.parseInt(data.get("commentCount"));
		int historyCountValue = Integer.parseInt(data.get("historyCount"));
		int recordCount = commentCountValue + historyCountValue;
		setCountText(recordCount, comment_count);
		int moreCountValue = Integer.parseInt(data.get("sharingCount"));
		setCountText(moreCountValue, more_count);
		int auditCountValue = Integer.parseInt(data.get("historyCount"));
		setCountText(auditCountValue, audit_history_count);

		// The avatar is loaded last, after all text is set.
		loadAvatar(myAvatar, head);
	}

	/**
	 * Maps the type codes 1 to 7 to translated names; any other code returns an empty string.
	 */
	private String getApprovalTypeName(int type){
		String name = "";
		switch (type) {
			case 1:
				name = LanguageManager.translate("generalApproval");
				break;
			case 2:
				name = LanguageManager.translate("leaveApproval");
				break;
			case 3:
				name = LanguageManager.translate("overtimeApproval");
				break;
			case 4:
				name = LanguageManager.translate("businessTravelApproval");
				break;
			case 5:
				name = LanguageManager.translate("costApproval");
				break;
			case 6:
				name = LanguageManager.translate("quoteApproval");
				break;
			case 7:
				name = LanguageManager.translate("contractApproval");
				break;
		}
		return name;
	}

	// 金额加千分位
	private String formatMoney(String result) {
		// Adds thousand separators to the integer part. The part from the first "." on is cut off,
		// the rest is reversed, split into groups of three with commas, reversed back, and the cut
		// part is added again. Example: "1234567.89" becomes "7654321", then "765,432,1", then
		// "1,234,567.89".
		int pointIndex = result.indexOf(".");
		String b = "";

		// A point at index 0 is not split off, so ".5" is treated as all integer text.
		if (pointIndex > 0) {
			b = result.substring(pointIndex, result.length());

			result = result.replace(b, "");
		}

		String mm = reverseString(result);

		String aa = "";

		for (int i = 0; i < mm.length(); i++) {

			// Once fewer than three characters remain, the leftovers are added without a comma and
			// the loop ends.
			if (i * 3 + 3 > mm.length()) {
				aa += mm.substring(i * 3, mm.length());
				break;
			}
			aa += mm.substring(i * 3, i * 3 + 3) + ",";

		}
		// An exact multiple of three leaves a trailing comma. Example: "123456" gives "654,321,"
		// and this trims it to "654,321" before reversing.
		if (aa.endsWith(",")) {
			aa = aa.substring(0, aa.length() - 1);
		}

		return reverseString(aa) + b;
	}

	/**
	 * Reverses a string character by character; formatMoney uses it so that grouping can start
	 * from the right.
	 */
	private String reverseString(String result) {
		char[] arrayC = result.toCharArray();
		StringBuffer str = new StringBuffer();

		for (int i = arrayC.length - 1; i >= 0; i--) {
			str = str.append(arrayC[i]);
		}
		return str.toString();
	}

	/**
	 * Writes the count as decimal text.
	 */
	private void setCountText(int count, TextView view) {
		view.setText("" + count);
	}

	// 全部
	private void highlightAllTab() {
		// Each highlight method shows one underline and makes the other two INVISIBLE; currentTab
		// is set separately by the callers.
		allUnderline.setVisibility(View.VISIBLE);
		myApprovalUnderline.setVisibility(View.INVISIBLE);
		myApplicationUnderline.setVisibility(View.INVISIBLE);
	}

	// 我的审批
	private void highlightMyApprovalTab() {
		allUnderline.setVisibility(View.INVISIBLE);
		myApprovalUnderline.setVisibility(View.VISIBLE);
		myApplicationUnderline.setVisibility(View.INVISIBLE);
	}

	// 我的申请
	private void highlightMyApplicationTab() {
		allUnderline.setVisibility(View.INVISIBLE);
		myApprovalUnderline.setVisibility(View.INVISIBLE);
		myApplicationUnderline.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates a fresh icon drawable each time and stores it in iconDrawable, so the field only
	 * holds the latest one.
	 */
	private void setIconDrawable(ImageView view, IconGlyph code, int color,
								 int textSize, int alpha) {
		iconDrawable = new IconDrawable(activity, code);
		iconDrawable.setColorRes(color).setSize(textSize).setAlpha(alpha);
		view.setImageDrawable(iconDrawable);
	}

	/**
	 * Rebuilds the voice list for a row. Each VoiceView gets its URL and the duration at the same
	 * index, and a click plays that URL and animates that view's icon.
	 */
	private void showVoiceList(String[] voiceUrls, String[] voiceLengths, LinearLayout voiceListView) {
		if(voiceListView != null){
			// Row layouts can be reused, so old voice views are cleared first.
			voiceListView.removeAllViews();
		}

		// voiceLengths must have at least as many entries as voiceUrls, otherwise indexing throws.
		for(int i = 0; i < voiceUrls.length; i++) {
			final VoiceView voiceView = new VoiceView(getActivity());
			voiceView.setVoiceDuration(voiceLengths[i]);
			voiceView.setVoiceUrl(voiceUrls[i]);
			voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVoice(voiceView.getVoiceUrl(), voiceView.getIconImg());
				}
			});
			voiceListView.addView(voiceView);
		}
	}

	/**
	 * Plays a voice clip from the "tempVoice" cache if a file exists, otherwise downloads it there
	 * first and plays it in the success callback.
	 */
	private void playVoice(String content, ImageView icon) {
		String filePath = FileCacheUtils.getExistingFilePath("tempVoice", content);

		// One player is reused for the fragment; it keeps the icon from the first clip played.
		if(voicePlayer == null){
			voicePlayer = new VoicePlayer(icon);
		}

		// A new animator is made for each play, so the animation runs on the icon that was just
		// tapped.
		voiceIcon = new VoiceIconAnimator(icon);

		if(filePath != null) {
			voicePlayer.startPlayback(filePath, voiceIcon);
		} else {
			FileTransfer.downloadFile(getActivity(), content, "tempVoice", null, new BytesCallback() {
				@Override
				public void onSuccess(byte[] response, String filePath) {
					voicePlayer.startPlayback(filePath, voiceIcon);
				}
			}, null, null, false, null);
		}
	}

	/**
	 * Sets the grid adapter for the row's photo URLs; a tap opens the full-size viewer at the
	 * tapped position with the whole array.
	 */
	private void showPhotoGrid(final String[] photoUrls, GridView photoGrids){
		EventListPhotoGridViewAdapter adapter = new EventListPhotoGridViewAdapter(getActivity(), photoUrls);
		photoGrids
				.setAdapter(adapter);
		photoGrids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), EventBigImgsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("photoUrls", photoUrls);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Adds one AttachView per name, with its size parsed from the parallel sizes array; a click
	 * downloads and opens that attachment.
	 */
	private void showAttachmentList(String[] fileNames, String[] fileSizes, LinearLayout fileListView) {
		if(fileListView != null){
			fileListView.removeAllViews();
		}

		for(int i = 0; i < fileNames.length; i++) {
			AttachView attachView = new AttachView(getActivity());
			attachView.setAttachUrl(fileNames[i]);
			// Sizes must be numeric text; parseLong throws otherwise.
			attachView.setFileSize(Long.parseLong(fileSizes[i]));
			attachView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AttachView av = (AttachView) v;
					downloadAttachment(av.getAttachUrl());
				}
			});
			fileListView.addView(attachView);
		}
	}

	/**
	 * Downloads into "tempAttachment". The progress callback creates the loading dialog on its
	 * first call, and success dismisses it, clears it and opens the file.
	 */
	private void downloadAttachment(String content) {
		FileTransfer.downloadFile(activity, content, "tempAttachment", null, new BytesCallback() {
			@Override
			public void onSuccess(byte[] response, String filePath) {
				// Clearing the field lets the next download create a new dialog.
				if(downloadDialog != null) {
					downloadDialog.dismiss();
					downloadDialog = null;
				}
				openAttachment(filePath, true);
			}
		}, new TransferFailureListener() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				if(downloadDialog != null){
					downloadDialog.dismiss();
				}
				ToastUtils.showToast(activity, LanguageManager.translate("fileDownloadFail"));
			}
		}, new TransferProgressListener() {
			@Override
			public void onProgress(int progress, int max) {
				// Only the first progress call creates a dialog; later calls see it is already
				// set.
				if(downloadDialog == null){
					downloadDialog = DialogUtils.showLoadingAndShow(activity, false);
				}
			}
		}, false, null);
	}

	/**
	 * Opens the downloaded file with FileOpener; checkExtension is passed through.
	 */
	private void openAttachment(String attachPath, boolean checkExtension) {
		FileOpener opener = new FileOpener(activity);
		opener.openFile(getActivity(), attachPath, checkExtension);
	}

	// 创建审批
	private void openNewApproval(int approvalType) {
		// Starts the new-approval screen for the chosen type code with request code 1106;
		// onActivityResult reloads on the matching result code.
		Intent toNewApproval = new Intent(activity,
				NewApprovalActivity.class);
		toNewApproval.putExtra("approvalType", approvalType);
		toNewApproval.putExtra("pageTransParam", "addApprovalParam");
		startActivityForResult(toNewApproval, 1106);
		ActivityTransitions.applyEnterAnimation(activity);
	}

	/**
	 * With a URL, stores the encoded URL as the view's tag and loads the image with the default
	 * avatar for both loading and error. With no URL, shows the default avatar directly.
	 */
	private void loadAvatar(String url, ImageView avatarImg) {

		if(url != null && !"".equals(url)) {
			avatarImg.setTag(FileTransfer.encodeFileUrl(url));
			ImageLoader.displayImageWithError(activity, avatarImg, url, R.drawable.default_avatar,
					R.drawable.default_avatar);
		}else{
			avatarImg.setImageResource(R.drawable.default_avatar);
		}
	}

	/**
	 * Branches on resultCode, except for the filter-field editor, which is matched by requestCode
	 * 1001 with RESULT_OK. Most branches reset the status label to "all" and reload the current
	 * tab.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 删除后刷新列表
		if (resultCode == 1102) {
			// A deleted approval is removed from items, then the list reloads for the all and
			// my-application tabs; the my-approval tab only gets the local removal.
			String approvalId = data.getStringExtra("approvalId");
			removeApprovalFromList(approvalId);
			checkContentText.setText(LanguageManager.translateWithFallback("all","approval"));
			if (currentTab.equals(myApplicationTab)) {
				loadList(creatorCriteria);
			} else if (currentTab.equals(allTab)) {
				loadList(allCriteria);
			}
			approvalAdapter.notifyDataSetChanged();
		} else if (resultCode == 1106) {
			// After a new approval is created, the my-application tab loads the criteria the new
			// screen returned, the my-approval tab switches to my-application, and the all tab
			// reloads.
			checkContentText.setText(LanguageManager.translateWithFallback("all","approval"));
			if (currentTab.equals(myApplicationTab)) {
				// The returned criteria go through loadList, so "= '%s'" in them gets the user id.
				String myApprovaltab = data.getStringExtra("criteria");
				loadList(myApprovaltab);
				approvalAdapter.notifyDataSetChanged();
			} else if (currentTab.equals(myApprovalTab)) {
				// The highlight and currentTab must change together, because loadList reads
				// currentTab.
				highlightMyApplicationTab();
				currentTab = myApplicationTab;
				loadList(creatorCriteria);
			} else if (currentTab.equals(allTab)) {
				loadList(allCriteria);
				approvalAdapter.notifyDataSetChanged();
			}
		} else if(resultCode == 2009) {
			// Result 2009 reloads whichever tab is active.
			checkContentText.setText(LanguageManager.translateWithFallback("all","approval"));
			if (currentTab.equals(myApplicationTab)) {
				loadList(creatorCriteria);
				approvalAdapter.notifyDataSetChanged();
			} else if (currentTab.equals(myApprovalTab)) {
				loadList(approverCriteria);
				approvalAdapter.notifyDataSetChanged();
			} else if (currentTab.equals(allTab)) {
				loadList(allCriteria);
				approvalAdapter.notifyDataSetChanged();
			}
		} else if (resultCode == 2008) {
			// Result 2008, from the status screen started by showApprovalStatusMenu, reloads only
			// the all and my-approval tabs and keeps the status label.
			if (currentTab.equals(allTab)) {
				loadList(allCriteria);
			} else if (currentTab.equals(myApprovalTab)) {
				loadList(approverCriteria);
			}
		} else if (resultCode == 2001) {
			// Lookup picker result: the input for the matching field shows the returned name and
			// lookupValues stores the id. An empty id changes nothing.
			String field = data.getStringExtra("field");
			String id = data.getStringExtra("idValue");
			String name = data.getStringExtra("fieldValue");
			HashMap<String, String> setFields = (HashMap<String, String>) data.getSerializableExtra("backfillData");

			for (String key : lookupInputs.keySet()) {
				if (key.equals(field) && id != null && !"".equals(id)) {
					lookupInputs.get(key).setText(name);
					lookupValues.put(key, id);
				}
			}
		} else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			// The filter-field editor returns the chosen fields. Their names are saved, the
			// selected and unselected lists are split again, and the filter panel is rebuilt from
			// scratch.
			ArrayList<CustomizableLayoutField> buildDatas = (ArrayList<CustomizableLayoutField>) data.getSerializableExtra("backFieldsList");

			StringBuffer saveSearchFieldsSb = new StringBuffer();

			for (CustomizableLayoutField element : buildDatas) {
				// Names are joined with "$$$", the same separator loadSearchFields splits on.
				saveSearchFieldsSb.append(element.getFieldName() + "$$$");
			}

			// Cuts the final "$$$". Example: fields A and B give "A$$$B$$$", which becomes
			// "A$$$B". An empty choice saves an empty string and shows a toast.
			if (saveSearchFieldsSb.length() > 3) {
				saveSearchFieldsSb.delete(saveSearchFieldsSb.length() - 3, saveSearchFieldsSb.length());
			} else {
				saveSearchFieldsSb.append("");
				ToastUtils.showToast(getActivity(), LanguageManager.translate("currFilterSetIsEmpty"));
			}

			// The commit is synchronous, so the choice is stored before the panel is rebuilt.
			prefsEditor.putString(WiseApplication.getUserId() + "saveSearchFields", saveSearchFieldsSb.toString());
			prefsEditor.commit();

			ArrayList<CustomizableLayoutField> currentSearchFields = new ArrayList<CustomizableLayoutField>();
			ArrayList<CustomizableLayoutField> currentNoSearchFields = new ArrayList<CustomizableLayoutField>();

			// Requires searchFields from loadSearchFields. A field goes to the unselected list
			// whenever it fails to match some chosen item, so chosen fields can land there too
			// until removeAll below.
			for (CustomizableLayoutField item : buildDatas) {
				for (int i = 0; i < searchFields.size(); i++) {
					if (item.getFieldName().equals(searchFields.get(i).getFieldName())) {
						currentSearchFields.add(searchFields.get(i));
					} else {
						if (!currentNoSearchFields.contains(searchFields.get(i))) {
							currentNoSearchFields.add(searchFields.get(i));
						}
					}
				}
			}

			// Example: chosen [A, B] from [A, B, C] gives selected [A, B] and unselected [B, C]
			// from the loop; removing the selected ones leaves [C].
			currentNoSearchFields.removeAll(currentSearchFields);

			selectedFilterFields = currentSearchFields;
			unselectedFilterFields = currentNoSearchFields;

			// With nothing chosen both loops add nothing, so every search field becomes
			// unselected.
			if (buildDatas.size() == 0) {
				unselectedFilterFields.addAll(searchFields);
			}

			// 重新构造筛选器
			pickListEntries.clear();
			// Every map tied to the old filter views is emptied together with the views, so
			// applyFilters and resetFilters see only the new controls.
			pickListChecked.clear();
			pickListContainers.clear();
			textFilterInputs.clear();
			dateStartInputs.clear();
			dateEndInputs.clear();
			numberStartInputs.clear();
			numberEndInputs.clear();
			lookupInputs.clear();
			lookupValues.clear();
			selectedPickValues.clear();
			filterContent.removeAllViews();

			// Builds the panel in the order the editor returned the fields.
			buildFilterViews(buildDatas);
		}
	}

	/**
	 * Deletes the first row whose approvalId matches, by index.
	 */
	private void removeApprovalFromList(String approvalId) {
		int index = 0;
		for (Map<String, String> data : items) {
			String id = data.get("approvalId");
			if (approvalId.equals(id)) {
				items.remove(index);
				// Breaking right after the remove keeps the for-each loop from moving on over a
				// list it has just changed, which would throw ConcurrentModificationException.
				break;
			}
			index++;
		}
	}

	/**
	 * Both XListView callbacks rebuild the criteria themselves instead of reusing lastCriteria.
	 */
	@Override
	public void onRefresh() {
		refreshItems();
	}

	@Override
	public void onLoadMore() {
        loadMoreItems();
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the refresh time; it is called
	 * after each refresh or load-more success.
	 */
	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	// 加载更多审批
	private void loadMoreItems() {
		// Moves to the next page and rebuilds the query from currentTab and the status label.
		// Example: with pageSize 10 the second call asks for rows 20 to 29. Loaded rows are added
		// to items and the adapter gets the whole list.
		firstResult = firstResult + pageSize;

		String userId = WiseApplication.getUserId();
		// The status choice is read back from the label text, so it must equal one of the
		// translated strings to add a finished clause.
		String filterName = checkContentText.getText().toString();

		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(pageSize));
		params.put("entityName", "Approval");

		//返回要显示的字段
		params.put("fieldNames", fieldNames);

		String lastCriteria = "";

		// Each personal tab starts from its template and swaps in a status variant; the user id is
		// filled with String.format.
		if (currentTab.equals(myApprovalTab)) {
			lastCriteria = approverCriteria;

			if (filterName.equals(LanguageManager.translate("auditAgree"))) {
				lastCriteria = "(approverId = '%s') and (finished = '1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("auditRefuse"))) {
				lastCriteria = "(approverId = '%s') and (finished = '-1') order by " + orderByField + " desc";
			}else if (filterName.equals(LanguageManager.translate("waitApproval"))) {
				lastCriteria = "(approverId = '%s') and (finished = '0') order by " + orderByField + " desc";
			}

			// lastCriteria keeps the "%s" template, without the user id and filter, so
			// buildOrderCriteria and applyFilters can build on it.
			this.lastCriteria = lastCriteria;
			// The filter prefix is added after formatting, so a "%" in the filter text is not read
			// by String.format.
			params.put("criteria", withFilterCriteria(String.format(lastCriteria, userId)));
		} else if (currentTab.equals(myApplicationTab)) {
			lastCriteria = creatorCriteria;

			if (filterName.equals(LanguageManager.translate("auditAgree"))) {
				lastCriteria = "(createdBy = '%s') and (finished = '1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("auditRefuse"))) {
				lastCriteria = "(createdBy = '%s') and (finished = '-1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("waitApproval"))) {
				lastCriteria = "(createdBy = '%s') and (finished = '0') order by " + orderByField + " desc";
			}

			this.lastCriteria = lastCriteria;
			params.put("criteria", withFilterCriteria(String.format(lastCriteria, userId)));
		} else if (currentTab.equals(allTab)) {
			// On the all tab the home filter, if any, is the base, but a status choice replaces it
			// with the plain "(1=1)" form.
			lastCriteria = homeFilterSql != null && homeFilterName != null
					? homeFilterSql + " order by modifiedOn desc " : allCriteria;

			if (filterName.equals(LanguageManager.translate("auditAgree"))) {
				lastCriteria = "(1=1) and (finished = '1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("auditRefuse"))) {
				lastCriteria = "(1=1) and (finished = '-1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("waitApproval"))) {
				lastCriteria = "(1=1) and (finished = '0') order by " + orderByField + " desc";
			}

			this.lastCriteria = lastCriteria;
			// The all-tab criteria have no "%s", so they are sent without formatting.
			params.put("criteria", withFilterCriteria(lastCriteria));

		}

		params.put("isShowField", "true");
		HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The work is done in the byte-array success callback; the string callback below
				// is empty.
				if (JsonUtils.hasError(new String(response))) {
					ToastUtils.showToast(activity, JsonUtils.getErrorMessage(new String(response), ""));
				} else {
					listEntity = JsonUtils.parseListView(new String(response));
					if (listEntity.getData().size() == 0) {
						ToastUtils.showToast(activity, LanguageManager.translate("noMore"));
					} else {
						// An empty page leaves items as they were and shows a "no more" toast.
						items.addAll(listEntity.getData());
					}
					// The adapter is updated in place, so the listener map registered earlier
					// stays.
					approvalAdapter.setNewData(items);
					finishRefresh();
					// 判断是否在数据载完毕
					if (listEntity.getData().size() < pageSize) {
						listView.setNoMoreData();
					}
				}
			}

			@Override
			public void onSuccess(String response) {
			}
		});
	}

	//根据条件刷新当前显示数据
	private void refreshItems() {

		// Reloads the first page with the same criteria rules as loadMoreItems, but resets
		// firstResult to 0 and replaces items instead of adding to them.
		String userId = WiseApplication.getUserId();
		String filterName = checkContentText.getText().toString();

		RequestParams params = new RequestParams();
		firstResult = 0;//从头开始获取数据
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(pageSize));
		params.put("entityName", "Approval");

		//返回要显示的字段
		params.put("fieldNames", fieldNames);

		String lastCriteria = "";

		if (currentTab.equals(myApprovalTab)) {

			lastCriteria = approverCriteria;
			if (filterName.equals(LanguageManager.translate("auditAgree"))) {
				lastCriteria = "(approverId = '%s') and (finished = '1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("auditRefuse"))) {
				lastCriteria = "(approverId = '%s') and (finished = '-1') order by " + orderByField + " desc";
			}else if (filterName.equals(LanguageManager.translate("waitApproval"))) {
				lastCriteria = "(approverId = '%s') and (finished = '0') order by " + orderByField + " desc";
			}

			this.lastCriteria = lastCriteria;
			params.put("criteria", withFilterCriteria(String.format(lastCriteria, userId)));
		} else if (currentTab.equals(myApplicationTab)) {
			lastCriteria = creatorCriteria;

			if (filterName.equals(LanguageManager.translate("auditAgree"))) {
				lastCriteria = "(createdBy = '%s') and (finished = '1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("auditRefuse"))) {
				lastCriteria = "(createdBy = '%s') and (finished = '-1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("waitApproval"))) {
				lastCriteria = "(createdBy = '%s') and (finished = '0') order by " + orderByField + " desc";
			}

			this.lastCriteria = lastCriteria;
			params.put("criteria", withFilterCriteria(String.format(lastCriteria, userId)));

		} else if (currentTab.equals(allTab)) {
			lastCriteria = homeFilterSql != null && homeFilterName != null
					? homeFilterSql + " order by modifiedOn desc " : allCriteria;
			if (filterName.equals(LanguageManager.translate("auditAgree"))) {
				lastCriteria = "(1=1) and (finished = '1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("auditRefuse"))) {
				lastCriteria = "(1=1) and (finished = '-1') order by " + orderByField + " desc";
			} else if (filterName.equals(LanguageManager.translate("waitApproval"))) {
				lastCriteria = "(1=1) and (finished = '0') order by " + orderByField + " desc";
			}

			this.lastCriteria = lastCriteria;
			params.put("criteria", withFilterCriteria(lastCriteria));

		}

		params.put("isShowField", "true");
		HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (JsonUtils.hasError(new String(response))) {
					ToastUtils.showToast(activity, JsonUtils.getErrorMessage(new String(response), ""));
				} else {
					// The newest toast is shown on every success, before the row count is checked.
					ToastUtils.showToast(activity, LanguageManager.translate("isNewest"));
					DynamicListViewJsonEntity newEntity = JsonUtils.parseListView(new String(response));
					// 没有数据时
					if (newEntity.getData().size() < 1) {
						ToastUtils.showToast(activity, LanguageManager.translate("noMore"));
					}
					// The replaced list becomes the one that later load-more pages are added to.
					items = newEntity.getData();
					approvalAdapter.setNewData(items);
					finishRefresh();
					// The no-more flag is cleared only when exactly a full page came back; a short
					// page keeps any earlier flag.
					if (newEntity.getData().size() == pageSize) {
						listView.resetNoMoreData();
					}
				}
			}

			@Override
			public void onSuccess(String response) {

			}
		});

	}



	@Override
	public void onDestroy() {
		// Releases the emoji manager for this activity before the normal teardown.
		EmojiManager.getInstance().release(getActivity());
		super.onDestroy();
	}

	/** 排序偏好设置 */
	private String getOrderByPref() {
		// Returns the saved sort field for the current user, or "modifiedOn" when none is saved.
		return prefs.getString(WiseApplication.getUserId() + "ApprovalOrderBy", "modifiedOn");
	}

	/**
	 * Saves the sort field under the same per-user key that getOrderByPref reads.
	 */
	private void saveOrderByPref(String orderBy) {
		prefsEditor.putString(WiseApplication.getUserId() + "ApprovalOrderBy", orderBy.toString());
		prefsEditor.commit();
	}

	//根据配置更改排序下拉框的名字
	private void updateOrderByLabel() {
		// Only "modifiedOn" and "createdOn" have labels; any other value leaves the text as the
		// layout set it.
		if ("modifiedOn".equals(orderByField))
			orderByText.setText(LanguageManager.translate("RecentlyUpdated"));
		if ("createdOn".equals(orderByField))
			orderByText.setText(LanguageManager.translate("creatRecently"));
	}

	private void initFilterPopup() {

		// Measuring with UNSPECIFIED specs gives the top bar's natural height before it has been
		// laid out.
		int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// 测量顶部工具栏的高度
		topBar.measure(wSpec,hSpec);

		// Adds the status bar height so the popup, placed in screen coordinates, starts just below
		// the top bar.
		popupOffsetY = topBar.getMeasuredHeight()
				+ DensityUtils.getStatusBarHeight(getActivity());

		View popupView = getActivity().getLayoutInflater().inflate(
				R.layout.generic_list_fragment_filter_activity, null);

		// 指定弹出窗口的宽高
		filterPopup = new PopupWindow(popupView,
				DensityUtils.getScreenWidth(getActivity()) - 100, DensityUtils.getScreenHeight(getActivity()) - popupOffsetY);

		filterPopup.setBackgroundDrawable(new BitmapDrawable());//可以防止点击屏幕其它地方不消失

		// Outside touches and focus let the popup close on a tap elsewhere and let its text fields
		// take input.
		filterPopup.setOutsideTouchable(true);
		filterPopup.setTouchable(true);
		filterPopup.setFocusable(true);
		// Pans the content rather than resizing it when the soft keyboard opens over the filter
		// inputs.
		filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		filterPopup.setAnimationStyle(R.style.filter_view_anim_style);

		// Undoes the dimming done by the filter button; this runs however the popup closes.
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);
			}
		});

		// These views stay the same for the fragment's lifetime; only filterContent's children are
		// rebuilt.
		filterContent = (LinearLayout)popupView.findViewById(R.id.generic_filter_activity_content);
		filterClearBtn = (RelativeLayout)popupView.findViewById(R.id.generic_filter_activity_clear_btn);
		filterCancelBtn = (RelativeLayout)popupView.findViewById(R.id.generic_filter_activity_cancel_btn);
		filterSureBtn = (RelativeLayout)popupView.findViewById(R.id.generic_filter_activity_sure_btn);
		filterAddItemsBtn = (RelativeLayout)popupView.findViewById(R.id.generic_filter_activity_add_filter_items);

		// Cancel only closes the panel; the inputs and filterCriteria stay as they were.
		filterCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterPopup.dismiss();
			}
		});

		filterClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// filterCriteria is cleared before resetFilters reloads, so the reload sends no
				// filter and loadList does not try to strip it.
				filterCriteria = "";
				resetFilters(true);
				filterPopup.dismiss();
			}
		});

		// Applying a filter resets the status label to "all"; applyFilters closes the panel only
		// when some filter was set.
		filterSureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkContentText.setText(LanguageManager.translateWithFallback("all","approval"));
				applyFilters();
			}
		});

		// Sends the current selected and unselected field lists to the editor; its result is
		// handled by the requestCode 1001 branch of onActivityResult.
		filterAddItemsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CustomAddFilterItemsActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("searchFieldsList",
						selectedFilterFields);
				bundle.putSerializable("noSearchFieldsList",
						unselectedFilterFields);
				bundle.putBoolean("isAccountPage", false);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				ActivityTransitions
						.applyEnterAnimation(getActivity());
			}
		});

		// The field list arrives asynchronously, so the panel stays empty until loadSearchFields
		// gets a reply.
		loadSearchFields();

	}

	/**
	 * Fetches the approval search fields. Names saved for this user choose which fields show;
	 * without a saved list, the first five are shown. The panel is then built from the selected
	 * ones.
	 */
	private void loadSearchFields() {
		final RequestParams params = new RequestParams();
		params.put("entity","Approval");

		HttpUtils.post("mobileApp/getSearchFieldsInMobile", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseBody) {
						searchFields = JsonUtils.fromJson(responseBody,
								new TypeToken<ArrayList<CustomizableLayoutField>>() {
								});

						// Same per-user key that onActivityResult writes.
						String saveSearchFields = prefs.getString(WiseApplication.getUserId() +  "saveSearchFields", null);

						ArrayList<CustomizableLayoutField> currentSearchFields = new ArrayList<CustomizableLayoutField>();
						ArrayList<CustomizableLayoutField> currentNoSearchFields = new ArrayList<CustomizableLayoutField>();

						if(saveSearchFields != null && saveSearchFields.length() > 0){
							// The "$" signs are escaped because split takes a regex.
							String[] saveSearchFieldsArray = saveSearchFields.split("\\$\\$\\$");

							for (int i = 0; i < searchFields.size(); i++) {
								if(Arrays.asList(saveSearchFieldsArray).contains(searchFields.get(i).getFieldName())){
									currentSearchFields.add(searchFields.get(i));
								}else{
									if(!currentNoSearchFields.contains(searchFields.get(i))){
										currentNoSearchFields.add(searchFields.get(i));
									}
								}
							}
						}else{
							// Example: with seven fields, indexes 0 to 4 are selected and 5 and 6
							// are unselected.
							for (int i = 0; i < searchFields.size(); i++) {
								if(i > 4){
									currentNoSearchFields.add(searchFields.get(i));
								}else{
									currentSearchFields.add(searchFields.get(i));
								}
							}
						}


						// Builds only the selected fields; the unselected list is kept for the
						// editor screen.
						selectedFilterFields = currentSearchFields;
						unselectedFilterFields = currentNoSearchFields;
						buildFilterViews(selectedFilterFields);

					}
				});
	}

	/**
	 * Adds one filter control per field, chosen by field type. Pick-lists get checkboxes,
	 * text-like types a text box, Date and DateTime a range picker, Lookup a picker box, numeric
	 * types a number range, and any other type a text box.
	 */
	private void buildFilterViews(ArrayList<CustomizableLayoutField> selectedFilterFields) {
		List<String> pickListIds = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		for(CustomizableLayoutField e: selectedFilterFields) {

			// Stops if the fragment has been detached, because every builder inflates with
			// getActivity().
			if(this.getActivity() == null)
				break;

			// The type is compared case-sensitively to "PickList", while the other types ignore
			// case. The entries are stored before buildMultiPickFilter, which reads them from
			// pickListEntries.
			if(e.getFieldType().equals("PickList")) {
				sb.append(e.getFieldName() + ",");
				pickListIds.add(e.getFieldName());
				pickListEntries.put(e.getFieldName(), e.getListEntries());
				buildMultiPickFilter(e);
			} else if ("phone".equalsIgnoreCase(e.getFieldType())
					|| "qq".equalsIgnoreCase(e.getFieldType())
					|| "weibo".equalsIgnoreCase(e.getFieldType())
					|| "wechat".equalsIgnoreCase(e.getFieldType())
					|| "url".equalsIgnoreCase(e.getFieldType())
					|| "email".equalsIgnoreCase(e.getFieldType())
					|| "Text".equalsIgnoreCase(e.getFieldType())
					|| "location".equalsIgnoreCase(e.getFieldType())
					|| "TextArea".equalsIgnoreCase(e.getFieldType())) {
				buildTextFilter(e);
			} else if ("Date".equalsIgnoreCase(e.getFieldType())) {
				buildDateFilter(e, false);
			} else if("DateTime".equalsIgnoreCase(e.getFieldType())) {
				buildDateFilter(e, true);
			} else if("Lookup".equalsIgnoreCase(e.getFieldType())) {
				buildLookupFilter(e);
			} else if("int".equalsIgnoreCase(e.getFieldType())
					|| "decimal".equalsIgnoreCase(e.getFieldType())
					|| "money".equalsIgnoreCase(e.getFieldType())
					|| "percent".equalsIgnoreCase(e.getFieldType())) {
				// The numeric types go through buildPickListFilter, which builds start and end
				// number inputs, not checkboxes.
				buildPickListFilter(e);
			} else {
				buildTextFilter(e);
			}
		}
	}

	/**
	 * Adds a collapsible section with the field label and a down arrow, puts the number range
	 * inputs inside, and toggles it with CollapseToggleListener.
	 */
	private void buildPickListFilter(final CustomizableLayoutField e) {
		View filter_item = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_picklist_build_layout,
				null);
		TextView propertyName = (TextView) filter_item
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView filter_type_arrow = (ImageView) filter_item
				.findViewById(R.id.generic_filter_activity_type_arrow);
		final LinearLayout filter_type_option_lay = (LinearLayout) filter_item
				.findViewById(R.id.generic_filter_activity_type_content_lay);


		propertyName.setText(e.getDisplayLabel());

		setIconBackground(filter_type_arrow, IconGlyph.fa_angle_down);


		filterContent.addView(filter_item);

		buildPickOption(e.getFieldName(), filter_type_option_lay);
		filter_item.setOnClickListener(new CollapseToggleListener(filter_type_option_lay, filter_type_arrow));

	}

	/**
	 * Adds start and end number inputs for the field and registers them in the number maps;
	 * tapping either box area focuses it and opens the keyboard.
	 */
	private void buildPickOption(final String fieldName, final LinearLayout parentLayout) {

		View pickOptionItemLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_fragment_custom_filter_number_build_layout, null);
		final EditText startEditText = (EditText) pickOptionItemLayout.findViewById(R.id.custom_filter_view_start_time_tv);
		final EditText endEditText = (EditText) pickOptionItemLayout.findViewById(R.id.custom_filter_view_end_time_tv);
		RelativeLayout pickStartLayout = (RelativeLayout) pickOptionItemLayout.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout pickEndLayout = (RelativeLayout) pickOptionItemLayout.findViewById(R.id.custom_filter_view_end_time_lay);

		parentLayout.addView(pickOptionItemLayout);

		// A second call for the same field replaces the map entries, so applyFilters reads the
		// latest inputs.
		numberStartInputs.put(fieldName, startEditText);
		numberEndInputs.put(fieldName, endEditText);

		pickStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startEditText.requestFocus();
				showKeyboard(getActivity(), startEditText);
			}
		});

		pickEndLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endEditText.requestFocus();
				showKeyboard(getActivity(), endEditText);
			}
		});
	}


	/**
	 * Adds a text box for a lookup field. Touching it opens the lookup list with request code
	 * 2000, and the 2001 result branch of onActivityResult later fills in the name and stores the
	 * id.
	 */
	private void buildLookupFilter(final CustomizableLayoutField field) {
		View filter_item = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_text_build_layout, null);
		TextView propertyName = (TextView) filter_item
				.findViewById(R.id.generic_filter_text_type_tv);
		EditText filter_content_value_et = (EditText) filter_item
				.findViewById(R.id.generic_filter_activity_text_type_area_et);
		propertyName.setText(field.getDisplayLabel());
		filterContent.addView(filter_item);

		// The box is registered by field name so the result can find it again.
		lookupInputs.put(field.getFieldName(), filter_content_value_et);

		//展示弹窗
		filter_content_value_et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN starts the picker, so a single touch opens it once and not
				// again on move or up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent i = new Intent(v.getContext(),
							LookupEntityListActivity.class);
					i.putExtra("field", field.getFieldName());
					i.putExtra("lookupEntity", field.getLookupEntity());
					i.putExtra("lookupShowFields", field.getLookupShowFields());
					i.putExtra("fieldMapping", (Serializable) field.getFieldMapping());
					// The system type field of an approval is flagged so the picker can list type
					// codes.
					if("Approval".equals(field.getLookupEntity())
							&& "systemTypeCode".equals(field.getFieldName())) {
						i.putExtra("isSystemCodeQuery", true);
					}
					i.putExtra("EntityName", "Approval");
					startActivityForResult(i, 2000);
				}

				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});
	}

	// Build Date/DateTime filter component
	private void buildDateFilter(final CustomizableLayoutField e, final boolean withTime) {
		// Adds a collapsible section for a Date or DateTime field; withTime is passed on so the
		// picker includes the time.
		View filter_type = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_picklist_build_layout,
				null);
		TextView propertyNameDate = (TextView) filter_type
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView filter_type_arrow = (ImageView) filter_type
				.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout filter_type_option_lay = (LinearLayout) filter_type
				.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView filter_type_text_tv = (TextView) filter_type
				.findViewById(R.id.generic_filter_activity_type_content);

		propertyNameDate.setText(e.getDisplayLabel());
		setIconBackground(filter_type_arrow, IconGlyph.fa_angle_down);
		filterContent.addView(filter_type);

		// The range inputs go into the collapsible content area.
		buildDateTimeFilter(e.getFieldName(), filter_type_option_lay, withTime);
		filter_type.setOnClickListener(new CollapseToggleListener(filter_type_option_lay, filter_type_arrow));
	}

	//select a date
	private void buildDateTimeFilter(final String fieldName, final LinearLayout parentLayout, final boolean withTime) {
		// Adds start and end boxes for one date field and registers them in the date maps. Tapping
		// a box area fills it through PickerUtils and shows its clear button, and the clear button
		// empties the box and hides itself.
		View pickOptionItemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.list_fragment_custom_filter_datetime_build_layout, null);

		final EditText startEditText = (EditText) pickOptionItemLayout.findViewById(R.id.custom_filter_view_start_time_tv);
		final ImageView startClearBtn = (ImageView) pickOptionItemLayout.findViewById(R.id.custom_filter_view_start_time_clear_btn);
		final EditText endEditText = (EditText) pickOptionItemLayout.findViewById(R.id.custom_filter_view_end_time_tv);
		final ImageView endClearBtn = (ImageView) pickOptionItemLayout.findViewById(R.id.custom_filter_view_end_time_clear_btn);

		RelativeLayout pickStartLayout = (RelativeLayout) pickOptionItemLayout.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout pickEndLayout = (RelativeLayout) pickOptionItemLayout.findViewById(R.id.custom_filter_view_end_time_lay);

		parentLayout.addView(pickOptionItemLayout);

		// Registering by field name lets applyFilters and resetFilters reach these boxes later.
		dateStartInputs.put(fieldName, startEditText);
		dateEndInputs.put(fieldName, endEditText);

		pickStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PickerUtils fills the box; withTime decides whether the time is included.
				PickerUtils.fillCurrentTime(getActivity(), withTime, startEditText);
				startClearBtn.setVisibility(View.VISIBLE);
			}
		});

		startClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing leaves an empty box, which applyFilters skips.
				startClearBtn.setVisibility(View.INVISIBLE);
				startEditText.setText("");
			}
		});

		pickEndLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerUtils.fillCurrentTime(getActivity(), withTime, endEditText);
				endClearBtn.setVisibility(View.VISIBLE);
			}
		});

		endClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endClearBtn.setVisibility(View.INVISIBLE);
				endEditText.setText("");
			}
		});
	}

	/**
	 * Adds a collapsible checkbox list for a pick-list field, one row per option, with every
	 * option unticked in pickListChecked. It reads the options from pickListEntries, which
	 * buildFilterViews filled just before.
	 */
	private void buildMultiPickFilter(final CustomizableLayoutField e) {
		View filter_item = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_picklist_build_layout,
				null);
		final TextView propertyName = (TextView) filter_item
				.findViewById(R.id.generic_filter_activity_type_tv);

		final ImageView filter_type_arrow = (ImageView) filter_item
				.findViewById(R.id.generic_filter_activity_type_arrow);

		final LinearLayout filter_type_option_lay = (LinearLayout) filter_item
				.findViewById(R.id.generic_filter_activity_type_content_lay);

		final TextView filter_type_text_tv = (TextView) filter_item
				.findViewById(R.id.generic_filter_activity_type_content);

		propertyName.setText(e.getDisplayLabel());

		//默认的时候是向下的箭头
		setIconBackground(filter_type_arrow, IconGlyph.fa_angle_down);
		filterContent.addView(filter_item);

		// Keys are option positions, the same indexes buildPickOption gives to the click handler.
		Map<Integer, Boolean> isChecks = new HashMap<Integer, Boolean>();

		for (int i = 0; i < pickListEntries.get(e.getFieldName()).size(); i++) {
			isChecks.put(Integer.valueOf(i), false);

			buildPickOption(e.getFieldName(), filter_type_option_lay, i);
			// Stores the same container once per option; the last put is the only one kept.
			pickListContainers.put(e.getFieldName(), filter_type_option_lay);

		}

		pickListChecked.put(e.getFieldName(), isChecks);

		// The header row, not the arrow alone, toggles the options.
		filter_item.setOnClickListener(new CollapseToggleListener(filter_type_option_lay, filter_type_arrow));
	}

	// 该类管理构建筛选时状态(扩展/收起)所需的视图显示状态
	class CollapseToggleListener implements View.OnClickListener {
		/**
		 * Each instance keeps its own state starting at false, so the first click shows the
		 * content and turns the arrow up, and the next click hides it again.
		 */
		private boolean expanded = false;
		private LinearLayout contentLayout;
		private ImageView arrowIcon;

		public CollapseToggleListener(LinearLayout contentLayout, ImageView arrowIcon) {
			this.contentLayout = contentLayout;
			this.arrowIcon = arrowIcon;
		}

		@Override
		public void onClick(View v) {
			if(expanded){
				contentLayout.setVisibility(View.GONE);
				setIconBackground(arrowIcon, IconGlyph.fa_angle_down);
				expanded = false;
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				setIconBackground(arrowIcon, IconGlyph.fa_angle_up);
				expanded = true;
			}
		}

	}

	/**
	 * Adds a labelled text box registered by field name; applyFilters turns non-empty text into a
	 * like clause.
	 */
	private void buildTextFilter(final CustomizableLayoutField e) {
		View filter_item = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_text_build_layout, null);
		TextView propertyName = (TextView) filter_item
				.findViewById(R.id.generic_filter_text_type_tv);
		final EditText filter_content_value_et = (EditText) filter_item
				.findViewById(R.id.generic_filter_activity_text_type_area_et);
		propertyName.setText(e.getDisplayLabel());

		filterContent.addView(filter_item);

		textFilterInputs.put(e.getFieldName(), filter_content_value_et);

		// Only a field whose display label equals this fixed string opens the tag picker on touch.
		if("标签".equals(e.getDisplayLabel())){
			filter_content_value_et.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Intent intent = new Intent(activity,
								SelectTagActivity.class);
						intent.putExtra("entityName", "Activity");
						intent.putExtra("tags", filter_content_value_et.getText().toString());
						// The picker is started with the "Activity" entity name, its current text
						// and request code 2004.
						startActivityForResult(intent, 2004);
					}

					return false;
				}
			});
		}
	}


	/** 构建选择项 */
	private void buildPickOption(final String fieldName, final LinearLayout parentLayout, final int optionIndex) {
		// Adds one checkbox row for option optionIndex of the field. Its tag is "fieldName,value"
		// and it starts unticked; a click goes to onPickOptionToggled.
		View fillterItemView = LayoutInflater.from(getActivity()).inflate(
				R.layout.account_filter_item_view, null);

		TextView pickListItemName = (TextView) fillterItemView
				.findViewById(R.id.account_filter_item_tv);
		ImageView pickListItemBtn = (ImageView) fillterItemView
				.findViewById(R.id.account_filter_item_btn);
		pickListItemName.setText(pickListEntries.get(fieldName).get(optionIndex).getLabel());

		this.setIconBackground(pickListItemBtn,
				IconGlyph.fa_square_o);

		// The tag carries the option's stored value, not its label, so the criteria use values.
		fillterItemView.setTag(fieldName + "," + pickListEntries.get(fieldName).get(optionIndex).getValue());

		parentLayout.addView(fillterItemView);
		fillterItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPickOptionToggled(v, fieldName, optionIndex);
			}
		});
	}

	/**
	 * Flips one option and adds or removes its "(field =value)" clause in that field's set in
	 * selectedPickValues. The keyboard is hidden first so it does not cover the list.
	 */
	private void onPickOptionToggled(View v, final String fieldName, int optionIndex) {
		hideKeyboard(v);

		String tag = (String) v.getTag();
		// The tag is split on ",", so the value is the text between the first and second commas.
		String[] tagDatas = tag.split(",");
		String tagV = tagDatas[1];
		Set<String> newFilterStrings = null;
		Set<String> selectedElements = selectedPickValues.get(fieldName);
		// An existing non-empty set is changed in place; a new set is made only when none exists
		// yet or the old one is empty.
		if(null == selectedElements || selectedElements.size() <= 0) {
			newFilterStrings = new HashSet<String>();
		} else {
			newFilterStrings = selectedElements;
		}
		if (tag.split(",")[0].equals(fieldName)) {
			if(togglePickOption(v, fieldName, optionIndex)) { //check if selected
				// The value goes in without quotes. Example: field "status" with value 3 gives
				// "(status =3)", and unticking removes that same string.
				newFilterStrings.add("("+fieldName+" ="+tagV+")");
			} else {
				newFilterStrings.remove("("+fieldName+" ="+tagV+")");
			}
		}
		selectedPickValues.put(fieldName, newFilterStrings);
	}

	/**
	 * Reads the option's stored state, flips it, updates the icon and stores the new state. It
	 * returns true when the option is now ticked.
	 */
	private boolean togglePickOption(View v, String fieldName, int optionIndex) {

		ImageView pickListItemBtn = (ImageView) v
				.findViewById(R.id.account_filter_item_btn);

		// Requires pickListChecked to have an entry for the field, which buildMultiPickFilter and
		// resetFilters set up.
		checkedState = pickListChecked.get(fieldName).get(optionIndex);

		if (!checkedState) {
			this.setIconBackground(pickListItemBtn,
					IconGlyph.fa_check_square_o);
			checkedState = true;
			pickListChecked.get(fieldName).put(optionIndex, checkedState);
		} else {
			this.setIconBackground(pickListItemBtn,
					IconGlyph.fa_square_o);
			checkedState = false;
			pickListChecked.get(fieldName).put(optionIndex, checkedState);
		}
		return checkedState;
	}

	/**
	 * Hides the soft keyboard for the given view's window.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Static so any context can ask to show the keyboard for a view.
	 */
	public static void showKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	/**
	 * Sets a 32-size, alpha-200 dark-gray icon-font glyph as the view's background; it is used for
	 * arrows and checkboxes.
	 */
	private void setIconBackground(ImageView pickListItemBtn, IconGlyph icon) {
		iconDrawable = new IconDrawable(getActivity(), icon);
		iconDrawable.setColorRes(
				R.color.dark_gray_noalpha).setSize(32).setAlpha(200);
		pickListItemBtn.setBackgroundDrawable(iconDrawable);
	}

	// 清除筛选项的所有操作
	private void resetFilters(boolean fetchData) {
		// Puts every filter control back to empty: the status label, the pick-list ticks and
		// icons, the picked values, the text, date, number and lookup boxes and the lookup ids. It
		// then reloads the all-tab criteria when fetchData is true and resets the filter label
		// color.
		checkContentText.setText(LanguageManager.translateWithFallback("all","approval"));
		// The tick map is rebuilt only for selected PickList fields, all false, with the same
		// entry counts as pickListEntries.
		pickListChecked.clear();

		for (CustomizableLayoutField element : selectedFilterFields) {
			if (element.getFieldType().equals("PickList")) {
				Map<Integer, Boolean> isChecks = new HashMap<Integer, Boolean>();

				for (int i = 0; i < pickListEntries.get(
						element.getFieldName()).size(); i++) {
					isChecks.put(Integer.valueOf(i), false);
				}

				pickListChecked.put(element.getFieldName(), isChecks);
			}

		}

		// Every option row in every pick-list container gets the unticked icon again.
		for (String key : pickListContainers.keySet()) {
			for (int i = 0; i < pickListContainers.get(key).getChildCount(); i++) {
				this.setIconBackground(
						(ImageView) pickListContainers.get(key)
								.getChildAt(i)
								.findViewById(
										R.id.account_filter_item_btn),
										IconGlyph.fa_square_o);
			}
		}

		selectedPickValues.clear();

		// Boxes are only emptied when they hold text; empty ones are left alone.
		for (String key : textFilterInputs.keySet()) {
			String filterValue = textFilterInputs.get(key).getText()
					.toString();
			if (filterValue != null && !"".equals(filterValue)) {
				textFilterInputs.get(key).setText("");
			}
		}

		for (String key : dateStartInputs.keySet()) {
			String filterValue = dateStartInputs.get(key).getText()
					.toString();
			if (filterValue != null && !"".equals(filterValue)) {
				dateStartInputs.get(key).setText("");
			}
		}

		for (String key : dateEndInputs.keySet()) {
			String filterValue = dateEndInputs.get(key).getText().toString();
			if (filterValue != null && !"".equals(filterValue)) {
				dateEndInputs.get(key).setText("");
			}
		}

		for (String key : numberStartInputs.keySet()) {
			String filterValue = numberStartInputs.get(key).getText()
					.toString();
			if (filterValue != null && !"".equals(filterValue)) {
				numberStartInputs.get(key).setText("");
			}
		}

		for (String key : numberEndInputs.keySet()) {
			String filterValue = numberEndInputs.get(key).getText().toString();
			if (filterValue != null && !"".equals(filterValue)) {
				numberEndInputs.get(key).setText("");
			}
		}

		for (String key : lookupInputs.keySet()) {
			String filterValue = lookupInputs.get(key).getText().toString();
			if (filterValue != null && !"".equals(filterValue)) {
				lookupInputs.get(key).setText("");
			}
		}

		// Lookup ids are cleared separately, because emptying the boxes does not touch them.
		lookupValues.clear();

		// 筛选之后是否刷新数据
		if (fetchData) {
			// Reloads with the plain all criteria, even when another tab is active.
			this.loadList(allCriteria);
		}

		// Black marks that no filter is active; applyFilters turns the label blue.
		filterText.setTextColor(getResources().getColor(R.color.black));

	}

	//应用筛选结果
	public void applyFilters() {
		// Turns the panel's inputs into clauses, ANDs them into filterCriteria and reloads with it
		// in front of lastCriteria. Pick-list options of one field are ORed together in one group.
		// With no clause at all it only shows a toast.
		StringBuffer sb = new StringBuffer();
		List<String> criteriaList = new ArrayList<String>();

		// Example: ticked options 1 and 2 of "status" give "((status =1) or (status =2))". The
		// order inside a group follows the HashSet.
		for (String key : selectedPickValues.keySet()) {
			Set<String> selectedElements = selectedPickValues.get(key);
			if (selectedElements.size() > 0) {
				sb.delete(0, sb.length());
				sb.append("(");
				Iterator<String> it = selectedElements.iterator();
				while (it.hasNext()) {
					sb.append(it.next()).append(" or ");
				}
				// Removes the trailing " or ", which is four characters.
				sb.delete(sb.length() - 4, sb.length());// delete last 'or'
				sb.append(")");
				criteriaList.add(sb.toString());
			}
		}

		// Quotes in the text were doubled just above before it is put inside the SQL string.
		for (String key : textFilterInputs.keySet()) {
			String filterValue = textFilterInputs.get(key).getText().toString();
			if (filterValue != null && !"".equals(filterValue)) {
				// 转义单引号，防止拼接条件被破坏
				filterValue = filterValue.replace("'", "''");
				// Tags are split on commas and ORed. Example: "a,b" gives "((tags like '%a%') or
				// (tags like '%b%'))".
				if(key.equals("tags")) {
					String[] tags = filterValue.split(",");
					sb.delete(0, sb.length());
					sb.append("(");
					StringBuffer tagBuffer = new StringBuffer();
					for(int i=0; i<tags.length; i++) {
						tagBuffer.append("(" + key + " like '%" + tags[i] + "%')");
						if(i != tags.length - 1) {
							tagBuffer.append(" or ");
						}
					}
					sb.append(tagBuffer);
					sb.append(")");
					criteriaList.add(sb.toString());
				} else {
					sb.delete(0, sb.length());
					sb.append("(");
					sb.append(key + " like '%" + filterValue + "%'");
					sb.append(")");
					criteriaList.add(sb.toString());
				}
			}
		}

		// The start of a date range is exclusive (">") and the end is inclusive ("<=").
		for (String key : dateStartInputs.keySet()) {
			String filterValue = dateStartInputs.get(key).getText().toString();
			if (filterValue != null && !"".equals(filterValue)) {
				filterValue = filterValue.replace("'", "''");
				sb.delete(0, sb.length());
				sb.append("("+key + " > '" + filterValue + "')");
				criteriaList.add(sb.toString());
			}
		}

		for (String key : dateEndInputs.keySet()) {
			String filterValue = dateEndInputs.get(key).getText().toString();
			if (filterValue != null && !"".equals(filterValue)) {
				filterValue = filterValue.replace("'", "''");
				sb.delete(0, sb.length());
				sb.append("(" + key + " <= '" + filterValue + "')");
				criteriaList.add(sb.toString());
			}
		}
		// The stored id is compared, not the name shown in the box.
		for (String key : lookupValues.keySet()) {
			String filterValue = lookupValues.get(key);
			if (filterValue != null && !"".equals(filterValue)) {
				sb.delete(0, sb.length());
				sb.append("("+key + " = '" + filterValue + "')");
				criteriaList.add(sb.toString());
			}
		}

		// Values that do not parse as numbers are skipped quietly, because toNumberLiteral returns
		// null for them.
		for (String key : numberStartInputs.keySet()) {
			String filterValue = toNumberLiteral(numberStartInputs.get(key).getText().toString());
			if (filterValue != null && !"".equals(filterValue)) {
				sb.delete(0, sb.length());
				sb.append("("+key + " > " + filterValue + ")");
				criteriaList.add(sb.toString());
			}
		}

		for (String key : numberEndInputs.keySet()) {
			String filterValue = toNumberLiteral(numberEndInputs.get(key).getText().toString());
			if (filterValue != null && !"".equals(filterValue)) {
				sb.delete(0, sb.length());
				sb.append("("+key + " <= " + filterValue + ")");
				criteriaList.add(sb.toString());
			}
		}

		// The buffer is reused to AND all clauses, and the final " and " (five characters) is cut
		// off after.
		sb.delete(0, sb.length());
		for (String item : criteriaList) {
			sb.append( item + " and ");
		}

		if (sb.length() != 0) {
			sb.delete(sb.length() - 5, sb.length());
			filterText.setTextColor(getResources().getColor(R.color.baby_blue));
			filterCriteria = sb.toString();

			// Keeps the current tab, status and sort by building on lastCriteria when it has an
			// order clause; otherwise falls back to the all criteria.
			if(lastCriteria == null || "".equals(lastCriteria) || !lastCriteria.contains("order by")) {
				loadList(sb.toString() + " and " + allCriteria);
			} else {
				loadList(sb.toString() + " and " + lastCriteria);
			}
			// The panel closes only after a filter was applied.
			filterPopup.dismiss();

		} else {
			ToastUtils.showToast(getActivity(), LanguageManager.translate("pleaseSelectFilter"));
		}

	}

	/**
	 * Returns a plain decimal form of the trimmed input, or null when it is empty or not a number.
	 * Example: " 1e3 " gives "1000".
	 */
	private String toNumberLiteral(String value) {
		if (value == null || "".equals(value.trim())) {
			return null;
		}
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Puts the active filter in front of the criteria with " and ", or returns them unchanged when
	 * there is no filter.
	 */
	private String withFilterCriteria(String criteria) {
		if (TextUtils.isEmpty(filterCriteria)) {
			return criteria;
		}
		return filterCriteria + " and " + criteria;
	}

	/**
	 * Opens a two-item sort menu with the current label highlighted; the chosen item calls
	 * setOrderBy with "modifiedOn" or "createdOn".
	 */
	private void bindOrderByButton(RelativeLayout orderByBtn) {
		orderByBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				orderByOptions = new ArrayList<String>();
				orderByOptions.add(LanguageManager.translate("RecentlyUpdated"));
				orderByOptions.add(LanguageManager.translate("creatRecently"));
				String currentOrder = orderByText.getText().toString();
				QuickActionPopup2.show(view.getContext(), view, orderByOptions, null, currentOrder, new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String r = orderByOptions.get(position);
						if (r.equals(LanguageManager.translate("RecentlyUpdated"))) {
							setOrderBy("modifiedOn", LanguageManager.translate("RecentlyUpdated"));
						} else if (r.equals(LanguageManager.translate("creatRecently"))) {
							setOrderBy("createdOn", LanguageManager.translate("creatRecently"));
						}
					}
				});
			}
		});
	}

	//更改排序和刷新刷新列表
	private void setOrderBy(String orderField, String orderName) {
		// The field is set first because buildOrderCriteria reads it. The choice is saved only
		// after the reload has been started.
		orderByField = orderField;
		loadList(buildOrderCriteria());
		orderByText.setText(orderName);
		saveOrderByPref(orderByField);
	}


	/**
	 * Swaps the order clause of lastCriteria for the current sort field, or uses "(1=1)" if there
	 * is no last criteria, then puts the active filter in front. Example: "(createdBy = '%s')
	 * order by modifiedOn desc" with "createdOn" gives "(createdBy = '%s')  order by createdOn
	 * desc ".
	 */
	private String buildOrderCriteria() {

		String fullCriteria = "(1=1) order by " + orderByField + " desc ";

		// Everything from the first "order" on is dropped, so the where part must not contain that
		// word.
		if (this.lastCriteria != null && !"".equals(lastCriteria)) {
			if (lastCriteria.contains("order")) {
				String[] startCriteria = lastCriteria.split("order");
				fullCriteria = startCriteria[0] + " order by " + orderByField
						+ " desc ";
			} else {
				fullCriteria = lastCriteria + " order by " + orderByField
						+ " desc ";
			}
		}

		// loadList later strips this prefix again when it records lastCriteria.
		if (!TextUtils.isEmpty(filterCriteria)) {
			fullCriteria = filterCriteria + " and " + fullCriteria;
		}

		return fullCriteria;
	}

	//加载类型菜单
	private void loadApprovalTypeMenu() {

		// Fetches the list of approval types with no parameters. On success it stores the list in
		// typeMenuItems and shows the type menu; on a server error it shows a toast and leaves the
		// old list.
		HttpUtils.post("mobileApproval/getTypeMenus", null,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseBody) {

						// 若后台返回错误信息则弹出错误提示
						if (JsonUtils.hasError(responseBody)) {
							ToastUtils.showToast(
									getActivity(),
									JsonUtils.getErrorMessage(responseBody,
											""));
						} else {
							// Set before showTypeMenu, which reads it both to build the popup and
							// in its click handler.
							typeMenuItems = JsonUtils
									.fromJson(
											responseBody,
											new TypeToken<List<CreateEventItemInfo>>() {
											});
							showTypeMenu();
						}
					}
				});
	}

}
