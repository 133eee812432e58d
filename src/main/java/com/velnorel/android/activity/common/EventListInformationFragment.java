/*
 * Shows a paged list of activity records fetched from the server, split into a finished tab and a
 * to-do tab, with a type menu, a sort menu and a slide-in filter popup built from fields the
 * server offers. onAttach takes the host activity and a preferences file; onCreateView binds the
 * views and tab buttons; onActivityCreated restores the per-tab sort column, reads the arguments,
 * and starts the privilege, nav-menu and search-field requests, and the nav-menu response triggers
 * the first list load. Every query passes through loadList, which puts the base criteria in front,
 * rewrites the order clause and hands the request to EventListView. The filter inputs live in
 * parallel maps keyed by field name: the builders fill them, and applyFilters and resetFilterViews
 * read and clear them.
 */
package com.velnorel.android.activity.common;

import android.text.TextUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.chat.emoji.EmojiManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.crm.event.EventFilterActivity;
import com.velnorel.android.activity.crm.event.EventSearchActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.dragsort.CustomAddFilterItemsActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xclcharts.common.DensityUtil;

/**
 * 动态列表Fragment
 */
public class EventListInformationFragment extends Fragment {

	/**
	 * Base condition that loadList puts, with " and ", in front of every query it sends.
	 * Subclasses can replace it through setCriteria before the first load, and getCriteria returns
	 * it.
	 */
	private String criteria = "(systemTypeCode {not in (3,4,5,6)})";
	/**
	 * Sent as the entity for the search-field request and for every list request, and passed to
	 * the lookup picker under the extra EntityName.
	 */
	private String entityName = "Activity";
	/**
	 * Only stored and read back through its accessors; nothing in this class branches on it.
	 */
	private boolean selectMode = false;

	protected void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	protected void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	protected void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	protected boolean isSelectMode() {
		return selectMode;
	}

	protected String getEntityName() {
		return entityName;
	}

	/**
	 * titleText is bound in onCreateView, so this works only once the view has been created.
	 */
	protected void showTitle(String title) {
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
	}

	/**
	 * Sent as fieldNames with every list request, with the names joined by "@@@". A new column
	 * must be appended with the same separator.
	 */
	private String fieldNames = "contactId@@@accountId@@@location@@@content@@@finished@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@trackProgress@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@relatedActivityId.content@@@relatedActivityId.createdBy@@@relatedActivityId@@@relatedActivityId.createdOn@@@relateId@@@relateRecordContent@@@relatedActivityId.systemTypeCode@@@relatedActivityId.owningUser@@@goldRewardCount";

	/**
	 * Start row of the current page. Every fresh load resets it to 0, and getFirstResult and
	 * setFirstResult expose it to code outside this class.
	 */
	private int firstResult = 0;
	/**
	 * Page size of a fresh load. A load-more request ignores it and asks for firstResult + 20 rows
	 * from row 0.
	 */
	private int maxResults = 20;

	/**
	 * Default query of the finished tab. It ends in "order by modifiedOn desc", the exact text
	 * loadList swaps for another sort column, so any edit must keep that suffix.
	 */
	private String finishedFilter = " (finished = 1) order by modifiedOn desc ";
	/**
	 * Default query of the to-do tab, with the same order suffix for loadList to rewrite.
	 */
	private String memoFilter = " (finished = 0) order by modifiedOn desc ";

	/**
	 * "connect" together with containWeekAccount puts the finished tab into this-week mode
	 * (weekCriteria) in switchTab, buildCriteria, resetFilterViews, applyFilters and loadNavMenu.
	 * It comes from the arguments, the this-week menu option sets it again, and any menu choice
	 * clears it first.
	 */
	private String createdType="";
	/**
	 * Read from the arguments. It also decides whether the type menu offers the this-week option
	 * on the finished tab.
	 */
	private boolean containWeekAccount = false;
	private RequestParams requestParams;
	private XListView listView;
	private View footerSplit;
	private LinearLayout footerLayout;

	private IconDrawable iconDrawable;

	private ImageView backButton;
	private TextView titleText;
	protected ImageView searchButton;
	private GradientDrawable shareEmailBg;
	private GradientDrawable shareSmsBg;
	private GradientDrawable shareMsgBg;

	private DynamicListViewJsonEntity listEntity;
	/** Dynamic List Adapter */
	private DynamicListViewAdapter listAdapter;

	private MainWorkActivity mainActivity;

	protected ImageView addButton;
	private TextView filterText;
	private View filterButton;
	private TextView orderByText;
	private View orderByButton;

	private LinearLayout finishedStatusLayout;
	private RelativeLayout finishTab;
	private TextView finishUnderline;
	private RelativeLayout memoTab;
	private TextView memoUnderline;

	/**
	 * 0 means no narrowing by type. Any other value is the getMenuURL of the chosen nav item, and
	 * buildCriteria and reloadByMenu write it into the systemTypeCode condition.
	 */
	private int menuType = 0;

	/**
	 * Current sort column, one of modifiedOn, createdOn, beginTime or endTime. saveOrderBy stores
	 * it per tab and loadOrderBy restores it.
	 */
	private String orderByField = "modifiedOn";

	private boolean isFirstLoad = false;
	private boolean isScrolling = false;
	private boolean isNavShown = false;
	private boolean optionChecked = false;
	private String selectedFilter = "";
	/** The nums of selected label */
	private int[] tagSelectionCounts = { 0, 0, 0, 0 };
	private boolean isDirty = false;

	/**
	 * Current tab, either "finish" or "memo". Branches test only these two strings, so any other
	 * value leaves buildCriteria and reloadByMenu with a null query and makes loadOrderBy return
	 * "".
	 */
	private String finishState = "finish";

	/** The entry filterd last time */
	private String currentCriteria = "";
	/**
	 * Clause built by the last successful applyFilters. buildCriteria puts it in front of the
	 * query when the sort changes, and resetFilters and the Clear button empty it.
	 */
	private String filterCriteria = "";
	private ImageView searchTimeButton;
	protected LinearLayout checkLayout;
	private TextView checkContentText;

	private View rootView;
	private List<CreateEventItemInfo> navMenuItems = new ArrayList<CreateEventItemInfo>();
	private ArrayList<String> orderByOptions;
	private ArrayList<String> menuOptions;
	private RelativeLayout filterCancelButton;
	private LinearLayout filterContainer;
	private RelativeLayout filterClearButton;
	private RelativeLayout filterSureButton;
	private RelativeLayout addFilterItemsButton;
	private PopupWindow filterPopup;
	private FrameLayout maskLayout;
	private RelativeLayout topBar;
	/**
	 * Vertical position of the popup: the top bar height plus the status bar height, computed in
	 * initFilterPopup.
	 */
	private int popupYOffset;

	/**
	 * Stays true for one loadList call only. switchTab sets it from its isLoad argument, and
	 * loadList clears it after refreshing the existing adapter.
	 */
	private boolean isLoadMore = false;

	/**
	 * When both homeFilterSql and homeFilterName are present, loadNavMenu switches to a single
	 * filtered list with a title, and result 1104 reloads this SQL.
	 */
	private String homeFilterSql;

	private String homeFilterName;

	// ///////////filter///////////////////////////////
	private Map<String, Set<String>> selectedOptions = new HashMap<String, Set<String>>();
	/**
	 * Per PickList field, maps each option index to its checked flag. toggleOptionCheck flips the
	 * flags, resetFilterViews rebuilds them all as false, and selectedOptions holds the matching
	 * clause strings.
	 */
	private Map<String, Map<Integer, Boolean>> optionStates = new HashMap<String, Map<Integer, Boolean>>();
	private Map<String, EditText> textFilterViews = new HashMap<String, EditText>();
	private Map<String, LinearLayout> pickListLayouts = new HashMap<String, LinearLayout>();
	private Map<String, EditText> startDateViews = new HashMap<String, EditText>();
	private Map<String, EditText> endDateViews = new HashMap<String, EditText>();
	private Map<String, EditText> lookupViews = new HashMap<String, EditText>();
	/**
	 * Maps a lookup field name to the id the picker returned. applyFilters filters on these ids,
	 * not on the text shown in lookupViews.
	 */
	private Map<String, String> lookupIds = new HashMap<String, String>();
	private Map<String, EditText> startNumberViews = new HashMap<String, EditText>();
	private Map<String, EditText> endNumberViews = new HashMap<String, EditText>();
	/**
	 * Maps a PickList field name to its entries. buildFilterViews fills it before
	 * addMultiSelectFilter reads it, and resetFilterViews reads it to size the option maps.
	 */
	private Map<String, java.util.List<PickListEntry>> pickListEntries = new HashMap<String, java.util.List<PickListEntry>>();
	/**
	 * Every field the server offers for filtering. searchFields are the ones shown as filter
	 * views, and noSearchFields are the rest, which are handed to the field chooser.
	 */
	private ArrayList<CustomizableLayoutField> allFields;
	private ArrayList<CustomizableLayoutField> searchFields = new ArrayList<CustomizableLayoutField>();
	private ArrayList<CustomizableLayoutField> noSearchFields = new ArrayList<CustomizableLayoutField>();
	/**
	 * Preferences file holding the saved search fields, the saved order-by list and the per-tab
	 * sort columns, all keyed with the user id in front.
	 */
	private SharedPreferences searchFieldsPrefs;
	private SharedPreferences.Editor searchFieldsEditor;
	private List<String> pendingItems = new ArrayList<String>();
	// ///////////////////////////////////////////////

