/*
 * Shows one record of a configurable entity as a swipeable set of pages: a detail page first, then
 * up to four pages listing related menus, with a tab row, a bottom action bar with an overflow
 * popup, an audit status banner and a strip of work flow steps. onCreate starts several
 * independent requests. The progress-axis reply leads to loadCustomMenu, then to
 * loadCustomizableLayout, then to a chain of menu pages that ends in layoutPages filling the
 * ViewPager. The menu list, the names of pages bound to tabs, the page views and the slot tags are
 * shared by most methods. Child screens report back through onActivityResult, which rebuilds the
 * affected page through updateMenuAfterResult or reloads the detail page and work flows.
 */
package com.velnorel.android.activity.customizable;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.emoji.EmojiManager;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.popup.menu.listener.ItemClickListener;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.crm.MultiUpdateRecordListActivity;
import com.velnorel.android.activity.crm.account.AccountAttachmentTab;
import com.velnorel.android.activity.crm.account.AccountContactCompositeCreateActivity;
import com.velnorel.android.activity.crm.account.AccountContactEventPage;
import com.velnorel.android.activity.crm.account.AccountContactListView;
import com.velnorel.android.activity.crm.account.AccountContactListView2;
import com.velnorel.android.activity.crm.account.AccountDetailActivity;
import com.velnorel.android.activity.crm.account.AccountEventListWidget;
import com.velnorel.android.activity.crm.account.AssignAndShareInitDataActivity;
import com.velnorel.android.activity.crm.account.ContactDetailActivity;
import com.velnorel.android.activity.crm.account.ContactEventListWidget;
import com.velnorel.android.activity.crm.account.ContactListWidget;
import com.velnorel.android.activity.crm.account.ProgressAxisTab;
import com.velnorel.android.activity.crm.approval.NewApprovalActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.activity.rongcloud.RongContactsActivity;
import com.velnorel.android.adapter.crm.WorkFlowHorizontalAdapyer;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.CustomizableLayoutJsonEntity;
import com.velnorel.android.model.Menu;
import com.velnorel.android.model.RecordCustomMenuEntity;
import com.velnorel.android.model.RecordMenu;
import com.velnorel.android.model.SerializableMap;
import com.velnorel.android.model.crm.ProgressAxisBean;
import com.velnorel.android.model.crm.WorkFlowBean;
import com.velnorel.android.model.highseas.HighSeasEntity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ListDialogs;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.HorizontalListView;
import com.velnorel.android.widget.MarqueeView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with EventBus in onCreate and unregisters in onDestroy. Between the two,
 * onEventMainThread receives CustomizableHomeNumber posts, so the pair must stay balanced.
 */
public class GenericHomePageActivity extends BaseActivity {

	/**
	 * Holds pageViews in order. Position 0 is the detail page and positions 1 to 4 are menu pages,
	 * matching the tab buttons activities, contacts, file and more in that order.
	 */
	private ViewPager pageViewPager;
	private LinearLayout menusLayout;
	/**
	 * Tab containers that layoutPages makes visible, one for each of the first four entries of
	 * menuList. The code here only ever sets them visible.
	 */
	private RelativeLayout oneMenuLayout;
	private RelativeLayout twoMenuLayout;
	private RelativeLayout threeMenuLayout;
	private RelativeLayout fourMenuLayout;

	/**
	 * The detail page handed back by the renderFieldIcons callback. It always sits at pageViews
	 * index 0, and both show-detail handlers cast it to ScrollView.
	 */
	private View detailPageView;
	/**
	 * Views for pager positions 1 to 4. placePageView fills them during the first chain and
	 * placeMenuPage replaces them per slot. openMenuPageByName always writes fourthMenuPageView,
	 * whatever index it then inserts it at.
	 */
	private View firstMenuPageView;
	private View secondMenuPageView;
	private View thirdMenuPageView;
	private View fourthMenuPageView;

	/**
	 * Record id and entity name read from the launching Intent. The id is sent as id, entityId,
	 * objectId or relativeId in most requests below, so it must be set before onCreate starts
	 * them.
	 */
	private String entityId;
	private String entityName;
	/**
	 * Entries for the new-record popup, taken from getCustomMenu. When this list is empty,
	 * showNewMenu builds its items from relateItemsMap keys instead.
	 */
	private List<RecordMenu> recordMenus;
	/**
	 * Maps a popup label to the entity name it creates. handleNewMenuTag compares the tapped tag
	 * with each key and passes the value to buildInitData and openGenericPage.
	 */
	private Map<String, String> relateItemsMap;
	/**
	 * Every menu from the server, including the one named info. The info entry only supplies
	 * infoMenuLabel and is left out of menuList.
	 */
	private List<Menu> showMenus;
	/**
	 * Query template per menu name. formatCriteria fills its placeholder with entityId before a
	 * list widget is built.
	 */
	private Map<String, String> showMenuCriteria;
	/**
	 * Per entity name, the field names that refer back to this record. buildInitData pre-fills
	 * each of them with entityId when a related record is created.
	 */
	private Map<String, List<String>> referenceFieldNameMap;
	private String infoMenuLabel;
	private Map<String, String> entityDataMap; // info page data map
	/**
	 * Built from entityDataMap through JsonUtils.toJson. It keeps its previous value when the
	 * conversion throws.
	 */
	private JSONObject dataJson; // info page data map json 

	/**
	 * Menus shown as pages, in server order, plus a trailing ProgressAxis entry when the axis has
	 * points. Entries 0 to 3 drive tabs 1 to 4. Any entry not recorded in menuNamesOnPages is
	 * offered by the more popup when there are more than four.
	 */
	private List<Menu> menuList;
	/**
	 * Names of the menus bound to tabs 1 to 3, in tab order, so index plus one is the pager
	 * position. layoutPages never adds the fourth tab's menu, which is why the more tab treats
	 * every remaining menu alike.
	 */
	private List<String> menuNamesOnPages;
	/**
	 * Maps a menu name to the slot tag onePageView, twoPageView, threePageView or fourPageView.
	 * The count handlers use it to decide which tab number an event updates.
	 */
	private Map<String, String> pageViewTypeMap;

	/**
	 * Bottom Layout items:
	 */
	private LinearLayout bottomLayout;
	/**
	 * Up to four bottom-bar entries, each made of a key and a label joined by
	 * FileTransfer.dollarSeparator. Once four are present, addBottomItem sends further actions to
	 * moreActionItems.
	 */
	private ArrayList<String> bottomItems = new ArrayList<String>();
	/**
	 * Labels only, without keys, shown in the bottom bar's more popup. A position in the popup is
	 * an index into this list.
	 */
	private ArrayList<String> moreActionItems;
	/**
	 * The four bottom slots and the more slot. buildBottomMenus fills them in list order and makes
	 * each used slot visible.
	 */
	private RelativeLayout bottomItemOneLayout;
	private ImageView bottomItemOneIcon;
	private TextView bottomItemOneLabel;

	private RelativeLayout bottomItemTwoLayout;
	private ImageView bottomItemTwoIcon;
	private TextView bottomItemTwoLabel;

	private RelativeLayout bottomItemThreeLayout;
	private ImageView bottomItemThreeIcon;
	private TextView bottomItemThreeLabel;

	private RelativeLayout bottomItemFourLayout;
	private ImageView bottomItemFourIcon;
	private TextView bottomItemFourLabel;

	private RelativeLayout bottomItemMoreLayout;
	private ImageView bottomItemMoreIcon;
	private TextView bottomItemMoreLabel;

	/**
	 * Audit Flow:
	 */
	private boolean useAuditFlow;
	/**
	 * Raw body of the last getAuditHistories reply. canSubmitAudit and onAuditFlowClicked parse it
	 * again on every use, and it is forwarded to GenericAuditFlowListActivity. It stays empty
	 * until the first reply arrives.
	 */
	private String auditFlowResponse = "";
	/**
	 * Receives the view built by buildAuditFlowView. The marquee inside is hidden whenever that
	 * view is added.
	 */
	private RelativeLayout auditFlowLayout;
	private MarqueeView auditFlowMarquee;

	/**
	 * Progress Axis:
	 */
	private ProgressAxisBean progressAxisBean;

	/**
	 * Rebuilt by showNewMenu each time the popup opens. The tap handler resolves the tapped tag
	 * against this snapshot.
	 */
	private List<RecordMenu> recordMenuDialogItems;

	/**
	 * Top-bar new and more buttons. loadCustomMenu hides the new button when neither record menus
	 * nor related items exist.
	 */
	private RelativeLayout newButtonLayout;
	private RelativeLayout moreButtonLayout;

	/**
	 * Tab bar root. Its background is reset on every highlightTabs call.
	 */
	private LinearLayout pageTitleLayout;
	private RelativeLayout accountHomeButton;
	/**
	 * Tab buttons 2, 1, 3 and more. layoutPages tags the first three with the menu name they show.
	 * TabClickListener and onPageSelected copy that tag into lastSelectedMenuName.
	 */
	private RelativeLayout contactsButton;
	private RelativeLayout activitiesButton;
	private RelativeLayout fileButton;
	private RelativeLayout moreButton;
	private ImageView backImage;
	/**
	 * Made visible only when getCustomMenu returns a non-empty detailEntityName. Tapping it
	 * scrolls the detail page to its section header.
	 */
	private Button showDetailButton;
	private TextView entityNameLabel;
	private TextView titleText;

	/**
	 * Tab labels. activitiesLabel belongs to tab 1, contactsLabel to tab 2, fileTitle to tab 3 and
	 * moreTitle to tab 4. The text they show comes from menuList, not from their names.
	 */
	private TextView contactsLabel;
	private TextView activitiesLabel;
	private TextView fileTitle;
	private TextView moreTitle;
	/**
	 * Count text per tab, written by queryRecordCounts, or by updateCountFromEvent when the count
	 * request fails.
	 */
	private TextView contactsNumber;
	private TextView activitiesNumber;
	private TextView fileNumber;
	private TextView moreNumber;
	/**
	 * Shown instead of moreNumber while tab 4 carries the generic more label rather than a menu
	 * label.
	 */
	private GoogleIconTextView moreNumberIcon;

	/**
	 * Backing list shared by every ViewPagerAdapter built here, since the adapter keeps the list
	 * it is given. Pages are swapped by removing or inserting here and then setting a new adapter.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private int pageCursor = 0;
	private int pageSize = 20;
	/**
	 * True while tab 4 shows a page placed by the more popup or rebuilt at index 4. With more than
	 * four menus, the count handlers only write moreNumber in that state. switchPage clears it
	 * when moving to a fixed tab.
	 */
	private boolean pageReplaced = false;

	/**
	 * showLabel is the record caption under the title. entityLabel is the entity's display name,
	 * used in the title, the assign toast and buildRecordMenuFields.
	 */
	private String showLabel;
	private String entityLabel;

	/**
	 * Combined with hasSubmittedAudit, this makes leaving the screen return result 3107 with
	 * entityName.
	 */
	private boolean isFromListFragment;
	/**
	 * Tells the list page to reload when this page is closed.
	 */
	private boolean needsReloadOnExit;

	/**
	 * From the needAutoShowSubmitAuditFlow extra. When it is set and the banner is in state 4,
	 * buildAuditFlowView opens the flow picker. showAuditFlowPicker clears it on any reply, so the
	 * picker opens by itself at most once per request.
	 */
	private boolean needAutoShowAuditFlow;

	/**
	 * Set after an audit submit, or after the audit list returns RESULT_OK. It feeds the 3107 exit
	 * result.
	 */
	private boolean hasSubmittedAudit;

	/**
	 * Copied from the layout reply. It adds the comment action to both action menus.
	 */
	private boolean useComment;

	/**
	 * Set when a Chance record has schedule-value 4. The class only ever sets it to true, and it
	 * hides edit in both action menus.
	 */
	private boolean isChanceWon = false;

	/**
	 * Set when an edit returns 3108. It switches the exit result from 6606 to 3108, which carries
	 * the edited id and data.
	 */
	private boolean hasEditedRecord;

	/**
	 * Set after a successful assign so that the refresh that follows shows no layout error toast.
	 * It is cleared as soon as a detail view arrives.
	 */
	private boolean needsRefreshAfterAssign;

	/**
	 * Field values returned by an edit screen with result 3108. They are handed back unchanged in
	 * the exit result.
	 */
	private HashMap<String, String> editedEntityData = new HashMap<String, String>();

	/**
	 * Value of entityIdName from getCustomMenu, returned with the 3108 exit result.
	 */
	private String entityIdName;

	/**
	 * editedEntityId comes from the 3108 edit result. detailEntityName comes from getCustomMenu;
	 * it enables the show-detail button and is passed on when copying.
	 */
	private String editedEntityId;
	private String detailEntityName;

	/**
	 * Menu name of the tab or more-popup entry chosen last. onResume rebuilds that page whenever
	 * currentPageIndex is above zero.
	 */
	private String lastSelectedMenuName;

	/**
	 * accountName from the layout data of an AccountPool record, or empty. It serves as the
	 * caption when showLabel is empty and as accountName when creating activities.
	 */
	private String accountPoolName = "";

	/**
	 * Privileges of the current user on this record.
	 */
	private boolean canRead, canExport, canEdit, canDelete, canAssign, canShare;

	/**
	 * Relate to the privileges when new a record
	 */
	private boolean hasContactCreatePrivilege;
	/**
	 * Create and copy flags filled by loadPrivileges from reply keys 601, 101, 201, 4401, 301 and
	 * 3329. They are false until that reply arrives, so create actions taken earlier are refused
	 * with a no-privilege toast.
	 */
	private boolean hasAccountCreatePrivilege;
	private boolean hasActivityCreatePrivilege;
	private boolean hasApprovalPrivilege;
	private boolean hasTaskCreatePrivilege;
	private boolean hasCopyPrivilege;

	/**
	 * Counts by menu name, filled by mobileApp/queryRecordCount. showMoreMenuPopup lists a
	 * menu with no count yet by its label alone.
	 */
	private Map<String, Integer> menuCountMap = new HashMap<String, Integer>();

	/**
	 * Pager position selected last. The value 4 also marks a page placed in the more slot.
	 * switchPage skips setCurrentItem when this already equals the target.
	 */
	private int currentPageIndex;

	/**
	 * Set by updateMenuAfterResult when a result names a menu missing from menuList. The next
	 * layoutPages then calls restoreLastPage instead of using the start index, and restoreLastPage
	 * clears it.
	 */
	private boolean needsMenuReload;

	/**
	 * Menu to reopen once the reloaded menu list has been laid out. It is cleared by
	 * restoreLastPage.
	 */
	private String pendingMenuName = "";

	/**
	 * Copied from the layout data key waybillStatus, or empty when the key is absent. For Waybill
	 * records, the values 0, 1 and 3 change which edit, delete and order actions are listed.
	 */
	private String waybillStatus = "";

	/**
	 * Passed to the next list widget; cleared in onResume before the last
	 * selected menu page is rebuilt.
	 */
	private boolean skipNextPageSwitch = true;
	/**
	 * Rebuilt by every showMoreMenu call. The popup click reads its label by position from this
	 * list.
	 */
	private ArrayList<String> actionItems;

	// Show fields of each record menu, loaded from mobileApp/getCustomMenu
	private Map<String, String> recordMenuShowFieldsMap;

	/**
	 * Cleared in onPause and set in onResume. Count events that arrive while the screen is paused
	 * are ignored.
	 */
	private boolean isActivityVisible = true;

	/**
	 * Pools parsed from getOwnHighSeas. highSeaNames is built in the same order, so a dialog index
	 * picks the matching pool id in transferAccountPool.
	 */
	private List<HighSeasEntity> highSeasList;

