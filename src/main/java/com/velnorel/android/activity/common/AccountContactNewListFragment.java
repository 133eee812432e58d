/*
 * Shows a two-tab list screen: tab 0 is an expandable account list whose groups open into each
 * account's contacts, and tab 1 is a flat contact list; both are fetched page by page from the
 * server through HttpUtils. Every load sends a criteria string that buildCriteria assembles from
 * the sort mode, the tab's saved quick filter, the advanced filter built in the filter popup, and
 * an optional side-bar letter. Setup runs in a fixed order: onAttach keeps the host, initViews
 * wires the views and fetches the named quick filters, then onActivityCreated reads the entry
 * flag, picks the tab and asks for each entity's list layout. The layout reply for the visible
 * entity triggers that tab's first list load. A first load builds a new adapter, while refresh,
 * load-more, filter and sort changes reuse it through the append methods. Page offsets, the reused
 * RequestParams, orderByMode and currentEntity are the state all these paths share.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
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
import com.velnorel.android.layout.components.customizable.Cell;
import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;
import com.velnorel.android.layout.components.customizable.Option;
import com.velnorel.android.layout.components.customizable.Row;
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
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.morewindow.MoreWindowItem;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Acts as the click listener for the title bar, tab and toolbar buttons, and as the
 * pull-to-refresh listener for both list widgets.
 */
