/*
 * Shows a contact list and an account list, whose groups expand to each account's contacts, as two
 * ViewPager pages filled page by page from the mobileApp/queryListView endpoint. Start-up is a
 * chain: onActivityCreated queries contacts, that success loads accounts, and the first account
 * success builds the pager and hides the loading dialog. Each listing mode (name order, time
 * order, sidebar letter, quick filter, popup filter) keeps its own RequestParams and offset, which
 * refresh and load-more reuse while changing only firstResult. The sort order, the remembered page
 * and the chosen filter fields persist in SharedPreferences. A side popup builds filter inputs
 * from server field definitions, and applyFilter turns their values into one criteria string.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.AccountContactCompositeCreateActivity;
import com.velnorel.android.activity.crm.account.AccountContactSearchActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.CamcardScanningByBaiduActivity;
import com.velnorel.android.activity.crm.account.ContactDetailActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.account.SelectContactsToSendActivity;
import com.velnorel.android.activity.crm.account.VCardInfoActivity;
import com.velnorel.android.activity.crm.listview.SideBar;
import com.velnorel.android.activity.crm.listview.XExpandableListView;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.activity.dragsort.CustomAddFilterItemsActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.adapter.crm.account.AccountExpandableAdapter;
import com.velnorel.android.layout.components.customizable.Option;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.MobileListFilter;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.crm.account.DynamicAccountExpandableListViewJsonEntity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.morewindow.MoreWindowItem;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人和客户
 */
