/*
 * Shows one contact record as a paged screen. Page 0 holds the contact's field layout, and up to
 * four more pages hold related lists chosen by a server-defined menu; any extra menus are reached
 * through a "more" popup on the fourth tab. Loading runs as a chain: the progress-axis request
 * finishes before the custom menu is fetched, the menu starts the field layout, and the layout's
 * view fills slots 1 to 4 one after another before the ViewPager is built. Privilege, work-flow
 * and audit requests run alongside and set the flags and banners that the footer and popups read.
 * Results from the screens opened here come back through onActivityResult, which switches tabs,
 * reloads the work-flow strip or restarts the screen.
 */
package com.velnorel.android.activity.crm.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.chat.emoji.EmojiManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.MultiUpdateRecordListActivity;
import com.velnorel.android.activity.crm.approval.NewApprovalActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.crm.event.EventEditActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.customizable.GenericActivity;
import com.velnorel.android.activity.customizable.GenericAuditFlowListActivity;
import com.velnorel.android.activity.customizable.GenericCommentActivity;
import com.velnorel.android.activity.customizable.ViewSharedMembersActivity;
import com.velnorel.android.activity.customizable.WorkFlowHomePageActivity;
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.activity.rongcloud.RongContactsActivity;
import com.velnorel.android.adapter.crm.WorkFlowHorizontalAdapyer;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.CustomizableLayoutJsonEntity;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.Menu;
import com.velnorel.android.model.RecordCustomMenuEntity;
import com.velnorel.android.model.RecordMenu;
import com.velnorel.android.model.SerializableMap;
import com.velnorel.android.model.crm.ProgressAxisBean;
import com.velnorel.android.model.crm.WorkFlowBean;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactHomePageActivity extends BaseActivity implements
		XListView.XListViewListener {
	
	/**
	 * Entity names used in requests and layout loads: accountEntity loads the linked account's
	 * layout, contactEntity this record's, and activityEntity names the menu that event results
	 * return to.
	 */
	private static String accountEntity = "Account";
	private static String contactEntity = "Contact";
	private static String activityEntity = "Activity";

	/**
	 * Record shown by this screen, read from the launching intent; nearly every request and list
	 * filter below is built from it.
	 */
	private String contactId;
	/**
	 * Display label of the contact, set from the custom-menu response; it is written into
	 * reference fields of new records and passed to event and approval screens.
	 */
	private String contactName;

	/**
	 * Linked account from the intent; an empty or null id makes the Account page show a no-data
	 * tip and makes the go-to-account action show a toast instead of opening the account.
	 */
	private String accountId;
	private String accountName;
	/**
	 * Parsed from both the activity and the approval privilege responses; whichever reply arrives
	 * last is the one kept.
	 */
	private DynamicListViewJsonEntity privilegeEntity;

	/**
	 * Chooses which list onRefresh and onLoadMore act on; it starts from the intent and is changed
	 * by taps on the first and third tabs.
	 */
	private String refreshType;

	/**
	 * Contact field values from the loaded layout, as JSON; the top-right button reads the name,
	 * phones and email from it and does nothing while it is still null.
	 */
	private JSONObject contactData;
	/**
	 * Field values of the linked account, filled once its layout loads on the Account page.
	 */
	private JSONObject accountData;

	/**
	 * 重新加载中，不提示布局加载错误
	 */
	private boolean reloadPending;

	private ImageView backImg;

	private ImageView topMoreImg;

	/**
	 * 页面——联系人资料
	 */
	private View infoPageView;

	/**
	 * 页面——第一个菜单
	 */
	private View onePageView;

	/**
	 * 页面——第二个菜单
	 */
	private View twoPageView;

	/**
	 * 页面——第三个菜单
	 */
	private View threePageView;

	/**
	 * 页面——第四个菜单（更多）
	 */
	private View fourPageView;

	/**
	 * Pager content in tab order: index 0 is the info page and indexes 1 to 4 match the four menu
	 * tabs. Slot replacements remove and reinsert at the same index, so this mapping holds after
	 * rebuilds.
	 */
	private List<View> pageViews = new ArrayList<View>();

	/**
	 * Index of the visible page, kept in step with the pager by PageChangeHandler and set to 4
	 * before a menu from the more popup opens; onResume skips rebuilding while it is 0.
	 */
	private int currentPage;

	private ViewPager viewPager;

	/**
	 * top中间的帐户，联系人TabBar
	 */
	private LinearLayout titleLayout;

	private RelativeLayout homeTab;
	private TextView contactsNameText;

	private RelativeLayout twoPageTab;
	private TextView twoPageLabel;
	private TextView twoPageCount;

	private RelativeLayout onePageTab;
	private TextView onePageLabel;
	private TextView onePageCount;

	private RelativeLayout fileTab;
	private TextView threePageLabel;
	private TextView threePageCount;

	private RelativeLayout fourPageTab;
	private TextView fourPageLabel;
	private TextView fourPageCount;
	private GoogleIconTextView moreIcon;

	private RelativeLayout newButton;
	private RelativeLayout moreButton;

	/**
	 * 初始化联系人权限
	 */
	private boolean canCreateContact;

	private boolean canReadContact;

	private boolean canEditContact;

	private boolean canDeleteContact;

	private boolean canShareContact;

	private boolean canAssignContact;

	/**
	 * 初始化账户权限
	 */
	@SuppressWarnings("unused")
	private boolean canCreateAccount;

	private boolean canReadAccount;

	@SuppressWarnings("unused")
	private boolean canEditAccount;

	@SuppressWarnings("unused")
	private boolean canDeleteAccount;

	@SuppressWarnings("unused")
	private boolean canShareAccount;

	@SuppressWarnings("unused")
	private boolean canAssignAccount;

	@SuppressWarnings("unused")
	private boolean canImportAccount;

	/**
	 * 初始化活动权限
	 */
	private boolean canCreateActivity;

	private boolean canReadActivity;

	private boolean canEditActivity;

	private boolean canDeleteActivity;

	private boolean canShareActivity;

	private boolean canCreateTask;

	/**
	 * 审批权限
	 */
	private boolean canCreateApproval;

	private boolean canReadApproval;

	private boolean canEditApproval;

	private boolean canDeleteApproval;

	private boolean canShareApproval;

	private boolean canAssignApproval;

	private AccountAttachmentTab attachmentView;
	/**
	 * Most recently built Activity list; onRefresh and onLoadMore forward to it.
	 */
	private ContactEventListWidget activityListView;

	private AccountContactEventPage recordListView;

	/**
	 * Label-to-entity map of records that can be created in relation to this contact; keys appear
	 * in the default new-action popup and values are the entity names opened for them.
	 */
	private Map<String, String> relateItemsMap;

	/**
	 * Server-defined entries for the new-action popup; when non-empty they replace the built-in
	 * list, and an entry's parentId ("fresh" or "korrelat") decides whether a tap opens an event
	 * or a new related record.
	 */
	private List<RecordMenu> recordMenus;
	private List<Menu> showMenus;
	/**
	 * Filter template per menu name, each with a %s slot that formatFilter fills with contactId.
	 */
	private Map<String, String> showMenuCriteria;
	/**
	 * For each entity name, the fields of that entity that reference a contact; used to prefill
	 * new records with this contact.
	 */
	private Map<String, List<String>> referenceFieldNameMap;

	/**
	 * 保存帐户的关联关系列表
	 */
	private Map<String, List<String>> accountReferenceFieldNameMap;

	/**
	 * Menus that become pages, in tab order, after filtering and after the optional ProgressAxis
	 * entry is appended; the first four get pager slots, and the rest are reached only through the
	 * more popup.
	 */
	private List<Menu> pageMenus;
	/**
	 * Names of the menus on tabs one to three, filled by setupViewPager; a menu that is in
	 * pageMenus but not here belongs to the fourth slot or to the more popup.
	 */
	private List<String> tabMenuNames;
	private LinearLayout menusLayout;
	private RelativeLayout oneMenuLayout;
	private RelativeLayout twoMenuLayout;
	private RelativeLayout threeMenuLayout;

	private RelativeLayout fourMenuLayout;
	/**
	 * Maps a menu name to the name of the slot ("onePageView" to "fourPageView") that holds its
	 * page; count updates use it to find which tab to change, so every menu that can send a count
	 * event needs an entry.
	 */
	private Map<String, String> pageViewTypes;
	/**
	 * True while the fourth slot shows a menu picked from the more popup or routed there by
	 * navigateToMenu; with more than four menus, counts on the fourth tab are shown only while it
	 * is true.
	 */
	private boolean fourPageActive = false;

	/**
	 * Menu of the tab or popup entry chosen last; onResume rebuilds that menu's page so it reloads
	 * after the user returns from another screen.
	 */
	private String pendingMenuName;

	/**
	 * Set from the loaded layout; adds the comment entries to the footer and to the more popup.
	 */
	private boolean useComment = false;

	/**
	 * Labels listed in the more popup, kept in a field so the item click can look up the tapped
	 * label by its position.
	 */
	private ArrayList<String> moreActions;

	private ArrayList<String> relatedActionLabels;

	/**
	 * Set from the loaded layout; when true, the audit histories are fetched and shown in the
	 * marquee banner.
	 */
	private boolean useAuditFlow = false;
	/**
	 * Set by buildAuditFlowView: true when the last history shows a step still waiting for named
	 * auditers.
	 */
	private boolean hasPendingAudit;
	/**
	 * Raw audit-history reply; a tap on the banner reads it to choose between submitting a flow
	 * and opening the history list, and passes it to that list.
	 */
	private String auditFlowResponse;

	/**
	 * Flow names in the order the popup shows them, taken from flowIdToName; a picked name is
	 * mapped back to its id by scanning that map.
	 */
	private ArrayList<String> flowNames;

	private HashMap<String, String> flowIdToName;

	/**
	 * Container inside the last built audit banner; it is cleared before the histories are fetched
	 * again, so a banner must already exist when a submit or a history-list result arrives.
	 */
	private LinearLayout auditResultLayout;

	private RelativeLayout auditFlowLayout;

	private MarqueeView auditFlowMarquee;

	/**
	 * Axis data for the ProgressAxis page; null until loaded, and left null when the request
	 * fails.
	 */
	private ProgressAxisBean progressAxis;

	/**
	 * 工作流
	 */
	private RelativeLayout workFlowLayout;
	private HorizontalListView workFlowListView;

	/**
	 * Order matters here: views and collections must exist before any callback lands, and
	 * loadProgressAxis is what starts the menu-and-layout chain. The loading dialog opened here is
	 * closed by setupViewPager, or by a menu or layout error. The work-flow and privilege requests
	 * run in parallel and may finish in any order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_home_page_activity_layout_view);
		DialogUtils.showLoading(this).show();
		EventBus.getDefault().register(this);

		// 获取Intent数据
		contactId = getIntent().getStringExtra("contactId");
		accountId = getIntent().getStringExtra("accountId");
		accountName = getIntent().getStringExtra("accountName");
		refreshType = getIntent().getStringExtra("refreshType");

		// 绑定View
		bindViews();

		initCollections();

		// 事件
		bindListeners();

		// 获取进度轴
		loadProgressAxis();

		// load work flow
		loadWorkFlow();
		// 获取联系人权限
		loadContactPrivileges();
		// 获取日程和任务权限
		loadActivityPrivileges();

		// 获取审批权限
		loadApprovalPrivileges();
	}
	
	/**
	 * Fetches the record's menus and its label. A deleted record ends the screen; otherwise the
	 * shared menu collections are replaced and the field layout is loaded. reloadAll calls this
	 * again after an assignment, which rebuilds the page lists from scratch.
	 */
	private void loadCustomMenu() {
		RequestParams params = new RequestParams();

		params.put("entityName", contactEntity);
		params.put("entityId", contactId);

		HttpUtils.request("mobileApp/getCustomMenu", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);

						if (JsonUtils.isError(response)) {
							Toast.makeText(ContactHomePageActivity.this,
									JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT).show();
							// The dialog is closed here because loadLayout, which would otherwise
							// close it, is never reached on this path.
							DialogUtils.dismissLoading();
						} else {
							RecordCustomMenuEntity entity = JsonUtils.fromJson(
									response,
									new TypeToken<RecordCustomMenuEntity>() {
									});

							boolean isDeleted = entity.isDeleted();

							// 如果当前唯一标识对应的数据已经删除，则提示并结束该页面
							if (isDeleted) {
								Toast.makeText(
										ContactHomePageActivity.this,
										ContactHomePageActivity.this
												.getResources().getString(
														R.string.current_record_is_delete),
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								relateItemsMap = entity.getRelateItemsMap();

								recordMenus = entity.getRecordMenu();

								showMenus = entity.getShowMenu();
								showMenuCriteria = entity
										.getShowMenuCriteria();

								referenceFieldNameMap = entity
										.getReferenceFieldNameMap();

								accountReferenceFieldNameMap=entity.getAccountReferenceFieldNameMap();
								
								contactName = entity.getShowLabel();
								contactsNameText.setText(contactName);

								// New lists, so that a reload does not add to the previous tab
								// names and slot map.
								pageMenus = new ArrayList<Menu>();
								tabMenuNames = new ArrayList<String>();
								pageViewTypes = new HashMap<String, String>();

								// Page 0 already shows the contact's own field layout, so the
								// Contact menu with this label never becomes a tab; every other
								// menu keeps the order the server sent.
								for (Menu m : showMenus) {
									//过滤需要隐藏的menu
									if ("Contact".equals(m.getMenuName())
											&& "资料".equals(m.getMenuLabel())) {
										continue;
									}
									
									pageMenus.add(m);
								}

								// ProgressAxis
								if (progressAxis != null
										&& progressAxis.getPoints() != null
										&& progressAxis.getPoints().size() > 0) {
									// Appended last, so it becomes the page after all server
									// menus; with four server menus, for example, it is the fifth
									// page menu and appears only in the more popup.
									Menu progressAxisMenu = new Menu(
											"ProgressAxis",
											LanguageManager
													.translate("progressAxis"),
											"");
									pageMenus.add(progressAxisMenu);
								}

								loadLayout();
							}
						}
					}
				});

	}

	/**
	 * Gives every shared collection an empty starting value before any request is sent;
	 * loadCustomMenu later replaces most of them.
	 */
	private void initCollections() {
		relateItemsMap = new HashMap<String, String>();

		recordMenus = new ArrayList<RecordMenu>();
		showMenus = new ArrayList<Menu>();
		showMenuCriteria = new HashMap<String, String>();
		referenceFieldNameMap = new HashMap<String, List<String>>();

		pageMenus = new ArrayList<Menu>();
		tabMenuNames = new ArrayList<String>();
		pageViewTypes = new HashMap<String, String>();

		accountReferenceFieldNameMap = new HashMap<String, List<String>>();
	}

	/**
	 * Looks up every view once. Labels that do not depend on the record are translated here, and
	 * the five footer slots are bound so that setupFooterMenus can fill them later.
	 */
	private void bindViews() {
		backImg = (ImageView) findViewById(R.id.contact_home_page_back_img);

		topMoreImg = (ImageView) findViewById(R.id.contact_home_page_top_more);
		titleLayout = (LinearLayout) findViewById(R.id.contact_home_page_activity_viewpager_title);
		homeTab = (RelativeLayout) findViewById(R.id.contact_home_page_activity_account_home_btn);
		contactsNameText = (TextView) findViewById(R.id.contact_home_page_activity_account_contacts_name);

		twoPageTab = (RelativeLayout) findViewById(R.id.contact_home_page_activity_account_contacts_btn);
		onePageTab = (RelativeLayout) findViewById(R.id.contact_home_page_activity_account_activities_btn);
		fileTab = (RelativeLayout) findViewById(R.id.contact_home_page_activity_account_file_btn);
		fourPageTab = (RelativeLayout) findViewById(R.id.contact_home_page_activity_account_more_btn);

		twoPageLabel = (TextView) findViewById(R.id.contact_home_page_activity_account_contacts_label);
		onePageLabel = (TextView) findViewById(R.id.contact_home_page_activity_account_activities_label);
		threePageLabel = (TextView) findViewById(R.id.contact_home_page_activity_file_label);
		fourPageLabel = (TextView) findViewById(R.id.contact_home_page_activity_more_label);

		viewPager = (ViewPager) findViewById(R.id.contact_home_page_activity_viewPager);

		twoPageCount = (TextView) findViewById(R.id.contact_home_page_activity_account_contacts_number);
		onePageCount = (TextView) findViewById(R.id.contact_home_page_activity_account_activities_number);
		threePageCount = (TextView) findViewById(R.id.contact_home_page_activity_file_number);
		fourPageCount = (TextView) findViewById(R.id.contact_home_page_activity_more_number);

		moreIcon = (GoogleIconTextView) findViewById(R.id.contact_home_page_activity_more_number_gtv);

		newButton = (RelativeLayout) findViewById(R.id.contact_home_page_activity_new_btn);
		moreButton = (RelativeLayout) findViewById(R.id.contact_home_page_activity_more_btn);

		menusLayout = (LinearLayout) findViewById(R.id.contact_home_page_activity_menus_lay);
		oneMenuLayout = (RelativeLayout) findViewById(R.id.contact_home_page_activity_one_menu_lay);
		twoMenuLayout = (RelativeLayout) findViewById(R.id.contact_home_page_activity_two_menu_lay);
		threeMenuLayout = (RelativeLayout) findViewById(R.id.contact_home_page_activity_third_menu_lay);
		fourMenuLayout = (RelativeLayout) findViewById(R.id.contact_home_page_activity_four_menu_lay);

		auditFlowLayout = (RelativeLayout) findViewById(R.id.contact_home_page_activity_audit_flow_layout);
		auditFlowMarquee = (MarqueeView) findViewById(R.id.contact_home_page_activity_audit_flow_marquee_view);

		workFlowLayout = (RelativeLayout) findViewById(R.id.contact_home_page_activity_work_flow_layout);
		workFlowListView = (HorizontalListView) findViewById(R.id.contact_home_page_activity_work_flow_layout_horizontal_listview);

		TextView contactHomePageTitle = (TextView)findViewById(R.id.contact_home_page_title);
		TextView newAddRelate = (TextView)findViewById(R.id.contact_home_page_activity_new_tv);
		TextView moreTitle = (TextView)findViewById(R.id.contact_home_page_activity_more_tv);
		contactHomePageTitle.setText(LanguageManager.translate("contactHomepage"));
		newAddRelate.setText(LanguageManager.translate("newAddRelate"));
		moreTitle.setText(LanguageManager.translate("moreOptions"));

		// footers
		footerOneLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_one_menu_lay);
		footerOneImg = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_one_menu_img);
		footerOneLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_one_menu_label);

		footerTwoLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_two_menu_lay);
		footerTwoImg = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_two_menu_img);
		footerTwoLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_two_menu_label);

		footerThreeLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_lay);
		footerThreeImg = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_img);
		footerThreeLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_label);

		footerFourLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_four_menu_lay);
		footerFourImg = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_four_menu_img);
		footerFourLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_four_menu_label);

		footerFiveLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_lay);
		footerFiveImg = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_img);
		footerFiveLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_label);
	}

	/**
	 * One ClickHandler serves the header and action buttons by view id; each tab gets its own
	 * TabClickHandler, which tells tabs apart by comparing the clicked view with the stored tab
	 * fields.
	 */
	private void bindListeners() {
		ClickHandler clickHandler = new ClickHandler();
		newButton.setOnClickListener(clickHandler);
		moreButton.setOnClickListener(clickHandler);
		backImg.setOnClickListener(clickHandler);
		topMoreImg.setOnClickListener(clickHandler);

		fourPageTab.setOnClickListener(new TabClickHandler());
		homeTab.setOnClickListener(new TabClickHandler());
		twoPageTab.setOnClickListener(new TabClickHandler());
		onePageTab.setOnClickListener(new TabClickHandler());
		fileTab.setOnClickListener(new TabClickHandler());

		auditFlowLayout.setOnClickListener(clickHandler);

		// Touches on the scrolling banner reach onAuditFlowClicked on ACTION_DOWN; returning false
		// does not consume the touch.
		auditFlowMarquee.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					onAuditFlowClicked(v);
					break;
				default:
					break;
				}

				return false;
			}
		});
	}

	/**
	 * Fetches the work-flow steps for this contact and shows them in the horizontal strip, or
	 * hides the strip when there are none. It is called again when edit and create screens return,
	 * so the shown step states stay current.
	 */
	private void loadWorkFlow() {
		RequestParams params = new RequestParams();
		params.put("id", contactId);
		HttpUtils.request("mobileWorkFlow/getWorkFlow", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(ContactHomePageActivity.this,
									JsonUtils.getErrorText(response));
						} else {
							List<WorkFlowBean> workFlows = JsonUtils.fromJson(
									response,
									new TypeToken<List<WorkFlowBean>>() {
									});
							if (workFlows != null && workFlows.size() > 0) {
								workFlowLayout.setVisibility(View.VISIBLE);
								final WorkFlowHorizontalAdapyer adapter = new WorkFlowHorizontalAdapyer(
										ContactHomePageActivity.this,
										workFlows);
								workFlowListView.setAdapter(adapter);
								workFlowListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> adapterView,
													View view, int position,
													long id) {
												WorkFlowBean workFlow = adapter
														.getItem(position);
												// Each step opens according to its state. State 1
												// opens the step's history view. Any other state may
												// start only if the step before it is not in state
												// 0, and the server then confirms the order. For
												// example, a tap on position 2 while position 1 is
												// in state 0 only shows a toast.
												int state = workFlow.getState();
												String mobileLayout = workFlow
														.getMobileLayout();

												// A step without a mobile layout cannot be shown, so
												// the user is asked to complete the layout first.
												if (mobileLayout == null) {
													ToastUtils
															.showToast(
																	ContactHomePageActivity.this,
																	LanguageManager
																			.translate("checkIfThelayoutComplted"));
												} else {
													if (state == 1) {
														Intent intent = new Intent(
																ContactHomePageActivity.this,
																WorkFlowHomePageActivity.class);
														intent.putExtra(
																"historyId",
																workFlow.getWorkFlowHistoryId());
														intent.putExtra(
																"layoutType",
																mobileLayout);
														intent.putExtra(
																"entityName",
																workFlow.getEntityName());
														startActivity(intent);
													} else {
														// The first step has no step before it, so it goes
														// straight to the server check.
														if (position > 0) {
															WorkFlowBean previousWorkFlow = adapter
																	.getItem(position - 1);
															int previousState = previousWorkFlow
																	.getState();

															if (previousState == 0) {
																ToastUtils
																		.showToast(
																				ContactHomePageActivity.this,
																				LanguageManager
																						.translate("pleaseCompleteThePreviousStepFirst"));
															} else {
																checkWorkFlowOrder(workFlow);
															}
														} else {
															checkWorkFlowOrder(workFlow);
														}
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
							byte[] b, Throwable throwable) {
						super.onFailure(statusCode, headers, b, throwable);
					}
				});
	}

	/**
	 * Asks the server whether this step may run now. A canNotOperate key shows the server's own
	 * text, a success value of "false" shows the previous-step message, and any other reply starts
	 * the step.
	 */
	private void checkWorkFlowOrder(final WorkFlowBean workFlow) {
		String flowStepId = workFlow.getFlowStepId();

		RequestParams params = new RequestParams();
		params.put("relatedId", contactId);
		params.put("flowStepId", flowStepId);

		HttpUtils.request("mobileWorkFlow/checkFlowOrder", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(ContactHomePageActivity.this,
									JsonUtils.getErrorText(response));
						} else {
							if (JsonUtils.hasKey(response, "canNotOperate")) {
								ToastUtils
										.showToast(
												ContactHomePageActivity.this,
												JsonUtils.getString(response,
														"canNotOperate"));
							} else {
								if (JsonUtils.hasKey(response, "success")
										&& "false".equals(JsonUtils.getString(response,
												"success"))) {
									ToastUtils
											.showToast(
													ContactHomePageActivity.this,
													LanguageManager
															.translate("pleaseCompleteThePreviousStepFirst"));
								} else {
									startWorkFlowStep(workFlow);
								}
							}
						}
					}
				});
	}

	/**
	 * Action type 0 creates a new record of the step's entity, prefilled to reference this
	 * contact; any other type asks the server which existing record to update. Every launch
	 * carries flowStepId, historyId, layoutType and this contact as workFlowRelativeId, so the
	 * opened screen receives the step context.
	 */
	private void startWorkFlowStep(WorkFlowBean workFlow) {
		int actionType = workFlow.getActionType();
		final String entityName = workFlow.getEntityName();
		String entityLabel = workFlow.getEntityLabel();
		final String historyId = workFlow.getWorkFlowHistoryId();
		final String mobileLayout = workFlow.getMobileLayout();
		final String flowStepId = workFlow.getFlowStepId();
		if (actionType == 0) {
			SerializableMap initData = buildInitData(entityName);

			// Account and Contact each have their own create screen. Any other entity uses
			// GenericActivity with request code 9999, and its OK result makes onActivityResult
			// open the created record for editing.
			if ("Account".equals(entityName)) {
				Intent intent = new Intent(ContactHomePageActivity.this,
						AccountContactCompositeCreateActivity.class);

				intent.putExtra("pageStatus", "NEWPAGE");
				intent.putExtra("initFormWithDataFlag", "true");
				intent.putExtra("initFormLinkedAccountFlag", "true");
				intent.putExtra("relativeId", contactId);

				Bundle contactData = new Bundle();
				contactData.putSerializable("initData", initData);

				intent.putExtra("flowStepId", flowStepId);
				intent.putExtra("workFlowRelativeId", contactId);
				intent.putExtra("historyId", historyId);
				intent.putExtra("layoutType", mobileLayout);
				intent.putExtras(contactData);

				startActivityForResult(intent, 2017);
				ActivityTransitions.enterTransition(this);
			} else if ("Contact".equals(entityName)) {
				Intent intent = new Intent(this, ContactDetailActivity.class);

				intent.putExtra("accountId", contactId);
				intent.putExtra("pageStatus", "NEWPAGE");
				intent.putExtra("pageEdit", "contactNewEdit");

				intent.putExtra("flowStepId", flowStepId);
				intent.putExtra("workFlowRelativeId", contactId);
				intent.putExtra("historyId", historyId);
				intent.putExtra("layoutType", mobileLayout);

				Bundle contactData = new Bundle();
				contactData.putSerializable("initData", initData);

				intent.putExtras(contactData);

				startActivityForResult(intent, 2060);
				ActivityTransitions.enterTransition(this);
			} else {
				Intent intent = new Intent(this, GenericActivity.class);

				intent.putExtra("entityName", entityName);
				intent.putExtra("relativeId", contactId);

				intent.putExtra("flowStepId", flowStepId);
				intent.putExtra("workFlowRelativeId", contactId);
				intent.putExtra("historyId", historyId);
				intent.putExtra("layoutType", mobileLayout);

				Bundle bundle = new Bundle();
				bundle.putSerializable("entityData", initData);
				intent.putExtras(bundle);

				intent.putExtra("pageStatus", "NEWPAGE");
				startActivityForResult(intent, 9999);
			}
		} else {
			// The reply names one record to edit, under updateRelative or one, or reports several
			// under multi, in which case the user picks from a list. notFound shows its text, and
			// a reply with none of these keys does nothing.
			RequestParams params = new RequestParams();
			params.put("entityName", entityName);
			params.put("relativeId", contactId);
			params.put("flowStepId", flowStepId);

			HttpUtils.request("mobileWorkFlow/getUpdateRecord", params,
					new WiseResponseHandler() {
						@Override
						public void onSuccess(String response) {
							if (JsonUtils.isError(response)) {
								ToastUtils.showToast(
										ContactHomePageActivity.this,
										JsonUtils.getErrorText(response));
							} else {
								if (JsonUtils.hasKey(response, "notFound")) {
									ToastUtils.showToast(
											ContactHomePageActivity.this,
											JsonUtils.getString(response, "notFound"));
								} else {
									if (JsonUtils.hasKey(response,
											"updateRelative")) {
										String updateRelative = JsonUtils
												.getString(response, "updateRelative");
										openEditRecord(entityName,
												updateRelative, flowStepId,
												historyId, mobileLayout);
									} else if (JsonUtils.hasKey(response, "one")) {
										String one = JsonUtils.getString(response, "one");
										openEditRecord(entityName, one,
												flowStepId, historyId,
												mobileLayout);
									} else if (JsonUtils.hasKey(response, "multi")) {
										showUpdateRecordList(flowStepId,
												entityName, historyId,
												mobileLayout);
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Fetches the candidate records and hands the raw reply to MultiUpdateRecordListActivity; its
	 * OK result under request 9999 comes back with objectId and the step data and opens the edit
	 * screen.
	 */
	private void showUpdateRecordList(final String flowStepId,
			final String entityName, final String historyId,
			final String mobileLayout) {
		RequestParams params = new RequestParams();
		params.put("entityName", entityName);
		params.put("relativeId", contactId);
		params.put("flowStepId", flowStepId);

		HttpUtils.request("mobileWorkFlow/showUpdateRecordList", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(ContactHomePageActivity.this,
									JsonUtils.getErrorText(response));
						} else {
							Intent intent = new Intent(
									ContactHomePageActivity.this,
									MultiUpdateRecordListActivity.class);
							intent.putExtra("flowEntityName", entityName);
							intent.putExtra("flowStepId", flowStepId);
							intent.putExtra("responseData", response);
							intent.putExtra("historyId", historyId);
							intent.putExtra("layoutType", mobileLayout);
							startActivityForResult(intent, 9999);
						}
					}
				});
	}

	/**
	 * Builds the prefill map for a new record: each reference field of entityName listed in
	 * referenceFieldNameMap gets contactId both under its own name and under its name plus
	 * "-value". For example, fields [owner] give {owner: C1, owner-value: C1} for contact C1. An
	 * entity with no entry, or an empty contactId, gives an empty map.
	 */
	private SerializableMap buildInitData(String entityName) {
		Map<String, String> map = new HashMap<String, String>();

		if (!"".equals(contactId) && contactId != null) {
			if (referenceFieldNameMap.containsKey(entityName)) {
				List<String> refNames = referenceFieldNameMap.get(entityName);
				for (String refName : refNames) {
					map.put(refName + "-value", contactId);
					map.put(refName, contactId);
				}
			}
		}

		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(map);

		return serializableMap;
	}

	/**
	 * Opens the edit screen for the record that a work-flow step updates, choosing the screen by
	 * entity name; request codes 9996, 9997 and 9998 all make onActivityResult reload the
	 * work-flow strip.
	 */
	private void openEditRecord(String entityName, String entityId,
			String flowStepId, String historyId, String mobileLayout) {
		if ("Account".equals(entityName)) {
			Intent intent = new Intent(ContactHomePageActivity.this, AccountDetailActivity.class);

			intent.putExtra("pageStatus", "EDITPAGE");
			intent.putExtra("accountId", entityId);
			intent.putExtra("pageEdit", "homePageEdit");

			intent.putExtra("flowStepId", flowStepId);
			intent.putExtra("workFlowRelativeId", contactId);
			intent.putExtra("historyId", historyId);
			intent.putExtra("layoutType", mobileLayout);

			startActivityForResult(intent, 9996);
		} else if ("Contact".equals(entityName)) {
			Intent intent = new Intent(this, ContactDetailActivity.class);

			intent.putExtra("pageStatus", "EDITPAGE");
			intent.putExtra("contactId", entityId);
			intent.putExtra("pageEdit", "contactPageEdit");

			intent.putExtra("flowStepId", flowStepId);
			intent.putExtra("workFlowRelativeId", contactId);
			intent.putExtra("historyId", historyId);
			intent.putExtra("layoutType", mobileLayout);

			startActivityForResult(intent, 9997);
		} else {
			Intent intent = new Intent(this, GenericActivity.class);

			intent.putExtra("entityName", entityName);
			intent.putExtra("entityId", entityId);

			intent.putExtra("flowStepId", flowStepId);
			intent.putExtra("workFlowRelativeId", contactId);
			intent.putExtra("historyId", historyId);
			intent.putExtra("layoutType", mobileLayout);

			intent.putExtra("pageStatus", "EDITPAGE");
			startActivityForResult(intent, 9998);
		}
	}

	/**
	 * 初始化活动权限
	 */
	private void loadActivityPrivileges() {
		// Sends the six activity and task privilege codes and reads the reply as a map from code
		// to Boolean. Every key read below must be present, because each Boolean is unboxed into a
		// primitive field.
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.CREATE_ACTIVITY.getCode());
		pCodeList.add(Privileges.READ_ACTIVITY.getCode());
		pCodeList.add(Privileges.WRITE_ACTIVITY.getCode());
		pCodeList.add(Privileges.DELETE_ACTIVITY.getCode());
		pCodeList.add(Privileges.SHARE_ACTIVITY.getCode());
		pCodeList.add(Privileges.CREATE_TASK.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));

		HttpUtils.request("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);

						if (JsonUtils.isError(response)) {
							Toast.makeText(ContactHomePageActivity.this, JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							privilegeEntity = JsonUtils.parseDynamicListView(response);

							Map<Integer, Boolean> map = JsonUtils
									.fromJson(response,
											new TypeToken<Map<Integer, Boolean>>() {
											});

							// openEventPage reads these flags when an event starts: events need
							// canCreateActivity and tasks need canCreateTask.
							canCreateActivity = map.get(201);
							canReadActivity = map.get(202);
							canEditActivity = map.get(203);
							canDeleteActivity = map.get(204);
							canShareActivity = map.get(205);
							canCreateTask = map.get(301);
						}
					}
				});
	}

	/**
	 * 初始化审批权限
	 */
	private void loadApprovalPrivileges() {
		// Same request shape for the six approval codes; canCreateApproval gates openApprovalPage.
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.CREATE_APPROVAL.getCode());
		pCodeList.add(Privileges.READ_APPROVAL.getCode());
		pCodeList.add(Privileges.WRITE_APPROVAL.getCode());
		pCodeList.add(Privileges.DELETE_APPROVAL.getCode());
		pCodeList.add(Privileges.SHARE_APPROVAL.getCode());
		pCodeList.add(Privileges.ASSIGN_APPROVAL.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));

		HttpUtils.request("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);

						if (JsonUtils.isError(response)) {
							Toast.makeText(ContactHomePageActivity.this, JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							privilegeEntity = JsonUtils.parseDynamicListView(response);

							Map<Integer, Boolean> map = JsonUtils
									.fromJson(response,
											new TypeToken<Map<Integer, Boolean>>() {
											});

							canCreateApproval = map.get(4401);
							canReadApproval = map.get(4402);
							canEditApproval = map.get(4403);
							canDeleteApproval = map.get(4404);
							canShareApproval = map.get(4405);
							canAssignApproval = map.get(4406);
						}
					}
				});
	}

	/**
	 * 初始化联系人权限
	 */
	private void loadContactPrivileges() {
		// The only privilege request that also sends objectId, which scopes it to this contact;
		// the account codes travel in the same request.
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.CREATE_CONTACT.getCode());
		pCodeList.add(Privileges.READ_CONTACT.getCode());
		pCodeList.add(Privileges.WRITE_CONTACT.getCode());
		pCodeList.add(Privileges.DELETE_CONTACT.getCode());
		pCodeList.add(Privileges.SHARE_CONTACT.getCode());
		pCodeList.add(Privileges.ASSIGN_CONTACT.getCode());

		pCodeList.add(Privileges.CREATE_ACCOUNT.getCode());
		pCodeList.add(Privileges.READ_ACCOUNT.getCode());
		pCodeList.add(Privileges.WRITE_ACCOUNT.getCode());
		pCodeList.add(Privileges.DELETE_ACCOUNT.getCode());
		pCodeList.add(Privileges.SHARE_ACCOUNT.getCode());
		pCodeList.add(Privileges.ASSIGN_ACCOUNT.getCode());
		pCodeList.add(Privileges.IMPORT_ACCOUNT.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));
		params.put("objectId", contactId);

		HttpUtils.request("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);

						if (JsonUtils.isError(response)) {
							Toast.makeText(ContactHomePageActivity.this, JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {

							Map<Integer, Boolean> map = JsonUtils
									.fromJson(response,
											new TypeToken<Map<Integer, Boolean>>() {
											});

							// The contact flags decide which footer buttons and more-popup entries
							// appear, and they guard the edit, delete, assign and share actions.
							canCreateContact = map.get(601);
							canReadContact = map.get(602);
							canEditContact = map.get(603);
							canDeleteContact = map.get(604);
							canShareContact = map.get(605);
							canAssignContact = map.get(606);

							canCreateAccount = map.get(101);
							canReadAccount = map.get(102);
							canEditAccount = map.get(103);
							canDeleteAccount = map.get(104);
							canShareAccount = map.get(105);
							canAssignAccount = map.get(106);
							canImportAccount = map.get(107);
						}
					}
				});
	}

	/**
	 * Loads the contact's field layout with three callbacks. The view callback stores page 0 and
	 * starts filling the menu pages. The load callback reads the layout settings and record data
	 * and builds the footer. The error callback closes the loading dialog.
	 */
	private void loadLayout() {
		AccountFieldHelper.openFieldLayout(this, contactEntity, contactId,
				new ViewClickListener() {
					@Override
					public void onViewClick(View view) {
						// Clearing the flag here means that a later error, after this successful
						// load, is shown again.
						reloadPending = false;
						infoPageView = view;

						initPages();
					}
				}, new CustomizableLayoutActivity.LayoutLoadListener() {
					@Override
					public void onLayoutLoaded(CustomizableLayoutJsonEntity entity) {
						try {
							useComment = entity.getUseComment();
							useAuditFlow = entity.getUseAuditFlow();

							// Audit histories are fetched only for layouts that use an audit flow,
							// so the banner stays hidden otherwise.
							if (useAuditFlow) {
								loadAuditHistories();
							}

							Map<String, String> mapParse = entity.getData();

							// Round-trips the data map through JSON so the click handler can use
							// JSONObject lookups on it.
							String mapStr = JsonUtils.toJson(mapParse);

							contactData = new JSONObject(mapStr);

							// The footer is built here because it needs useComment and the record
							// data, which arrive only with the layout.
							setupFooterMenus();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new CustomizableLayoutActivity.ErrorListener() {
					@Override
					public void onError(String str) {
						if (!reloadPending) {
							ToastUtils.showToast(ContactHomePageActivity.this,
									str);
						}
						DialogUtils.dismissLoading();
					}
				});
	}

	/**
	 * Starts the slot chain at slot 1 when there are page menus; with none, the pager is built
	 * with only the info page.
	 */
	protected void initPages() {
		if (pageMenus.size() > 0) {
			menusLayout.setVisibility(View.VISIBLE);

			showMenuPageOne();
		} else {
			setupViewPager();
		}
	}

	private void showMenuPageOne() {
		Menu m = pageMenus.get(0);
		bindMenuPage(m, "onePageView", 1);
	}

	/**
	 * Slots 2 to 4 are reached only from setPageView, which calls the next builder only when
	 * pageMenus has an entry for it, so these get() calls stay in range.
	 */
	protected void showMenuPageTwo() {
		Menu m = pageMenus.get(1);
		bindMenuPage(m, "twoPageView", 2);
	}

	protected void showMenuPageThree() {
		Menu m = pageMenus.get(2);
		bindMenuPage(m, "threePageView", 3);
	}

	protected void showMenuPageFour() {
		Menu m = pageMenus.get(3);
		bindMenuPage(m, "fourPageView", 4);
	}

	/**
	 * Records which slot holds the menu before its view exists, so that count events can find the
	 * tab. Names starting with e__ go straight to a dynamic list; other names go through
	 * openMenuPage.
	 */
	private void bindMenuPage(Menu menu, String pageViewType,
			final int position) {
		pageViewTypes.put(menu.getMenuName(), pageViewType);

		if (menu.getMenuName().startsWith("e__")) {
			loadDynamicPage(menu.getMenuName(), position);
		} else {
			openMenuPage(menu.getMenuName(), position);
		}
	}

	/**
	 * Builds a list for any entity from its filter template. The slot is filled from the widget's
	 * response callback, so the chain pauses until the list answers.
	 */
	private void loadDynamicPage(String entityName, final int position) {
		String tmpCriteria = showMenuCriteria.get(entityName);

		String filterCriteria = formatFilter(tmpCriteria);

		ContactListWidget listWidget = new ContactListWidget(this,
				filterCriteria, entityName, null);
		listWidget.onResponse(new ViewClickListener() {
			@Override
			public void onViewClick(View view) {
				setPageView(position, view);
			}
		});

	}

	/**
	 * Puts contactId into the template's %s; for example "contactId='%s'" becomes
	 * "contactId='C1'". A null or empty template gives an empty filter.
	 */
	private String formatFilter(String tmpCriteria) {
		String filterCriteria = "";
		if (!StringUtils2.isEmpty(tmpCriteria)) {
			filterCriteria = String.format(tmpCriteria, contactId);
		}
		return filterCriteria;
	}

	/**
	 * Built-in menus get their page at once and move the chain on synchronously; unknown names
	 * fall back to a dynamic list, which moves it on asynchronously.
	 */
	private void openMenuPage(String menuName, final int position) {
		if ("Activity".equals(menuName)) {
			View view = createActivityView(menuName);
			setPageView(position, view);
		} else if ("Task".equals(menuName)) {
			View view = createTaskView(menuName);
			setPageView(position, view);
		} else if ("Approval".equals(menuName)) {
			View view = createRecordListView(menuName);
			setPageView(position, view);
		} else if ("Attachment".equals(menuName)) {
			View view = createAttachmentView(menuName);
			setPageView(position, view);
		} else if ("Account".equals(menuName)) {
			// createAccountPage fills slot `position` at once with a holder that the account
			// layout fills when it arrives, and moves the chain on.
			createAccountPage(position);
		} else if ("ProgressAxis".equals(menuName)) {
			View view = createProgressAxisView(menuName);
			setPageView(position, view);
		} else {
			loadDynamicPage(menuName, position);
		}
	}

	/**
	 * Stores a slot's view and moves the chain on: slot n calls the builder for slot n+1 while
	 * pageMenus has more than n entries, and otherwise builds the pager. With three menus, slots 1
	 * to 3 are filled and slot 3 calls setupViewPager. Slot 4 always ends the chain, so menus past
	 * the fourth get no slot here.
	 */
	private void setPageView(final int position, View view) {
		if (position == 1) {
			onePageView = view;

			if (pageMenus.size() > 1) {
				showMenuPageTwo();
			} else {
				setupViewPager();
			}
		} else if (position == 2) {
			twoPageView = view;

			if (pageMenus.size() > 2) {
				showMenuPageThree();
			} else {
				setupViewPager();
			}
		} else if (position == 3) {
			threePageView = view;

			if (pageMenus.size() > 3) {
				showMenuPageFour();
			} else {
				setupViewPager();
			}
		} else if (position == 4) {
			fourPageView = view;
			setupViewPager();
		}
	}

	/**
	 * Returns a page for the linked account. With an account id it returns an empty holder at once
	 * and adds the account's field layout to it when that loads, so the slot chain does not wait.
	 * Without an id it returns a no-data tip page.
	 */
	private View createAccountView() {
		View accountView;
		if (accountId != null && !accountId.equals("")) {
			final LinearLayout holder = new LinearLayout(this);
			accountView = holder;
			AccountFieldHelper.openFieldLayout(this, accountEntity, accountId,
					new ViewClickListener() {
						@Override
						public void onViewClick(View view) {
							// Clears the same reload flag as the contact layout does, so a
							// successful account load turns error toasts back on.
							reloadPending = false;
							holder.addView(view, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
							Log.i("TAG", "handleLayout---" + view);
						}
					}, new CustomizableLayoutActivity.LayoutLoadListener() {
						@Override
						public void onLayoutLoaded(CustomizableLayoutJsonEntity entity) {
							try {
								Map<String, String> mapParse = entity.getData();
								String mapStr = JsonUtils.toJson(mapParse);
								accountData = new JSONObject(mapStr);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new CustomizableLayoutActivity.ErrorListener() {
						@Override
						public void onError(String str) {
							if (!reloadPending) {
								ToastUtils.showToast(
										ContactHomePageActivity.this, str);
							}
						}
					});
		} else {
			accountView = getLayoutInflater().inflate(
					R.layout.page_no_data_tips, null);
			((TextView) accountView.findViewById(R.id.page_no_data_remind))
					.setText(R.string.account_no_data_remind);
			accountView
					.setBackgroundResource(R.drawable.common_content_layout_bg);
		}

		return accountView;
	}

	private View createAccountPage(final int position) {
		View view = createAccountView();
		setPageView(position, view);
		return view;
	}

	/**
	 * Synchronous counterpart of loadDynamicPage, used when a slot is rebuilt: it returns the
	 * widget's view directly instead of waiting for its response callback.
	 */
	private View createMenuView(String entityName) {
		String tmpCriteria = showMenuCriteria.get(entityName);
		String filterCriteria = formatFilter(tmpCriteria);
		ContactListWidget listWidget = new ContactListWidget(this,
				filterCriteria, entityName, null);
		loadDeferred(listWidget);

		return listWidget.createView();
	}

	private View createProgressAxisView(String entityName) {
		ProgressAxisTab progressAxisTab = new ProgressAxisTab(this, "",
				entityName, viewPager);
		progressAxisTab.setAxisData(progressAxis);

		return progressAxisTab.createView();
	}

	/**
	 * 创建文件列表显示View
	 */
	private View createAttachmentView(String entityName) {
		// Lists attachments whose objectId belongs to an activity or an approval linked to this
		// contact; contactId fills both %s slots.
		String filter = String
				.format(" (exists Activity[activityId=^.objectId and contactId='%s'])  "
						+ " or (exists Approval[approvalId=^.objectId and contactId='%s'])",
						contactId, contactId);

		attachmentView = new AccountAttachmentTab(this, filter, entityName);

		return this.attachmentView.createView();
	}

	/**
	 * 创建审批列表显示View
	 */
	private View createRecordListView(String entityName) {
		// Approvals linked to this contact, newest first.
		String tempCriteria = String
				.format(" contactId='%s' order by createdOn desc ", contactId);
		this.recordListView = new AccountContactEventPage(this, tempCriteria,
				entityName);

		loadDeferred(this.recordListView);

		return this.recordListView.createView();
	}

	/**
	 * 创建活动列表显示View
	 */
	private View createActivityView(String entityName) {
		// %1$s uses contactId in both conditions, so events match when the contact is either the
		// main contact or the related record; system type codes 3, 4, 5 and 6 are left out of this
		// list.
		String tempCriteria = String
				.format("(1=1) and (contactId='%1$s' or relateId='%1$s') "
						+ "and  {(systemTypeCode not in (3,4,5,6) )}  order by createdOn desc ",
						contactId);
		this.activityListView = new ContactEventListWidget(this, tempCriteria,
				entityName);

		loadDeferred(activityListView);

		return this.activityListView.createView();
	}

	/**
	 * 创建任务列表显示View
	 */
	private View createTaskView(String entityName) {
		// Same match on contactId or relateId as the Activity page, but only systemTypeCode 4, the
		// code that onNewActionClicked uses for tasks.
		String tempCriteria = String
				.format("(1=1) and (contactId='%1$s' or relateId='%1$s') "
						+ "and systemTypeCode=4  order by createdOn desc ",
						contactId);
		AccountEventListWidget taskListView = new AccountEventListWidget(this,
				tempCriteria, entityName);

		loadDeferred(taskListView);

		return taskListView.createView();
	}

	/**
	 * Passes refreshOnLoad to the list and then resets it to true, so the false that onResume sets
	 * affects only the first list built after it.
	 */
	private void loadDeferred(BaseListAdapter listView) {
		// First time we need to load data
		listView.setEnabled(refreshOnLoad);
		refreshOnLoad = true;
	}

	/**
	 * Pager adapter over a fixed list of views; slot changes are applied by installing a new
	 * adapter over the edited pageViews list.
	 */
	class PagesAdapter extends PagerAdapter {

		List<View> views = null;

		public PagesAdapter(List<View> views) {
			if (views == null || views.size() == 0) {
				LogUtils.d("CustomizedPageAdapter", "Init error, no views!");
			} else {
				this.views = views;
			}
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A null slot is added to the container as an empty TextView.
			container
					.addView(views.get(position) == null ? new TextView(
							ContactHomePageActivity.this) : views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever it checks
			// positions again.
			return POSITION_NONE;
		}

	}

	/**
	 * Builds the pager from the filled slots: index 0 is the info page, then one page per menu, up
	 * to four. Tabs one to three are tagged with their menu name and added to tabMenuNames. The
	 * fourth tab gets its menu's label only when there are exactly four menus; otherwise it acts
	 * as the more tab. This also closes the loading dialog opened in onCreate.
	 */
	private void setupViewPager() {
		pageViews = new ArrayList<View>();
		pageViews.add(infoPageView);

		if (pageMenus.size() > 0) {
			menusLayout.setVisibility(View.VISIBLE);

			for (int i = 1; i <= pageMenus.size(); i++) {
				switch (i) {
				case 1:
					oneMenuLayout.setVisibility(View.VISIBLE);
					onePageLabel.setText(pageMenus.get(0).getMenuLabel());

					onePageTab.setTag(pageMenus.get(0).getMenuName());
					tabMenuNames.add(pageMenus.get(0).getMenuName());

					pageViews.add(onePageView);
					break;
				case 2:
					twoMenuLayout.setVisibility(View.VISIBLE);
					twoPageLabel.setText(pageMenus.get(1).getMenuLabel());

					twoPageTab.setTag(pageMenus.get(1).getMenuName());
					tabMenuNames.add(pageMenus.get(1).getMenuName());

					pageViews.add(twoPageView);
					break;
				case 3:
					threeMenuLayout.setVisibility(View.VISIBLE);
					threePageLabel.setText(pageMenus.get(2).getMenuLabel());

					fileTab.setTag(pageMenus.get(2).getMenuName());
					tabMenuNames.add(pageMenus.get(2).getMenuName());

					pageViews.add(threePageView);
					break;
				case 4:
					fourMenuLayout.setVisibility(View.VISIBLE);
					if (pageMenus.size() == 4) {
						fourPageLabel.setText(pageMenus.get(3).getMenuLabel());
					}
					pageViews.add(fourPageView);
					break;
				}
			}
		}

		viewPager.setAdapter(new PagesAdapter(pageViews));
		viewPager.setOnPageChangeListener(new PageChangeHandler());
		// A caller may ask for a starting page; the restart in navigateToMenu does not pass this
		// extra, so a restarted screen opens on page 0.
		if (getIntent().hasExtra("currentViewPagerIndex")) {
			viewPager.setCurrentItem(getIntent().getIntExtra(
					"currentViewPagerIndex", 0));
		} else {
			viewPager.setCurrentItem(0);
		}

		DialogUtils.dismissLoading();
	}

	/**
	 * 重置Tab颜色并高亮选中的标签和数量
	 */
	private void highlightTab(TextView tabTitle, TextView tabNumber,
			ImageView imgView, Integer drawable) {
		// Resets every tab label and count to the grey, non-bold style, then marks only the given
		// views; passing nulls, as page 0 does, leaves every tab unmarked.
		titleLayout
				.setBackgroundResource(R.color.dark_gray_bg);

		twoPageLabel.setTextColor(Color.parseColor("#717F95"));
		twoPageLabel.getPaint().setFakeBoldText(false);

		twoPageCount.setTextColor(Color.parseColor("#717F95"));
		twoPageCount.getPaint().setFakeBoldText(false);

		onePageLabel.setTextColor(Color.parseColor("#717F95"));
		onePageLabel.getPaint().setFakeBoldText(false);

		onePageCount.setTextColor(Color.parseColor("#717F95"));
		onePageCount.getPaint().setFakeBoldText(false);

		threePageLabel.setTextColor(Color.parseColor("#717F95"));
		threePageLabel.getPaint().setFakeBoldText(false);

		threePageCount.setTextColor(Color.parseColor("#717F95"));
		threePageCount.getPaint().setFakeBoldText(false);

		fourPageLabel.setTextColor(Color.parseColor("#717F95"));
		fourPageLabel.getPaint().setFakeBoldText(false);

		fourPageCount.setTextColor(Color.parseColor("#717F95"));
		fourPageCount.getPaint().setFakeBoldText(false);

		moreIcon.setTextColor(Color.parseColor("#717F95"));
		moreIcon.getPaint().setFakeBoldText(false);

		if (tabTitle != null) {
			tabTitle.setTextColor(Color.parseColor("#4FC1E9"));
			tabTitle.getPaint().setFakeBoldText(true);
		}

		if (tabNumber != null) {
			tabNumber.setTextColor(Color.parseColor("#4FC1E9"));
			tabNumber.getPaint().setFakeBoldText(true);
		}

	}

	/**
	 * 底部Tab按钮监听
	 * 
	 */
	class TabClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tab views map to pager indexes 0 to 4. The first and third tabs also set
			// refreshType, and tabs one to three remember their menu so that onResume can rebuild
			// it. The fourth tab passes moreTab=true, which opens the more popup when there are
			// more than four menus.
			if (v.equals(homeTab)) {
				onTabSelected(v, false, 0);
			} else if (v.equals(onePageTab)) {
				refreshType = "eventList";

				onTabSelected(v, false, 1);

				pendingMenuName = (String) v.getTag();
			} else if (v.equals(twoPageTab)) {
				onTabSelected(v, false, 2);
				pendingMenuName = (String) v.getTag();
			} else if (v.equals(fileTab)) {
				refreshType = "fileList";
				onTabSelected(v, false, 3);

				pendingMenuName = (String) v.getTag();
			} else if (v.equals(fourPageTab)) {
				onTabSelected(v, true, 4);
			}
		}
	}

	/**
	 * An ordinary tab moves the pager only when the index changes; with more than four menus,
	 * leaving for another tab resets the fourth label to "more" and shows the more icon in place
	 * of the count. The fourth tab acts as an ordinary tab when there are four or fewer menus, and
	 * otherwise opens showCountMenu without moving the pager.
	 */
	private void onTabSelected(View view, boolean moreTab, int position) {
		if (!moreTab) {
			fourPageActive = false;

			if (currentPage != position) {
				currentPage = position;
				viewPager.setCurrentItem(currentPage);

				if (pageMenus.size() > 4) {
					moreIcon.setVisibility(View.VISIBLE);
					fourPageCount.setVisibility(View.GONE);
					fourPageLabel.setText(LanguageManager.translate("menu.more"));
				}
			}
		} else {
			if (pageMenus.size() <= 4) {

				fourPageActive = false;

				if (currentPage != position) {
					currentPage = position;
					viewPager.setCurrentItem(currentPage);
				}
			} else {
				showCountMenu(view);
			}
		}
	}

	/**
	 * ViewPager页面滑动切换事件监听
	 * 
	 */
	class PageChangeHandler implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps tab styling, currentPage and pendingMenuName in step with swipes as well as with
		 * taps.
		 */
		@Override
		public void onPageSelected(int page) {
			switch (page) {
			case 0:
				highlightTab(null, null, null, R.drawable.account_home_page_activity_contact_wb);

				break;
			case 1:
				highlightTab(onePageLabel, onePageCount, null,
						R.drawable.account_home_page_activity_contact_active_wb);

				pendingMenuName = (String) onePageTab.getTag();
				break;
			case 2:
				highlightTab(twoPageLabel, twoPageCount, null,
						R.drawable.account_home_page_activity_account_wb);

				pendingMenuName = (String) twoPageTab.getTag();
				break;
			case 3:
				highlightTab(threePageLabel, threePageCount, null,
						R.drawable.account_home_page_activity_contact_file_wb);

				pendingMenuName = (String) fileTab.getTag();
				break;
			case 4:
				// The fourth label reads "more" only after onTabSelected has reset it, and in that
				// state the more icon is highlighted instead of the hidden count.
				if (LanguageManager.translate("menu.more").equals(fourPageLabel.getText())) {
					highlightTab(fourPageLabel, moreIcon, null,
							R.drawable.account_home_page_activity_contact_share_wb);
				} else {
					highlightTab(fourPageLabel, fourPageCount, null,
							R.drawable.account_home_page_activity_contact_share_wb);
				}

				break;
			}

			currentPage = page;
		}
	}

	/**
	 * 点击事件监听
	 * 
	 */
	class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contact_home_page_back_img:
				finish();
				ActivityTransitions.exitTransition(ContactHomePageActivity.this);
				break;

			case R.id.contact_home_page_top_more:

				// Does nothing until the contact layout has loaded, because the data to copy comes
				// from it.
				if (contactData == null) {
					return;
				}

				String name = "";
				String mobilePhone = "";
				String phone = "";
				String email = "";

				try {
					if (contactData.has("contactName")) {
						name = contactData.getString("contactName");
					}
					if (contactData.has("mobilePhone")) {
						mobilePhone = contactData.getString("mobilePhone");
					}

					if (contactData.has("homePhone")) {
						phone = contactData.getString("homePhone");
					}

					if (contactData.has("email")) {
						email = contactData.getString("email");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Opens the system contact-insert screen prefilled with the name, the mobile phone
				// as the main number, the home phone as the secondary one, and the email; fields
				// missing from the record are sent as empty strings.
				Intent addContactIntent = new Intent(
						ContactsContract.Intents.Insert.ACTION, Uri.withAppendedPath(
								Uri.parse("content://com.android.contacts"),
						"contacts"));

				addContactIntent.setType("vnd.android.cursor.dir/person");
				addContactIntent.setType("vnd.android.cursor.dir/contact");
				addContactIntent
						.setType("vnd.android.cursor.dir/raw_contact");

				addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mobilePhone);
				addContactIntent
						.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);

				startActivity(addContactIntent);

				break;

			case R.id.contact_home_page_activity_audit_flow_layout:
				onAuditFlowClicked(v);
				break;

			case R.id.contact_home_page_activity_new_btn:

				showNewActionMenu(v);

				break;

			case R.id.contact_home_page_activity_more_btn:
				showMoreMenu(v);

				break;

			default:
				break;
			}
		}

	}
	
	/**
	 * Builds the new-action popup: the server recordMenus when there are any, otherwise a built-in
	 * list of activity types, approval types and one entry per relate item, with each group led by
	 * a splitter entry. A tap first asks the server whether a related record may be created, and
	 * only a JSON reply without an error goes on to onNewActionClicked.
	 */
	private void showNewActionMenu(View v) {
		// new activity action
		quickMenus = new ArrayList<RecordMenu>();

		if (recordMenus != null && recordMenus.size() > 0) {
			quickMenus.addAll(recordMenus);
		} else {
			// Entries built with true are group headers; the second value is the parent group id
			// that onNewActionClicked matches on for custom entries.
			quickMenus.add(new RecordMenu("freshSplitter", "0", true));
			quickMenus.add(new RecordMenu(LanguageManager.translate("activityTypePhone"), "fresh", false));
			quickMenus.add(new RecordMenu(LanguageManager.translate("activityTypeVisit"), "fresh", false));
			quickMenus.add(new RecordMenu(LanguageManager.translate("activityTypeOnlineCommunication"), "fresh", false));
			quickMenus.add(new RecordMenu(LanguageManager.translate("activityTypeEmail"), "fresh", false));
			quickMenus.add(new RecordMenu(LanguageManager.translate("activityTypeOther"), "fresh", false));

			quickMenus.add(new RecordMenu("approvalSplitter", "0", true));
			quickMenus.add(new RecordMenu(LanguageManager.translate("generalApproval"), "approval", false));
			quickMenus.add(new RecordMenu(LanguageManager.translate("costApproval"), "approval", false));
			quickMenus.add(new RecordMenu(LanguageManager.translate("quoteApproval"), "approval", false));
			quickMenus.add(new RecordMenu(LanguageManager.translate("contractApproval"), "approval", false));
			
			quickMenus.add(new RecordMenu("otherSplitter", "0", true));
			
			// new record action
			if (relateItemsMap != null) {
				for (String key : relateItemsMap.keySet()) {
					quickMenus.add(new RecordMenu(key, "korrelat", false));
				}
			}
		}

		QuickActionPopup2.showRecordMenus(v.getContext(), v, quickMenus, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				String relateEntity = findEntityType(quickMenus, v.getTag());

				RequestParams params = new RequestParams();

				params.put("id", contactId);
				params.put("relateEntity", relateEntity);

				HttpUtils.request("mobileCheck/createRelate",
						params, new WiseResponseHandler() {

							@Override
							public void onSuccess(String response) {
								LogUtils.d("createRelate", response);

								if (!JsonUtils.isJson(response)) {
									Toast.makeText(ContactHomePageActivity.this,
											LanguageManager.translate("requestDataFailed"), Toast.LENGTH_SHORT)
											.show();
								} else {
									// An error with text is shown in a dialog the user must
									// acknowledge; an error without text falls back to the generic
									// toast.
									if (JsonUtils.isError(response)) {
										if (!"".equals(JsonUtils.getErrorText(response))) {
											ConfirmDialog
													.showQuickActionCancelable(ContactHomePageActivity.this,
															JsonUtils.getErrorText(response),
															LanguageManager.translate("understand"), 20, false, null)
													.show();
										} else {
											Toast.makeText(ContactHomePageActivity.this,
													LanguageManager.translate("requestDataFailed"),
													Toast.LENGTH_SHORT).show();
										}
									} else {
										onNewActionClicked(v);
									}
								}
							}
						});

			}
		});
	}

	/**
	 * Routes a tapped label by comparing it with current translations: activity labels map to
	 * event type codes (phone 1, visit 2, task 4, other 7, online communication 8, email 9) and
	 * approval labels to approval types 1 to 7. A label that matches none of them falls through to
	 * custom "fresh" entries, which open an event with their own type code. The related-record
	 * check below runs after this in every case.
	 */
	private void onNewActionClicked(View v) {
		if (v.getTag().equals(LanguageManager.translate("activityTypePhone"))) {
			openEventPage(1, LanguageManager.translate("activityTypePhone"), "", false);
		} else if(v.getTag().equals(LanguageManager.translate("activityTypeVisit"))) {
			openEventPage(2, LanguageManager.translate("activityTypeVisit"), "", false);
		} else if(v.getTag().equals(LanguageManager.translate("activityTypeTask"))) {
			openEventPage(4, LanguageManager.translate("activityTypeTask"), "", true);
		} else if(v.getTag().equals(LanguageManager.translate("activityTypeOther"))) {
			openEventPage(7, LanguageManager.translate("activityTypeOther"), "", false);
		} else if(v.getTag().equals(LanguageManager.translate("activityTypeOnlineCommunication"))) {
			openEventPage(8, LanguageManager.translate("activityTypeOnlineCommunication"), "", false);
		} else if(v.getTag().equals(LanguageManager.translate("activityTypeEmail"))) {
			openEventPage(9, LanguageManager.translate("activityTypeEmail"), "", false);
		} else if(v.getTag().equals(LanguageManager.translate("generalApproval"))) {
			openApprovalPage(1);
		} else if(v.getTag().equals(LanguageManager.translate("leaveApproval"))) {
			openApprovalPage(2);
		} else if(v.getTag().equals(LanguageManager.translate("overtimeApproval"))) {
			openApprovalPage(3);
		} else if(v.getTag().equals(LanguageManager.translate("businessTravelApproval"))) {
			openApprovalPage(4);
		} else if(v.getTag().equals(LanguageManager.translate("costApproval"))) {
			openApprovalPage(5);
		} else if(v.getTag().equals(LanguageManager.translate("quoteApproval"))) {
			openApprovalPage(6);
		} else if(v.getTag().equals(LanguageManager.translate("contractApproval"))) {
			openApprovalPage(7);
		} else {
			for (RecordMenu recordMenu : recordMenus) {
				if (!recordMenu.isParent() && v.getTag().equals(recordMenu.getMenuLabel())
						&& "fresh".equals(recordMenu.getParentId())) {
					openEventPage(recordMenu.getEventTypeCode(), recordMenu.getMenuLabel(), "", false);
				}
			}
		}

		// With server menus, related entries are "korrelat" items whose menuId is the entity name;
		// without them, relateItemsMap maps the label to the entity. In both cases the entry
		// labelled as the contact itself is skipped.
		if (recordMenus != null && recordMenus.size() > 0) {
			for (RecordMenu recordMenu : recordMenus) {
				if (!recordMenu.isParent() && "korrelat".equals(recordMenu.getParentId())
						&& !recordMenu.getMenuLabel().equals(LanguageManager.translate("contact"))) {
					if (v.getTag().equals(recordMenu.getMenuLabel())) {
						String entityName = recordMenu.getMenuId();
						openNewRecord(entityName);
					}
				}
			}
		} else {
			if (relateItemsMap != null) {
				for (String key : relateItemsMap.keySet()) {
					if (!key.equals(LanguageManager.translate("contact"))){
						if (v.getTag().equals(key)) {
							String entityName = relateItemsMap.get(key);
							openNewRecord(entityName);
						}
					}
				}
			}
		}
	}

	/**
	 * Opens GenericActivity to create a record of entityName, prefilled with references to the
	 * linked account and to this contact: the "-value" key holds the id and the plain key the
	 * display name. Contact fields are written after account fields, so a field listed in both
	 * maps ends up pointing at the contact. For example, field owner gives {owner-value: C1,
	 * owner: the contact label}.
	 */
	private void openNewRecord(String entityName) {
		Map<String, String> map = new HashMap<String, String>();

		// 检索关联的帐户名
		if (!"".equals(accountId) && accountId != null) {
			if (accountReferenceFieldNameMap.containsKey(entityName)) {
				List<String> refNames = accountReferenceFieldNameMap
						.get(entityName);
				for (String refName : refNames) {
					map.put(refName + "-value", accountId);
					map.put(refName, accountName);
				}
			}
		}
		
		if (!"".equals(contactId) && contactId != null) {
			if (referenceFieldNameMap.containsKey(entityName)) {
				List<String> refNames = referenceFieldNameMap.get(entityName);
				for (String refName : refNames) {
					map.put(refName + "-value", contactId);
					map.put(refName, contactName);
				}
			}
		}

		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(map);

		Intent intent = new Intent(ContactHomePageActivity.this, GenericActivity.class);
		intent.putExtra("entityName", entityName);
		intent.putExtra("relativeId", contactId);

		Bundle newRecord = new Bundle();
		newRecord.putSerializable("entityData", serializableMap);
		intent.putExtras(newRecord);
		intent.putExtra("pageStatus", "NEWPAGE");

		startActivityForResult(intent, 9999);
	}

	/**
	 * Checks the matching privilege first: non-task types need canCreateActivity and type 4 needs
	 * canCreateTask. It then asks the server for an open to-do event. If one exists and the new
	 * event is not a task, the user chooses between editing that event and creating a new one. The
	 * type code doubles as the request code, and the event screen's 1010 result leads back to the
	 * Activity or Task page.
	 */
	private void openEventPage(final int systemTypeCode, final String menuLabel,
			final String address, final boolean isTask) {
		// 不允许创建活动
		boolean canCreateEvent = canCreateActivity && !isTask;
		boolean canCreateTaskEvent = isTask && canCreateTask;
		if (!canCreateEvent && !canCreateTaskEvent) {
			ToastUtils.showToast(ContactHomePageActivity.this, LanguageManager.translate("noPrivilegeOperation"));
			return;
		}

		RequestParams params = new RequestParams();

		params.put("accountId", contactId);
		params.put("userId", WiseApplication.getUserId());

		HttpUtils.request("mobileApp/queryToDoEvent", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Log.i("TAG", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(ContactHomePageActivity.this, JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							Map<String, String> backMap = gson.fromJson(response,
									new TypeToken<Map<String, String>>() {
									}.getType());
							final String activityId = backMap.get("activityId");
							if (!TextUtils.isEmpty(activityId) && systemTypeCode != 4) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ContactHomePageActivity.this);
								builder.setTitle(LanguageManager.translate("tips"));
								builder.setMessage(LanguageManager.translate("currentContactHasATodoRecordEndOrNot"));
								// Confirm opens the existing to-do event for editing; the neutral
								// button creates the new event anyway.
								builder.setPositiveButton(LanguageManager.translate("btnConfirm"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(
												ContactHomePageActivity.this,
												EventEditActivity.class);
										intent.putExtra("activityId", activityId);
										intent.putExtra("finished", "0");
										intent.putExtra("isHomePager", true);
										startActivity(intent);
									}
								});
								builder.setNeutralButton(LanguageManager.translate("btnCancel"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(ContactHomePageActivity.this,
												EventActivity.class);
										intent.putExtra("systemTypeCode", systemTypeCode);
										intent.putExtra("pageTransParam", "homePage");
										intent.putExtra("accountId", accountId);
										intent.putExtra("contactId", contactId);
										intent.putExtra("accountName", accountName);
										intent.putExtra("contactName", contactName);

										intent.putExtra("menuLabel", menuLabel);
										if (address != "") {
											intent.putExtra("address", address);
										}

										startActivityForResult(intent, systemTypeCode);
										ActivityTransitions.enterTransition(ContactHomePageActivity.this);
									}
								});
								builder.create().show();
							} else {
								Intent intent = new Intent(
										ContactHomePageActivity.this,
										EventActivity.class);
								intent.putExtra("systemTypeCode", systemTypeCode);
								intent.putExtra("pageTransParam", "homePage");
								intent.putExtra("accountId", accountId);
								intent.putExtra("contactId", contactId);
								intent.putExtra("accountName", accountName);
								intent.putExtra("contactName", contactName);
								intent.putExtra("menuLabel", menuLabel);
								if (address != "") {
									intent.putExtra("address", address);
								}
								startActivityForResult(intent, systemTypeCode);
								ActivityTransitions.enterTransition(ContactHomePageActivity.this);

							}
						}
					}
				});
	}

	/**
	 * Requires canCreateApproval. The approval type is also the request code, and a 4010 result
	 * code switches to the Approval page.
	 */
	private void openApprovalPage(int approvalType) {
		// 不允许创建审批
		if (!canCreateApproval) {
			ToastUtils.showToast(ContactHomePageActivity.this, LanguageManager.translate("noPrivilegeOperation"));
			return;
		}

		Intent intent = new Intent(this, NewApprovalActivity.class);
		intent.putExtra("approvalType", approvalType);
		intent.putExtra("pageTransParam", "homePage");
		intent.putExtra("accountId", accountId);
		intent.putExtra("contactId", contactId);
		intent.putExtra("accountName", accountName);
		intent.putExtra("contactName", contactName);

		startActivityForResult(intent, approvalType);
		ActivityTransitions.enterTransition(this);
	}
	
	/**
	 * Edit and delete are always listed, so the separator after them always appears; assign and
	 * share follow only when the user has those privileges. A tap passes the label to
	 * onFooterAction, the same dispatcher the footer uses.
	 */
	private void showMoreMenu(View v) {
		moreActions = new ArrayList<String>();
		if (useComment) {
			moreActions.add(LanguageManager.translate("comment"));
			moreActions.add("------");
		}

		moreActions.add(LanguageManager.translate("edit"));
		moreActions.add(LanguageManager.translate("delete"));
		if (moreActions.contains(LanguageManager.translate("edit")) ||
				moreActions.contains(LanguageManager.translate("delete"))) {
			moreActions.add("------");
		}
		
		if (canAssignContact) {
			moreActions.add(LanguageManager.translate("assign"));
		}

		if (canShareContact) {
			moreActions.add(LanguageManager.translate("share"));
		}

		moreActions.add(LanguageManager.translate("referenceToTheIM"));

		moreActions.add(LanguageManager.translate("btnSendExpress"));

		QuickActionPopup2.showList(v.getContext(), v, moreActions, null, new ItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				String tag = moreActions.get(pos);
				onFooterAction(view, tag);
			}
		});
	}

	private void confirmDelete() {
		DialogUtils
				.showConfirmDialog(ContactHomePageActivity.this, "确定要删除当前联系人？",
						null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteRecord();
							}
						}).show();
	}

	/**
	 * Assigns this contact to owningUser, the ids returned by the picker; related share entities
	 * are sent only when non-empty. On success, the flag that silences layout errors is set and
	 * every menu and privilege is fetched again, so the page reflects the new owner.
	 */
	private void assignRecord(String owningUser, boolean sendMessage,
			String relationShareEntities, String relationAssignEntities) {

		RequestParams params = new RequestParams();

		params.put("ids", contactId);
		params.put("entity", contactEntity);
		params.put("owningUser", owningUser);
		params.put("sendMessage", Boolean.valueOf(sendMessage));
		params.put("relationAssignEntities", relationAssignEntities);

		// 共享的entities名称
		if (relationShareEntities != null && !"".equals(relationShareEntities)) {
			params.put("relationShareEntities", relationShareEntities);
		}

		HttpUtils.request("mobileApp/assign", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("AsyncHttpClient", response);

				if (JsonUtils.isError(response)) {
					Toast.makeText(
							ContactHomePageActivity.this,
							getString(R.string.no_assign_permissions),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							ContactHomePageActivity.this,
							getString(R.string.current_contact_assign_success),
							Toast.LENGTH_SHORT).show();

					reloadPending = true;
					reloadAll();
				}
			}
		});
	}

	/**
	 * Same request shape as assignment, but no reload follows a successful share.
	 */
	private void shareRecord(String owningUser, boolean sendMessage,
			String relationShareEntities) {

		RequestParams params = new RequestParams();

		params.put("ids", contactId);
		params.put("entity", contactEntity);
		params.put("owningUser", owningUser);
		params.put("sendMessage", Boolean.valueOf(sendMessage));
		params.put("relationShareEntities", relationShareEntities);

		HttpUtils.request("mobileApp/shareRecord", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("AsyncHttpClient", response);

				if (JsonUtils.isError(response)) {
					Toast.makeText(ContactHomePageActivity.this, JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ContactHomePageActivity.this, "共享记录成功",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	

	/**
	 * On success, returns result code 2013 to the caller and closes the screen through
	 * onBackPressed.
	 */
	private void deleteRecord() {

		RequestParams params = new RequestParams();

		params.put("entityId", contactId);

		HttpUtils.request("mobileApp/delete", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("AsyncHttpClient", response);

				if (JsonUtils.isError(response)) {
					Toast.makeText(
							ContactHomePageActivity.this,
							JsonUtils.getErrorMessage(response, ""),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							ContactHomePageActivity.this,
							getString(R.string.current_contact_delete_success),
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();

					ContactHomePageActivity.this.setResult(2013, intent);
					onBackPressed();
					ActivityTransitions.exitTransition(ContactHomePageActivity.this);
				}
			}
		});
	}

	/**
	 * Branches are tested in order, and several test only the result code, so a 1010 result, for
	 * example, is handled as an event result whatever request started it. A result leads to
	 * switching to a menu's page, reloading the work-flow strip, reloading audit histories,
	 * finishing an assignment or share, or opening the edit screen for a record just created by a
	 * work-flow step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1010) {
			// Event screens return their type code: types 1, 2, 7, 8 and 9 go to the Activity
			// page, type 4 to the Task page, and anything else restarts this screen.
			int isTask = data.getIntExtra("systemTypeCode", -1);
			if (isTask != -1 && (isTask == 1 || isTask == 2 || isTask == 7
					|| isTask == 8 || isTask == 9)) {
				navigateToMenu("eventList", activityEntity);
			} else if (isTask != -1 && isTask == 4) {
				navigateToMenu("", "Task");
			} else {
				navigateToMenu("", "info");
			}
		} else if (requestCode == 2030 && resultCode == RESULT_OK) {
			// The picker returns the chosen owner ids; an empty string means nothing was chosen,
			// so no request is sent.
			String ids = data.getStringExtra("ids");

			boolean sendMessage = data.getBooleanExtra("hasSendMessage", false);
			String relationShareEntities = data
					.getStringExtra("relationShareEntities");
			String relationAssignEntities = data
					.getStringExtra("relationAssignEntities");

			// 确定行为
			if (ids.length() > 0) {
				assignRecord(ids, sendMessage, relationShareEntities,
						relationAssignEntities);
			}

		} else if (requestCode == 2220 && resultCode == RESULT_OK) {
			String ids = data.getStringExtra("ids");

			boolean sendMessage = data.getBooleanExtra("hasSendMessage", false);
			String relationShareEntities = data
					.getStringExtra("relationShareEntities");

			// 确定行为
			if (ids.length() > 0) {
				shareRecord(ids, sendMessage, relationShareEntities);
			}
		}

		else if (requestCode == 2070) {
			// The contact was edited, so the screen restarts to show fresh data.
			navigateToMenu("", "info");
			loadWorkFlow();
		}

		else if (resultCode == 4010) {
			navigateToMenu("", "Approval");
		}

		else if (resultCode == 3107) {
			String entityName = data.getStringExtra("entityName");
			navigateToMenu("", entityName);

			loadWorkFlow();
		}

		else if (resultCode == 4020) {
			navigateToMenu("", "Account");

			loadWorkFlow();
		} else if (requestCode == 3110 && resultCode == RESULT_OK) {
			auditResultLayout.removeAllViews();
			loadAuditHistories();
		} else if (requestCode == 9999 && resultCode == RESULT_OK) {
			// A work-flow create screen returns the new record's id and the step data; the step
			// continues by opening that record's edit screen.
			String objectId = data.getStringExtra("objectId");
			String flowEntityName = data.getStringExtra("flowEntityName");
			String flowStepId = data.getStringExtra("flowStepId");
			String historyId = data.getStringExtra("historyId");
			String mobileLayout = data.getStringExtra("layoutType");

			openEditRecord(flowEntityName, objectId, flowStepId, historyId,
					mobileLayout);
		} else if (requestCode == 9998 || requestCode == 9997 || requestCode == 9996) {
			loadWorkFlow();
		}
	}

	/**
	 * 跳转到指定标签页，为"info"时重新打开当前页面
	 * 
	 * @param checkedFill
	 *            菜单名
	 */
	private void navigateToMenu(String option, String checkedFill) {
		// Finds the slot for the menu: a tab menu goes to its tab index plus one, for example the
		// second tab's menu to page 2, and any other page menu goes to slot 4. A name that is not
		// a page menu changes nothing.
		if (!"info".equals(checkedFill)) {
			List<String> menuNames = new ArrayList<String>();
			Map<String, String> menuLabels = new HashMap<String, String>();

			for (Menu menu : pageMenus) {
				menuLabels.put(menu.getMenuName(), menu.getMenuLabel());

				if (!tabMenuNames.contains(menu.getMenuName())) {
					menuNames.add(menu.getMenuName());
				}
			}

			int position = -1;
			if (tabMenuNames.contains(checkedFill)) {
				// index 0 is contact info menu
				position = tabMenuNames.indexOf(checkedFill) + 1;
			} else if (menuNames.contains(checkedFill)) {
				position = 4;
			}

			if (position != -1) {
				setMenuPage(checkedFill, menuLabels, position);
			}
		} else {
			// The restart carries the ids and names but no page index, so the new screen opens on
			// page 0.
			Intent intent = new Intent(this, ContactHomePageActivity.class);
			intent.putExtra("accountId", accountId);
			intent.putExtra("accountName", accountName);
			intent.putExtra("contactId", contactId);
			intent.putExtra("contactName", contactName);

			startActivity(intent);
			finish();
		}
	}

	/**
	 * Rebuilds the view for menuName into the slot field for position, swaps it into pageViews at
	 * the same index, and installs a new adapter so the pager shows it. Slot 4 also sets
	 * fourPageActive, so the fourth tab may show this menu's count, and each tab's label changes
	 * to the menu's label.
	 */
	private void setMenuPage(String menuName, Map<String, String> menuLabels,
			int position) {
		if ("Activity".equals(menuName)) {
			if (position == 4) {
				fourPageView = createActivityView(menuName);
			} else if (position == 3) {
				threePageView = createActivityView(menuName);
			} else if (position == 2) {
				twoPageView = createActivityView(menuName);
			} else if (position == 1) {
				onePageView = createActivityView(menuName);
			}
		} else if ("Task".equals(menuName)) {
			if (position == 4) {
				fourPageView = createTaskView(menuName);
			} else if (position == 3) {
				threePageView = createTaskView(menuName);
			} else if (position == 2) {
				twoPageView = createTaskView(menuName);
			} else if (position == 1) {
				onePageView = createTaskView(menuName);
			}
		} else if ("Approval".equals(menuName)) {
			if (position == 4) {
				fourPageView = createRecordListView(menuName);
			} else if (position == 3) {
				threePageView = createRecordListView(menuName);
			} else if (position == 2) {
				twoPageView = createRecordListView(menuName);
			} else if (position == 1) {
				onePageView = createRecordListView(menuName);
			}
		} else if ("Attachment".equals(menuName)) {
			if (position == 4) {
				fourPageView = createAttachmentView(menuName);
			} else if (position == 3) {
				threePageView = createAttachmentView(menuName);
			} else if (position == 2) {
				twoPageView = createAttachmentView(menuName);
			} else if (position == 1) {
				onePageView = createAttachmentView(menuName);
			}
		} else if ("Account".equals(menuName)) {
			if (position == 4) {
				fourPageView = createAccountView();
			} else if (position == 3) {
				threePageView = createAccountView();
			} else if (position == 2) {
				twoPageView = createAccountView();
			} else if (position == 1) {
				onePageView = createAccountView();
			}
		} else if ("ProgressAxis".equals(menuName)) {
			if (position == 4) {
				fourPageView = createProgressAxisView(menuName);
			} else if (position == 3) {
				threePageView = createProgressAxisView(menuName);
			} else if (position == 2) {
				twoPageView = createProgressAxisView(menuName);
			} else if (position == 1) {
				onePageView = createProgressAxisView(menuName);
			}
		} else {
			if (position == 4) {
				fourPageView = createMenuView(menuName);
			} else if (position == 3) {
				threePageView = createMenuView(menuName);
			} else if (position == 2) {
				twoPageView = createMenuView(menuName);
			} else if (position == 1) {
				onePageView = createMenuView(menuName);
			}
		}

		// The size check keeps the removal in range; the add below reinserts at the same position,
		// so the info page stays at index 0.
		if (pageViews != null && pageViews.size() > position) {
			pageViews.remove(position);
		}

		if (position == 4) {
			fourPageActive = true;

			pageViewTypes.put(menuName, "fourPageView");
			pageViews.add(position, fourPageView);
			viewPager.setAdapter(new PagesAdapter(pageViews));

			fourPageLabel.setText(menuLabels.get(menuName));
		} else if (position == 3) {
			pageViewTypes.put(menuName, "threePageView");
			pageViews.add(position, threePageView);
			viewPager.setAdapter(new PagesAdapter(pageViews));

			threePageLabel.setText(menuLabels.get(menuName));
		} else if (position == 2) {
			pageViewTypes.put(menuName, "twoPageView");
			pageViews.add(position, twoPageView);
			viewPager.setAdapter(new PagesAdapter(pageViews));

			twoPageLabel.setText(menuLabels.get(menuName));
		} else if (position == 1) {
			pageViewTypes.put(menuName, "onePageView");
			pageViews.add(position, onePageView);
			viewPager.setAdapter(new PagesAdapter(pageViews));

			onePageLabel.setText(menuLabels.get(menuName));
		}

		viewPager.setCurrentItem(position);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Unregisters from EventBus, balancing the register call in onCreate; until then count events
	 * can still arrive, and the handler filters them with isForeground.
	 */
	@Override
	protected void onDestroy() {
		EmojiManager.getInstance().release(this);

		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * 通过EventBus来接收传递的参数
	 * 
	 * @param numberJsonEntity
	 */
	public void onEventMainThread(CustomizableHomeNumber numberJsonEntity) {
		// Counts are applied only while the screen is in the foreground. When the event's entity
		// sits in slot 4 its name is passed on, so the fourth tab shows that entity's count rather
		// than the fourth menu's count. In either case all page menus are counted again in one
		// request.
		if (!isForeground) {
			return;
		}

		String tag = numberJsonEntity.getEntityName();

		if (pageViewTypes.get(tag).equals("fourPageView")) {
			loadRecordCounts(pageMenus, tag, numberJsonEntity);
		} else {
			loadRecordCounts(pageMenus, null, numberJsonEntity);
		}
	}

	/**
	 * Fallback used when the batch count request fails: writes the single count from the event
	 * into the tab whose slot holds that entity. The fourth tab shows it when there are at most
	 * four menus, or while it shows a menu picked from the popup.
	 */
	private void updatePageCount(CustomizableHomeNumber numberJsonEntity) {
		String tag = numberJsonEntity.getEntityName();

		if (pageViewTypes.get(tag).equals("onePageView")) {
			setCountText(onePageCount, numberJsonEntity.getDataNum());
		} else if (pageViewTypes.get(tag).equals("twoPageView")) {
			setCountText(twoPageCount, numberJsonEntity.getDataNum());
		} else if (pageViewTypes.get(tag).equals("threePageView")) {
			setCountText(threePageCount, numberJsonEntity.getDataNum());
		} else if (pageViewTypes.get(tag).equals("fourPageView")) {
			if (pageMenus.size() <= 4) {
				moreIcon.setVisibility(View.GONE);
				fourPageCount.setVisibility(View.VISIBLE);

				fourPageCount.setText(numberJsonEntity.getDataNum() + "");
			} else {
				if (fourPageActive) {
					moreIcon.setVisibility(View.GONE);
					fourPageCount.setVisibility(View.VISIBLE);

					fourPageCount.setText(numberJsonEntity.getDataNum() + "");
				}
			}
		}
	}

	/**
	 * Last batch of counts by menu name; countLabel also uses it for the more-popup labels.
	 */
	private Map<String, Integer> recordCounts = new HashMap<String, Integer>();

	/**
	 * Batch load the record counts
	 */
	private void loadRecordCounts(final List<Menu> menuNames, final String clickTag,
			final CustomizableHomeNumber numberJsonEntity) {
		// Joins the menu names into one comma-separated list, for example
		// "Activity,Task,Approval", and requests all counts at once. Each returned key is matched
		// against menuNames by position to pick its tab, first to fourth. For the fourth tab,
		// clickTag's count replaces the fourth menu's count when one is given, and it is shown
		// under the same rule as in updatePageCount.
		StringBuffer sb = new StringBuffer();

		int i = 0;
		for (Menu menu : menuNames) {
			if (i > 0) {
				sb.append(",");
			}

			sb.append(menu.getMenuName());
			i++;
		}

		RequestParams params = new RequestParams();
		params.put("id", contactId);
		params.put("recordCounts", sb.toString());

		HttpUtils.request("mobileApp/queryRecordCount", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				LogUtils.d("queryRecordCount", response);
				if (JsonUtils.isError(response)) {
					Toast.makeText(ContactHomePageActivity.this, JsonUtils.getErrorMessage(response, ""),
							Toast.LENGTH_SHORT).show();
				} else {
					recordCounts = JsonUtils.fromJson(response, new TypeToken<Map<String, Integer>>() {
					});

					for (String key : recordCounts.keySet()) {
						if (pageMenus.size() >= 1 && key.equals(menuNames.get(0).getMenuName())) {
							setCountText(onePageCount, recordCounts.get(key));
						} else if (pageMenus.size() >= 2 && key.equals(menuNames.get(1).getMenuName())) {
							setCountText(twoPageCount, recordCounts.get(key));
						} else if (pageMenus.size() >= 3 && key.equals(menuNames.get(2).getMenuName())) {
							setCountText(threePageCount, recordCounts.get(key));
						} else if (pageMenus.size() >= 4 && key.equals(menuNames.get(3).getMenuName())) {
							int fourCount = recordCounts.get(key);

							if (clickTag != null && !"".equals(clickTag)) {
								// clickTag must be among the returned keys, since its count is
								// unboxed into an int.
								fourCount = recordCounts.get(clickTag);
							}

							if (pageMenus.size() == 4) {
								moreIcon.setVisibility(View.GONE);
								fourPageCount.setVisibility(View.VISIBLE);

								fourPageCount.setText(fourCount + "");
							} else {
								if (fourPageActive) {
									moreIcon.setVisibility(View.GONE);
									fourPageCount.setVisibility(View.VISIBLE);

									fourPageCount.setText(fourCount + "");
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable e) {
				updatePageCount(numberJsonEntity);
			}
		});
	}

	/**
	 * 页面是否处于前台
	 */
	private boolean isForeground;

	/**
	 * Handed to the next list built through loadDeferred; onResume sets it to false just before
	 * rebuilding a page.
	 */
	private boolean refreshOnLoad = true;

	@Override
	protected void onPause() {
		super.onPause();
		this.isForeground = false;
	}

	/**
	 * Rebuilds the page of pendingMenuName when the user is on a menu page, so that it reflects
	 * changes made in screens opened from it; the rebuilt page goes into the current slot through
	 * openPageForMenu.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		isForeground = true;

		if (currentPage <= 0 || TextUtils.isEmpty(pendingMenuName)) {
			return;
		}

		for (Menu menu : pageMenus) {
			if (pendingMenuName.equals(menu.getMenuName())) {
				refreshOnLoad = false;
				openPageForMenu(menu, pendingMenuName);
				break;
			}
		}
	}

	private void setCountText(TextView textView, int count) {
		textView.setText(count + "");
	}

	/**
	 * 编辑事件
	 */
	public void edit(View v) {
		// Opens the edit screen with startActivity, so no result comes back to onActivityResult.
		Intent intent = new Intent(this, ContactDetailActivity.class);

		intent.putExtra("pageStatus", "EDITPAGE");
		intent.putExtra("contactId", contactId);
		startActivity(intent);
	}

	/**
	 * Both refresh types forward to the Activity list, so an Activity page must have been built
	 * before a refresh arrives.
	 */
	@Override
	public void onRefresh() {
		if (refreshType.equals("fileList")) {
			activityListView.onRefresh();
		} else if (refreshType.equals("eventList")) {
			activityListView.onRefresh();
		}

	}

	@Override
	public void onLoadMore() {
		if (refreshType.equals("fileList")) {
			activityListView.onLoadMore();
		} else if (refreshType.equals("eventList")) {
			activityListView.onLoadMore();
		}

	}

	/**
	 * Each entry reads "label count", for example "Task 3", or only the label when no count is
	 * known. The item click finds the menu by
	 * building the same string again, so two menus with the same label and count cannot be told
	 * apart.
	 */
	private void showCountMenu(View v) {
		relatedActionLabels = new ArrayList<String>();

		for (Menu menu : pageMenus) {
			if (!tabMenuNames.contains(menu.getMenuName())) {
				relatedActionLabels.add(countLabel(menu));
			}
		}

		QuickActionPopup2.showList(v.getContext(), v, relatedActionLabels, null, new ItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				String tag = relatedActionLabels.get(pos);

				// The popup always targets the fourth slot, whichever tab the user was on before.
				currentPage = 4;

				for (Menu menu : pageMenus) {
					String compareValue = countLabel(menu);

					if (tag.equals(compareValue)) {
						pendingMenuName = menu.getMenuName();
						openPageForMenu(menu, pendingMenuName);
						break;
					}
				}
			}
		});
	}

	private String countLabel(Menu menu) {
		Integer count = recordCounts.get(menu.getMenuName());
		return count == null ? menu.getMenuLabel() : menu.getMenuLabel() + ' ' + count;
	}

	/**
	 * Builds the page for a menu chosen from the more popup or restored by onResume, and places it
	 * in the slot that currentPage points to. The view is held in fourPageView whichever slot it
	 * lands in, and fourPageActive is set in every case. Only slot 4 changes its tab label; tabs
	 * one to three keep theirs.
	 */
	private void openPageForMenu(Menu menu, String menuName) {
		if ("Account".equals(menuName)) {
			fourPageView = createAccountView();
		} else if ("Activity".equals(menuName)) {
			fourPageView = createActivityView(menu.getMenuName());
		} else if ("Task".equals(menuName)) {
			fourPageView = createTaskView(menu.getMenuName());
		} else if ("Approval".equals(menuName)) {
			fourPageView = createRecordListView(menu.getMenuName());
		} else if ("Attachment".equals(menuName)) {
			fourPageView = createAttachmentView(menu.getMenuName());
		} else if ("ProgressAxis".equals(menuName)) {
			fourPageView = createProgressAxisView(menu.getMenuName());
		} else {
			fourPageView = createMenuView(menu.getMenuName());
		}

		// Records the slot so that count events for this menu update the right tab.
		switch (currentPage) {
		case 1:
			pageViewTypes.put(menu.getMenuName(), "onePageView");
			break;
		case 2:
			pageViewTypes.put(menu.getMenuName(), "twoPageView");
			break;
		case 3:
			pageViewTypes.put(menu.getMenuName(), "threePageView");
			break;
		case 4:
			pageViewTypes.put(menu.getMenuName(), "fourPageView");
			break;
		}

		fourPageActive = true;

		if (pageViews != null && pageViews.size() > currentPage) {
			pageViews.remove(currentPage);
		}
		pageViews.add(currentPage, fourPageView);
		viewPager.setAdapter(new PagesAdapter(pageViews));

		if (currentPage == 4) {
			fourPageLabel.setText(menu.getMenuLabel());
		}

		viewPager.setCurrentItem(currentPage);
	}

	/**
	 * Fetches the menus, with the layout after them, and all privileges again. The progress axis
	 * and work flow are not fetched again, so the earlier axis still decides whether the
	 * ProgressAxis page is added.
	 */
	private void reloadAll() {
		loadCustomMenu();
		loadContactPrivileges();
		loadActivityPrivileges();
		loadApprovalPrivileges();
	}

	/**
	 * Shows the last entry of the histories array in the banner, or, when there are no histories,
	 * a banner in the to-submit state. The raw reply is stored first, so a banner click sees the
	 * same data the banner was built from.
	 */
	private void loadAuditHistories() {
		RequestParams params = new RequestParams();
		params.put("id", contactId);

		HttpUtils.request("mobileAudit/getAuditHistories", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(
									ContactHomePageActivity.this,
									JsonUtils.getErrorText(response));
						} else {
							try {
								auditFlowResponse = response;

								JSONObject jsonObject = new JSONObject(response);

								JSONArray jsonArray = jsonObject.getJSONArray("histories");
								List<JSONObject> histories = JsonUtils.toJsonObjectList(jsonArray);
								
								if (histories != null && histories.size() > 0) {
									JSONObject lastHistoryJSONObject = histories.get(histories
											.size() - 1);

									View view = buildAuditFlowView(
											lastHistoryJSONObject, jsonObject);

									if (view != null) {
										auditFlowLayout
												.setVisibility(View.VISIBLE);

										auditFlowMarquee.setViewMargin(1);
										auditFlowMarquee.startWithView(view);
									}
								} else {
									View view = buildAuditFlowView(
											(JSONObject) null, (JSONObject) null);

									if (view != null) {
										auditFlowLayout
												.setVisibility(View.VISIBLE);

										auditFlowMarquee.setViewMargin(1);
										auditFlowMarquee.startWithView(view);

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Builds the banner row from the last history and the record's audit object; if either is
	 * missing, the record is treated as state 4, which shows the owning user and a to-submit
	 * label. States 0, 1, -2, 3 and 7 with named next auditers show the previous step and the step
	 * waiting for them; any other state shows the last auditer with that history's state label. It
	 * returns null only when the first block fails, and the caller then leaves the banner as it
	 * was.
	 */
	private View buildAuditFlowView(JSONObject historyJSONObject,
			JSONObject auditObjectJSONObject) {
		RelativeLayout.LayoutParams layoutParams;
		int recordCurrState;
		String auditer = "";
		String nextAuditerNames = "";
		View customAuditFlowResultView = null;

		try {
			if (historyJSONObject != null && auditObjectJSONObject != null) {
				recordCurrState = auditObjectJSONObject
						.getInt("recordCurrState");

				if (false == historyJSONObject.isNull("auditer")) {
					auditer = historyJSONObject.getJSONObject("auditer")
							.getString("userName");
				}

				if (false == historyJSONObject.isNull("nextAuditers")) {
					List<JSONObject> nextAuditers = JsonUtils.toJsonObjectList(historyJSONObject
							.getJSONArray("nextAuditers"));
					String nextAuditersNameTem = "";
					for (JSONObject jo : nextAuditers) {
						nextAuditersNameTem = nextAuditersNameTem
								+ jo.get("userName") + ",";
					}
					// Joins the names as "A,B," and drops the last character, giving "A,B".
					nextAuditerNames = nextAuditersNameTem.substring(0,
							nextAuditersNameTem.length() - 1);
				}
			} else {
				recordCurrState = 4;
			}

			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			customAuditFlowResultView = LayoutInflater.from(this).inflate(
					R.layout.custom_audit_flow_result_layout, null);
		} catch (Exception e) {
			e.printStackTrace();

			return customAuditFlowResultView;
		}

		try {
			auditResultLayout = (LinearLayout) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_result_layout);

			LinearLayout previousStepLayout = (LinearLayout) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_previous_step_layout);

			TextView previousStepTextView = (TextView) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_result_layout_previous_step_text);

			TextView previousStepAuditersNameTextView = (TextView) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_result_layout_previous_step_auditers_name);

			TextView previousStepStateTextView = (TextView) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_result_layout_previous_step_state);

			TextView flowStepNameTextView = (TextView) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_result_layout_flow_step_name);

			TextView auditersNameTextView = (TextView) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_result_layout_auditers_name);

			TextView nextAuditStateTextView = (TextView) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_result_layout_next_audit_state);

			TextView oneTextView = (TextView) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_result_layout_one_text);

			TextView twoTextView = (TextView) customAuditFlowResultView
					.findViewById(R.id.custom_audit_flow_result_layout_two_text);

			flowStepNameTextView.setMaxWidth(DensityUtils.dip2px(this, 60f));

			auditersNameTextView.setMaxWidth(DensityUtils.dip2px(this, 70f));

			if ((recordCurrState == 0 || recordCurrState == 1
					|| recordCurrState == -2 || recordCurrState == 3 || recordCurrState == 7)
					&& (nextAuditerNames != null && !""
							.equals(nextAuditerNames))) {
				hasPendingAudit = true;

				previousStepLayout.setVisibility(View.VISIBLE);
				previousStepAuditersNameTextView.setText(auditer);

				int previousAuditState = historyJSONObject.getInt("auditState");
				setAuditStateBackground(previousAuditState,
						previousStepStateTextView);
				previousStepStateTextView.setText(historyJSONObject
						.getString("auditStateLabel"));

				flowStepNameTextView.setText(historyJSONObject
						.getString("nextStepName"));
				auditersNameTextView.setText(nextAuditerNames);
				nextAuditStateTextView.setText(LanguageManager
						.translate("toBeAudited"));

			} else {
				hasPendingAudit = false;

				previousStepLayout.setVisibility(View.GONE);
				flowStepNameTextView.setVisibility(View.GONE);
				oneTextView.setVisibility(View.GONE);
				twoTextView.setText(" " + LanguageManager.translate("auditBy") + " ");

				if (recordCurrState == 4) {
					auditersNameTextView.setText(LanguageManager.translate("owningUser"));
					nextAuditStateTextView
							.setBackgroundResource(R.drawable.approval_fragment_item_approval_waiting_to_submit_bg);
					nextAuditStateTextView.setText(LanguageManager.translate("auditTOSubmit"));
				} else {
					auditersNameTextView.setText(auditer);
					int auditState = historyJSONObject.getInt("auditState");
					setAuditStateBackground(auditState, nextAuditStateTextView);
					nextAuditStateTextView.setText(historyJSONObject
							.getString("auditStateLabel"));
				}
			}

			customAuditFlowResultView.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return customAuditFlowResultView;
	}

	/**
	 * Picks a badge background for each audit state; a state not listed keeps whatever background
	 * the view had. The 2dp padding is applied in every case.
	 */
	private void setAuditStateBackground(int auditState,
			TextView nextAuditStateTextView) {
		switch (auditState) {	
		case -2:
			nextAuditStateTextView.setBackgroundResource(
					R.drawable.approval_fragment_item_approval_pending_bg);
			break;
		case -1:
			nextAuditStateTextView.setBackgroundResource(
					R.drawable.approval_fragment_item_approval_refuse_bg);
			break;
		case 0:
			nextAuditStateTextView.setBackgroundResource(
					R.drawable.approval_fragment_item_approval_submitted_bg);
			break;
		case 1:
			nextAuditStateTextView.setBackgroundResource(
					R.drawable.approval_fragment_item_approval_agree_bg);
			break;
		case 2:
			nextAuditStateTextView.setBackgroundResource(
					R.drawable.approval_fragment_item_approval_cancel_bg);
			break;
		case 3:
			nextAuditStateTextView.setBackgroundResource(
					R.drawable.approval_fragment_item_approval_reconsider_bg);
			break;
		case 4:
			nextAuditStateTextView.setBackgroundResource(
					R.drawable.approval_fragment_item_approval_waiting_to_submit_bg);
			break;
		case 5:
			nextAuditStateTextView.setBackgroundResource(
					R.drawable.approval_fragment_item_approval_cancel_bg);
			break;
		case 7:
			nextAuditStateTextView.setBackgroundResource(
					R.drawable.approval_fragment_item_approval_timely_reservation_bg);
			break;
		}

		int padding = DensityUtils.dip2px(this, 2f);
		nextAuditStateTextView.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Decides what a tap on the banner does, using the stored reply. A record in state 4, or one
	 * with no state, no step and no histories, is treated like the to-submit case, and the user
	 * picks a flow to submit. Otherwise the history list opens, and its OK result under request
	 * 3110 reloads the banner.
	 */
	private void onAuditFlowClicked(View v) {
		try {
			JSONObject jsonObject = new JSONObject(auditFlowResponse);
			JSONArray jsonArray = jsonObject.getJSONArray("histories");

			if ((false == jsonObject.isNull("recordCurrState") && jsonObject
					.getInt("recordCurrState") == 4)
					|| ((jsonObject.isNull("recordCurrState") && jsonObject
							.isNull("recordCurrStep")) && (jsonArray
							.isNull(0) || (jsonArray != null && jsonArray
							.length() < 1)))) {

				loadAuditFlows(v);
			} else {
				Intent intent = new Intent(ContactHomePageActivity.this, GenericAuditFlowListActivity.class);

				intent.putExtra("recordId", contactId);
				intent.putExtra("entityName", contactEntity);

				intent.putExtra("auditFlowResponse", auditFlowResponse);

				startActivityForResult(intent, 3110);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a success map of flow id to flow name and lists the names in a titled popup. An empty
	 * map shows a not-configured dialog, and a reply without success does nothing. The picked name
	 * is mapped back to its id by scanning the map, so when two flows share a name, the last match
	 * found is sent.
	 */
	private void loadAuditFlows(final View anchorView) {
		RequestParams params = new RequestParams();

		params.put("entity", contactEntity);
		params.put("recordId", contactId);

		HttpUtils.request("mobileAudit/getAuditFlowsWithTips", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ConfirmDialog.showQuickActionList(ContactHomePageActivity.this,
									JsonUtils.getErrorText(response),
									LanguageManager.translate("btnConfirm"), 20, null);
						} else {
							if (JsonUtils.hasKey(response, "success")) {
								Map<String, HashMap<String, String>> map = JsonUtils
										.fromJson(response,
												new TypeToken<HashMap<String, HashMap<String, String>>>() {
												});

								flowIdToName = map.get("success");

								if (flowIdToName != null
										&& flowIdToName.size() > 0) {
									flowNames = new ArrayList<String>();

									for (String key : flowIdToName.keySet()) {
										// Names go into the popup in the map's key order, which
										// HashMap does not fix.
										flowNames.add(flowIdToName.get(key));
									}

									QuickActionPopup2.showTitledList(anchorView.getContext(), anchorView, flowNames, LanguageManager.translate("pleaseSelectAuditFlow"),
											new ItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
													String flowName = flowNames
															.get(pos);

													RequestParams params = new RequestParams();

													params.put("recordId", contactId);

													for (String key : flowIdToName.keySet()) {
														if (flowName.equals(flowIdToName.get(key))) {
															params.put(
																	"flowId",
																	key);
														}
													}

													submitAuditFlow(params);
												}
											});
								} else {
									ConfirmDialog.showQuickActionList(
											ContactHomePageActivity.this,
											LanguageManager.translate("notSetFlow"),
											LanguageManager.translate("btnConfirm"),
											20, null);
								}
							}
						}
					}
				});
	}

	/**
	 * After a successful submit, the old banner content is cleared and the histories are fetched
	 * again.
	 */
	private void submitAuditFlow(RequestParams params) {
		HttpUtils.request("mobileAudit/submit", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(ContactHomePageActivity.this,
							JsonUtils.getErrorText(response));
				} else {
					ToastUtils.showToast(ContactHomePageActivity.this, LanguageManager.translate("auditFlowSubmitSuccess"));

					auditResultLayout.removeAllViews();
					loadAuditHistories();
				}
			}
		});
	}

	/**
	 * loadCustomMenu is started from both callbacks, after progressAxis has been set or left null,
	 * so the menu list knows whether to add the ProgressAxis page; an error reply also reaches it,
	 * after its toast.
	 */
	private void loadProgressAxis() {
		RequestParams params = new RequestParams();
		params.put("id", contactId);

		HttpUtils.request("mobileProgressAxis/getProgressAxis", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(
									ContactHomePageActivity.this,
									JsonUtils.getErrorText(response));
						} else {
							progressAxis = JsonUtils
									.fromJson(response,
											new TypeToken<ProgressAxisBean>() {
											});
						}

						loadCustomMenu();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] b, Throwable throwable) {
						super.onFailure(statusCode, headers, b, throwable);

						loadCustomMenu();
					}
				});
	}
	
	/*底部按钮 start*/
	private ArrayList<String> pageMenuKeys = new ArrayList<String>();
	/**
	 * The footer slots hold up to four entries, each a name and label joined by
	 * FileTransfer.dollarSeparator; these are the labels of actions that did not fit, shown by the
	 * fifth slot's more popup.
	 */
	private ArrayList<String> overflowMenuNames;
	private RelativeLayout footerOneLayout;
	private ImageView footerOneImg;
	private TextView footerOneLabel;
	private RelativeLayout footerTwoLayout;
	private ImageView footerTwoImg;
	private TextView footerTwoLabel;
	private RelativeLayout footerThreeLayout;
	private ImageView footerThreeImg;
	private TextView footerThreeLabel;
	private RelativeLayout footerFourLayout;
	private ImageView footerFourImg;
	private TextView footerFourLabel;
	private RelativeLayout footerFiveLayout;
	private ImageView footerFiveImg;
	private TextView footerFiveLabel;
	/**
	 * Entries of the last new-action popup, kept so that the tap handler can resolve the tapped
	 * tag against them.
	 */
	private List<RecordMenu> quickMenus;

	/**
	 * Fills the footer slots in a fixed order: add, comment, edit, delete, assign, share, IM
	 * reference, send express and shared members, skipping those not allowed. Once four slots are
	 * used, the rest go to the fifth slot's more popup. For example, with comments on and every
	 * right granted, add, comment, edit and delete take the slots and the other five go to the
	 * popup.
	 */
	private void setupFooterMenus() {
		initFooterMenuIcons();
		
		pageMenuKeys = new ArrayList<>();
		overflowMenuNames = new ArrayList<>();

		// The add entry is left out only when both relate items and record menus exist and are
		// empty.
		if (relateItemsMap == null || recordMenus == null || relateItemsMap.size() >= 1
				|| recordMenus.size() >= 1) {
			// Add, comment and edit are added directly rather than through addFooterMenu; at most
			// three come before it, so the cap of four still holds.
			pageMenuKeys.add("add" + FileTransfer.dollarSeparator + LanguageManager.translate("add"));
		}
		if (useComment) {
			pageMenuKeys.add("comment" + FileTransfer.dollarSeparator + LanguageManager.translate("comment"));
		}

		if (canEditContact) {
			pageMenuKeys.add("edit" + FileTransfer.dollarSeparator + LanguageManager.translate("edit"));
		}

		if (canDeleteContact) {
			addFooterMenu("delete", LanguageManager.translate("delete"));
		}
		
		if (canAssignContact) {
			addFooterMenu("allocation", LanguageManager.translate("assign"));
		}

		if (canShareContact) {
			addFooterMenu("share", LanguageManager.translate("share"));
		}

		addFooterMenu("referenceToIM", LanguageManager.translate("referenceToTheIM"));
		addFooterMenu("sendExpress", LanguageManager.translate("btnSendExpress"));
		
		if (canShareContact) {
			addFooterMenu("ViewShareMembers", LanguageManager.translate("sharedMember"));
		}
		
		if (this.pageMenuKeys != null && this.pageMenuKeys.size()>0) {
			for (int i=0;i < pageMenuKeys.size();i++){
				switch (i) {
				case 0:
					footerOneLayout.setVisibility(View.VISIBLE);
					bindFooterItem(pageMenuKeys.get(i), footerOneLayout, footerOneImg, footerOneLabel);
					
					break;
				case 1:
					footerTwoLayout.setVisibility(View.VISIBLE);
					bindFooterItem(pageMenuKeys.get(i), footerTwoLayout, footerTwoImg, footerTwoLabel);
					
					break;
				case 2:
					footerThreeLayout.setVisibility(View.VISIBLE);
					bindFooterItem(pageMenuKeys.get(i), footerThreeLayout, footerThreeImg, footerThreeLabel);
					
					break;
				case 3:
					footerFourLayout.setVisibility(View.VISIBLE);
					bindFooterItem(pageMenuKeys.get(i), footerFourLayout, footerFourImg, footerFourLabel);
					
					break;
				}
			}
		}
		
		// The fifth slot appears only when something overflowed; its popup lists the labels in the
		// order they were added.
		if (overflowMenuNames!=null && overflowMenuNames.size() > 0) {
			footerFiveLayout.setVisibility(View.VISIBLE);
			footerFiveLabel.setText(LanguageManager.translate("menu.more"));
			
			footerFiveLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					QuickActionPopup2.showList(v.getContext(), v, overflowMenuNames, null, new ItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							String tag = overflowMenuNames.get(pos);
							
							onFooterAction(view, tag);
						}
					});
				}
			});
		}
	}

	/**
	 * Slots keep both name and label so that bindFooterItem can pick an icon by name; overflow
	 * keeps only the label, which is all onFooterAction needs.
	 */
	private void addFooterMenu(String name, String label) {
		if (pageMenuKeys.size()>=4){
			overflowMenuNames.add(label);
		} else {
			pageMenuKeys.add(name+ FileTransfer.dollarSeparator+label);
		}
	}

	/**
	 * Splits the entry back into name and label. The name picks the icon from footerMenuIcons,
	 * with a general icon as fallback, and the label is what a tap hands to onFooterAction. An
	 * entry that does not split into exactly two parts leaves the slot unbound.
	 */
	private void bindFooterItem(String key, RelativeLayout relativeLayout, ImageView imageView, TextView textView) {
		final String[] parts = key.split(FileTransfer.dollarPattern);
		if (parts != null && parts.length == 2) {
			if (footerMenuIcons.containsKey(parts[0])) {
				imageView.setImageResource(footerMenuIcons.get(parts[0]));
			} else {
				imageView.setImageResource(R.drawable.footer_menu_general1);
			}

			textView.setText(parts[1]);

			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFooterAction(v, parts[1]);
				}
			});
		}
	}

	/**
	 * Dispatches by translated label, so the label must equal the text the entries were built
	 * with. Edit, delete, assign and share check their privilege again before acting. Edit uses
	 * request 2070, whose result restarts the screen; assign and share open the picker with 2030
	 * and 2220, whose results send the request.
	 */
	private void onFooterAction(View v, String menuLabel) {
		if (menuLabel.equals(LanguageManager.translate("add"))) {
			showNewActionMenu(v);
		} else if (menuLabel.equals(getString(R.string.contact_page_goto_account))) {
			Intent intent;
			if (accountId != null && !"".equals(accountId)) {
				intent = new Intent(ContactHomePageActivity.this,
						AccountHomePageActivity.class);
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				intent.putExtra("pageStatus", "READONLYPAGE");
				
				startActivity(intent);
			} else {
				// 提示还没有帐户信息
				ToastUtils.showToast(ContactHomePageActivity.this, LanguageManager.translate("noBelongsToAccount"));
			}
		}

		if (menuLabel.equals(LanguageManager.translate("edit"))) {
			// 不允许编辑
			if (!canEditContact) {
				ToastUtils.showToast(ContactHomePageActivity.this, LanguageManager.translate("noPrivilegeOperation"));
				return;
			}

			Intent intent = new Intent(ContactHomePageActivity.this,
					ContactDetailActivity.class);

			intent.putExtra("pageStatus", "EDITPAGE");
			intent.putExtra("contactId", contactId);
			intent.putExtra("pageEdit", "contactPageEdit");

			startActivityForResult(intent, 2070);
		}

		if (menuLabel.equals(LanguageManager.translate("delete"))) {
			if (!canDeleteContact) {
				ToastUtils.showToast(ContactHomePageActivity.this, LanguageManager.translate("noPrivilegeOperation"));
				return;
			}

			confirmDelete();
		}
		
		if (menuLabel.equals(LanguageManager.translate("assign"))) {
			// 不允许分配
			if (!canAssignContact) {
				ToastUtils.showToast(ContactHomePageActivity.this, LanguageManager.translate("noPrivilegeOperation"));
				return;
			}

			Intent intent = new Intent(this, AssignAndShareInitDataActivity.class);
			intent.putExtra("entityName", contactEntity);
			intent.putExtra("isAssignRelated", true);

			startActivityForResult(intent, 2030);
		} else if (menuLabel.equals(LanguageManager.translate("share"))) {
			if (!canShareContact) {
				ToastUtils.showToast(ContactHomePageActivity.this, LanguageManager.translate("noPrivilegeOperation"));
				return;
			}

			Intent intent = new Intent(this, AssignAndShareInitDataActivity.class);
			intent.putExtra("entityName", contactEntity);

			startActivityForResult(intent, 2220);
		} else if (menuLabel.equals(LanguageManager.translate("comment"))) {
			Intent intent = new Intent(this, GenericCommentActivity.class);
			intent.putExtra("objectId", contactId);
			intent.putExtra("entityName", contactEntity);
			intent.putExtra("replyId", "");
			intent.putExtra("noComment", "no");
			intent.putExtra("shareFlag", canShareContact);

			startActivity(intent);
			ActivityTransitions.enterTransition(this);
		} else if (menuLabel.equals(LanguageManager.translate("referenceToTheIM"))) {
			Intent intent = new Intent(this, RongContactsActivity.class);
			intent.putExtra("selectParam", "SingleSelection");
			intent.putExtra("entityId", contactId);
			intent.putExtra("entityName", contactEntity);
			intent.putExtra("entityLabel", LanguageManager.translate("contact"));
			intent.putExtra("isReferenceRecord", true);
			startActivity(intent);
		} else if(menuLabel.equals(LanguageManager.translate("btnSendExpress"))) {
			openNewRecord("Waybill");
		} else if(menuLabel.equals(LanguageManager.translate("sharedMember"))) {
			Intent intent = new Intent(this, ViewSharedMembersActivity.class);
			intent.putExtra("entityId", contactId);
			startActivity(intent);
		} 
	}
	/*底部按钮 end*/
}