	private String currentMenuLabelText = LanguageManager.translate("all")
			+ " " + LanguageManager.translate("activity");

	/**
	 * Runs after onCreateView, so every view is bound. The sort column is loaded before
	 * refreshOrderLabel uses it, and the arguments are read before loadNavMenu branches on them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 读取排序的默认字段
		orderByField = loadOrderBy();

		// The arguments are optional. Without them createdType stays empty and the home filter
		// stays null, which gives the default list for the current tab.
		Bundle bundle = getArguments();
		if (bundle != null) {
			createdType = bundle.getString("createdType");
			containWeekAccount = bundle.getBoolean("containWeekAccount");
			homeFilterSql = bundle.getString("homeFilterSql");
			homeFilterName = bundle.getString("homeFilterName");
		}

		// Sets the sort label to match the sort column restored above.
		refreshOrderLabel();

		// 加载数据从这里开始
		loadPrivileges();
		// The nav-menu response performs the first list load. The privilege request runs at the
		// same time, so canCreate stays false until its response arrives.
		loadNavMenu();
		initListeners();
		// Must run before the filter button can be tapped, and before the layout listener set up
		// in onCreateView resizes filterPopup.
		initFilterPopup();

	}

	private void initFilterPopup() {
		// Measuring with UNSPECIFIED specs gives the bar's natural height before any layout pass.
		// Example: a 48 px bar and a 24 px status bar give an offset of 72, and the popup is 72 px
		// shorter than the screen.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		topBar.measure(widthMeasureSpec, heightMeasureSpec);
		popupYOffset = topBar.getMeasuredHeight()
				+ DensityUtils.getStatusBarHeight(getActivity());

		View filterView = getActivity().getLayoutInflater().inflate(
				R.layout.generic_list_fragment_filter_activity, null);
		// The popup is 100 px narrower than the screen and fills from the offset to the bottom.
		// The layout listener in onCreateView corrects its height later.
		filterPopup = new PopupWindow(filterView,
				DensityUtils.getScreenWidth(getActivity()) - 100,
				DensityUtils.getScreenHeight(getActivity()) - popupYOffset);

		// The background drawable, outside-touchable and focusable settings let a tap outside
		// close the popup and let its text boxes take input. Adjust-pan keeps the focused box
		// above the keyboard.
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		filterPopup.setOutsideTouchable(true);
		filterPopup.setTouchable(true);
		filterPopup.setFocusable(true);
		filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		filterPopup.setAnimationStyle(R.style.filter_view_anim_style);
		// Undoes the 0.3 window dimming set by the filter button, however the popup is closed.
		filterPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// 关闭
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		filterContainer = (LinearLayout) filterView
				.findViewById(R.id.generic_filter_activity_content);
		filterClearButton = (RelativeLayout) filterView
				.findViewById(R.id.generic_filter_activity_clear_btn);
		filterCancelButton = (RelativeLayout) filterView
				.findViewById(R.id.generic_filter_activity_cancel_btn);
		filterSureButton = (RelativeLayout) filterView
				.findViewById(R.id.generic_filter_activity_sure_btn);
		addFilterItemsButton = (RelativeLayout) filterView
				.findViewById(R.id.generic_filter_activity_add_filter_items);

		filterCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				filterPopup.dismiss();
			}
		});

		filterClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties the active clause, then resetFilterViews(true) clears every input and
				// reloads the tab's default list before the popup closes.
				filterCriteria = ""; // 清空filter
				resetFilterViews(true);
				filterPopup.dismiss();
			}
		});

		filterSureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu label goes back to "all activity" unless this-week mode is on.
				// applyFilters closes the popup only when at least one condition was entered.
				if (!finishState.equals("finish") || !containWeekAccount
						|| !"connect".equals(createdType)) {
					checkContentText.setText(LanguageManager.translate("all")
							+ " " + LanguageManager.translate("activity"));
				}
				applyFilters();
			}
		});

		// Opens the field chooser with the shown and hidden field lists. Its result, under request
		// 1001, is saved and the filter views are rebuilt in onActivityResult.
		addFilterItemsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 动态管理过滤表单字段
				Intent intent = new Intent(getActivity(),
						CustomAddFilterItemsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("searchFieldsList",
						(Serializable) searchFields);
				bundle.putSerializable("noSearchFieldsList",
						(Serializable) noSearchFields);
				bundle.putBoolean("isAccountPage", false);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				ActivityTransitions.applyTransition(getActivity());
			}
		});

		// 请求过滤表单字段
		loadSearchFields();
	}

	/**
	 * Empty hook, called at the end of initListeners once every button is bound; subclasses
	 * override it.
	 */
	protected void onListReady() {
	}