public class AccountContactNewListFragment extends Fragment implements OnClickListener,
		XExpandableListView.XExpandableListViewListener, XListView.XListViewListener {

	/**
	 * Entity names sent as entityName in list requests and compared with currentEntity to tell
	 * which tab is active.
	 */
	private static String accountEntity = "Account";
	private static String contactEntity = "Contact";

	/**
	 * Used as a marker: when loadAccountList receives exactly this string, it swaps in the clause
	 * for the current sort mode. For name sort the swap yields the same text.
	 */
	private static String defaultAccountCriteria = " owningHighSea { is null } order by accountName asc";
	/**
	 * Field lists are joined with '@@@', the separator queryLayoutSection also uses when it
	 * appends layout cell names.
	 */
	private static String accountFieldNames = "accountName@@@accountId@@@owningHighSea";
	/**
	 * Marker for loadContactList in the same way: an exact match is replaced by the contact clause
	 * for the current sort mode.
	 */
	private static String defaultContactCriteria = "(1=1) order by contactName asc";
	private static String contactFieldNames = "contactName@@@accountId@@@mobilePhone@@@phone";

	/**
	 * These start equal to the plain field lists. Each successful layout reply appends '@@@' plus
	 * every cell name, and loads send these lists only once the matching has-layout flag is true.
	 */
	private static String accountFieldNamesWithLayout = "accountName@@@accountId@@@owningHighSea";
	private static String contactFieldNamesWithLayout = "contactName@@@accountId@@@mobilePhone@@@phone";

	/**
	 * Set in onAttach; toasts, dialogs, intents and preferences go through it.
	 */
	private CRMActivity hostActivity;

	private XListView contactListView;
	private XExpandableListView accountExpandableList;

	/**
	 * Adapters are rebuilt on a tab's first load or on a tab switch, and are otherwise fed new
	 * data through setNewData.
	 */
	private DynamicListViewAdapter contactAdapter;
	private AccountExpandableAdapter accountAdapter;

	private RelativeLayout accountViewPager;
	private RelativeLayout contactViewPager;
	private SideBar contactSideBar;
	private SideBar accountSideBar;
	private TextView fastPositionName;

	/**
	 * Layout sections kept from queryLayoutSection. When the has-layout flag is set, the row view
	 * hooks draw their rows under each list item.
	 */
	private CustomizableLayoutSection accountLayoutSection;
	private CustomizableLayoutSection contactLayoutSection;

	private RelativeLayout filterClearButton;
	private RelativeLayout filterCancelButton;
	private RelativeLayout filterSureButton;
	private RelativeLayout addFilterItemsButton;
	private LinearLayout filterContentLayout;
	private PopupWindow filterPopupWindow;

	/**
	 * Holds whichever icon setIcon built last; each call replaces it.
	 */
	private com.teldarel.font.IconDrawable iconDrawable;

	/**
	 * Stores the selected tab index under 'pageIndex' whenever switchTab changes tabs.
	 */
	private SharedPreferences viewPagerIndexPrefs;
	private Editor viewPagerIndexEditor;

	/**
	 * Per-user preferences: keys start with the user id and hold the saved search field names for
	 * each tab and the sort mode.
	 */
	private SharedPreferences searchFieldsPrefs;
	private Editor searchFieldsEditor;

	/**
	 * Label lists kept on the fragment so the popup click callbacks can turn a clicked position
	 * back into its label.
	 */
	private ArrayList<String> quickActionLabels;
	private ArrayList<String> sortOptionLabels;
	/**
	 * Filled by collectPhoneNumbers on each dial-icon click. Keys are 'phoneCall' or 'phoneSms'
	 * plus the index of the number in the split list; values are the numbers.
	 */
	private Map<String, String> phoneCallMap;
	private ArrayList<String> phoneActionLabels;

	private FrameLayout rootLayout;
	private ImageView backButton;
	private ImageView createButton;
	/**
	 * Entry flag read from the intent; 'client', 'contacter' and 'thisweekGuests' select the
	 * initial tab and filter in onActivityCreated.
	 */
	private String entryFlag;
	private boolean readContactFlag;
	/**
	 * Both create flags stay false until the privilege reply arrives, so the create menu refuses
	 * every action before then.
	 */
	private boolean canCreateContact;
	private boolean canCreateAccount;
	/**
	 * Holds either 'Account' or 'Contact'; onRefresh, onLoadMore, the menus and buildCriteria all
	 * act on the entity named here.
	 */
	private String currentEntity = "Account";
	private RelativeLayout titleLayout;
	private ImageView searchButton;
	private LinearLayout queryConditionLayout;
	private TextView queryConditionText;
	private LinearLayout informStyleLayout;
	private RelativeLayout contactTabLayout;
	private RelativeLayout accountTabLayout;
	private TextView contactUnderline;
	private TextView accountUnderline;
	private TextView firstTitle;
	private TextView secondTitle;
	private RelativeLayout orderByButton;
	private TextView orderByText;
	private RelativeLayout filterButton;
	private TextView filterButtonText;

	/**
	 * Posts the refresh and load-more work with a two-second delay.
	 */
	private Handler handler = new Handler();

	/**
	 * Reused across loads. Each load overwrites firstResult, maxResults, entityName, fieldNames
	 * and criteria, and account loads also overwrite the high-sea flag.
	 */
	private RequestParams accountParams = new RequestParams();
	private RequestParams contactParams = new RequestParams();

	/**
	 * Offsets advance by the page size on load-more and return to 0 on refresh, filter, sort or
	 * result-driven reloads. With the page size of 20, two load-mores after a refresh request
	 * firstResult 40.
	 */
	private int contactPageOffset = 0;
	private int contactPageSize = 20;
	private int accountPageOffset = 0;
	private int accountPageSize = 20;

	/**
	 * Contacts of each account, keyed by the account's accountId value from the row;
	 * AccountFoldHandler reads it to decide whether a group can expand.
	 */
	private Map<String, List<Map<String, String>>> contactsByAccount = new HashMap<String, List<Map<String, String>>>();
	private List<Map<String, String>> accountList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> contactList = new ArrayList<Map<String, String>>();

	/**
	 * Set by a successful layout reply; loads then request the extended field lists and rows draw
	 * the layout section.
	 */
	private boolean accountHasLayout = false;
	private boolean contactHasLayout = false;

	/**
	 * Quick-filter criteria per entity name; buildCriteria uses an entry only while that tab's
	 * filter label is non-empty.
	 */
	private Map<String, String> ownFilters = new HashMap<String, String>();

	/**
	 * Compared with the translated 'newAccountWeek' label. On a match, buildCriteria drops the
	 * high-sea condition and account loads send isFilteringHighSeasForAccount false.
	 */
	private String newAccountWeekFilter = "";

	/**
	 * Search fields split into those drawn in the filter panel and the rest, which the add-items
	 * screen offers; allSearchFields is the full list of the tab last loaded.
	 */
	private ArrayList<CustomizableLayoutField> searchFieldsShown = new ArrayList<CustomizableLayoutField>();
	private ArrayList<CustomizableLayoutField> searchFieldsHidden = new ArrayList<CustomizableLayoutField>();
	private ArrayList<CustomizableLayoutField> allSearchFields = new ArrayList<CustomizableLayoutField>();

	/**
	 * Search field lists per tab index (0 for accounts, 1 for contacts), so switching back does
	 * not request them again.
	 */
	private Map<Integer, ArrayList<CustomizableLayoutField>> searchFieldsCache = new HashMap<Integer, ArrayList<CustomizableLayoutField>>();

	/**
	 * Filter panel state keyed by field name. applyTabState and the 1001 result clear the view
	 * maps before buildFilterFields fills them again.
	 */
	private Map<String, List<PickListEntry>> pickListEntries = new HashMap<String, List<PickListEntry>>();
	/**
	 * Chosen pick-list clauses per field; applyFilters joins those of one field with 'or'.
	 */
	private Map<String, Set<String>> selectedFilterClauses = new HashMap<String, Set<String>>();
	/**
	 * Checked state of each pick-list option, by its index within the field's entries.
	 */
	private Map<String, Map<Integer, Boolean>> pickListChecked = new HashMap<String, Map<Integer, Boolean>>();
	private Map<String, EditText> textFilterFields = new HashMap<String, EditText>();
	private Map<String, EditText> multiFilterFields = new HashMap<String, EditText>();
	private Map<String, LinearLayout> pickListContainers = new HashMap<String, LinearLayout>();
	private Map<String, EditText> startTimeFilterFields = new HashMap<String, EditText>();
	private Map<String, EditText> endTimeFilterFields = new HashMap<String, EditText>();
	private Map<String, EditText> lookupFilterFields = new HashMap<String, EditText>();
	/**
	 * Record ids chosen in the lookup screen. The EditTexts show only the display value, so
	 * applyFilters matches on these ids.
	 */
	private Map<String, String> lookupSelectedIds = new HashMap<String, String>();
	/**
	 * Stays null until loadMobileListFilters succeeds; then holds the server's named filters per
	 * entity name.
	 */
	private Map<String, List<MobileListFilter>> mobileListFilters = null;
	private Map<String, EditText> startNumberFields = new HashMap<String, EditText>();
	private Map<String, EditText> endNumberFields = new HashMap<String, EditText>();
	/**
	 * List views of open multi-choice dialogs per field, read by the confirm handler to collect
	 * checked rows.
	 */
	private Map<String, ListView> multiChoiceListViews = new HashMap<String, ListView>();

	/**
	 * Base clauses for the three account sort modes; each keeps the high-sea condition in front of
	 * its order by.
	 */
	private String defaultAccountOrderClause = " owningHighSea { is null } order by accountName asc";
	private String accountCreatedOrderClause = " owningHighSea { is null } order by createdOn desc";
	private String accountModifiedOrderClause = " owningHighSea { is null } order by modifiedOn desc";
	/**
	 * One of 'sortByName', 'sortByCreatedOn' or 'sortByLastTime', read back from preferences in
	 * onActivityCreated. It picks the order clause, the sort label and whether the side bar shows.
	 */
	private String orderByMode = "sortByName";

	/**
	 * Quick-filter labels per tab; an empty label turns the tab's saved quick filter off in
	 * buildCriteria.
	 */
	private String accountFilterLabel = "";
	private String contactFilterLabel = "";
	/**
	 * 0 for the account tab and 1 for the contact tab.
	 */
	private int currentTabIndex = 0;
	private String currentFilterCriteria = "";
	/**
	 * Condition string assembled by applyFilters; cleared on tab switch and by the clear button.
	 */
	private String advancedFilterCriteria = "";
	/**
	 * Scratch value for toggleOptionChecked; nothing reads it between calls.
	 */
	private boolean tempChecked = false;

	/**
	 * True while the loading dialog is up, so only the first list reply after it was shown
	 * dismisses it.
	 */
	private boolean loadingShown = false;
	private Uri vcardUri = null;

	/**
	 * The host must be a CRMActivity; the cast fails for any other activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		hostActivity = (CRMActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initViews wires every child before the view is returned.
		View view = inflater.inflate(
				R.layout.account_contact_list_activity, null);
		initViews(view);
		return view;
	}

	/**
	 * Finds the header, tab, toolbar and list views and registers this fragment for their clicks.
	 * It then shows the loading dialog and starts the quick-filter request; the lists themselves
	 * load later, from onActivityCreated.
	 */
	private void initViews(View view) {
		rootLayout = (FrameLayout) view
                .findViewById(R.id.account_contact_list_activity_layout);
		backButton = (ImageView) view
                .findViewById(R.id.account_contact_list_activity_title_layout_back_btn);
		backButton.setOnClickListener(this);
		createButton = (ImageView) view
                .findViewById(R.id.account_contact_list_activity_title_layout_create_btn);
		createButton.setOnClickListener(this);
		titleLayout = (RelativeLayout) view
                .findViewById(R.id.account_contact_list_activity_title_layout);
		searchButton = (ImageView) titleLayout
                .findViewById(R.id.account_contact_list_activity_title_layout_search_btn);
		searchButton.setOnClickListener(this);
		queryConditionLayout = (LinearLayout) titleLayout
                .findViewById(R.id.account_contact_list_activity_title_layout_query_condition_lay);
		queryConditionLayout.setOnClickListener(this);
		queryConditionText = (TextView) titleLayout
                .findViewById(R.id.account_contact_list_activity_title_layout_query_condition_lay_selector_name);
		// The quick-filter selector starts at 'all', which matches an empty filter label.
		queryConditionLayout.setVisibility(View.VISIBLE);
		queryConditionText.setText(LanguageManager.translate("all"));

		informStyleLayout = (LinearLayout) view
                .findViewById(R.id.event_list_inform_style_lay);

		contactTabLayout = (RelativeLayout) view
                .findViewById(R.id.account_contact_list_activity_viewpager_title_contact);
		contactTabLayout.setOnClickListener(this);
		accountTabLayout = (RelativeLayout) view
                .findViewById(R.id.account_contact_list_activity_viewpager_title_account);
		accountTabLayout.setOnClickListener(this);
		contactUnderline = (TextView) view
                .findViewById(R.id.account_contact_list_activity_viewpager_title_contact_underline);
		accountUnderline = (TextView) view
                .findViewById(R.id.account_contact_list_activity_viewpager_title_account_underline);
		firstTitle = (TextView) view
                .findViewById(R.id.account_contact_list_activity_viewpager_first_title);
		secondTitle = (TextView) view
                .findViewById(R.id.account_contact_list_activity_viewpager_second_title);

		orderByButton = (RelativeLayout) view
                .findViewById(R.id.account_contact_list_activity_orderby_btn);
		orderByButton.setOnClickListener(this);
		orderByText = (TextView) view
                .findViewById(R.id.account_contact_list_activity_orderby_btn_txt);
		filterButton = (RelativeLayout) view
                .findViewById(R.id.account_contact_list_activity_filter_btn);
		filterButton.setOnClickListener(this);
		filterButtonText = (TextView) view
                .findViewById(R.id.account_contact_list_activity_filter_btn_txt);
		filterButtonText.setText(LanguageManager.translate("screeningCondition"));

		fastPositionName = (TextView) view
                .findViewById(R.id.account_contact_list_activity_fast_position_name);
		accountViewPager = (RelativeLayout) view
                .findViewById(R.id.account_contact_list_activity_account_viewpager);
		accountExpandableList = (XExpandableListView) view
                .findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		accountSideBar = (SideBar) view
                .findViewById(R.id.account_contact_list_activity_account_list_sidebar);

		contactViewPager = (RelativeLayout) view
                .findViewById(R.id.account_contact_list_activity_contact_viewpager);
		contactListView = (XListView) view
                .findViewById(R.id.account_contact_list_activity_contact_listview);
		contactSideBar = (SideBar) view
                .findViewById(R.id.account_contact_list_activity_contact_list_sidebar);

		// One-shot listener: after the first layout pass the root has its real height, so the
		// filter popup is resized to that height minus the title bar, and the listener removes
		// itself. It relies on initFilterPanel having created the popup and measured
		// titleBarHeight in onActivityCreated.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						filterPopupWindow.setHeight(rootLayout.getHeight()
								- titleBarHeight);
						rootLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		// The flag lets the first list reply, on either tab, dismiss this dialog exactly once.
		DialogUtils.showLoading(hostActivity).show();
		loadingShown = true;
		readIntentExtras();
		// Named filters arrive in the background; until they do, the query menu offers only the
		// built-in labels.
		loadMobileListFilters();
	}

	/**
	 * Reads the entry flag and whether the contact tab may be shown; both stay at their defaults
	 * if the host is already finishing.
	 */
	private void readIntentExtras() {
		if (!getActivity().isFinishing()) {
			entryFlag = getActivity().getIntent().getStringExtra("flag");
			readContactFlag = getActivity().getIntent().getBooleanExtra(
					"isReadContact", false);
		}
	}

	/**
	 * Preferences are opened here because loadOrderBy needs them, and the sort mode must be known
	 * before any list request builds its criteria.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		viewPagerIndexPrefs = hostActivity.getSharedPreferences(
				"currentViewPagerIndex", CRMActivity.MODE_PRIVATE);
		viewPagerIndexEditor = viewPagerIndexPrefs.edit();
		searchFieldsPrefs = hostActivity.getSharedPreferences(
				"SearchFieldsInMobile", CRMActivity.MODE_PRIVATE);
		searchFieldsEditor = searchFieldsPrefs.edit();

		orderByMode = loadOrderBy();

		// Account entry: the contact tab is hidden unless the caller allowed reading contacts. The
		// account layout request is the primary one and loads the list when it returns; the
		// contact request only collects that entity's layout.
		if ("client".equals(entryFlag)) {
			currentEntity = accountEntity;
			currentTabIndex = 0;
			if (!readContactFlag) {
				contactTabLayout.setVisibility(View.GONE);
			}
			showTabContent(true);
			queryLayoutSection(accountEntity, true, false);
			queryLayoutSection(contactEntity, false, true);
		} else if ("contacter".equals(entryFlag)) {
			// Contact entry: the roles are swapped, so the contact layout reply starts the contact
			// list load.
			currentEntity = contactEntity;
			currentTabIndex = 1;
			showTabContent(false);
			queryLayoutSection(contactEntity, false, false);
			queryLayoutSection(accountEntity, true, true);
		} else if ("thisweekGuests".equals(entryFlag)) {
			// Weekly-new-accounts entry: the week filter is stored as the account quick filter
			// with a non-empty label, the pair buildCriteria needs to include it. The week flag
			// also makes loads skip the high-sea restriction.
			currentEntity = accountEntity;
			currentTabIndex = 0;
			informStyleLayout.setVisibility(View.GONE);
			queryConditionText
					.setText(LanguageManager.translate("newAccountWeek"));
			newAccountWeekFilter = LanguageManager.translate("newAccountWeek");
			accountFilterLabel = LanguageManager.translate("newAccountWeek");
			currentFilterCriteria = "(1=1)  AND ({YEARWEEK(date_format(}createdOn{,'%Y-%m-%d'),1) = YEARWEEK(now(),1)})";
			putOwnFilter(accountEntity, currentFilterCriteria);
			queryLayoutSection(accountEntity, true, false);
			queryLayoutSection(contactEntity, false, true);
		}

		// The create flags and the filter popup are set up last. initFilterPanel with changeTab
		// false is the call that creates the popup the layout listener resizes.
		checkCreatePrivileges();
		initFilterPanel(0, false);
	}

	/**
	 * Requests one record of the entity's customizable list view only to read its layout section.
	 * On success with rows, it stores the section, sets the has-layout flag and extends the field
	 * list. When isExtensionFild is false, it then loads the current tab's list whether or not the
	 * layout came back; onFailure does the same.
	 */
	protected void queryLayoutSection(final String mEntityName,
			final boolean isAccount, final boolean isExtensionFild) {
		// maxResults 1 keeps the reply small; the records themselves are not used.
		RequestParams requestParams = new RequestParams();
		requestParams.put("entityName", mEntityName);
		requestParams.put("criteria", " (1=1) order by createdOn desc");
		requestParams.put("firstResult", 0);
		requestParams.put("maxResults", 1);

		HttpUtils.sendRequest("mobileApp/queryCustomizableListView",
				requestParams, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.log("response:", response);
						if (JsonUtils.isJson(response)) {
							if (!JsonUtils.isErrorResponse(response)
									&& !JsonUtils.hasKey(response, "layoutError")) {
                                CustomizableLayoutSection rsLayoutSection = JsonUtils
                                        .parseLayoutData(response).getSection();
								// A section with no rows leaves the has-layout flag false, so
								// loads keep the base field list.
								if (rsLayoutSection.getRows().size() == 0) {
									ToastUtils.showToast(getActivity(), LanguageManager.translate("checkIfThelayoutComplted"));
								} else {
									// Example: rows holding cells 'industry' and 'city' give
									// '@@@industry@@@city', which is appended to the base list.
									String rsExtensionField = "";
									for (Row row : rsLayoutSection.getRows()) {
										for (Cell cell : row.getCells()) {
											rsExtensionField = rsExtensionField
                                                    + "@@@" + cell.getName();
										}
									}
									if (isAccount) {
										accountHasLayout = true;
										accountLayoutSection = rsLayoutSection;
										accountFieldNamesWithLayout = accountFieldNamesWithLayout
                                                + rsExtensionField;
									} else {
										contactHasLayout = true;
										contactLayoutSection = rsLayoutSection;
										contactFieldNamesWithLayout = contactFieldNamesWithLayout
                                                + rsExtensionField;
									}

								}
							}
						}
						// Only the primary call starts a load, so the list is requested once even
						// though two layout requests are in flight.
						if (!isExtensionFild) {
							if (accountEntity.equals(currentEntity)) {
								// A null letter makes buildCriteria return the base clause plus
								// any active filters.
								loadAccountList(buildCriteria((String) null), false,
										false);
							} else if (contactEntity.equals(currentEntity)) {
								loadContactList(defaultContactCriteria, false,
										false);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// The list still loads after a failed layout request, using the base field
						// list.
						if (!isExtensionFild) {
							if (accountEntity.equals(currentEntity)) {
								loadAccountList(buildCriteria((String) null), false,
										false);
							} else if (contactEntity.equals(currentEntity)) {
								loadContactList(defaultContactCriteria, false,
										false);
							}
						}
					}

				});
	}

	/**
	 * Wires the account side bar. In name sort, a touched letter reloads the list with a quickCode
	 * prefix condition, replacing its rows. In 'customersFilter' mode it scrolls to the first row
	 * of that letter's section; in the time sorts it does nothing.
	 */
	private void setupAccountSideBar() {
		accountSideBar.setTextView(fastPositionName);
		accountSideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (orderByMode.equals("customersFilter")) {
					int position = accountAdapter.getPositionForSection(s
							.charAt(0));
					// -1 means no row starts with the letter, so the list stays where it is.
					if (position != -1) {
						accountExpandableList.setSelection(position);
					}
				} else if (orderByMode.equals("sortByName")) {
					loadAccountList(buildCriteria(s), true, false);
				}
			}
		});
	}

	/**
	 * Same letter handling as the account side bar, for the contact list.
	 */
	private void setupContactSideBar() {
		contactSideBar.setTextView(fastPositionName);
		contactSideBar
				.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						LogUtils.log("sssssss", "" + s.toString());
						if (orderByMode.equals("customersFilter")) {
							int position = contactAdapter.getPositionForSection(s
									.charAt(0));
							if (position != -1) {
								contactListView.setSelection(position);
							}
						} else if (orderByMode.equals("sortByName")) {
							loadContactList(buildCriteria(s), true, false);
						}
					}
				});
	}

	/**
	 * Sends one page request for accounts. isSearch false is a first load that builds a fresh
	 * adapter. isSearch true updates the existing adapter through appendAccountResults, where
	 * isExtensionField true appends the next page and false replaces the rows.
	 */
	private void loadAccountList(String defaultCriteria, final boolean isSearch,
			final boolean isExtensionField) {

		// List widget options are set on every call, so even the first load installs this fragment
		// as the pull listener.
		accountExpandableList.setGroupIndicator(null);
		if (!hostActivity.isFinishing()) {
			accountExpandableList.setChildDivider(hostActivity.getResources()
					.getDrawable(R.drawable.expandableListViewChildDivider));
		}
		accountExpandableList.setPullRefreshEnable(true);
		accountExpandableList.setPullLoadEnable(true);
		accountExpandableList.setXListViewListener(this);

		String criteria = defaultCriteria;
		// Only the marker string is rewritten; any other criteria, such as one from buildCriteria,
		// already carries its order clause.
		if (defaultAccountCriteria.equals(criteria)) {
			if ("sortByName".equals(orderByMode)) {
				criteria = defaultAccountOrderClause;
			} else if ("sortByCreatedOn".equals(orderByMode)) {
				criteria = accountCreatedOrderClause;
			} else if ("sortByLastTime".equals(orderByMode)) {
				criteria = accountModifiedOrderClause;
			}
		}

		// The offset is read from accountPageOffset, which the refresh and load-more runnables set
		// before calling here.
		accountParams.put("firstResult", String.valueOf(accountPageOffset));
		accountParams.put("maxResults", String.valueOf(accountPageSize));
		accountParams.put("entityName", accountEntity);
		if (accountHasLayout) {
			accountParams.put("fieldNames", accountFieldNamesWithLayout);
		} else {
			accountParams.put("fieldNames", accountFieldNames);
		}

		accountParams.put("criteria", criteria);

		// Weekly-new-accounts mode asks the server not to filter out pool accounts, matching the
		// clause buildCriteria drops in that mode.
		if (LanguageManager.translate("newAccountWeek").equals(newAccountWeekFilter)) {
			accountParams.put("isFilteringHighSeasForAccount", false);
		} else {
			accountParams.put("isFilteringHighSeasForAccount", true);
		}

		HttpUtils.sendRequest("mobileApp/queryListView", accountParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {

						// This runs before the error check, so an error reply also closes the
						// loading dialog.
						if (loadingShown) {
							DialogUtils.dismissLoading();
							loadingShown = false;
						}

						if (JsonUtils.isErrorResponse(response)) {
							ToastUtils.showToast(hostActivity,
									JsonUtils.getErrorMessage(response, ""));
							// A failed load-more gives back the page it claimed, so the next pull
							// asks for the same page again; for example, 40 drops back to 20.
							if (isExtensionField) {
								accountPageOffset -= accountPageSize;
							}
							finishAccountRefresh();
						} else {
							LogUtils.log("response", response);
                            DynamicAccountExpandableListViewJsonEntity jsonData = JsonUtils
                                    .parseAccountExpandableListData(response);
							
							// The sort label and side bar follow orderByMode on every reply,
							// because letter jumps only make sense for name order.
							if ("sortByCreatedOn".equals(orderByMode)) {
								orderByText.setText(LanguageManager.translate("creatTime"));
								accountSideBar.setVisibility(View.GONE);
							} else if ("sortByLastTime".equals(orderByMode)) {
								orderByText.setText(LanguageManager.translate("updateTime"));
								accountSideBar.setVisibility(View.GONE);
							} else {
								orderByText.setText(LanguageManager.translate("sortByPinyin"));
								accountSideBar.setVisibility(View.VISIBLE);
							}

							if (isSearch) {
								appendAccountResults(isExtensionField, jsonData);
							} else {
								// accountList refers to the same list as jsonData's data, so the
								// in-place name sort below reorders both before the adapter is
								// attached.
								accountList = jsonData.getData();
								contactsByAccount = jsonData.getContacts();
								setupAccountAdapter(jsonData);
								if ("sortByName".equals(orderByMode)) {
									Collections.sort(jsonData.getData(),
											new FieldComparator("accountName"));
								}
								accountExpandableList
										.setAdapter(accountAdapter);
								// A first page shorter than the page size means nothing more
								// exists, so pull-up loading is switched off.
								if (accountList.size() < accountPageSize) {
									accountExpandableList.disableLoadMore();
								}
							}
						}
					}
				});
	}

	/**
	 * Builds the account adapter for a first load. A per-row hook paints the row colour, shows the
	 * contact count and pool badge, and draws the layout section. The contacts icon toggles the
	 * group, and a row click opens either the pool record or the account home page.
	 */
	private void setupAccountAdapter(final DynamicAccountExpandableListViewJsonEntity jsonData) {
		// Field handed to the adapter along with the sort-letter view id; it stays accountName
		// when the mode matches none of the three.
		String defaultOrderField = "accountName";
		if ("sortByName".equals(orderByMode)) {
			defaultOrderField = "accountName";
		} else if ("sortByCreatedOn".equals(orderByMode)) {
			defaultOrderField = "createdOn";
		} else if ("sortByLastTime".equals(orderByMode)) {
			defaultOrderField = "lastTime";
		}

		OnGetViewListener2 viewListener = new OnGetViewListener2() {
			@Override
            public void onGetView(final int position, View convertView,
                                     ViewGroup parent, Map<String, String> dataMapObj) {

				GoogleIconTextView account_list_contacts = (GoogleIconTextView) convertView
						.findViewById(R.id.AccountDLV$account_contact_list_activity_account_list_contacts);
				RelativeLayout AccountDLVAccountData = (RelativeLayout) convertView
						.findViewById(R.id.AccountDLVAccountData);
				TextView tvContactNum = (TextView) convertView
						.findViewById(R.id.AccountDLV$tvContactNum);
				TextView tvOwningHighSea = (TextView) convertView
						.findViewById(R.id.AccountDLV$tvOwningHighSea);
				LogUtils.log("dataMapObj", "" + dataMapObj);

				// BEGIN 变色
				if (dataMapObj.containsKey("ROW_STYLE")) {
					String row_style = dataMapObj.get("ROW_STYLE");
					if (!"".equals(row_style)) {
						// parseColor accepts forms such as '#RRGGBB'; a non-empty value it cannot
						// parse throws IllegalArgumentException.
						AccountDLVAccountData.setBackgroundColor(Color
								.parseColor(row_style));
					} else {
						// Rows with an empty or missing style are reset to white, which also
						// clears any colour a recycled row carries.
						AccountDLVAccountData.setBackgroundColor(Color
								.parseColor("#FFFFFF"));
					}
				} else {
					AccountDLVAccountData.setBackgroundColor(Color
							.parseColor("#FFFFFF"));
				}
				// END 变色

				if ("0".equals(dataMapObj.get("contactNum"))) {
					// Only the exact string '0' hides the contact icon and count; a missing value
					// shows them.
					account_list_contacts.setVisibility(View.INVISIBLE);
					tvContactNum.setVisibility(View.INVISIBLE);
				} else {
					account_list_contacts.setVisibility(View.VISIBLE);
					tvContactNum.setVisibility(View.VISIBLE);
				}

				// A non-empty owningHighSea value marks a pool account and shows the translated
				// 'accountPool' badge.
				if (dataMapObj.get("owningHighSea") != null
						&& !"".equals(dataMapObj.get("owningHighSea"))) {
					tvOwningHighSea.setVisibility(View.VISIBLE);
					tvOwningHighSea.setText(LanguageManager.translate("accountPool"));
					GradientDrawable background = (GradientDrawable) tvOwningHighSea
							.getBackground();
					// The badge background must be a GradientDrawable for this cast to succeed.
					background.setColor(getResources().getColor(
							R.color.baby_blue));
				}

				if (accountHasLayout) {
					LinearLayout accoutn_contact_layout_section = (LinearLayout) convertView
							.findViewById(R.id.AccountDLV$account_contact_layout_section);
					// convertView may be recycled, so its old layout rows are removed before new
					// ones are added.
					accoutn_contact_layout_section.removeAllViews();
					boolean isShowFieldName = "true".equals(accountLayoutSection
                                    .getIsShowFieldName()) ? true : false;
					for (Row r : accountLayoutSection.getRows()) {
						// Rows without cells are skipped, so they take no space in the item.
						if (r.getCells().size() > 0) {
							View layoutItemView = buildLayoutRow(
									r.getCells(), isShowFieldName,
									dataMapObj);
							accoutn_contact_layout_section
									.addView(layoutItemView);
						}
					}
				}
			}
		};

		accountAdapter = new AccountExpandableAdapter(
				hostActivity,
				jsonData,
				"AccountDLV$",
				R.layout.account_contact_list_activity_account_listview_item_view,
				defaultOrderField, "AccountDLV$tvSortLetter");
		accountAdapter.setOnGetViewListener(viewListener);

		// Keys are the prefixed view id names the adapter matches against the item's child views.
		Map<String, ItemClickListener> viewHandlers = new HashMap<String, ItemClickListener>();
		viewHandlers
				.put("AccountDLV$account_contact_list_activity_account_list_contacts",
						new AccountFoldHandler());
		accountAdapter.setChildClickListeners(viewHandlers);

		accountAdapter.setOnItemClickListener(new ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> dataMapObj) {
				// Pool accounts open the generic home page under the entity name 'AccountPool';
				// other accounts open read-only. Both use request code 2012, and a result code
				// 2011 triggers reloadAfterChange.
				if (dataMapObj.get("owningHighSea") != null
						&& !"".equals(dataMapObj.get("owningHighSea"))) {
					Intent intent = new Intent(hostActivity,
							GenericHomePageActivity.class);
					intent.putExtra("entityId", dataMapObj.get("accountId"));
					intent.putExtra("entityName", "AccountPool");
					startActivityForResult(intent, 2012);
				} else {
					Intent intent = new Intent(hostActivity,
							AccountHomePageActivity.class);
					intent.putExtra("accountId", dataMapObj.get("accountId"));
					intent.putExtra("accountName",dataMapObj.get("accountName"));
					intent.putExtra("pageStatus", "READONLYPAGE");
					startActivityForResult(intent, 2012);
					ActivityTransitions.applyEnterAnimation(hostActivity);
				}
			}
		});
	}

	/**
	 * Fills a two-slot item from one layout row, picking each cell's slot by its position in the
	 * row, skipped cells included. For cells picture, name, phone: the picture at position 0 is
	 * skipped, name goes to the second slot, and phone at position 2 is not shown. Cells past the
	 * second position are never drawn.
	 */
	private View buildLayoutRow(List<Cell> rowCells,
			boolean isShowFieldName, Map<String, String> dataObj) {
		View rsView = LayoutInflater.from(getActivity()).inflate(R.layout.account_contact_list_layout_item_view, null);
		TextView label1 = (TextView) rsView
				.findViewById(R.id.account_contact_list_layout_item_view_label1);
		TextView value1 = (TextView) rsView
				.findViewById(R.id.account_contact_list_layout_item_view_value1);
		TextView label2 = (TextView) rsView
				.findViewById(R.id.account_contact_list_layout_item_view_label2);
		TextView value2 = (TextView) rsView
				.findViewById(R.id.account_contact_list_layout_item_view_value2);

		int index = 0;
		for (Cell cell : rowCells) {
			String fieldName = cell.getName();
			String label = cell.getLabel();
			String fieldType = cell.getType();

			// 去掉图片与附件的显示
			if (StringUtils2.isEmpty(fieldType)
					|| "picture".equals(fieldType)
					|| "attachment".equals(fieldType)) {
				// Cells with no type, pictures and attachments show nothing but still use up their
				// position.
				index++;
				continue;
			}

			if (index == 0) {
				// Labels appear only when the layout asks for field names; otherwise they keep the
				// item layout's own visibility.
				if (isShowFieldName) {
					label1.setVisibility(View.VISIBLE);
					label1.setText(label);
				}
				value1.setVisibility(View.VISIBLE);
				value1.setText(dataObj.get(fieldName));
			} else if (index == 1) {
				if (isShowFieldName) {
					label2.setVisibility(View.VISIBLE);
					label2.setText(label);
				}
				value2.setVisibility(View.VISIBLE);
				value2.setText(dataObj.get(fieldName));
			}

			index++;
		}
		return rsView;
	}

	/**
	 * Applies a reply that reuses the current adapter. isExtensionField true appends a load-more
	 * page to accountList and contactsByAccount; false replaces both, as after a refresh, letter
	 * jump, filter or sort change. A null reply or null data only shows the no-data toast.
	 */
	private void appendAccountResults(boolean isExtensionField, 
			DynamicAccountExpandableListViewJsonEntity rs) {
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		if (rs != null && rs.getData() != null) {
			dataList = rs.getData();
			if (dataList.size() < 1) {
				ToastUtils.showToast(getActivity(), LanguageManager.translate("noMore"));
			}
			// The literal 20 equals the default page size: a full page of 20 enables load-more,
			// and a page of 7 disables it.
			if (dataList.size() < 20) {
				accountExpandableList.disableLoadMore();
			} else {
				accountExpandableList.enableLoadMore();
			}
			if (isExtensionField) {
				// New rows and their contact lists are merged in. In name sort the whole list is
				// re-sorted, so appended rows take their alphabetical place.
				accountList.addAll(dataList);
				contactsByAccount.putAll(rs.getContacts());
				if ("sortByName".equals(orderByMode)) {
					Collections.sort(accountList, new FieldComparator(
							"accountName"));
				}
				accountAdapter.setNewData(accountList,
						contactsByAccount);
				finishAccountRefresh();
				// Disabling again after finishAccountRefresh keeps load-more off when the last
				// page came back short.
				if (dataList.size() < accountPageSize) {
					accountExpandableList.disableLoadMore();
				}
			} else {
				ToastUtils.showToast(getActivity(), LanguageManager.translate("isNewest"));
				// Replace path: the old rows are dropped and the list restarts from this page.
				accountList = dataList;
				contactsByAccount = rs.getContacts();
				if ("sortByName".equals(orderByMode)) {
					Collections.sort(accountList, new FieldComparator(
							"accountName"));
				}
				accountAdapter.setNewData(accountList,
						contactsByAccount);
				finishAccountRefresh();
				// Exactly one full page means another page may follow.
				if (dataList.size() == accountPageSize) {
					accountExpandableList.enableLoadMore();
				}
			}

		} else {
			ToastUtils.showToast(hostActivity, LanguageManager.translate("temporarilyNoData"));
		}
	}


	/**
	 * Contact counterpart of loadAccountList, with the same isSearch and isExtensionField meaning
	 * and the same offset rollback on error, but without the high-sea flag.
	 */
	private void loadContactList(String defaultCriteria, final boolean isSearch,
			final boolean isExtensionField) {
		String criteria = defaultCriteria;
		// Example: with sort mode 'sortByCreatedOn', the marker becomes ' (1=1) order by createdOn
		// desc'.
		if (defaultContactCriteria.equals(criteria)) {
			if ("sortByName".equals(orderByMode)) {
				criteria = " (1=1) order by contactName asc";
			} else if ("sortByCreatedOn".equals(orderByMode)) {
				criteria = " (1=1) order by createdOn desc";
			} else if ("sortByLastTime".equals(orderByMode)) {
				criteria = " (1=1) order by modifiedOn desc";
			}
		}

		contactListView.setPullRefreshEnable(true);
		contactListView.setPullLoadEnable(true);
		contactListView.setXListViewListener(this);

		contactParams
                .put("firstResult", String.valueOf(contactPageOffset));
		contactParams.put("maxResults", String.valueOf(contactPageSize));
		contactParams.put("entityName", contactEntity);
		if (contactHasLayout) {
			contactParams.put("fieldNames", contactFieldNamesWithLayout);
		} else {
			contactParams.put("fieldNames", contactFieldNames);
		}

		contactParams.put("criteria", criteria);

		HttpUtils.sendRequest("mobileApp/queryListView",
				contactParams, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (loadingShown) {
							DialogUtils.dismissLoading();
							loadingShown = false;
						}

						if (JsonUtils.isErrorResponse(response)) {
							ToastUtils.showToast(hostActivity,
									JsonUtils.getErrorMessage(response, ""));
							// Returns the page claimed by a failed load-more.
							if (isExtensionField) {
								contactPageOffset -= contactPageSize;
							}
							finishContactRefresh();
						} else {
							LogUtils.log("contactListData", response);

                            DynamicListViewJsonEntity contactListData = JsonUtils
                                    .parseListViewData(response);
							if ("sortByCreatedOn".equals(orderByMode)) {
								orderByText.setText(LanguageManager.translate("creatTime"));
								contactSideBar.setVisibility(View.GONE);
							} else if ("sortByLastTime".equals(orderByMode)) {
								orderByText.setText(LanguageManager.translate("updateTime"));
								contactSideBar.setVisibility(View.GONE);
							} else {
								orderByText.setText(LanguageManager.translate("sortByPinyin"));
								contactSideBar.setVisibility(View.VISIBLE);
							}

							if (isSearch) {
								appendContactResults(isExtensionField, contactListData);
							} else {
								// contactList shares the reply's list, so the name sort below also
								// orders contactList before the adapter is set.
								contactList = contactListData.getData();
								setupContactAdapter(contactListData);
								if ("sortByName".equals(orderByMode) && contactListData != null
										&& contactListData.getData() != null) {
									Collections.sort(contactListData.getData(),
											new FieldComparator("contactName"));
								}
								contactListView.setAdapter(contactAdapter);
								// A short first page turns load-more off.
								if (contactList.size() < contactPageSize) {
									contactListView.disableLoadMore();
								}
							}
						}
					}
				});
	}


	/**
	 * Builds the contact adapter for a first load. The row hook applies the colour and layout
	 * section, and the item handlers cover the dial icon and the account name.
	 */
	private void setupContactAdapter(final DynamicListViewJsonEntity listData) {
		String defaultOrderField = "contactName";
		if ("sortByName".equals(orderByMode)) {
			defaultOrderField = "contactName";
		} else if ("sortByCreatedOn".equals(orderByMode)) {
			defaultOrderField = "createdOn";
		} else if ("sortByLastTime".equals(orderByMode)) {
			defaultOrderField = "lastTime";
		}

		OnGetViewListener2 viewListener = new OnGetViewListener2() {
			@Override
            public void onGetView(final int position, View convertView,
                                     ViewGroup parent, Map<String, String> dataMapObj) {

				RelativeLayout contactContentContainerLay = (RelativeLayout) convertView
						.findViewById(R.id.contact_content_container_lay);
				// Same ROW_STYLE rule as account rows: a non-empty value is parsed as a colour,
				// and anything else resets to white.
				if (dataMapObj.containsKey("ROW_STYLE")) {
					String row_style = dataMapObj.get("ROW_STYLE");
					if (!"".equals(row_style)) {
						contactContentContainerLay.setBackgroundColor(Color
								.parseColor(row_style));
					} else {
						contactContentContainerLay.setBackgroundColor(Color
								.parseColor("#FFFFFF"));
					}
				} else {
					contactContentContainerLay
							.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}

				if (contactHasLayout) {
					LinearLayout contact_layout_section = (LinearLayout) convertView
							.findViewById(R.id.ContactDLV$account_contact_layout_section);
					// Clears rows left on a recycled view before adding the current item's rows.
					contact_layout_section.removeAllViews();
					boolean isShowFieldName = "true".equals(contactLayoutSection
                                    .getIsShowFieldName()) ? true : false;
					for (Row r : contactLayoutSection.getRows()) {
						if (r.getCells().size() > 0) {
							View layoutItemView = buildLayoutRow(
									r.getCells(), isShowFieldName,
									dataMapObj);
							contact_layout_section.addView(layoutItemView);
						}
					}
				}
			}
		};

		contactAdapter = new DynamicListViewAdapter(
				hostActivity,
				listData,
				"ContactDLV$",
				R.layout.account_contact_list_activity_contact_listview_item_view,
				defaultOrderField, "ContactDLV$tvSortLetter");
		contactAdapter.setOnGetViewListener(viewListener);

		setupContactItemHandlers(contactAdapter);
		contactAdapter.setOnItemClickListener(new ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> dataMapObj) {
				// In contact rows, 'accountId' holds the account's display name and
				// 'accountId-value' its id, which is why the id extra reads the '-value' key.
				String contactId = dataMapObj.get("contactId");
				String contactName = dataMapObj.get("contactName");
				String accountId = dataMapObj.get("accountId-value");
				String accountName = dataMapObj.get("accountId");

				Intent intent = new Intent(hostActivity,
						ContactHomePageActivity.class);
				intent.putExtra("contactId", contactId);
				intent.putExtra("contactName", contactName);
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				intent.putExtra("pageStatus", "READONLYPAGE");
				// Request code 2014; a result code 2013 reloads the list.
				startActivityForResult(intent, 2014);
				ActivityTransitions.applyEnterAnimation(hostActivity);
			}
		});
	}

	/**
	 * Contact counterpart of appendAccountResults, with the same page-size rules; only the contact
	 * list is merged or replaced.
	 */
	private void appendContactResults(boolean isExtensionField, 
			DynamicListViewJsonEntity rs) {
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		if (rs != null && rs.getData() != null) {
			dataList = rs.getData();
			if (dataList.size() < 1) {
				ToastUtils.showToast(getActivity(), LanguageManager.translate("noMore"));
			}
			// The same literal 20, matching the default contact page size, decides whether
			// load-more stays on.
			if (dataList.size() < 20) {
				contactListView.disableLoadMore();
			} else {
				contactListView.enableLoadMore();
			}
			if (isExtensionField) {
				// Appended rows are re-sorted with the rest in name sort.
				contactList.addAll(dataList);
				if ("sortByName".equals(orderByMode)) {
					Collections.sort(contactList, new FieldComparator(
							"contactName"));
				}
				contactAdapter.setNewData(contactList);
				finishContactRefresh();
				if (dataList.size() < contactPageSize) {
					contactListView.disableLoadMore();
				}
			} else {
				ToastUtils.showToast(getActivity(), LanguageManager.translate("isNewest"));
				contactList = dataList;
				if ("sortByName".equals(orderByMode)) {
					Collections.sort(contactList, new FieldComparator(
							"contactName"));
				}
				contactAdapter.setNewData(contactList);
				finishContactRefresh();
				if (dataList.size() == contactPageSize) {
					contactListView.enableLoadMore();
				}
			}
		} else {
			ToastUtils.showToast(hostActivity, LanguageManager.translate("temporarilyNoData"));
		}
	}

	/**
	 * The account list and the contact list both report to this page under the same names; the
	 * list shown (by the current entity) is the one that asked.
	 */
	@Override
	public void onRefresh() {
		if (accountEntity.equals(currentEntity)) {
			onExpandableRefresh();
		} else {
			onListRefresh();
		}
	}

	/**
	 * Dispatches the pull-up the same way onRefresh dispatches pull-down.
	 */
	@Override
	public void onLoadMore() {
		if (accountEntity.equals(currentEntity)) {
			onExpandableLoadMore();
		} else {
			onListLoadMore();
		}
	}

	/**
	 * After a two-second delay, resets the account offset to 0 and reloads through the replace
	 * path, keeping the current sort, quick filter and advanced filter.
	 */
	public void onExpandableRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				accountParams.remove("firstResult");
				accountPageOffset = 0;
				accountParams.put("firstResult",
						String.valueOf(accountPageOffset));
				loadAccountList(buildCriteria((String) null),
						true, false);
			}
		}, 2 * 1000);
	}

	/**
	 * After a two-second delay, moves the offset one page ahead (for example, 0 to 20) and loads
	 * that page for appending; an error reply moves it back.
	 */
	public void onExpandableLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				accountPageOffset += accountPageSize;
                accountParams.remove("firstResult");
                accountParams.put("firstResult", String
                        .valueOf(accountPageOffset));
                loadAccountList(buildCriteria((String) null),
                        true, true);
			}
		}, 2 * 1000);
	}


	/**
	 * Contact version of onExpandableRefresh.
	 */
	public void onListRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contactParams.remove("firstResult");
				contactPageOffset = 0;
				contactParams.put("firstResult",
						String.valueOf(contactPageOffset));
				loadContactList(buildCriteria((String) null),
						true, false);
			}
		}, 2 * 1000);
	}

	/**
	 * Contact version of onExpandableLoadMore.
	 */
	public void onListLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contactPageOffset += contactPageSize;
                contactParams.remove("firstResult");
                contactParams.put("firstResult", String
                        .valueOf(contactPageOffset));
                loadContactList(buildCriteria((String) null),
                        true, true);
			}
		}, 2 * 1000);
	}

	/**
	 * Stops both pull indicators, whichever was running, and stamps the current time.
	 */
	private void finishContactRefresh() {
		contactListView.stopRefresh();
		contactListView.stopLoadMore();
		contactListView.setRefreshTime(DateUtils2
                .formatMinute(new Date()));
	}

	private void finishAccountRefresh() {
		accountExpandableList.stopRefresh();
		accountExpandableList.stopLoadMore();
		accountExpandableList.setRefreshTime(DateUtils2
                .formatMinute(new Date()));
	}

	/**
	 * Handles the header and toolbar buttons by view id; ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_contact_list_activity_viewpager_title_account:
			switchTab(0);
			break;
		case R.id.account_contact_list_activity_viewpager_title_contact:
			switchTab(1);
			break;
		case R.id.account_contact_list_activity_orderby_btn:
			showSortMenu(v);
			break;
		case R.id.account_contact_list_activity_filter_btn:
			// Dims the window to 30% while the popup is up; the popup's dismiss listener restores
			// full opacity.
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = 0.3f;
			getActivity().getWindow().setAttributes(lp);
			// Shown at the right edge, directly below the title bar and status bar, matching the
			// height computed for it.
			filterPopupWindow.showAtLocation(
					(View) getView().findViewById(R.id.account_contact_list_activity_layout),
					Gravity.RIGHT | Gravity.TOP, 0, titleBarHeight
							+ getStatusBarHeight());
			break;
		case R.id.account_contact_list_activity_title_layout_search_btn:
			// The search screen is started without a result, so its edits do not reload this list.
			Intent intent = new Intent(v.getContext(),
					AccountContactSearchActivity.class);
			intent.putExtra("entity", currentEntity);
			v.getContext().startActivity(intent);
			ActivityTransitions.applyEnterAnimation(hostActivity);
			break;
		case R.id.account_contact_list_activity_title_layout_create_btn:
			showCreateMenu(v);
			break;
		case R.id.account_contact_list_activity_title_layout_back_btn:
			hostActivity.finish();
			break;
		// Opens the quick-filter selector for the current tab.
		case R.id.account_contact_list_activity_title_layout_query_condition_lay:
			showQueryConditionMenu(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Ignores taps on the tab already shown. Otherwise it records the index, rebuilds the filter
	 * panel for the new tab, drops pick-list and lookup selections, restores the tab's
	 * quick-filter label, and loads the list as a first load with a new adapter. currentTabIndex
	 * must change first, because applyTabState derives currentEntity from it.
	 */
	private void switchTab(int index) {
		if (currentTabIndex != index) {
			currentTabIndex = index;
			// commit writes the index synchronously, before the load starts.
			viewPagerIndexEditor.putInt("pageIndex", index);
			viewPagerIndexEditor.commit();
			applyTabState(index);
			lookupSelectedIds.clear();
			selectedFilterClauses.clear();
			if (currentEntity.equals("Contact")) {
				if (!"".equals(contactFilterLabel)) {
					queryConditionText.setText(contactFilterLabel);
				} else {
					queryConditionText.setText(LanguageManager.translate("all"));
				}
				// The loading dialog is shown again so the new tab's first reply has one to
				// dismiss.
				DialogUtils.showLoading(hostActivity).show();
				loadingShown = true;
				loadContactList(buildCriteria((String) null), false, false);
			} else if (currentEntity.equals("Account")) {
				if (!"".equals(accountFilterLabel)) {
					queryConditionText.setText(accountFilterLabel);
				} else {
					queryConditionText.setText(LanguageManager.translate("all"));
				}
				DialogUtils.showLoading(hostActivity).show();
				loadingShown = true;
				loadAccountList(buildCriteria((String) null), false, false);
			}
		}
	}

	/**
	 * Resets the filter panel for the tab. The view maps are cleared because buildFilterFields
	 * refills them from the new panel; the popup gets new content, the visible list and side bar
	 * change, and the advanced filter and tinted filter button are reset.
	 */
	private void applyTabState(int index) {
		pickListContainers.clear();
		textFilterFields.clear();
		multiFilterFields.clear();
		startTimeFilterFields.clear();
		endTimeFilterFields.clear();
		startNumberFields.clear();
		endNumberFields.clear();
		lookupFilterFields.clear();
		initFilterPanel(index, true);
		if (index == 0) {
			showTabContent(true);
		} else {
			showTabContent(false);
		}
		filterButtonText.setTextColor(getResources().getColor(
				R.color.black));
		advancedFilterCriteria = "";
		// currentEntity is updated last, after initFilterPanel, so it follows the new
		// currentTabIndex.
		currentEntity = (currentTabIndex == 0) ? accountEntity : contactEntity;
	}

	/**
	 * INVISIBLE rather than GONE keeps both list containers in the layout while one is hidden. The
	 * side bar listener is installed for the tab being shown.
	 */
	private void showTabContent(boolean showAccount) {
		if (showAccount) {
			accountViewPager.setVisibility(View.VISIBLE);
			contactViewPager.setVisibility(View.INVISIBLE);
			accountUnderline.setVisibility(View.VISIBLE);
			contactUnderline.setVisibility(View.INVISIBLE);
			firstTitle.setTextColor(getResources().getColor(
					R.color.home_blue));
			secondTitle.setTextColor(getResources().getColor(
					R.color.black));
			setupAccountSideBar();
		} else {
			accountViewPager.setVisibility(View.INVISIBLE);
			contactViewPager.setVisibility(View.VISIBLE);
			accountUnderline.setVisibility(View.INVISIBLE);
			contactUnderline.setVisibility(View.VISIBLE);
			firstTitle.setTextColor(getResources().getColor(
					R.color.black));
			secondTitle.setTextColor(getResources().getColor(
					R.color.home_blue));
			setupContactSideBar();
		}
	}

	/**
	 * Natural height of the title bar, measured on the first initFilterPanel call and used for the
	 * popup height and vertical offset.
	 */
	private int titleBarHeight;

	/**
	 * Inflates a new filter panel and wires its buttons. The first call (changeTab false) measures
	 * the title bar and creates the popup; later calls only swap the popup's content.
	 * loadSearchFields then fills the panel for targetTab, possibly after a server reply.
	 */
	private void initFilterPanel(int targetTab, boolean changeTab) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(
				R.layout.generic_list_fragment_filter_activity, null);
		filterContentLayout = (LinearLayout) view
				.findViewById(R.id.generic_filter_activity_content);
		filterClearButton = (RelativeLayout) view
				.findViewById(R.id.generic_filter_activity_clear_btn);
		filterCancelButton = (RelativeLayout) view
				.findViewById(R.id.generic_filter_activity_cancel_btn);
		filterSureButton = (RelativeLayout) view
				.findViewById(R.id.generic_filter_activity_sure_btn);
		addFilterItemsButton = (RelativeLayout) view
				.findViewById(R.id.generic_filter_activity_add_filter_items);

		filterCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterPopupWindow.dismiss();
			}
		});
		filterClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear resets every input, returns to name sort, and reloads the tab with its
				// default marker criteria, which the load method turns into the name-order clause.
				// Emptying the label keeps the stored quick filter but stops buildCriteria from
				// using it.
				resetFilters();
				advancedFilterCriteria = "";
				orderByMode = "sortByName";
				if (currentTabIndex == 0) {
					accountSideBar.setVisibility(View.VISIBLE);
					accountPageOffset = 0;
					loadAccountList(defaultAccountCriteria, true, false);
					accountFilterLabel = "";
				} else {
					contactSideBar.setVisibility(View.VISIBLE);
					contactPageOffset = 0;
					loadContactList(defaultContactCriteria, true, false);
					contactFilterLabel = "";
				}
				orderByText.setText(LanguageManager.translate("sortByPinyin"));
				filterButtonText.setTextColor(getResources().getColor(
						R.color.black));
				queryConditionText.setText(LanguageManager.translate("all"));
				filterPopupWindow.dismiss();
			}
		});
		filterSureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm builds the advanced filter; the popup closes only when at least one
				// condition was entered.
				applyFilters();
			}
		});
		addFilterItemsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the shown and hidden field lists to the customizing screen under request
				// code 1001; onActivityResult saves its answer and rebuilds the panel.
				Intent intent = new Intent(hostActivity,
						CustomAddFilterItemsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("searchFieldsList",
						searchFieldsShown);
				bundle.putSerializable("noSearchFieldsList",
						searchFieldsHidden);
				boolean isAccountPage = currentTabIndex == 0 ? true : false;
				bundle.putBoolean("isAccountPage", isAccountPage);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				ActivityTransitions.applyEnterAnimation(hostActivity);
			}
		});

		// Only the first call creates the popup; later calls keep its size, listeners and dismiss
		// behaviour.
		if (!changeTab) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// UNSPECIFIED specs let the title bar report its natural height before any layout pass
			// has run.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			titleLayout.measure(widthSpec, heightSpec);
			titleBarHeight = titleLayout.getMeasuredHeight();

			// Width is the screen width less 100 pixels; height fills the screen below the title
			// bar and status bar. For example, 1080 by 1920 with a 144 title bar and a 72 status
			// bar gives 980 by 1704. The layout listener later corrects the height to the real
			// root height.
			filterPopupWindow = new PopupWindow(view, metrics.widthPixels - 100,
                    metrics.heightPixels - titleBarHeight
                            - getStatusBarHeight());
			// A background drawable is what lets an outside-touchable PopupWindow close on outside
			// touches on older platform versions.
			filterPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			filterPopupWindow.setOutsideTouchable(true);
			filterPopupWindow.setTouchable(true);
			filterPopupWindow.setFocusable(true);
			// ADJUST_PAN makes the popup pan rather than resize when the keyboard opens over its
			// inputs.
			filterPopupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			filterPopupWindow.setAnimationStyle(R.style.filter_view_anim_style);
			filterPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							WindowManager.LayoutParams lp = getActivity()
									.getWindow().getAttributes();
							lp.alpha = 1f;
							getActivity().getWindow()
									.setAttributes(lp);
						}
					});
		} else {
			filterPopupWindow.setContentView(view);
		}
		loadSearchFields(targetTab);
	}

	/**
	 * Builds the quick-filter labels: 'all', the week filter on the weekly entry, then the
	 * server's named filters for the current entity. The list is kept on the fragment so the click
	 * callback can map the position back to a label, and the current selector text marks the
	 * selected row.
	 */
	private void showQueryConditionMenu(View anchor) {
		ArrayList<String> quickActionLabels = new ArrayList<String>();
		AccountContactNewListFragment.this.quickActionLabels = new ArrayList<String>();
		quickActionLabels.add(LanguageManager.translate("all"));
		if ("thisweekGuests".equals(entryFlag)) {
			quickActionLabels
					.add(LanguageManager.translate("newAccountWeek"));
		}
		// Without server filters, or with none for this entity, only the built-in labels are
		// offered.
		if (mobileListFilters == null
				|| !mobileListFilters.containsKey(currentEntity)) {

		} else {
			for (MobileListFilter f : mobileListFilters.get(currentEntity)) {
				quickActionLabels.add(f.getName());
			}
		}
		AccountContactNewListFragment.this.quickActionLabels = quickActionLabels;
		Context context = anchor.getContext();
		String targetLabel = queryConditionText.getText().toString();
		QuickActionPopup2.showSelectableList(context, anchor, quickActionLabels,
				null, targetLabel, new com.popup.menu.listener.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						String clickLabel = AccountContactNewListFragment.this.quickActionLabels
								.get(position);
						// 'all' clears the week flag and applies an empty criteria with an empty
						// label, which turns the quick filter off.
						if (clickLabel.equals(LanguageManager.translate("all"))) {
							queryConditionText.setText(LanguageManager.translate("all"));
							newAccountWeekFilter = "";
							applyQueryCriteria("", "");
						} else if (clickLabel.equals(LanguageManager
								.translate("newAccountWeek"))) {
							queryConditionText.setText(LanguageManager
									.translate("newAccountWeek"));
							// The week flag is taken from the clicked row's tag, and buildCriteria
							// compares it with the translated 'newAccountWeek' label.
							newAccountWeekFilter = (String) view.getTag();
							applyQueryCriteria(LanguageManager.translate("newAccountWeek"),
                                    "(1=1)  AND ({YEARWEEK(date_format(}createdOn{,'%Y-%m-%d'),1) = YEARWEEK(now(),1)})");
						} else {
							// Named filters are matched by name; if several share the clicked
							// name, each is applied in turn and the last one wins.
							for (MobileListFilter mif : mobileListFilters
                                    .get(currentEntity)) {
								if (clickLabel.equals(mif.getName())) {
									queryConditionText.setText(mif.getName());
									newAccountWeekFilter = (String) view
                                            .getTag();
									applyQueryCriteria(mif.getName(),
                                            mif.getCriteria());
								}
							}
						}
					}
				});
	}

	/**
	 * Stores the chosen criteria as the current entity's quick filter, resets both offsets, and
	 * reloads the current tab through the replace path. The label is stored for the current tab
	 * only, and an empty one disables the filter.
	 */
	private void applyQueryCriteria(String rsFilterName, String rsFilterCriteria) {
		currentFilterCriteria = rsFilterCriteria;
		putOwnFilter(currentEntity, currentFilterCriteria);
		accountPageOffset = 0;
		contactPageOffset = 0;
		if ("Account".equals(currentEntity)) {
			accountFilterLabel = rsFilterName;
			loadAccountList(buildCriteria((String) null),
					true, false);
		} else if ("Contact".equals(currentEntity)) {
			contactFilterLabel = rsFilterName;
			loadContactList(buildCriteria((String) null),
					true, false);
		}
	}

	/**
	 * Offers four create actions. Each click checks the matching privilege flag and otherwise
	 * shows the no-privilege toast; the fourth argument of each item is a glyph code used by the
	 * popup.
	 */
	private void showCreateMenu(View anchor) {
		ArrayList<MoreWindowItem> quickActionItems = new ArrayList<MoreWindowItem>();
		quickActionItems.add(new MoreWindowItem(false, "create_custom",
                LanguageManager.translate("newAccount"), "E0AF"));
		quickActionItems.add(new MoreWindowItem(false, "create_contact",
                LanguageManager.translate("newAddContact"), "E8D3"));
		quickActionItems.add(new MoreWindowItem(false, "scan_business_card",
                LanguageManager.translate("businessCardScanning"), "E3B0"));
		quickActionItems.add(new MoreWindowItem(false,
                "import_from_address_book", LanguageManager.translate("importAddressBook"), "E8D7"));

		QuickActionPopup2.showMoreWindow(anchor.getContext(), anchor,
				quickActionItems, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// New accounts and new contacts both use request code 2017; result codes
						// 2015 and 2016 reload the list.
						if (v.getTag().equals("create_custom")) {
							if (canCreateAccount) {
								Intent intent = new Intent(hostActivity,
										AccountContactCompositeCreateActivity.class);
								intent.putExtra("pageStatus", "NEWPAGE");
								intent.putExtra("initFormAccountListFlag", "true");
								startActivityForResult(intent, 2017);
								ActivityTransitions.applyEnterAnimation(hostActivity);
							} else {
								ToastUtils.showToast(
										hostActivity,
										LanguageManager.translate("noPrivilegeOperation"));
							}
						} else if (v.getTag().equals("create_contact")) {
							if (canCreateContact) {
								Intent intent = new Intent(hostActivity,
										ContactDetailActivity.class);
								intent.putExtra("pageStatus", "NEWPAGE");
								startActivityForResult(intent, 2017);
								ActivityTransitions.applyEnterAnimation(hostActivity);
							} else {
								ToastUtils.showToast(
										hostActivity,
										LanguageManager.translate("noPrivilegeOperation"));
							}
						} else if (v.getTag().equals("scan_business_card")) {
							// Card scanning needs the account privilege and starts without a
							// result.
							if (canCreateAccount) {
								Intent intent = new Intent(hostActivity,
										CamcardScanningByBaiduActivity.class);
								startActivity(intent);
								ActivityTransitions.applyEnterAnimation(hostActivity);
							} else {
								ToastUtils.showToast(
										hostActivity,
										LanguageManager.translate("noPrivilegeOperation"));
							}
						} else if (v.getTag().equals("import_from_address_book")) {
							// Address-book import needs the contact privilege and starts without a
							// result.
							if (canCreateContact) {
								Intent intent = new Intent(hostActivity,
										SelectContactsToSendActivity.class);
								intent.putExtra("selectString", "AccountContactListActivity");
								startActivity(intent);
								ActivityTransitions.applyEnterAnimation(hostActivity);
							} else {
								ToastUtils.showToast(
										hostActivity,
										LanguageManager.translate("noPrivilegeOperation"));
							}
						}
					}
				});
	}

	/**
	 * Offers the three sort orders. A click sets orderByMode, saves it for the user, and reloads
	 * through applySortLabel; the mode is shared by both tabs.
	 */
	private void showSortMenu(View anchor) {
		ArrayList<String> quickActionLabels = new ArrayList<String>();
		AccountContactNewListFragment.this.sortOptionLabels = new ArrayList<String>();
		quickActionLabels.add(LanguageManager.translate("sortByPinyin"));
		quickActionLabels.add(LanguageManager.translate("updateTime"));
		quickActionLabels.add(LanguageManager.translate("creatTime"));
		AccountContactNewListFragment.this.sortOptionLabels = quickActionLabels;
		Context context = anchor.getContext();
		String targetLabel = orderByText.getText().toString();
		QuickActionPopup2.showSelectableList(context, anchor, quickActionLabels,
				null, targetLabel, new com.popup.menu.listener.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						String clickLabel = AccountContactNewListFragment.this.sortOptionLabels
								.get(position);
						if (clickLabel.equals(LanguageManager
								.translate("sortByPinyin"))) {
							orderByMode = "sortByName";
							ToastUtils.showToast(hostActivity,
									LanguageManager.translate("switchToFirstNameSort"));
						} else if (clickLabel.equals(LanguageManager
								.translate("updateTime"))) {
							orderByMode = "sortByLastTime";
							ToastUtils.showToast(hostActivity,
									LanguageManager.translate("switchToLastTimeSort"));
						} else if (clickLabel.equals(LanguageManager
								.translate("creatTime"))) {
							orderByMode = "sortByCreatedOn";
							ToastUtils.showToast(hostActivity,
									LanguageManager.translate("switchToCreatedonSort"));
						}
						saveOrderBy(orderByMode);
						applySortLabel(clickLabel);
					}
				});
	}

	/**
	 * Shows the chosen label at once, resets both offsets, and reloads the current tab with
	 * criteria built for the new sort mode.
	 */
	private void applySortLabel(final String sortLabel) {
		orderByText.setText(sortLabel);
		accountPageOffset = 0;
		contactPageOffset = 0;
		if ("Account".equals(currentEntity)) {
			loadAccountList(buildCriteria((String) null), true,
					false);
		} else if ("Contact".equals(currentEntity)) {
			loadContactList(buildCriteria((String) null), true,
					false);
		}
	}

	/**
	 * Builds the criteria string for the current entity. finalCriteria starts as the base clause
	 * for the sort mode, and finalOrderClause is the tail appended after a custom condition. The
	 * tab's quick filter, then the advanced filter, then the side-bar letter are each put in
	 * front. Example: account tab, name sort, week mode off, no filters, letter 'B' gives '
	 * (quickCode like 'B%')  and owningHighSea { is null } order by accountName asc'.
	 */
	private String buildCriteria(String fastLocate) {
		String finalCriteria = "";
		boolean hasPreviousCriteria = false;
		String finalOrderClause = "";

		// Outside the week mode, the account tail is ' and' plus the base clause, so the high-sea
		// condition and order by follow any custom condition; in the week mode only the order by
		// follows.
		if ("sortByName".equals(orderByMode)) {
			finalCriteria = defaultAccountOrderClause;
			if (LanguageManager.translate("newAccountWeek").equals(
					newAccountWeekFilter)) {
				finalOrderClause = " order by accountName asc";
			} else {
				finalOrderClause = " and" + defaultAccountOrderClause;
			}
			// Contacts have no high-sea condition; their tail is ' and ' plus '(1=1)' and the
			// order by.
			if (contactEntity.equals(currentEntity)) {
				finalCriteria = " (1=1) order by contactName asc";
				finalOrderClause = " and " + defaultContactCriteria;
			}
		} else if ("sortByCreatedOn".equals(orderByMode)) {
			finalCriteria = accountCreatedOrderClause;
			if (LanguageManager.translate("newAccountWeek").equals(
					newAccountWeekFilter)) {
				finalOrderClause = " order by createdOn desc";
			} else {
				finalOrderClause = " and " + accountCreatedOrderClause;
			}
			if (contactEntity.equals(currentEntity)) {
				finalCriteria = " (1=1) order by createdOn desc";
				finalOrderClause = " and " + " (1=1) order by createdOn desc";
			}
		} else if ("sortByLastTime".equals(orderByMode)) {
			finalCriteria = accountModifiedOrderClause;
			if (LanguageManager.translate("newAccountWeek").equals(
					newAccountWeekFilter)) {
				finalOrderClause = " order by modifiedOn desc";
			} else {
				finalOrderClause = " and " + " " + accountModifiedOrderClause;
			}
			if (contactEntity.equals(currentEntity)) {
				finalCriteria = " (1=1) order by modifiedOn desc";
				finalOrderClause = " and " + " (1=1) order by modifiedOn desc";
			}
		}

		// The quick filter counts only when it is non-empty and the current tab's label is
		// non-empty. Example: quick filter X on the account tab in name sort gives ' (X)  and
		// owningHighSea { is null } order by accountName asc'.
		if (!StringUtils2.isEmpty(getOwnFilter(currentEntity))
				&& ((accountEntity.equals(currentEntity) && !StringUtils2
						.isEmpty(accountFilterLabel)) || (contactEntity
						.equals(currentEntity) && !StringUtils2
						.isEmpty(contactFilterLabel)))) {
			finalCriteria = " (" + getOwnFilter(currentEntity) + ") "
					+ finalOrderClause;
			hasPreviousCriteria = true;
		}

		// With a quick filter present, the advanced condition Y is put in front with 'and', giving
		// ' (Y) and  (X)  and owningHighSea ...'. Without one, Y takes the tail directly: ' (Y)
		// and owningHighSea ...'.
		if (!StringUtils2.isEmpty(advancedFilterCriteria)) {
			if (hasPreviousCriteria) {
				finalCriteria = " (" + advancedFilterCriteria + ") and "
						+ finalCriteria;
				hasPreviousCriteria = true;
			} else {
				finalCriteria = " (" + advancedFilterCriteria + ") "
						+ finalOrderClause;
				hasPreviousCriteria = true;
			}
		}

		// The letter condition is put in front the same way: with 'and' before earlier conditions,
		// or with the tail when it is the only one.
		if (!StringUtils2.isEmpty(fastLocate)) {
			String fastLocateFilter = " (quickCode like '" + fastLocate
					+ "%') ";
			// '#' stands for names whose quickCode starts with a digit, so the condition ORs one
			// prefix test for each of 0 to 9.
			if ("#".equals(fastLocate)) {
				fastLocateFilter = " (quickCode like '0%' or quickCode like '1%' or quickCode like '2%' or quickCode like '3%' or quickCode like '4%' or quickCode like '5%' or quickCode like '6%' or quickCode like '7%' or quickCode like '8%' or quickCode like '9%') ";
			}
			if (hasPreviousCriteria) {
				finalCriteria = fastLocateFilter + " and " + finalCriteria;
			} else {
				finalCriteria = fastLocateFilter + finalOrderClause;
			}
		}

		return finalCriteria;
	}

	/**
	 * Fetches the named filters for both entities in one request; an error reply shows its message
	 * and leaves mobileListFilters as it was.
	 */
	private void loadMobileListFilters() {
		RequestParams params = new RequestParams();
		params.put("entityNames", "Account,Contact");
		HttpUtils.sendRequest("mobileApp/queryMobileListFilter", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isErrorResponse(response)) {
							ToastUtils.showToast(hostActivity,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							// The empty map is replaced at once by the parsed reply, keyed by
							// entity name.
							mobileListFilters = new HashMap<String, List<MobileListFilter>>();
							mobileListFilters = JsonUtils
									.fromJson(
											response,
											new TypeToken<Map<String, List<MobileListFilter>>>() {
											});
						}
					}
				});
	}

	/**
	 * Gets the tab's search fields from the cache or the server, splits them into shown and hidden
	 * ones, and builds the panel from the shown ones. The saved choice is looked up by
	 * currentTabIndex rather than by tab.
	 */
	private void loadSearchFields(final int tab) {
		// A missing or empty cache entry counts as a miss, so an empty server list is requested
		// again next time.
		if (searchFieldsCache == null || !searchFieldsCache.containsKey(tab)
				|| searchFieldsCache.get(tab).size() <= 0) {
			RequestParams params = new RequestParams();
			if (tab == 0) {
				params.put("entity", "Account");
			} else {
				params.put("entity", "Contact");
			}
			HttpUtils.sendRequest("mobileApp/getSearchFieldsInMobile", params,
					new WiseResponseHandler() {
						@Override
						public void onSuccess(String response) {
							allSearchFields = JsonUtils
									.fromJson(
											response,
											new TypeToken<ArrayList<CustomizableLayoutField>>() {
											});
							// Cached under the tab requested, even if the user has switched tabs
							// since.
							searchFieldsCache.put(tab, allSearchFields);
							String fields = "";
							if (currentTabIndex == 0) {
								fields = searchFieldsPrefs.getString(
										WiseApplication.getUserId() + "accountSearchFields",
                                        null);
							} else {
								fields = searchFieldsPrefs.getString(
										WiseApplication.getUserId() + "contactSearchFields",
                                        null);
							}
							ArrayList<CustomizableLayoutField> visibleFields = new ArrayList<CustomizableLayoutField>();
							ArrayList<CustomizableLayoutField> hiddenFields = new ArrayList<CustomizableLayoutField>();

							// Without a saved choice, the first five fields (indexes 0 to 4) are
							// shown and the rest hidden.
							if (fields == null || fields.length() <= 0) {
								for (int i = 0; i < allSearchFields.size(); i++) {
									if (i > 4) {
										hiddenFields.add(allSearchFields.get(i));
									} else {
										visibleFields.add(allSearchFields.get(i));
									}
								}
							} else {
								// Saved names are joined with '$$$'. Shown fields follow the saved
								// order, every other field becomes hidden, and names no longer in
								// the list are skipped. Example: saved 'a$$$c' with fields a, b, c
								// shows a and c and hides b.
								String[] fieldsStr = fields.split("\\$\\$\\$");
								for (int i = 0; i < fieldsStr.length; i++) {
									for (int j = 0; j < allSearchFields.size(); j++) {
										if (fieldsStr[i].equals(
                                                allSearchFields.get(j).getFieldName())) {
											visibleFields.add(allSearchFields.get(j));
										} else {
											if (!hiddenFields
                                                    .contains(allSearchFields.get(j))) {
												hiddenFields.add(allSearchFields.get(j));
											}
										}
									}
								}
								// The inner loop adds shown fields to the hidden list during other
								// passes, so they are removed again here.
								hiddenFields.removeAll(visibleFields);
							}
							searchFieldsShown = visibleFields;
							searchFieldsHidden = hiddenFields;
							buildFilterFields(searchFieldsShown);
						}
					});
		} else {
			// Cache hit: the same split runs at once, without a request.
			allSearchFields = searchFieldsCache.get(tab);
			String fields = "";
			if (currentTabIndex == 0) {
				fields = searchFieldsPrefs.getString(
						WiseApplication.getUserId() + "accountSearchFields", null);
			} else {
				fields = searchFieldsPrefs.getString(
						WiseApplication.getUserId() + "contactSearchFields", null);
			}

			ArrayList<CustomizableLayoutField> visibleFields = new ArrayList<CustomizableLayoutField>();
			ArrayList<CustomizableLayoutField> hiddenFields = new ArrayList<CustomizableLayoutField>();
			if (fields == null || fields.length() <= 0) {
				for (int i = 0; i < allSearchFields.size(); i++) {
					if (i > 4) {
						hiddenFields.add(allSearchFields.get(i));
					} else {
						visibleFields.add(allSearchFields.get(i));
					}
				}
			} else {
				String[] fieldsStr = fields.split("\\$\\$\\$");
				for (int i = 0; i < fieldsStr.length; i++) {
					for (int j = 0; j < allSearchFields.size(); j++) {
						if (fieldsStr[i].equals(allSearchFields.get(j)
								.getFieldName())) {
							visibleFields.add(allSearchFields.get(j));
						} else {
							if (!hiddenFields.contains(allSearchFields.get(j))) {
								hiddenFields.add(allSearchFields.get(j));
							}
						}
					}
				}
				hiddenFields.removeAll(visibleFields);
			}
			searchFieldsShown = visibleFields;
			searchFieldsHidden = hiddenFields;
			buildFilterFields(searchFieldsShown);
		}

	}

	/**
	 * Adds one filter control per field to the panel, chosen by field type. It stops as soon as
	 * the fragment is detached, because the builders need the activity for inflating.
	 * pickListEntries must be filled before addPickListGroup reads it.
	 */
	private void buildFilterFields(ArrayList<CustomizableLayoutField> fields) {

		List<String> pickListNames = new ArrayList<String>();
		StringBuffer fieldsNameStr = new StringBuffer();

		for (CustomizableLayoutField field : fields) {
			if (getActivity() == null) {
				break;
			}
			// 'PickList' is matched case-sensitively while the other types ignore case; types not
			// listed, including 'multi', fall through to addTextFilter.
			if (field.getFieldType().equals("PickList")) {
				fieldsNameStr.append(field.getFieldName() + ",");
				pickListNames.add(field.getFieldName());
				pickListEntries.put(field.getFieldName(),
						field.getListEntries());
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
				addNumberFilter(field);
			} else {
				addTextFilter(field);
			}
		}
	}

	/**
	 * Adds a collapsible number group: a header with the field label and an arrow, and a range
	 * section that a header click opens and closes.
	 */
	private void addNumberFilter(final CustomizableLayoutField field) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_picklist_build_layout,
						null);
		TextView filterTypeTV = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView filterTypeArrow = (ImageView) view
				.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout contentTypeContentLayout = (LinearLayout) view
				.findViewById(R.id.generic_filter_activity_type_content_lay);

		filterTypeTV.setText(field.getDisplayLabel());
		setIcon(filterTypeArrow, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);

		filterContentLayout.addView(view);

		addNumberRangeInputs(field.getFieldName(), contentTypeContentLayout);

		view.setOnClickListener(new FoldToggleListener(
				contentTypeContentLayout, filterTypeArrow));
	}

	/**
	 * Registers a pair of number inputs under the field name; applyFilters turns them into a
	 * strict lower bound and an inclusive upper bound. Tapping either frame focuses its input and
	 * opens the keyboard.
	 */
	private void addNumberRangeInputs(String field, LinearLayout layout) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.list_fragment_custom_filter_number_build_layout,
						null);
		final EditText startTimeTV = (EditText) view
				.findViewById(R.id.custom_filter_view_start_time_tv);
		final EditText endTimeTV = (EditText) view
				.findViewById(R.id.custom_filter_view_end_time_tv);
		RelativeLayout startTimeBtn = (RelativeLayout) view
				.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout endTimeBtn = (RelativeLayout) view
				.findViewById(R.id.custom_filter_view_end_time_lay);

		layout.addView(view);
		startNumberFields.put(field, startTimeTV);
		endNumberFields.put(field, endTimeTV);

		startTimeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startTimeTV.requestFocus();
				showKeyboard(hostActivity, startTimeTV);
			}
		});

		endTimeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				endTimeTV.requestFocus();
				showKeyboard(hostActivity, endTimeTV);
			}
		});
	}

	/**
	 * Lookup fields open the lookup list on the first touch, using request code 2000;
	 * onActivityResult with result code 2001 fills the display value and keeps the chosen id.
	 * Returning false lets the EditText still handle the touch.
	 */
	private void addLookupFilter(final CustomizableLayoutField field) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_text_build_layout,
						null);
		TextView filterTypeTV = (TextView) view
				.findViewById(R.id.generic_filter_text_type_tv);
		EditText textTypeContentEditText = (EditText) view
				.findViewById(R.id.generic_filter_activity_text_type_area_et);

		filterTypeTV.setText(field.getDisplayLabel());
		filterContentLayout.addView(view);
		lookupFilterFields.put(field.getFieldName(),
				textTypeContentEditText);
		textTypeContentEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(v.getContext(),
							LookupEntityListActivity.class);
					intent.putExtra("field", field.getFieldName());
					intent.putExtra("lookupEntity",
							field.getLookupEntity());
					intent.putExtra("lookupShowFields",
							field.getLookupShowFields());
					intent.putExtra("fieldMapping",
							(Serializable) field.getFieldMapping());
					intent.putExtra("EntityName", currentEntity);
					startActivityForResult(intent, 2000);
				}
				return false;
			}
		});
	}

	/**
	 * Adds a collapsible date group like the number group; isDateTime decides whether the picker
	 * fills a date or a date and time.
	 */
	private void addDateFilter(final CustomizableLayoutField field,
			final boolean isDateTime) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_picklist_build_layout,
						null);
		TextView filterTypeTV = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView filterTypeArrow = (ImageView) view
				.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout contentTypeContentLayout = (LinearLayout) view
				.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView contentTypeContent = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_content);

		filterTypeTV.setText(field.getDisplayLabel());
		setIcon(filterTypeArrow, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);

		filterContentLayout.addView(view);

		final boolean finalIsDateTime = isDateTime;
		addDateRangeInputs(field.getFieldName(), contentTypeContentLayout,
				finalIsDateTime);

		view.setOnClickListener(new FoldToggleListener(
				contentTypeContentLayout, filterTypeArrow));
	}

	/**
	 * Registers start and end date inputs under the field name. Tapping a frame fills it through
	 * PickerUtils and shows its clear button. Clear hides the button and empties the input, which
	 * drops that bound from the next applyFilters.
	 */
	private void addDateRangeInputs(String field, LinearLayout layout,
			boolean isDateTime) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.list_fragment_custom_filter_datetime_build_layout,
						null);
		final EditText startTimeTV = (EditText) view
				.findViewById(R.id.custom_filter_view_start_time_tv);
		final ImageView startTimeClearBtn = (ImageView) view
				.findViewById(R.id.custom_filter_view_start_time_clear_btn);
		final EditText endTimeTV = (EditText) view
				.findViewById(R.id.custom_filter_view_end_time_tv);
		final ImageView endTimeClearBtn = (ImageView) view
				.findViewById(R.id.custom_filter_view_end_time_clear_btn);
		RelativeLayout startTimeBtn = (RelativeLayout) view
				.findViewById(R.id.custom_filter_view_start_time_lay);
		RelativeLayout endTimeBtn = (RelativeLayout) view
				.findViewById(R.id.custom_filter_view_end_time_lay);

		layout.addView(view);
		startTimeFilterFields.put(field, startTimeTV);
		endTimeFilterFields.put(field, endTimeTV);

		final boolean finalIsDateTime = isDateTime;

		startTimeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerUtils.fillCurrentTime(hostActivity,
						finalIsDateTime, startTimeTV);
				startTimeClearBtn.setVisibility(View.VISIBLE);
			}
		});

		startTimeClearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startTimeClearBtn.setVisibility(View.INVISIBLE);
				startTimeTV.setText("");
			}
		});

		endTimeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerUtils.fillCurrentTime(hostActivity,
						finalIsDateTime, endTimeTV);
				endTimeClearBtn.setVisibility(View.VISIBLE);
			}
		});

		endTimeClearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				endTimeClearBtn.setVisibility(View.INVISIBLE);
				endTimeTV.setText("");
			}
		});
	}

	/**
	 * Adds a collapsible group with one unchecked option row per pick-list entry, and records its
	 * container and unchecked state map. It needs the field's entries already in pickListEntries.
	 */
	private void addPickListGroup(final CustomizableLayoutField field) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_picklist_build_layout,
						null);
		TextView filterTypeTV = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_tv);
		ImageView filterTypeArrow = (ImageView) view
				.findViewById(R.id.generic_filter_activity_type_arrow);
		LinearLayout contentTypeContentLayout = (LinearLayout) view
				.findViewById(R.id.generic_filter_activity_type_content_lay);
		TextView contentTypeContent = (TextView) view
				.findViewById(R.id.generic_filter_activity_type_content);

		filterTypeTV.setText(field.getDisplayLabel());
		setIcon(filterTypeArrow, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);

		filterContentLayout.addView(view);

		Map<Integer, Boolean> checked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < pickListEntries.get(field.getFieldName()).size(); i++) {
			checked.put(i, false);
			addPickListOption(field.getFieldName(),
					contentTypeContentLayout, i);
			// Runs once per entry with the same container, so an entry-less field registers no
			// container.
			pickListContainers.put(field.getFieldName(),
					contentTypeContentLayout);
		}
		pickListChecked.put(field.getFieldName(), checked);
		view.setOnClickListener(new FoldToggleListener(
				contentTypeContentLayout, filterTypeArrow));
	}

	/**
	 * Tags each option row with 'field,value'; togglePickListOption splits the tag to build the
	 * clause.
	 */
	private void addPickListOption(final String field,
			LinearLayout actionContentLay, final int index) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.account_filter_item_view, null);
		TextView filterItemTV = (TextView) view
				.findViewById(R.id.account_filter_item_tv);
		ImageView filterItemSelect = (ImageView) view
				.findViewById(R.id.account_filter_item_btn);

		filterItemTV.setText(pickListEntries.get(field).get(index)
				.getLabel());
		setIcon(filterItemSelect, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
		// Uses the value stored in the entry, not the label shown.
		view.setTag(field + ","
				+ pickListEntries.get(field).get(index).getValue());

		actionContentLay.addView(view);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePickListOption(v, field, index);
			}
		});
	}

	/**
	 * The entity parameter holds the field name. The option's checked state is flipped, and its
	 * clause '(field =value)' is added to or removed from that field's set; for tag 'industry,IT'
	 * the clause is '(industry =IT)'. Only the text between the first and second comma of the tag
	 * is used as the value.
	 */
	private void togglePickListOption(View view, String entity, int index) {
		hideKeyboard(view);
		String fieldValue = (String) view.getTag();
		String field = fieldValue.split(",")[1];

		Set<String> tempFilterClause = null;
		// An empty set is replaced by a new one, so selections always end up in a set stored under
		// the field.
		if (selectedFilterClauses.get(entity) != null
				&& selectedFilterClauses.get(entity).size() > 0) {
			tempFilterClause = selectedFilterClauses.get(entity);
		} else {
			tempFilterClause = new HashSet<String>();
		}

		// The tag's field must match the field the row was built for before the clause changes.
		if (fieldValue.split(",")[0].equals(entity)) {
			if (toggleOptionChecked(view, entity, index)) {
				tempFilterClause.add("(" + entity + " =" + field + ")");
			} else {
				tempFilterClause.remove("(" + entity + " =" + field + ")");
			}
		}
		selectedFilterClauses.put(entity, tempFilterClause);
	}

	/**
	 * Flips the stored checked state of one option and its checkbox icon, and returns the new
	 * state.
	 */
	private boolean toggleOptionChecked(View view,String field, int index) {
		ImageView filterItemBtn = (ImageView) view
				.findViewById(R.id.account_filter_item_btn);
		tempChecked = pickListChecked.get(field).get(index);
		if (!tempChecked) {
			setIcon(filterItemBtn, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
			tempChecked = true;
			pickListChecked.get(field).put(index, tempChecked);
		} else {
			setIcon(filterItemBtn, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
			tempChecked = false;
			pickListChecked.get(field).put(index, tempChecked);
		}
		return tempChecked;
	}

	/**
	 * Adds a text input. Fields of type 'multi' are not typed into: a click opens a multi-choice
	 * dialog preset from the comma-separated text, and applyFilters treats each chosen option as
	 * its own condition. Other fields become a single like-match.
	 */
	private void addTextFilter(final CustomizableLayoutField field) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(
						R.layout.generic_list_fragment_filter_text_build_layout,
						null);
		TextView filterTypeTV = (TextView) view
				.findViewById(R.id.generic_filter_text_type_tv);
		final EditText textTypeContentEditText = (EditText) view
				.findViewById(R.id.generic_filter_activity_text_type_area_et);

		filterTypeTV.setText(field.getDisplayLabel());
		filterContentLayout.addView(view);
		if ("multi".equals(field.getFieldType())) {
			multiFilterFields.put(field.getFieldName(),
					textTypeContentEditText);
			textTypeContentEditText.setFocusable(false);
			textTypeContentEditText
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							List<Option> options = field.getOptionItems();
							List<String> selectedOptions = Arrays
									.asList(textTypeContentEditText.getText()
											.toString().split(","));
							showMultiChoiceDialog(getActivity(), textTypeContentEditText,
									field.getFieldName(), options, selectedOptions);
						}
					});
		} else {
			textFilterFields.put(field.getFieldName(),
					textTypeContentEditText);
		}
	}

	/**
	 * Shows a multi-choice dialog of the field's option labels, pre-checking those found in the
	 * current text. With no options, a single unchecked placeholder is shown, and confirming never
	 * writes the placeholder into the input.
	 */
	private void showMultiChoiceDialog(final Context mContext,
			final EditText editText, final String entityName,
			List<Option> options, List<String> selectedOptions) {
		ArrayList<String> optionLabels = new ArrayList<String>();
		boolean[] checked = {};
		if (options.size() <= 0) {
			optionLabels = new ArrayList<String>();
			optionLabels.add(LanguageManager.translate("noOptions"));
			checked = new boolean[] { false };
		} else {
			checked = new boolean[options.size()];
			int i = 0;
			for (final Option o : options) {
				optionLabels.add(o.getLabel());
				// Matching is by label, so the text must hold labels exactly as the options name
				// them.
				if (selectedOptions.contains(o.getLabel())) {
					checked[i] = true;
				} else {
					checked[i] = false;
				}
				i++;
			}
		}
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle("请选择：")
				.setMultiChoiceItems(
						optionLabels.toArray(new String[] {}), checked,
						new OnMultiChoiceClickListener() {
							// Checks are read from the list view on confirm, so nothing happens
							// per tap.
							@Override
							public void onClick(
									DialogInterface dialog,
									int which, boolean isChecked) {
							}
						})
				.setPositiveButton(LanguageManager.translate("btnConfirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Joins the checked labels with commas and drops the last comma: checking
						// A and C gives 'A,C'.
						String text = "";
						ListView lv = multiChoiceListViews.get(entityName);
						int aSize = lv.getCount();
						for (int i = 0; i < aSize; i++) {
							if (lv.getCheckedItemPositions().get(i)) {
								text += lv.getAdapter().getItem(i)
										+ ",";
							}
						}
						if (lv.getCheckedItemPositions().size() > 0) {
							if (text.length() > 0) {
								text = text.substring(0, text.length() - 1);
							}
							if (!LanguageManager.translate("noOptions").equals(text)) {
								editText.setText(text);
							}
						} else if (lv.getCheckedItemPositions().size() <= 0) {
							// With no recorded checks, the input is left unchanged and a toast
							// asks for a selection.
							ToastUtils
									.showToast(
											mContext,
											LanguageManager.translate("noOptionsSelected"));
						}
					}
				})
				.setNegativeButton(LanguageManager.translate("btnCancel"), null).create();
		// The dialog's list view is stored before show() so the confirm handler can find it by
		// field name.
		multiChoiceListViews.put(entityName, alertDialog.getListView());
		alertDialog.show();
	}

	/**
	 * Collects one condition per filled control and joins them with ' and '. Pick-list clauses of
	 * one field are ORed inside parentheses, text uses like with single quotes doubled, multi
	 * options are ANDed, dates and numbers give bounds, and lookups compare ids. Example: industry
	 * IT or Retail plus name text A'B gives '((industry =IT) or (industry =Retail)) and (name like
	 * '%A''B%')', with clause order following map iteration.
	 */
	private void applyFilters() {
		StringBuffer sb = new StringBuffer();
		List<String> filterList = new ArrayList<String>();

		// Map and set iteration order decides the order of the clauses, which does not change the
		// result.
		for (String entity : selectedFilterClauses.keySet()) {
			if (selectedFilterClauses.get(entity).size() > 0) {
				sb.delete(0, sb.length());
				sb.append("(");
				for (String clause : selectedFilterClauses.get(entity)) {
					sb.append(clause).append(" or ");
				}
				// Removes the trailing ' or ' (four characters).
				sb.delete(sb.length() - 4, sb.length());
				sb.append(")");
				filterList.add(sb.toString());
			}
		}

		for (String entity : textFilterFields.keySet()) {
			// Doubling single quotes keeps a quote in the text from ending the like pattern.
			String text = textFilterFields.get(entity).getText().toString().replace("'", "''");
			if (text != null && !"".equals(text)) {
				sb.delete(0, sb.length());
				sb.append("(");
				sb.append(entity + " like '%" + text + "%'");
				sb.append(")");
				filterList.add(sb.toString());
			}
		}

		for (String entity : multiFilterFields.keySet()) {
			String text = multiFilterFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				String[] optionsArr = text.split(",");
				StringBuffer item = new StringBuffer();
				// Each chosen option must appear: 'A,B' gives '((field like '%A%') and (field like
				// '%B%'))'.
				for (int c = 0; c < optionsArr.length; c++) {
					if (c > 0) {
						item.append(" and ");
					}
					item.append("(");
					item.append(entity + " like '%" + optionsArr[c] + "%'");
					item.append(")");
				}
				filterList.add("(" + item.toString() + ")");
			}
		}

		for (String entity : startTimeFilterFields.keySet()) {
			String text = startTimeFilterFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				sb.delete(0, sb.length());
				// Dates are compared as quoted strings; the start bound is exclusive.
				sb.append("(" + entity + " > '" + text + "')");
				filterList.add(sb.toString());
			}
		}

		for (String entity : endTimeFilterFields.keySet()) {
			String text = endTimeFilterFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				sb.delete(0, sb.length());
				// The end bound is inclusive.
				sb.append("(" + entity + " <= '" + text + "')");
				filterList.add(sb.toString());
			}
		}

		for (String entity : lookupSelectedIds.keySet()) {
			String text = lookupSelectedIds.get(entity);
			if (text != null && !"".equals(text)) {
				sb.delete(0, sb.length());
				// Lookups compare the stored record id, not the text shown.
				sb.append("(" + entity + " = '" + text + "')");
				filterList.add(sb.toString());
			}
		}

		for (String entity : startNumberFields.keySet()) {
			String text = startNumberFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				sb.delete(0, sb.length());
				// Numbers go in unquoted; the lower bound is exclusive and the upper bound below
				// is inclusive.
				sb.append("(" + entity + " > " + text + ")");
				filterList.add(sb.toString());
			}
		}

		for (String entity : endNumberFields.keySet()) {
			String text = endNumberFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				sb.delete(0, sb.length());
				sb.append("(" + entity + " <= " + text + ")");
				filterList.add(sb.toString());
			}
		}

		sb.delete(0, sb.length());
		for (String f : filterList) {
			sb.append(f + " and ");
		}
		if (sb.length() != 0) {
			// Removes the trailing ' and ' (five characters).
			sb.delete(sb.length() - 5, sb.length());
		}

		// A non-empty result tints the filter button, becomes the advanced filter, resets both
		// offsets, and reloads the current tab. An empty result keeps the popup open and the
		// previous advanced filter.
		if (sb.length() != 0) {
			filterButtonText.setTextColor(getResources().getColor(
					R.color.baby_blue));
			LogUtils.log("12345", sb.toString());
			advancedFilterCriteria = sb.toString();
			accountPageOffset = 0;
			contactPageOffset = 0;
			if (currentTabIndex == 0) {
				loadAccountList(buildCriteria((String) null),
						true, false);
			} else {
				loadContactList(buildCriteria((String) null),
						true, false);
			}
			filterPopupWindow.dismiss();
		} else {
			ToastUtils.showToast(getActivity(), LanguageManager.translate("pleaseSelectFilter"));
		}
	}

	/**
	 * Returns the panel to its unselected state without rebuilding it. Pick-list states are
	 * recreated as unchecked for the shown pick-list fields, every checkbox icon is reset,
	 * selections are dropped, and every text, date, number and lookup input is emptied.
	 */
	private void resetFilters() {
		pickListChecked.clear();

		for (CustomizableLayoutField field : searchFieldsShown) {
			if (field.getFieldType().equals("PickList")) {
				Map<Integer, Boolean> checked = new HashMap<Integer, Boolean>();
				for (int i = 0; i < pickListEntries.get(field.getFieldName())
						.size(); i++) {
					checked.put(i, false);
				}
				pickListChecked.put(field.getFieldName(), checked);
			}
		}

		// Every child of a registered container is an option row, so each gets the empty checkbox
		// icon.
		for (String entity : pickListContainers.keySet()) {
			for (int i = 0; i < pickListContainers.get(entity).getChildCount(); i++) {
				ImageView filterItemBtn = (ImageView) pickListContainers
						.get(entity)
						.getChildAt(i)
						.findViewById(R.id.account_filter_item_btn);
				setIcon(filterItemBtn, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
			}
		}

		selectedFilterClauses.clear();

		for (String entity : textFilterFields.keySet()) {
			String text = textFilterFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				textFilterFields.get(entity).setText("");
			}
		}

		for (String entity : multiFilterFields.keySet()) {
			String text = multiFilterFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				multiFilterFields.get(entity).setText("");
			}
		}

		for (String entity : startTimeFilterFields.keySet()) {
			String text = startTimeFilterFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				startTimeFilterFields.get(entity).setText("");
			}
		}

		for (String entity : endTimeFilterFields.keySet()) {
			String text = endTimeFilterFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				endTimeFilterFields.get(entity).setText("");
			}
		}

		for (String entity : startNumberFields.keySet()) {
			String text = startNumberFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				startNumberFields.get(entity).setText("");
			}
		}

		for (String entity : endNumberFields.keySet()) {
			String text = endNumberFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				endNumberFields.get(entity).setText("");
			}
		}

		for (String entity : lookupFilterFields.keySet()) {
			String text = lookupFilterFields.get(entity).getText().toString();
			if (text != null && !"".equals(text)) {
				lookupFilterFields.get(entity).setText("");
			}
		}

		lookupSelectedIds.clear();
	}

	/**
	 * Asks the server whether the user may create contacts and accounts. The reply maps privilege
	 * codes to booleans, and the entries for codes 601 and 101 go into the two create flags; an
	 * error reply leaves the flags unchanged.
	 */
	private void checkCreatePrivileges() {
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.CREATE_CONTACT.getCode());
		pCodeList.add(Privileges.CREATE_ACCOUNT.getCode());
		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));

		HttpUtils.sendRequest(
				"mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.debug("AsyncHttpClient", response);
						if (JsonUtils.isErrorResponse(response)) {
							Toast.makeText(hostActivity,
									JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT)
									.show();
						} else {
							Map<Integer, Boolean> pCodeMap = JsonUtils
                                    .fromJson(response,
                                    new TypeToken<Map<Integer, Boolean>>() {
                                    });
							canCreateContact = pCodeMap
									.get(601);
							canCreateAccount = pCodeMap
									.get(101);
						}
					}

				});
	}

	/**
	 * Expands or collapses an account group from its contacts icon. The group position is the
	 * row's index in accountList; a group with no contacts shows a toast instead of expanding.
	 */
	class AccountFoldHandler implements ItemClickListener {
		@Override
		public void onClick(View view, Map<String, String> dataMapObj) {

			// indexOf compares maps by content, so the first row with equal data gives the
			// position.
			int outGroupPosition = accountList.indexOf(dataMapObj);
			if (contactsByAccount.get(dataMapObj.get("accountId")).size() > 0) {
				if (accountExpandableList
                        .isGroupExpanded(outGroupPosition)) {
					accountExpandableList
							.collapseGroup(outGroupPosition);
				} else {
					accountExpandableList.expandGroup(outGroupPosition);
				}
			} else {
				ToastUtils.showToast(view.getContext(), LanguageManager.translate("noRelatedContact"));
			}
		}
	}

	/**
	 * Open/closed toggle for one collapsible filter group. It starts closed, so the first click
	 * shows the section and points the arrow up.
	 */
	class FoldToggleListener implements OnClickListener {

		private boolean showState = false;

		private LinearLayout targetLayout;
		private ImageView arrowIcon;

		public FoldToggleListener(LinearLayout targetLayout,
				ImageView arrowIcon) {
			this.targetLayout = targetLayout;
			this.arrowIcon = arrowIcon;
		}

		@Override
		public void onClick(View v) {
			if (showState) {
				targetLayout.setVisibility(View.GONE);
				setIcon(arrowIcon, com.teldarel.font.IconFonts.IconGlyph.fa_angle_down);
				showState = false;
			} else {
				targetLayout.setVisibility(View.VISIBLE);
				setIcon(arrowIcon, com.teldarel.font.IconFonts.IconGlyph.fa_angle_up);
				showState = true;
			}
		}
	}

	/**
	 * Sets a font icon as the view's background, in the fixed grey colour at size 32 and alpha
	 * 200.
	 */
	private void setIcon(ImageView itemFuncBtn, com.teldarel.font.IconFonts.IconGlyph icon) {
		iconDrawable = new com.teldarel.font.IconDrawable(hostActivity, icon);
		iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(32)
				.setAlpha(200);
		itemFuncBtn.setBackgroundDrawable(iconDrawable);
	}

	/**
	 * Returns an empty string when the entity has no stored quick filter.
	 */
	private String getOwnFilter(String mEntityName) {
		if (ownFilters == null || !ownFilters.containsKey(mEntityName)) {
			return "";
		} else {
			return ownFilters.get(mEntityName);
		}
	}

	private void putOwnFilter(String mEntityName, String mEntityCriteria) {
		if (ownFilters == null) {
			ownFilters = new HashMap<String, String>();
		}
		ownFilters.put(mEntityName, mEntityCriteria);
	}

	/**
	 * Reads the saved sort mode for the user, 'sortByName' by default; the same key serves both
	 * tabs.
	 */
	private String loadOrderBy() {
		return searchFieldsPrefs.getString(
				WiseApplication.getUserId() + "accountOrderBy", "sortByName");
	}

	private void saveOrderBy(String rsOrderByMode) {
		searchFieldsEditor.putString(
				WiseApplication.getUserId() + "accountOrderBy",
				rsOrderByMode.toString());
		searchFieldsEditor.commit();
	}

	/**
	 * Opens the soft keyboard for the view; callers request focus first.
	 */
	public static void showKeyboard(Context mContext, View mView) {
		InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mView, 0);
	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) hostActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Reads the platform's status bar height resource. getIdentifier returns 0 if it is missing,
	 * and getDimensionPixelSize then throws Resources.NotFoundException.
	 */
	private int getStatusBarHeight() {
		Resources resources = hostActivity.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * Branches are checked in order, and only the first match runs. Result code 2001 sets a lookup
	 * filter; a cancelled lookup is ignored; request 1001 saves the new search field choice and
	 * rebuilds the panel; any other RESULT_OK opens the vCard screen. Result codes 2011, 2013,
	 * 2015 and 2016, paired with their request codes, and 6000 from any request reload the list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked by result code alone, so any screen returning 2001 lands here.
		if (resultCode == 2001) {
			String fieldName = data.getStringExtra("field");
			String idValue = data.getStringExtra("idValue");
			String showFieldValue = data.getStringExtra("fieldValue");
			HashMap<String, String> valueMap = (HashMap<String, String>) data
					.getSerializableExtra("backfillData");

			for (String field : lookupFilterFields.keySet()) {
				if (field.equals(fieldName)) {
					// Only a non-empty id updates the input, so a reply without an id keeps the
					// previous choice.
					if (idValue != null && !"".equals(idValue)) {
						lookupFilterFields.get(field).setText(showFieldValue);
						lookupSelectedIds.put(field, idValue);
					}
				}
			}
		} else if (requestCode == 2000 && resultCode == Activity.RESULT_CANCELED) {

		} else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			ArrayList<CustomizableLayoutField> widgets = (ArrayList<CustomizableLayoutField>) data
                    .getSerializableExtra("backFieldsList");

			boolean isAccountPage = data.getBooleanExtra("isAccountPage",
					false);

			// Joins the chosen names with '$$$' (e.g. 'a$$$b') and removes the last separator; an
			// empty choice stores an empty string and shows a toast.
			StringBuffer sb = new StringBuffer();
			for (CustomizableLayoutField f : widgets) {
				sb.append(f.getFieldName() + "$$$");
			}
			if (sb.length() > 3) {
				sb.delete(sb.length() - 3, sb.length());
			} else {
				sb.append("");
				ToastUtils.showToast(getActivity(), LanguageManager.translate("currFilterSetIsEmpty"));
			}

			// The key follows the page flag returned by the screen, not currentTabIndex.
			if (isAccountPage) {
				searchFieldsEditor.putString(
						WiseApplication.getUserId() + "accountSearchFields",
						sb.toString());
			} else {
				searchFieldsEditor
						.putString(
								WiseApplication.getUserId() + "contactSearchFields",
								sb.toString());
			}
			searchFieldsEditor.commit();

			ArrayList<CustomizableLayoutField> visibleFields = new ArrayList<CustomizableLayoutField>();
			ArrayList<CustomizableLayoutField> hiddenFields = new ArrayList<CustomizableLayoutField>();
			// Same split as loadSearchFields: the returned fields are shown in their returned
			// order and all others are hidden.
			for (CustomizableLayoutField f : widgets) {

				for (int j = 0; j < allSearchFields.size(); j++) {
					if (f.getFieldName().equals(
							allSearchFields.get(j).getFieldName())) {
						visibleFields.add(allSearchFields.get(j));
					} else {
						if (!hiddenFields.contains(allSearchFields.get(j))) {
							hiddenFields.add(allSearchFields.get(j));
						}
					}
				}

			}
			hiddenFields.removeAll(visibleFields);

			searchFieldsShown = visibleFields;
			searchFieldsHidden = hiddenFields;
			// With nothing chosen, every field becomes hidden, so the add-items screen can offer
			// all of them again.
			if (widgets.size() == 0) {
				searchFieldsHidden.addAll(allSearchFields);
			}

			// All filter state and the panel's views are dropped before rebuilding, so no clause
			// can refer to a control that no longer exists.
			pickListEntries.clear();
			pickListChecked.clear();
			pickListContainers.clear();
			textFilterFields.clear();
			multiFilterFields.clear();
			startTimeFilterFields.clear();
			endTimeFilterFields.clear();
			startNumberFields.clear();
			endNumberFields.clear();
			lookupFilterFields.clear();
			lookupSelectedIds.clear();
			selectedFilterClauses.clear();

			filterContentLayout.removeAllViews();
			// The panel is built from the returned objects themselves, not from the matching cache
			// entries.
			buildFilterFields(widgets);

		} else if (resultCode == Activity.RESULT_OK) {
			// Reads column 1 of the first row at vcardUri as a file path and opens the vCard
			// screen with it.
			ContentResolver cr = hostActivity.getContentResolver();
			Cursor cursor = cr.query(vcardUri, null, null, null, null);
			cursor.moveToFirst();
			String path = cursor.getString(1);
			Intent intent = new Intent(hostActivity, VCardInfoActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
		} else if (requestCode == 2012
				&& resultCode == 2011) {
			reloadAfterChange();
		} else if (requestCode == 2014
				&& resultCode == 2013) {
			reloadAfterChange();
		} else if (requestCode == 2017
				&& resultCode == 2015) {
			reloadAfterChange();
		} else if (requestCode == 2017
				&& resultCode == 2016) {
			reloadAfterChange();
		} else if (resultCode == 6000) {
			reloadAfterChange();
		}
	}

	/**
	 * Reloads the current tab from the first page after a detail or create screen reports a
	 * change, keeping the sort and filters.
	 */
	private void reloadAfterChange() {
		if ("Account".equals(currentEntity)) {
			accountParams.remove("firstResult");
			accountPageOffset = 0;
			accountParams.put("firstResult",
					String.valueOf(accountPageOffset));
			loadAccountList(buildCriteria((String) null),
					true, false);
		} else if ("Contact".equals(currentEntity)) {
			contactParams.remove("firstResult");
			contactPageOffset = 0;
			contactParams.put("firstResult",
					String.valueOf(contactPageOffset));
			loadContactList(buildCriteria((String) null),
					true, false);
		}
	}

	/**
	 * Registers handlers for two child views of a contact row, keyed by prefixed view id names:
	 * the dial icon and the account name.
	 */
	private void setupContactItemHandlers(DynamicListViewAdapter mAdapter) {
		Map<String, ItemClickListener> mapObj = new HashMap<String, ItemClickListener>();
		mapObj.put("ContactDLV$ivDial", new ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> dataMapObj) {
				// Spaces are removed from each number; homePhone is read only when the row has
				// that key.
				String mobilePhone = dataMapObj.get("mobilePhone").replace(" ", "");
				String phone = dataMapObj.get("phone").replace(" ", "");
				String homePhone = "";
				if (dataMapObj.containsKey("homePhone"))
					homePhone = dataMapObj.get("homePhone").replace(" ", "");
				LogUtils.log("phone", mobilePhone + "=>" + phone + "=>"
						+ homePhone);
				// At least one number must be non-empty; otherwise a toast reports there is no
				// phone information.
				if ((mobilePhone != null && !"".equals(mobilePhone))
						|| (homePhone != null && !"".equals(homePhone))
						|| (phone != null && !"".equals(phone))) {
					// A fresh map and label list are made per click; collectPhoneNumbers fills
					// both through the fields.
					phoneCallMap = new HashMap<String, String>();
					phoneActionLabels = new ArrayList<String>();
					String[] allPhoneArr = collectPhoneNumbers(mobilePhone, phone, homePhone);
					showPhoneActionMenu(phoneActionLabels,
							allPhoneArr, phoneCallMap, view);
				} else {
					ToastUtils.showToast(view.getContext(), LanguageManager.translate("noPhoneInfo"));
				}
			}
		});
		mapObj.put("ContactDLV$tvAccountId", new ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> dataMapObj) {
				LogUtils.log("tvAccountId=dataMapObj", ""
                        + dataMapObj.toString());
				// Opens the account only when the row has an account display name; the id comes
				// from 'accountId-value'.
				if (dataMapObj.get("accountId") != null
						&& !"".equals(dataMapObj.get("accountId"))) {
					Intent intent = new Intent(hostActivity,
							AccountHomePageActivity.class);
					intent.putExtra("accountId", dataMapObj.get("accountId-value"));
					intent.putExtra("accountName",
							dataMapObj.get("accountId"));
					intent.putExtra("pageStatus", "READONLYPAGE");
					startActivityForResult(intent, 2012);
					ActivityTransitions.applyEnterAnimation(hostActivity);
				} else {
					Toast.makeText(hostActivity,
							LanguageManager.translate("noBelongsToAccount"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		mAdapter.setOnItemControlClickListenerMap(mapObj);
	}

	/**
	 * Joins home, office and mobile numbers in that order, normalises separators to commas, and
	 * splits them. Each piece gets a call label, and pieces of eleven digits starting with 1 also
	 * get a message label. Example: phone '010-1234' and mobile '13000000000/13100000000' give
	 * pieces at indexes 0, 1 and 2, with phoneCall0, phoneCall1, phoneSms1, phoneCall2 and
	 * phoneSms2 in the map.
	 */
	private String[] collectPhoneNumbers(String mobilePhone,
			String phone, String homePhone) {
		StringBuilder sb = new StringBuilder();
		String mobilePhoneStr = "";
		String phoneStr = "";
		String homePhoneStr = "";

		if (homePhone != null && !"".equals(homePhone)) {
			// The character class turns ASCII and full-width commas, the ideographic enumeration
			// comma, '|', backslash and slash into commas.
			homePhoneStr = homePhone.replaceAll("[,|，|、|\\\\|\\/]", ",");
			sb.append(sb.length() != 0 ? "," + homePhoneStr : homePhoneStr);
		}
		if (phone != null && !"".equals(phone)) {
			phoneStr = phone.replaceAll("[,|，|、|\\\\|\\/]", ",");
			sb.append(sb.length() != 0 ? "," + phoneStr : phoneStr);
		}
		if (mobilePhone != null && !"".equals(mobilePhone)) {
			mobilePhoneStr = mobilePhone.replaceAll("[,|，|、|\\\\|\\/]", ",");
			sb.append(sb.length() != 0 ? "," + mobilePhoneStr : mobilePhoneStr);
		}

		String[] phoneArr = sb.toString().split(",");

		for (int i = 0; i < phoneArr.length; i++) {
			// Eleven digits in total: '1', one more digit, then nine digits.
			if (phoneArr[i].matches("^(1[0-9])\\d{9}$")) {
				phoneActionLabels.add(phoneArr[i] + "  "
						+ LanguageManager.translate("makeCall"));
				phoneActionLabels.add(phoneArr[i] + "  "
						+ LanguageManager.translate("sendMessage"));
				phoneCallMap.put("phoneCall" + i, phoneArr[i]);
				phoneCallMap.put("phoneSms" + i, phoneArr[i]);
			} else {
				phoneActionLabels.add(phoneArr[i] + "  "
						+ LanguageManager.translate("makeCall"));
				phoneCallMap.put("phoneCall" + i, phoneArr[i]);
			}
		}
		return phoneArr;
	}

	/**
	 * Shows the action labels. A click finds the first number whose label starts with it plus two
	 * spaces, then sends a message or dials depending on the label's ending. Numbers containing
	 * '****' are refused with a toast.
	 */
	private void showPhoneActionMenu(final ArrayList<String> phoneActions,
			final String[] phoneArr, final Map<String, String> phoneCallMap,
			View view) {
		ViewGroup viewGroup = (ViewGroup) hostActivity
                .findViewById(R.id.account_contact_list_activity_layout);
		QuickActionPopup2.showList(view.getContext(), view,
				phoneActions, null, new com.popup.menu.listener.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						for (int i = 0; i < phoneArr.length; i++) {
							// act only on the number of the clicked entry
							if (!phoneActions.get(position).startsWith(phoneArr[i] + "  ")) {
								continue;
							}
							// The suffix decides the action, because one number can have both a
							// call label and a message label.
							if (phoneActions.get(position).endsWith(
									LanguageManager.translate("sendMessage"))) {
								String smsDial = phoneCallMap.get("phoneSms"
										+ i);
								if (smsDial != null && smsDial.contains("****")) {
									ToastUtils
											.showToast(
													hostActivity,
													LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));
									return;
								}
								Intent intent = new Intent(
										Intent.ACTION_SENDTO, Uri
												.parse("smsto:"
														+ phoneCallMap
																.get("phoneSms"
																		+ i)));
								view.getContext().startActivity(intent);
							} else if (phoneActions.get(position).endsWith(
									LanguageManager.translate("makeCall"))) {
								String phoneDial = phoneCallMap.get("phoneCall"
										+ i);
								if (phoneDial != null
										&& phoneDial.contains("****")) {
									ToastUtils
											.showToast(
													hostActivity,
													LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));
									return;
								}
								String phone = phoneCallMap
										.get("phoneCall" + i);
								dialPhone(phone, view);
							}
							break;
						}
					}
				});
	}


	/**
	 * Sends the number to the server dial endpoint and handles the reply by its keys: an error
	 * message, a missing token, a missing number, command or dial error codes, or 'commonUser',
	 * which opens the system dialer prefilled with the number. A 'success' reply needs no further
	 * action here.
	 */
	private void dialPhone(final String phone, final View view) {
		RequestParams params = new RequestParams();
		params.put("msgContent", phone);
		HttpUtils.sendRequest(
				"Dial/dialWithMobile", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isErrorResponse(response)) {
							ToastUtils.showToast(hostActivity,
									JsonUtils.getErrorMessage(response, ""));
						} else if (JsonUtils.hasKey(response, "nulltoken")) {
							ToastUtils.showToast(hostActivity,
									LanguageManager.translate("get53KFTokenFailed"));
						} else if (JsonUtils.hasKey(response, "nullNumber")) {
							ToastUtils.showToast(hostActivity,
									LanguageManager.translate("PhomeNumberIsEmpty"));
						} else if (JsonUtils.hasKey(response, "cmdError")) {
							String code = JsonUtils
                                    .getString(response, "cmdError");
							showDialError(code);
						} else if (JsonUtils.hasKey(response, "dialError")) {
							String code = JsonUtils
                                    .getString(response, "dialError");
							showDialError(code);
						} else if (JsonUtils.hasKey(response, "commonUser")) {
							// ACTION_DIAL only prefills the dialer and leaves placing the call to
							// the user.
							Intent intent = new Intent(
									Intent.ACTION_DIAL,
									Uri.parse("tel:" + phone));
							view.getContext().startActivity(intent);
						} else if (JsonUtils.hasKey(response, "success")) {

						}
					}
				});
	}

	/**
	 * Turns a dial error code into a translated toast. Codes not listed show nothing, and a
	 * non-numeric code makes parseInt throw NumberFormatException.
	 */
	private void showDialError(String code) {
		switch (Integer.parseInt(code)) {
		case 400:
			ToastUtils.showToast(hostActivity, LanguageManager.translate("requestError"));
			break;
		case 413:
			ToastUtils.showToast(hostActivity,
					LanguageManager.translate("interfaceCallTokenFailed"));
			break;
		case 414:
			ToastUtils.showToast(hostActivity,
					LanguageManager.translate("interfaceCallTokenExpires"));
			break;
		case 502:
			ToastUtils.showToast(hostActivity, LanguageManager.translate("systemError"));
			break;
		case 1000:
			ToastUtils.showToast(hostActivity, LanguageManager.translate("phoneButtonLocked"));
			break;
		case 1001:
			ToastUtils.showToast(hostActivity, LanguageManager.translate("phoneNumberNotFouned"));
			break;
		case 1002:
			ToastUtils.showToast(hostActivity, LanguageManager.translate("callFailed"));
			break;
		}
	}
}