	/**
	 * Starts empty in initCollections and is replaced only when at least one pool is returned. The
	 * transfer-to-pool action is listed only when it is non-empty.
	 */
	private ArrayList<String> highSeaNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_home_page_activity_layout_view);

		// Registered before any request starts, so onEventMainThread can receive
		// CustomizableHomeNumber events from the start.
		EventBus.getDefault().register(this);
		entityId = getIntent().getStringExtra("entityId");
		entityName = getIntent().getStringExtra("entityName");
		isFromListFragment = getIntent().getBooleanExtra("isFromListFragment",
				false);
		needsReloadOnExit = getIntent().getBooleanExtra(
				"listFragmentReloadRefreshFlag", false);
		// init data
		needAutoShowAuditFlow = getIntent().getBooleanExtra(
				"needAutoShowSubmitAuditFlow", false);
		// Every shared collection gets an empty value before bindViews or any callback reads it.
		// loadCustomMenu later replaces several of them.
		initCollections();
		// Runs on its own and only affects whether the transfer-to-pool action appears.
		loadHighSeas();
		// end init data
		bindViews();
		// Listeners are attached before any reply arrives. Privilege flags default to false, so
		// actions tapped early are refused rather than run.
		bindClickListeners();

		// loadProgressAxis calls loadCustomMenu on success and on failure. The menu list is
		// therefore built only after the axis result is known, and it can include a ProgressAxis
		// entry. That chain ends in layoutPages.
		loadProgressAxis();
		// Independent of the menu chain. The strip appears whenever this reply arrives.
		loadWorkFlows();

		loadEntityPrivileges(); // control menus will show or not

		loadPrivileges(); // control buttons will show or not
	}

	/**
	 * Binds the views of the layout.
	 */
	private void bindViews() {
		// Looks up every view by id. It must run before bindClickListeners and before any request
		// callback touches these fields.
		backImage = (ImageView) findViewById(R.id.generic_home_page_back_img);
		showDetailButton = (Button) findViewById(R.id.generic_home_page_show_detail_entity);

		pageTitleLayout = (LinearLayout) findViewById(R.id.generic_home_page_activity_viewpager_title);
		accountHomeButton = (RelativeLayout) findViewById(R.id.generic_home_page_activity_account_home_btn);
		titleText = (TextView) findViewById(R.id.generic_home_page_title);

		contactsButton = (RelativeLayout) findViewById(R.id.generic_home_page_activity_account_contacts_btn);

		activitiesButton = (RelativeLayout) findViewById(R.id.generic_home_page_activity_account_activities_btn);
		fileButton = (RelativeLayout) findViewById(R.id.generic_home_page_activity_account_file_btn);
		moreButton = (RelativeLayout) findViewById(R.id.generic_home_page_activity_account_more_btn);

		pageViewPager = (ViewPager) findViewById(R.id.generic_home_page_activity_viewPager);

		contactsLabel = (TextView) findViewById(R.id.generic_home_page_activity_account_contacts_label);
		activitiesLabel = (TextView) findViewById(R.id.generic_home_page_activity_account_activities_label);
		fileTitle = (TextView) findViewById(R.id.generic_home_page_activity_account_file_title);
		moreTitle = (TextView) findViewById(R.id.generic_home_page_activity_account_more_title);

		contactsNumber = (TextView) findViewById(R.id.generic_home_page_activity_account_contacts_number);
		activitiesNumber = (TextView) findViewById(R.id.generic_home_page_activity_account_activities_number);
		fileNumber = (TextView) findViewById(R.id.generic_home_page_activity_account_file_number);
		moreNumber = (TextView) findViewById(R.id.generic_home_page_activity_account_more_number);
		moreNumberIcon = (GoogleIconTextView) findViewById(R.id.generic_home_page_activity_account_more_number_gtv);

		newButtonLayout = (RelativeLayout) findViewById(R.id.generic_home_page_activity_new_btn);
		moreButtonLayout = (RelativeLayout) findViewById(R.id.generic_home_page_activity_more_btn);

		entityNameLabel = (TextView) findViewById(R.id.generic_home_page_activity_account_contacts_name);

		menusLayout = (LinearLayout) findViewById(R.id.generic_home_page_activity_menus_lay);
		oneMenuLayout = (RelativeLayout) findViewById(R.id.generic_home_page_activity_one_menu_lay);
		twoMenuLayout = (RelativeLayout) findViewById(R.id.generic_home_page_activity_two_menu_lay);
		threeMenuLayout = (RelativeLayout) findViewById(R.id.generic_home_page_activity_third_menu_lay);
		fourMenuLayout = (RelativeLayout) findViewById(R.id.generic_home_page_activity_four_menu_lay);

		bottomLayout = (LinearLayout) findViewById(R.id.generic_home_page_activity_bottom_lay);

		auditFlowLayout = (RelativeLayout) findViewById(R.id.generic_home_page_activity_audit_flow_layout);
		auditFlowMarquee = (MarqueeView) findViewById(R.id.generic_home_page_activity_audit_flow_marquee_view);
		// The work flow fields are declared after this method but are assigned here like the rest.
		workFlowLayout = (RelativeLayout) findViewById(R.id.generic_home_page_activity_work_flow_layout);
		workFlowListView = (HorizontalListView) findViewById(R.id.generic_home_page_activity_work_flow_layout_horizontal_listview);

		TextView newTextView = (TextView) findViewById(R.id.generic_home_page_activity_new_tv);
		TextView moreTextView = (TextView) findViewById(R.id.generic_home_page_activity_more_tv);

		// i18n components
		showDetailButton.setText(LanguageManager.translate("viewDetailss"));
		newTextView.setText(LanguageManager.translate("newAddRelate"));
		moreTextView.setText(LanguageManager.translate("moreOptions"));

		// bottom item
		bottomItemOneLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_one_menu_lay);
		bottomItemOneIcon = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_one_menu_img);
		bottomItemOneLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_one_menu_label);

		bottomItemTwoLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_two_menu_lay);
		bottomItemTwoIcon = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_two_menu_img);
		bottomItemTwoLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_two_menu_label);

		bottomItemThreeLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_lay);
		bottomItemThreeIcon = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_img);
		bottomItemThreeLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_label);

		bottomItemFourLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_four_menu_lay);
		bottomItemFourIcon = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_four_menu_img);
		bottomItemFourLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_four_menu_label);

		bottomItemMoreLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_lay);
		bottomItemMoreIcon = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_img);
		bottomItemMoreLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_label);

	}

	/**
	 * Shown only when getWorkFlow returns at least one step. The horizontal list holds one cell
	 * per step, in reply order.
	 */
	private RelativeLayout workFlowLayout;
	private HorizontalListView workFlowListView;

	/**
	 * Loads the work flow steps of the record.
	 */
	private void loadWorkFlows() {
		// Called from onCreate and again after several child results in onActivityResult, so the
		// strip reflects the server's latest step states for this record.
		RequestParams params = new RequestParams();
		params.put("id", entityId);
		HttpUtils.post("mobileWorkFlow/getWorkFlow", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									JsonUtils.getErrorText(response));
						} else {
							List<WorkFlowBean> list = JsonUtils.parse(response,
									new TypeToken<List<WorkFlowBean>>() {
									});
							// A null or empty list hides the strip instead of leaving an earlier
							// adapter on screen.
							if (list != null && list.size() > 0) {
								workFlowLayout.setVisibility(View.VISIBLE);

								final WorkFlowHorizontalAdapyer adapter = new WorkFlowHorizontalAdapyer(
										GenericHomePageActivity.this, list);
								workFlowListView.setAdapter(adapter);

								workFlowListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// State 1 opens the step's own page. Any other state
												// may start only if the step before it is not in
												// state 0, and the first step has no predecessor.
												// Example: states [1, 0, 0]. Tapping position 2
												// finds position 1 at 0 and shows the toast. Tapping
												// position 1 finds position 0 at 1 and asks the
												// server through checkWorkFlowStep.
												WorkFlowBean item = adapter
														.getItem(position);
												int status = item.getState();
												String layoutType = item
														.getMobileLayout();
												// A step without a mobile layout is rejected before
												// its state is looked at.
												if (layoutType == null) {
													ToastUtils
															.showToast(
																	GenericHomePageActivity.this,
																	LanguageManager
																			.translate("checkIfThelayoutComplted"));
													return;
												}
												// Passes the history id and layout type, so the
												// step's page shows that step's run for this record.
												if (status == 1) {
													Intent intent = new Intent(
															GenericHomePageActivity.this,
															WorkFlowHomePageActivity.class);
													intent.putExtra("historyId",
															item.getWorkFlowHistoryId());
													intent.putExtra(
															"layoutType",
															layoutType);
													intent.putExtra(
															"entityName",
															item.getEntityName());
													startActivity(intent);
												} else {
													if (position > 0) {
														int lastStaus = adapter
																.getItem(
																		position - 1)
																.getState();
														if (lastStaus == 0) {
															ToastUtils
																	.showToast(
																			GenericHomePageActivity.this,
																			LanguageManager
																					.translate("pleaseCompleteThePreviousStepFirst"));
															return;
														} else {
															checkWorkFlowStep(item);
														}
													} else {
														checkWorkFlowStep(item);
													}
												}
											}
										});
							} else {
								workFlowLayout.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Failure is left to the base handler. The strip keeps whatever it showed
						// before.
						super.onFailure(statusCode, headers, responseBody,
								error);
					}
				});
	}

	/**
	 * Asks the server whether flowStepId may run for this record. The checks run in order: an
	 * error shows its message, canNotOperate shows its text, and success equal to the string false
	 * shows the previous-step toast. Only a reply passing all three opens the step.
	 */
	private void checkWorkFlowStep(final WorkFlowBean item) {
		final String flowStepId = item.getFlowStepId();
		RequestParams params = new RequestParams();
		params.put("relatedId", entityId);
		params.put("flowStepId", flowStepId);
		HttpUtils.post("mobileWorkFlow/checkFlowOrder", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									JsonUtils.getErrorMessage(response, ""));
						} else if (JsonUtils.hasField(response,
								"canNotOperate")) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									JsonUtils.getField(response,
											"canNotOperate"));
						} else if (JsonUtils.hasField(response, "success")
								&& "false".equals(JsonUtils.getField(response,
										"success"))) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									LanguageManager
											.translate("pleaseCompleteThePreviousStepFirst"));
						} else {
							openWorkFlowStep(item);
						}
					}
				});
	}

	/**
	 * actionType 0 creates a new record for the step; any other value edits existing records.
	 * Every screen started here carries flowStepId, historyId, layoutType and this record's id as
	 * workFlowRelativeId, so the step can be tied back to this record.
	 */
	private void openWorkFlowStep(WorkFlowBean item) {
		int actionType = item.getActionType();
		final String flowEntityName = item.getEntityName();
		String flowEntityLabel = item.getEntityLabel();
		final String historyId = item.getWorkFlowHistoryId();
		final String layoutType = item.getMobileLayout();
		final String flowStepId = item.getFlowStepId();
		if (actionType == 0) {

			// Pre-filled reference fields pointing at this record. Account and Contact screens
			// read them under initData, while GenericActivity reads them under entityData.
			SerializableMap smap = buildInitData(flowEntityName);

			if ("Account".equals(flowEntityName)) {
				Intent intent = new Intent(GenericHomePageActivity.this,
						AccountContactCompositeCreateActivity.class);
				intent.putExtra("pageStatus", "NEWPAGE");
				intent.putExtra("initFormWithDataFlag", "true");
				intent.putExtra("initFormLinkedAccountFlag", "true");
				intent.putExtra("relativeId", entityId);

				Bundle bundle = new Bundle();
				bundle.putSerializable("initData", smap);

				intent.putExtra("flowStepId", flowStepId);
				intent.putExtra("workFlowRelativeId", entityId);
				intent.putExtra("historyId", historyId);
				intent.putExtra("layoutType", layoutType);
				intent.putExtras(bundle);
				// Request codes 2017, 2060 and 9999 return to onActivityResult, which reloads the
				// matching menu page and the work flows.
				startActivityForResult(intent, 2017);
				ActivityTransitions.enter(GenericHomePageActivity.this);
			} else if ("Contact".equals(flowEntityName)) {

				Intent intent = new Intent(GenericHomePageActivity.this,
						ContactDetailActivity.class);
				intent.putExtra("accountId", entityId);
				intent.putExtra("pageStatus", "NEWPAGE");
				intent.putExtra("pageEdit", "contactNewEdit");

				intent.putExtra("flowStepId", flowStepId);
				intent.putExtra("workFlowRelativeId", entityId);
				intent.putExtra("historyId", historyId);
				intent.putExtra("layoutType", layoutType);

				Bundle bundle = new Bundle();
				bundle.putSerializable("initData", smap);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2060);
				ActivityTransitions.enter(GenericHomePageActivity.this);

			} else {
				Intent intent = new Intent(GenericHomePageActivity.this,
						GenericActivity.class);
				intent.putExtra("entityName", flowEntityName);
				intent.putExtra("relativeId", entityId);
				intent.putExtra("flowStepId", flowStepId);
				intent.putExtra("workFlowRelativeId", entityId);
				intent.putExtra("historyId", historyId);
				intent.putExtra("layoutType", layoutType);

				Bundle bundle = new Bundle();
				bundle.putSerializable("entityData", smap);
				intent.putExtras(bundle);
				intent.putExtra("pageStatus", "NEWPAGE");
				startActivityForResult(intent, 9999);
			}

		} else {// update
			// The reply is checked for keys in order. notFound shows its text. updateRelative or
			// one carries the single record id to edit. multi means several candidates and opens a
			// picker. A reply with none of these keys does nothing.
			RequestParams params = new RequestParams();
			params.put("entityName", flowEntityName);
			params.put("relativeId", entityId);
			params.put("flowStepId", flowStepId);
			HttpUtils.post("mobileWorkFlow/getUpdateRecord", params,
					new WiseResponseHandler() {
						@Override
						public void onSuccess(String response) {
							if (JsonUtils.isError(response)) {
								ToastUtils.showToast(
										GenericHomePageActivity.this,
										JsonUtils.getErrorMessage(response, ""));
							} else if (JsonUtils
									.hasField(response, "notFound")) {
								ToastUtils.showToast(
										GenericHomePageActivity.this,
										JsonUtils
												.getField(response, "notFound"));
							} else if (JsonUtils.hasField(response,
									"updateRelative")) {
								String objectId = JsonUtils.getField(response,
										"updateRelative");
								openUpdateRecord(flowEntityName, objectId,
										flowStepId, historyId, layoutType);
							} else if (JsonUtils.hasField(response, "one")) {
								String objectId = JsonUtils.getField(response,
										"one");
								openUpdateRecord(flowEntityName, objectId,
										flowStepId, historyId, layoutType);
							} else if (JsonUtils.hasField(response, "multi")) {
								showUpdateRecordList(flowStepId, flowEntityName,
										historyId, layoutType);
							}
						}
					});
		}
	}

	/**
	 * Hands the raw reply to MultiUpdateRecordListActivity under request 9999. When that screen
	 * returns RESULT_OK with objectId, onActivityResult passes the chosen record to
	 * openUpdateRecord.
	 */
	private void showUpdateRecordList(final String flowStepId,
			final String flowEntityName, final String historyId,
			final String layoutType) {
		RequestParams params = new RequestParams();
		params.put("entityName", flowEntityName);
		params.put("relativeId", entityId);
		params.put("flowStepId", flowStepId);
		HttpUtils.post("mobileWorkFlow/showUpdateRecordList", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							Intent intent = new Intent(GenericHomePageActivity.this,MultiUpdateRecordListActivity.class);
							intent.putExtra("flowEntityName", flowEntityName);
							intent.putExtra("flowStepId", flowStepId);
							intent.putExtra("responseData", response);

							intent.putExtra("historyId", historyId);
							intent.putExtra("layoutType", layoutType);
							startActivityForResult(intent, 9999);
						}
					}
				});
	}

	/**
	 * Opens the edit screen for the step's entity. Account and Contact have their own screens,
	 * which read the id as accountId or contactId; other entities use GenericActivity with
	 * entityId. Request codes 9996 to 9998 only reload the work flows on return.
	 */
	private void openUpdateRecord(String flowEntityName,
			String objectId, String flowStepId, String historyId,
			String layoutType) {
		if ("Account".equals(flowEntityName)) {
			Intent intent = new Intent(GenericHomePageActivity.this,AccountDetailActivity.class);
			intent.putExtra("pageStatus", "EDITPAGE");
			intent.putExtra("accountId", objectId);
			intent.putExtra("pageEdit", "homePageEdit");
			intent.putExtra("flowStepId", flowStepId);
			intent.putExtra("workFlowRelativeId", entityId);
			intent.putExtra("historyId", historyId);
			intent.putExtra("layoutType", layoutType);
			startActivityForResult(intent, 9996);
		} else if ("Contact".equals(flowEntityName)) {
			Intent intent = new Intent(GenericHomePageActivity.this,
					ContactDetailActivity.class);
			intent.putExtra("pageStatus", "EDITPAGE");
			intent.putExtra("contactId", objectId);
			intent.putExtra("pageEdit", "contactPageEdit");
			intent.putExtra("flowStepId", flowStepId);
			intent.putExtra("workFlowRelativeId", entityId);
			intent.putExtra("historyId", historyId);
			intent.putExtra("layoutType", layoutType);
			startActivityForResult(intent, 9997);
		} else {
			Intent intent = new Intent(GenericHomePageActivity.this,
					GenericActivity.class);
			intent.putExtra("entityName", flowEntityName);
			intent.putExtra("entityId", objectId);
			intent.putExtra("flowStepId", flowStepId);
			intent.putExtra("workFlowRelativeId", entityId);
			intent.putExtra("historyId", historyId);
			intent.putExtra("layoutType", layoutType);
			intent.putExtra("pageStatus", "EDITPAGE");
			startActivityForResult(intent, 9998);
		}
	}

	/**
	 * Requested only when the layout reports useAuditFlow. The body is stored before parsing, so
	 * canSubmitAudit and the audit list see it even if the banner cannot be built. The banner uses
	 * the last history entry; with no histories, buildAuditFlowView gets nulls and shows the
	 * default state 4.
	 */
	private void loadAuditHistories() {
		RequestParams params = new RequestParams();
		params.put("id", entityId);
		HttpUtils.post("mobileAudit/getAuditHistories", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							try {
								auditFlowResponse = response;
								JSONObject body = new JSONObject(response);
								JSONArray histories = body
										.getJSONArray("histories");
								List<JSONObject> list = JsonUtils
										.toJsonObjects(histories);

								if (list != null && list.size() > 0) {
									// Histories are read oldest first, so the last element is the
									// current step.
									JSONObject last = list.get(list.size() - 1);
									View view = buildAuditFlowView(last, body);
									if (null != view) {
										auditFlowLayout.setVisibility(View.VISIBLE);
										auditFlowMarquee
												.setVisibility(View.GONE);
										auditFlowLayout.removeAllViews();
										auditFlowLayout.addView(view);
									}
								} else {
									View view = buildAuditFlowView(null, null);
									if (null != view) {
										auditFlowLayout.setVisibility(View.VISIBLE);
										auditFlowMarquee
												.setVisibility(View.GONE);
										auditFlowLayout.removeAllViews();
										auditFlowLayout.addView(view);
									}
								}
								// Bottom menus are rebuilt after the body is stored, because their
								// submit or audit item depends on canSubmitAudit.
								buildBottomMenus();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	/**
	 * Starts from state 4 with empty names, which is what the no-history case shows. With data, it
	 * reads recordCurrState from the whole body and the last auditer's userName. It then joins
	 * every nextAuditers userName with commas and drops the final one, so [A, B] gives A,B. A read
	 * error returns null, and the caller then leaves the banner unchanged.
	 */
	private View buildAuditFlowView(JSONObject lastAuditHistory,
			JSONObject auditFlowResponse) {
		int recordCurrState = 4;
		String lastAuditer = "";
		String nextUsers = "";
		if (lastAuditHistory != null && auditFlowResponse != null) {
			try {
				recordCurrState = auditFlowResponse.getInt("recordCurrState");
				if (!lastAuditHistory.isNull("auditer")) {
					lastAuditer = lastAuditHistory.getJSONObject("auditer")
							.getString("userName");
				}

				if (!lastAuditHistory.isNull("nextAuditers")) {
					List<JSONObject> nextCurrAuditers = JsonUtils
							.toJsonObjects(lastAuditHistory
									.getJSONArray("nextAuditers"));
					String nextAuditers = "";
					for (JSONObject o : nextCurrAuditers) {
						nextAuditers += o.get("userName") + ",";
					}
					// Cuts the trailing comma. On an empty array this call throws, and the catch
					// below returns null.
					nextUsers = nextAuditers.substring(0,
							nextAuditers.length() - 1);

				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		// Full width and content height, applied to the inflated view at the end of the next
		// block.
		RelativeLayout.LayoutParams lp;
		View view;

		try {
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			view = LayoutInflater.from(GenericHomePageActivity.this).inflate(
					R.layout.custom_audit_flow_result_layout, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			auditResultLayout = (LinearLayout) view
					.findViewById(R.id.custom_audit_flow_result_layout);
			LinearLayout previousStepLayout = (LinearLayout) view
					.findViewById(R.id.custom_audit_flow_previous_step_layout);
			TextView previousStepText = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_previous_step_text);
			TextView previousStepAuditersName = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_previous_step_auditers_name);
			TextView previousStepAuditersState = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_previous_step_state);

			TextView flowStepName = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_flow_step_name);
			TextView auditersName = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_auditers_name);
			TextView nextAuditerState = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_next_audit_state);

			TextView textOne = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_one_text);
			TextView textTwo = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_two_text);
			// Caps the step name at 60 dp and the auditer names at 70 dp, converted to pixels for
			// the screen density.
			flowStepName.setMaxWidth(DensityUtils.dipToPx(
					GenericHomePageActivity.this, 60));
			auditersName.setMaxWidth(DensityUtils.dipToPx(
					GenericHomePageActivity.this, 70));

			// States 0, 1, -2, 3 and 7 with at least one next auditer show two steps: the last
			// result, then who audits next. Example: state 0 with nextUsers A,B shows the last
			// auditer with that history's state label and color, then nextStepName, A,B and the
			// to-be-audited text.
			if ((recordCurrState == 0 || recordCurrState == 1
					|| recordCurrState == -2 || recordCurrState == 3
					|| recordCurrState == 7)
					&& nextUsers != null && !"".equals(nextUsers)) {
				// the record waits for the next auditers: show the last step
				// and the current step
				hasCurrentAuditStep = true;
				previousStepLayout.setVisibility(View.VISIBLE);
				previousStepAuditersName.setText(lastAuditer);
				setAuditStateBackground(lastAuditHistory.getInt("auditState"),
						previousStepAuditersState);
				previousStepAuditersState.setText(lastAuditHistory
						.getString("auditStateLabel"));
				flowStepName.setText(lastAuditHistory
						.getString("nextStepName"));
				auditersName.setText(nextUsers);
				nextAuditerState.setText(LanguageManager.translate("toBeAudited"));
			} else {
				// Otherwise a single step is shown. State 4, which is also the no-history default,
				// names the owning user as the one to submit and may open the picker. Any other
				// state shows the last auditer with that history's label and color.
				hasCurrentAuditStep = false;
				previousStepLayout.setVisibility(View.GONE);
				flowStepName.setVisibility(View.GONE);
				textOne.setVisibility(View.GONE);
				textTwo.setText(" " + LanguageManager.translate("auditBy") + " ");
				if (recordCurrState == 4) {
					auditersName.setText(LanguageManager.translate("owningUser"));
					nextAuditerState
							.setBackgroundResource(R.drawable.approval_fragment_item_approval_waiting_to_submit_bg);
					nextAuditerState.setText(LanguageManager.translate("auditTOSubmit"));
					// Opens the flow picker for a record still waiting to be submitted, when the
					// launching Intent asked for it.
					if (needAutoShowAuditFlow) {
						showAuditFlowPicker(view);
					}
				} else {
					auditersName.setText(lastAuditer);

					// Set next user flow state such as agreed, no agreed,
					// waiting to be approved and so on; then set the
					// background color the same time.
					setAuditStateBackground(lastAuditHistory.getInt("auditState"),
							nextAuditerState);
					nextAuditerState.setText(lastAuditHistory
							.getString("auditStateLabel"));
				}
			}

			// Exceptions in this block are logged and the partly filled view is still returned and
			// added.
			view.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Picks the chip background for an audit state. An unknown state keeps the current background.
	 * The 2 dp padding is applied on every call, whichever branch ran.
	 */
	private void setAuditStateBackground(int auditState,
			TextView nextAuditerState) {
		switch (auditState) {
		case 0:// processing. commited/auditing
			nextAuditerState
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_submitted_bg);
			break;
		case -1:// denied
			nextAuditerState
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
			break;
		case 2:// canceled
		case 5:
			nextAuditerState
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
			break;
		case 1:
			nextAuditerState
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
			break;
		case 3: // reconsider
			nextAuditerState
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_reconsider_bg);
			break;
		case 4:// to submit.
			nextAuditerState
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_waiting_to_submit_bg);
			break;
		case 7:// Timely reservation
			nextAuditerState
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_timely_reservation_bg);
			break;
		case -2:// Pending approval
			nextAuditerState
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
			break;
		default:
			break;
		}
		int paddingOffset = DensityUtils.dipToPx(GenericHomePageActivity.this,
				2);
		nextAuditerState.setPadding(paddingOffset, paddingOffset,
				paddingOffset, paddingOffset);
	}

	/**
	 * Each tab gets its own TabClickListener instance. The other controls share one
	 * ButtonClickListener that switches on the view id.
	 */
	private void bindClickListeners() {
		accountHomeButton.setOnClickListener(new TabClickListener());
		contactsButton.setOnClickListener(new TabClickListener());
		activitiesButton.setOnClickListener(new TabClickListener());
		fileButton.setOnClickListener(new TabClickListener());
		moreButton.setOnClickListener(new TabClickListener());

		ButtonClickListener listener = new ButtonClickListener();
		newButtonLayout.setOnClickListener(listener);
		moreButtonLayout.setOnClickListener(listener);
		backImage.setOnClickListener(listener);
		showDetailButton.setOnClickListener(listener);

		auditFlowLayout.setOnClickListener(listener);
		// The marquee reacts on ACTION_DOWN through a touch listener. Returning false leaves the
		// event to the view's normal handling.
		auditFlowMarquee.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onAuditFlowClicked(v);
				}
				return false;
			}
		});
	}

	/**
	 * Fetches menus, labels and related-entity metadata, rebuilds menuList, then calls
	 * loadCustomizableLayout(false), which ends in the page chain. A null or deleted entity closes
	 * the screen with a toast. It runs at start through loadProgressAxis, from refreshAll, and
	 * when a result names a menu that is not in menuList.
	 */
	private void loadCustomMenu() {
		RequestParams params = new RequestParams();
		params.put("entityName", entityName);
		params.put("entityId", entityId);

		HttpUtils.post("mobileApp/getCustomMenu", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.debug("AsyncHttpClient", response);
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							RecordCustomMenuEntity entity = JsonUtils.parse(response, new TypeToken<RecordCustomMenuEntity>() {
							});

							// A reply that cannot be parsed is treated the same as a deleted
							// record, and the screen closes.
							if (entity != null && entity.isDeleted()
									|| entity == null) {
								Toast.makeText(GenericHomePageActivity.this,
										LanguageManager.translate("recordWasDeleted"),
										Toast.LENGTH_LONG).show();
								GenericHomePageActivity.this.finish();
							} else {
								relateItemsMap = entity.getRelateItemsMap();
								recordMenus = entity.getRecordMenu();
								showMenus = entity.getShowMenu();
								showMenuCriteria = entity.getShowMenuCriteria();
								entityIdName = entity.getEntityIdName();
								detailEntityName = entity.getDetailEntityName();
								referenceFieldNameMap = entity
										.getReferenceFieldNameMap();

								// These lists are recreated on every load, so a reload starts
								// placing pages from scratch (layoutPages clears pageViews).
								menuList = new ArrayList<Menu>();
								menuNamesOnPages = new ArrayList<String>();
								pageViewTypeMap = new HashMap<String, String>();

								recordMenuShowFieldsMap = entity
										.getRecordMenuShowFields();

								// The info menu stands for the detail page at position 0, so only
								// its label is kept.
								for (Menu menu : showMenus) {
									if (!"info".equals(menu.getMenuName())) {
										menuList.add(menu);
									} else {
										infoMenuLabel = menu.getMenuLabel();
									}
								}

								// ProgressAxis is appended last, and only when the axis has
								// points. On the first load progressAxisBean is already set,
								// because loadProgressAxis calls this method only after its reply.
								if (progressAxisBean != null
										&& progressAxisBean.getPoints() != null
										&& progressAxisBean.getPoints().size() > 0) {
									Menu menu = new Menu("ProgressAxis",
											LanguageManager.translate("progressAxis"), "");
									menuList.add(menu);
								}

								entityLabel = entity.getEntityLabel();
								showLabel = entity.getShowLabel();

								// Title is the entity label followed by the translated particulars
								// text.
								titleText.setText(entityLabel + 
										LanguageManager.translate("particulars"));
								entityNameLabel
										.setText(TextUtils.isEmpty(showLabel) ? ""
												: showLabel);

								// When both the related-items map and the record menus are empty,
								// nothing can be created, so the new button is hidden. If the more
								// button is also gone, the whole bar is hidden.
								if (relateItemsMap != null
										&& recordMenus != null) {
									if (relateItemsMap.size() < 1
											&& recordMenus.size() < 1) {
										newButtonLayout.setVisibility(View.GONE);
										if (moreButtonLayout.getVisibility() == View.GONE) {
											bottomLayout
													.setVisibility(View.GONE);
										} else {
											newButtonLayout
													.setVisibility(View.GONE);
										}
									}
								}

								// The detail button appears only for entities with a detail
								// section name. It is never hidden again here.
								if (detailEntityName != null
										&& !"".equals(detailEntityName)) {
									showDetailButton.setVisibility(View.VISIBLE);
								}

								// false means a fresh build: a loading dialog is shown and the
								// returned detail view starts buildMenuPages.
								loadCustomizableLayout(false);
							}
						}
					}
				});
	}

	/**
	 * Gives every shared collection an empty value, so callbacks that run before getCustomMenu
	 * replies can iterate them without null checks.
	 */
	private void initCollections() {
		relateItemsMap = new HashMap<String, String>();
		recordMenus = new ArrayList<RecordMenu>();
		showMenus = new ArrayList<Menu>();
		showMenuCriteria = new HashMap<String, String>();
		referenceFieldNameMap = new HashMap<String, List<String>>();
		menuList = new ArrayList<Menu>();
		menuNamesOnPages = new ArrayList<String>();
		pageViewTypeMap = new HashMap<String, String>();
		recordMenuShowFieldsMap = new HashMap<String, String>();
		highSeaNames = new ArrayList<String>();
	}

	/**
	 * Delegates rendering to CustomizableFieldActions with three callbacks. The first receives the
	 * detail page, the second receives the record data and flags, and the third reports errors.
	 * With isRefresh false, the detail view starts the menu page chain. With isRefresh true, only
	 * position 0 is swapped and the pager returns to it.
	 */
	private void loadCustomizableLayout(final boolean isRefresh) {
		// Any open loading dialog is dismissed before a new one is shown. The new one is skipped
		// while the activity is finishing.
		if (!isRefresh) {
			DialogUtils.dismissLoading();
			if (!isFinishing()) {
				DialogUtils.showLoading(this).show();
			}
		}

		CustomizableFieldActions.renderFieldIcons(this, entityName, entityId,
				new ViewClickListener() {
					@Override
					public void onViewClick(View view) {
						// Any detail view arriving means the assign-triggered refresh got through,
						// so later layout errors are toasted again.
						needsRefreshAfterAssign = false;
						if (isRefresh) {
							detailPageView = view;
							// Replaces position 0 in place and keeps the menu pages after it. A
							// new adapter is needed because the pager caches its pages.
							pageViews.remove(0);
							pageViews.add(0, detailPageView);
							pageViewPager.setAdapter(new ViewPagerAdapter(
									pageViews));
							pageViewPager.setCurrentItem(0);
						} else {
							detailPageView = view;
							buildMenuPages();
						}
					}
				}, new CustomizableLayoutActivity.LayoutLoadListener() {
					@Override
					public void onLayoutLoaded(CustomizableLayoutJsonEntity jsonEntity) {
						// Record data drives several flags. A Chance with schedule-value 4 sets
						// isChanceWon. An AccountPool uses accountName as its caption when
						// showLabel is empty. waybillStatus is copied for any entity.
						Map<String, String> dataMap = jsonEntity.getData();
						if (dataMap != null) {
							String scheduleValue = "";
							if (dataMap.containsKey("schedule-value")) {
								scheduleValue = dataMap
										.get("schedule-value");
							}
							if (jsonEntity.getEntityName().equals("Chance")
									&& "4".equals(scheduleValue)) {
								isChanceWon = true;
							} else if (jsonEntity.getEntityName().equals(
									"AccountPool")) {
								accountPoolName = dataMap.get("accountName");
								accountPoolName = TextUtils
										.isEmpty(accountPoolName) ? ""
										: accountPoolName;
								if (showLabel == null || "".equals(showLabel)) {
									entityNameLabel.setText(accountPoolName);
								}
							}
							waybillStatus = dataMap.containsKey("waybillStatus") ? dataMap.get("waybillStatus") : "";
						}

						// Both flags are refreshed on every layout load, so bottom menus built
						// afterwards reflect the latest layout.
						useAuditFlow = jsonEntity.getUseAuditFlow();
						useComment = jsonEntity.getUseComment();

						// get dataMap
						entityDataMap = dataMap;
						// Keeps a JSON copy of the same data next to the map.
						try {
							dataJson = new JSONObject(JsonUtils.toJson(dataMap));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Load audit histories
						if (useAuditFlow) {
							// With an audit flow, the bottom menus wait for the audit histories,
							// since the submit or audit choice reads them. Without one, they are
							// built at once.
							loadAuditHistories();
						} else {
							buildBottomMenus();
						}
					}
				}, new CustomizableLayoutActivity.ErrorListener() {
					@Override
					public void onError(String errorMessage) {
						DialogUtils.dismissLoading();
						// An assign-triggered refresh suppresses the error toast, and
						// needsRefreshAfterAssign stays set until a detail view arrives.
						if (!needsRefreshAfterAssign) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									errorMessage);
						}
					}
				});
	}

	/**
	 * Entry to the page chain. With no menus the pager holds only the detail page. Otherwise pages
	 * are built one at a time, starting with the first menu.
	 */
	protected void buildMenuPages() {
		if (menuList == null || menuList.size() <= 0) {
			layoutPages();
		} else {
			menusLayout.setVisibility(View.VISIBLE);
			showFirstMenuPage();
		}
	}

	/**
	 * Guards against an empty menuList, because refreshAll calls this directly.
	 */
	private void showFirstMenuPage() {
		if (menuList.size() > 0) {
			openMenuPage(menuList.get(0), "onePageView", 1);
		}
	}

	/**
	 * Called only from placePageView, once the previous page exists and menuList has this many
	 * entries.
	 */
	protected void showSecondMenuPage() {
		openMenuPage(menuList.get(1), "twoPageView", 2);
	}

	protected void showThirdMenuPage() {
		openMenuPage(menuList.get(2), "threePageView", 3);
	}

	protected void showFourthMenuPage() {
		openMenuPage(menuList.get(3), "fourPageView", 4);
	}

	/**
	 * Records the slot tag before building, so count events for this menu find its tab. Names
	 * starting with e__ go through the asynchronous list widget, and every other name is
	 * dispatched by value.
	 */
	private void openMenuPage(Menu menu, String pageViewType, int menuIndex) {
		pageViewTypeMap.put(menu.getMenuName(), pageViewType);

		if (menu.getMenuName().startsWith("e__")) {
			openRelatedEntityPage(menu.getMenuName(), menuIndex);
		} else {
			openMenuByName(menu.getMenuName(), menuIndex);
		}
	}

	/**
	 * ContactListWidget.onResponse hands the view back in a callback. placePageView then continues
	 * the chain, so later pages wait for this one.
	 */
	private void openRelatedEntityPage(String menuName, final int menuIndex) {
		String criteria = formatCriteria(showMenuCriteria.get(menuName));

		new ContactListWidget(this, criteria, menuName, null)
				.onResponse(new ViewClickListener() {
					@Override
					public void onViewClick(View view) {
						placePageView(menuIndex, view);
					}
				});
	}

	/**
	 * Fills the template with entityId through String.format. A blank or null template gives an
	 * empty criteria string. Example: the template x = '%s' with id A1 becomes x = 'A1'.
	 */
	private String formatCriteria(String criteriaTemplate) {
		return !StringUtils2.isBlank(criteriaTemplate) ? String.format(
				criteriaTemplate, entityId) : "";
	}

	/**
	 * Known names build their view synchronously and continue the chain at once. Any other name
	 * takes the asynchronous path, which continues the chain itself, hence the early return.
	 */
	private void openMenuByName(String menuName, int menuIndex) {
		View view;

		if ("Contact".equals(menuName)) {
			view = buildContactView(menuName);
		} else if ("Activity".equals(menuName)) {
			view = buildActivityView(menuName);
		} else if ("Task".equals(menuName)) {
			view = buildTaskView(menuName);
		} else if ("Approval".equals(menuName)) {
			view = buildApprovalView(menuName);
		} else if (menuName.startsWith("Attachment_")) {
			view = buildAttachmentView(menuName);
		} else if ("Account".equals(menuName)) {
			view = buildAccountView(menuName);
		} else if ("ProgressAxis".equals(menuName)) {
			view = buildProgressAxisView(menuName);
		} else {
			openRelatedEntityPage(menuName, menuIndex);
			return;
		}
		placePageView(menuIndex, view);
	}

	/**
	 * Stores the view in the slot for menuIndex. It then opens the next menu or, when no further
	 * menu is needed, calls layoutPages. Index 4 always ends the chain, so at most four menu pages
	 * are built here. Example with three menus: 1 opens the second, 2 opens the third, 3 calls
	 * layoutPages.
	 */
	private void placePageView(int menuIndex, View view) {
		if (menuIndex == 1) {
			firstMenuPageView = view;
			if (menuList.size() > 1) {
				showSecondMenuPage();
			} else {
				layoutPages();
			}
		} else if (menuIndex == 2) {
			secondMenuPageView = view;
			if (menuList.size() > 2) {
				showThirdMenuPage();
			} else {
				layoutPages();
			}
		} else if (menuIndex == 3) {
			thirdMenuPageView = view;
			if (menuList.size() > 3) {
				showFourthMenuPage();
			} else {
				layoutPages();
			}
		} else if (menuIndex == 4) {
			fourthMenuPageView = view;
			layoutPages();
		}
	}

	/**
	 * Account lists use the server criteria for this menu, filled with the record id.
	 */
	private View buildAccountView(String menuName) {
		String criteria = formatCriteria(showMenuCriteria.get(menuName));
		AccountContactListView accountView = new AccountContactListView(
				this, criteria, menuName);
		applySkipNextPageSwitch(accountView);
		return accountView.createView();
	}

	/**
	 * Gets empty criteria and the pager, and draws from the progressAxisBean loaded at start.
	 */
	private View buildProgressAxisView(String menuName) {
		ProgressAxisTab progressTab = new ProgressAxisTab(this, "",
				menuName, pageViewPager);
		progressTab.setAxisData(progressAxisBean);
		return progressTab.createView();
	}

	private View buildContactView(String menuName) {
		String formatedCriteria = formatCriteria(showMenuCriteria.get(menuName));
		AccountContactListView2 accountContactList = new AccountContactListView2(
				this, formatedCriteria, menuName);
		applySkipNextPageSwitch(accountContactList);
		return accountContactList.createView();
	}

	/**
	 * Ignores showMenuCriteria and builds its own query: records whose accountId or relateId
	 * equals entityId, newest first. %1$s reuses the single argument twice.
	 */
	private View buildApprovalView(String menuName) {
		String criteria = "";
		criteria = String
				.format(" (1=1) and (accountId='%1$s' or relateId='%1$s') order by createdOn desc ",
						entityId);
		AccountContactEventPage approvalPage = new AccountContactEventPage(
				this, criteria, menuName);
		applySkipNextPageSwitch(approvalPage);
		return approvalPage.createView();
	}

	/**
	 * Menu names of the form Attachment_ followed by a field name select the attachments of that
	 * field on this record. Example: Attachment_photo queries objectId equal to entityId and
	 * fieldName equal to photo.
	 */
	private View buildAttachmentView(String menuName) {
		String criteria = "";
		String fieldName = menuName.replace("Attachment_", "");
		criteria = String.format(" (objectId = '%s') and (fieldName = '%s') ",
				entityId, fieldName);
		AccountAttachmentTab attachmentTab = new AccountAttachmentTab(
				GenericHomePageActivity.this, criteria, menuName);
		return attachmentTab.createView();
	}

	/**
	 * Activity pages exclude systemTypeCode 3 to 6 in the same record query. Task pages below keep
	 * only code 4.
	 */
	private View buildActivityView(String menuName) {
		String criteria = String
				.format(" (1=1) and (accountId='%1$s' or relateId='%1$s') and  {(systemTypeCode not in (3,4,5,6))}  order by createdOn desc ",
						entityId);
		ContactEventListWidget contactEventPage = new ContactEventListWidget(
				this, criteria, menuName);
		applySkipNextPageSwitch(contactEventPage);
		return contactEventPage.createView();
	}

	private View buildTaskView(String menuName) {
		String criteria = String
				.format(" (1=1) and (accountId='%1$s' or relateId='%1$s') and systemTypeCode=4  order by createdOn desc ",
						entityId);
		AccountEventListWidget accountEventPage = new AccountEventListWidget(
				this, criteria, menuName);
		applySkipNextPageSwitch(accountEventPage);
		return accountEventPage.createView();
	}

	/**
	 * Synchronous variant of the generic list page. Reloads and the more popup use it, unlike the
	 * callback path of openRelatedEntityPage.
	 */
	private View buildEntityView(String menuName) {
		String criteria = formatCriteria(showMenuCriteria.get(menuName));

		ContactListWidget contactListWidget = new ContactListWidget(this,
				criteria, menuName, null);
		applySkipNextPageSwitch(contactListWidget);
		return contactListWidget.createView();
	}

	/**
	 * Passes the current flag to the widget as its enabled state and resets it to true. A false
	 * set by onResume therefore affects only the next widget built.
	 */
	private void applySkipNextPageSwitch(BaseListAdapter listWidget) {
		listWidget.setEnabled(skipNextPageSwitch);
		skipNextPageSwitch = true;
	}

	/**
	 * Builds pageViews as the detail page followed by up to four menu pages. It labels and tags
	 * tabs 1 to 3 from menuList, records their names, installs a new adapter and picks the start
	 * page. Tab 4 takes its menu's label only when menuList has exactly four entries; with more it
	 * keeps the more title. It ends by dismissing the loading dialog.
	 */
	private void layoutPages() {
		// A second layout after a menu reload places the pages from scratch.
		pageViews.clear();
		pageViews.add(detailPageView);
		if (menuList.size() > 0) {
			menusLayout.setVisibility(View.VISIBLE);

			// Runs for every menu, but only positions 1 to 4 do anything, so a fifth or later menu
			// reaches the pager only through the more popup.
			for (int i = 1; i <= menuList.size(); i++) {
				switch (i) {
				case 1:
					oneMenuLayout.setVisibility(View.VISIBLE);
					activitiesLabel.setText(menuList.get(0).getMenuLabel());
					activitiesButton.setTag(menuList.get(0).getMenuName());
					menuNamesOnPages.add(menuList.get(0).getMenuName());
					pageViews.add(firstMenuPageView);
					break;
				case 2:
					twoMenuLayout.setVisibility(View.VISIBLE);
					contactsLabel.setText(menuList.get(1).getMenuLabel());
					contactsButton.setTag(menuList.get(1).getMenuName());
					menuNamesOnPages.add(menuList.get(1).getMenuName());
					pageViews.add(secondMenuPageView);
					break;
				case 3:
					threeMenuLayout.setVisibility(View.VISIBLE);
					fileTitle.setText(menuList.get(2).getMenuLabel());
					fileButton.setTag(menuList.get(2).getMenuName());
					menuNamesOnPages.add(menuList.get(2).getMenuName());
					pageViews.add(thirdMenuPageView);
					break;
				case 4:
					fourMenuLayout.setVisibility(View.VISIBLE);
					// With more than four menus, tab 4 keeps its generic label while still holding
					// menu 4's page.
					if (menuList.size() == 4) {
						moreTitle.setText(menuList.get(3).getMenuLabel());
					}
					pageViews.add(fourthMenuPageView);
					break;
				default:
					break;
				}
			}
		}

		pageViewPager.setAdapter(new ViewPagerAdapter(pageViews));

		pageViewPager.setOnPageChangeListener(new PageChangeListener());
		// On a normal build, the start page comes from the currentViewPagerIndex extra or defaults
		// to the detail page. After a menu reload, restoreLastPage picks it instead.
		if (!needsMenuReload) {
			if (getIntent().hasExtra("currentViewPagerIndex")) {
				int currentViewPagerIndex = getIntent()
						.getIntExtra("currentViewPagerIndex", 0);
				pageViewPager.setCurrentItem(currentViewPagerIndex);
			} else {
				pageViewPager.setCurrentItem(0);
			}
		} else {
			restoreLastPage();
		}
		DialogUtils.dismissLoading();
	}

	/**
	 * Reopens the page of the pending menu after the menu list was reloaded.
	 */
	private void restoreLastPage() {
		// Uses the same lookup as updateMenuAfterResult. A menu on tabs 1 to 3 maps to its tab
		// position, and any other menu in menuList maps to 4, where openMenuPageByName rebuilds
		// it. An unknown name shows the detail page. Example: tabs [Contact, Activity, Task] with
		// pending Activity give position 2.
		int idx = -1;
		List<String> pageMenus = new ArrayList<String>();
		Map<String, String> menuNameLabelMap = new HashMap<String, String>();
		for (Menu menu : menuList) {
			menuNameLabelMap.put(menu.getMenuName(), menu.getMenuLabel());
			if (!menuNamesOnPages.contains(menu.getMenuName())) {
				pageMenus.add(menu.getMenuName());
			}
		}

		// A name on a fixed tab wins over the more slot, and a name found in neither place leaves
		// idx at -1.
		if (menuNamesOnPages.contains(pendingMenuName)) {
			idx = menuNamesOnPages.indexOf(pendingMenuName) + 1;
		} else if (pageMenus.contains(pendingMenuName)) {
			idx = 4;
		}

		if (idx != -1) {
			if (idx == 4) {
				currentPageIndex = 4;
				for (Menu menu : menuList) {
					if (pendingMenuName.equals(menu.getMenuName())) {
						openMenuPageByName(menu, menu.getMenuName());
						break;
					}
				}
			} else {
				placeMenuPage(pendingMenuName, menuNameLabelMap, idx);
				pageViewPager.setCurrentItem(idx);
			}
		} else {
			pageViewPager.setCurrentItem(0);
		}
		needsMenuReload = false;
		pendingMenuName = "";
	}

	/***
	 * Audit flow methods:
	 */

	private ArrayList<String> auditFlowNames;

	private HashMap<String, String> auditFlowIdToName; // set in
														// showAuditFlowPicker
														// method

	private boolean hasCurrentAuditStep;

	/**
	 * Root of the last inflated banner. It is emptied before the histories are reloaded after a
	 * submit.
	 */
	private LinearLayout auditResultLayout;

	/**
	 * Reads the stored audit body. State 4, or no state, no step and no histories, means the
	 * record can still be submitted, so the flow picker opens. Otherwise the audit list opens
	 * under request 3110. An empty or invalid stored body throws JSONException, which is logged,
	 * and nothing opens.
	 */
	private void onAuditFlowClicked(View view) {
		try {
			JSONObject body = new JSONObject(auditFlowResponse);
			JSONArray histories = body.getJSONArray("histories");
			if ((!body.isNull("recordCurrState") && body
					.getInt("recordCurrState") == 4)
					|| (body.isNull("recordCurrState")
							&& body.isNull("recordCurrStep")
							&& histories != null && histories.length() < 1)) {

				showAuditFlowPicker(view);
			} else {
				Intent intent = new Intent(GenericHomePageActivity.this,
						GenericAuditFlowListActivity.class);
				intent.putExtra("recordId", entityId);
				intent.putExtra("entityName", entityName);
				intent.putExtra("auditFlowResponse", auditFlowResponse);
				startActivityForResult(intent, 3110);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// whether the record can still be submitted to an audit flow
	private boolean canSubmitAudit() {
		// Returns true for state 4, or when both state and step are null and the histories array
		// is empty. A blank body or any JSON error gives false. Both action menus use it to label
		// their audit action as submit or audit.
		if (!StringUtils2.isBlank(auditFlowResponse)) {
			try {
				JSONObject body = new JSONObject(auditFlowResponse);
				JSONArray histories = body.getJSONArray("histories");
				if (!body.isNull("recordCurrState")
						&& body.getInt("recordCurrState") == 4) {
					return true;
				} else if (body.isNull("recordCurrState")
						&& body.isNull("recordCurrStep")) {
					// org.json reports an out-of-range index as null, so an empty histories array
					// already returns true here.
					if (histories.isNull(0)) {
						return true;
					} else if (histories != null && histories.length() < 1) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

		}
		return false;
	}

	/**
	 * Fetches the flows available to this record as a map from flow id to name under success. It
	 * lists the names in a popup and submits the chosen one. Names follow the HashMap's key order,
	 * not the server's order.
	 */
	private void showAuditFlowPicker(final View view) {
		RequestParams params = new RequestParams();
		params.put("entity", entityName);
		params.put("recordId", entityId);

		HttpUtils.post("mobileAudit/getAuditFlowsWithTips", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// Cleared on any reply, so the automatic opening from buildAuditFlowView
						// happens at most once.
						needAutoShowAuditFlow = false;
						// A reply without the success marker counts as a failed request before the
						// error check. An error reply shows the server message in a confirm
						// dialog.
						if (!JsonUtils.isSuccess(response)) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									LanguageManager.translate("requestDataFailed"));
						} else if (JsonUtils.isError(response)) {
							String errorMessage = JsonUtils.getErrorMessage(
									response, "");
							ConfirmDialog.showQuickActionList(
									GenericHomePageActivity.this, errorMessage,
									LanguageManager.translate("btnConfirm"), 20, null);
						} else if (JsonUtils.hasField(response, "success")) {
							HashMap<String, HashMap<String, String>> updateAccountRecordResponse = JsonUtils
									.parse(response,
											new TypeToken<HashMap<String, HashMap<String, String>>>() {
											});
							auditFlowIdToName = updateAccountRecordResponse
									.get("success");

							// An empty or missing map means no flow is configured, which is shown
							// in a dialog.
							if (null != auditFlowIdToName
									&& auditFlowIdToName.size() > 0) {
								auditFlowNames = new ArrayList<String>();
								for (String s : auditFlowIdToName.keySet()) {
									auditFlowNames.add(auditFlowIdToName
											.get(s));
								}

								QuickActionPopup2.showWithTitle(
										view.getContext(), view, auditFlowNames,
										LanguageManager.translate("pleaseSelectAuditFlow"),
										new ItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// The popup returns a position in auditFlowNames.
												// The flow id is recovered by searching the map for
												// an entry with that name.
												String key = auditFlowNames
														.get(position);
												RequestParams para = new RequestParams();
												para.put("recordId", entityId);
												for (String s : auditFlowIdToName
														.keySet()) {
													if (key.equals(auditFlowIdToName
															.get(s))) {
														para.put("flowId", s);
													}
												}
												submitAuditRequest(para);
											}
										});
							} else {
								ConfirmDialog.showQuickActionList(
										GenericHomePageActivity.this,
										LanguageManager
												.translate("notSetFlow"),
										LanguageManager.translate("btnConfirm"), 20,
										null);
							}
						}
					}
				});
	}

	/**
	 * On success the banner is emptied and reloaded, which also rebuilds the bottom menus so that
	 * submit becomes audit. hasSubmittedAudit then makes leaving the screen report 3107 when it
	 * was opened from a list.
	 */
	private void submitAuditRequest(RequestParams para) {
		HttpUtils.post("mobileAudit/submit", para, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(GenericHomePageActivity.this,
							JsonUtils.getErrorMessage(response, ""));
				} else {
					ToastUtils.showToast(GenericHomePageActivity.this,
							LanguageManager.translate("auditFlowSubmitSuccess"));
					auditResultLayout.removeAllViews();
					loadAuditHistories();
					hasSubmittedAudit = true;
				}
			}
		});
	}

	/**
	 * needShowMorePopupMenu is true only for the more tab. Other tabs move the pager and, with
	 * more than four menus, reset tab 4 to the generic more look. The more tab behaves like a
	 * plain tab when there are at most four menus; otherwise it opens the popup of remaining menus
	 * without moving the pager.
	 */
	private void switchPage(View view, boolean needShowMorePopupMenu,
			int index) {
		if (!needShowMorePopupMenu) {
			pageReplaced = false;

			if (currentPageIndex != index) {
				currentPageIndex = index;
				pageViewPager.setCurrentItem(currentPageIndex);
				if (menuList.size() > 4) {
					moreNumberIcon.setVisibility(View.VISIBLE);
					moreNumber.setVisibility(View.GONE);
					moreTitle.setText(LanguageManager.translate("menu.more"));
				}
			}
		} else {
			// With four menus or fewer, tab 4 holds a fixed page and needs no popup.
			if (menuList.size() <= 4) {
				pageReplaced = false;

				if (currentPageIndex != index) {
					currentPageIndex = index;
					pageViewPager.setCurrentItem(currentPageIndex);
				}
			} else {
				showMoreMenuPopup(view);
			}
		}
	}

	/**
	 * new pop window
	 * 
	 */
	private void showNewMenu(View tv) {
		// Uses the server's record menus when there are any. Otherwise it makes one RecordMenu per
		// relateItemsMap key, with the parent id korrelat, which handleNewMenuTag later looks for.
		recordMenuDialogItems = new ArrayList<RecordMenu>();
		if (recordMenus != null) {
			if (recordMenus != null && recordMenus.size() > 0) {
				recordMenuDialogItems.addAll(recordMenus);
			} else if (relateItemsMap != null) {
				for (String key : relateItemsMap.keySet()) {
					recordMenuDialogItems.add(new RecordMenu(key, "korrelat",
							false));
				}
			}
		}
		QuickActionPopup2.showMenu(tv.getContext(), tv,
				recordMenuDialogItems, new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The tap is first checked with mobileCheck/createRelate for this record and the
				// tapped entity type. Only a clean reply runs handleNewMenuTag with the tapped
				// view.
				String entityTypeName = findEntityType(recordMenuDialogItems, v.getTag());
				RequestParams params = new RequestParams();
				params.put("id", entityId); 
				params.put("relateEntity", entityTypeName); 
				
				HttpUtils.post("mobileCheck/createRelate", params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.debug("createRelate", response);
						// A reply without the success marker shows a generic failure. An error
						// with text shows a dismissable dialog, and an error without text falls
						// back to the generic toast.
						if (!JsonUtils.isSuccess(response)) {
							Toast.makeText(GenericHomePageActivity.this, 
									LanguageManager.translate("requestDataFailed"),
									Toast.LENGTH_SHORT).show();
						} else if (JsonUtils.isError(response)) {
							String errorMsg = JsonUtils.getErrorText(response);
							if (!"".equals(errorMsg)) {
								ConfirmDialog.showQuickActionCancelable(GenericHomePageActivity.this, errorMsg,
										LanguageManager.translate("understand"), 20, false, null).show();
							} else {
								Toast.makeText(GenericHomePageActivity.this, 
										LanguageManager.translate("requestDataFailed"),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							handleNewMenuTag(v);
						}
					}
				});
			}

		});
	}

	/**
	 * Matches the tapped tag against translated labels. Activity types map to system type codes 1,
	 * 2, 4, 7, 8 and 9, with 4 treated as a task, and approval types map to 1 to 7. Contact and
	 * account open their create screens when allowed. Other labels are checked against recordMenus
	 * entries with parent fresh.
	 */
	private void handleNewMenuTag(View v) {
		if (v.getTag().equals(LanguageManager.translate("activityTypePhone"))) {
			openActivityPage(1, LanguageManager.translate("activityTypePhone"), "", false);
		} else if (v.getTag().equals(LanguageManager.translate("activityTypeVisit"))) {
			openActivityPage(2, LanguageManager.translate("activityTypeVisit"), "", false);
		} else if (v.getTag().equals(LanguageManager.translate("activityTypeTask"))) {
			openActivityPage(4, LanguageManager.translate("activityTypeTask"), "", true);
		} else if (v.getTag().equals(LanguageManager.translate("activityTypeOther"))) {
			openActivityPage(7, LanguageManager.translate("activityTypeOther"), "", false);
		} else if (v.getTag().equals(LanguageManager.translate("activityTypeOnlineCommunication"))) {
			openActivityPage(8, LanguageManager.translate("activityTypeOnlineCommunication"), "", false);
		} else if (v.getTag().equals(LanguageManager.translate("activityTypeEmail"))) {
			openActivityPage(9, LanguageManager.translate("activityTypeEmail"), "", false);
		} else if (v.getTag().equals(LanguageManager.translate("generalApproval"))) {
			openApprovalPage(1);
		} else if (v.getTag().equals(LanguageManager.translate("leaveApproval"))) {
			openApprovalPage(2);
		} else if (v.getTag().equals(LanguageManager.translate("overtimeApproval"))) {
			openApprovalPage(3);
		} else if (v.getTag().equals(LanguageManager.translate("businessTravelApproval"))) {
			openApprovalPage(4);
		} else if (v.getTag().equals(LanguageManager.translate("costApproval"))) {
			openApprovalPage(5);
		} else if (v.getTag().equals(LanguageManager.translate("quoteApproval"))) {
			openApprovalPage(6);
		} else if (v.getTag().equals(LanguageManager.translate("contractApproval"))) {
			openApprovalPage(7);
		} else if (v.getTag().equals(LanguageManager.translate("contact"))) {
			if (hasContactCreatePrivilege) {
				// Pre-fills the new contact's reference fields with this record's id and passes
				// accountId as well.
				SerializableMap entityParamsMap = buildInitData("Contact");
				Intent intent = new Intent(GenericHomePageActivity.this,
						ContactDetailActivity.class);
				intent.putExtra("accountId", entityId);
				intent.putExtra("pageStatus", "NEWPAGE");
				intent.putExtra("pageEdit", "contactNewEdit");

				Bundle bundle = new Bundle();
				bundle.putSerializable("initData", entityParamsMap);
				intent.putExtras(bundle);

				startActivityForResult(intent, 2060);
				ActivityTransitions.enter(GenericHomePageActivity.this);
			} else {
				ToastUtils
						.showToast(GenericHomePageActivity.this,
								LanguageManager
										.translate("noPrivilegeOperation"));
			}
		} else if (v.getTag().equals(LanguageManager.translate("account"))) {
			if (hasAccountCreatePrivilege) {
				SerializableMap entityParamsMap = buildInitData("Account");
				Intent intent = new Intent(GenericHomePageActivity.this,
						AccountContactCompositeCreateActivity.class);
				intent.putExtra("pageStatus", "NEWPAGE");
				intent.putExtra("initFormWithDataFlag", "true");
				intent.putExtra("initFormLinkedAccountFlag", "true");
				intent.putExtra("relativeId", entityId);

				Bundle bundle = new Bundle();
				bundle.putSerializable("initData", entityParamsMap);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2017);
				ActivityTransitions.enter(GenericHomePageActivity.this);

			} else {
				ToastUtils
						.showToast(GenericHomePageActivity.this,
								LanguageManager
										.translate("noPrivilegeOperation"));
			}
		} else {
			for (RecordMenu recordMenu : recordMenus) {
				if (!recordMenu.isParent()
						&& v.getTag().equals(recordMenu.getMenuLabel())) {
					// Entries under parent fresh are activity types, and task status follows event
					// type code 4.
					if ("fresh".equals(recordMenu.getParentId())) {
						boolean isTask = recordMenu.getEventTypeCode() == 4 ? true
								: false; 
						openActivityPage(
								recordMenu.getEventTypeCode(),
								recordMenu.getMenuLabel(), "", isTask);
					}
				}
			}
		}
		// Second pass, run for every tag. It opens GenericActivity for korrelat entries, or for
		// relateItemsMap keys when there are no record menus. Account and contact are skipped
		// because the branches above already handle them.
		if (recordMenus != null && recordMenus.size() > 0) {
			for (RecordMenu recordMenu : recordMenus) {
				if (!recordMenu.isParent()
						&& "korrelat".equals(recordMenu.getParentId())
						&& !recordMenu.getMenuLabel().equals(
								LanguageManager.translate("account"))
						&& !recordMenu.getMenuLabel().equals(
								LanguageManager.translate("contact"))
						&& v.getTag().equals(recordMenu.getMenuLabel())) {
					openGenericPage(
							buildInitData(recordMenu.getMenuId()),
							recordMenu.getMenuId());
				}
			}
		} else if (relateItemsMap != null) {
			for (String key : relateItemsMap.keySet()) {
				if (v.getTag().equals(key)
						&& !key.equals(LanguageManager.translate("account"))
						&& !key.equals(LanguageManager.translate("contact"))) {
					openGenericPage(buildInitData(relateItemsMap.get(key)),
							relateItemsMap.get(key));
				}
			}
		}
	}

	/**
	 * The approval type doubles as the request code, so it returns as request 1 to 7. Only result
	 * code 4010 is acted on, which reloads the Approval page.
	 */
	protected void openApprovalPage(int approvalType) {
		if (hasApprovalPrivilege) {
			Intent intent = new Intent(GenericHomePageActivity.this,
					NewApprovalActivity.class);
			intent.putExtra("approvalType", approvalType);
			intent.putExtra("pageTransParam", "homePage");
			intent.putExtra("relateId", entityId);
			intent.putExtra("recordMenuShowFields", buildRecordMenuFields("Approval"));
			startActivityForResult(intent, approvalType);
			ActivityTransitions.enter(GenericHomePageActivity.this);
		} else {
			ToastUtils
					.showToast(GenericHomePageActivity.this,
							LanguageManager
									.translate("noPrivilegeOperation"));
		}
	}

	/**
	 * Joins the entity label and the record values of the show fields of the
	 * given record menu.
	 */
	private String buildRecordMenuFields(String entityName) {
		// Example: entityLabel Order, show fields code,amount, and data code=A7 and amount=10 give
		// Order-A7|10. Each value is followed by a bar and the final character is cut. Fields
		// missing from entityDataMap are skipped; if none match, Order- loses its dash and becomes
		// Order.
		String recordMenuShowFields = recordMenuShowFieldsMap.get(entityName);
		StringBuffer fieldValues = new StringBuffer();
		fieldValues.append(entityLabel).append("-");
		if (!TextUtils.isEmpty(recordMenuShowFields)) {
			String[] fiels = recordMenuShowFields.split(","); 
			for (String fieldName : fiels) { 
				if(entityDataMap.containsKey(fieldName)){ 
					fieldValues.append(entityDataMap.get(fieldName)).append("|");
				}
			}
		}
		return fieldValues.substring(0,fieldValues.length()-1).toString();
	}

	/**
	 * Task codes need the task privilege and all other codes need the activity privilege.
	 * AccountPool records pass accountId plus a name, either showLabel or accountPoolName, while
	 * other entities pass relateId. The system type code is also the request code, and the screen
	 * reports back with result 1010 carrying systemTypeCode.
	 */
	protected void openActivityPage(int systemTypeCode, String menuLabel, String address, boolean isTask) {
		if ((hasActivityCreatePrivilege && !isTask) || (isTask && hasTaskCreatePrivilege)) {
			Intent intent = new Intent(GenericHomePageActivity.this,
					EventActivity.class);
			intent.putExtra("systemTypeCode", systemTypeCode);
			intent.putExtra("pageTransParam", "homePage");
			if ("AccountPool".equals(entityName)) {
				intent.putExtra("accountId", entityId);
				if (showLabel != null && !"".equals(showLabel)) {
					intent.putExtra("accountName", showLabel);
				} else {
					intent.putExtra("accountName", accountPoolName);
				}
			} else {
				intent.putExtra("relateId", entityId);
			}
			intent.putExtra("isTask", systemTypeCode == 4 ? true : false);
			intent.putExtra("menuLabel", menuLabel);
			if(address != ""){
				intent.putExtra("address", address);
			}
			if (systemTypeCode == 4) {
				intent.putExtra("recordMenuShowFields", buildRecordMenuFields("Task"));
			} else {
				intent.putExtra("recordMenuShowFields", buildRecordMenuFields("Activity"));
			}
			startActivityForResult(intent, systemTypeCode);
			ActivityTransitions.enter(GenericHomePageActivity.this);
		} else {
			ToastUtils
					.showToast(GenericHomePageActivity.this,
							LanguageManager
									.translate("noPrivilegeOperation"));
		}
	}

	/**
	 * Creates a related record of the given entity, linked through relativeId and pre-filled under
	 * entityData. Results 3107 and 3108 under request 9999 reload the matching page.
	 */
	private void openGenericPage(SerializableMap entityParamsMap, String entityName) {
		Intent intent = new Intent(GenericHomePageActivity.this,
				GenericActivity.class);
		intent.putExtra("entityName", entityName);
		intent.putExtra("relativeId", entityId);

		Bundle bundle = new Bundle();
		bundle.putSerializable("entityData", entityParamsMap);
		intent.putExtras(bundle);
		intent.putExtra("pageStatus", "NEWPAGE");
		startActivityForResult(intent, 9999);
	}

	/**
	 * For each field listed for entityName in referenceFieldNameMap, stores entityId under both
	 * the field name and the name followed by -value. Example: fields [accountId] give
	 * accountId=A1 and accountId-value=A1. An empty or null entityId, or an entity with no entry,
	 * gives an empty map.
	 */
	private SerializableMap buildInitData(String entityName) {

		Map<String, String> entityParamsMap = new HashMap<String, String>();
		if (!"".equals(entityId) && entityId != null
				&& referenceFieldNameMap.containsKey(entityName)) {
			for (String fieldName : referenceFieldNameMap.get(entityName)) {
				entityParamsMap.put(fieldName + "-value", entityId);
				entityParamsMap.put(fieldName, entityId);
			}
		}
		SerializableMap smap = new SerializableMap();
		smap.setMap(entityParamsMap);
		return smap;
	}

	/**
	 * Builds the top-bar action popup with the same eligibility rules as buildBottomMenus, in its
	 * own order and with ------ entries between groups. The chosen label goes to
	 * onBottomItemClicked, so every label here must equal a translated string tested there.
	 */
	private void showMoreMenu(View v) {
		actionItems = new ArrayList<String>();
		if ("AccountPool".equals(entityName)) {
			// For a pool record, applyStatus-value 1 offers release; any other value offers claim.
			if ("1".equals(entityDataMap.get("applyStatus-value"))) {
				actionItems.add(LanguageManager.translate("freed"));
				actionItems.add("------"); // separator
			} else {
				actionItems.add(LanguageManager.translate("claim"));
				actionItems.add("------"); // separator
			}
		}

		if(useComment){
			actionItems.add(LanguageManager.translate("comment"));
			actionItems.add("------"); // separator
		}
		// Submit when canSubmitAudit allows it, otherwise audit, which opens the history list.
		if (useAuditFlow && canSubmitAudit()) {
			actionItems.add(LanguageManager.translate("submit"));
		} else if (useAuditFlow) {
			actionItems.add(LanguageManager.translate("audit"));
		}

		// A Waybill is editable only when its status is neither 1 nor 3, and deletable unless its
		// status is 1. Other entities depend on the privilege flags alone.
		if (canEdit && !isChanceWon) {
			if ("Waybill".equals(entityName)) {
				if(waybillStatus != null && !"1".equals(waybillStatus) && !"3".equals(waybillStatus)){
					actionItems.add(LanguageManager.translate("edit"));
				}
			} else {
				actionItems.add(LanguageManager.translate("edit"));	
			}
		}
		if (canDelete) {
			if("Waybill".equals(entityName)){
				if(waybillStatus != null && !"1".equals(waybillStatus)){
					actionItems.add(LanguageManager.translate("delete"));	
				}
			} else {
				actionItems.add(LanguageManager.translate("delete"));	
			}
		}

		// A separator follows the edit and delete group only when that group produced an item.
		if (actionItems.contains(LanguageManager.translate("edit"))
				|| actionItems.contains(LanguageManager.translate("delete"))) {
			actionItems.add("------"); // separator
		}

		if (canAssign) {
			actionItems.add(LanguageManager.translate("assign"));
		}
		if (canShare) {
			actionItems.add(LanguageManager.translate("share"));
		}
		if (actionItems.contains(LanguageManager.translate("assign"))
				|| actionItems.contains(LanguageManager.translate("share"))) {
			actionItems.add("------"); // separator
		}

		if (hasCopyPrivilege) { // copy privilege
			if ("Quote".equals(entityName)) {
				actionItems.add(LanguageManager.translate("copyQuotation"));
				actionItems.add("------");
			} else {
				actionItems.add(LanguageManager.translate("copy"));
				actionItems.add("------");
			}
		}

		if ("AccountPool".equals(entityName)) {
			actionItems.add(LanguageManager.translate("btnTransAccount"));
			if (highSeaNames != null && highSeaNames.size() > 0) {
				actionItems.add(LanguageManager.translate("btnTransAccountPool"));
			}
		}

		// A Chance with schedule-value 4, 5 or 6 offers reopen. Any other value, or an empty one,
		// offers close.
		if ("Chance".equals(entityName) && entityDataMap != null
				&& entityDataMap.containsKey("schedule-value")) {
			if (!TextUtils.isEmpty(entityDataMap.get("schedule-value"))) {
				int status = Integer.parseInt(entityDataMap
						.get("schedule-value"));
				if (status == 4 || status == 5 || status == 6) {
					actionItems.add(LanguageManager.translate("reopen"));
				} else {
					actionItems.add(LanguageManager.translate("closeChance"));
				}
			} else {
				actionItems.add(LanguageManager.translate("closeChance"));
			}
		}
		
		if("Waybill".equals(entityName) && waybillStatus != null){
			if("0".equals(waybillStatus)){
				actionItems.add(LanguageManager.translate("mobileWaybillOrder"));
			} else if ("1".equals(waybillStatus)){
				actionItems.add(LanguageManager.translate("btnCancelOrder"));
			}
		}

		if ("ReturnMoneyPlan".equals(entityName)) {
			actionItems.add(LanguageManager.translate("endPlan"));
		}
		// Quoting the record in chat is offered for every entity.
		actionItems.add(LanguageManager.translate("referenceToTheIM"));
		if("SalesOrder".equals(entityName)){
			actionItems.add(LanguageManager.translate("btnSendExpress"));
		}
		
		QuickActionPopup2.showPopup(v.getContext(), v, actionItems, null,
				new ItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String key = actionItems.get(position);
						onBottomItemClicked(view, key);
					}
				});
	}
	
	/**
	 * Same as openGenericPage, but it builds the initial data itself from referenceFieldNameMap. A
	 * sales order uses it to start a Waybill.
	 */
	private void openGenericNew(String entityName){ 
		
		SerializableMap smap = buildInitData(entityName);
		Intent intent = new Intent(GenericHomePageActivity.this,
				GenericActivity.class);
		intent.putExtra("entityName", entityName);
		intent.putExtra("relativeId", entityId);

		Bundle bundle = new Bundle();
		bundle.putSerializable("entityData", smap);
		intent.putExtras(bundle);
		intent.putExtra("pageStatus", "NEWPAGE");
		startActivityForResult(intent, 9999);
	}
	
	/**
	 * The orders screen returns 6606 under request 2206, which reloads the detail page and the
	 * work flows.
	 */
	private void openWaybillOrders(){
		Intent intent = new Intent(GenericHomePageActivity.this,
				WaybillOrdersActivity.class);
		intent.putExtra("entityName", entityName);
		intent.putExtra("entityId", entityId);
		startActivityForResult(intent, 2206);
	}
	
	/**
	 * On success the server's success text is toasted and the detail page is reloaded, so
	 * waybillStatus and the actions follow the new status.
	 */
	private void cancelWaybillOrder(){
		RequestParams para = new RequestParams();
		para.put("id", entityId);
		HttpUtils.post("mobileWaybill/cancelOrder", para, 
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if(JsonUtils.isError(response)){
							ToastUtils.showToast(GenericHomePageActivity.this, JsonUtils.getErrorText(response));
						} else if (JsonUtils.hasField(response, "success")){
							ToastUtils.showToast(GenericHomePageActivity.this, JsonUtils.getField(response, "success"));
							updateMenuAfterResult("", "info");
						} else {
							ToastUtils.showToast(GenericHomePageActivity.this, LanguageManager.translate("requestDataFailed"));
						}
					}
				});
	}
	
	/**
	 * On success it returns result 3106 with the deleted id and closes the screen. The toast is
	 * raised after finish, using this activity as context.
	 */
	private void deleteRecord(final String objectId){
		RequestParams params = new RequestParams();
	    params.put("entityId", objectId);
	    HttpUtils.post("mobileApp/delete", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				 if (!JsonUtils.isSuccess(response)) {
	                    ToastUtils.showToast(GenericHomePageActivity.this, 
	                    		LanguageManager.translateWithFallback("delete", "fail"));
	                } else if(JsonUtils.isError(response)) {
	                    ToastUtils.showToast(GenericHomePageActivity.this, JsonUtils.getErrorMessage(response, ""));
	                } else {
	                    Intent intent = new Intent();
	                    intent.putExtra("entityId", objectId);
	                    setResult(3106, intent);
	                    finish();
	                    ActivityTransitions.exit(GenericHomePageActivity.this);
	                    ToastUtils.showToast(GenericHomePageActivity.this, 
	                    		LanguageManager.translateWithFallback("delete", "success"));
	                }
			}
		});
	}

	/**
	 * Lists every menu not bound to tabs 1 to 3, each label followed by its count once known. The
	 * click matches the tapped text against the label recomputed for each menu and opens the first
	 * match in slot 4.
	 */
	private void showMoreMenuPopup(View v) {
		menuLabelsWithCounts = new ArrayList<String>();
		for (Menu menu : menuList) {
			if (!menuNamesOnPages.contains(menu.getMenuName())) {
				menuLabelsWithCounts.add(labelWithCount(menu));
			}
		}

		QuickActionPopup2.showPopup(v.getContext(), v, menuLabelsWithCounts,
				null, new ItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String key = menuLabelsWithCounts.get(position);
						currentPageIndex = 4;
						for (Menu menu : menuList) {
							if (key.equals(labelWithCount(menu))) {
								lastSelectedMenuName = menu.getMenuName();
								openMenuPageByName(menu, menu.getMenuName());
								break;
							}
						}
					}
				});
	}

	/**
	 * Example: menu label Orders with count 3 gives Orders 3. A menu not yet counted gives just
	 * Orders.
	 */
	private String labelWithCount(Menu menu) {
		Integer num = menuCountMap.get(menu.getMenuName());
		return num != null ? menu.getMenuLabel() + " " + num : menu.getMenuLabel();
	}

	/**
	 * Builds a fresh view for the menu into fourthMenuPageView whatever the slot. It tags the menu
	 * with currentPageIndex's slot, replaces that pageViews entry, sets a new adapter and shows
	 * the index. Callers set currentPageIndex first; for 4 the tab is also renamed to the menu
	 * label.
	 */
	private void openMenuPageByName(Menu menu, String menuName) {
		if ("Account".equals(menuName)) {
			fourthMenuPageView = buildAccountView(menu.getMenuName());
		} else if ("Contact".equals(menuName)) {
			fourthMenuPageView = buildContactView(menu.getMenuName());
		} else if ("Approval".equals(menuName)) {
			fourthMenuPageView = buildApprovalView(menu.getMenuName());
		} else if (menuName.startsWith("Attachment_")) {
			fourthMenuPageView = buildAttachmentView(menu.getMenuName());
		} else if ("Activity".equals(menuName)) {
			fourthMenuPageView = buildActivityView(menu.getMenuName());
		} else if ("Task".equals(menuName)) {
			fourthMenuPageView = buildTaskView(menu.getMenuName());
		} else if ("ProgressAxis".equals(menuName)) {
			fourthMenuPageView = buildProgressAxisView(menu.getMenuName());
		} else {
			fourthMenuPageView = buildEntityView(menu.getMenuName());
		}
		switch (currentPageIndex) {
		case 1:
			pageViewTypeMap.put(menu.getMenuName(), "onePageView");
			break;
		case 2:
			pageViewTypeMap.put(menu.getMenuName(), "twoPageView");
			break;
		case 3:
			pageViewTypeMap.put(menu.getMenuName(), "threePageView");
			break;
		case 4:
			pageViewTypeMap.put(menu.getMenuName(), "fourPageView");
			break;
		default:
			break;
		}
		// Marks that tab 4 now shows a chosen menu, which lets the count handlers write its number
		// when there are more than four menus.
		pageReplaced = true;
		if (pageViews != null && pageViews.size() > currentPageIndex) {
			pageViews.remove(currentPageIndex);
		}
		pageViews.add(currentPageIndex, fourthMenuPageView);
		pageViewPager.setAdapter(new ViewPagerAdapter(pageViews));
		if (currentPageIndex == 4) {
			moreTitle.setText(menu.getMenuLabel());
		}
		pageViewPager.setCurrentItem(currentPageIndex);
	}

	/**
	 * Resets every tab label and number to the unselected color and normal weight, then colors and
	 * bolds the selected pair. Null arguments, as passed for the detail page, leave every tab
	 * unselected.
	 */
	private void highlightTabs(TextView selectedLabel,
			TextView selectedLabelNumber, ImageView selectedTabIcon,
			Integer id) {
		pageTitleLayout.setBackgroundResource(R.color.dark_gray_bg);

		contactsLabel.setTextColor(Color.parseColor("#717F95"));
		contactsLabel.getPaint().setFakeBoldText(false);
		contactsNumber.setTextColor(Color.parseColor("#717F95"));
		contactsNumber.getPaint().setFakeBoldText(false);
		activitiesLabel.setTextColor(Color.parseColor("#717F95"));
		activitiesLabel.getPaint().setFakeBoldText(false);
		activitiesNumber.setTextColor(Color.parseColor("#717F95"));
		activitiesNumber.getPaint().setFakeBoldText(false);
		fileTitle.setTextColor(Color.parseColor("#717F95"));
		fileTitle.getPaint().setFakeBoldText(false);
		fileNumber.setTextColor(Color.parseColor("#717F95"));
		fileNumber.getPaint().setFakeBoldText(false);
		moreTitle.setTextColor(Color.parseColor("#717F95"));
		moreTitle.getPaint().setFakeBoldText(false);
		moreNumber.setTextColor(Color.parseColor("#717F95"));
		moreNumber.getPaint().setFakeBoldText(false);
		moreNumberIcon.setTextColor(Color.parseColor("#717F95"));
		moreNumberIcon.getPaint().setFakeBoldText(false);

		if (selectedLabel != null) {
			selectedLabel.setTextColor(Color.parseColor("#4FC1E9"));
			selectedLabel.getPaint().setFakeBoldText(true);
		}
		if (selectedLabelNumber != null) {
			selectedLabelNumber.setTextColor(Color.parseColor("#4FC1E9"));
			selectedLabelNumber.getPaint().setFakeBoldText(true);
		}
	}

	/**
	 * Closes without setting a result, unlike the back button and back key handlers.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Routes results by result code first, then by request code. Result codes 1010 and 4010 are
	 * checked before any request-code branch, so they win whatever request produced them. The rest
	 * pair request 9999 with several result codes, or act on a request code alone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1010) {
			// Codes 1, 2, 7, 8 and 9 reload the Activity page and 4 reloads the Task page.
			// Anything else, including a missing code, reloads the detail page.
			int systemTypeCode = data.getIntExtra("systemTypeCode", -1);
			if (systemTypeCode != -1 && (systemTypeCode == 1
					|| systemTypeCode == 2 || systemTypeCode == 7
					|| systemTypeCode == 8 || systemTypeCode == 9)) {
				updateMenuAfterResult("eventList", "Activity");
			} else if (systemTypeCode != -1 && systemTypeCode == 4) {
				updateMenuAfterResult("", "Task");
			} else {
				updateMenuAfterResult("", "info");
			}
		} else if (resultCode == 4010) {
			updateMenuAfterResult("", "Approval");
		} else if (requestCode == 2070 && resultCode == 1005) {
			updateMenuAfterResult("fileList", "Attachment");
		} else if (requestCode == 9999 && resultCode == 3108) {
			// An edit of this record marks the exit result as 3108 and keeps the returned id and
			// data to pass back.
			hasEditedRecord = true;
			needsReloadOnExit = true;
			editedEntityId = data.getStringExtra("entityId");
			editedEntityData = (HashMap<String, String>) data
					.getSerializableExtra("entityData");
			updateMenuAfterResult("", "info");
			loadWorkFlows();
		} else if (requestCode == 9999 && resultCode == 3107) {
			// The child reports which entity it created, and that menu's page is reloaded, or the
			// menu list if the entity is new to it.
			String entityName = data.getStringExtra("entityName");
			updateMenuAfterResult("", entityName);
			loadWorkFlows();
		} else if (requestCode == 2060) {
			updateMenuAfterResult("", "Contact");
			loadWorkFlows();
		} else if (requestCode == 2017) {
			updateMenuAfterResult("", "Account");
			loadWorkFlows();
		} else if (requestCode == 2040 && resultCode == RESULT_OK) {

			// ids is the owning user chosen in the picker and is sent as owningUser. An empty
			// selection sends nothing.
			String ids = data.getStringExtra("ids");
			boolean hasSendMessage = data.getBooleanExtra("hasSendMessage", false);
			String relationShareEntities = data.getStringExtra("relationShareEntities");
			String relationAssignEntities = data.getStringExtra("relationAssignEntities");
			if (ids.length() > 0) {
				assignRecords(ids, hasSendMessage, relationShareEntities, relationAssignEntities);
			}

		} else if (requestCode == 2220 && resultCode == RESULT_OK) {

			String ids = data.getStringExtra("ids");
			boolean hasSendMessage = data.getBooleanExtra("hasSendMessage", false);
			String relationShareEntities = data.getStringExtra("relationShareEntities");
			if (ids.length() > 0) {
				shareRecords(ids, hasSendMessage, relationShareEntities);
			}

		} else if (requestCode == 9999 && resultCode == 3103) {
			// Reloads everything only when the child says it changed something.
			if (data.getBooleanExtra("isUpdate", false)) {
				refreshAll();
			}
		} else if (requestCode == 3110 && resultCode == RESULT_OK) {
			// Returning from the audit list with RESULT_OK reloads the banner and marks the audit
			// as submitted.
			auditResultLayout.removeAllViews();
			loadAuditHistories();
			hasSubmittedAudit = true;
		} else if (requestCode == 9999 && resultCode == RESULT_OK) {

			// The record picked from MultiUpdateRecordListActivity comes back here and is opened
			// for editing with its step data.
			String objectId = data.getStringExtra("objectId");
			String flowEntityName = data.getStringExtra("flowEntityName");
			String flowStepId = data.getStringExtra("flowStepId");
			String historyId = data.getStringExtra("historyId");
			String layoutType = data.getStringExtra("layoutType");
			openUpdateRecord(flowEntityName, objectId, flowStepId, historyId,
					layoutType);

		} else if (requestCode == 9998 || requestCode == 9997
				|| requestCode == 9996) {

			// Returning from any work flow edit screen only refreshes the step strip.
			loadWorkFlows();
		} else if (requestCode == 2206 && resultCode == 6606) {
			updateMenuAfterResult("", "info");
			loadWorkFlows();
		}
	}

	/**
	 * Reloads the page of the given menu; when the menu is not in the menu
	 * list yet, the custom menu is loaded again first, "info" reloads the
	 * detail page.
	 * 
	 * @param group
	 *            group key such as eventList or fileList, not used here
	 * @param menuName
	 *            menuName
	 */
	private void updateMenuAfterResult(String group, String menuName) {
		// Example: tabs [Contact, Activity, Task] and menuList also holding Quote. Activity gives
		// idx 2 and rebuilds tab 2. Quote gives idx 4 and opens in tab 4. Invoice is not in
		// menuList, so the menus are reloaded and restoreLastPage finishes the job.
		if (!"info".equals(menuName)) {
			int idx = -1;
			List<String> pageMenus = new ArrayList<String>();
			Map<String, String> menuNameLabelMap = new HashMap<String, String>();
			for (Menu menu : menuList) {
				menuNameLabelMap.put(menu.getMenuName(), menu.getMenuLabel());
				if (!menuNamesOnPages.contains(menu.getMenuName())) {
					pageMenus.add(menu.getMenuName());
				}
			}

			// Once set, the flag stays true until restoreLastPage clears it, so every result in
			// between also triggers a menu reload.
			if (!menuNameLabelMap.containsKey(menuName)) {
				needsMenuReload = true;
			}

			if (!needsMenuReload) {
				// this suppose the location of page is not change
				if (menuNamesOnPages.contains(menuName)) {
					idx = menuNamesOnPages.indexOf(menuName) + 1;
				} else if (pageMenus.contains(menuName)) {
					idx = 4;
				}

				if (idx != -1) {
					if (idx == 4) {
						currentPageIndex = 4;
						for (Menu menu : menuList) {
							if (menuName.equals(menu.getMenuName())) {
								openMenuPageByName(menu, menu.getMenuName());
								break;
							}
						}
					} else {
						placeMenuPage(menuName, menuNameLabelMap, idx);
					}
				}
			} else {
				pendingMenuName = menuName;
				loadCustomMenu();
			}
		} else {
			loadCustomizableLayout(true);
		}
	}

	/**
	 * Rebuilds the named menu's view into the slot for idx, swaps it into pageViews at that
	 * position, relabels that tab and shows it. Only idx 4 sets pageReplaced and the fourPageView
	 * tag.
	 */
	private void placeMenuPage(String menuName,
			Map<String, String> menuNameLabelMap, int idx) {

		if ("Contact".equals(menuName)) {
			if (idx == 4) {
				fourthMenuPageView = buildContactView(menuName);
			} else if (idx == 3) {
				thirdMenuPageView = buildContactView(menuName);
			} else if (idx == 2) {
				secondMenuPageView = buildContactView(menuName);
			} else if (idx == 1) {
				firstMenuPageView = buildContactView(menuName);
			}
		} else if ("Activity".equals(menuName)) {
			if (idx == 4) {
				fourthMenuPageView = buildActivityView(menuName);
			} else if (idx == 3) {
				thirdMenuPageView = buildActivityView(menuName);
			} else if (idx == 2) {
				secondMenuPageView = buildActivityView(menuName);
			} else if (idx == 1) {
				firstMenuPageView = buildActivityView(menuName);
			}
		} else if ("Task".equals(menuName)) {
			if (idx == 4) {
				fourthMenuPageView = buildTaskView(menuName);
			} else if (idx == 3) {
				thirdMenuPageView = buildTaskView(menuName);
			} else if (idx == 2) {
				secondMenuPageView = buildTaskView(menuName);
			} else if (idx == 1) {
				firstMenuPageView = buildTaskView(menuName);
			}
		} else if ("Approval".equals(menuName)) {
			if (idx == 4) {
				fourthMenuPageView = buildApprovalView(menuName);
			} else if (idx == 3) {
				thirdMenuPageView = buildApprovalView(menuName);
			} else if (idx == 2) {
				secondMenuPageView = buildApprovalView(menuName);
			} else if (idx == 1) {
				firstMenuPageView = buildApprovalView(menuName);
			}
		} else if (menuName.startsWith("Attachment_")) {
			if (idx == 4) {
				fourthMenuPageView = buildAttachmentView(menuName);
			} else if (idx == 3) {
				thirdMenuPageView = buildAttachmentView(menuName);
			} else if (idx == 2) {
				secondMenuPageView = buildAttachmentView(menuName);
			} else if (idx == 1) {
				firstMenuPageView = buildAttachmentView(menuName);
			}
		} else if ("Account".equals(menuName)) {
			if (idx == 4) {
				fourthMenuPageView = buildAccountView(menuName);
			} else if (idx == 3) {
				thirdMenuPageView = buildAccountView(menuName);
			} else if (idx == 2) {
				secondMenuPageView = buildAccountView(menuName);
			} else if (idx == 1) {
				firstMenuPageView = buildAccountView(menuName);
			}
		} else if ("ProgressAxis".equals(menuName)) {
			if (idx == 4) {
				fourthMenuPageView = buildProgressAxisView(menuName);
			} else if (idx == 3) {
				thirdMenuPageView = buildProgressAxisView(menuName);
			} else if (idx == 2) {
				secondMenuPageView = buildProgressAxisView(menuName);
			} else if (idx == 1) {
				firstMenuPageView = buildProgressAxisView(menuName);
			}
		} else {
			if (idx == 4) {
				fourthMenuPageView = buildEntityView(menuName);
			} else if (idx == 3) {
				thirdMenuPageView = buildEntityView(menuName);
			} else if (idx == 2) {
				secondMenuPageView = buildEntityView(menuName);
			} else if (idx == 1) {
				firstMenuPageView = buildEntityView(menuName);
			}
		}

		// The old page at idx is dropped before the new one is inserted at the same position, so
		// the other positions stay where they were.
		if (pageViews != null && pageViews.size() > idx) {
			pageViews.remove(idx);
		}

		if (idx == 4) {
			pageReplaced = true;
			pageViewTypeMap.put(menuName, "fourPageView");
			pageViews.add(idx, fourthMenuPageView);
			pageViewPager.setAdapter(new ViewPagerAdapter(pageViews));
			moreTitle.setText(menuNameLabelMap.get(menuName));
		} else if (idx == 3) {
			pageViewTypeMap.put(menuName, "threePageView");
			pageViews.add(idx, thirdMenuPageView);
			pageViewPager.setAdapter(new ViewPagerAdapter(pageViews));
			fileTitle.setText(menuNameLabelMap.get(menuName));
		} else if (idx == 2) {
			pageViewTypeMap.put(menuName, "twoPageView");
			pageViews.add(idx, secondMenuPageView);
			pageViewPager.setAdapter(new ViewPagerAdapter(pageViews));
			contactsLabel.setText(menuNameLabelMap.get(menuName));
		} else if (idx == 1) {
			pageViewTypeMap.put(menuName, "onePageView");
			pageViews.add(idx, firstMenuPageView);
			pageViewPager.setAdapter(new ViewPagerAdapter(pageViews));
			activitiesLabel.setText(menuNameLabelMap.get(menuName));
		}
		pageViewPager.setCurrentItem(idx);
	}

	@Override
	protected void onDestroy() {
		// Releases the emoji manager and unregisters from EventBus, pairing the registration in
		// onCreate.
		EmojiManager.getInstance().release(this);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Listens for CustomizableHomeNumber events and refreshes the numbers shown
	 * on the pages.
	 */
	public void onEventMainThread(CustomizableHomeNumber event) {
		// EventBus delivers each CustomizableHomeNumber post here on the main thread. When the
		// event's entity sits in slot 4, its name is passed on, so tab 4 shows that menu's count
		// rather than menu 4's.
		Log.i("TAG", "activiyIsShow----" + isActivityVisible);
		if (isActivityVisible) {
			String entityName = event.getEntityName();
			if (pageViewTypeMap.get(entityName).equals("fourPageView")) {
				queryRecordCounts(menuList, entityName, event);
			} else {
				queryRecordCounts(menuList, null, event);
			}
		}
	}

	/**
	 * Queries the record counts of the menus and refreshes the numbers on the
	 * tabs; when menuName is given, the fourth tab shows its count.
	 */
	private void queryRecordCounts(final List<Menu> menuList,
			final String menuName, final CustomizableHomeNumber event) {
		// Sends every menu name as one comma-joined list, for example Contact,Activity,Quote, and
		// gets back a map from name to count. The reply replaces menuCountMap, which the more
		// popup also reads. On HTTP failure the event's own number is used instead.
		StringBuffer buffer = new StringBuffer();
		int idx = 0;
		for (Menu menu : menuList) {
			if (idx > 0) {
				buffer.append(",");
			}
			buffer.append(menu.getMenuName());
			idx++;
		}

		RequestParams params = new RequestParams();
		params.put("id", entityId);
		params.put("recordCounts", buffer.toString());
		HttpUtils.post("mobileApp/queryRecordCount", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.debug("queryRecordCount", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(GenericHomePageActivity.this,
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							menuCountMap = JsonUtils.parse(response,
									new TypeToken<Map<String, Integer>>() {
									});
							for (String key : menuCountMap.keySet()) {
								if (GenericHomePageActivity.this.menuList.size() >= 1
										&& key.equals(menuList.get(0)
												.getMenuName())) {
									setCountText(activitiesNumber,
											menuCountMap.get(key));
								} else if (GenericHomePageActivity.this.menuList.size() >= 2
										&& key.equals(menuList.get(1)
												.getMenuName())) {
									setCountText(contactsNumber,
											menuCountMap.get(key));
								} else if (GenericHomePageActivity.this.menuList.size() >= 3
										&& key.equals(menuList.get(2)
												.getMenuName())) {
									setCountText(fileNumber,
											menuCountMap.get(key));
								} else if (GenericHomePageActivity.this.menuList.size() >= 4
										&& key.equals(menuList.get(3)
												.getMenuName())) {
									// When a slot-4 menu name is given, its count replaces menu
									// 4's. Tab 4 shows it when there are exactly four menus or a
									// page was placed there.
									int count = menuCountMap.get(key);
									if (null != menuName
											&& !"".equals(menuName)) {
										count = menuCountMap.get(menuName);
									}
									if (GenericHomePageActivity.this.menuList.size() == 4) {
										moreNumberIcon.setVisibility(View.GONE);
										moreNumber.setVisibility(View.VISIBLE);
										moreNumber.setText(count + "");
									} else if (pageReplaced) {
										moreNumberIcon.setVisibility(View.GONE);
										moreNumber.setVisibility(View.VISIBLE);
										moreNumber.setText(count + "");
									}
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						updateCountFromEvent(event);
					}

				});
	}

	/**
	 * Sets the page number from the event when the count query fails.
	 * 
	 * @param event
	 */
	private void updateCountFromEvent(CustomizableHomeNumber event) {
		// Picks the tab from the entity's slot tag and writes the number carried by the event.
		String entityName = event.getEntityName();
		if (pageViewTypeMap.get(entityName).equals("onePageView")) {
			setCountText(activitiesNumber, event.getDataNum());
		} else if (pageViewTypeMap.get(entityName).equals("twoPageView")) {
			setCountText(contactsNumber, event.getDataNum());
		} else if (pageViewTypeMap.get(entityName).equals("threePageView")) {
			setCountText(fileNumber, event.getDataNum());
		} else if (pageViewTypeMap.get(entityName).equals("fourPageView")) {
			if (menuList.size() <= 4) {
				moreNumberIcon.setVisibility(View.GONE);
				moreNumber.setVisibility(View.VISIBLE);
				moreNumber.setText(event.getDataNum() + "");
			} else if (pageReplaced) {
				moreNumberIcon.setVisibility(View.GONE);
				moreNumber.setVisibility(View.VISIBLE);
				moreNumber.setText(event.getDataNum() + "");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops count events from touching the tabs until onResume.
		isActivityVisible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityVisible = true;
		// After returning from another screen, the menu page chosen last is rebuilt in the current
		// slot through openMenuPageByName. skipNextPageSwitch false is handed to that page's
		// widget only.
		if (currentPageIndex > 0 && !TextUtils.isEmpty(lastSelectedMenuName)) {
			for (Menu menu : menuList) {
				if (lastSelectedMenuName.equals(menu.getMenuName())) {
					skipNextPageSwitch = false;
					openMenuPageByName(menu, lastSelectedMenuName);
					break;
				}
			}
		}
	}

	/**
	 * Keeps the tab highlight, lastSelectedMenuName, bottom bar visibility and currentPageIndex in
	 * step with swipes. The bottom action bar shows only on the detail page.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int pageIndex) {

		}

		@Override
		public void onPageScrolled(int argIndex0, float argIndex1, int argIndex2) {
		}

		@Override
		public void onPageSelected(int pageIndex) {
			switch (pageIndex) {
			case 0:
				highlightTabs(null, null, null,
						R.drawable.account_home_page_activity_account_wb);
				bottomLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				highlightTabs(activitiesLabel, activitiesNumber, null,
						R.drawable.account_home_page_activity_contact_active_wb);
				lastSelectedMenuName = (String) activitiesButton.getTag();
				bottomLayout.setVisibility(View.GONE);
				break;
			case 2:
				highlightTabs(contactsLabel, contactsNumber, null,
						R.drawable.account_home_page_activity_contact_wb);
				lastSelectedMenuName = (String) contactsButton.getTag();
				bottomLayout.setVisibility(View.GONE);
				break;
			case 3:
				highlightTabs(fileTitle, fileNumber, null,
						R.drawable.account_home_page_activity_contact_file_wb);
				lastSelectedMenuName = (String) fileButton.getTag();
				bottomLayout.setVisibility(View.GONE);
				break;
			case 4:
				// Tab 4 highlights the icon while it carries the generic more label, and the
				// number once it carries a menu label.
				if (LanguageManager.translate("menu.more").equals(moreTitle.getText())) {
					highlightTabs(moreTitle, moreNumberIcon, null,
							R.drawable.account_home_page_activity_contact_share_wb);
				} else {
					highlightTabs(moreTitle, moreNumber, null,
							R.drawable.account_home_page_activity_contact_share_wb);
				}
				bottomLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			currentPageIndex = pageIndex;
		}

	}

	/**
	 * For fixed tabs, lastSelectedMenuName comes from the tag set by layoutPages. The more tab
	 * leaves it to the popup click.
	 */
	class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(accountHomeButton)) {
				switchPage(v, false, 0);
			} else if (v.equals(activitiesButton)) {
				switchPage(v, false, 1);
				lastSelectedMenuName = (String) v.getTag();
			} else if (v.equals(contactsButton)) {
				switchPage(v, false, 2);
				lastSelectedMenuName = (String) v.getTag();
			} else if (v.equals(fileButton)) {
				switchPage(v, false, 3);
				lastSelectedMenuName = (String) v.getTag();
			} else if (v.equals(moreButton)) {
				switchPage(v, true, 4);
			}
		}
	}

	/**
	 * Handles the back image, show-detail, banner, new and more buttons by view id.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.generic_home_page_back_img:
				// needsReloadOnExit comes from the Intent or from a 3108 edit result. Without an
				// edit the caller gets 6606 with entityName; with one it gets 3108 with the edited
				// id and data. Otherwise an audit submitted from a list gives 3107. These are the
				// same rules as onKeyDown.
				if (needsReloadOnExit) {
					if (!hasEditedRecord) {
						Intent intent = new Intent();
						intent.putExtra("entityName", entityName);
						setResult(6606, intent);
					} else {
						Intent intent = new Intent();
						intent.putExtra("entityId", editedEntityId);
						intent.putExtra("entityIdName", entityIdName);
						intent.putExtra("entityData", editedEntityData);
						setResult(3108, intent);
					}
				} else if (isFromListFragment && hasSubmittedAudit) {
					Intent intent = new Intent();
					intent.putExtra("entityName", entityName);
					setResult(3107, intent); // view list need reload for status changed
				}
				finish();
				ActivityTransitions.exit(GenericHomePageActivity.this);
				break;
			case R.id.generic_home_page_show_detail_entity:
				// Scrolls the detail page so that the view tagged detailSectionHeader reaches the
				// top. The post runs after layout. The distance is the header's screen y minus the
				// scroll view's window y, and with no header the first term stays 0.
				final ScrollView scrollView = (ScrollView) detailPageView;
				final View sectionHeader = scrollView.getChildAt(0).findViewWithTag("detailSectionHeader");
				scrollView.post(new Runnable() {
					public void run() {
						int[] location = new int[2];
						int[] sectionLocation = new int[2];
						if (null != sectionHeader) {
							sectionHeader.getLocationOnScreen(location);
						}
						scrollView.getLocationInWindow(sectionLocation);
						scrollView.smoothScrollBy(0, location[1] - sectionLocation[1]);
					}
				});
				pageViewPager.setCurrentItem(0);
				break;
			case R.id.generic_home_page_activity_audit_flow_layout:
				onAuditFlowClicked(v);
				break;
			case R.id.generic_home_page_activity_new_btn:
				showNewMenu(v);
				break;
			case R.id.generic_home_page_activity_more_btn:
				showMoreMenu(v);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shares the list it is given. A null or empty list leaves its own empty list, so the pager
	 * shows nothing. POSITION_NONE makes the pager recreate every page after a data change, which
	 * the adapter swaps here depend on.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		List<View> views = new ArrayList<View>();

		public ViewPagerAdapter(List<View> views) {
			if (views == null || views.size() == 0) {
				LogUtils.debug("CustomizedPageAdapter",
						"Init error, no views!");
				return;
			}

			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are reused across adapters, so a view may still belong to an old container.
			// Every child of that parent is removed before it is added here.
			ViewGroup vg = (ViewGroup) views.get(position).getParent();
			if (null != vg) {
				vg.removeAllViews();
			}
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Writes the count as plain text.
	 */
	private void setCountText(TextView v, int dataNum) {
		v.setText(dataNum + "");
	}

	/**
	 * Load privileges; Check if an user has the privileges on current entity.
	 * Sometimes the user may not have edit or delete privileges.
	 */
    private void loadEntityPrivileges() {
        // The reply maps privilege codes to flags, and only the last digit of each code matters.
        // Example: 1234 ends in 4 and sets canDelete.
        RequestParams params = new RequestParams();
        params.put("entityName", entityName);
        params.put("objectId", entityId);
        HttpUtils.post("mobileApp/checkGenericEntityPrivilegeOn",
                params, new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.debug("AsyncHttpClient", response);
                        if (!JsonUtils.isSuccess(response)) {
                            ToastUtils.showToast(GenericHomePageActivity.this,
                                    LanguageManager.translate("requestDataFailed"));
                        } else if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(GenericHomePageActivity.this, JsonUtils.getErrorMessage(response, ""));
                        } else {
                            Map<Integer, Boolean> privileges = JsonUtils.parse(response, new TypeToken<Map<Integer, Boolean>>() {
                            });

                            Set<Integer> pKeySet = privileges.keySet();
                            for (Integer pCode : pKeySet) {
                                switch (pCode % 10) {
                                    case 1: // view
                                        canRead = privileges.get(pCode);
                                        break;
                                    case 2: // export
                                        canExport = privileges.get(pCode);
                                        break;
                                    case 3: // edit
                                        canEdit = privileges.get(pCode);
                                        break;
                                    case 4: // delete
                                        canDelete = privileges.get(pCode);
                                        break;
                                    // Digits 5 and 6 swap meaning by entity name. For names
                                    // starting with e__, 5 is assign and 6 is share; for other
                                    // names, 5 is share and 6 is assign.
                                    case 5:
                                        if (entityName.startsWith("e__")) {
                                            canAssign = privileges.get(pCode);
                                        } else {
                                            canShare = privileges.get(pCode);
                                        }
                                        break;
                                    case 6:
                                        if (entityName.startsWith("e__")) {
                                            canShare = privileges.get(pCode);
                                        } else {
                                            canAssign = privileges.get(pCode);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                });
    }

	/**
	 * Requests the create privileges for contact, account, activity, approval and task, plus code
	 * 3329, in one call. The reply is read back by fixed numeric keys.
	 */
	private void loadPrivileges() {
        // load new privileges
        List<Integer> pCodeList = new ArrayList<Integer>();
        pCodeList.add(Privileges.CREATE_CONTACT.getCode());
        pCodeList.add(Privileges.CREATE_ACCOUNT.getCode());
        pCodeList.add(Privileges.CREATE_ACTIVITY.getCode());
        pCodeList.add(Privileges.CREATE_APPROVAL.getCode());
        pCodeList.add(Privileges.CREATE_TASK.getCode());
        pCodeList.add(3329);
        RequestParams params = new RequestParams();
        params.put("pCodeList", JsonUtils.toJson(pCodeList));
        params.put("objectId", entityId);
        HttpUtils.post("mobileApp/checkPrivileges", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.debug("AsyncHttpClient", response);
                        if (JsonUtils.isError(response)) {
                            Toast.makeText(GenericHomePageActivity.this, JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT).show();
                        } else {
                            Map<Integer, Boolean> privilegeMap = JsonUtils.parse(response, new TypeToken<Map<Integer, Boolean>>() {
                            });
                            // A null map sets every flag to false.
                            hasContactCreatePrivilege = (privilegeMap != null) ? privilegeMap.get(601).booleanValue()
                                    : false;
                            hasAccountCreatePrivilege = (privilegeMap != null) ? privilegeMap.get(101).booleanValue()
                                    : false;
                            hasActivityCreatePrivilege = (privilegeMap != null) ? privilegeMap.get(201).booleanValue()
                                    : false;
                            hasApprovalPrivilege = (privilegeMap != null) ? privilegeMap.get(4401).booleanValue()
                                    : false;
                            hasTaskCreatePrivilege = (privilegeMap != null) ? privilegeMap.get(301).booleanValue()
                                    : false;
                            hasCopyPrivilege = (privilegeMap != null) ? privilegeMap.get(3329).booleanValue()
                                    : false;
                        }
                    }
                });
    }

	/**
	 * owningUser is the id string returned by AssignAndShareInitDataActivity.
	 * relationShareEntities is sent only when non-empty.
	 */
	private void assignRecords(String owningUser, boolean hasSendMessage, String relationShareEntities,String relationAssignEntities) {
		RequestParams params = new RequestParams();
		params.put("ids", entityId);
		params.put("entity", entityName);
		params.put("owningUser", owningUser);
		params.put("sendMessage", Boolean.valueOf(hasSendMessage));
		params.put("relationAssignEntities", relationAssignEntities);
		if(relationShareEntities != null && !"".equals(relationShareEntities)){
			params.put("relationShareEntities", relationShareEntities);
		}

		HttpUtils.post("mobileApp/assign", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.info("AsyncHttpClient", response);
						if (JsonUtils.isError(response)) {
							ToastUtils
									.showToast(GenericHomePageActivity.this, JsonUtils
											.getErrorMessage(response, ""));
						} else {
							Toast.makeText(GenericHomePageActivity.this,
									entityLabel + LanguageManager.translateWithFallback("assign", "success") + "!",
									Toast.LENGTH_SHORT).show();
							// The refresh after an assign must not toast layout errors, so the
							// flag is set first.
							needsRefreshAfterAssign = true;
							refreshAll();
						}
					}
				});
	}

	/**
	 * Unlike assign, a successful share only shows a toast and reloads nothing.
	 */
	private void shareRecords(String owningUser, boolean hasSendMessage, String relationShareEntities) {
		RequestParams params = new RequestParams();
		params.put("ids", entityId);
		params.put("entity", entityName);
		params.put("owningUser", owningUser);
		params.put("sendMessage", Boolean.valueOf(hasSendMessage));
		params.put("relationShareEntities", relationShareEntities);

		HttpUtils.post("mobileApp/shareRecord", params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.info("AsyncHttpClient", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(GenericHomePageActivity.this, JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GenericHomePageActivity.this, LanguageManager.translateWithFallback("share", "success") + "!", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts on the first press only, ignoring repeats from a held key. It sets the same exit
		// results as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (needsReloadOnExit) {
				if (!hasEditedRecord) {
					Intent intent = new Intent();
					intent.putExtra("entityName", entityName); 
					setResult(6606, intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("entityId", editedEntityId);
					intent.putExtra("entityIdName", entityIdName);
					intent.putExtra("entityData", editedEntityData);
					setResult(3108, intent);
				}
			} else if (isFromListFragment && hasSubmittedAudit) {
				Intent intent = new Intent();
				intent.putExtra("entityName", entityName);
				setResult(3107, intent); // view list need reload for status changed
			}
			finish();
			ActivityTransitions.exit(GenericHomePageActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * refresh activity to newest
	 */
	private void refreshAll() {
		// Reloads the menus, which rebuild the pages, then the privileges, the first menu page and
		// the detail page in refresh mode, and returns to the detail page. Each call starts
		// asynchronous work, so their replies arrive in no fixed order.
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		loadCustomMenu();
		loadPrivileges();
		showFirstMenuPage();
		loadCustomizableLayout(true);
		switchPage(accountHomeButton, false, 0);
	}

	private void loadHighSeas() {
		// Sends no parameters. The name list is replaced only when at least one pool is returned.
		HttpUtils.post("mobileAccountPool/getOwnHighSeas", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									JsonUtils.getErrorMessage(response, ""));
						} else if (JsonUtils.isSuccess(response)) {
							highSeasList = JsonUtils.parse(response,
									new TypeToken<List<HighSeasEntity>>() {
									});
							if (highSeasList != null && highSeasList.size() > 0) {
								highSeaNames = new ArrayList<String>();
								for (HighSeasEntity highSea : highSeasList) {
									highSeaNames.add(highSea.getHighSeaName());
								}
							}
						}
					}
				});
	}

	/**
	 * Posts the record id to the given pool endpoint. Retweet closes the screen with result 6010,
	 * and any other action refreshes it. The server's success text is toasted either way.
	 */
	private void postRecordAction(final String url, String recordId) {
		RequestParams params = new RequestParams();
		params.put("id", recordId);
		HttpUtils.post(url, params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(GenericHomePageActivity.this,
							JsonUtils.getErrorMessage(response, ""));
				} else {
					if ("mobileAccountPool/retweet".equals(url)) { 
						setResult(6010);
						finish();
					} else {
						refreshAll();
					}
					ToastUtils.showToast(GenericHomePageActivity.this,
							JsonUtils.getField(response, "success")); 
				}
			}
		});
	}

	/**
	 * Moves this record to the chosen pool by its id and shows the server's success text.
	 */
	private void transferAccountPool(String highSeaId, String recordId) {
		RequestParams params = new RequestParams();
		params.put("highSea", highSeaId);
		params.put("id", recordId);
		HttpUtils.post("mobileAccountPool/transAccoutPoolFromAccountPool",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							ToastUtils.showToast(
									GenericHomePageActivity.this,
									JsonUtils.getField(response, "success"));
						}
					}
				});
	}

	/**
	 * Every outcome, whether error reply, parsed reply or HTTP failure, continues with
	 * loadCustomMenu. This is the only route from onCreate into the menu chain.
	 */
	private void loadProgressAxis() {
		RequestParams params = new RequestParams();
		params.put("id", entityId);
		HttpUtils.post("mobileProgressAxis/getProgressAxis", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericHomePageActivity.this,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							progressAxisBean = JsonUtils.parse(response,
									new TypeToken<ProgressAxisBean>() {
									});
						}
						// Called after the bean is stored, so loadCustomMenu sees the axis points.
						loadCustomMenu();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						loadCustomMenu();
					}
				});
	}

	/**
	 * Labels shown in the more-tab popup, rebuilt each time it opens. The click reads its label by
	 * position.
	 */
	private ArrayList<String> menuLabelsWithCounts;

	/********************* Bottom Navigation **********************/
	private void buildBottomMenus() {
		// Collects actions in a fixed priority order. Add, comment, submit or audit, and edit go
		// straight into bottomItems, at most four of them. Later actions go through addBottomItem,
		// which sends everything past the fourth to the more popup. Example: add, comment, edit,
		// delete, copy, assign fill the four slots with the first four and put copy and assign
		// under more.
		initFooterMenuIcons();
		bottomItems = new ArrayList<String>();
		moreActionItems = new ArrayList<String>();

		// Add is offered unless both the related-items map and the record menus are known and
		// empty.
		if (null == relateItemsMap || null == recordMenus || relateItemsMap.size() >= 1 || recordMenus.size() >= 1) {
			bottomItems.add("add" + FileTransfer.dollarSeparator + LanguageManager.translate("add"));
		}
		
		if(useComment){
			bottomItems.add("comment" + FileTransfer.dollarSeparator + LanguageManager.translate("comment"));	
		}
		
		if (useAuditFlow && canSubmitAudit()) {
			bottomItems.add("approval" + FileTransfer.dollarSeparator + LanguageManager.translate("submit"));
		} else if (useAuditFlow) {
			bottomItems.add("approval" + FileTransfer.dollarSeparator + LanguageManager.translate("audit"));
		}

		if (canEdit && !isChanceWon) {
			if ("Waybill".equals(entityName)) {
				if(waybillStatus != null && !"1".equals(waybillStatus) &&!"3".equals(waybillStatus)){
					bottomItems.add("edit" + FileTransfer.dollarSeparator
							+ LanguageManager.translate("edit"));
				}
			} else {
				bottomItems.add("edit" + FileTransfer.dollarSeparator
						+ LanguageManager.translate("edit"));	
			}
		}
		
		if (canDelete) {
			if("Waybill".equals(entityName)){
				if(waybillStatus != null && !"1".equals(waybillStatus)){
					addBottomItem("delete", LanguageManager.translate("delete"));
				}
			} else {
				addBottomItem("delete", LanguageManager.translate("delete"));
			}
		}

		if (hasCopyPrivilege) {
			if ("Quote".equals(entityName)) {
				addBottomItem("copy", LanguageManager.translate("copyQuotation")); 
			} else {
				addBottomItem("copy", LanguageManager.translate("copy")); 
			}
		}

		if (canAssign) {
			addBottomItem("allocation", LanguageManager.translate("assign"));
		}
		if (canShare) {	// share policy
			addBottomItem("share", LanguageManager.translate("share"));
		}
		addBottomItem("referenceToIM", LanguageManager.translate("referenceToTheIM"));

		if ("AccountPool".equals(entityName)) {
			if ("1".equals(entityDataMap.get("applyStatus-value"))) {
				addBottomItem("freed", LanguageManager.translate("freed"));
			} else {
				addBottomItem("claim", LanguageManager.translate("claim"));
			}
		}
		
		if ("AccountPool".equals(entityName)) {
			addBottomItem("transAccount", LanguageManager.translate("btnTransAccount"));
			if(highSeaNames != null && highSeaNames.size() > 0){
				addBottomItem("transAccountPool", LanguageManager.translate("btnTransAccountPool"));
			}
		}
		
		if("SalesOrder".equals(entityName)){
			addBottomItem("sendExpress", LanguageManager.translate("btnSendExpress"));
		}
		
		// A separator is placed before the status actions only when the more popup already holds
		// items and does not end with one.
		if (moreActionItems.size() > 0) {
			if (!"------".equals(moreActionItems
					.get(moreActionItems.size() - 1))) {
				moreActionItems.add("------"); // separator
			}
		}
		if ("Chance".equals(entityName) && entityDataMap != null
				&& entityDataMap.containsKey("schedule-value")) {
			if (!TextUtils.isEmpty(entityDataMap.get("schedule-value"))) {
				int status = Integer.parseInt(entityDataMap
						.get("schedule-value"));
				if (status == 4 || status == 5 || status == 6) {
					addBottomItem("reopen", LanguageManager.translate("reopen"));
				} else {
					addBottomItem("closeChance", LanguageManager.translate("closeChance"));
				}
			} else {
				addBottomItem("closeChance", LanguageManager.translate("closeChance"));
			}
		}
		
		if ("ReturnMoneyPlan".equals(entityName)) {
			addBottomItem("endPlan", LanguageManager.translate("endPlan"));
		}
		
		if("Waybill".equals(entityName) && waybillStatus != null){
			if("0".equals(waybillStatus)){
				addBottomItem("mobileWaybillOrder", LanguageManager.translate("mobileWaybillOrder"));
			} else if("1".equals(waybillStatus)){
				addBottomItem("cancelOrder", LanguageManager.translate("btnCancelOrder"));
			}
		}
		
		if (canShare) {	// share policy 
			addBottomItem("ViewShareMembers", LanguageManager.translate("sharedMember")); 
		}
		
		// Binds one slot per bottom item. Only the first four entries can exist here.
		if (null != bottomItems && bottomItems.size() > 0) {
			for (int i = 0; i < bottomItems.size(); i++) {
				switch (i) {
				case 0:
					bottomItemOneLayout.setVisibility(View.VISIBLE);
					bindBottomItem(bottomItems.get(i), bottomItemOneLayout,
							bottomItemOneIcon, bottomItemOneLabel);
					break;
				case 1:
					bottomItemTwoLayout.setVisibility(View.VISIBLE);
					bindBottomItem(bottomItems.get(i), bottomItemTwoLayout,
							bottomItemTwoIcon, bottomItemTwoLabel);
					break;
				case 2:
					bottomItemThreeLayout.setVisibility(View.VISIBLE);
					bindBottomItem(bottomItems.get(i), bottomItemThreeLayout,
							bottomItemThreeIcon, bottomItemThreeLabel);
					break;
				case 3:
					bottomItemFourLayout.setVisibility(View.VISIBLE);
					bindBottomItem(bottomItems.get(i), bottomItemFourLayout,
							bottomItemFourIcon, bottomItemFourLabel);
					break;

				default:
					break;
				}
			}
		}

		// The more slot appears only when something overflowed. Its popup dispatches through
		// onBottomItemClicked by label.
		if (null != moreActionItems && moreActionItems.size() > 0) {
			bottomItemMoreLayout.setVisibility(View.VISIBLE);
			bottomItemMoreLabel.setText(LanguageManager.translate("menu.more"));
			bottomItemMoreLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					QuickActionPopup2.showPopup(v.getContext(), v,
							moreActionItems, null, new ItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									String key = moreActionItems.get(position);
									onBottomItemClicked(view, key);
								}
							});
				}
			});
		}
	}

	/**
	 * Keys are kept only for the four bottom slots; overflowing items keep just their label.
	 */
	private void addBottomItem(String key, String itemName) {
		if (bottomItems.size() >= 4) {
			moreActionItems.add(itemName);
		} else {
			bottomItems.add(key + FileTransfer.dollarSeparator + itemName);
		}
	}

	private void bindBottomItem(String menu, RelativeLayout itemLayout,
			ImageView itemIcon, TextView itemLabel) {
		// The key picks an icon from footerMenuIcons, falling back to a general icon. The click
		// passes the label, not the key, so onBottomItemClicked dispatches by translated label. A
		// string that does not split into exactly two parts leaves the slot unbound.
		final String[] parts = menu.split(FileTransfer.dollarPattern);
		if (null != parts && parts.length == 2) {
			if (footerMenuIcons.containsKey(parts[0])) {
				itemIcon.setImageResource(footerMenuIcons.get(parts[0]));
			} else {
				itemIcon.setImageResource(R.drawable.footer_menu_general1);
			}
			itemLabel.setText(parts[1]);

			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBottomItemClicked(v, parts[1]);
				}
			});
		}
	}

	/**
	 * Shared by the bottom bar, its more popup and the top more popup. It compares the label with
	 * translated strings, and a label with no match does nothing. The request codes chosen here
	 * decide what onActivityResult refreshes.
	 */
	private void onBottomItemClicked(View v, String label) {
		if (label.equals(LanguageManager.translate("add"))) {
			showNewMenu(v);
		} else if (label.equals(LanguageManager.translate("edit"))) {
			// Edits this record under request 9999. Result 3108 marks the exit result and reloads
			// the detail page.
			Intent intent = new Intent(GenericHomePageActivity.this,
					GenericActivity.class);
			intent.putExtra("entityName", entityName);
			intent.putExtra("entityId", entityId);
			intent.putExtra("pageStatus", "EDITPAGE");
			startActivityForResult(intent, 9999);
		} else if (label.equals(LanguageManager.translate("delete"))) {
			DialogUtils.showConfirmDialog(GenericHomePageActivity.this,
					LanguageManager.translate("confirmDelete"), null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteRecord(entityId);
						}
					}).show();
		} else if (label.equals(LanguageManager.translate("viewDetailss"))) {
			// Scrolls the detail page to its section header, using the same distance rule as the
			// show-detail button.
			final ScrollView scrollView = (ScrollView) detailPageView;
			final View sectionHeader = scrollView.getChildAt(0).findViewWithTag("detailSectionHeader");
			scrollView.post(new Runnable() {
				public void run() {
					int[] location = new int[2];
					int[] mylocation = new int[2];
					sectionHeader.getLocationOnScreen(location);
					scrollView.getLocationInWindow(mylocation);
					scrollView.smoothScrollBy(0, location[1] - mylocation[1]);
				}
			});
		} else if (label.equals(LanguageManager.translate("assign"))) {
			// Opens the assign picker under request 2040, whose RESULT_OK reply feeds
			// assignRecords.
			if (canAssign) {
				Intent intent = new Intent(GenericHomePageActivity.this,
						AssignAndShareInitDataActivity.class);
				intent.putExtra("entityName", entityName);
				intent.putExtra("isAssignRelated", true);
				startActivityForResult(intent, 2040);
			} else {
				ToastUtils
						.showToast(GenericHomePageActivity.this,
								LanguageManager
										.translate("noPrivilegeOperation"));
			}

		} else if (label.equals(LanguageManager.translate("share"))) {
			if (canShare) {
				Intent intent = new Intent(GenericHomePageActivity.this,
						AssignAndShareInitDataActivity.class);
				intent.putExtra("entityName", entityName);
				startActivityForResult(intent, 2220);
			} else {
				ToastUtils
						.showToast(GenericHomePageActivity.this,
								LanguageManager
										.translate("noPrivilegeOperation"));
			}
		} else if (label.equals(LanguageManager.translate("claim"))) {
			postRecordAction("mobileAccountPool/pickup", entityId);
		} else if (label.equals(LanguageManager.translate("freed"))) {
			postRecordAction("mobileAccountPool/release", entityId);
		} else if (label.equals(LanguageManager.translate("btnTransAccount"))) {
			postRecordAction("mobileAccountPool/retweet", entityId);
		} else if (label.equals(LanguageManager.translate("btnTransAccountPool"))) { 
			// whichButton is the chosen row. highSeaNames and highSeasList share their order, so
			// it selects the matching pool id.
			ListDialogs.showListDialog(GenericHomePageActivity.this, LanguageManager.translate("btnTransAccountPool"),
					highSeaNames, new ListDialogs.ItemSelectListener() {

						@Override
						public void onItemSelected(DialogInterface dialog,
								final int whichButton,
								CharSequence highseaName) {
							DialogUtils.showConfirmDialog(GenericHomePageActivity.this,
									LanguageManager.translate("confirmTo") + highseaName + LanguageManager.translate("accountPool") + "？", null,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											transferAccountPool(
													highSeasList.get(
															whichButton)
															.getHighSeaId(),
													entityId);
										}
									}).show();
						}
					});
		} else if (label.equals(LanguageManager.translate("copyQuotation"))
				|| label.equals(LanguageManager.translate("copy"))) {
			// Copy and copy-quotation open a new record pre-filled from this one, passing
			// detailEntityName for its detail section.
			Intent intent = new Intent(GenericHomePageActivity.this,
					GenericActivity.class);
			intent.putExtra("entityName", entityName);
			intent.putExtra("detailEntityName", detailEntityName);
			intent.putExtra("relativeId", entityId);
			intent.putExtra("pageStatus", "NEWPAGE");
			intent.putExtra("isCopyQuote", true);
			startActivityForResult(intent, 9999);
		} else if (label.equals(LanguageManager.translate("reopen"))) {
			Intent intent = new Intent(GenericHomePageActivity.this, GenericActivity.class);
			intent.putExtra("entityName", entityName);
			intent.putExtra("entityId", entityId);
			intent.putExtra("pageStatus", "EDITPAGE");
			intent.putExtra("isReopened", "true");
			startActivityForResult(intent, 9999);
		} else if (label.equals(LanguageManager.translate("closeChance"))) {
			Intent intent = new Intent(GenericHomePageActivity.this, GenericActivity.class);
			intent.putExtra("entityName", entityName);
			intent.putExtra("entityId", entityId);
			intent.putExtra("isReopened", "false");
			intent.putExtra("pageStatus", "EDITPAGE");
			startActivityForResult(intent, 9999);
		} else if (label.equals(LanguageManager.translate("endPlan"))) {
			// Starts a new ReturnMoneyRecord with no pre-filled data.
			openGenericPage(null, "ReturnMoneyRecord");
		} else if (label.equals(LanguageManager.translate("comment"))) {
			// Passes canShare so the comment screen knows whether sharing is allowed.
			Intent i = new Intent(GenericHomePageActivity.this, GenericCommentActivity.class);
			i.putExtra("objectId", entityId);
			i.putExtra("entityName", entityName);
			i.putExtra("replyId", ""); 
			i.putExtra("noComment", "no");
			i.putExtra("shareFlag", canShare);  
			startActivity(i);
			ActivityTransitions.enter(GenericHomePageActivity.this);
		}else if (label.equals(LanguageManager.translate("referenceToTheIM"))) {
			Intent intent = new Intent(GenericHomePageActivity.this, RongContactsActivity.class);
			intent.putExtra("selectParam", "SingleSelection");
			intent.putExtra("entityId", entityId);
			intent.putExtra("entityName", entityName);
			intent.putExtra("entityLabel", entityLabel);
			intent.putExtra("isReferenceRecord", true); 
			startActivity(intent);
		} else if (label.equals(LanguageManager.translate("submit"))) {
			// Submit opens the flow picker directly, bypassing the banner check in
			// onAuditFlowClicked.
			showAuditFlowPicker(v);
		} else if (label.equals(LanguageManager.translate("audit"))) {
			Intent intent = new Intent(GenericHomePageActivity.this, GenericAuditFlowListActivity.class); 
			intent.putExtra("recordId", entityId);
			intent.putExtra("entityName", entityName);
			intent.putExtra("auditFlowResponse", auditFlowResponse); 
			startActivityForResult(intent, 3110);
		} else if (label.equals(LanguageManager.translate("mobileWaybillOrder"))){
			openWaybillOrders();
		} else if (label.equals(LanguageManager.translate("btnCancelOrder"))){
			// Asks for confirmation before cancelWaybillOrder posts the cancel request.
			String msg = LanguageManager.translateWithFallback("btnConfirm", "btnCancelOrder") + "？";
			DialogUtils.showConfirmDialog(GenericHomePageActivity.this, msg, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelWaybillOrder();
						}
					}).show();
		} else if (label.equals(LanguageManager.translate("btnSendExpress"))){
			// A sales order starts a new Waybill, with its reference fields pre-filled with this
			// record's id.
			openGenericNew("Waybill"); 
		} else if (label.equals(LanguageManager.translate("sharedMember"))){
			Intent intent = new Intent(GenericHomePageActivity.this, ViewSharedMembersActivity.class);
			intent.putExtra("entityId", entityId);
			startActivity(intent);
		}
	}
}