	/**
	 * Fetches the filterable fields for entityName and splits them into shown and hidden using the
	 * user's saved list, which is the shown field names joined by "$$$" under the user id +
	 * "saveSearchFields". It then builds views for the shown fields.
	 */
	private void loadSearchFields() {
		RequestParams params = new RequestParams();
		params.put("entity", entityName);
		HttpUtils.post("mobileApp/getSearchFieldsInMobile", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						allFields = JsonUtils
								.fromJson(
										response,
										new TypeToken<ArrayList<CustomizableLayoutField>>() {
										});

						/*
						 * The key consists of the user id
						 */
						String searchFieldsString = searchFieldsPrefs.getString(
								WiseApplication.getUserId() + "saveSearchFields",
								null);

						ArrayList<CustomizableLayoutField> searchFieldsList = new ArrayList<CustomizableLayoutField>();
						ArrayList<CustomizableLayoutField> noSearchFieldsList = new ArrayList<CustomizableLayoutField>();

						// A saved list keeps only the fields it names, in server order, and every
						// other field goes to the hidden list once. Example: saved "a$$$c" with
						// server fields [a,b,c] gives shown [a,c] and hidden [b].
						if (searchFieldsString != null
								&& searchFieldsString.length() > 0) {
							String[] searchFieldsArray = searchFieldsString
									.split("\\$\\$\\$");
							for (int i = 0; i < allFields.size(); i++) {
								String filedNameString = allFields.get(i)
										.getFieldName();
								if (Arrays.asList(searchFieldsArray).contains(
										filedNameString)) {
									searchFieldsList.add(allFields.get(i));
								} else {
									if (!noSearchFieldsList.contains(allFields
											.get(i))) {
										noSearchFieldsList.add(allFields.get(i));
									}
								}
							}
						} else {
							// With no saved value, or an empty one, fields at indices 0 to 4 are
							// shown and the rest hidden; 8 fields give 5 shown and 3 hidden.
							for (int i = 0; i < allFields.size(); i++) {
								if (i > 4) {
									noSearchFieldsList.add(allFields.get(i));
								} else {
									searchFieldsList.add(allFields.get(i));
								}
							}
						}

						searchFields = searchFieldsList;
						noSearchFields = noSearchFieldsList;

						// filterContainer is not cleared here. onActivityResult clears it before
						// it rebuilds the views.
						buildFilterViews(searchFieldsList);
					}
				});
	}

	/**
	 * Chooses a view builder for each field type. "PickList" is compared case-sensitively and
	 * every other type ignores case. int, decimal, money and percent fields get a from/to number
	 * pair, and an unknown type falls back to a text box.
	 */
	private void buildFilterViews(
			ArrayList<CustomizableLayoutField> searchFieldsList) {
		List<String> pickListFields = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();

		for (CustomizableLayoutField field : searchFieldsList) {
			// Stops building once the fragment has no activity, because this runs in a network
			// callback that can arrive after the page has closed.
			if (getActivity() == null) {
				// 防crash，若此时关闭页面，getActivity为null
				break;
			}
			// The entries are stored before addMultiSelectFilter runs, because it reads them from
			// pickListEntries.
			if (field.getFieldType().equals("PickList")) {
				sb.append(field.getFieldName() + ",");
				pickListFields.add(field.getFieldName());
				pickListEntries.put(field.getFieldName(),
						field.getListEntries());
				addMultiSelectFilter(field);
			} else if ("phone"
					.equalsIgnoreCase(field.getFieldType())
					|| "mobilephone".equalsIgnoreCase(
							field.getFieldType())
					|| "qq".equalsIgnoreCase(
							field.getFieldType())
					|| "weibo".equalsIgnoreCase(
							field.getFieldType())
					|| "wechat".equalsIgnoreCase(
							field.getFieldType())
					|| "url".equalsIgnoreCase(
							field.getFieldType())
					|| "email".equalsIgnoreCase(
							field.getFieldType())
					|| "Text".equalsIgnoreCase(
							field.getFieldType())
					|| "location".equalsIgnoreCase(
							field.getFieldType())
					|| "TextArea".equalsIgnoreCase(
							field.getFieldType())) {
				addTextFilter(field);
				// 日期筛选框
			} else if ("Date".equalsIgnoreCase(
					field.getFieldType())) {
				addDateFilter(field, false);
			} else if ("DateTime".equalsIgnoreCase(
					field.getFieldType())) {
				addDateFilter(field, true);
			} else if ("Lookup".equalsIgnoreCase(
					field.getFieldType())) {
				addLookupFilter(field);
			} else if ("int".equalsIgnoreCase(
					field.getFieldType())
					|| "decimal".equalsIgnoreCase(
							field.getFieldType())
					|| "money".equalsIgnoreCase(
							field.getFieldType())
					|| "percent".equalsIgnoreCase(
							field.getFieldType())) {
				addPickListFilter(field);
			} else {
				addTextFilter(field);
			}
		}
	}

	/**
	 * 在填写范围自定义视图
	 *
	 * @param field
	 */
	private void addPickListFilter(final CustomizableLayoutField field) {
		// Builds a collapsible section with a from/to number pair; buildFilterViews uses it for
		// numeric field types.
		View label = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_picklist_build_layout,
				null);
		TextView labelTv = (TextView) label
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView arrow = (ImageView) label
				.findViewById(R.id.generic_filter_activity_type_arrow);
		final LinearLayout content = (LinearLayout) label
				.findViewById(R.id.generic_filter_activity_type_content_lay);

		labelTv.setText(field.getDisplayLabel());
		setIconDrawable(arrow, IconGlyph.fa_angle_down);

		filterContainer.addView(label);

		// applyFilters turns the two boxes into "(field > from)" and "(field <= to)", without
		// quotes around the numbers.
		addNumberRangeFilter(field.getFieldName(), content);

		label.setOnClickListener(new FilterToggleListener(content, arrow));
	}

	/**
	 * Registers both boxes by field name. Tapping either row gives its box focus and raises the
	 * soft keyboard.
	 */
	private void addNumberRangeFilter(String filedName, LinearLayout container) {
		View filterItem = LayoutInflater
				.from(getActivity())
				.inflate(
						R.layout.list_fragment_custom_filter_number_build_layout,
						null);
		final EditText fromDate = (EditText) filterItem
				.findViewById(R.id.custom_filter_view_start_time_tv);
		final EditText toDate = (EditText) filterItem
				.findViewById(R.id.custom_filter_view_end_time_tv);

		RelativeLayout fromDateLay = (RelativeLayout) filterItem
				.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout toDateLay = (RelativeLayout) filterItem
				.findViewById(R.id.custom_filter_view_end_time_lay);

		container.addView(filterItem);

		startNumberViews.put(filedName, fromDate);
		endNumberViews.put(filedName, toDate);

		fromDateLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fromDate.requestFocus();
				showKeyboard(getActivity(), fromDate);
			}
		});

		toDateLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toDate.requestFocus();
				showKeyboard(getActivity(), toDate);
			}
		});
	}

	/**
	 * 添加Lookup相关筛选框
	 *
	 * @param field
	 */
	private void addLookupFilter(final CustomizableLayoutField field) {
		// The box is registered in lookupViews. Touching it opens the lookup list for the field's
		// lookup entity, and the result (code 2001) fills the text and stores the id in lookupIds.
		View label = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_text_build_layout, null);
		TextView labelTv = (TextView) label
				.findViewById(R.id.generic_filter_text_type_tv);
		EditText content = (EditText) label
				.findViewById(R.id.generic_filter_activity_text_type_area_et);

		labelTv.setText(field.getDisplayLabel());

		filterContainer.addView(label);

		lookupViews.put(field.getFieldName(), content);

		content.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Acts only on ACTION_DOWN. Returning false passes the touch on to the EditText as
				// usual.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(view.getContext(),
							LookupEntityListActivity.class);
					intent.putExtra("field", field.getFieldName());
					intent.putExtra("lookupEntity", field.getLookupEntity());
					intent.putExtra("lookupShowFields",
							field.getLookupShowFields());
					intent.putExtra("fieldMapping",
							(Serializable) field.getFieldMapping());

					// 如果是Activity实体，并且是systemTypeCode字段
					if ("Activity".equals(field.getLookupEntity())
							&& "systemTypeCode".equals(field.getFieldName())) {
						intent.putExtra("isSystemCodeQuery", true);
					}

					intent.putExtra("EntityName", getEntityName());
					startActivityForResult(intent, 2000);
				}

				return false;
			}
		});
	}

	/** 日期时间筛选 */
	private void addDateFilter(final CustomizableLayoutField field,
			final boolean hour) {
		// hour is true for DateTime fields and false for Date fields, and it is passed on to the
		// time picker for both boxes.
		View label = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_picklist_build_layout,
				null);
		TextView labelTv = (TextView) label
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView arrow = (ImageView) label
				.findViewById(R.id.generic_filter_activity_type_arrow);
		final LinearLayout content = (LinearLayout) label
				.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView valuesRangeTxt = (TextView) label
				.findViewById(R.id.generic_filter_activity_type_content);

		// 开始时间和完成时间使用专门的标签
		if ("beginTime".equals(field.getFieldName())) {
			labelTv.setText(LanguageManager.translate("toDoTime"));
		} else if ("endTime".equals(field.getFieldName())) {
			labelTv.setText(LanguageManager.translate("completeTime"));
		} else {
			labelTv.setText(field.getDisplayLabel());
		}

		setIconDrawable(arrow, IconGlyph.fa_angle_down);

		filterContainer.addView(label);

		addDateTimeRow(field.getFieldName(), content, hour);

		label.setOnClickListener(new FilterToggleListener(content, arrow));
	}

	/**
	 * Registers the boxes in startDateViews and endDateViews, which applyFilters turns into
	 * "(field > 'from')" and "(field <= 'to')". Tapping a row calls PickerUtils.fillCurrentTime
	 * for its box and shows that box's clear button, which hides itself and empties the box.
	 */
	private void addDateTimeRow(String filedName, LinearLayout container,
			final boolean hour) {
		View filterItem = LayoutInflater
				.from(getActivity())
				.inflate(
						R.layout.list_fragment_custom_filter_datetime_build_layout,
						null);
		final EditText fromDate = (EditText) filterItem
				.findViewById(R.id.custom_filter_view_start_time_tv);
		final ImageView fromDateClearBtn = (ImageView) filterItem
				.findViewById(R.id.custom_filter_view_start_time_clear_btn);
		final EditText toDate = (EditText) filterItem
				.findViewById(R.id.custom_filter_view_end_time_tv);
		final ImageView toDateClearBtn = (ImageView) filterItem
				.findViewById(R.id.custom_filter_view_end_time_clear_btn);
		RelativeLayout fromDateLay = (RelativeLayout) filterItem
				.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout toDateLay = (RelativeLayout) filterItem
				.findViewById(R.id.custom_filter_view_end_time_lay);

		container.addView(filterItem);

		startDateViews.put(filedName, fromDate);
		endDateViews.put(filedName, toDate);

		fromDateLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PickerUtils.fillCurrentTime(getActivity(), hour, fromDate);
				fromDateClearBtn.setVisibility(View.VISIBLE);
			}
		});

		fromDateClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fromDateClearBtn.setVisibility(View.INVISIBLE);
				fromDate.setText("");
			}
		});

		toDateLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PickerUtils.fillCurrentTime(getActivity(), hour, toDate);
				toDateClearBtn.setVisibility(View.VISIBLE);
			}
		});

		toDateClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toDateClearBtn.setVisibility(View.INVISIBLE);
				toDate.setText("");
			}
		});
	}

	/**
	 * 添加一组多选筛选框
	 *
	 * @param field
	 */
	private void addMultiSelectFilter(final CustomizableLayoutField field) {
		// Adds one option row per entry and an unchecked flag at the same index in optionStates.
		// pickListEntries must already hold this field.
		View label = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_picklist_build_layout,
				null);
		TextView labelTv = (TextView) label
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView arrow = (ImageView) label
				.findViewById(R.id.generic_filter_activity_type_arrow);
		final LinearLayout content = (LinearLayout) label
				.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView valuesRangeTxt = (TextView) label
				.findViewById(R.id.generic_filter_activity_type_content);

		labelTv.setText(field.getDisplayLabel());
		setIconDrawable(arrow, IconGlyph.fa_angle_down);

		filterContainer.addView(label);

		Map<Integer, Boolean> optionMap = new HashMap<Integer, Boolean>();
		for (int j = 0; j < pickListEntries.get(field.getFieldName()).size(); j++) {
			optionMap.put(j, false);
			addPickListOption(field.getFieldName(), content, j);
			// Stores the same layout for every entry. The layout is the parent of all the option
			// rows, and resetFilterViews walks it to reset the icons; a field with no entries gets
			// no layout entry.
			pickListLayouts.put(field.getFieldName(), content);
		}

		optionStates.put(field.getFieldName(), optionMap);

		label.setOnClickListener(new FilterToggleListener(content, arrow));
	}

	/**
	 * 添加文本筛选框
	 *
	 * @param field
	 */
	private void addTextFilter(final CustomizableLayoutField field) {
		// applyFilters matches the text with like '%text%'.
		View label = LayoutInflater.from(getActivity()).inflate(
				R.layout.generic_list_fragment_filter_text_build_layout, null);
		TextView labelTv = (TextView) label
				.findViewById(R.id.generic_filter_text_type_tv);
		final EditText content = (EditText) label
				.findViewById(R.id.generic_filter_activity_text_type_area_et);

		labelTv.setText(field.getDisplayLabel());

		filterContainer.addView(label);

		textFilterViews.put(field.getFieldName(), content);

		// Only the field whose display label is "标签" opens the tag selector (request 2004),
		// passing the current text as the selected tags.
		if ("标签".equals(field.getDisplayLabel())) {

			content.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, final MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Intent intent = new Intent(mainActivity,
								SelectTagActivity.class);
						intent.putExtra("entityName", "Activity");
						intent.putExtra("tags", content.getText().toString());
						startActivityForResult(intent, 2004);
					}

					return false;
				}
			});
		}

	}

	/**
	 * 添加模块选项
	 *
	 * @param parent
	 * @param optionIndex
	 */

	private void addPickListOption(final String fieldName,
			final LinearLayout parent, final int optionIndex) {
		// The tag "fieldName,value" is how the click handler gets the entry value back. The label
		// and the value both come from the entry at optionIndex.
		View item = LayoutInflater.from(getActivity()).inflate(
				R.layout.account_filter_item_view, null);
		TextView labelTv = (TextView) item
				.findViewById(R.id.account_filter_item_tv);
		ImageView optionCheckBtn = (ImageView) item
				.findViewById(R.id.account_filter_item_btn);

		labelTv.setText(pickListEntries.get(fieldName).get(optionIndex)
				.getLabel());
		setIconDrawable(optionCheckBtn, IconGlyph.fa_square_o);

		item.setTag(fieldName + ","
				+ pickListEntries.get(fieldName).get(optionIndex).getValue());

		parent.addView(item);

		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onPickListOptionClicked(v, fieldName, optionIndex);

			}
		});
	}

	/**
	 * Keeps selectedOptions in step with the check icons: checking adds "(field =value)" and
	 * unchecking removes it. Example: field status with value 2 gives "(status =2)".
	 */
	private void onPickListOptionClicked(View optionView,
			final String fieldName, final int optionIndex) {
		// 关闭键盘
		hideKeyboard(optionView);
		String field = (String) optionView.getTag();
		String value = field.split(",")[1];

		// A missing or empty set is replaced by a new one below, and the put at the end stores
		// whichever set was used.
		Set<String> fieast = selectedOptions.get(fieldName);

		/*
		 * add 'fieast == null', to avoid the NullPointerException
		 */
		if (fieast == null || !(fieast.size() > 0)) {
			fieast = new HashSet<String>();
		}

		// addPickListOption builds the tag from the same fieldName, so this test passes on every
		// click.
		if (field.split(",")[0].equals(fieldName)) {
			if (toggleOptionCheck(optionView, fieldName, optionIndex)) {
				fieast.add("(" + fieldName + " =" + value + ")");
			} else {
				fieast.remove("(" + fieldName + " =" + value + ")");
			}
		}

		selectedOptions.put(fieldName, fieast);
	}

	/**
	 * 切换选项勾选状态
	 *
	 * @param parent
	 * @param optionIndex
	 */
	private boolean toggleOptionCheck(View parent, String fieldName,
			int optionIndex) {
		// Flips the stored flag, changes the icon to match and returns the new state. The option
		// map for fieldName must already exist, which addMultiSelectFilter and resetFilterViews
		// ensure.
		ImageView optionCheckBtn = (ImageView) parent
				.findViewById(R.id.account_filter_item_btn);
		optionChecked = optionStates.get(fieldName).get(optionIndex);
		if (!optionChecked) {
			setIconDrawable(optionCheckBtn, IconGlyph.fa_check_square_o);
			optionChecked = true;
			optionStates.get(fieldName).put(optionIndex, optionChecked);
		} else {
			setIconDrawable(optionCheckBtn, IconGlyph.fa_square_o);
			optionChecked = false;
			optionStates.get(fieldName).put(optionIndex, optionChecked);
		}
		return optionChecked;
	}

	private void hideKeyboard(View optionView) {
		((InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				optionView.getWindowToken(), 0);
	}

	/**
	 * Static so that any context can raise the soft keyboard for a view.
	 */
	public static void showKeyboard(Context context, View view) {
		((InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.showSoftInput(view, 0);
	}

	/**
	 * One listener per filter section. Its expanded flag starts false, so the first tap shows the
	 * content and turns the arrow up.
	 */
	class FilterToggleListener implements OnClickListener {

		private boolean expanded = false;

		private LinearLayout contentLayout;

		private ImageView arrowView;

		public FilterToggleListener(LinearLayout contentLayout,
				ImageView arrowView) {
			this.contentLayout = contentLayout;
			this.arrowView = arrowView;
		}

		@Override
		public void onClick(View v) {
			if (expanded) {
				contentLayout.setVisibility(View.GONE);
				setIconDrawable(arrowView, IconGlyph.fa_angle_down);
				expanded = false;
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				setIconDrawable(arrowView, IconGlyph.fa_angle_up);
				expanded = true;
			}
		}
	}

	/**
	 * Creates a new font icon on every call (dark gray, size 32, alpha 200) and sets it as the
	 * background. The iconDrawable field holds only the most recent one.
	 */
	private void setIconDrawable(ImageView icon, IconGlyph iconCode) {
		iconDrawable = new IconDrawable(getActivity(), iconCode);
		iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(200);
		icon.setBackgroundDrawable(iconDrawable);
	}

	/**
	 * The privilege flags stay false until loadPrivileges succeeds. Only canCreate and canWrite
	 * are read here.
	 */
	protected boolean canCreate;
	private boolean canRead;
	private boolean canWrite;
	private boolean canDelete;
	private boolean canShare;

	/**
	 * Asks the server for the five activity privilege codes. On success it copies keys 201 to 205
	 * into canCreate, canRead, canWrite, canDelete and canShare in that order. On an error
	 * response it shows the message and leaves every flag false.
	 */
	private void loadPrivileges() {
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.CREATE_ACTIVITY.getCode());
		pCodeList.add(Privileges.READ_ACTIVITY.getCode());
		pCodeList.add(Privileges.WRITE_ACTIVITY.getCode());
		pCodeList.add(Privileges.DELETE_ACTIVITY.getCode());
		pCodeList.add(Privileges.SHARE_ACTIVITY.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));

		HttpUtils.post("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseEntity) {
						LogUtils.d("AsyncHttpClient", responseEntity);
						if (JsonUtils.hasError(responseEntity)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(responseEntity, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							Map<Integer, Boolean> privilegesMap = JsonUtils
									.fromJson(
											responseEntity,
											new TypeToken<Map<Integer, Boolean>>() {
											});

							canCreate = privilegesMap.get(201);
							canRead = privilegesMap.get(202);
							canWrite = privilegesMap.get(203);
							canDelete = privilegesMap.get(204);
							canShare = privilegesMap.get(205);

						}
					}
				});
	}

	/**
	 * The host must be a MainWorkActivity, or the cast throws. The preferences editor is created
	 * once here and shared by every writer in this class.
	 */
	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainWorkActivity) activity;
		WiseApplication.getInstance().addActivity(mainActivity);
		super.onAttach(activity);

		searchFieldsPrefs = getActivity().getSharedPreferences(
				"ActivitySearchFields", getActivity().MODE_PRIVATE);
		searchFieldsEditor = searchFieldsPrefs.edit();
	}

	/**
	 * Binds the views, marks the finished tab as selected, wires the two tab buttons to switchTab,
	 * and calls the onExtraViewCreated hook before returning.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.event_list_information_activity,
				null);

		maskLayout = (FrameLayout) rootView
				.findViewById(R.id.event_list_information_mask_lay);
		searchTimeButton = (ImageView) rootView
				.findViewById(R.id.event_list_inform_search_time_btn);
		backButton = (ImageView) rootView
				.findViewById(R.id.event_list_inform_back_btn);
		addButton = (ImageView) rootView
				.findViewById(R.id.event_list_inform_add_img);
		titleText = (TextView) rootView
				.findViewById(R.id.event_list_inform_title_tv);

		checkLayout = (LinearLayout) rootView
				.findViewById(R.id.event_list_inform_check_lay);
		checkContentText = (TextView) rootView
				.findViewById(R.id.event_list_inform_check_content_tv);

		searchButton = (ImageView) rootView
				.findViewById(R.id.event_list_inform_search_img);
		listView = (XListView) rootView
				.findViewById(R.id.event_list_information_lv);

		shareEmailBg = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_email_bg_shape);
		shareSmsBg = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_sms_bg_shape);
		shareMsgBg = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_msg_bg_shape);

		footerSplit = rootView
				.findViewById(R.id.event_list_information_footer_split);
		footerLayout = (LinearLayout) rootView
				.findViewById(R.id.event_list_information_footer);

		orderByButton = rootView
				.findViewById(R.id.event_list_information_orderby_btn);
		orderByText = (TextView) rootView
				.findViewById(R.id.event_list_information_orderby_btn_tv);

		filterButton = rootView
				.findViewById(R.id.event_list_information_filter_btn);
		filterText = (TextView) rootView
				.findViewById(R.id.event_list_information_filter_btn_tv);

		finishedStatusLayout = (LinearLayout) rootView
				.findViewById(R.id.event_list_information_finished_status_layout);
		finishTab = (RelativeLayout) rootView
				.findViewById(R.id.event_list_information_title_finish);
		finishUnderline = (TextView) rootView
				.findViewById(R.id.event_list_information_title_finish_underline);
		memoTab = (RelativeLayout) rootView
				.findViewById(R.id.event_list_information_title_memo);
		memoUnderline = (TextView) rootView
				.findViewById(R.id.event_list_information_title_memo_underline);

		topBar = (RelativeLayout) rootView
				.findViewById(R.id.event_activity_top);
		TextView finishTabTextView = (TextView) rootView
				.findViewById(R.id.event_list_information_title_finish_label);
		TextView memoTabTextView = (TextView) rootView
				.findViewById(R.id.event_list_information_title_memo_label);
		finishTabTextView.setText(LanguageManager.translate("complete"));
		memoTabTextView.setText(LanguageManager.translate("todo"));

		filterText.setText(LanguageManager.translate("screeningCondition"));
		checkContentText.setText(LanguageManager.translate("all")
				+ " "
				+ LanguageManager.translate("activity"));

		// Matches the starting finishState, which is "finish".
		updateTabIndicator(true);

		finishTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab("finish", finishedFilter, true, false);
			}
		});

		memoTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab("memo", memoFilter, false, false);
			}
		});

		onExtraViewCreated(rootView, inflater, container, savedInstanceState);

		// 将popup下落位置置于 标题栏以下
		maskLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Runs once after the first layout: it sizes the popup to the area below
						// the top bar, then removes itself so later layouts keep that height.
						filterPopup.setHeight(maskLayout.getHeight()
								- topBar.getMeasuredHeight());
						maskLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		return rootView;
	}

	/**
	 * Resets the menu, filters and paging, restores the saved sort column for the new tab, then
	 * loads. With isLoad true, firstResult is kept and loadList refreshes the existing adapter
	 * with rows 0 to firstResult + 20.
	 */
	private void switchTab(String state, String filter,
			boolean isFinishSelected, boolean isLoad) {
		isLoadMore = isLoad;
		finishState = state;
		menuType = 0;
		firstResult = (!isLoadMore) ? 0 : firstResult;
		updateTabIndicator(isFinishSelected);
		resetFilters();
		resetFilterViews(false);
		orderByField = loadOrderBy(); // 默认值重置
		refreshOrderLabel(); // 默认值标签重置

		// In this-week mode the filter passed in is ignored and weekCriteria is used, and the
		// label below says so.
		if (containWeekAccount && "connect".equals(createdType)
				&& "finish".equals(finishState)) {
			loadList(weekCriteria());
		} else {
			loadList(filter);
		}
		if (containWeekAccount && "connect".equals(createdType)
				&& "finish".equals(finishState)) {
			checkContentText.setText(LanguageManager
					.translate("communicateWithCustomersThisWeek"));
		} else {
			checkContentText.setText(LanguageManager.translate("all")
					+ " "
					+ LanguageManager.translate("activity"));
		}
	}

	/**
	 * Finished records created on or after the Monday of the current week, sorted by modifiedOn.
	 * buildCriteria swaps in another sort column by replacing "modifiedOn".
	 */
	private String weekCriteria() {
		return "(finished = 1) and "
				+ String.format("createdOn >= '%s'",
						resolveDateKeyword("firstDayOfWeek"))
				+ " order by modifiedOn desc";
	}

	/**
	 * Empty hook, called at the end of onCreateView before the popup-sizing listener is added.
	 */
	protected void onExtraViewCreated(View rootView,
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	}

	/**
	 * Exactly one underline is visible at any time, marking the selected tab.
	 */
	private void updateTabIndicator(boolean finishSelected) {
		if (finishSelected) {
			finishUnderline.setVisibility(View.VISIBLE);
			memoUnderline.setVisibility(View.INVISIBLE);
		} else {
			finishUnderline.setVisibility(View.INVISIBLE);
			memoUnderline.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 为按钮绑定排序功能
	 *
	 * @param orderButton
	 */
	private void bindOrderByButton(final View orderButton) {
		// The options are rebuilt on every tap so that the third one matches the tab:
		// RecentlyCompleted (endTime) on the finished tab, RecentlyTODO (beginTime) on the to-do
		// tab. The current label marks the selected option.
		OnClickListener l = new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderByOptions = new ArrayList<String>();
				orderByOptions.add(LanguageManager.translate("modifyRecently"));
				orderByOptions.add(LanguageManager.translate("creatRecently"));
				if (finishState.equals("finish")) {
					orderByOptions.add(LanguageManager
							.translate("RecentlyCompleted"));
				} else {
					orderByOptions.add(LanguageManager
							.translate("RecentlyTODO"));
				}

				String currentMenu = orderByText.getText().toString();

				QuickActionPopup2.show(v.getContext(), v, orderByOptions,
						null, currentMenu, new ItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Maps the chosen label back to a sort column by comparing
								// translated strings.
								String filter = orderByOptions.get(position);

								if (filter.equals(LanguageManager
										.translate("modifyRecently"))) {
									changeOrderBy("modifiedOn",
											LanguageManager
													.translate("modifyRecently"));
								} else if (filter.equals(LanguageManager
										.translate("creatRecently"))) {
									changeOrderBy("createdOn",
											LanguageManager
													.translate("creatRecently"));
								} else if (filter.equals(LanguageManager
										.translate("RecentlyTODO"))) {
									changeOrderBy("beginTime",
											LanguageManager
													.translate("RecentlyTODO"));
								} else if (filter.equals(LanguageManager
										.translate("RecentlyCompleted"))) {
									changeOrderBy("endTime",
											LanguageManager
													.translate("RecentlyCompleted"));
								}
							}
						});
			}
		};
		orderButton.setOnClickListener(l);
	}

	/**
	 * Goes back to the first page and reloads with buildCriteria, which keeps the menu type and
	 * the active filter. It then updates the label and saves the column for the current tab.
	 */
	private void changeOrderBy(String newOrderBy, String label) {
		firstResult = 0;
		orderByField = newOrderBy;
		loadList(buildCriteria());

		orderByText.setText(label);

		saveOrderBy(orderByField);
	}

	/**
	 * 构造初始化事件
	 */
	private void initListeners() {
		// The top-bar time button and the footer sort button open the same sort menu.
		bindOrderByButton(searchTimeButton);
		bindOrderByButton(orderByButton);

		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dims the window to 30% while the popup is shown; the popup's dismiss listener
				// restores it.
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 0.3f;
				getActivity().getWindow().setAttributes(lp);

				filterPopup.showAtLocation(
						(View) getView().findViewById(
								R.id.event_list_information_mask_lay),
						Gravity.RIGHT | Gravity.TOP, 0, popupYOffset);
			}
		});

		checkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is "all activity", then this-week (only on the finished tab when
				// containWeekAccount is set), then each nav-menu label. The chosen item is
				// identified by its label text.
				menuOptions = new ArrayList<String>();
				menuOptions.add(LanguageManager.translate("all") + " "
						+ LanguageManager.translate("activity"));
				if ("finish".equals(finishState) && containWeekAccount) {
					menuOptions.add(LanguageManager
							.translate("communicateWithCustomersThisWeek"));
				}

				if (navMenuItems != null) {
					for (CreateEventItemInfo menuItem : navMenuItems) {
						menuOptions.add(menuItem.getMenuLabel());
					}
				}

				QuickActionPopup2.show(v.getContext(), v, menuOptions, null,
						currentMenuLabelText, new ItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								currentMenuLabelText = menuOptions
										.get(position);

								// Every choice goes back to the first page, drops the filters and
								// clears createdType. Only the this-week option sets createdType
								// back to "connect".
								firstResult = 0;
								resetFilters();
								createdType = "";
								if (currentMenuLabelText
										.equals((LanguageManager
												.translate("all")
												+ " " + LanguageManager
												.translate("activity")))) {
									checkContentText.setText(LanguageManager
											.translate("all")
											+ " "
											+ LanguageManager
													.translate("activity"));
									menuType = 0;
									if (finishState.equals("finish")) {
										loadList(finishedFilter);
									} else if (finishState.equals("memo")) {
										loadList(memoFilter);
									}
								} else if (currentMenuLabelText
										.equals(getString(R.string.event_list_inform_custom_filter))) {

									// Shown only when a menu label equals the custom-filter string
									// resource. The result (request 1007, result 1006) loads its
									// filterParam.
									Intent intent = new Intent(mainActivity,
											EventFilterActivity.class);
									startActivityForResult(intent, 1007);
									ActivityTransitions
											.applyTransition(mainActivity);
								} else if (currentMenuLabelText
										.equals(LanguageManager
												.translate("communicateWithCustomersThisWeek"))) {
									createdType = "connect";
									menuType = 0;
									checkContentText
											.setText(LanguageManager
													.translate("communicateWithCustomersThisWeek"));
									loadList(weekCriteria());

								} else if (navMenuItems != null) {
									for (CreateEventItemInfo menuItem : navMenuItems) {
										if (currentMenuLabelText
												.equals(menuItem.getMenuLabel())) {
											// The item's getMenuURL value becomes the type code
											// that reloadByMenu filters on.
											menuType = menuItem.getMenuURL();
											checkContentText.setText(menuItem
													.getMenuLabel());
											reloadByMenu();
											break;
										}
									}
								}
							}
						});
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", "event");
				ActivityTransitions.startActivity(intent, mainActivity,
						EventSearchActivity.class);
			}
		});

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// canCreate is false until loadPrivileges succeeds, so until then this shows the
				// no-privilege toast.
				if (!canCreate) {
					ToastUtils.showToast(mainActivity,
							LanguageManager.translate("noPrivilegeOperation"));
				} else if (navMenuItems != null) {
					QuickActionPopup2.showWithClickListener(
							addButton.getContext(), addButton, navMenuItems,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The popup tags each entry view with its label. Matching that
									// label gives the type code and label passed to openAddEvent.
									for (CreateEventItemInfo menuItem : navMenuItems) {
										if (v.getTag().equals(
												menuItem.getMenuLabel())) {
											openAddEvent(
													menuItem.getMenuURL(),
													menuItem.getMenuLabel());
										}
									}
								}
							});

				}

			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.finish();
			}
		});
		onListReady();
	}

	/**
	 * Rebuilds the current query when the sort changes. menuType 0 gives the tab condition alone,
	 * and any other value adds a systemTypeCode condition. Example: finished tab, menuType 7,
	 * createdOn gives " (finished= 1) and (systemTypeCode='7') order by createdOn desc ".
	 */
	private String buildCriteria() {
		String result = null;
		if (menuType == 0) {
			if (finishState.equals("finish") && containWeekAccount
					&& "connect".equals(createdType)) {
				// Replaces "modifiedOn" in weekCriteria so that its order clause uses the current
				// column.
				result = weekCriteria().replace("modifiedOn", orderByField);
			} else if (finishState.equals("finish")) {
				result = " (finished= 1) order by " + orderByField + " desc ";
			} else if (finishState.equals("memo")) {
				result = " (finished= 0) order by " + orderByField + " desc ";
			}
		} else {
			if (finishState.equals("memo")) {
				result = String
						.format(" (finished= 0) and (systemTypeCode='%s') order by "
								+ orderByField + " desc ", menuType);
			} else if (finishState.equals("finish")) {

				result = String
						.format(" (finished= 1) and (systemTypeCode='%s') order by "
								+ orderByField + " desc ", menuType);
			}
		}
		// An active filter clause is put in front with " and ", so a sort change keeps the filter.
		if (!TextUtils.isEmpty(filterCriteria)) {
			result = filterCriteria + " and " + result;
		}
		return result;
	}

	/**
	 * Same as the non-zero menu branch of buildCriteria but without the filter clause, which the
	 * menu handler has already cleared.
	 */
	private void reloadByMenu() {
		String criteria = null;
		if (finishState.equals("finish")) {
			criteria = String.format(" (finished= 1) and (systemTypeCode='%s') order by "
					+ orderByField + " desc ", menuType);
		} else if (finishState.equals("memo")) {
			criteria = String.format(" (finished= 0) and (systemTypeCode='%s') order by "
					+ orderByField + " desc ", menuType);
		}
		loadList(criteria);
	}

	/**
	 * Opens the event editor in add mode with the chosen type code and label, under request 1105.
	 */
	protected void openAddEvent(int systemTypeCode, String menuLabel) {
		Intent intent = new Intent(mainActivity, EventActivity.class);
		intent.putExtra("systemTypeCode", systemTypeCode);
		intent.putExtra("menuLabel", menuLabel);
		intent.putExtra("pageTransParam", "addEventParam");
		startActivityForResult(intent, 1105);
		ActivityTransitions.applyTransition(mainActivity);
	}

	/**
	 * The branches are tested in order and the first match wins. The first three test only
	 * resultCode, so for example 1102 from any screen started here removes a row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Removes the deleted record from the loaded data and redraws, with no reload.
		if (resultCode == 1102) { // Delete Event
			String id = data.getStringExtra("activityId");
			removeActivity(id);
		} else if (resultCode == 1106) {
			String finishStatus = data.getStringExtra("finishStatus");
			// finishStatus "1" opens the finished tab and any other value opens the to-do tab.
			if ("1".equals(finishStatus)) {
				switchTab("finish", finishedFilter, true, false);
			} else {
				switchTab("memo", memoFilter, false, false);
			}
		} else if (resultCode == 1104) {
			// With a home filter, reloads that SQL. Otherwise switches tab in load-more mode, so
			// every row loaded so far is fetched again.
			if (homeFilterSql != null && homeFilterName != null) {
				loadList(homeFilterSql + " order by modifiedOn desc ");
			} else {
				String finishStatus = data.getStringExtra("finishStatus");
				if ("1".equals(finishStatus)) {
					switchTab("finish", finishedFilter, true, true);
				} else {
					switchTab("memo", memoFilter, false, true);
				}

			}
		} else if (requestCode == 1007 && resultCode == 1006) { // custom filter
			// The custom filter's clause is loaded as is, sorted by modifiedOn.
			loadList(data.getStringExtra("filterParam") + " order by modifiedOn desc ");
		} else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			// 过滤表单字段重新添加、移除

			@SuppressWarnings("unchecked")
			ArrayList<CustomizableLayoutField> backFieldsList = (ArrayList<CustomizableLayoutField>) data
					.getSerializableExtra("backFieldsList");

			boolean isAccountPage = data.getBooleanExtra("isAccountPage", false);

			// Saves the chosen names joined by "$$$"; [a,b] builds "a$$$b$$$" and the last 3
			// characters are removed. An empty choice saves an empty value and shows a toast, and
			// loadSearchFields then falls back to the first five fields.
			StringBuffer sb = new StringBuffer();
			for (CustomizableLayoutField field : backFieldsList) {
				sb.append(field.getFieldName() + "$$$");
			}
			if (sb.length() > 3) {
				sb.delete(sb.length() - 3, sb.length()); // 清除最后一个"$$$"
			} else {
				sb.append("");
				ToastUtils.showToast(getActivity(),
						LanguageManager.translate("currFilterSetIsEmpty"));
			}

			/*
			 * The key consists of the user id
			 */
			searchFieldsEditor.putString(WiseApplication.getUserId()
					+ "saveSearchFields", sb.toString());
			searchFieldsEditor.commit();

			ArrayList<CustomizableLayoutField> searchFieldsList = new ArrayList<CustomizableLayoutField>();
			ArrayList<CustomizableLayoutField> noSearchFieldsList = new ArrayList<CustomizableLayoutField>();

			// The shown list follows the chooser's order, and any field that matched no chosen
			// name goes to the hidden list once. Example: chosen [c,a] with all fields [a,b,c]
			// gives shown [c,a] and, after removeAll below, hidden [b].
			for (CustomizableLayoutField field : backFieldsList) {

				for (int i = 0; i < allFields.size(); i++) {
					if (field.getFieldName().equals(
							allFields.get(i).getFieldName())) {
						searchFieldsList.add(allFields.get(i));
					} else {
						if (!noSearchFieldsList.contains(allFields.get(i))) {
							noSearchFieldsList.add(allFields.get(i));
						}
					}
				}
			}

			noSearchFieldsList.removeAll(searchFieldsList);

			searchFields = searchFieldsList;
			noSearchFields = noSearchFieldsList;

			// With nothing chosen the loop above adds nothing, so the hidden list becomes every
			// field.
			if (backFieldsList.size() == 0) {
				noSearchFields.addAll(allFields);
			}

			// Every per-field map and every selection is cleared because the old views are
			// discarded; buildFilterViews fills them again for the new list.
			pickListEntries.clear();
			optionStates.clear();
			pickListLayouts.clear();
			textFilterViews.clear();
			startDateViews.clear();
			endDateViews.clear();
			startNumberViews.clear();
			endNumberViews.clear();
			lookupViews.clear();
			lookupIds.clear();
			selectedOptions.clear();

			filterContainer.removeAllViews();

			buildFilterViews(backFieldsList);
		} else if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<CustomizableLayoutField> backFieldsList = (ArrayList<CustomizableLayoutField>) data
					.getSerializableExtra("backFieldsList");

			// Saves an order-by list. Each name gets ",asc" when its label ends in "升序)" and
			// ",desc" otherwise, the entries are joined by "$$$", and the value is stored under
			// the user id + "GenericOrderByFields". This class never reads that key.
			StringBuffer sb = new StringBuffer();
			for (CustomizableLayoutField field : backFieldsList) {
				if (field.getDisplayLabel().endsWith("升序)")) {
					sb.append(field.getFieldName() + ",asc$$$");
				} else {
					sb.append(field.getFieldName() + ",desc$$$");
				}
			}
			if (sb.length() > 3) {
				sb.delete(sb.length() - 3, sb.length()); // 清除最后一个"$$$"
			} else {
				sb.append("");
				ToastUtils.showToast(getActivity(),
						LanguageManager.translate("currSortFieldSetIsEmpty"));
			}

			/*
			 * The key consist of userId
			 */
			searchFieldsEditor.putString(WiseApplication.getUserId()
					+ "GenericOrderByFields", sb.toString());
			searchFieldsEditor.commit();

		} else if (resultCode == 2001) { // Lookup选择后完成动作
			// A lookup pick is ignored when idValue is empty. Otherwise the box shows fieldValue
			// and lookupIds keeps the id for applyFilters.
			String field = data.getStringExtra("field");
			String idValue = data.getStringExtra("idValue");
			String fieldValue = data.getStringExtra("fieldValue");
			@SuppressWarnings("unused")
			HashMap<String, Object> backfillData = (HashMap<String, Object>) data
					.getSerializableExtra("backfillData");
			for (String key : lookupViews.keySet()) {
				if (key.equals(field)) {
					if (idValue != null && !"".equals(idValue)) {
						lookupViews.get(key).setText(fieldValue);
						lookupIds.put(key, idValue);
					}
				}
			}
		} else if (requestCode == 2004 && resultCode == 2005) { // 返回筛选标签
			// The selected tags land only in the text box registered under the field name "tags".
			for (String key : textFilterViews.keySet()) {
				if (key.equals("tags")) {
					textFilterViews
							.get(key)
							.setText(
									data.getStringExtra("tags"));
				}
			}
		} else if ((resultCode == 1011) && (requestCode == 1020)) {
			// 确认完成
			switchTab("memo", memoFilter, false, false);
		}

	}

	/**
	 * Deletes the first row whose "activityId" matches and stops at once, so the loop never goes
	 * on after the removal. setListEntity and setListAdapter must have been called first.
	 */
	private void removeActivity(String id) {
		// 从数据中移除此任务，并重新渲染列表，不用重新加载
		int i = 0;
		for (Map<String, String> m : listEntity.getData()) {
			if (id.equals(m.get("activityId"))) {
				listEntity.getData().remove(i);
				break;
			}
			i++;
		}
		listAdapter.setNewData(listEntity.getData());
	}

	/**
	 * 加载列表
	 *
	 * @param criteria
	 */
	private void loadList(String criteria) {
		// Records the criteria for getListCriteria and starts again at row 0 unless this is a load
		// more. It then builds "base and criteria", rewrites the order clause, and gives the
		// request to a new EventListView.
		currentCriteria = criteria;

		if (!isLoadMore) {
			firstResult = 0;
		}

		String criteriaString = this.criteria + " and " + criteria;
		// Example: createdOn with finishedFilter gives "... and  (finished = 1) order by createdOn
		// desc ". endTime is applied only on the finished tab and beginTime only on the to-do tab;
		// otherwise the modifiedOn text stays. Queries from buildCriteria already name their
		// column.
		if ("endTime".equals(orderByField)
				&& ("finish".equals(finishState))) {
			criteriaString = criteriaString.replace(
					"order by modifiedOn desc", "order by endTime desc");
		} else if ("beginTime".equals(orderByField)
				&& ("memo".equals(finishState))) {
			criteriaString = criteriaString.replace(
					"order by modifiedOn desc", "order by beginTime desc");
		} else if ("createdOn".equals(orderByField)) {
			criteriaString = criteriaString.replace(
					"order by modifiedOn desc", "order by createdOn desc");
		}

		requestParams = new RequestParams();
		// A fresh load asks for maxResults rows from firstResult, which is 0. A load more asks for
		// every row from 0 to firstResult + 20, so firstResult 40 gives 60 rows and the whole list
		// is redrawn.
		if (!isLoadMore) {
			requestParams.put("firstResult", String.valueOf(firstResult));
			requestParams.put("maxResults", String.valueOf(maxResults));
		} else { // 加载更多数据
			requestParams.put("firstResult", 0);
			requestParams.put("maxResults", String.valueOf(firstResult + 20));
		}
		requestParams.put("entityName", entityName);
		requestParams.put("fieldNames", fieldNames);
		requestParams.put("criteria", criteriaString);

		Log.i("TAG", criteriaString);

		requestParams.put("isShowField", "true");
		EventListView eventList = new EventListView(mainActivity, requestParams,
				entityName, orderByField, rootView);
		eventList.setFragment(this);
		// A load more refreshes the existing adapter and list view. A fresh load takes the new
		// list view that EventListView returns, and the empty view is attached after either path.
		if (isLoadMore) {
			eventList.refreshList(listAdapter, listView);
			isLoadMore = false;
		} else {
			listView = eventList.loadListView();
		}

		listView.setEmptyView(rootView
				.findViewById(R.id.event_fragment_empty));
	}

	public int getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	public String getCriteria() {
		return criteria;
	}

	/**
	 * Builds a new query from the current state; it is not the last query loaded, which
	 * getListCriteria returns without the base criteria.
	 */
	public String getFilterCriteria() {
		return buildCriteria();
	}

	public String getListCriteria() {
		return currentCriteria;
	}

	/**
	 * Returns false until the privilege request succeeds or when the privilege is denied.
	 */
	public boolean isWriteAllowed() {
		return canWrite;
	}

	/**
	 * Clear the counts from last times
	 *
	 */
	private void clearTagCounts() {
		// Sets every tag selection count back to 0.
		for (int i = 0; i < tagSelectionCounts.length; i++) {
			tagSelectionCounts[i] = 0;
		}
	}

	/**
	 * Resets the filter related state to its initial values
	 *
	 */
	private void resetFilters() {
		// Resets all filter state and inputs without reloading; callers start the next load
		// themselves.
		clearTagCounts();
		selectedFilter = "";
		filterText.setTextColor(getResources().getColor(R.color.black));
		currentCriteria = "";
		filterCriteria = "";
		resetFilterViews(false);
	}

	/**
	 * 从服务器拉取导航菜单信息
	 */
	private void loadNavMenu() {
		// The response sets navMenuItems and performs the first list load. This-week mode comes
		// first, then the home filter, then the default query for the current tab.
		HttpUtils.post("mobileApp/getEventNavMenu", null,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseEntity) {
						LogUtils.d("AsyncHttpClient", responseEntity);
						if (JsonUtils.hasError(responseEntity)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(responseEntity, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							final Type typeCreateEventMenuEntity = new TypeToken<List<CreateEventItemInfo>>() {
							}.getType();
							navMenuItems = gson.<List<CreateEventItemInfo>> fromJson(
									responseEntity, typeCreateEventMenuEntity);

							if (containWeekAccount
									&& "connect".equals(createdType)) {
								checkContentText
										.setText(LanguageManager
												.translate("communicateWithCustomersThisWeek"));
								currentMenuLabelText = LanguageManager
										.translate("communicateWithCustomersThisWeek");
								loadList(weekCriteria());
							} else if (homeFilterSql != null
									&& homeFilterName != null) {

								// The home-filter view hides the add button, footer, tabs and type
								// menu, and shows homeFilterName as its title. The add button is
								// also shrunk to 3 px wide.
								addButton.setBackground(null);
								addButton.getLayoutParams().height = DensityUtil
										.dip2px(mainActivity, 42.0f);
								addButton.getLayoutParams().width = 3;
								addButton.setVisibility(View.INVISIBLE);
								footerSplit.setVisibility(View.GONE);
								footerLayout.setVisibility(View.GONE);
								finishedStatusLayout.setVisibility(View.GONE);
								checkLayout.setVisibility(View.GONE);
								titleText.setVisibility(View.VISIBLE);
								titleText.setText(homeFilterName);
								loadList(homeFilterSql
										+ " order by modifiedOn desc ");
							} else {
								if (finishState.equals("finish")) {
									loadList(finishedFilter);
								} else if (finishState.equals("memo")) {
									loadList(memoFilter);
								}
							}
						}
					}
				});
	}

	/**
	 * 重置筛选视图的选项
	 *
	 * @param reloadData
	 */
	private void resetFilterViews(boolean reloadData) {
		// Returns every filter input to empty or unchecked and clears the lookup ids. With
		// reloadData true it also loads the default query for the current tab or this-week mode.
		if (!finishState.equals("finish") || !containWeekAccount
				|| !"connect".equals(createdType)) {
			checkContentText.setText(LanguageManager.translate("all") + " "
					+ LanguageManager.translate("activity"));
		}

		// 恢复多选选项默认状态为未选中
		optionStates.clear();
		// Flags are rebuilt only for PickList fields in searchFields, so pickListEntries must hold
		// each of them.
		for (CustomizableLayoutField field : searchFields) {
			if (field.getFieldType().equals("PickList")) {
				Map<Integer, Boolean> optionMap = new HashMap<Integer, Boolean>();
				for (int j = 0; j < pickListEntries.get(field.getFieldName())
						.size(); j++) {
					optionMap.put(j, false);
				}
				optionStates.put(field.getFieldName(), optionMap);
			}
		}

		// 恢复多选选项视图为未选中
		for (String key : pickListLayouts.keySet()) {
			// Walks the option rows under each PickList layout and resets their icons to
			// unchecked.
			for (int i = 0; i < pickListLayouts.get(key).getChildCount(); i++) {
				ImageView optionCheckBtn = (ImageView) pickListLayouts.get(key)
						.getChildAt(i)
						.findViewById(R.id.account_filter_item_btn);
				setIconDrawable(optionCheckBtn, IconGlyph.fa_square_o);
			}
		}
		selectedOptions.clear();

		// 清空文本输入
		for (String key : textFilterViews.keySet()) {
			String textInputField = textFilterViews.get(key).getText()
					.toString();
			if (textInputField != null && !"".equals(textInputField)) {
				textFilterViews.get(key).setText("");
			}
		}

		for (String key : startDateViews.keySet()) {
			String startDate = startDateViews.get(key).getText().toString();
			if (startDate != null && !"".equals(startDate)) {
				startDateViews.get(key).setText("");
			}
		}

		for (String key : endDateViews.keySet()) {
			String endDate = endDateViews.get(key).getText().toString();
			if (endDate != null && !"".equals(endDate)) {
				endDateViews.get(key).setText("");
			}
		}
		for (String key : startNumberViews.keySet()) {
			String startNumber = startNumberViews.get(key).getText().toString();
			if (startNumber != null && !"".equals(startNumber)) {
				startNumberViews.get(key).setText("");
			}
		}

		for (String key : endNumberViews.keySet()) {
			String endNumber = endNumberViews.get(key).getText().toString();
			if (endNumber != null && !"".equals(endNumber)) {
				endNumberViews.get(key).setText("");
			}
		}

		for (String key : lookupViews.keySet()) {
			String lookup = lookupViews.get(key).getText().toString();
			if (lookup != null && !"".equals(lookup)) {
				lookupViews.get(key).setText("");
			}
		}

		lookupIds.clear();

		if (reloadData == true) {
			if ((finishState.equals("finish") && containWeekAccount && "connect"
					.equals(createdType))) {
				loadList(weekCriteria());
			} else if (finishState.equals("finish")) {
				loadList(finishedFilter);
			} else if (finishState.equals("memo")) {
				loadList(memoFilter);
			}
		}

		filterText.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * 应用筛选项过滤列表
	 */
	public void applyFilters() {
		// Gathers one clause per filled-in input, joins the clauses with " and ", stores the
		// result as filterCriteria and loads it in front of the tab query. Nothing filled in gives
		// a toast, and the popup stays open.
		StringBuffer criteria = new StringBuffer();
		List<String> criterias = new ArrayList<String>();

		// 多选
		for (String filedName : selectedOptions.keySet()) {
			if (selectedOptions.get(filedName).size() > 0) {
				criteria.delete(0, criteria.length());

				criteria.append("(");
				Set<String> ss = selectedOptions.get(filedName);
				for (String result : ss) {
					criteria.append(result).append(" or ");
				}
				// Removes the last " or ", which is "or".length() + 2 = 4 characters: {"(s
				// =1)","(s =2)"} becomes "((s =1) or (s =2))". The order of the set is not fixed.
				criteria.delete(criteria.length() - "or".length() - 2,
						criteria.length());
				criteria.append(")");

				criterias.add(criteria.toString());
			}
		}

		// 文本
		for (String key : textFilterViews.keySet()) {
			String textInputField = textFilterViews.get(key).getText()
					.toString();
			if (textInputField != null && !"".equals(textInputField)) {
				// Single quotes are doubled so that the text stays inside the quoted literal:
				// O'Neil becomes O''Neil.
				textInputField = textInputField.replace("'", "''");
				// 如果是标签筛选项,则转换为contains方式
				if (key.equals("tags")) {
					// Tags are split on commas and OR-ed: "a,b" becomes "((tags like '%a%') or
					// (tags like '%b%'))".
					String[] textFileds = textInputField.split(",");
					criteria.delete(0, criteria.length());

					criteria.append("(");
					StringBuffer cc = new StringBuffer();

					for (int i = 0; i < textFileds.length; i++) {
						cc.append("(" + key + " like '%" + textFileds[i] + "%')");
						if (i != textFileds.length - 1) {
							cc.append(" or ");
						}
					}
					criteria.append(cc);
					criteria.append(")");

					criterias.add(criteria.toString());
				} else {
					criteria.delete(0, criteria.length());
					criteria.append("(");
					criteria.append(key + " like '%" + textInputField + "%'");
					criteria.append(")");

					criterias.add(criteria.toString());
				}
			}
		}

		// 日期时间初
		for (String key : startDateViews.keySet()) {
			String startDate = startDateViews.get(key).getText().toString();
			if (startDate != null && !"".equals(startDate)) {
				criteria.delete(0, criteria.length());

				// On the to-do tab an endTime start bound is skipped, and its end bound below
				// becomes an equality with a fixed timestamp literal.
				if (finishState.equals("memo") && "endTime".equals(key)) {
				} else {
					criteria.append("(" + key + " > '" + startDate + "')");
					criterias.add(criteria.toString());
				}
			}
		}

		// 日期时间末
		for (String key : endDateViews.keySet()) {
			String endDate = endDateViews.get(key).getText().toString();
			if (endDate != null && !"".equals(endDate)) {
				criteria.delete(0, criteria.length());

				if (finishState.equals("memo") && "endTime".equals(key)) {
					criteria.append("(" + key + " = '1970-01-01 00:00')");
					criterias.add(criteria.toString());
				} else {
					criteria.append("(" + key + " <= '" + endDate + "')");
					criterias.add(criteria.toString());
				}
			}
		}

		// Lookup
		for (String key : lookupIds.keySet()) {
			// Lookups compare the field with the quoted stored id.
			String lookup = lookupIds.get(key);
			if (lookup != null && !"".equals(lookup)) {
				criteria.delete(0, criteria.length());
				criteria.append("(" + key + " = '" + lookup + "')");
				criterias.add(criteria.toString());
			}
		}

		// 起始数字
		for (String key : startNumberViews.keySet()) {
			String startNumber = startNumberViews.get(key).getText().toString();
			if (startNumber != null && !"".equals(startNumber)) {
				criteria.delete(0, criteria.length());
				// Numbers are inserted without quotes.
				criteria.append("(" + key + " > " + startNumber + ")");
				criterias.add(criteria.toString());
			}
		}

		// 结束数字
		for (String key : endNumberViews.keySet()) {
			String endNumber = endNumberViews.get(key).getText().toString();
			if (endNumber != null && !"".equals(endNumber)) {
				criteria.delete(0, criteria.length());
				criteria.append("(" + key + " <= " + endNumber + ")");
				criterias.add(criteria.toString());
			}
		}

		// Joins the clauses and removes the last " and ", which is 5 characters: ["(a)","(b)"]
		// becomes "(a) and (b)".
		criteria.delete(0, criteria.length());
		for (String bit : criterias) {
			criteria.append(bit + " and ");
		}
		if (criteria.length() == 0) {
			ToastUtils.showToast(getActivity(),
					LanguageManager.translate("pleaseSelectFilter"));
			return;
		} else {
			criteria.delete(criteria.length() - "and".length() - 2,
					criteria.length());
		}
		filterText.setTextColor(getResources().getColor(R.color.baby_blue));
		filterCriteria = criteria.toString();
		// The filter clause goes before the tab query. loadList then puts the base criteria in
		// front: "base and (content like '%x%') and  (finished = 1) order by ...".
		if ((finishState.equals("finish") && containWeekAccount && "connect"
				.equals(createdType))) {
			loadList(criteria.toString() + " and " + weekCriteria());

		} else if (finishState.equals("finish")) {
			loadList(criteria.toString() + " and " + finishedFilter);
		} else if (finishState.equals("memo")) {
			loadList(criteria.toString() + " and " + memoFilter);
		}
		// Reached only when a filter was applied, so an empty attempt keeps the popup open.
		filterPopup.dismiss();
	}

	/**
	 * 传入关键字,返回关键字所引用的时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String resolveDateKeyword(String dateKeyword) {
		// Formats the keyword's date as yyyy-MM-dd with the default Calendar. firstDayOfMonth sets
		// day 1, lastDayOfMonth sets the month's actual maximum day, lastDayOfWeek sets Sunday and
		// then adds one week, and only firstDayOfWeek is used in this class.
		java.text.DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Calendar c = java.util.Calendar.getInstance();
		String date = null;
		if ("firstDayOfMonth".equals(dateKeyword)) {
			c.add(java.util.Calendar.MONTH, 0);
			c.set(java.util.Calendar.DAY_OF_MONTH, 1);
			date = df.format(c.getTime());
		} else if ("lastDayOfMonth".equals(dateKeyword)) {
			c.set(java.util.Calendar.DAY_OF_MONTH,
					c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
			date = df.format(c.getTime());
		} else if ("firstDayOfWeek".equals(dateKeyword)) {// 周一 ,周日位置在末尾
			// With Monday as the first day, this gives the Monday of the current week, and Sunday
			// counts as the week's last day.
			c.setFirstDayOfWeek(java.util.Calendar.MONDAY);
			c.set(java.util.Calendar.DAY_OF_WEEK,
					java.util.Calendar.MONDAY/* ,本周一 */);
			date = df.format(c.getTime());
		} else if ("lastDayOfWeek".equals(dateKeyword)) {
			c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY);
			c.add(java.util.Calendar.WEEK_OF_YEAR, 1);
			date = df.format(c.getTime());
		}
		return date.toString();
	}

	/**
	 * Supplies the loaded data that removeActivity edits.
	 */
	public void setListEntity(DynamicListViewJsonEntity listEntity) {
		this.listEntity = listEntity;
	}

	/**
	 * Supplies the adapter that removeActivity refreshes and that a load more passes to
	 * refreshList.
	 */
	public void setListAdapter(DynamicListViewAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	/**
	 * Reads the saved sort column for the current tab under the user id + "memoOrderBy" or +
	 * "finishOrderBy", defaulting to modifiedOn. Any other tab value returns "".
	 */
	private String loadOrderBy() {
		String result = "";
		if ("memo".equals(finishState)) {
			result = searchFieldsPrefs.getString(
					WiseApplication.getUserId() + "memoOrderBy", "modifiedOn");
		}
		if ("finish".equals(finishState)) {
			result = searchFieldsPrefs.getString(
					WiseApplication.getUserId() + "finishOrderBy",
					"modifiedOn");
		}
		return result;
	}

	/**
	 * Writes under the same per-tab key that loadOrderBy reads, and commits at once.
	 */
	private void saveOrderBy(String orderBy) {
		if ("memo".equals(finishState)) {
			searchFieldsEditor.putString(WiseApplication.getUserId()
					+ "memoOrderBy", orderBy.toString());
		}
		if ("finish".equals(finishState)) {
			searchFieldsEditor.putString(WiseApplication.getUserId()
					+ "finishOrderBy", orderBy.toString());
		}
		searchFieldsEditor.commit();
	}

	/**
	 * Any value outside the four known columns leaves the label unchanged.
	 */
	private void refreshOrderLabel() {
		if ("modifiedOn".equals(orderByField)) {
			orderByText.setText(LanguageManager.translate("modifyRecently"));
		}
		if ("createdOn".equals(orderByField)) {
			orderByText.setText(LanguageManager.translate("creatRecently"));
		}
		if ("beginTime".equals(orderByField)) {
			orderByText.setText(LanguageManager.translate("RecentlyTODO"));
		}
		if ("endTime".equals(orderByField)) {
			orderByText.setText(LanguageManager.translate("RecentlyCompleted"));
		}
	}

	/**
	 * Releases the emoji manager's resources for the host activity before the base class tears
	 * down.
	 */
	@Override
	public void onDestroy() {
		EmojiManager.getInstance().release(getActivity());

		super.onDestroy();
	}

}