public class AccountContactListFragment extends Fragment implements
		XExpandableListView.IXExpandableListViewListener, XListView.IXListViewListener {

	/**
	 * Entity names sent as "entityName" in every list request; onRefresh and onLoadMore compare
	 * currentEntity with accountEntity to decide which list a pull gesture belongs to.
	 */
	private static String accountEntity = "Account";
	private static String contactEntity = "Contact";
	/**
	 * queryContacts compares its argument with this exact string and, on a match, swaps in an
	 * order clause for the current sortOrder, so callers pass this constant to mean "everything,
	 * in the current order".
	 */
	private static String defaultContactCriteria = "(1=1) order by contactName asc";
	/**
	 * Field names are joined by "@@@" and sent as "fieldNames"; the adapters read these keys from
	 * each row map, with the account id also returned under "accountId-value".
	 */
	private static String contactFieldNames = "contactName@@@accountId@@@mobilePhone@@@phone";
	/**
	 * The default account query leaves out rows whose owningHighSea is set; queryAccounts matches
	 * this string by equality the same way queryContacts does, keeping the owningHighSea clause in
	 * every rewritten order.
	 */
	private static String defaultAccountCriteria = " owningHighSea { is null } order by accountName asc";
	private static String accountFieldNames = "accountName@@@accountId@@@owningHighSea";

	private ImageView createButton;
	private SideBar accountSideBar;
	private TextView fastPositionText;
	private AccountExpandableAdapter accountAdapter;
	private LinearLayout informStyleLayout;
	private RelativeLayout orderByButton;
	private RelativeLayout filterButton;
	private TextView orderByText;
	private TextView filterText;

	/**
	 * Privilege flags start false and are filled only when the checkPrivileges response arrives,
	 * so a tap on a create menu item before then shows the no-privilege toast.
	 */
	private boolean canCreateContact;
	private boolean canReadContact;
	private boolean canWriteContact;
	private boolean canDeleteContact;
	private boolean canShareContact;
	private boolean canCreateAccount;
	private boolean canReadAccount;
	private boolean canWriteAccount;
	private boolean canDeleteAccount;
	private boolean canShareAccount;
	private boolean canImportAccount;

	/**
	 * These popup widgets are reassigned each time buildFilterPopup inflates new content, so click
	 * handlers and the field builders always write into the content currently set on filterPopup.
	 */
	private LinearLayout filterContentLayout;
	private RelativeLayout filterClearButton;
	private RelativeLayout filterCancelButton;
	private RelativeLayout filterSureButton;
	private RelativeLayout filterAddItemsButton;
	private IconDrawable iconDrawable;
	private PopupWindow filterPopup;
	/**
	 * Measured in setupFilterPopup; it sets the popup height together with the status bar height,
	 * and the filter button uses the same sum as the popup's vertical offset.
	 */
	private int titleBarHeight;
	/**
	 * Rebuilt on every dial tap: keys are "phoneCall" plus index and "phoneSms" plus index, where
	 * the index is the number's position in the array buildPhoneNumbers returns.
	 */
	private Map<String, String> phoneNumberMap;
	/**
	 * Menu labels for the dial popup; each is the number, two spaces and a translated action, and
	 * showPhoneActionMenu matches the tapped label against that same format.
	 */
	private ArrayList<String> phoneActionLabels;
	private LinearLayout queryConditionLayout;
	private TextView queryConditionText;
	/**
	 * Holds the last shown pager position under "pageIndex" plus accountPageIndex, so the
	 * accounts-first and contacts-first layouts each remember their own page.
	 */
	private SharedPreferences viewPagerPrefs;
	private SharedPreferences.Editor viewPagerPrefsEditor;
	/**
	 * Holds, per user id, the chosen filter field names joined by "$$$" for each entity and the
	 * sort order under "accountOrderBy".
	 */
	private SharedPreferences searchFieldsPrefs;
	private SharedPreferences.Editor searchFieldsPrefsEditor;
	/**
	 * Last criteria set by queryWithCriteria, applyFilter or the "all" choice; the sort and
	 * time-refresh paths prepend it only when the entity's filter name is also non-empty.
	 */
	private String currentCriteria;
	/**
	 * Launch mode from the intent extra "flag"; onActivityCreated handles "client", "contacter"
	 * and "thisweekGuests", and setupViewPager and the query condition menu check "thisweekGuests"
	 * again.
	 */
	private String launchFlag;
	private boolean isReadContact;
	private FrameLayout rootLayout;
	private TextView firstTabText;
	private TextView secondTabText;
	private TextView accountUnderline;
	private TextView contactUnderline;
	private ArrayList<String> quickActionLabels;
	private ArrayList<String> sortLabels;
	/**
	 * Set in onAttach before any view is created; onCreateView and the request callbacks use it as
	 * the Context.
	 */
	private CRMActivity mContext;
	private RelativeLayout titleLayout;
	private RelativeLayout contactTabLayout;
	private RelativeLayout titleBar;
	private RelativeLayout accountTabLayout;
	private TextView contactUnderlineView;
	private TextView accountUnderlineView;
	private ViewPager viewPager;
	private ImageView searchButton;
	private ImageView backButton;
	private GradientDrawable leftLabelBackground;
	private GradientDrawable rightLabelBackground;
	private View contactListView;
	private View accountListView;
	private XListView contactXListView;
	private SideBar contactSideBar;
	private DynamicListViewAdapter contactAdapter;
	private XExpandableListView accountExpandableListView;
	/**
	 * Decides which list refresh, load-more, search and the query condition menu act on;
	 * PageChangeListener sets it from the selected page.
	 */
	private String currentEntity = AccountContactListFragment.contactEntity;
	/**
	 * Pager position currently shown, 0 or 1; comparing it with accountPageIndex tells whether the
	 * account page is on screen.
	 */
	private int currentPageIndex = 0;
	/**
	 * Offsets are row indexes sent as "firstResult": load-more adds the page size and refresh sets
	 * them back to 0, so after two load-mores the contact offset is 40.
	 */
	private int contactOffset = 0;
	private int contactPageSize = 20;
	private int accountOffset = 0;
	private int accountPageSize = 20;
	/**
	 * Posts the refresh and load-more work 2000 ms later on the main thread.
	 */
	private Handler handler = new Handler();
	private Uri vcardUri = null;
	/**
	 * Rows currently in the contact adapter; the load-more path appends to it and passes the whole
	 * list back to the adapter.
	 */
	private List<Map<String, String>> contactList = new ArrayList<Map<String, String>>();
	/**
	 * Shared by the initial contact load, name-order refresh and load-more and the sorted reloads;
	 * criteria stay stored here between calls and only firstResult is replaced per page.
	 */
	private RequestParams contactParams = new RequestParams();
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Contacts for each account, keyed by the row's "accountId" value as AccountGroupClickListener
	 * looks them up; account load-more merges new pages into it.
	 */
	private Map<String, List<Map<String, String>>> accountContactsMap = new HashMap<String, List<Map<String, String>>>();
	private List<Map<String, String>> accountList = new ArrayList<Map<String, String>>();
	private RequestParams accountParams = new RequestParams();
	/**
	 * Separate parameter sets for created-on and modified-on order; the refresh methods rebuild
	 * them from scratch unless all five keys are already present.
	 */
	private RequestParams contactTimeParams = new RequestParams();
	private RequestParams accountTimeParams = new RequestParams();
	private int contactTimeOffset = 0;
	private int contactTimePageSize = 20;
	private int accountTimeOffset = 0;
	private int accountTimePageSize = 20;
	/**
	 * Filter names shown in the query condition label for each entity; an empty name means the
	 * label shows "all" and also stops the current criteria from being prepended to sorted
	 * queries.
	 */
	private String accountFilterName = "";
	private String contactFilterName = "";
	/**
	 * One of "sortByName", "sortByCreatedOn", "sortByLastTime" or "customersFilter";
	 * onActivityCreated replaces the default with the stored value and showSortMenu saves each
	 * change.
	 */
	private String sortOrder = "sortByName";
	private String letterSortKey = "letterSort";
	/**
	 * Becomes "quickCodeFilter" once a sidebar letter is touched in name order, after which
	 * name-order refresh and load-more first try the popup-filter params, then the letter params.
	 */
	private String quickFilterMode = "";
	/**
	 * Used by queryWithCriteria and by the "customersFilter" paging in loadContactPage and
	 * loadAccountPage.
	 */
	private RequestParams accountFilterParams = new RequestParams();
	private int accountFilterOffset = 0;
	private int accountFilterPageSize = 20;
	private RequestParams contactFilterParams = new RequestParams();
	private int contactFilterOffset = 0;
	private int contactFilterPageSize = 20;
	/**
	 * Letter-query parameters; queryByQuickCode fills them, and the refresh methods use them only
	 * when they already hold "criteria".
	 */
	private RequestParams contactQuickParams = new RequestParams();
	private RequestParams accountQuickParams = new RequestParams();
	private int contactQuickOffset = 0;
	private int contactQuickPageSize = 20;
	private int accountQuickOffset = 0;
	private int accountQuickPageSize = 20;
	/**
	 * Scratch value for toggleOptionChecked; the lasting check state is in pickListChecked.
	 */
	private boolean isOptionChecked = false;
	private boolean isSearchEnabled = true;
	/**
	 * Set before reloads triggered by filters, clears and results so the account success callback
	 * does not call setupViewPager again and add the page views a second time.
	 */
	private boolean isFilterReset = false;
	/**
	 * True after applyFilter runs a query; cancel keeps typed filter values only in that case, and
	 * a page change or returning result sets it back to false.
	 */
	private boolean isFilterApplied = false;
	/**
	 * searchFields are shown in the popup, noSearchFields are offered by the field chooser to add,
	 * and allFields is the full server list for the current tab.
	 */
	private ArrayList<CustomizableLayoutField> searchFields = new ArrayList<CustomizableLayoutField>();
	private ArrayList<CustomizableLayoutField> noSearchFields = new ArrayList<CustomizableLayoutField>();
	private ArrayList<CustomizableLayoutField> allFields = new ArrayList<CustomizableLayoutField>();
	/**
	 * Field definitions per tab index, so returning to a tab rebuilds the popup without another
	 * request; an empty cached list triggers a new fetch.
	 */
	private Map<Integer, ArrayList<CustomizableLayoutField>> customLayoutfieldsCache = new HashMap<Integer, ArrayList<CustomizableLayoutField>>();
	/**
	 * Picklist entries by field name; buildFilterViews fills them before addMultiPickList reads
	 * them, and resetFilter uses their sizes.
	 */
	private Map<String, List<PickListEntry>> pickListEntries = new HashMap<String, List<PickListEntry>>();
	/**
	 * Per picklist field, the set of "(field =value)" clauses currently checked; applyFilter joins
	 * each set with " or ".
	 */
	private Map<String, Set<String>> selectedFilters = new HashMap<String, Set<String>>();
	/**
	 * Per picklist field, option index to checked flag; toggleOptionChecked flips entries and
	 * resetFilter rebuilds them all false.
	 */
	private Map<String, Map<Integer, Boolean>> pickListChecked = new HashMap<String, Map<Integer, Boolean>>();
	/**
	 * Widget registries keyed by field name: applyFilter reads their text, resetFilter empties it,
	 * and a page change or new field choice clears the registries before rebuilding.
	 */
	private Map<String, EditText> textFilterFields = new HashMap<String, EditText>();
	private Map<String, EditText> multiFilterFields = new HashMap<String, EditText>();
	private Map<String, LinearLayout> pickListLayouts = new HashMap<String, LinearLayout>();
	private Map<String, EditText> startDateFields = new HashMap<String, EditText>();
	private Map<String, EditText> endDateFields = new HashMap<String, EditText>();
	private Map<String, EditText> lookupFields = new HashMap<String, EditText>();
	/**
	 * Record ids chosen in the lookup picker, keyed by field; applyFilter compares on the id while
	 * the input only shows the display value.
	 */
	private Map<String, String> lookupIdValues = new HashMap<String, String>();
	/**
	 * Quick filters per entity name; null until queryMobileFilters returns, and the condition menu
	 * checks for null before listing them.
	 */
	private Map<String, List<MobileListFilter>> mobileFilters = null;
	private Map<String, EditText> startNumberFields = new HashMap<String, EditText>();
	private Map<String, EditText> endNumberFields = new HashMap<String, EditText>();
	/**
	 * Name of the chosen quick filter; when it equals the translated weekly label, account queries
	 * send isFilteringHighSeasForAccount false and drop the owningHighSea clause.
	 */
	private String selectedFilterTag = "";
	/**
	 * Pager position of the account page: 1 for "contacter", 0 otherwise; setupViewPager inserts
	 * the account view at this index.
	 */
	private int accountPageIndex = 0;
	/**
	 * Criteria of the chosen quick filter; applyFilter wraps it with the popup criteria as
	 * "((quick) and (popup))".
	 */
	private String filterCriteria = "";
	/**
	 * Criteria from the popup; a later quick filter choice is combined with it while it is
	 * non-empty.
	 */
	private String screeningCriteria = "";
	/**
	 * The dialog ListView for each multi-choice field, stored so the confirm button can read its
	 * checked positions.
	 */
	private Map<String, ListView> pickListViews = new HashMap<String, ListView>();
	/**
	 * Decides which tab is highlighted by updateTabStyle and updateTabStyleReversed;
	 * onActivityCreated sets it false.
	 */
	private boolean isTabSwitched = false;

	/**
	 * Inflates the page, binds views, and starts loading; mContext must already be set by onAttach
	 * because the account list view is inflated through it here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View containerView;
		containerView = inflater.inflate(
				R.layout.account_contact_list_activity, null);
		rootLayout = (FrameLayout) containerView
				.findViewById(R.id.account_contact_list_activity_layout);
		backButton = (ImageView) containerView
				.findViewById(R.id.account_contact_list_activity_title_layout_back_btn);
		titleLayout = (RelativeLayout) containerView
				.findViewById(R.id.account_contact_list_activity_title_layout);
		contactTabLayout = (RelativeLayout) containerView
				.findViewById(R.id.account_contact_list_activity_viewpager_title_contact);
		accountTabLayout = (RelativeLayout) containerView
				.findViewById(R.id.account_contact_list_activity_viewpager_title_account);
		informStyleLayout = (LinearLayout) containerView
				.findViewById(R.id.event_list_inform_style_lay);
		contactUnderlineView = (TextView) containerView
				.findViewById(R.id.account_contact_list_activity_viewpager_title_contact_underline);
		accountUnderlineView = (TextView) containerView
				.findViewById(R.id.account_contact_list_activity_viewpager_title_account_underline);
		firstTabText = (TextView) containerView
				.findViewById(R.id.account_contact_list_activity_viewpager_first_title);
		secondTabText = (TextView) containerView
				.findViewById(R.id.account_contact_list_activity_viewpager_second_title);
		viewPager = (ViewPager) containerView
				.findViewById(R.id.account_contact_list_activity_viewpager);
		createButton = (ImageView) containerView
				.findViewById(R.id.account_contact_list_activity_title_layout_create_btn);
		searchButton = (ImageView) titleLayout
				.findViewById(R.id.account_contact_list_activity_title_layout_search_btn);

		queryConditionLayout = (LinearLayout) titleLayout
				.findViewById(R.id.account_contact_list_activity_title_layout_query_condition_lay);
		queryConditionLayout.setVisibility(View.VISIBLE);
		queryConditionText = (TextView) titleLayout
				.findViewById(R.id.account_contact_list_activity_title_layout_query_condition_lay_selector_name);
		queryConditionText.setText(LanguageManager.translate("all"));
		orderByButton = (RelativeLayout) containerView
				.findViewById(R.id.account_contact_list_activity_orderby_btn);
		orderByText = (TextView) containerView
				.findViewById(R.id.account_contact_list_activity_orderby_btn_txt);
		filterButton = (RelativeLayout) containerView
				.findViewById(R.id.account_contact_list_activity_filter_btn);
		filterText = (TextView) containerView
				.findViewById(R.id.account_contact_list_activity_filter_btn_txt);
		filterText.setText(LanguageManager.translate("screeningCondition"));

		fastPositionText = (TextView) containerView
				.findViewById(R.id.account_contact_list_activity_fast_position_name);

		inflater.inflate(R.layout.account_contact_list_activity_title_layout, null);
		titleBar = (RelativeLayout) containerView
				.findViewById(R.id.account_contact_list_activity_title_layout);

		// The account list view is created here because queryAccounts, reached after the contact
		// query succeeds, needs accountExpandableListView to exist.
		accountListView = mContext
				.getLayoutInflater()
				.inflate(
						R.layout.account_contact_list_activity_account_list_layout_view,
						null);
		accountExpandableListView = (XExpandableListView) accountListView
				.findViewById(R.id.account_contact_list_activity_account_expandablelistview);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		// Runs once after the first layout pass: it sizes the popup to the root height minus the
		// title bar and then removes itself; filterPopup comes from setupFilterPopup, called in
		// onActivityCreated.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						filterPopup.setHeight(rootLayout.getHeight()
								- titleBarHeight);
						rootLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		// The loading dialog stays up until setupViewPager dismisses it at the end of the
		// contact-then-account start-up chain.
		DialogUtils.showLoading(mContext).show();
		readIntentExtras();
		queryMobileFilters();

		return containerView;
	}

	/**
	 * Reads the launch mode and the contact-read switch; skipped while the host activity is
	 * finishing, leaving launchFlag null and isReadContact false.
	 */
	private void readIntentExtras() {
		if (!getActivity().isFinishing()) {
			launchFlag = getActivity().getIntent().getStringExtra("flag");
			isReadContact = getActivity().getIntent().getBooleanExtra(
					"isReadContact", false);
		}
	}

	/**
	 * Fetches the quick filters for both entities in one call; the reply is a map from entity name
	 * to filter list, used by the query condition menu and by onActivityResult.
	 */
	private void queryMobileFilters() {
		RequestParams params = new RequestParams();
		params.put("entityNames", "Account,Contact");
		HttpUtils.request("mobileApp/queryMobileListFilter", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// On an error reply mobileFilters stays null, and the condition menu then
						// lists only the built-in choices.
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							mobileFilters = new HashMap<String, List<MobileListFilter>>();
							mobileFilters = JsonUtils
									.fromJson(response,
											new TypeToken<Map<String, List<MobileListFilter>>>() {
											});
						}
					}
				});
	}

	/**
	 * Reads the platform "status_bar_height" dimension; it is added to the title bar height to
	 * place the popup below both bars.
	 */
	private int getStatusBarHeight() {
		Resources myResources = mContext.getResources();
		return myResources.getDimensionPixelSize(myResources.getIdentifier(
				"status_bar_height", "dimen", "android"));
	}

	/**
	 * Creates the single filter PopupWindow; page changes later replace only its content through
	 * buildFilterPopup, keeping these window settings.
	 */
	private void setupFilterPopup() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();

		// UNSPECIFIED measure specs let the title bar report its natural height before it has been
		// laid out.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		titleBar.measure(w, h);
		titleBarHeight = titleBar.getMeasuredHeight();

		View filterPopupView = getActivity().getLayoutInflater().inflate(
				R.layout.generic_list_fragment_filter_activity, null);

		// Width is the screen width minus 100 pixels; the height set here is replaced by the
		// global layout listener once the root has a real height.
		filterPopup = new PopupWindow(filterPopupView, dm.widthPixels - 100,
				dm.heightPixels - titleBarHeight - getStatusBarHeight());

		// A background drawable is set because older platform versions need one before outside
		// touches dismiss a PopupWindow.
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		filterPopup.setOutsideTouchable(true);
		filterPopup.setTouchable(true);
		filterPopup.setFocusable(true);

		filterPopup
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		filterPopup
				.setAnimationStyle(R.style.filter_view_anim_style);
		// Restores full window opacity, which the filter button lowered to 0.3 while the popup is
		// open.
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		filterContentLayout = (LinearLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_content);
		filterClearButton = (RelativeLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_clear_btn);
		filterCancelButton = (RelativeLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_cancel_btn);
		filterSureButton = (RelativeLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_sure_btn);
		filterAddItemsButton = (RelativeLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_add_filter_items);

		// With no applied filter, cancelling wipes the inputs so the next opening starts empty;
		// with a filter applied the inputs keep showing it.
		filterCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isFilterApplied) {
					resetFilter();
				}
				filterPopup.dismiss();
			}
		});

		// Clears every input, returns to name order and reloads only the visible entity from
		// offset 0 with its default criteria; isFilterReset keeps the reload from rebuilding the
		// pager.
		filterClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetFilter();
				isFilterReset = true;
				isFilterApplied = false;
				sortOrder = "sortByName";
				if (currentPageIndex == accountPageIndex) {
					accountSideBar.setVisibility(View.VISIBLE);
					accountOffset = 0;
					queryAccounts(defaultAccountCriteria);
					accountFilterName = "";
				} else {
					contactSideBar.setVisibility(View.VISIBLE);
					contactOffset = 0;
					queryContacts(defaultContactCriteria, true);
					contactFilterName = "";
				}
				orderByText.setText(LanguageManager.translate("sortByPinyin"));
				filterText.setTextColor(getResources().getColor(R.color.black));
				queryConditionText.setText(LanguageManager.translate("all"));
				filterPopup.dismiss();
			}
		});

		filterSureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter();
			}
		});
		// Opens the field chooser with the current shown and hidden field lists; its result comes
		// back to onActivityResult with request code 1001.
		filterAddItemsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CustomAddFilterItemsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("searchFieldsList", searchFields);
				bundle.putSerializable("noSearchFieldsList", noSearchFields);

				bundle.putBoolean("isAccountPage",
						currentPageIndex == accountPageIndex);

				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				ActivityTransitions.playEnterAnimation(mContext);
			}

		});
		// Fills the popup for tab index 0; PageChangeListener rebuilds it for each page that
		// becomes selected.
		loadSearchFields(0);
	}

	/**
	 * Builds fresh popup content for a tab and installs it in the existing window;
	 * PageChangeListener clears the widget registries before calling it so only this tab's inputs
	 * are registered.
	 */
	private void buildFilterPopup(final int tabIndex) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View filterPopupView = inflater.inflate(
				R.layout.generic_list_fragment_filter_activity, null);
		filterContentLayout = (LinearLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_content);
		filterClearButton = (RelativeLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_clear_btn);
		filterCancelButton = (RelativeLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_cancel_btn);
		filterSureButton = (RelativeLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_sure_btn);
		filterAddItemsButton = (RelativeLayout) filterPopupView
				.findViewById(R.id.generic_filter_activity_add_filter_items);
		filterCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel here also drops screeningCriteria, so a later quick filter choice no
				// longer combines with the popup filter.
				screeningCriteria = "";
				if (!isFilterApplied) {
					resetFilter();
				}
				filterPopup.dismiss();
			}
		});

		filterClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same reset as in setupFilterPopup, plus clearing screeningCriteria.
				resetFilter();
				screeningCriteria = "";

				isFilterReset = true;
				isFilterApplied = false;
				sortOrder = "sortByName";
				if (currentPageIndex == accountPageIndex) {
					accountSideBar.setVisibility(View.VISIBLE);
					accountOffset = 0;
					queryAccounts(defaultAccountCriteria);
					accountFilterName = "";
				} else {
					contactSideBar.setVisibility(View.VISIBLE);
					contactOffset = 0;
					queryContacts(defaultContactCriteria, true);
					contactFilterName = "";
				}
				orderByText.setText(LanguageManager.translate("sortByPinyin"));
				filterText.setTextColor(getResources().getColor(R.color.black));
				queryConditionText.setText(LanguageManager.translate("all"));
				filterPopup.dismiss();
			}
		});

		filterSureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter();
			}
		});
		filterAddItemsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CustomAddFilterItemsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("searchFieldsList", searchFields);
				bundle.putSerializable("noSearchFieldsList", noSearchFields);

				bundle.putBoolean("isAccountPage",
						currentPageIndex == accountPageIndex);

				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				ActivityTransitions.playEnterAnimation(mContext);
			}

		});
		// Field views are appended to the filterContentLayout of this new view, possibly later
		// when the field request returns, so the content view can be installed right after.
		loadSearchFields(tabIndex);
		filterPopup.setContentView(filterPopupView);
	}

	/**
	 * Order matters: prefs open before readSortOrder, the launch flag sets accountPageIndex before
	 * the remembered page is read, and the contact list view exists before its sidebar and the
	 * first contact query.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewPagerPrefs = mContext.getSharedPreferences("currentViewPagerIndex",
				Activity.MODE_PRIVATE);
		viewPagerPrefsEditor = viewPagerPrefs.edit();

		searchFieldsPrefs = mContext.getSharedPreferences(
				"SearchFieldsInMobile", Activity.MODE_PRIVATE);
		searchFieldsPrefsEditor = searchFieldsPrefs.edit();
		sortOrder = readSortOrder();

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						AccountContactSearchActivity.class);
				intent.putExtra("entity", currentEntity);
				v.getContext().startActivity(intent);
				ActivityTransitions.playEnterAnimation(mContext);
			}
		});

		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dims the activity window to 0.3 while the popup shows; the popup's dismiss
				// listener sets it back to 1.
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 0.3f;
				getActivity().getWindow().setAttributes(lp);
				// Anchored at the top right below the title and status bars so the popup does not
				// cover the title.
				filterPopup.showAtLocation((View) getView().findViewById(
						R.id.account_contact_list_activity_layout),
						Gravity.RIGHT
								| Gravity.TOP, 0, titleBarHeight + getStatusBarHeight());
			}
		});

		orderByButton.setOnClickListener(new SortMenuClickListener());

		leftLabelBackground = (GradientDrawable) getResources().getDrawable(
				R.drawable.account_contact_list_activity_viewpager_title_left_label_bg_shape);
		rightLabelBackground = (GradientDrawable) getResources()
				.getDrawable(
						R.drawable.account_contact_list_activity_viewpager_title_right_label_bg_shape);
		TabClickListener tabListener = new TabClickListener();
		contactTabLayout.setOnClickListener(tabListener);
		accountTabLayout.setOnClickListener(tabListener);

		contactListView = mContext
				.getLayoutInflater()
				.inflate(
						R.layout.account_contact_list_activity_contact_list_layout_view,
						null);
		contactXListView = (XListView) contactListView
				.findViewById(R.id.account_contact_list_activity_contact_listview);

		isTabSwitched = false;
		// Accounts first; when contacts may not be read, the contact tab is hidden and the
		// remembered page is forced to 0, the account page.
		if ("client".equals(launchFlag)) {
			accountPageIndex = 0;
			currentEntity = accountEntity;
			firstTabText.setText(LanguageManager.translate("account"));
			secondTabText.setText(LanguageManager.translate("contact"));
			accountUnderline = accountUnderlineView;
			contactUnderline = contactUnderlineView;

			if (!isReadContact) {
				contactTabLayout.setVisibility(View.GONE);
				viewPagerPrefsEditor.putInt("pageIndex" + accountPageIndex, 0);
				viewPagerPrefsEditor.commit();
			}
			updateTabStyle();
		} else if ("contacter".equals(launchFlag)) {
			accountPageIndex = 1;
			currentEntity = contactEntity;
			firstTabText.setText(LanguageManager.translate("contact"));
			secondTabText.setText(LanguageManager.translate("account"));
			accountUnderline = accountUnderlineView;
			contactUnderline = contactUnderlineView;

			updateTabStyleReversed();
		} else if (("thisweekGuests".equals(launchFlag))) {
			informStyleLayout.setVisibility(View.GONE);
			queryConditionText.setText(LanguageManager
					.translate("newAccountWeek"));
			selectedFilterTag = LanguageManager
					.translate("newAccountWeek");
			accountFilterName = LanguageManager
					.translate("newAccountWeek");
			accountPageIndex = 0;
			currentEntity = accountEntity;
			accountUnderline = accountUnderlineView;
			contactUnderline = contactUnderlineView;
		}
		// Remembered page for this layout, for example key "pageIndex1" in the contacts-first
		// layout, defaulting to 0.
		currentPageIndex = viewPagerPrefs.getInt("pageIndex"
				+ accountPageIndex, 0);

		setupContactSideBar();
		// origin false makes the contact success call loadAccountList, continuing the start-up
		// chain.
		queryContacts(defaultContactCriteria, false);
		checkPrivileges();

		setupClickListeners();

		setupFilterPopup();
	}

	/**
	 * Splits the tab's fields into shown and hidden sets: from the cache when it holds fields,
	 * otherwise from mobileApp/getSearchFieldsInMobile, which is then cached under the tab index.
	 */
	private void loadSearchFields(final int tabIndex) {
		if (customLayoutfieldsCache != null
				&& customLayoutfieldsCache.containsKey(tabIndex)
				&& customLayoutfieldsCache.get(tabIndex).size() > 0) {
			allFields = customLayoutfieldsCache.get(tabIndex);
			String allSearchFieldsStr = null;
			// Account or contact is decided by comparing the tab index with accountPageIndex, so
			// tab 0 is contacts in the contacts-first layout.
			if (tabIndex == accountPageIndex) {
				allSearchFieldsStr = searchFieldsPrefs.getString(
						WiseApplication.getUserId() + "accountSearchFields", null);
			} else {
				allSearchFieldsStr = searchFieldsPrefs.getString(
						WiseApplication.getUserId() + "contactSearchFields", null);
			}
			ArrayList<CustomizableLayoutField> backFieldsList = new ArrayList<CustomizableLayoutField>();
			ArrayList<CustomizableLayoutField> noFieldsList = new ArrayList<CustomizableLayoutField>();
			// Saved names keep their saved order: with saved "a$$$c" and fields [a, b, c] the
			// shown set is [a, c], and after removeAll the hidden set is [b].
			if (allSearchFieldsStr != null && allSearchFieldsStr.length() > 0) {
				String[] fieldsArry = allSearchFieldsStr.split("\\$\\$\\$");
				for (int i = 0; i < fieldsArry.length; i++) {
					for (int j = 0; j < allFields.size(); j++) {
						if (fieldsArry[i].equals(allFields.get(j)
								.getFieldName())) {
							backFieldsList.add(allFields.get(j));
						} else {
							if (!noFieldsList.contains(allFields.get(j))) {
								noFieldsList.add(allFields.get(j));
							}
						}
					}
				}
				noFieldsList.removeAll(backFieldsList);
			} else {
				// With nothing saved, the first five fields are shown and the rest hidden; seven
				// fields give five shown and two hidden.
				for (int i = 0; i < allFields.size(); i++) {
					if (i > 4) {
						noFieldsList.add(allFields.get(i));
					} else {
						backFieldsList.add(allFields.get(i));
					}
				}
			}
			searchFields = backFieldsList;
			noSearchFields = noFieldsList;
			buildFilterViews(searchFields);
		} else {
			RequestParams params = new RequestParams();
			if (tabIndex == accountPageIndex) {
				params.put("entity", "Account");
			} else {
				params.put("entity", "Contact");
			}

			// Runs the same split as the cached branch once the field definitions arrive.
			HttpUtils.request("mobileApp/getSearchFieldsInMobile",
					params, new WiseResponseHandler() {
						@Override
						public void onSuccess(String response) {
							allFields = JsonUtils.fromJson(
									response,
									new TypeToken<ArrayList<CustomizableLayoutField>>() {
									});
							customLayoutfieldsCache.put(tabIndex, allFields);

							String allSearchFieldsStr = null;
							if (tabIndex == accountPageIndex) {
								allSearchFieldsStr = searchFieldsPrefs
										.getString(WiseApplication.getUserId()
												+ "accountSearchFields", null);
							} else {
								allSearchFieldsStr = searchFieldsPrefs
										.getString(WiseApplication.getUserId()
												+ "contactSearchFields", null);
							}
							ArrayList<CustomizableLayoutField> backFieldsList = new ArrayList<CustomizableLayoutField>();
							ArrayList<CustomizableLayoutField> noFieldsList = new ArrayList<CustomizableLayoutField>();
							if (allSearchFieldsStr != null
									&& allSearchFieldsStr.length() > 0) {
								String[] fieldsArry = allSearchFieldsStr
										.split("\\$\\$\\$");
								for (int i = 0; i < fieldsArry.length; i++) {
									for (int j = 0; j < allFields.size(); j++) {
										if (fieldsArry[i].equals(allFields
												.get(j).getFieldName())) {
											backFieldsList.add(allFields.get(j));
										} else {
											if (!noFieldsList
													.contains(allFields.get(j))) {
												noFieldsList
														.add(allFields.get(j));
											}
										}
									}
								}
								noFieldsList.removeAll(backFieldsList);
							} else {
								for (int i = 0; i < allFields.size(); i++) {
									if (i > 4) {
										noFieldsList.add(allFields.get(i));
									} else {
										backFieldsList.add(allFields.get(i));
									}
								}
							}
							searchFields = backFieldsList;
							noSearchFields = noFieldsList;
							buildFilterViews(searchFields);
						}

					});

		}

	}

	/**
	 * Adds one input section per field, choosing the widget by field type; it stops if the
	 * fragment has lost its activity, since every builder inflates through it.
	 */
	private void buildFilterViews(ArrayList<CustomizableLayoutField> fields) {
		List<String> pickListNames = new ArrayList<String>();
		StringBuffer picks = new StringBuffer();
		for (CustomizableLayoutField field : fields) {
			if (getActivity() == null) {
				break;
			}
			// "PickList" is matched case-sensitively and gives a checkbox list; the other type
			// names are compared ignoring case.
			if (field.getFieldType().equals("PickList")) {
				picks.append(field.getFieldName() + ",");
				pickListNames.add(field.getFieldName());
				// Entries are stored before addMultiPickList, which reads them back by field name.
				pickListEntries.put(field.getFieldName(),
						field.getListEntries());
				addMultiPickList(field);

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
	 * Builds a collapsible section whose content is a numeric from/to pair; tapping the header
	 * shows or hides it.
	 */
	private void addPickListFilter(CustomizableLayoutField field) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_picklist_build_layout,
						null);
		TextView typeTextView = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView typeArrow = (ImageView) view
				.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout typeContentLay = (LinearLayout) view
				.findViewById(R.id.generic_filter_activity_type_content_lay);
		typeTextView.setText(field.getDisplayLabel());
		setIconDrawable(typeArrow, IconGlyph.fa_angle_down);
		filterContentLayout.addView(view);
		addNumberFilter(field.getFieldName(), typeContentLay);
		view.setOnClickListener(new ExpandToggleListener(typeContentLay,
				typeArrow));
	}

	/**
	 * Registers the from and to inputs under the field name; applyFilter turns from 10 and to 50
	 * on field "x" into "(x > 10)" and "(x <= 50)".
	 */
	private void addNumberFilter(String fieldName, LinearLayout view) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(
				R.layout.list_fragment_custom_filter_number_build_layout, null);
		final EditText startTimeTextView = (EditText) v
				.findViewById(R.id.custom_filter_view_start_time_tv);
		final EditText endTimeTextView = (EditText) v
				.findViewById(R.id.custom_filter_view_end_time_tv);
		RelativeLayout startTimeLay = (RelativeLayout) v
				.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout endTimeLay = (RelativeLayout) v
				.findViewById(R.id.custom_filter_view_end_time_lay);
		view.addView(v);
		startNumberFields.put(fieldName, startTimeTextView);
		endNumberFields.put(fieldName, endTimeTextView);
		// Tapping the row around an input focuses it and opens the soft keyboard, so the whole row
		// acts as the input's target.
		startTimeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTimeTextView.requestFocus();
				showKeyboard(mContext, startTimeTextView);
			}
		});

		endTimeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				endTimeTextView.requestFocus();
				showKeyboard(mContext, endTimeTextView);
			}
		});
	}

	/**
	 * Builds a read-only style input that opens the lookup list on touch with request code 2000;
	 * onActivityResult fills it on result code 2001.
	 */
	private void addLookupFilter(final CustomizableLayoutField field) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_text_build_layout,
						null);
		TextView typeTextView = (TextView) view
				.findViewById(R.id.generic_filter_text_type_tv);
		final EditText input = (EditText) view
				.findViewById(R.id.generic_filter_activity_text_type_area_et);
		typeTextView.setText(field.getDisplayLabel());
		filterContentLayout.addView(view);
		lookupFields.put(field.getFieldName(), input);
		input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(v.getContext(),
							LookupEntityListActivity.class);

					intent.putExtra("field", field.getFieldName());
					intent.putExtra("lookupEntity", field.getLookupEntity());
					intent.putExtra("lookupShowFields",
							field.getLookupShowFields());
					intent.putExtra("fieldMapping",
							(Serializable) field.getFieldMapping());
					intent.putExtra("EntityName", currentEntity);
					AccountContactListFragment.this.startActivityForResult(
							intent, 2000);
				}
				// Returning false leaves the touch to the input's normal handling after the picker
				// has been started.
				return false;
			}
		});
	}

	/**
	 * Builds a collapsible date range section; isPickTime is passed on to the picker to include a
	 * time.
	 */
	private void addDateFilter(CustomizableLayoutField field,
			final boolean isPickTime) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_picklist_build_layout,
						null);
		TextView typeTextView = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView typeArrow = (ImageView) view
				.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout typeContentLay = (LinearLayout) view
				.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView typeContent = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_content);
		typeTextView.setText(field.getDisplayLabel());
		setIconDrawable(typeArrow, IconGlyph.fa_angle_down);
		filterContentLayout.addView(view);
		addDateTimeInput(field.getFieldName(), typeContentLay, isPickTime);
		view.setOnClickListener(new ExpandToggleListener(typeContentLay,
				typeArrow));
	}

	/**
	 * Registers the start and end inputs under the field name; applyFilter writes "(field >
	 * 'start')" and "(field <= 'end')".
	 */
	private void addDateTimeInput(String fieldName, LinearLayout view,
			final boolean isPickTime) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater
				.inflate(
						R.layout.list_fragment_custom_filter_datetime_build_layout,
						null);
		final EditText startTimeTextView = (EditText) v
				.findViewById(R.id.custom_filter_view_start_time_tv);
		final ImageView startTimeClearBtn = (ImageView) v
				.findViewById(R.id.custom_filter_view_start_time_clear_btn);
		final EditText endTimeTextView = (EditText) v
				.findViewById(R.id.custom_filter_view_end_time_tv);
		final ImageView endTimeClearBtn = (ImageView) v
				.findViewById(R.id.custom_filter_view_end_time_clear_btn);
		RelativeLayout startTimeLay = (RelativeLayout) v
				.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout endTimeLay = (RelativeLayout) v
				.findViewById(R.id.custom_filter_view_end_time_lay);
		view.addView(v);
		startDateFields.put(fieldName, startTimeTextView);
		endDateFields.put(fieldName, endTimeTextView);
		// Tapping a row fills it through PickerUtils and shows the clear button; clear hides the
		// button and empties the input so applyFilter skips it.
		startTimeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PickerUtils
						.fillCurrentTime(mContext, isPickTime, startTimeTextView);
				startTimeClearBtn.setVisibility(View.VISIBLE);
			}
		});
		startTimeClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTimeClearBtn.setVisibility(View.INVISIBLE);
				startTimeTextView.setText("");
			}
		});

		endTimeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PickerUtils.fillCurrentTime(mContext, isPickTime, endTimeTextView);
				endTimeClearBtn.setVisibility(View.VISIBLE);
			}
		});
		endTimeClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				endTimeClearBtn.setVisibility(View.INVISIBLE);
				endTimeTextView.setText("");
			}
		});
	}

	/**
	 * Builds one checkbox row per entry, all unchecked, and records their state by index;
	 * pickListEntries must already hold this field's entries.
	 */
	private void addMultiPickList(final CustomizableLayoutField field) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_picklist_build_layout,
						null);
		TextView typeTextView = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView typeArrow = (ImageView) view
				.findViewById(R.id.generic_filter_activity_type_arrow);
		final LinearLayout typeContentLay = (LinearLayout) view
				.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView typeContent = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_content);
		typeTextView.setText(field.getDisplayLabel());
		setIconDrawable(typeArrow, IconGlyph.fa_angle_down);
		filterContentLayout.addView(view);
		Map<Integer, Boolean> optionStatus = new HashMap<Integer, Boolean>();
		for (int i = 0; i < pickListEntries.get(field.getFieldName()).size(); i++) {
			optionStatus.put(i, false);
			addPickListOption(field.getFieldName(), typeContentLay, i);
			// The container is stored for resetFilter to redraw the checkboxes; with zero entries
			// the loop never runs and nothing is stored for this field.
			pickListLayouts.put(field.getFieldName(), typeContentLay);
		}
		pickListChecked.put(field.getFieldName(), optionStatus);
		view.setOnClickListener(new ExpandToggleListener(typeContentLay,
				typeArrow));
	}

	/**
	 * Tags the row "fieldName,value" so togglePickListOption can recover both; a tag "status,2"
	 * gives value "2".
	 */
	private void addPickListOption(final String fieldName,
			LinearLayout view, final int index) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.account_filter_item_view, null);
		TextView pickListOption = (TextView) v
				.findViewById(R.id.account_filter_item_tv);
		ImageView pickListOptionBtn = (ImageView) v
				.findViewById(R.id.account_filter_item_btn);
		pickListOption.setText(pickListEntries.get(fieldName).get(index)
				.getLabel());
		setIconDrawable(pickListOptionBtn, IconGlyph.fa_square_o);
		v.setTag(fieldName + "," + pickListEntries.get(fieldName).get(index).getValue());
		view.addView(v);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePickListOption(v, fieldName, index);
			}
		});
	}

	/**
	 * Flips one option and keeps the field's clause set in step: checking value 2 of "status" adds
	 * "(status =2)", unchecking removes it.
	 */
	private void togglePickListOption(View v, String fieldName, int index) {

		hideKeyboard(v);
		String tag = (String) v.getTag();
		String value = tag.split(",")[1];
		Set<String> selectedOptions = selectedFilters.get(fieldName);
		// A missing or empty set is replaced by a new one, which is then stored back for the
		// field.
		if (selectedOptions == null || selectedOptions.size() <= 0) {
			selectedOptions = new HashSet<String>();
		}
		// The clause changes only when the tag's field part matches the field this row was built
		// for.
		if (tag.split(",")[0].equals(fieldName)) {
			if (toggleOptionChecked(v, fieldName, index)) {
				selectedOptions.add("(" + fieldName + " =" + value + ")");
			} else {
				selectedOptions.remove("(" + fieldName + " =" + value + ")");
			}
		}
		selectedFilters.put(fieldName, selectedOptions);
	}

	/**
	 * Flips the stored flag for this option, redraws the checkbox icon to match and returns the
	 * new state.
	 */
	private boolean toggleOptionChecked(View v, String fieldName, int index) {
		ImageView checkIcon = (ImageView) v
				.findViewById(R.id.account_filter_item_btn);
		isOptionChecked = pickListChecked.get(fieldName).get(index);
		if (!isOptionChecked) {
			setIconDrawable(checkIcon, IconGlyph.fa_check_square_o);

			isOptionChecked = true;
			pickListChecked.get(fieldName).put(index, isOptionChecked);
		} else {
			setIconDrawable(checkIcon, IconGlyph.fa_square_o);
			isOptionChecked = false;

			pickListChecked.get(fieldName).put(index, isOptionChecked);
		}
		return isOptionChecked;
	}

	/**
	 * Free-text types register an editable box in textFilterFields; type "multi" registers a
	 * non-focusable box in multiFilterFields that opens a multi-choice dialog when clicked.
	 */
	private void addTextFilter(final CustomizableLayoutField field) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_text_build_layout,
						null);
		final TextView textTypeTextView = (TextView) v
				.findViewById(R.id.generic_filter_text_type_tv);

		final EditText textTypeArea = (EditText) v
				.findViewById(R.id.generic_filter_activity_text_type_area_et);

		textTypeTextView.setText(field.getDisplayLabel());
		filterContentLayout.addView(v);

		if ("multi".equals(field.getFieldType())) {
			multiFilterFields.put(field.getFieldName(), textTypeArea);
			textTypeArea.setFocusable(false);
			textTypeArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<Option> options = field.getOptionItems();
					// The box's current comma-separated text preselects matching labels in the
					// dialog.
					List<String> list = Arrays.asList(textTypeArea.getText()
							.toString().split(","));
					showMultiChoiceDialog(getActivity(), textTypeArea,
							field.getFieldName(), options, list);
				}
			});
		} else {
			textFilterFields.put(field.getFieldName(), textTypeArea);
		}

	}

	/**
	 * Shows the options as a checkbox dialog, preselecting labels found in constValues; with no
	 * options it lists one "noOptions" entry so the dialog is not empty.
	 */
	private void showMultiChoiceDialog(final Context context,
			final EditText editView, final String fieldName,
			List<Option> items, List<String> constValues) {
		String[] titles;
		boolean[] selected;
		if (items.size() <= 0) {
			titles = new String[] { LanguageManager.translate("noOptions") };
			selected = new boolean[] { false };
		} else {
			List<String> optionList = new ArrayList<String>();
			selected = new boolean[items.size()];
			int i = 0;
			for (Option option : items) {
				optionList.add(option.getLabel());
				if (constValues.contains(option.getLabel())) {
					selected[i] = true;
				} else {
					selected[i] = false;
				}
				i++;
			}
			titles = optionList.toArray(new String[0]);
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("请选择：")
				.setMultiChoiceItems(titles, selected,
						new DialogInterface.OnMultiChoiceClickListener() {

							// No handling here: the dialog's ListView tracks the checks, and the
							// confirm button reads them.
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {

							}
						})
				.setPositiveButton(LanguageManager.translate("btnConfirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Joins checked labels with commas and drops the last comma:
								// checked "A" and "C" give "A,C".
								String selectedString = "";
								ListView listView = pickListViews.get(fieldName);
								int count = listView.getCount();
								for (int i = 0; i < count; i++) {
									if (listView.getCheckedItemPositions()
											.get(i)) {
										selectedString += listView.getAdapter()
												.getItem(i) + ",";
									}
								}
								if (listView.getCheckedItemPositions().size() > 0) {
									if (selectedString.length() > 0) {
										selectedString = selectedString
												.substring(
														0,
														selectedString.length() - 1);
									}
									// The placeholder label is never written into the box.
									if (!LanguageManager
											.translate("noOptions").equals(
													selectedString)) {
										editView.setText(selectedString);
									}

								} else {
									if (listView.getCheckedItemPositions()
											.size() <= 0) {
										ToastUtils
												.showToast(
														context,
														LanguageManager
																.translate("noOptionsSelected"));
									}
								}

							}
						})
				.setNegativeButton(LanguageManager.translate("btnCancel"), null)
				.create();
		// Stored before showing so the confirm handler can find it; a later dialog for the same
		// field replaces the entry.
		pickListViews.put(fieldName, dialog.getListView());
		dialog.show();
	}

	private void openCamCardScan() {
		startActivity(new Intent(mContext, CamcardScanningByBaiduActivity.class));
		ActivityTransitions.playEnterAnimation(mContext);
	}

	/**
	 * Sends the eleven privilege codes as a JSON list; the reply maps code to granted flag and is
	 * read at fixed numeric keys into the can* fields.
	 */
	private void checkPrivileges() {
		List<Integer> codes = new ArrayList<Integer>();
		codes.add(Integer.valueOf(Privileges.CREATE_CONTACT.getCode()));
		codes.add(Integer.valueOf(Privileges.READ_CONTACT.getCode()));
		codes.add(Integer.valueOf(Privileges.WRITE_CONTACT.getCode()));
		codes.add(Integer.valueOf(Privileges.DELETE_CONTACT.getCode()));
		codes.add(Integer.valueOf(Privileges.SHARE_CONTACT.getCode()));
		codes.add(Integer.valueOf(Privileges.CREATE_ACCOUNT.getCode()));
		codes.add(Integer.valueOf(Privileges.READ_ACCOUNT.getCode()));
		codes.add(Integer.valueOf(Privileges.WRITE_ACCOUNT.getCode()));
		codes.add(Integer.valueOf(Privileges.DELETE_ACCOUNT.getCode()));
		codes.add(Integer.valueOf(Privileges.SHARE_ACCOUNT.getCode()));
		codes.add(Integer.valueOf(Privileges.IMPORT_ACCOUNT.getCode()));
		RequestParams params = new RequestParams();

		params.put("pCodeList", JsonUtils.toJson(codes));
		HttpUtils.request("mobileApp/checkPrivileges",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.debug("AsyncHttpClient", response);
						if (JsonUtils.hasError(response)) {
							Toast.makeText(mContext,
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							Map<Integer, Boolean> map = JsonUtils.fromJson(response,
									new TypeToken<Map<Integer, Boolean>>() {
									});

							canCreateContact = map.get(601);
							canReadContact = map.get(602);
							canWriteContact = map.get(603);
							canDeleteContact = map.get(604);
							canShareContact = map.get(605);
							canCreateAccount = map.get(101);
							canReadAccount = map.get(102);
							canWriteAccount = map.get(103);
							canDeleteAccount = map.get(104);
							canShareAccount = map.get(105);
							canImportAccount = map.get(107);
						}
					}
				});
	}

	/**
	 * Casts the host to CRMActivity, so the fragment must be attached to one; this runs before
	 * onCreateView, which uses mContext.
	 */
	@Override
	public void onAttach(Activity activity) {
		mContext = (CRMActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * Wires the create menu and the query condition menu; both need views bound in onCreateView.
	 */
	private void setupClickListeners() {
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<MoreWindowItem> itemList = new ArrayList<MoreWindowItem>();

				// Items are identified by tag string; the last argument is an icon code handed to
				// MoreWindowItem.
				itemList.add(new MoreWindowItem(false, "create_custom",
						LanguageManager.translate("newAccount"), "E0AF"));
				itemList.add(new MoreWindowItem(false, "create_contact",
						LanguageManager.translate("newAddContact"), "E8D3"));
				itemList.add(new MoreWindowItem(false, "scan_business_card",
						LanguageManager.translate("businessCardScanning"),
						"E3B0"));
				itemList.add(new MoreWindowItem(false,
						"import_from_address_book", LanguageManager
								.translate("importAddressBook"), "E8D7"));

				QuickActionPopup2.showMoreWindow(v.getContext(), v, itemList,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (v.getTag().equals("create_custom")) {
									// Each action is gated by the privilege flag loaded in
									// checkPrivileges; create pages start with request code 2017,
									// whose results onActivityResult handles.
									if (canCreateAccount) {
										Intent intentCreateAccount = new Intent(
												mContext,
												AccountContactCompositeCreateActivity.class);
										intentCreateAccount.putExtra(
												"pageStatus", "NEWPAGE");
										intentCreateAccount.putExtra(
												"initFormAccountListFlag",
												"true");
										startActivityForResult(
												intentCreateAccount, 2017);
										ActivityTransitions.playEnterAnimation(mContext);
									} else {
										ToastUtils.showToast(mContext, LanguageManager.translate("noPrivilegeOperation"));
									}
								} else if (v.getTag().equals("create_contact")) {
									if (canCreateContact) {
										Intent intentAddContact = new Intent(
												mContext,
												ContactDetailActivity.class);
										intentAddContact.putExtra("pageStatus",
												"NEWPAGE");
										startActivityForResult(
												intentAddContact, 2017);
										ActivityTransitions.playEnterAnimation(mContext);
									} else {
										ToastUtils.showToast(mContext, LanguageManager.translate("noPrivilegeOperation"));
									}
								} else if (v.getTag().equals(
										"scan_business_card")) {
									// Card scanning is gated by the account-create flag, importing
									// from the address book by the contact-create flag.
									if (canCreateAccount) {
										openCamCardScan();
									} else {
										ToastUtils.showToast(mContext, LanguageManager.translate("noPrivilegeOperation"));
									}
								} else if (v.getTag().equals(
										"import_from_address_book")) {
									if (canCreateContact) {
										Intent addressbook_intent = new Intent(
												mContext,
												SelectContactsToSendActivity.class);
										addressbook_intent
												.putExtra(
														"selectString",
														"AccountContactListActivity");
										startActivity(addressbook_intent);
										ActivityTransitions.playEnterAnimation(mContext);
									} else {
										ToastUtils.showToast(mContext, LanguageManager.translate("noPrivilegeOperation"));
									}
								}
							}
						});
			}
		});

		// Lists "all", the weekly choice in weekly launch mode, then the server filters for the
		// current entity, marking the label now shown as selected.
		queryConditionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<MobileListFilter> filters = new ArrayList<MobileListFilter>();
				quickActionLabels = new ArrayList<String>();
				quickActionLabels.add(LanguageManager.translate("all"));

				if (("thisweekGuests".equals(launchFlag))) {
					quickActionLabels.add(LanguageManager
							.translate("newAccountWeek"));
				}

				if (mobileFilters != null
						&& mobileFilters.containsKey(currentEntity)) {
					for (MobileListFilter filter : mobileFilters
							.get(currentEntity)) {
						quickActionLabels.add(filter.getName());
					}
				}

				ViewGroup rootView = (ViewGroup) mContext
						.findViewById(R.id.account_contact_list_activity_layout);
				String selected = queryConditionText.getText().toString();
				QuickActionPopup2.showListWithSelection(v.getContext(), v,
						quickActionLabels, null, selected,
						new com.popup.menu.listener.ItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								String label = quickActionLabels.get(position);
								if (label.equals(LanguageManager
										.translate("all"))) {
									// "all" wipes the popup inputs, forgets the quick filter and
									// current criteria, and reloads only the current entity in
									// name order.
									resetFilter();
									isFilterReset = true;
									isFilterApplied = false;
									filterText.setTextColor(getResources()
											.getColor(R.color.black));
									queryConditionText
											.setText(LanguageManager
													.translate("all"));
									sortOrder = "sortByName";
									selectedFilterTag = "";
									setCriteria("");
									applySortByName(true);
									filterCriteria = "";
								} else if (label.equals(LanguageManager
										.translate("newAccountWeek"))) {

									queryConditionText
											.setText(LanguageManager
													.translate("newAccountWeek"));
									sortOrder = "sortByName";
									accountFilterName = LanguageManager
											.translate("newAccountWeek");

									selectedFilterTag = (String) view.getTag();
									// The weekly filter compares the creation week with the
									// current week; it is ANDed with the popup criteria when those
									// exist, and queried with high-seas filtering off.
									filterCriteria = "(1=1)  AND ({YEARWEEK(date_format(}createdOn{,'%Y-%m-%d'),1) = YEARWEEK(now(),1)})";

									if (screeningCriteria != null
											&& !"".equals(screeningCriteria)) {
										queryWithCriteria(
												currentEntity,
												"((" + filterCriteria
														+ ") and ("
														+ screeningCriteria
														+ "))", false);
									} else {
										queryWithCriteria(
												currentEntity,
												"(1=1)  AND ({YEARWEEK(date_format(}createdOn{,'%Y-%m-%d'),1) = YEARWEEK(now(),1)})",
												false);
									}
								} else {
									// Finds the server filter by its name, records that name for
									// the current entity and queries with high-seas filtering on;
									// with popup criteria "(s)" the request is "((filter) and
									// ((s)))".
									for (MobileListFilter filter : mobileFilters
											.get(currentEntity)) {
										if (label.equals(filter.getName())) {
											queryConditionText
													.setText(filter.getName());
											sortOrder = "sortByName";
											if ("Account"
													.equals(currentEntity)) {
												accountFilterName = filter
														.getName();
											} else if ("Contact"
													.equals(currentEntity)) {
												contactFilterName = filter
														.getName();
											}

											selectedFilterTag = (String) view
													.getTag();
											filterCriteria = filter
													.getCriteria();
											if (screeningCriteria != null
													&& !""
															.equals(screeningCriteria)) {
												queryWithCriteria(
														currentEntity,
														"("
																+ "("
																+ filterCriteria
																+ ")"
																+ " and "
																+ "("
																+ screeningCriteria
																+ ")" + ")",
														true);
											} else {
												queryWithCriteria(
														currentEntity,
														filterCriteria, true);
											}
										}
									}
								}
							}
						});
			}
		});

	}

	/**
	 * Loads the first contact page into a new adapter; origin false also starts the account load,
	 * as in start-up and some results.
	 */
	private void queryContacts(String criteria, final boolean origin) {
		// Only the default criteria get an order clause for sortOrder, for example " (1=1) order
		// by createdOn desc"; other criteria arrive already ordered.
		if (defaultContactCriteria.equals(criteria)) {
			if ("sortByName".equals(sortOrder)) {
				criteria = " (1=1) order by contactName asc";
			} else if ("sortByCreatedOn".equals(sortOrder)) {
				criteria = " (1=1) order by createdOn desc";
			} else if ("sortByLastTime".equals(sortOrder)) {
				criteria = " (1=1) order by modifiedOn desc";
			}

		}
		contactXListView.setPullRefreshEnable(true);
		contactXListView.setPullLoadEnable(true);
		contactXListView.setXListViewListener(AccountContactListFragment.this);

		// Writes into the shared contactParams, so later refresh and load-more reuse these
		// criteria and field names.
		contactParams.put("firstResult", String.valueOf(contactOffset));
		contactParams.put("maxResults", String.valueOf(contactPageSize));
		contactParams.put("entityName", contactEntity);
		contactParams.put("fieldNames", contactFieldNames);
		contactParams.put("criteria", criteria);

		HttpUtils.request("mobileApp/queryListView", contactParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							LogUtils.log("contactListData", response);
							DynamicListViewJsonEntity contactListEntity = JsonUtils
									.toDynamicListViewEntity(response);

							contactList = contactListEntity.getData();
							// The adapter's sort key follows sortOrder and defaults to
							// contactName.
							String sortBy = "contactName";
							if ("sortByName".equals(sortOrder)) {
								sortBy = "contactName";
							} else if ("sortByCreatedOn"
									.equals(sortOrder)) {
								sortBy = "createdOn";
							} else if ("sortByLastTime"
									.equals(sortOrder)) {
								sortBy = "lastTime";
							}

							final OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {

								@Override
								public void onGetView(final int index,
										View view, ViewGroup parent,
										Map<String, String> dataMapObj) {
									RelativeLayout rowContentContainerLay = (RelativeLayout) view
											.findViewById(R.id.contact_content_container_lay);

									if (dataMapObj
											.containsKey("ROW_STYLE")
											&& !""
													.equals(dataMapObj
															.get("ROW_STYLE"))) {
										rowContentContainerLay
												.setBackgroundColor(Color
														.parseColor(dataMapObj
																.get("ROW_STYLE")));
									} else {
										rowContentContainerLay
												.setBackgroundColor(Color
														.parseColor("#FFFFFF"));
									}

								}
							};
							contactAdapter = new DynamicListViewAdapter(
									mContext,
									contactListEntity,
									"ContactDLV$",
									R.layout.account_contact_list_activity_contact_listview_item_view,
									sortBy, "ContactDLV$tvSortLetter");

							contactAdapter.setOnGetViewListener(onGetViewListener);
							setContactAdapterListeners(contactAdapter);
							// A row opens the contact home page with request 2014;
							// "accountId-value" carries the account id and "accountId" the account
							// name shown in the row.
							contactAdapter
									.setOnItemClickListener(new ItemClickListener() {

										@Override
										public void onClick(View view,
												Map<String, String> dataMapObj) {
											String contactId = dataMapObj
													.get("contactId");
											String contactName = dataMapObj
													.get("contactName");
											String accountId = dataMapObj
													.get("accountId-value");
											String accountName = dataMapObj
													.get("accountId");
											Intent intent = new Intent(
													mContext,
													ContactHomePageActivity.class);
											intent.putExtra("contactId",
													contactId);
											intent.putExtra("contactName",
													contactName);
											intent.putExtra("accountId",
													accountId);
											intent.putExtra("accountName",
													accountName);
											intent.putExtra("pageStatus",
													"READONLYPAGE");
											startActivityForResult(intent,
													2014);
											ActivityTransitions.playEnterAnimation(mContext);
										}
									});

							if ("sortByName".equals(sortOrder)
									&& contactListEntity != null
									&& contactListEntity.getData() != null) {
								Collections.sort(contactListEntity.getData(),
										new FieldComparator(
												"contactName"));
							}

							// Time orders hide the letter sidebar, which only fits name order, and
							// the order button label follows the active order.
							if ("sortByCreatedOn"
									.equals(sortOrder)) {
								orderByText
										.setText(LanguageManager
												.translate("creatTime"));
								contactSideBar.setVisibility(View.GONE);
							} else if ("sortByLastTime"
									.equals(sortOrder)) {
								orderByText
										.setText(LanguageManager
												.translate("updateTime"));
								contactSideBar.setVisibility(View.GONE);
							} else {
								orderByText
										.setText(LanguageManager
												.translate("sortByPinyin"));
								contactSideBar.setVisibility(View.VISIBLE);
							}
							contactXListView
									.setAdapter(contactAdapter);
							// A first page shorter than the page size means no further pages, so
							// load-more is turned off.
							if (contactList.size() < contactPageSize) {
								contactXListView.disableLoadMore();
							}
							// Only start-up style calls chain into the account load; refreshes
							// triggered by filters pass true.
							if (!origin) {
								loadAccountList();
							}

						}
					}
				});
	}

	private void loadAccountList() {
		setupAccountSideBar();
		queryAccounts(defaultAccountCriteria);

	}

	/**
	 * In "customersFilter" order a letter jumps to its section in the loaded list; in name order
	 * it queries the server by quick code; other orders ignore the sidebar.
	 */
	private void setupAccountSideBar() {
		accountSideBar = (SideBar) accountListView
				.findViewById(R.id.account_contact_list_activity_account_list_sidebar);
		accountSideBar.setTextView(fastPositionText);
		accountSideBar
				.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						if (sortOrder.equals("customersFilter")) {
							int position = accountAdapter.getPositionForSection(s.charAt(0));
							if (position != -1) {
								accountExpandableListView.setSelection(position);
							}
						} else if (sortOrder.equals("sortByName")) {
							quickFilterMode = "quickCodeFilter";
							queryByQuickCode(s, accountEntity);

						}
					}
				});
	}

	/**
	 * Same letter handling as the account sidebar, applied to the contact list.
	 */
	private void setupContactSideBar() {
		contactSideBar = (SideBar) contactListView
				.findViewById(R.id.account_contact_list_activity_contact_list_sidebar);

		contactSideBar.setTextView(fastPositionText);
		contactSideBar
				.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						LogUtils.log("sssssss", "" + s.toString());
						if (sortOrder.equals("customersFilter")) {
							int position = contactAdapter.getPositionForSection(s
									.charAt(0));
							if (position != -1) {
								contactXListView.setSelection(position);
							}
						} else if (sortOrder.equals("sortByName")) {
							quickFilterMode = "quickCodeFilter";
							queryByQuickCode(s, contactEntity);

						}
					}
				});
	}

	/**
	 * Loads the first account page into a new adapter; like queryContacts it rewrites only the
	 * default criteria, keeping the owningHighSea clause in every order.
	 */
	private void queryAccounts(String criteria) {
		if (defaultAccountCriteria.equals(criteria)) {
			if ("sortByName".equals(sortOrder)) {
				criteria = " owningHighSea { is null } order by accountName asc";
			} else if ("sortByCreatedOn".equals(sortOrder)) {
				criteria = " owningHighSea { is null } order by createdOn desc";
			} else if ("sortByLastTime".equals(sortOrder)) {
				criteria = " owningHighSea { is null } order by modifiedOn desc";
			}

		}
		accountExpandableListView.setGroupIndicator(null);
		// The divider drawable is read only while the activity is not finishing.
		if (!mContext.isFinishing()) {
			accountExpandableListView.setChildDivider(mContext.getResources()
					.getDrawable(R.drawable.expandableListViewChildDivider));
		}
		accountExpandableListView.setPullRefreshEnable(true);
		accountExpandableListView.setPullLoadEnable(true);
		accountExpandableListView
				.setXListViewListener(AccountContactListFragment.this);

		accountParams.put("firstResult", String.valueOf(accountOffset));
		accountParams.put("maxResults", String.valueOf(accountPageSize));
		accountParams.put("entityName", accountEntity);
		accountParams.put("fieldNames", accountFieldNames);
		accountParams.put("criteria", criteria);

		HttpUtils.request("mobileApp/queryListView", accountParams,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							LogUtils.log("response", response);
							DynamicAccountExpandableListViewJsonEntity accountListEntity = JsonUtils
									.toAccountExpandableListViewEntity(response);

							accountList = accountListEntity.getData();
							accountContactsMap = accountListEntity
									.getContacts();
							String sortBy = "accountName";
							if ("sortByName".equals(sortOrder)) {
								sortBy = "accountName";
							} else if ("sortByCreatedOn"
									.equals(sortOrder)) {
								sortBy = "createdOn";
							} else if ("sortByLastTime"
									.equals(sortOrder)) {
								sortBy = "lastTime";
							}
							LogUtils.log("contactsOfAccountListData",
									"" + String.valueOf(accountContactsMap));
							final OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {

								@Override
								public void onGetView(final int index,
										View view, ViewGroup parent,
										Map<String, String> dataMapObj) {
									GoogleIconTextView accountDialView = (GoogleIconTextView) view
											.findViewById(R.id.AccountDLV$account_contact_list_activity_account_list_contacts);
									RelativeLayout rowContentContainerLay = (RelativeLayout) view
											.findViewById(R.id.AccountDLVAccountData);
									TextView contactNumText = (TextView) view
											.findViewById(R.id.AccountDLV$tvContactNum);
									TextView tvOwningHighSea = (TextView) view
											.findViewById(R.id.AccountDLV$tvOwningHighSea);
									LogUtils.log("dataMapObj", "" + dataMapObj);
									if (dataMapObj.containsKey("ROW_STYLE")
											&& !"".equals(dataMapObj
													.get("ROW_STYLE"))) {
										rowContentContainerLay
												.setBackgroundColor(Color
														.parseColor(dataMapObj
																.get("ROW_STYLE")));
									} else {
										rowContentContainerLay
												.setBackgroundColor(Color
														.parseColor("#FFFFFF"));
									}

									// An account with contact count "0" hides its contact icon and
									// count.
									if ("0".equals(dataMapObj
											.get("contactNum"))) {

										accountDialView.setVisibility(View.INVISIBLE);
										contactNumText.setVisibility(View.INVISIBLE);
									} else {
										accountDialView.setVisibility(View.VISIBLE);
										contactNumText.setVisibility(View.VISIBLE);
									}
									// Accounts with owningHighSea set show a pool tag tinted baby
									// blue.
									if (dataMapObj.get("owningHighSea") != null
											&& !"".equals(dataMapObj
													.get("owningHighSea"))) {
										tvOwningHighSea
												.setVisibility(View.VISIBLE);
										tvOwningHighSea
												.setText(LanguageManager
														.translate("accountPool"));
										GradientDrawable myGrad = (GradientDrawable) tvOwningHighSea
												.getBackground();
										myGrad.setColor(getResources().getColor(
												R.color.baby_blue));
									}

								}
							};
							accountAdapter = new AccountExpandableAdapter(
									mContext,
									accountListEntity,
									"AccountDLV$",
									R.layout.account_contact_list_activity_account_listview_item_view,
									sortBy, "AccountDLV$tvSortLetter");
							accountAdapter
									.setOnGetViewListener(onGetViewListener);

							// The contact icon in a group row expands or collapses that account's
							// contacts through AccountGroupClickListener.
							Map<String, ItemClickListener> itemControlClickListenerMap = new HashMap<String, ItemClickListener>();
							itemControlClickListenerMap
									.put("AccountDLV$account_contact_list_activity_account_list_contacts",
											new AccountGroupClickListener());

							accountAdapter
									.setChildClickListeners(itemControlClickListenerMap);
							accountAdapter
									.setOnItemClickListener(new ItemClickListener() {

										@Override
										public void onClick(View view,
												Map<String, String> dataMapObj) {

											// Pool accounts open the generic home page as entity
											// "AccountPool"; others open the account home page;
											// both use request 2012.
											if (dataMapObj
													.get("owningHighSea") != null
													&& !"".equals(dataMapObj
															.get("owningHighSea"))) {
												Intent intent = new Intent(
														mContext,
														GenericHomePageActivity.class);
												intent.putExtra("entityId",
														dataMapObj
																.get("accountId"));
												intent.putExtra("entityName",
														"AccountPool");
												startActivityForResult(intent,
														2012);
											} else {
												Intent intent = new Intent(
														mContext,
														AccountHomePageActivity.class);
												intent.putExtra("accountId",
														dataMapObj
																.get("accountId"));
												intent.putExtra("accountName",
														dataMapObj
																.get("accountName"));
												intent.putExtra("pageStatus",
														"READONLYPAGE");
												startActivityForResult(intent,
														2012);
												ActivityTransitions.playEnterAnimation(mContext);
											}

										}
									});
							// Name order also sorts the page by accountName.
							if ("sortByName".equals(sortOrder)) {
								Collections.sort(accountListEntity.getData(),
										new FieldComparator("accountName"));
							}

							if ("sortByCreatedOn"
									.equals(sortOrder)) {
								orderByText
										.setText(LanguageManager
												.translate("creatTime"));
								accountSideBar.setVisibility(View.GONE);
							} else if ("sortByLastTime"
									.equals(sortOrder)) {
								orderByText
										.setText(LanguageManager
												.translate("updateTime"));
								accountSideBar.setVisibility(View.GONE);
							} else {
								if (getActivity() != null) {
									orderByText
											.setText(LanguageManager
													.translate("sortByPinyin"));
									accountSideBar.setVisibility(View.VISIBLE);
								}
							}
							accountExpandableListView.setAdapter(accountAdapter);
							if (accountList.size() < accountPageSize) {
								accountExpandableListView.disableLoadMore();
							}
							// Only the first account load builds the pager; later reloads set
							// isFilterReset first, and setupViewPager is skipped if the fragment
							// has lost its activity.
							if (!isFilterReset) {
								if (getActivity() != null) {
									setupViewPager();
								}

							}
						}
					}
				});

	}

	/**
	 * Adds the contact view, then inserts the account view at accountPageIndex: index 0 gives
	 * [account, contact] and index 1 gives [contact, account].
	 */
	private void setupViewPager() {
		pageViews.add(contactListView);
		pageViews.add(accountPageIndex, accountListView);
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// Weekly launch mode runs the weekly query and opens page 0; otherwise the remembered page
		// is shown.
		if (("thisweekGuests".equals(launchFlag))) {
			selectedFilterTag = LanguageManager
					.translate("newAccountWeek");
			queryWithCriteria(currentEntity,
					"(1=1)  AND ({YEARWEEK(date_format(}createdOn{,'%Y-%m-%d'),1) = YEARWEEK(now(),1)})",
					false);
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(viewPagerPrefs.getInt("pageIndex"
					+ accountPageIndex, 0));
		}
		// Ends the loading dialog shown in onCreateView.
		DialogUtils.dismissLoading();
	}

	/**
	 * Highlights the first tab text and the account underline while isTabSwitched is false, the
	 * second tab and contact underline otherwise.
	 */
	private void updateTabStyle() {
		if (!isTabSwitched) {
			accountUnderline.setVisibility(View.VISIBLE);
			contactUnderline.setVisibility(View.INVISIBLE);
			firstTabText.setTextColor(getResources().getColor(R.color.home_blue));
			secondTabText.setTextColor(getResources().getColor(R.color.black));
		} else {
			accountUnderline.setVisibility(View.INVISIBLE);
			contactUnderline.setVisibility(View.VISIBLE);
			firstTabText.setTextColor(getResources().getColor(R.color.black));
			secondTabText.setTextColor(getResources().getColor(R.color.home_blue));
		}
	}

	/**
	 * Shows the stored filter name for the current entity, or "all" when that name is empty.
	 */
	private void updateQueryLabel() {
		if (currentEntity.equals("Contact")) {
			if (!"".equals(contactFilterName)) {
				queryConditionText.setText(contactFilterName);
			} else {
				queryConditionText.setText(LanguageManager.translate("all"));
			}
		} else if (currentEntity.equals("Account")) {
			if (!"".equals(accountFilterName)) {
				queryConditionText.setText(accountFilterName);
			} else {
				queryConditionText.setText(LanguageManager.translate("all"));
			}
		}
	}

	/**
	 * Mirror of updateTabStyle for the layout where the second tab is the account tab.
	 */
	private void updateTabStyleReversed() {
		if (!isTabSwitched) {
			accountUnderline.setVisibility(View.INVISIBLE);
			contactUnderline.setVisibility(View.VISIBLE);
			firstTabText.setTextColor(getResources().getColor(R.color.black));
			secondTabText.setTextColor(getResources().getColor(R.color.home_blue));
		} else {
			accountUnderline.setVisibility(View.VISIBLE);
			contactUnderline.setVisibility(View.INVISIBLE);
			firstTabText.setTextColor(getResources().getColor(R.color.home_blue));
			secondTabText.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Lookup picks (result 2001) fill their input; every other result except a cancelled lookup
	 * reloads both lists in the current order, drops popup filter state and then handles the
	 * request-specific case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 2001) {
			String back_field = data.getStringExtra("field");
			String back_idValue = data.getStringExtra("idValue");
			String back_fieldValue = data.getStringExtra("fieldValue");
			HashMap<String, String> back_backfillData = (HashMap<String, String>) data
					.getSerializableExtra("backfillData");
			// Only the input whose field matches the returned field is filled, and only when an id
			// came back; the id is kept for applyFilter.
			for (String key : lookupFields.keySet()) {
				if (key.equals(back_field)) {
					if (back_idValue != null && !"".equals(back_idValue)) {
						lookupFields.get(key).setText(back_fieldValue);
						lookupIdValues.put(key, back_idValue);
					}
				}
			}
		} else if (requestCode != 2000 || resultCode != Activity.RESULT_CANCELED) {
			if ("sortByCreatedOn"
					.equals(sortOrder)) {
				applySortByCreated();
			} else if ("sortByName".equals(sortOrder)) {
				applySortByName(false);
			} else if ("sortByLastTime"
					.equals(sortOrder)) {
				applySortByLastTime();
			}

			isFilterApplied = false;
			filterText
					.setTextColor(getResources().getColor(R.color.black));
			resetFilter();

			if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
				ArrayList<CustomizableLayoutField> backFieldsList = (ArrayList<CustomizableLayoutField>) data
						.getSerializableExtra("backFieldsList");
				boolean isAccountPage = data.getBooleanExtra("isAccountPage",
						false);
				// Joins names with "$$$" and trims the last three characters: [a, b] becomes
				// "a$$$b$$$" then "a$$$b".
				StringBuffer allBackFieldsBuffer = new StringBuffer();
				Iterator<CustomizableLayoutField> iterator = backFieldsList
						.iterator();
				while (iterator.hasNext()) {
					allBackFieldsBuffer
							.append(iterator.next().getFieldName() + "$$$");
				}
				// An empty choice saves an empty string, which loadSearchFields treats as nothing
				// saved, falling back to the first five fields.
				if (allBackFieldsBuffer.length() > 3) {
					allBackFieldsBuffer.delete(allBackFieldsBuffer.length() - 3,
							allBackFieldsBuffer.length());
				} else {
					allBackFieldsBuffer.append("");
					ToastUtils.showToast(getActivity(),LanguageManager.translate("currFilterSetIsEmpty"));
				}

				if (isAccountPage) {
					searchFieldsPrefsEditor.putString(WiseApplication.getUserId()
							+ "accountSearchFields",
							allBackFieldsBuffer.toString());

				} else {
					searchFieldsPrefsEditor.putString(WiseApplication.getUserId()
							+ "contactSearchFields",
							allBackFieldsBuffer.toString());
				}
				searchFieldsPrefsEditor.commit();

				// Same shown/hidden split as loadSearchFields, keeping the chooser's order for the
				// shown fields.
				ArrayList<CustomizableLayoutField> backFieldsListTemp = new ArrayList<CustomizableLayoutField>();
				ArrayList<CustomizableLayoutField> noFieldsListTemp = new ArrayList<CustomizableLayoutField>();
				for (int i = 0; i < backFieldsList.size(); i++) {
					for (int j = 0; j < allFields.size(); j++) {
						if (backFieldsList.get(i).getFieldName()
								.equals(allFields.get(j).getFieldName())) {
							backFieldsListTemp.add(allFields.get(j));
						} else {
							if (!noFieldsListTemp.contains(allFields.get(j))) {
								noFieldsListTemp.add(allFields.get(j));
							}
						}
					}
				}
				noFieldsListTemp.removeAll(backFieldsListTemp);
				searchFields = backFieldsListTemp;
				noSearchFields = noFieldsListTemp;
				// With no field chosen every field goes to the hidden list.
				if (backFieldsList.size() == 0) {
					noSearchFields.addAll(allFields);
				}

				// Registries and views are cleared before rebuilding so applyFilter and
				// resetFilter see only the new inputs.
				pickListEntries.clear();
				pickListChecked.clear();
				pickListLayouts.clear();
				textFilterFields.clear();
				multiFilterFields.clear();
				startDateFields.clear();
				endDateFields.clear();
				startNumberFields.clear();
				endNumberFields.clear();
				lookupFields.clear();
				lookupIdValues.clear();
				selectedFilters.clear();
				filterContentLayout.removeAllViews();

				buildFilterViews(backFieldsList);

			} else {
				if (resultCode == Activity.RESULT_OK) {
					// vcardUri is only set when a vCard is picked
					if (vcardUri != null) {
						Cursor c = mContext.getContentResolver().query(vcardUri,
								null, null, null, null);
						c.moveToFirst();
						String info = c.getString(1);
						Intent intent = new Intent(mContext, VCardInfoActivity.class);
						intent.putExtra("path", info);
						startActivity(intent);
					}
				} else {
					// Request 2012 with result 2011: re-run the selected quick filter, or with
					// none reload accounts and switch to the account page.
					if (requestCode == 2012 && resultCode == 2011) {

						if (selectedFilterTag != "") {
							for (MobileListFilter filter : mobileFilters
									.get(currentEntity)) {
								if (selectedFilterTag.equals(filter.getName())) {
									queryConditionText
											.setText(filter.getName());
									sortOrder = "sortByName";
									if ("Account".equals(currentEntity)) {
										accountFilterName = filter.getName();
									} else if ("Contact"
											.equals(currentEntity)) {
										contactFilterName = filter.getName();
									}
									// The weekly filter keeps high-seas filtering off; other
									// filters turn it on.
									if (selectedFilterTag
											.equals(LanguageManager
													.translate("newAccountWeek"))) {
										queryWithCriteria(
												currentEntity,
												filter.getCriteria(), false);
									} else {
										queryWithCriteria(
												currentEntity,
												filter.getCriteria(), true);
									}

								}
							}
						} else {
							isFilterReset = true;
							queryAccounts(defaultAccountCriteria);
							if (currentPageIndex != accountPageIndex) {
								currentPageIndex = accountPageIndex;
								viewPagerPrefsEditor.putInt("pageIndex"
										+ accountPageIndex, accountPageIndex);
								viewPagerPrefsEditor.commit();
								viewPager.setCurrentItem(currentPageIndex);
							}
						}
					} else if (requestCode == 2014 && resultCode == 2013) {

						if (selectedFilterTag != "") {
							for (MobileListFilter filter : mobileFilters
									.get(currentEntity)) {
								if (selectedFilterTag.equals(filter.getName())) {
									queryConditionText
											.setText(filter.getName());
									sortOrder = "sortByName";
									if ("Account".equals(currentEntity)) {
										accountFilterName = filter.getName();
									} else if ("Contact"
											.equals(currentEntity)) {
										contactFilterName = filter.getName();
									}
									queryWithCriteria(currentEntity,
											filter.getCriteria(), true);
								}
							}
						} else {
							isFilterReset = true;
							queryContacts(defaultContactCriteria, false);
							// The contact page is whichever position accountPageIndex is not: 0
							// gives 1 and 1 gives 0.
							currentPageIndex = accountPageIndex == 0 ? 1 : 0;
							viewPagerPrefsEditor.putInt("pageIndex"
									+ accountPageIndex,
									accountPageIndex == 0 ? 1 : 0);
							viewPagerPrefsEditor.commit();
							viewPager.setCurrentItem(currentPageIndex);
						}
					} else if (requestCode == 2017 && resultCode == 2015) {

						if (selectedFilterTag != "") {
							for (MobileListFilter filter : mobileFilters
									.get(currentEntity)) {
								if (selectedFilterTag.equals(filter.getName())) {
									queryConditionText
											.setText(filter.getName());
									sortOrder = "sortByName";
									if ("Account".equals(currentEntity)) {
										accountFilterName = filter.getName();
									} else if ("Contact"
											.equals(currentEntity)) {
										contactFilterName = filter.getName();
									}
									queryWithCriteria(currentEntity,
											filter.getCriteria(), true);
								}
							}
						} else {
							isFilterReset = true;
							queryContacts(defaultContactCriteria, false);

							if (currentPageIndex != (accountPageIndex == 0 ? 1
									: 0)) {
								currentPageIndex = accountPageIndex == 0 ? 1 : 0;
								viewPagerPrefsEditor.putInt("pageIndex"
										+ accountPageIndex,
										accountPageIndex == 0 ? 1 : 0);
								viewPagerPrefsEditor.commit();
								viewPager.setCurrentItem(currentPageIndex);
							}
						}
					} else if (requestCode == 2017 && resultCode == 2016) {

						if (selectedFilterTag != "") {
							for (MobileListFilter filter : mobileFilters
									.get(currentEntity)) {
								if (selectedFilterTag.equals(filter.getName())) {
									queryConditionText
											.setText(filter.getName());
									sortOrder = "sortByName";
									if ("Account".equals(currentEntity)) {
										accountFilterName = filter.getName();
									} else if ("Contact"
											.equals(currentEntity)) {
										contactFilterName = filter.getName();
									}
									if (selectedFilterTag
											.equals(LanguageManager
													.translate("newAccountWeek"))) {
										queryWithCriteria(
												currentEntity,
												filter.getCriteria(), false);
									} else {
										queryWithCriteria(
												currentEntity,
												filter.getCriteria(), true);
									}

								}
							}
						} else {
							isFilterReset = true;
							queryAccounts(defaultAccountCriteria);
							if (currentPageIndex != accountPageIndex) {
								currentPageIndex = accountPageIndex;
								viewPagerPrefsEditor.putInt("pageIndex"
										+ accountPageIndex, accountPageIndex);
								viewPagerPrefsEditor.commit();
								viewPager.setCurrentItem(currentPageIndex);
							}
						}
					} else if (resultCode == 6000) {

						if (selectedFilterTag != "") {
							for (MobileListFilter filter : mobileFilters
									.get(currentEntity)) {
								if (selectedFilterTag.equals(filter.getName())) {
									queryConditionText
											.setText(filter.getName());
									sortOrder = "sortByName";
									if ("Account".equals(currentEntity)) {
										accountFilterName = filter.getName();
									} else if ("Contact"
											.equals(currentEntity)) {
										contactFilterName = filter.getName();
									}
									queryWithCriteria(currentEntity,
											filter.getCriteria(), true);
								}
							}
						} else {
							isFilterReset = true;
							queryAccounts(defaultAccountCriteria);
							if (currentPageIndex != accountPageIndex) {
								currentPageIndex = accountPageIndex;
								viewPagerPrefsEditor.putInt("pageIndex"
										+ accountPageIndex, accountPageIndex);
								viewPagerPrefsEditor.commit();
								viewPager.setCurrentItem(currentPageIndex);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * The account list and the contact list both report to this page under the same names; the
	 * list shown (by the current entity) is the one that asked.
	 */
	@Override
	public void onRefresh() {
		if (accountEntity.equals(currentEntity)) {
			onRefreshAccounts();
		} else {
			onRefreshContacts();
		}
	}

	/**
	 * Routes load-more the same way onRefresh routes refresh, by the entity currently shown.
	 */
	@Override
	public void onLoadMore() {
		if (accountEntity.equals(currentEntity)) {
			onLoadMoreAccounts();
		} else {
			onLoadMoreContacts();
		}
	}

	/**
	 * 下拉刷新联系人列表
	 */
	public void onRefreshContacts() {
		// Waits 2000 ms, then chooses the parameter set matching the current listing mode and
		// reloads from offset 0.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After a sidebar letter in name order, an applied popup filter wins, then an
				// earlier letter query; otherwise the checks below run.
				if ("sortByName".equals(sortOrder)
						&& "quickCodeFilter".equals(quickFilterMode)) {
					if (isFilterApplied) {
						contactParams.remove("firstResult");
						contactOffset = 0;
						contactParams.put("firstResult",
								String.valueOf(contactOffset));
						queryContactParams(contactParams, true, false);
						return;
					} else if (contactQuickParams.has("criteria")) {
						contactQuickParams.remove("firstResult");
						contactQuickOffset = 0;
						contactQuickParams.put("firstResult",
								String.valueOf(contactQuickOffset));
						queryContactParams(contactQuickParams, true, false);
						return;
					}
				}

				if ("sortByCreatedOn".equals(sortOrder)
						|| "sortByLastTime".equals(sortOrder)) {
					// Complete time params are reused with offset 0; otherwise they are built,
					// prepending current criteria only when both it and the contact filter name
					// are non-empty, for example "(x) and (1=1) order by modifiedOn desc".
					if (contactTimeParams.has("criteria")
							&& contactTimeParams.has("entityName")
							&& contactTimeParams.has("fieldNames")
							&& contactTimeParams.has("firstResult")
							&& contactTimeParams.has("maxResults")) {
						contactTimeParams.remove("firstResult");
						contactTimeOffset = 0;
						contactTimeParams.put("firstResult",
								String.valueOf(contactTimeOffset));

						queryContactParams(contactTimeParams, false, false);
					} else {
						contactTimeOffset = 0;
						contactTimeParams.put("firstResult",
								String.valueOf(contactTimeOffset));
						contactTimeParams.put("maxResults",
								String.valueOf(contactTimePageSize));
						contactTimeParams.put("entityName", contactEntity);
						contactTimeParams
								.put("fieldNames", contactFieldNames);
						if ("sortByLastTime".equals(sortOrder)) {
							if (getCriteria() == null
									|| "".equals(getCriteria())
									|| "".equals(contactFilterName)) {
								contactTimeParams.put("criteria",
										" (1=1) order by modifiedOn desc");
							} else {
								contactTimeParams.put("criteria", getCriteria()
										+ " and (1=1) order by modifiedOn desc");
							}
						} else if ("sortByCreatedOn"
								.equals(sortOrder)) {
							if (getCriteria() == null
									|| "".equals(getCriteria())
									|| "".equals(contactFilterName)) {
								contactTimeParams.put("criteria",
										" (1=1) order by createdOn desc");
							} else {
								contactTimeParams.put("criteria", getCriteria()
										+ " and (1=1) order by createdOn desc");
							}
						}

						queryContactParams(contactTimeParams, false, false);
					}

				} else if ("sortByName".equals(sortOrder)) {
					contactParams.remove("firstResult");
					contactOffset = 0;
					contactParams.put("firstResult",
							String.valueOf(contactOffset));
					queryContactParams(contactParams, true, false);
				} else if ("customersFilter".equals(sortOrder)) {
					loadContactPage(false);
				}
			}
		}, 2000);
	}

	/**
	 * Sends the given params and puts the page into the existing contact adapter: load-more
	 * appends to contactList, refresh replaces it; sortByName re-sorts the whole list by
	 * contactName.
	 */
	private void queryContactParams(final RequestParams params,
			final boolean sortByName, final boolean isLoadMore) {
		HttpUtils.request("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(new String(response))) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
							finishContactRefresh();
						} else {
							DynamicListViewJsonEntity contactListEntity = parseContactList(new String(
									response));
							if (contactListEntity != null
									&& contactListEntity.getData() != null) {
								// An empty page still runs through the rest, with a "noMore"
								// toast.
								if (contactListEntity.getData().size() < 1) {
									ToastUtils.showToast(getActivity(),LanguageManager.translate("noMore"));
								}
								// Load-more stays on only while a full page of 20 rows arrived.
								if (contactListEntity.getData().size() < 20) {
									contactXListView.disableLoadMore();
								} else {
									contactXListView.enableLoadMore();
								}
								if (isLoadMore) {
									contactList.addAll(contactListEntity
											.getData());
									if (sortByName) {
										Collections.sort(contactList,
												new FieldComparator(
														"contactName"));
									}

									contactAdapter.setNewData(contactList);
									finishContactRefresh();
									if (contactListEntity.getData().size() < contactPageSize) {
										contactXListView.disableLoadMore();
									}
								} else {
									ToastUtils
											.showToast(
													getActivity(),LanguageManager
															.translate("isNewest"));

									contactList = contactListEntity.getData();
									if (sortByName) {
										Collections.sort(contactList,
												new FieldComparator(
														"contactName"));
									}

									contactAdapter.setNewData(contactList);
									finishContactRefresh();
									if (contactListEntity.getData().size() == contactPageSize) {
										contactXListView.enableLoadMore();
									}
								}
							} else {
								ToastUtils
										.showToast(
												mContext,
												LanguageManager
														.translate("temporarilyNoData"));
							}
						}
					}

				});
	}

	/**
	 * Stops both pull indicators and stamps the refresh time, formatted to the minute.
	 */
	private void finishContactRefresh() {
		contactXListView.stopRefresh();
		contactXListView.stopLoadMore();
		contactXListView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	/**
	 * 加载更多联系人
	 */
	public void onLoadMoreContacts() {
		// Advances the offset by one page before the request; from offset 0 the next request asks
		// for rows 20 to 39.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("sortByName".equals(sortOrder)
						&& "quickCodeFilter".equals(quickFilterMode)) {
					// Same parameter choice as onRefreshContacts, but each chosen set's offset
					// grows by its page size instead of resetting.
					if (isFilterApplied) {
						contactOffset += contactPageSize;
						contactParams.remove("firstResult");
						contactParams.put("firstResult",
								String.valueOf(contactOffset));
						queryContactParams(contactParams, true, true);
						return;
					} else if (contactQuickParams.has("criteria")) {
						contactQuickOffset += contactQuickPageSize;
						contactQuickParams.remove("firstResult");
						contactQuickParams.put("firstResult",
								String.valueOf(contactQuickOffset));
						queryContactParams(contactQuickParams, true, true);
						return;
					}
				}

				if ("sortByCreatedOn".equals(sortOrder)
						|| "sortByLastTime".equals(sortOrder)) {
					if (contactTimeParams.has("criteria")
							&& contactTimeParams.has("entityName")
							&& contactTimeParams.has("fieldNames")
							&& contactTimeParams.has("firstResult")
							&& contactTimeParams.has("maxResults")) {
						contactTimeParams.remove("firstResult");
						contactTimeOffset += contactTimePageSize;
						contactTimeParams.put("firstResult",
								String.valueOf(contactTimeOffset));
						queryContactParams(contactTimeParams, false, true);
					} else {
						contactTimeOffset += contactTimePageSize;
						contactTimeParams.put("firstResult",
								String.valueOf(contactTimeOffset));
						contactTimeParams.put("maxResults",
								String.valueOf(contactTimePageSize));
						contactTimeParams.put("entityName", contactEntity);
						contactTimeParams
								.put("fieldNames", contactFieldNames);
						if ("sortByLastTime".equals(sortOrder)) {
							if (getCriteria() == null
									|| "".equals(getCriteria())
									|| "".equals(contactFilterName)) {
								contactTimeParams.put("criteria",
										" (1=1) order by modifiedOn desc");
							} else {
								contactTimeParams.put("criteria", getCriteria()
										+ " and (1=1) order by modifiedOn desc");
							}
						} else if ("sortByCreatedOn"
								.equals(sortOrder)) {
							if (getCriteria() == null
									|| "".equals(getCriteria())
									|| "".equals(contactFilterName)) {
								contactTimeParams.put("criteria",
										" (1=1) order by createdOn desc");
							} else {
								contactTimeParams.put("criteria", getCriteria()
										+ " and (1=1) order by createdOn desc");
							}
						}
						queryContactParams(contactTimeParams, false, true);
					}

				} else if ("sortByName".equals(sortOrder)) {
					contactOffset += contactPageSize;
					contactParams.remove("firstResult");
					contactParams.put("firstResult",
							String.valueOf(contactOffset));
					queryContactParams(contactParams, true, true);
				} else if ("customersFilter".equals(sortOrder)) {
					loadContactPage(true);
				}
			}
		}, 2000);
	}

	/**
	 * 下拉刷新客户列表
	 */
	public void onRefreshAccounts() {
		// Like onRefreshContacts for accounts, except the time-order criteria keep the
		// owningHighSea clause unless the weekly filter is selected.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("sortByName".equals(sortOrder)
						&& "quickCodeFilter".equals(quickFilterMode)) {
					if (isFilterApplied) {
						accountParams.remove("firstResult");
						accountOffset = 0;
						accountParams.put("firstResult",
								String.valueOf(accountOffset));
						queryAccountParams(accountParams, true, false);
						return;
					} else if (accountQuickParams.has("criteria")) {
						accountQuickParams.remove("firstResult");
						accountQuickOffset = 0;
						accountQuickParams.put("firstResult",
								String.valueOf(accountQuickOffset));
						queryAccountParams(accountQuickParams, true, false);
						return;
					}
				}

				if ("sortByCreatedOn".equals(sortOrder)
						|| "sortByLastTime".equals(sortOrder)) {
					if (accountTimeParams.has("criteria")
							&& accountTimeParams.has("entityName")
							&& accountTimeParams.has("fieldNames")
							&& accountTimeParams.has("firstResult")
							&& accountTimeParams.has("maxResults")) {
						accountTimeParams.remove("firstResult");
						accountTimeOffset = 0;
						accountTimeParams.put("firstResult",
								String.valueOf(accountTimeOffset));
						queryAccountParams(accountTimeParams, false, false);
					} else {
						accountTimeOffset = 0;
						accountTimeParams.put("firstResult",
								String.valueOf(accountTimeOffset));
						accountTimeParams.put("maxResults",
								String.valueOf(accountTimePageSize));
						accountTimeParams.put("entityName", accountEntity);
						accountTimeParams
								.put("fieldNames", accountFieldNames);
						String queryCondition;
						// Without criteria or filter name, modified order gives " owningHighSea {
						// is null } order by modifiedOn desc", or " (1=1) order by modifiedOn
						// desc" under the weekly filter.
						if ("sortByLastTime".equals(sortOrder)) {
							if (getCriteria() == null
									|| "".equals(getCriteria())
									|| "".equals(accountFilterName)) {
								queryCondition = LanguageManager
										.translate("newAccountWeek")
										.equals(selectedFilterTag) ? " (1=1) order by modifiedOn desc"
										: " owningHighSea { is null } order by modifiedOn desc";
								accountTimeParams.put("criteria", queryCondition);
							} else {
								queryCondition = LanguageManager
										.translate("newAccountWeek")
										.equals(selectedFilterTag) ? " and (1=1) order by modifiedOn desc"
										: " and owningHighSea { is null } order by modifiedOn desc";
								accountTimeParams.put("criteria", getCriteria()
										+ queryCondition);
							}
						} else if ("sortByCreatedOn"
								.equals(sortOrder)) {
							if (getCriteria() == null
									|| "".equals(getCriteria())
									|| "".equals(accountFilterName)) {
								queryCondition = LanguageManager
										.translate("newAccountWeek")
										.equals(selectedFilterTag) ? " (1=1) order by createdOn desc"
										: " owningHighSea { is null } order by createdOn desc";
								accountTimeParams.put("criteria", queryCondition);
							} else {
								queryCondition = LanguageManager
										.translate("newAccountWeek")
										.equals(selectedFilterTag) ? " and (1=1) order by createdOn desc"
										: " and owningHighSea { is null } order by createdOn desc";
								accountTimeParams.put("criteria", getCriteria()
										+ queryCondition);
							}
						}

						queryAccountParams(accountTimeParams, false, false);
					}

				} else if ("sortByName".equals(sortOrder)) {
					accountParams.remove("firstResult");
					accountOffset = 0;
					accountParams.put("firstResult",
							String.valueOf(accountOffset));
					queryAccountParams(accountParams, true, false);
				} else if ("customersFilter".equals(sortOrder)) {
					loadAccountPage(false);
				}
			}
		}, 2000);
	}

	/**
	 * Sends the given params and puts the page into the existing account adapter; the high-seas
	 * flag is written into the passed params object, so it stays there for later pages.
	 */
	private void queryAccountParams(final RequestParams params,
			final boolean sortByName, final boolean isLoadMore) {
		if (LanguageManager.translate("newAccountWeek").equals(selectedFilterTag)) {
			params.put("isFilteringHighSeasForAccount", Boolean.valueOf(false));
		} else {
			params.put("isFilteringHighSeasForAccount", Boolean.valueOf(true));
		}

		HttpUtils.request("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(new String(response))) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
							finishAccountRefresh();
						} else {
							DynamicAccountExpandableListViewJsonEntity accountListEntity = parseAccountList(new String(
									response));
							if (accountListEntity != null
									&& accountListEntity.getData() != null) {
								if (accountListEntity.getData().size() < 1) {
									ToastUtils.showToast(getActivity(),LanguageManager.translate("noMore"));
								}
								if (accountListEntity.getData().size() < 20) {
									accountExpandableListView.disableLoadMore();
								} else {
									accountExpandableListView
											.enableLoadMore();
								}
								// Load-more appends rows and merges the page's contact map, so
								// groups from earlier pages keep their contacts.
								if (isLoadMore) {
									accountList.addAll(accountListEntity
											.getData());
									accountContactsMap
											.putAll(accountListEntity
													.getContacts());
									if (sortByName) {
										Collections.sort(
												accountList,
												new FieldComparator(
														"accountName"));
									}

									accountAdapter
											.setNewData(accountList,
													accountContactsMap);
									finishAccountRefresh();
									if (accountListEntity.getData().size() < accountPageSize) {
										accountExpandableListView
												.disableLoadMore();

									}
								} else {
									ToastUtils
											.showToast(
													getActivity(),LanguageManager
															.translate("isNewest"));

									// Refresh replaces the rows and hands the adapter only this
									// page's contacts.
									accountList = accountListEntity.getData();
									if (sortByName) {
										Collections.sort(
												accountList,
												new FieldComparator(
														"accountName"));
									}

									accountAdapter
											.setNewData(accountList,
													accountListEntity
															.getContacts());
									finishAccountRefresh();
									if (accountListEntity.getData().size() == accountPageSize) {
										accountExpandableListView.enableLoadMore();
									}
								}
							} else {
								ToastUtils
										.showToast(
												mContext,
												LanguageManager
														.translate("temporarilyNoData"));
							}
						}
					}

				});
	}

	/**
	 * 加载更多客户
	 */
	public void onLoadMoreAccounts() {
		// Account counterpart of onLoadMoreContacts, using the same parameter choice as
		// onRefreshAccounts.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("sortByName".equals(sortOrder)
						&& "quickCodeFilter".equals(quickFilterMode)) {
					if (isFilterApplied) {
						accountOffset += accountPageSize;
						accountParams.remove("firstResult");
						accountParams.put("firstResult",
								String.valueOf(accountOffset));
						queryAccountParams(accountParams, true, true);
						return;
					} else if (accountQuickParams.has("criteria")) {
						accountQuickOffset += accountQuickPageSize;
						accountQuickParams.remove("firstResult");
						accountQuickParams.put("firstResult",
								String.valueOf(accountQuickOffset));
						queryAccountParams(accountQuickParams, true, true);
						return;
					}
				}

				if ("sortByCreatedOn".equals(sortOrder)
						|| "sortByLastTime".equals(sortOrder)) {
					if (accountTimeParams.has("criteria")
							&& accountTimeParams.has("entityName")
							&& accountTimeParams.has("fieldNames")
							&& accountTimeParams.has("firstResult")
							&& accountTimeParams.has("maxResults")) {
						accountTimeOffset += accountTimePageSize;
						accountTimeParams.remove("firstResult");

						accountTimeParams.put("firstResult",
								String.valueOf(accountTimeOffset));
						queryAccountParams(accountTimeParams, false, true);
					} else {
						accountTimeOffset += accountTimePageSize;
						accountTimeParams.put("firstResult",
								String.valueOf(accountTimeOffset));
						accountTimeParams.put("maxResults",
								String.valueOf(accountTimePageSize));
						accountTimeParams.put("entityName", accountEntity);
						accountTimeParams
								.put("fieldNames", accountFieldNames);
						String queryCondition;
						if ("sortByLastTime".equals(sortOrder)) {
							if (getCriteria() == null
									|| "".equals(getCriteria())
									|| "".equals(accountFilterName)) {
								queryCondition = LanguageManager
										.translate("newAccountWeek")
										.equals(selectedFilterTag) ? " (1=1) order by modifiedOn desc"
										: " owningHighSea { is null } order by modifiedOn desc";
								accountTimeParams.put("criteria", queryCondition);
							} else {
								queryCondition = LanguageManager
										.translate("newAccountWeek")
										.equals(selectedFilterTag) ? " and (1=1) order by modifiedOn desc"
										: " and owningHighSea { is null } order by modifiedOn desc";
								accountTimeParams.put("criteria", getCriteria()
										+ queryCondition);
							}
						} else if ("sortByCreatedOn"
								.equals(sortOrder)) {
							if (getCriteria() == null
									|| "".equals(getCriteria())
									|| "".equals(accountFilterName)) {
								queryCondition = LanguageManager
										.translate("newAccountWeek")
										.equals(selectedFilterTag) ? " (1=1) order by createdOn desc"
										: " owningHighSea { is null } order by createdOn desc";
								accountTimeParams.put("criteria", queryCondition);
							} else {
								queryCondition = LanguageManager
										.translate("newAccountWeek")
										.equals(selectedFilterTag) ? " and (1=1) order by createdOn desc"
										: " and owningHighSea { is null } order by createdOn desc";
								accountTimeParams.put("criteria", getCriteria()
										+ queryCondition);
							}
						}
						queryAccountParams(accountTimeParams, false, true);
					}

				} else if ("sortByName".equals(sortOrder)) {
					accountOffset += accountPageSize;
					accountParams.remove("firstResult");
					accountParams.put("firstResult",
							String.valueOf(accountOffset));
					queryAccountParams(accountParams, true, true);
				} else if ("customersFilter".equals(sortOrder)) {
					loadAccountPage(true);
				}
			}
		}, 2000);
	}

	/**
	 * Stops both account pull indicators and stamps the refresh time.
	 */
	private void finishAccountRefresh() {
		accountExpandableListView.stopRefresh();
		accountExpandableListView.stopLoadMore();
		accountExpandableListView.setRefreshTime(DateUtils2
				.formatMinute(new Date()));
	}

	/**
	 * Parses a contact page with Gson; queryContactParams checks the result and its data for null.
	 */
	private DynamicListViewJsonEntity parseContactList(
			String jsonData) {
		Type contactListType = new TypeToken<DynamicListViewJsonEntity>() {
		}.getType();
		return (DynamicListViewJsonEntity) new Gson().fromJson(jsonData,
				contactListType);
	}

	private DynamicAccountExpandableListViewJsonEntity parseAccountList(
			String jsonData) {
		Type accountListType = new TypeToken<DynamicAccountExpandableListViewJsonEntity>() {
		}.getType();
		return (DynamicAccountExpandableListViewJsonEntity) new Gson().fromJson(
				jsonData, accountListType);
	}

	/**
	 * Wires the row controls by view name: the dial icon opens a call/SMS menu, and the account
	 * name opens that account's home page with request 2012.
	 */
	private void setContactAdapterListeners(DynamicListViewAdapter adapter) {
		Map<String, ItemClickListener> itemControlClickListenerMap = new HashMap<String, ItemClickListener>();
		itemControlClickListenerMap.put("ContactDLV$ivDial", new ItemClickListener() {
					@Override
					public void onClick(View view,
							Map<String, String> dataMapObj) {
						// Spaces are removed from each number; "homePhone" is read only when the
						// row has that key.
						String mbPhone = dataMapObj.get("mobilePhone")
								.replace(" ", ""); // 手机号码
						String offPhone = dataMapObj.get("phone")
								.replace(" ", "");// 办公号码
						String otherPhone = "";
						if (dataMapObj.containsKey("homePhone")) {
							otherPhone = dataMapObj.get("homePhone").replace(
									" ", "");// 其他电话多号码
						}
						LogUtils.log("phone", mbPhone + "=>" + offPhone + "=>"
								+ otherPhone);

						// The no-phone toast shows only when mobile, other and office numbers are
						// all empty.
						if (mbPhone == null || "".equals(mbPhone)) {
							if (otherPhone == null || "".equals(otherPhone)) {
								if (offPhone == null || "".equals(offPhone)) {
									ToastUtils.showToast(view.getContext(),
											LanguageManager
													.translate("noPhoneInfo"));
									return;
								}
							}
						}
						phoneNumberMap = new HashMap<String, String>();
						phoneActionLabels = new ArrayList<String>();
						String[] phoneNumbers = buildPhoneNumbers(mbPhone,
								offPhone, otherPhone);
						showPhoneActionMenu(phoneActionLabels, phoneNumbers,
								phoneNumberMap, view);
					}
				});
		itemControlClickListenerMap.put("ContactDLV$tvAccountId", new ItemClickListener() {

					@Override
					public void onClick(View view,
							Map<String, String> dataMapObj) {
						LogUtils.log("tvAccountId=dataMapObj",
								"" + dataMapObj.toString());

						// "accountId" holds the account name shown in the row, and the id itself
						// is in "accountId-value".
						if (dataMapObj.get("accountId") == null
								|| "".equals(dataMapObj.get("accountId"))) {
							Toast.makeText(mContext,
									LanguageManager.translate("noBelongsToAccount"),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(mContext,
									AccountHomePageActivity.class);
							intent.putExtra("accountId",
									dataMapObj.get("accountId-value"));
							intent.putExtra("accountName",
									dataMapObj.get("accountId"));
							intent.putExtra("pageStatus", "READONLYPAGE");
							startActivityForResult(intent, 2012);
							ActivityTransitions.playEnterAnimation(mContext);
						}
					}
				});
		adapter.setOnItemControlClickListenerMap(itemControlClickListenerMap);
	}

	/**
	 * Joins other, office and mobile numbers in that order after turning ASCII and full-width
	 * commas, the enumeration comma, vertical bar, backslash and slash into commas, then splits on
	 * commas.
	 */
	private String[] buildPhoneNumbers(String mbPhone, String offPhone,
			String otherPhone) {
		StringBuffer phoneBuffer = new StringBuffer();
		if (otherPhone != null && !"".equals(otherPhone)) {
			otherPhone = otherPhone.replaceAll("[,|，|、|\\\\|\\/]", ",");
			if (phoneBuffer.length() == 0) {
				phoneBuffer.append(otherPhone);
			} else {
				phoneBuffer.append("," + otherPhone);
			}
		}
		if (offPhone != null && !"".equals(offPhone)) {
			offPhone = offPhone.replaceAll("[,|，|、|\\\\|\\/]", ",");
			if (phoneBuffer.length() == 0) {
				phoneBuffer.append(offPhone);
			} else {
				phoneBuffer.append("," + offPhone);
			}
		}
		if (mbPhone != null && !"".equals(mbPhone)) {
			mbPhone = mbPhone.replaceAll("[,|，|、|\\\\|\\/]", ",");
			if (phoneBuffer.length() == 0) {
				phoneBuffer.append(mbPhone);
			} else {
				phoneBuffer.append("," + mbPhone);
			}
		}

		String[] phoneNumbers = phoneBuffer.toString().split(",");
		for (int i = 0; i < phoneNumbers.length; i++) {
			// An 11-digit number starting with 1 gets call and SMS labels; any other number only a
			// call label. Other "111/222" and office "333" give three entries, each call-only.
			if (phoneNumbers[i].matches("^(1[0-9])\\d{9}$")) {
				phoneActionLabels.add(phoneNumbers[i] + "  "
						+ LanguageManager.translate("makeCall"));
				phoneActionLabels.add(phoneNumbers[i] + "  "
						+ LanguageManager.translate("sendMessage"));
				phoneNumberMap.put("phoneCall" + i, phoneNumbers[i]);
				phoneNumberMap.put("phoneSms" + i, phoneNumbers[i]);
			} else {
				phoneActionLabels.add(phoneNumbers[i] + "  "
						+ LanguageManager.translate("makeCall"));
				phoneNumberMap.put("phoneCall" + i, phoneNumbers[i]);
			}
		}
		return phoneNumbers;
	}

	/**
	 * Finds the number whose label was tapped, then sends SMS through an smsto: intent or calls
	 * through dialPhone; numbers containing "****" are refused with a toast.
	 */
	private void showPhoneActionMenu(final ArrayList<String> phoneActionLabels,
			final String[] phoneNumbers,
			final Map<String, String> phoneNumberMap, View view) {

		ViewGroup rootView = (ViewGroup) mContext
				.findViewById(R.id.account_contact_list_activity_layout);
		QuickActionPopup2.showList(view.getContext(), view, phoneActionLabels,
				null, new com.popup.menu.listener.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String selectedNmber = phoneActionLabels.get(position);
						for (int i = 0; i < phoneNumbers.length; i++) {
							if (selectedNmber.equals(phoneNumbers[i] + "  " + LanguageManager.translate("makeCall"))
									|| selectedNmber.equals(phoneNumbers[i] + "  " + LanguageManager.translate("sendMessage"))) {
								if (selectedNmber.endsWith(LanguageManager
										.translate("sendMessage"))) {
									String testStr = phoneNumberMap
											.get("phoneSms" + i);
									if (testStr != null
											&& testStr.contains("****")) {
										ToastUtils
												.showToast(
														mContext,
														LanguageManager
																.translate("phoneNumberEncryptedUnableToOperate"));
									} else {
										Intent intent = new Intent(
												Intent.ACTION_SENDTO, Uri
														.parse("smsto:"
																+ phoneNumberMap
																		.get("phoneSms"
																				+ i)));
										view.getContext().startActivity(intent);
									}
								} else if (selectedNmber
										.endsWith(LanguageManager
												.translate("makeCall"))) {
									String testStr = phoneNumberMap
											.get("phoneCall" + i);
									if (testStr != null
											&& testStr.contains("****")) {
										ToastUtils
												.showToast(
														mContext,
														LanguageManager
																.translate("phoneNumberEncryptedUnableToOperate"));
									} else {
										dialPhone(phoneNumberMap.get("phoneCall"
												+ i), view);
									}
								}
								break;
							}
						}
					}
				});

	}

	/**
	 * Asks the server to place the call; depending on the reply key it shows a toast, maps an
	 * error code, opens the system dialer with a tel: URI for "commonUser", or does nothing for
	 * "success".
	 */
	private void dialPhone(final String msgContent, final View view) {
		RequestParams params = new RequestParams();
		params.put("msgContent", msgContent);
		HttpUtils.request("Dial/dialWithMobile", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							if (JsonUtils.hasKey(response, "nulltoken")) {
								ToastUtils
										.showToast(mContext,
												LanguageManager
														.translate("get53KFTokenFailed"));
							} else if (JsonUtils.hasKey(
									response, "nullNumber")) {
								ToastUtils
										.showToast(mContext,
												LanguageManager
														.translate("PhomeNumberIsEmpty"));
							} else if (JsonUtils.hasKey(response, "cmdError")) {
								String errorCode = JsonUtils
										.getString(response, "cmdError");
								showDialError(errorCode);
							} else if (JsonUtils.hasKey(response, "dialError")) {
								String errorCode = JsonUtils
										.getString(response, "dialError");
								showDialError(errorCode);
							} else if (JsonUtils.hasKey(response, "commonUser")) {
								Intent intent = new Intent(
										Intent.ACTION_DIAL, Uri.parse("tel:"
												+ msgContent));
								view.getContext().startActivity(intent);
							} else if (JsonUtils.hasKey(response, "success")) {

							}
						}

					}

				});

	}

	/**
	 * Parses the code as an integer and shows the translated message for each known code; other
	 * codes show nothing.
	 */
	private void showDialError(String errorCode) {
		switch (Integer.parseInt(errorCode)) {
		case 400:
			ToastUtils.showToast(mContext,
					LanguageManager
					.translate("requestError"));
			break;
		case 413:
			ToastUtils
					.showToast(mContext,
				LanguageManager
							.translate("interfaceCallTokenFailed"));
			break;
		case 414:
			ToastUtils
					.showToast(mContext,
				LanguageManager
							.translate("interfaceCallTokenExpires"));
			break;
		case 502:
			ToastUtils.showToast(mContext,LanguageManager
					.translate("systemError"));
			break;
		case 1000:
			ToastUtils
					.showToast(mContext,
				LanguageManager
							.translate("phoneButtonLocked"));
			break;
		case 1001:
			ToastUtils
					.showToast(mContext,
				LanguageManager
							.translate("phoneNumberNotFouned"));
			break;
		case 1002:
			ToastUtils.showToast(mContext,
					LanguageManager
							.translate("callFailed"));
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the letter offset and queries names by quick code: "B" gives "(quickCode like 'B%')
	 * order by accountName asc", and "#" matches codes starting with any digit.
	 */
	private void queryByQuickCode(final String quickCode,
			final String entityName) {
		RequestParams params = new RequestParams();
		if (entityName.equals("Account")) {
			accountQuickOffset = 0;
			accountQuickParams.put("firstResult",
					String.valueOf(accountQuickOffset));
			accountQuickParams.put("maxResults",
					String.valueOf(accountQuickPageSize));
			accountQuickParams.put("entityName", entityName);
			accountQuickParams.put("fieldNames", accountFieldNames);

			if ("#".equals(quickCode)) {
				accountQuickParams
						.put("criteria",
								"(quickCode like '0%' or quickCode like '1%' or quickCode like '2%' "
										+ "or quickCode like '3%' or quickCode like '4%' or quickCode like '5%' "
										+ "or quickCode like '6%' or quickCode like '7%' or quickCode like '8%' "
										+ "or quickCode like '9%') "
										+ "order by accountName asc");
			} else {
				accountQuickParams.put("criteria", "(quickCode like '"
						+ quickCode + "%') order by accountName asc");
			}
			// The shared quick params are sent, so refresh and load-more can page the same letter
			// later.
			params = accountQuickParams;
		} else {
			contactQuickOffset = 0;
			contactQuickParams.put("firstResult",
					String.valueOf(contactQuickOffset));
			contactQuickParams.put("maxResults",
					String.valueOf(contactQuickPageSize));
			contactQuickParams.put("entityName", entityName);
			contactQuickParams.put("fieldNames", contactFieldNames);
			if ("#".equals(quickCode)) {
				contactQuickParams
						.put("criteria",
								"(quickCode like '0%' or quickCode like '1%' or quickCode like '2%' "
										+ "or quickCode like '3%' or quickCode like '4%' or quickCode like '5%' "
										+ "or quickCode like '6%' or quickCode like '7%' or quickCode like '8%' "
										+ "or quickCode like '9%') "
										+ "order by contactName asc");
			} else {
				contactQuickParams.put("criteria", "(quickCode like '"
						+ quickCode + "%') order by contactName asc");
			}
			params = contactQuickParams;
		}

		HttpUtils.request("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							LogUtils.log("contactListDataFromQuickCode",
									response);
							if (entityName.equals("Contact")) {
								DynamicListViewJsonEntity contactListEntity = JsonUtils
										.toDynamicListViewEntity(response);
								List<Map<String, String>> labelList = new ArrayList<Map<String, String>>();
								labelList = contactListEntity.getData();
								// contactList and the entity's data are the same list, so the sort
								// below orders contactList too.
								contactList = labelList;
								Collections.sort(contactListEntity.getData(),
										new FieldComparator("contactName"));
								if (contactList.size() < contactPageSize) {
									contactXListView.disableLoadMore();
								}
								// The existing adapter gets the new rows; the adapter must already
								// exist from the first load.
								contactAdapter.setNewData(contactList);
							} else {
								DynamicAccountExpandableListViewJsonEntity accountListEntity = JsonUtils
										.toAccountExpandableListViewEntity(response);
								List<Map<String, String>> labelList = new ArrayList<Map<String, String>>();
								labelList = accountListEntity.getData();

								Collections.sort(accountListEntity.getData(),
										new FieldComparator("accountName"));
								Map<String, List<Map<String, String>>> contactsMap = new HashMap<String, List<Map<String, String>>>();
								contactsMap = accountListEntity.getContacts();
								accountList = labelList;
								accountContactsMap = contactsMap;
								if (accountList.size() < accountPageSize) {
									accountExpandableListView
											.disableLoadMore();
								}
								accountAdapter.setNewData(accountList,
										accountContactsMap);
							}
						}
					}
				});
	}

	/**
	 * Offers the three orders with the current one selected, reloads for the chosen one and saves
	 * it for this user.
	 */
	private void showSortMenu(View v) {
		sortLabels = new ArrayList<String>();
		sortLabels.add(LanguageManager.translate("sortByPinyin"));
		sortLabels.add(LanguageManager.translate("updateTime"));
		sortLabels.add(LanguageManager.translate("creatTime"));

		String selected = orderByText.getText().toString();
		QuickActionPopup2.showListWithSelection(v.getContext(), v, sortLabels, null, selected,
				new com.popup.menu.listener.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String label = sortLabels.get(position);
						if (label.equals(LanguageManager.translate("sortByPinyin"))) {
							sortOrder = "sortByName";

							ToastUtils.showToast(mContext,LanguageManager.translate("switchToFirstNameSort"));
							applySortByName(false);
						} else if (label.equals(LanguageManager.translate("updateTime"))) {
							sortOrder = "sortByLastTime";

							ToastUtils.showToast(mContext,LanguageManager.translate("switchToLastTimeSort"));
							applySortByLastTime();
						} else if (label.equals(LanguageManager.translate("creatTime"))) {
							sortOrder = "sortByCreatedOn";

							ToastUtils.showToast(mContext,LanguageManager.translate("switchToCreatedonSort"));
							applySortByCreated();
						}
						saveSortOrder(sortOrder);
					}
				});

	}

	/**
	 * With current true only the shown entity is reloaded in name order; with false both lists
	 * are.
	 */
	private void applySortByName(boolean current) {
		orderByText.setText(LanguageManager.translate("sortByPinyin"));
		if (current) {
			if ("Account".equals(currentEntity)) {
				queryAccountsSorted("sortByName");
			} else if ("Contact"
					.equals(currentEntity)) {
				queryContactsSorted("sortByName");
			}
		} else {
			queryContactsSorted("sortByName");
			queryAccountsSorted("sortByName");
		}

	}

	/**
	 * Reloads both lists in created-on order and relabels the order button.
	 */
	private void applySortByCreated() {
		orderByText.setText(LanguageManager.translate("creatTime"));
		queryContactsSorted("sortByCreatedOn");
		queryAccountsSorted("sortByCreatedOn");
	}

	/**
	 * Reloads both lists in modified-on order and relabels the order button.
	 */
	private void applySortByLastTime() {
		orderByText.setText(LanguageManager.translate("updateTime"));
		queryContactsSorted("sortByLastTime");
		queryAccountsSorted("sortByLastTime");
	}

	/**
	 * Rebuilds the contact list for one order with a new adapter from offset 0; the criteria are
	 * the default unless both current criteria and the contact filter name are set, for example
	 * "(x) order by createdOn desc".
	 */
	private void queryContactsSorted(final String sortBy) {
		contactXListView.setPullRefreshEnable(true);
		contactXListView.setPullLoadEnable(true);
		contactXListView.setXListViewListener(AccountContactListFragment.this);
		RequestParams params = new RequestParams();
		if ("sortByName".equals(sortBy)) {
			contactParams.remove("firstResult");
			contactOffset = 0;
			contactParams
					.put("firstResult", String.valueOf(contactOffset));

			if (getCriteria() == null || "".equals(getCriteria())
					|| "".equals(contactFilterName)) {
				contactParams.put("criteria", defaultContactCriteria);
			} else {
				contactParams.put("criteria", getCriteria()
						+ " order by contactName asc");
			}
			params = contactParams;
		} else if ("sortByCreatedOn".equals(sortBy)) {
			contactTimeOffset = 0;
			contactTimeParams.put("firstResult",
					String.valueOf(contactTimeOffset));
			contactTimeParams.put("maxResults",
					String.valueOf(contactTimePageSize));
			contactTimeParams.put("entityName", contactEntity);
			contactTimeParams.put("fieldNames", contactFieldNames);
			if (getCriteria() == null || "".equals(getCriteria())
					|| "".equals(contactFilterName)) {
				contactTimeParams.put("criteria",
						"(1=1) order by createdOn desc");
			} else {
				contactTimeParams.put("criteria", getCriteria()
						+ " order by createdOn desc");
			}
			params = contactTimeParams;
		} else if ("sortByLastTime".equals(sortBy)) {
			contactTimeOffset = 0;
			contactTimeParams.put("firstResult",
					String.valueOf(contactTimeOffset));
			contactTimeParams.put("maxResults",
					String.valueOf(contactTimePageSize));
			contactTimeParams.put("entityName", contactEntity);
			contactTimeParams.put("fieldNames", contactFieldNames);
			if (getCriteria() == null || "".equals(getCriteria())
					|| "".equals(contactFilterName)) {
				contactTimeParams.put("criteria",
						"(1=1) order by modifiedOn desc");
			} else {
				contactTimeParams.put("criteria", getCriteria()
						+ " order by modifiedOn desc");
			}
			params = contactTimeParams;
		}

		HttpUtils.request("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							LogUtils.log("contactListData", response);
							DynamicListViewJsonEntity contactListEntity = JsonUtils
									.toDynamicListViewEntity(response);
							contactList = contactListEntity.getData();
							// A full page of 20 rows keeps load-more on.
							if (contactList.size() < 20) {
								contactXListView.disableLoadMore();
							} else {
								contactXListView.enableLoadMore();
							}

							final OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {

								@Override
								public void onGetView(final int index,
										View view, ViewGroup parent,
										Map<String, String> dataMapObj) {
									RelativeLayout rowContentContainerLay = (RelativeLayout) view
											.findViewById(R.id.contact_content_container_lay);

									if (dataMapObj
											.containsKey("ROW_STYLE")
											&& !""
													.equals(dataMapObj
															.get("ROW_STYLE"))) {
										rowContentContainerLay
												.setBackgroundColor(Color
														.parseColor(dataMapObj
																.get("ROW_STYLE")));
									} else {
										rowContentContainerLay
												.setBackgroundColor(Color
														.parseColor("#FFFFFF"));
									}

								}
							};
							// The adapter's section key follows the order: contactName, createdOn
							// or lastTime.
							if ("sortByName".equals(sortBy)) {
								Collections.sort(contactListEntity.getData(),
										new FieldComparator("contactName"));
								contactAdapter = new DynamicListViewAdapter(
										mContext,
										contactListEntity,
										"ContactDLV$",
										R.layout.account_contact_list_activity_contact_listview_item_view,
										"contactName",
										"ContactDLV$tvSortLetter");
							} else if ("sortByCreatedOn"
									.equals(sortBy)) {
								contactAdapter = new DynamicListViewAdapter(
										mContext,
										contactListEntity,
										"ContactDLV$",
										R.layout.account_contact_list_activity_contact_listview_item_view,
										"createdOn",
										"ContactDLV$tvSortLetter");
							} else if ("sortByLastTime"
									.equals(sortBy)) {
								contactAdapter = new DynamicListViewAdapter(
										mContext,
										contactListEntity,
										"ContactDLV$",
										R.layout.account_contact_list_activity_contact_listview_item_view,
										"lastTime",
										"ContactDLV$tvSortLetter");
							}

							contactAdapter.setOnGetViewListener(onGetViewListener);
							setContactAdapterListeners(contactAdapter);
							contactAdapter
									.setOnItemClickListener(new ItemClickListener() {

										@Override
										public void onClick(View view,
												Map<String, String> dataMapObj) {
											String contactId = dataMapObj
													.get("contactId");
											String contactName = dataMapObj
													.get("contactName");
											String accountId = dataMapObj
													.get("accountId-value");
											String accountName = dataMapObj
													.get("accountId");
											Intent intent = new Intent(
													mContext,
													ContactHomePageActivity.class);
											intent.putExtra("contactId",
													contactId);
											intent.putExtra("contactName",
													contactName);
											intent.putExtra("accountId",
													accountId);
											intent.putExtra("accountName",
													accountName);
											intent.putExtra("pageStatus",
													"READONLYPAGE");
											startActivityForResult(intent,
													2014);
											ActivityTransitions.playEnterAnimation(mContext);
										}
									});

							List<Map<String, String>> contactData = new ArrayList<Map<String, String>>();
							contactData = contactListEntity.getData();
							if ("sortByName".equals(sortBy)) {
								Collections.sort(contactListEntity.getData(),
										new FieldComparator("contactName"));
							}

							// The letter sidebar shows only for name order.
							if ("sortByCreatedOn"
									.equals(sortBy)) {
								contactSideBar.setVisibility(View.GONE);
							} else if ("sortByLastTime"
									.equals(sortBy)) {
								contactSideBar.setVisibility(View.GONE);
							} else {

								contactSideBar.setVisibility(View.VISIBLE);
							}
							contactAdapter.setNewData(contactData);
							contactXListView.setAdapter(contactAdapter);
						}
					}
				});
	}

	/**
	 * Account counterpart of queryContactsSorted; appended order clauses keep the owningHighSea
	 * condition unless the weekly filter is selected, while the default criteria always exclude
	 * pool accounts.
	 */
	private void queryAccountsSorted(final String sortBy) {
		accountExpandableListView.setGroupIndicator(null);
		accountExpandableListView.setChildDivider(mContext.getResources()
				.getDrawable(R.drawable.expandableListViewChildDivider));
		accountExpandableListView.setPullRefreshEnable(true);
		accountExpandableListView.setPullLoadEnable(true);
		accountExpandableListView
				.setXListViewListener(AccountContactListFragment.this);
		RequestParams params = new RequestParams();
		if ("sortByName".equals(sortBy)) {
			accountParams.remove("firstResult");
			accountOffset = 0;
			accountParams.put("firstResult",
					String.valueOf(accountOffset));
			// Name order with filter "(x)" and no weekly filter gives "(x) and owningHighSea { is
			// null } order by accountName asc".
			String orderByClause = LanguageManager
					.translate("newAccountWeek").equals(selectedFilterTag) ? " order by accountName asc"
					: " and owningHighSea { is null } order by accountName asc";

			if (getCriteria() == null || "".equals(getCriteria())
					|| "".equals(accountFilterName)) {
				accountParams.put("criteria", defaultAccountCriteria);
			} else {
				accountParams.put("criteria", getCriteria()
						+ orderByClause);
			}
			params = accountParams;
		} else if ("sortByCreatedOn".equals(sortBy)) {
			accountTimeOffset = 0;
			accountTimeParams.put("firstResult",
					String.valueOf(accountTimeOffset));
			accountTimeParams.put("maxResults",
					String.valueOf(accountTimePageSize));
			accountTimeParams.put("entityName", accountEntity);
			accountTimeParams.put("fieldNames", accountFieldNames);
			String orderByClause = LanguageManager
					.translate("newAccountWeek").equals(selectedFilterTag) ? " order by createdOn desc"
					: " and owningHighSea { is null } order by createdOn desc";

			if (getCriteria() == null || "".equals(getCriteria())
					|| "".equals(accountFilterName)) {
				accountTimeParams.put("criteria",
						" owningHighSea { is null } order by createdOn desc");
			} else {
				accountTimeParams.put("criteria", getCriteria()
						+ orderByClause);
			}
			params = accountTimeParams;
		} else if ("sortByLastTime".equals(sortBy)) {
			accountTimeOffset = 0;
			accountTimeParams.put("firstResult",
					String.valueOf(accountTimeOffset));
			accountTimeParams.put("maxResults",
					String.valueOf(accountTimePageSize));
			accountTimeParams.put("entityName", accountEntity);
			accountTimeParams.put("fieldNames", accountFieldNames);
			String orderByClause = LanguageManager
					.translate("newAccountWeek").equals(selectedFilterTag) ? " order by modifiedOn desc"
					: " and owningHighSea { is null } order by modifiedOn desc";

			if (getCriteria() == null || "".equals(getCriteria())
					|| "".equals(accountFilterName)) {
				accountTimeParams.put("criteria",
						" owningHighSea { is null } order by modifiedOn desc");
			} else {
				accountTimeParams.put("criteria", getCriteria()
						+ orderByClause);
			}
			params = accountTimeParams;
		}

		Log.i("TAG", accountTimeParams.toString());

		// Under the weekly filter the server is told not to filter high-seas accounts.
		if (LanguageManager.translate("newAccountWeek").equals(selectedFilterTag)) {
			params.put("isFilteringHighSeasForAccount", Boolean.valueOf(false));
		} else {
			params.put("isFilteringHighSeasForAccount", Boolean.valueOf(true));
		}

		HttpUtils.request("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							LogUtils.log("response", response);
							DynamicAccountExpandableListViewJsonEntity accountListEntity = JsonUtils
									.toAccountExpandableListViewEntity(response);
							// An empty page only shows a toast and leaves the current list and
							// adapter as they were.
							if (accountListEntity != null
									&& accountListEntity.getData() != null
									&& accountListEntity.getData().size() < 1) {
								ToastUtils.showToast(mContext,
										LanguageManager.translate("noRelatedCustomer"));
							} else {
								if (accountListEntity.getData().size() < 20) {
									accountExpandableListView
											.disableLoadMore();
								} else {
									accountExpandableListView
											.enableLoadMore();
								}
								final OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {

									@Override
									public void onGetView(
											final int index,
											View view,
											ViewGroup parent,
											Map<String, String> dataMapObj) {
										GoogleIconTextView accountDialView = (GoogleIconTextView) view
												.findViewById(R.id.AccountDLV$account_contact_list_activity_account_list_contacts);
										TextView contactNumText = (TextView) view
												.findViewById(R.id.AccountDLV$tvContactNum);
										TextView tvOwningHighSea = (TextView) view
												.findViewById(R.id.AccountDLV$tvOwningHighSea);

										// Reads accountContactsMap, which this callback reassigns
										// before handing the rows to the adapter, so rows render
										// with this page's contacts.
										if (accountContactsMap
												.get(dataMapObj
														.get("accountId")) != null
												&& dataMapObj != null) {
											if (accountContactsMap
													.get(dataMapObj
															.get("accountId"))
													.size() <= 0) {
												accountDialView.setVisibility(View.INVISIBLE);
												contactNumText.setVisibility(View.INVISIBLE);
											} else {
												accountDialView
														.setVisibility(View.VISIBLE);
												contactNumText
														.setVisibility(View.VISIBLE);
											}
										}

										RelativeLayout rowContentContainerLay = (RelativeLayout) view
												.findViewById(R.id.AccountDLVAccountData);

										if (dataMapObj
												.containsKey("ROW_STYLE")
												&& !""
														.equals(dataMapObj
																.get("ROW_STYLE"))) {
											rowContentContainerLay
													.setBackgroundColor(Color
															.parseColor(dataMapObj
																	.get("ROW_STYLE")));
										} else {
											rowContentContainerLay
													.setBackgroundColor(Color
															.parseColor("#FFFFFF"));
										}

										if (dataMapObj
												.get("owningHighSea") != null
												&& !"".equals(dataMapObj
														.get("owningHighSea"))) {
											tvOwningHighSea
													.setVisibility(View.VISIBLE);
											tvOwningHighSea
													.setText(LanguageManager
															.translate("accountPool"));
											GradientDrawable myGrad = (GradientDrawable) tvOwningHighSea
													.getBackground();
											myGrad.setColor(getResources()
													.getColor(
															R.color.baby_blue));
										}

									}
								};
								if ("sortByName".equals(sortBy)) {
									Collections.sort(accountListEntity
											.getData(), new FieldComparator(
											"accountName"));
									accountAdapter = new AccountExpandableAdapter(
											mContext,
											accountListEntity,
											"AccountDLV$",
											R.layout.account_contact_list_activity_account_listview_item_view,
											"accountName",
											"AccountDLV$tvSortLetter");
								} else if ("sortByCreatedOn"
										.equals(sortBy)) {
									accountAdapter = new AccountExpandableAdapter(
											mContext,
											accountListEntity,
											"AccountDLV$",
											R.layout.account_contact_list_activity_account_listview_item_view,
											"createdOn",
											"AccountDLV$tvSortLetter");
								} else if ("sortByLastTime"
										.equals(sortBy)) {
									accountAdapter = new AccountExpandableAdapter(
											mContext,
											accountListEntity,
											"AccountDLV$",
											R.layout.account_contact_list_activity_account_listview_item_view,
											"lastTime",
											"AccountDLV$tvSortLetter");
								}

								Map<String, ItemClickListener> itemControlClickListenerMap = new HashMap<String, ItemClickListener>();
								itemControlClickListenerMap
										.put("AccountDLV$account_contact_list_activity_account_list_contacts",
												new AccountGroupClickListener());
								accountAdapter
										.setOnGetViewListener(onGetViewListener);
								accountAdapter
										.setChildClickListeners(itemControlClickListenerMap);
								accountAdapter
										.setOnItemClickListener(new ItemClickListener() {

											@Override
											public void onClick(View view,
													Map<String, String> dataMapObj) {
												if (dataMapObj
														.get("owningHighSea") != null
														&& !"".equals(dataMapObj
																.get("owningHighSea"))) {
													Intent intent = new Intent(
															mContext,
															GenericHomePageActivity.class);
													intent.putExtra(
															"entityId",
															dataMapObj
																	.get("accountId"));
													intent.putExtra(
															"entityName",
															"AccountPool");
													startActivityForResult(
															intent, 2012);
												} else {
													Intent intent = new Intent(
															mContext,
															AccountHomePageActivity.class);
													intent.putExtra(
															"accountId",
															dataMapObj
																	.get("accountId"));
													intent.putExtra(
															"accountName",
															dataMapObj
																	.get("accountName"));
													intent.putExtra(
															"pageStatus",
															"READONLYPAGE");
													startActivityForResult(
															intent, 2012);
													ActivityTransitions
															.playEnterAnimation(mContext);
												}
											}
										});
								List<Map<String, String>> labelList = new ArrayList<Map<String, String>>();
								labelList = accountListEntity.getData();

								if ("sortByName".equals(sortBy)) {
									Collections.sort(accountListEntity
											.getData(), new FieldComparator(
											"accountName"));
								}

								if ("sortByCreatedOn"
										.equals(sortBy)) {
									accountSideBar.setVisibility(View.GONE);
								} else if ("sortByLastTime"
										.equals(sortBy)) {
									accountSideBar.setVisibility(View.GONE);
								} else {

									accountSideBar.setVisibility(View.VISIBLE);
								}
								Map<String, List<Map<String, String>>> contactsMap = new HashMap<String, List<Map<String, String>>>();
								contactsMap = accountListEntity.getContacts();
								accountList = labelList;
								accountContactsMap = contactsMap;
								accountAdapter.setNewData(accountList,
										accountContactsMap);
								if (accountList.size() == 0) {
									ToastUtils.showToast(mContext,
											LanguageManager.translate("noRelatedCustomer"));
								}
								accountExpandableListView
										.setAdapter(accountAdapter);
							}

						}
					}
				});

	}

	/**
	 * Runs a filter query for one entity from offset 0 and stores the criteria as current; it also
	 * writes them into the name and time params so later refresh, load-more and sorting keep the
	 * filter.
	 */
	private void queryWithCriteria(final String entityName, String criteria,
			boolean isFilterHighSeas) {
		setCriteria(criteria);
		RequestParams params = new RequestParams();
		if (entityName.equals("Account")) {
			accountFilterOffset = 0;
			accountFilterParams.put("firstResult", accountFilterOffset);
			accountFilterParams.put("maxResults", accountFilterPageSize);
			accountFilterParams.put("entityName", entityName);
			accountFilterParams.put("fieldNames", accountFieldNames);
			accountFilterParams.put("criteria", criteria);
			accountTimeParams.put("criteria", criteria);
			accountParams.put("criteria", criteria);

			// isFilterHighSeas affects only account queries.
			if (!isFilterHighSeas) {
				accountFilterParams.put("isFilteringHighSeasForAccount", Boolean.valueOf(false));
			} else {
				accountFilterParams.put("isFilteringHighSeasForAccount", Boolean.valueOf(true));
			}

			params = accountFilterParams;
		} else if (entityName.equals("Contact")) {
			contactFilterOffset = 0;
			contactFilterParams.put("firstResult", contactFilterOffset);
			contactFilterParams.put("maxResults", contactFilterPageSize);
			contactFilterParams.put("entityName", entityName);
			contactFilterParams.put("fieldNames", contactFieldNames);
			contactFilterParams.put("criteria", criteria);
			contactParams.put("criteria", criteria);
			contactTimeParams.put("criteria", criteria);
			params = contactFilterParams;
		}

		HttpUtils.request("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(mContext,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							LogUtils.log("MyCustomerListData", response);
							// The existing adapters get the new rows sorted by name and both
							// sidebars are shown; the no-result toast shows only for the list on
							// screen.
							if (entityName.equals("Contact")) {
								DynamicListViewJsonEntity contactListEntity = JsonUtils
										.toDynamicListViewEntity(response);
								List<Map<String, String>> labelList = new ArrayList<Map<String, String>>();
								labelList = contactListEntity.getData();
								contactList = labelList;
								contactSideBar.setVisibility(View.VISIBLE);
								accountSideBar.setVisibility(View.VISIBLE);
								Collections.sort(contactListEntity.getData(),
										new FieldComparator("contactName"));
								contactAdapter.setNewData(labelList);
								if (contactList.size() == 0
										&& currentEntity
												.equals("Contact")) {
									ToastUtils.showToast(mContext,
											LanguageManager.translate("noRelatedContact"));
								}
							} else {
								DynamicAccountExpandableListViewJsonEntity accountListEntity = JsonUtils
										.toAccountExpandableListViewEntity(response);
								List<Map<String, String>> labelList = new ArrayList<Map<String, String>>();
								labelList = accountListEntity.getData();
								contactSideBar.setVisibility(View.VISIBLE);
								accountSideBar.setVisibility(View.VISIBLE);
								Collections.sort(accountListEntity.getData(),
										new FieldComparator("accountName"));
								// Fewer than 20 accounts turns load-more off for the account list.
								if (accountListEntity.getData().size() < 20) {
									accountExpandableListView
											.disableLoadMore();
								}
								Map<String, List<Map<String, String>>> contactsMap = new HashMap<String, List<Map<String, String>>>();
								contactsMap = accountListEntity.getContacts();
								accountList = labelList;
								accountContactsMap = contactsMap;
								accountAdapter.setNewData(accountList,
										accountContactsMap);

								if (accountList.size() == 0
										&& !currentEntity
												.equals("Contact")) {
									ToastUtils.showToast(mContext,
											LanguageManager.translate("noRelatedCustomer"));
								}
							}
						}
					}
				});

	}

	/**
	 * Pages the popup or quick filter results for contacts in "customersFilter" order, sorting by
	 * name on the device.
	 */
	private void loadContactPage(boolean isLoadMore) {
		if (isLoadMore) {
			contactFilterOffset += contactFilterPageSize;
			contactFilterParams.remove("firstResult");
			contactFilterParams.put("firstResult",
					String.valueOf(contactFilterOffset));
			queryContactParams(contactFilterParams, true, true);

		} else {
			contactFilterParams.remove("firstResult");
			contactFilterOffset = 0;
			contactFilterParams.put("firstResult",
					String.valueOf(contactFilterOffset));
			queryContactParams(contactFilterParams, true, false);
		}
	}

	/**
	 * Account counterpart of loadContactPage, using the account filter params.
	 */
	private void loadAccountPage(boolean isLoadMore) {
		if (isLoadMore) {
			accountFilterOffset += accountFilterPageSize;
			accountFilterParams.remove("firstResult");
			accountFilterParams.put("firstResult",
					String.valueOf(accountFilterOffset));
			queryAccountParams(accountFilterParams, true, true);

		} else {
			accountFilterParams.remove("firstResult");
			accountFilterOffset = 0;
			accountFilterParams.put("firstResult",
					String.valueOf(accountFilterOffset));
			queryAccountParams(accountFilterParams, true, false);
		}
	}

	/**
	 * Draws a glyph as the image's background in dark gray, 32 in size and alpha 200 of 255; each
	 * call makes a new drawable.
	 */
	private void setIconDrawable(ImageView imageView, IconGlyph iconCode) {
		iconDrawable = new IconDrawable(mContext, iconCode);
		iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(32)
				.setAlpha(200);
		imageView.setBackgroundDrawable(iconDrawable);
	}

	/**
	 * Builds criteria from every filled input and queries the visible entity with it: picklist
	 * values are ORed per field, groups are ANDed, for example "((status =1) or (status =2)) and
	 * (name like '%Li%')".
	 */
	private void applyFilter() {
		StringBuffer selection = new StringBuffer();
		List<String> searchCriteria = new ArrayList<String>();
		for (String key : selectedFilters.keySet()) {
			if (selectedFilters.get(key).size() > 0) {
				selection.delete(0, selection.length());
				selection.append("(");
				for (String val : selectedFilters.get(key)) {
					selection.append(val).append(" or ");
				}
				// Removes the last " or " (four characters) before closing the group; clause order
				// follows set iteration.
				selection.delete(selection.length() - 4, selection.length());
				selection.append(")");
				searchCriteria.add(selection.toString());
			}
		}
		for (String key : textFilterFields.keySet()) {
			// Single quotes are doubled before going into the like pattern, so "it's" becomes
			// "it''s".
			String val = textFilterFields.get(key).getText().toString().replace("'", "''");
			if (val != null && !"".equals(val)) {
				selection.delete(0, selection.length());
				selection.append("(");
				selection.append(key + " like '%" + val + "%'");
				selection.append(")");
				searchCriteria.add(selection.toString());
			}
		}
		for (String key : multiFilterFields.keySet()) {
			String val = multiFilterFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				// Each comma-separated value adds its own like test, and the tests are ANDed, so
				// every chosen value must match.
				String[] orValues = val.split(",");
				StringBuffer subTotal = new StringBuffer();
				for (int i = 0; i < orValues.length; i++) {
					if (i > 0) {
						subTotal.append(" and ");
					}
					subTotal.append("(");
					subTotal.append(key + " like '%" + orValues[i] + "%'");
					subTotal.append(")");
				}
				searchCriteria.add("(" + subTotal.toString() + ")");
			}
		}
		for (String key : startDateFields.keySet()) {
			String val = startDateFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				selection.delete(0, selection.length());
				selection.append("(" + key + " > '" + val + "')");
				searchCriteria.add(selection.toString());
			}
		}
		for (String key : endDateFields.keySet()) {
			String val = endDateFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				selection.delete(0, selection.length());
				selection.append("(" + key + " <= '" + val + "')");
				searchCriteria.add(selection.toString());
			}
		}
		for (String key : lookupIdValues.keySet()) {
			String val = lookupIdValues.get(key);
			if (val != null && !"".equals(val)) {
				selection.delete(0, selection.length());
				selection.append("(" + key + " = '" + val + "')");
				searchCriteria.add(selection.toString());
			}
		}
		for (String key : startNumberFields.keySet()) {
			String val = startNumberFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				selection.delete(0, selection.length());
				selection.append("(" + key + " > " + val + ")");
				searchCriteria.add(selection.toString());
			}
		}
		for (String key : endNumberFields.keySet()) {
			String val = endNumberFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				selection.delete(0, selection.length());
				selection.append("(" + key + " <= " + val + ")");
				searchCriteria.add(selection.toString());
			}
		}
		selection.delete(0, selection.length());
		for (String str : searchCriteria) {
			selection.append(str + " and ");
		}
		// With no input filled, only a toast shows and the popup stays open.
		if (selection.length() == 0) {
			ToastUtils.showToast(getActivity(),LanguageManager.translate("pleaseSelectFilter"));
		} else {
			selection.delete(selection.length() - 5, selection.length());
			filterText.setTextColor(getResources().getColor(R.color.baby_blue));
			LogUtils.log("12345", selection.toString());
			isFilterReset = true;
			isFilterApplied = true;

			screeningCriteria = selection.toString();
			String criteria = screeningCriteria;
			// An active quick filter is combined as "((quick) and (popup))".
			if (filterCriteria != null && !"".equals(filterCriteria)) {
				criteria = "((" + filterCriteria + ") and ("
						+ screeningCriteria + "))";
			}

			// The visible entity gets the filter plus its order clause; the other list reloads
			// with defaults, and both offsets restart at 0.
			if (currentPageIndex == accountPageIndex) {
				criteria = composeSortCriteria(criteria, false);
				accountOffset = 0;
				contactOffset = 0;
				queryAccounts(criteria);
				queryContacts(defaultContactCriteria, true);
				accountFilterName = LanguageManager.translateWithFallback(
						"account", "screeningCondition");
				// The current criteria are set to the popup criteria alone, without the quick
				// filter part.
				setCriteria(selection.toString());
			} else {
				criteria = composeSortCriteria(criteria, true);
				contactOffset = 0;
				accountOffset = 0;
				queryContacts(criteria, true);
				queryAccounts(defaultAccountCriteria);
				contactFilterName = LanguageManager.translateWithFallback(
						"contact", "screeningCondition");
				setCriteria(selection.toString());
			}
			filterPopup.dismiss();

		}
	}

	/**
	 * Appends the order clause for sortOrder: origin true gives the contact clause, false the
	 * account clause with owningHighSea, so "(a)" in name order becomes "(a) and owningHighSea {
	 * is null } order by accountName asc"; other orders append nothing.
	 */
	private String composeSortCriteria(String criteria, boolean origin) {
		String result = "";

		if ("sortByName".equals(sortOrder)) {
			result = origin ? " order by contactName asc"
					: " and owningHighSea { is null } order by accountName asc";
		} else if ("sortByCreatedOn"
				.equals(sortOrder)) {
			result = origin ? " order by createdOn desc"
					: " and owningHighSea { is null } order by createdOn desc";
		} else if ("sortByLastTime"
				.equals(sortOrder)) {
			result = origin ? " order by modifiedOn desc"
					: " and owningHighSea { is null } order by modifiedOn desc";
		}
		result = criteria + result;
		return result;
	}

	/**
	 * Empties every input and checkbox without removing the views: picklist states are rebuilt all
	 * false for the shown fields, icons redrawn, texts cleared, and chosen clauses and lookup ids
	 * dropped.
	 */
	private void resetFilter() {
		pickListChecked.clear();
		for (CustomizableLayoutField field : searchFields) {
			if (field.getFieldType().equals("PickList")) {
				Map<Integer, Boolean> optionStatus = new HashMap<Integer, Boolean>();
				for (int i = 0; i < pickListEntries.get(field.getFieldName())
						.size(); i++) {
					optionStatus.put(i, false);
				}
				pickListChecked.put(field.getFieldName(), optionStatus);
			}
		}
		for (String key : pickListLayouts.keySet()) {
			for (int i = 0; i < pickListLayouts.get(key).getChildCount(); i++) {
				ImageView imageView = (ImageView) pickListLayouts.get(key)
						.getChildAt(i)
						.findViewById(R.id.account_filter_item_btn);
				setIconDrawable(imageView, IconGlyph.fa_square_o);
			}
		}
		selectedFilters.clear();
		for (String key : textFilterFields.keySet()) {
			String val = textFilterFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				textFilterFields.get(key).setText("");
			}

		}
		for (String key : multiFilterFields.keySet()) {
			String val = multiFilterFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				multiFilterFields.get(key).setText("");
			}

		}
		for (String key : startDateFields.keySet()) {
			String val = startDateFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				startDateFields.get(key).setText("");
			}
		}
		for (String key : endDateFields.keySet()) {
			String val = endDateFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				endDateFields.get(key).setText("");
			}
		}
		for (String key : startNumberFields.keySet()) {
			String val = startNumberFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				startNumberFields.get(key).setText("");
			}
		}
		for (String key : endNumberFields.keySet()) {
			String val = endNumberFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				endNumberFields.get(key).setText("");
			}
		}
		for (String key : lookupFields.keySet()) {
			String val = lookupFields.get(key).getText().toString();
			if (val != null && !"".equals(val)) {
				lookupFields.get(key).setText("");
			}
		}
		lookupIdValues.clear();
	}

	/**
	 * Hides the soft keyboard for the window holding the given view.
	 */
	private void hideKeyboard(View v) {
		((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Asks the input method to show the keyboard for the view, which the caller has already given
	 * focus.
	 */
	public static void showKeyboard(Context mContext, View view) {
		((InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, 0);
	}

	/**
	 * May return null before any filter is applied; callers test for both null and empty.
	 */
	private String getCriteria() {
		return currentCriteria;
	}

	private void setCriteria(String criteria) {
		this.currentCriteria = criteria;
	}

	/**
	 * One stored order governs both lists, defaulting to name order.
	 */
	private String readSortOrder() {
		return searchFieldsPrefs.getString(WiseApplication.getUserId()
				+ "accountOrderBy", "sortByName");
	}

	/**
	 * Commits synchronously so the order is stored before the next read.
	 */
	private void saveSortOrder(String orderBy) {
		searchFieldsPrefsEditor.putString(WiseApplication.getUserId() + "accountOrderBy",
				orderBy.toString());
		searchFieldsPrefsEditor.commit();
	}

	/**
	 * Opens the order menu from the order button.
	 */
	class SortMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showSortMenu(v);
		}
	}

	/**
	 * Serves the two page views in list order; instantiateItem adds the view itself as the page
	 * object, so isViewFromObject compares by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		List<View> pages = null;

		public ViewPagerAdapter(List<View> pageList) {
			if ((pageList == null) || (pageList.size() == 0)) {
				LogUtils.debug("CustomizedPageAdapter",
						"Init error, no views!");
				return;
			}
			pages = pageList;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup pager, int position) {
			pager.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup pager, int position, Object view) {
			pager.removeView(pages.get(position));
			super.destroyItem(pager, position, view);
		}
	}

	/**
	 * Finds the group by indexOf on accountList, which uses Map.equals and so matches by content,
	 * then expands or collapses it when the account has contacts, or shows a toast.
	 */
	class AccountGroupClickListener implements ItemClickListener {
		@Override
		public void onClick(View view, Map<String, String> dataMapObj) {
			int groupPosition = accountList.indexOf(dataMapObj);

			String key = dataMapObj.get("accountId");
			if (accountContactsMap.get(key).size() > 0) {
				if (accountExpandableListView
						.isGroupExpanded(groupPosition)) {
					accountExpandableListView.collapseGroup(groupPosition);
				} else {
					accountExpandableListView.expandGroup(groupPosition);
				}
			} else {
				ToastUtils.showToast(view.getContext(),LanguageManager.translate("noRelatedContact"));
			}
		}
	}

	/**
	 * The view bound as the account tab selects pager position 0 and the contact tab position 1,
	 * remembering the choice and clearing lookup ids and picklist selections when the page
	 * changes.
	 */
	class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(accountTabLayout)) {
				if (currentPageIndex != 0) {
					currentPageIndex = 0;
					viewPagerPrefsEditor.putInt("pageIndex"
							+ accountPageIndex, 0);
					viewPagerPrefsEditor.commit();
					viewPager.setCurrentItem(currentPageIndex);
					lookupIdValues.clear();
					selectedFilters.clear();
					updateQueryLabel();
				}
			} else if (v.equals(contactTabLayout)) {
				if (currentPageIndex != 1) {
					currentPageIndex = 1;
					viewPagerPrefsEditor.putInt("pageIndex"
							+ accountPageIndex, 1);
					viewPagerPrefsEditor.commit();
					viewPager.setCurrentItem(currentPageIndex);
					lookupIdValues.clear();
					selectedFilters.clear();
					updateQueryLabel();
				}
			}
		}
	}

	/**
	 * On each page selection, the popup is rebuilt for that page, the tabs restyled, the
	 * applied-filter mark dropped, the page remembered and currentEntity set from it.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Registries are cleared before buildFilterPopup so the new page's inputs are the only
			// ones applyFilter reads.
			lookupIdValues.clear();
			selectedFilters.clear();
			switch (position) {
			case 0:
				pickListLayouts.clear();
				textFilterFields.clear();
				multiFilterFields.clear();
				startDateFields.clear();
				endDateFields.clear();
				startNumberFields.clear();
				endNumberFields.clear();
				lookupFields.clear();
				buildFilterPopup(0);
				break;
			case 1:
				pickListLayouts.clear();
				textFilterFields.clear();
				multiFilterFields.clear();
				startDateFields.clear();
				endDateFields.clear();
				startNumberFields.clear();
				endNumberFields.clear();
				lookupFields.clear();
				buildFilterPopup(1);
				break;
			default:
				break;
			}

			if (accountPageIndex == position) {
				updateTabStyle();
			} else {
				updateTabStyleReversed();
			}
			isFilterApplied = false;
			filterText
					.setTextColor(getResources().getColor(R.color.black));
			currentPageIndex = position;
			viewPagerPrefsEditor.putInt("pageIndex" + accountPageIndex,
					position);
			viewPagerPrefsEditor.commit();

			// The page at accountPageIndex is the account page; the other is the contact page.
			currentEntity = currentPageIndex == accountPageIndex ? accountEntity
					: contactEntity;
		}

	}

	/**
	 * Per-section toggle that starts collapsed; each click flips the content's visibility and
	 * swaps the arrow glyph.
	 */
	class ExpandToggleListener implements View.OnClickListener {
		private boolean isExpand = false;
		private LinearLayout target;
		private ImageView expandIcon;

		public ExpandToggleListener(LinearLayout target, ImageView expandIcon) {
			this.target = target;
			this.expandIcon = expandIcon;
		}

		@Override
		public void onClick(View v) {
			if (isExpand) {
				target.setVisibility(View.GONE);
				setIconDrawable(expandIcon, IconGlyph.fa_angle_down);
				isExpand = false;
			} else {
				target.setVisibility(View.VISIBLE);
				setIconDrawable(expandIcon, IconGlyph.fa_angle_up);
				isExpand = true;
			}
		}
	}
}
