/*
 * Drives an account's summary screen: a ViewPager whose page 0 is the account's field layout and
 * whose pages 1 to 4 hold related content chosen by the server's menu configuration, plus an
 * audit-flow banner, a workflow step strip and a footer of record actions. onCreate starts a chain
 * of requests. The progress-axis load triggers loadCustomMenu, which triggers
 * loadCustomizableLayout, whose view callback builds the menu pages one after another through
 * setPageView and ends in setupPager, which dismisses the loading dialog. Privilege, high-sea and
 * workflow requests run beside that chain and fill the can* flags and lists that setupFooterMenus
 * and the click handlers read. Results of launched pages come back through onActivityResult, which
 * rebuilds one tab with showPageForEntity, reloads workflows or audits, or restarts the screen,
 * while record counts arrive as EventBus events and are written into the tab labels.
 */
package com.velnorel.android.activity.crm.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import com.chat.emoji.EmojiManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.popup.menu.listener.ItemClickListener;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.MultiUpdateRecordListActivity;
import com.velnorel.android.activity.crm.approval.NewApprovalActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.crm.event.EventEditActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.phone.VelnoRelCallReceiver;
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
 * 客户概要页面
 */
public class AccountHomePageActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private static String SEARCH_FIELDS = "contactName@@@jobTitle@@@mobilePhone@@@phone@@@email@@@birthday@@@address@@@QQ@@@weibo@@@city";
	private static String SORT_QUERY_FORMAT = "%s order by contactName asc";

	private LinearLayout titleLayout;
	private RelativeLayout homeButton, contactsButton, activitiesButton,
			fileButton, moreButton;
	private RelativeLayout newLayout;
	private RelativeLayout moreLayout;
	private ViewPager viewPager;
	private TextView contactsLabel, activitiesLabel, contactsNumber,
			activitiesNumber, accountNameText;
	private TextView fileTitle, fileNumber;
	private TextView moreTitle, moreNumber;
	private GoogleIconTextView moreNumberIcon;
	private ImageView backImage;

	/**
	 * Pages handed to the ViewPager: position 0 is the info layout and positions 1 to 4 are the
	 * menu pages in tab order. setEntityPage and openMenuPage swap single entries and then install
	 * a new adapter. assignRecord clears the list before a reload so that setupPager can append a
	 * fresh set.
	 */
	private List<View> pageViews = new ArrayList<View>();

	private String accountName;

	/**
	 * Intent extra. When it equals "hideAppWindow", both the back image and the hardware back key
	 * also call the call receiver's back-press handler after finishing this screen.
	 */
	private String backKeyFlag = null;

	/**
	 * Index of the selected pager page, kept by PageChangeListener and switchPage. switchPage
	 * compares against it to avoid reselecting the current page, and openMenuPage uses it as the
	 * slot to replace.
	 */
	private int currentPageIndex;

	/**
	 * Field values from the layout response converted to JSON. It is an empty object when the
	 * layout carried no data map.
	 */
	private JSONObject accountData;

	private AccountAttachmentTab recordListView;
	private ContactEventListWidget activityListView;
	private AccountContactEventPage approvalListView;

	private View infoPageView, firstPageView, secondPageView, thirdPageView,
			fourthPageView;

	private String accountId;

	/**
	 * Quick-create entries from the custom-menu response. When non-empty they replace the built-in
	 * create list and also drive the "fresh" and "korrelat" branches of onCreateMenuSelected.
	 */
	private List<RecordMenu> recordMenus = new ArrayList<RecordMenu>();

	/**
	 * Entries of the create popup currently shown. showCreateMenu rebuilds it each time so that
	 * its click handler resolves the tapped tag against the same list the popup displays.
	 */
	private List<RecordMenu> quickMenus;

	/**
	 * Maps a related-item label to an entity name. The labels become create-menu entries, and the
	 * value is the entity passed to openRelatedCreate.
	 */
	private Map<String, String> relateItemsMap;

	private DynamicListViewJsonEntity dynamicListEntity;

	/**
	 * Maps a menu name to a query template whose %s markers are filled with the account id by
	 * formatQuery or buildCustomView.
	 */
	private Map<String, String> showMenuCriteria;

	private List<Menu> showMenus;

	/**
	 * Menus that get pager pages, in tab order. It holds showMenus without the built-in info menu,
	 * plus an optional ProgressAxis entry appended last.
	 */
	private List<Menu> pageMenus;

	/**
	 * Names of the menus that own a dedicated tab. setupPager fills it for the first three menus
	 * only. Any other menu in pageMenus is reached through the more tab, and showPageForEntity
	 * maps it to page 4.
	 */
	private List<String> pageMenuNames;

	/**
	 * Maps a menu name to the slot key ("onePageView" to "fourPageView") of the page its view
	 * occupies. Count updates use it to pick which tab label to write.
	 */
	private Map<String, String> menuPageViewTypes;

	/**
	 * Record counts by menu name from the last queryRecordCount reply. showOverflowMenu appends
	 * them to the overflow labels.
	 */
	private Map<String, Integer> menuCounts = new HashMap<String, Integer>();

	private boolean useComment;

	private boolean useAuditFlow;

	private boolean hasPendingAudit;

	/**
	 * Set to "eventList" or "fileList" by tab clicks, or taken from an intent extra, and read by
	 * the list refresh callbacks.
	 */
	private String refreshType = null;

	private RequestParams defaultParams = new RequestParams();

	private ArrayList<Map<String, String>> recordMaps = new ArrayList<Map<String, String>>();

	/**
	 * Maps an entity name to the fields that reference an account. Create pages get these fields
	 * prefilled with this account.
	 */
	private Map<String, List<String>> referenceFieldNameMap;

	private int startIndex = 0;

	private int pageLimit = 20;

	private boolean isLoadingMore = false;

	private int pageStartIndex = 0;

	private int pageLengthValue = 20;

	private boolean canCreateActivity, canReadActivity, canWriteActivity,
			canDeleteActivity, canShareActivity;

	private boolean canAssignContact, canCreateContact, canDeleteContact,
			canReadContact, canShareContact, canWriteContact;

	private boolean canAssignApproval, canCreateApproval, canDeleteApproval,
			canReadApproval, canShareApproval, canWriteApproval;

	private boolean canAssignAccount, canCreateAccount, canDeleteAccount,
			canReadAccount, canShareAccount, canImportAccount,
			canWriteAccount;

	private boolean canCreateDocument, canCreateTask;

	/**
	 * Passed to setEnabled of the next list adapter built by initPageView, then restored to true.
	 * onResume sets it to false before rebuilding the last shown page.
	 */
	private boolean skipPageSelect = true;

	private LinearLayout menusLayout;
	/**
	 * Menu name of the tab last shown, or of the entity last created from this screen. onResume
	 * rebuilds that page so it shows current data on return.
	 */
	private String lastEntityName;
	/**
	 * Raw audit-histories reply. It is kept so that openAuditFlow can decide between the flow
	 * picker and the history list, and can pass the reply on to the list page.
	 */
	private String auditHistoryJson;
	private ArrayList<String> auditFlowNames;
	/**
	 * Maps a flow id to a flow name from the audit-flow reply. auditFlowNames holds the values in
	 * the map's iteration order for the picker.
	 */
	private HashMap<String, String> auditFlowMap;
	private RelativeLayout oneMenuLayout, twoMenuLayout, threeMenuLayout,
			fourMenuLayout;
	private ArrayList<String> moreMenuItems;

	private RelativeLayout auditFlowLayout, workFlowLayout;
	private MarqueeView auditFlowMarquee;
	private LinearLayout auditResultLayout;
	private HorizontalListView workFlowListView;
	/**
	 * True while a reload after an assign is in progress. It suppresses the layout error toast and
	 * is cleared when the new info view arrives.
	 */
	private boolean needsRefresh;
	/**
	 * When true, the next layout load skips reloading audit histories once and then resets the
	 * flag. assignRecord sets it so that the banner already shown is kept.
	 */
	private boolean skipAuditReload = false;
	private ProgressAxisBean progressAxis;
	private RelativeLayout footerOneLayout, footerTwoLayout, footerThreeLayout,
			footerFourLayout, footerMoreLayout;
	private ImageView footerOneImage, footerTwoImage, footerThreeImage,
			footerFourImage, footerMoreImage;
	private TextView footerOneLabel, footerTwoLabel, footerThreeLabel,
			footerFourLabel, footerMoreLabel;
	/**
	 * Footer slot entries, each encoded as type, dollar separator, label. There are at most four,
	 * bound in order to the four footer slots.
	 */
	private ArrayList<String> footerMenuItems = new ArrayList<String>();
	/**
	 * Labels that did not fit in the four footer slots, listed by the footer more button.
	 */
	private ArrayList<String> footerOverflowItems;
	private List<HighSeasEntity> highSeas;
	/**
	 * Names of highSeas in the same order, so a position picked from this list indexes highSeas
	 * directly. It stays null when no pool came back.
	 */
	private ArrayList<String> highSeaNames;
	private ArrayList<String> overflowMenuItems;
	/**
	 * True while page 4 shows a menu picked from the overflow list or mapped there by
	 * showPageForEntity. With more than four menus, counts are written to the more tab only in
	 * this state.
	 */
	private boolean menuOverflowActive = false;
	private Handler handler = new Handler();
	/**
	 * False between onPause and onResume. Count events that arrive in that interval are ignored.
	 */
	private boolean isVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_home_page_activity_layout_view);

		// The loading dialog stays up until setupPager dismisses it at the end of the
		// page-building chain.
		DialogUtils.showLoading(this).show();

		// Subscribes onEventMainThread to count events. onDestroy unregisters it.
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		accountId = intent.getStringExtra("accountId");
		backKeyFlag = intent.getStringExtra("onBackKeyDownFlag");
		refreshType = intent.getStringExtra("refreshType");

		// Views must be bound before initDefaultData writes the account name and before the click
		// listeners are attached.
		bindViews();
		// Empty collections let early callbacks and taps read the menu state before the
		// custom-menu reply arrives.
		initDefaultData();
		loadHighSeas();
		bindClickListeners();
		// Starts the chain of progress axis, custom menu, field layout, menu pages and pager. The
		// progress axis comes first so that loadCustomMenu can decide whether to add the
		// ProgressAxis page.
		loadProgressAxis();
		loadWorkFlows();
		checkAccountPrivileges();
		checkActivityPrivileges();
		checkApprovalPrivileges();

	}

	/**
	 * Fetches the workflow steps for this account and shows them as a horizontal strip. The strip
	 * is hidden when the list is null or empty. It is called again after returning from create,
	 * edit and workflow pages so that step states stay current.
	 */
	private void loadWorkFlows() {
		RequestParams params = new RequestParams();
		params.put("id", accountId);
		HttpUtils.request("mobileWorkFlow/getWorkFlow", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {

						if (JsonUtils.isError(response)) {
							ToastUtils
									.showToast(AccountHomePageActivity.this, JsonUtils
											.getErrorMessage(response));
						} else {
							// Steps are parsed in display order, and the click handler compares
							// adjacent entries to keep the step order.
							List<WorkFlowBean> list = JsonUtils
									.fromJson(
											response,
											new TypeToken<List<WorkFlowBean>>() {
											});
							if (list != null && list.size() > 0) {
								workFlowLayout.setVisibility(View.VISIBLE);
								final WorkFlowHorizontalAdapyer adapter = new WorkFlowHorizontalAdapyer(
										AccountHomePageActivity.this, list);
								workFlowListView.setAdapter(adapter);
								workFlowListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												WorkFlowBean workFlowBean = adapter
														.getItem(position);
												int state = workFlowBean
														.getState();
												String mobileLayout = workFlowBean
														.getMobileLayout();
												// A step without a mobile layout only shows a toast.
												// A step with state 1 opens its workflow history
												// page. Any other step goes ahead only if the step
												// before it does not have state 0, and then it goes
												// to the server order check. Example: tapping the
												// third step while the second has state 0 shows the
												// previous-step toast.
												if (mobileLayout == null) {
													ToastUtils
															.showToast(
																	AccountHomePageActivity.this,
																	LanguageManager
																			.translate("checkIfThelayoutComplted"));
												} else {
													if (state == 1) {
														Intent intent = new Intent(
																AccountHomePageActivity.this,
																WorkFlowHomePageActivity.class);
														intent.putExtra(
																"historyId",
																workFlowBean
																		.getWorkFlowHistoryId());
														intent.putExtra(
																"layoutType",
																mobileLayout);
														intent.putExtra(
																"entityName",
																workFlowBean
																		.getEntityName());
														startActivity(intent);
													} else {
														// The first step has no predecessor, so it skips the
														// local check and goes straight to
														// checkWorkFlowStep.
														if (position > 0) {
															WorkFlowBean workFlowBean_before = adapter
																	.getItem(position - 1);
															if (workFlowBean_before
																	.getState() == 0) {
																ToastUtils
																		.showToast(
																				AccountHomePageActivity.this,
																				LanguageManager
																						.translate("pleaseCompleteThePreviousStepFirst"));
															} else {
																checkWorkFlowStep(workFlowBean);
															}
														} else {
															checkWorkFlowStep(workFlowBean);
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
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						// Failures only reach the base handler, and the strip keeps its previous
						// state.
						super.onFailure(i, headers, bytes, throwable);
					}
				});
	}

	/**
	 * Asks the server whether the step may run now. A canNotOperate key shows its message. A
	 * success value equal to "false" shows the previous-step toast. Any other non-error reply
	 * proceeds to handleWorkFlowStep. The keys are tested in that order, so canNotOperate wins
	 * when both appear.
	 */
	private void checkWorkFlowStep(final WorkFlowBean workFlowBean) {
		final String flowStepId = workFlowBean.getFlowStepId();
		RequestParams params = new RequestParams();
		params.put("relatedId", accountId);
		params.put("flowStepId", flowStepId);
		HttpUtils.request("mobileWorkFlow/checkFlowOrder", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""));
						} else {
							if (JsonUtils.hasKey(response, "canNotOperate")) {
								ToastUtils.showToast(
										AccountHomePageActivity.this,
										JsonUtils.getString(response, "canNotOperate"));
							} else {
								if (JsonUtils.hasKey(response, "success")
										&& "false".equals(JsonUtils.getString(response,
												"success"))) {
									String translate = LanguageManager
											.translate("pleaseCompleteThePreviousStepFirst");
									ToastUtils.showToast(
											AccountHomePageActivity.this,
											translate);
								} else {
									handleWorkFlowStep(workFlowBean);
								}
							}
						}
					}
				});
	}

	/**
	 * Runs a workflow step. An actionType of 0 opens a create page for the step's entity, and any
	 * other value looks up the record to edit. The create and edit pages receive flowStepId,
	 * historyId, layoutType and this account as workFlowRelativeId.
	 */
	private void handleWorkFlowStep(WorkFlowBean workFlowBean) {
		final int actionType = workFlowBean.getActionType();
		final String entityName = workFlowBean.getEntityName();
		String entityLabel = workFlowBean.getEntityLabel();
		final String historyId = workFlowBean.getWorkFlowHistoryId();
		final String layoutType = workFlowBean.getMobileLayout();
		final String flowStepId = workFlowBean.getFlowStepId();

		if (actionType == 0) {
			// new
			final SerializableMap initData = buildInitData(entityName);
			// The initData prefill maps the entity's account-reference fields to this account id.
			// The request code chosen here decides what onActivityResult does on return. The
			// contact code shows the contact tab and reloads workflows. The generic code opens the
			// created record's edit page when the result is OK.
			if ("Account".equals(entityName)) {

				Intent intent = new Intent(this,
						AccountContactCompositeCreateActivity.class);
				intent.putExtra("pageStatus", "NEWPAGE");
				intent.putExtra("initFormWithDataFlag", "true");// 是否初始化表单
																// 如果为true,则其下必须跟着相关数据
				intent.putExtra("initFormLinkedAccountFlag", "true");
				intent.putExtra("relativeId", accountId);
				Bundle bundle = new Bundle();
				bundle.putSerializable("initData", initData);
				intent.putExtra("flowStepId", flowStepId);
				intent.putExtra("workFlowRelativeId", accountId);
				intent.putExtra("historyId", historyId);
				intent.putExtra("layoutType", layoutType);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2017);

				ActivityTransitions.enter(this);
			} else if ("Contact".equals(entityName)) {

				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("accountId", accountId);
				intent.putExtra("pageStatus", "NEWPAGE");
				intent.putExtra("pageEdit", "contactNewEdit");
				intent.putExtra("flowStepId", flowStepId);
				intent.putExtra("workFlowRelativeId", accountId);
				intent.putExtra("historyId", historyId);
				intent.putExtra("layoutType", layoutType);
				Bundle bundle = new Bundle();
				bundle.putSerializable("initData", initData);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2060);

				ActivityTransitions.enter(this);
			} else {
				Intent intent = new Intent(this, GenericActivity.class);
				intent.putExtra("entityName", entityName);
				intent.putExtra("relativeId", accountId);
				intent.putExtra("flowStepId", flowStepId);
				intent.putExtra("workFlowRelativeId", accountId);
				intent.putExtra("historyId", historyId);
				intent.putExtra("layoutType", layoutType);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entityData", initData);
				intent.putExtras(bundle);
				intent.putExtra("pageStatus", "NEWPAGE");
				startActivityForResult(intent, 9999);
			}

		} else {
			// edit
			RequestParams params = new RequestParams();
			params.put("entityName", entityName);
			params.put("relativeId", accountId);
			params.put("flowStepId", flowStepId);
			// The reply tells how many matching records exist. Keys are tested in the order
			// notFound, updateRelative, one, multi. Either of the two id-bearing keys opens the
			// edit page directly, multi lists the candidates, and a reply with none of these keys
			// does nothing.
			HttpUtils.request("mobileWorkFlow/getUpdateRecord", params,
					new WiseResponseHandler() {
						@Override
						public void onSuccess(String response) {
							if (JsonUtils.isError(response)) {
								ToastUtils.showToast(
										AccountHomePageActivity.this,
										JsonUtils.getErrorMessage(response));
							} else {
								if (JsonUtils.hasKey(response, "notFound")) {
									ToastUtils.showToast(
											AccountHomePageActivity.this,
											JsonUtils.getString(response, "notFound"));
								} else if (JsonUtils.hasKey(response,
										"updateRelative")) {
									String id = JsonUtils.getString(response,
											"updateRelative");
									openWorkFlowEditPage(entityName, id,
											flowStepId, historyId, layoutType);
								} else if (JsonUtils.hasKey(response, "one")) {
									String id = JsonUtils.getString(response, "one");
									openWorkFlowEditPage(entityName, id,
											flowStepId, historyId, layoutType);
								} else if (JsonUtils.hasKey(response, "multi")) {
									showUpdateRecordList(flowStepId, entityName,
											historyId, layoutType);
								}
							}
						}
					});
		}
	}

	/**
	 * Fetches the candidate records for an edit step and hands the raw reply to the multi-record
	 * list. That page is started with request 9999, so a record returned with RESULT_OK and an
	 * objectId extra is then opened for editing in onActivityResult.
	 */
	private void showUpdateRecordList(final String flowStepId,
			final String entityName, final String historyId,
			final String layoutType) {
		RequestParams params = new RequestParams();
		params.put("entityName", entityName);
		params.put("relativeId", accountId);
		params.put("flowStepId", flowStepId);
		HttpUtils.request("mobileWorkFlow/showUpdateRecordList", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(AccountHomePageActivity.this,
									JsonUtils.getErrorMessage(response));
						} else {
							Intent intent = new Intent(
									AccountHomePageActivity.this,
									MultiUpdateRecordListActivity.class);
							intent.putExtra("flowEntityName", entityName);
							intent.putExtra("flowStepId", flowStepId);
							intent.putExtra("historyId", historyId);
							intent.putExtra("layoutType", layoutType);
							intent.putExtra("responseData", response);
							startActivityForResult(intent, 9999);
						}
					}
				});
	}

	/**
	 * Builds the prefill map for a workflow create. Each account-reference field of the entity
	 * gets the account id under both the bare name and the name with "-value". Example: fields
	 * [accountId] with id A1 give {accountId-value: A1, accountId: A1}. A null or empty account
	 * id, or an entity without such fields, gives an empty map.
	 */
	private SerializableMap buildInitData(String entityName) {
		Map<String, Object> entityData = new HashMap<String, Object>();
		if (!"".equals(accountId) && accountId != null) {
			if (referenceFieldNameMap.containsKey(entityName)) {
				List<String> list = referenceFieldNameMap.get(entityName);
				for (String field : list) {
					entityData.put(field + "-value", accountId);
					entityData.put(field, accountId);
				}
			}
		}
		SerializableMap initData = new SerializableMap();
		initData.setMap(entityData);
		return initData;
	}

	/**
	 * Opens the edit page for a workflow record by entity: the account detail page with request
	 * 9996, the contact detail page with 9997, or the generic page with 9998. All three reload the
	 * workflow strip when they return. The id is the record to edit, which for Account may differ
	 * from this screen's account.
	 */
	private void openWorkFlowEditPage(String entityName, String id,
			String flowStepId, String historyId, String layoutType) {
		if ("Account".equals(entityName)) {
			Intent intent = new Intent(this, AccountDetailActivity.class);
			intent.putExtra("pageStatus", "EDITPAGE");
			intent.putExtra("accountId", id);
			intent.putExtra("pageEdit", "homePageEdit");
			intent.putExtra("flowStepId", flowStepId);
			intent.putExtra("workFlowRelativeId", accountId);
			intent.putExtra("historyId", historyId);
			intent.putExtra("layoutType", layoutType);
			startActivityForResult(intent, 9996);
		} else if ("Contact".equals(entityName)) {
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra("pageStatus", "EDITPAGE");
			intent.putExtra("contactId", id);
			intent.putExtra("pageEdit", "contactPageEdit");
			intent.putExtra("flowStepId", flowStepId);
			intent.putExtra("workFlowRelativeId", accountId);
			intent.putExtra("historyId", historyId);
			intent.putExtra("layoutType", layoutType);
			startActivityForResult(intent, 9997);
		} else {
			Intent intent = new Intent(this, GenericActivity.class);
			intent.putExtra("entityName", entityName);
			intent.putExtra("entityId", id);
			intent.putExtra("flowStepId", flowStepId);
			intent.putExtra("workFlowRelativeId", accountId);
			intent.putExtra("historyId", historyId);
			intent.putExtra("layoutType", layoutType);
			intent.putExtra("pageStatus", "EDITPAGE");
			startActivityForResult(intent, 9998);
		}
	}

	/**
	 * Loads the menu configuration for this account and derives the tab list from it. Every
	 * outcome (error reply, success or transport failure) continues with loadCustomizableLayout,
	 * so the pager is built even without menus. After an error, the collections keep their earlier
	 * values.
	 */
	private void loadCustomMenu() {

		RequestParams params = new RequestParams();
		params.put("entityName", "Account");
		params.put("entityId", accountId);

		HttpUtils.request("mobileApp/getCustomMenu", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);

						if (JsonUtils.isError(response)) {
							Toast.makeText(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""),
									Toast.LENGTH_SHORT).show();

							loadCustomizableLayout();
						} else {

							RecordCustomMenuEntity entity = JsonUtils
									.fromJson(
											response,
											new TypeToken<RecordCustomMenuEntity>() {
											});
							// The reply replaces the relate map, record menus, show menus,
							// criteria and reference fields that the create menu, the tabs and the
							// prefill code read.
							relateItemsMap = entity.getRelateItemsMap();

							recordMenus = entity.getRecordMenu();

							showMenus = entity.getShowMenu();

							showMenuCriteria = entity.getShowMenuCriteria();

							referenceFieldNameMap = entity
									.getReferenceFieldNameMap();

							// The show label becomes the header name. loadCustomizableLayout may
							// replace it with the accountName field of the layout data.
							accountName = entity.getShowLabel();

							accountNameText.setText(accountName);

							// Fresh lists are created so that a reload after an assign does not
							// append to the previous menu state.
							pageMenus = new ArrayList<Menu>();
							pageMenuNames = new ArrayList<String>();
							menuPageViewTypes = new HashMap<String, String>();

							for (Menu menu : showMenus) {
								// The Account menu with this fixed label is the info layout, which
								// already sits on page 0, so it gets no page of its own.
								if ("Account".equals(menu.getMenuName())
										&& "资料".equals(menu.getMenuLabel())) {
									continue;
								}
								pageMenus.add(menu);
							}
							// A ProgressAxis tab is appended last, and only when the axis loaded
							// and has at least one point. buildProgressAxisView builds its page.
							if (progressAxis != null
									&& progressAxis.getPoints() != null
									&& progressAxis.getPoints().size() > 0) {
								Menu progressAxisMenu = new Menu(
										"ProgressAxis",
										LanguageManager
												.translate("progressAxis"), "");
								pageMenus.add(progressAxisMenu);
							}

						loadCustomizableLayout();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						super.onFailure(i, headers, bytes, throwable);
						loadCustomizableLayout();
					}
				});
	}

	/**
	 * Gives the menu-related fields empty values so that code running before the custom-menu
	 * reply, such as the create menu, sees empty collections rather than null. It must run after
	 * bindViews because it writes accountNameText.
	 */
	private void initDefaultData() {
		relateItemsMap = new HashMap<String, String>();
		recordMenus = new ArrayList<RecordMenu>();
		showMenus = new ArrayList<Menu>();
		showMenuCriteria = new HashMap<String, String>();
		referenceFieldNameMap = new HashMap<String, List<String>>();

		accountName = "";
		accountNameText.setText(accountName);

		pageMenus = new ArrayList<Menu>();
		pageMenuNames = new ArrayList<String>();
		menuPageViewTypes = new HashMap<String, String>();
	}

	/**
	 * 查询记录数量
	 * 
	 * @param menus
	 * @param entityName
	 * @param entity
	 */
	private void queryRecordCounts(final List<Menu> menus,
			final String entityName, final CustomizableHomeNumber entity) {
		// Joins the menu names with commas and asks the server for a count of each. Example:
		// Contact, Activity and Attachment give "Contact,Activity,Attachment".
		StringBuffer param = new StringBuffer();

		int i = 0;
		for (Menu menu : menus) {
			if (i > 0) {
				param.append(",");
			}
			param.append(menu.getMenuName());
			i++;
		}

		RequestParams params = new RequestParams();
		params.put("id", accountId);
		params.put("recordCounts", param.toString());
		HttpUtils.request("mobileApp/queryRecordCount", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("queryRecordCount", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							// Replaces menuCounts as a whole, so the overflow labels reflect this
							// reply.
							menuCounts = JsonUtils
									.fromJson(
											response,
											new TypeToken<Map<String, Integer>>() {
											});
							// Each returned key is matched against the first four menus. The first
							// menu's count goes to the tab-one number, the second menu's to tab
							// two, and the third menu's to tab three. The only caller passes
							// pageMenus itself, so the size checks bound the get calls.
							for (String key : menuCounts.keySet()) {
								if (pageMenus.size() >= 1
										&& key.equals(menus.get(0).getMenuName())) {
									setCountText(activitiesNumber,
											menuCounts.get(key));
								} else if (pageMenus.size() >= 2
										&& key.equals(menus.get(1).getMenuName())) {
									setCountText(contactsNumber,
											menuCounts.get(key));
								} else if (pageMenus.size() >= 3
										&& key.equals(menus.get(2).getMenuName())) {
									setCountText(fileNumber,
											menuCounts.get(key));

								} else if (pageMenus.size() >= 4
										&& key.equals(menus.get(3).getMenuName())) {
									// For the fourth slot, a given entity name (the event's entity
									// shown on page 4) replaces the fourth menu's count with its
									// own. With exactly four menus the more tab shows the number.
									// With more than four it does so only while an overflow page
									// is active; otherwise the more icon stays.
									int countNum = menuCounts.get(key);
									if (entityName != null
											&& !"".equals(entityName)) {
										countNum = menuCounts.get(entityName);
									}
									if (pageMenus.size() == 4) {
										moreNumberIcon.setVisibility(View.GONE);
										moreNumber.setVisibility(View.VISIBLE);
										moreNumber.setText(countNum + "");
									} else {
										if (menuOverflowActive) {
											moreNumberIcon
													.setVisibility(View.GONE);
											moreNumber
													.setVisibility(View.VISIBLE);
											moreNumber.setText(countNum + "");
										}
									}
								}
							}

						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						// On transport failure, the count carried by the event itself is written
						// instead.
						updateMenuCount(entity);
					}
				});
	}

	/**
	 * 绑定页面组件
	 */
	private void bindViews() {
		backImage = (ImageView) findViewById(R.id.account_home_page_back_img);
		titleLayout = (LinearLayout) findViewById(R.id.account_home_page_activity_viewpager_title);

		homeButton = (RelativeLayout) findViewById(R.id.account_home_page_activity_account_home_btn);
		accountNameText = (TextView) findViewById(R.id.account_home_page_activity_account_contacts_name);
		contactsButton = (RelativeLayout) findViewById(R.id.account_home_page_activity_account_contacts_btn);
		activitiesButton = (RelativeLayout) findViewById(R.id.account_home_page_activity_account_activities_btn);
		fileButton = (RelativeLayout) findViewById(R.id.account_home_page_activity_account_file_btn);
		moreButton = (RelativeLayout) findViewById(R.id.account_home_page_activity_account_more_btn);

		viewPager = (ViewPager) findViewById(R.id.account_home_page_activity_viewPager);
		contactsLabel = (TextView) findViewById(R.id.account_home_page_activity_account_contacts_label);
		activitiesLabel = (TextView) findViewById(R.id.account_home_page_activity_account_activities_label);
		fileTitle = (TextView) findViewById(R.id.account_home_page_activity_account_file_title);
		moreTitle = (TextView) findViewById(R.id.account_home_page_activity_account_more_title);
		contactsNumber = (TextView) findViewById(R.id.account_home_page_activity_account_contacts_number);
		activitiesNumber = (TextView) findViewById(R.id.account_home_page_activity_account_activities_number);
		fileNumber = (TextView) findViewById(R.id.account_home_page_activity_account_file_number);
		moreNumber = (TextView) findViewById(R.id.account_home_page_activity_account_more_number);
		moreNumberIcon = (GoogleIconTextView) findViewById(R.id.account_home_page_activity_account_more_number_gtv);

		newLayout = (RelativeLayout) findViewById(R.id.account_home_page_activity_new_btn);
		moreLayout = (RelativeLayout) findViewById(R.id.account_home_page_activity_more_btn);

		menusLayout = (LinearLayout) findViewById(R.id.account_home_page_activity_menus_lay);
		oneMenuLayout = (RelativeLayout) findViewById(R.id.account_home_page_activity_one_menu_lay);
		twoMenuLayout = (RelativeLayout) findViewById(R.id.account_home_page_activity_two_menu_lay);
		threeMenuLayout = (RelativeLayout) findViewById(R.id.account_home_page_activity_third_menu_lay);
		fourMenuLayout = (RelativeLayout) findViewById(R.id.account_home_page_activity_four_menu_lay);

		auditFlowLayout = (RelativeLayout) findViewById(R.id.account_home_page_activity_audit_flow_layout);
		auditFlowMarquee = (MarqueeView) findViewById(R.id.account_home_page_activity_audit_flow_marquee_view);

		workFlowLayout = (RelativeLayout) findViewById(R.id.account_home_page_activity_work_flow_layout);
		workFlowListView = (HorizontalListView) findViewById(R.id.account_home_page_activity_work_flow_layout_horizontal_listview);

		// 设置Title
		TextView titleTextView = (TextView) findViewById(R.id.account_home_page_title);
		TextView titleNewTextView = (TextView) findViewById(R.id.account_home_page_activity_new_tv);
		TextView titleMoreTextView = (TextView) findViewById(R.id.account_home_page_activity_more_tv);

		// Header texts come from LanguageManager keys, so they follow the selected language.
		titleTextView.setText(LanguageManager.translate("accountPage"));
		titleNewTextView.setText(LanguageManager.translate("newAddRelate"));
		titleMoreTextView.setText(LanguageManager.translate("moreOptions"));
		// 底部菜单栏
		footerOneLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_one_menu_lay);
		footerOneImage = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_one_menu_img);
		footerOneLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_one_menu_label);

		footerTwoLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_two_menu_lay);
		footerTwoImage = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_two_menu_img);
		footerTwoLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_two_menu_label);

		footerThreeLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_lay);
		footerThreeImage = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_img);
		footerThreeLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_label);

		footerFourLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_four_menu_lay);
		footerFourImage = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_four_menu_img);
		footerFourLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_four_menu_label);

		footerMoreLayout = (RelativeLayout) findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_lay);
		footerMoreImage = (ImageView) findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_img);
		footerMoreLabel = (TextView) findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_label);
	}

	/**
	 * 绑定监听
	 */
	private void bindClickListeners() {
		// Each of the five tab buttons gets its own TabClickListener instance. The handler tells
		// the buttons apart by comparing the clicked view with the fields.
		homeButton.setOnClickListener(new TabClickListener());
		contactsButton.setOnClickListener(new TabClickListener());
		activitiesButton.setOnClickListener(new TabClickListener());
		fileButton.setOnClickListener(new TabClickListener());
		moreButton.setOnClickListener(new TabClickListener());

		HeaderClickListener hlistener = new HeaderClickListener();

		newLayout.setOnClickListener(hlistener);
		moreLayout.setOnClickListener(hlistener);
		backImage.setOnClickListener(hlistener);
		auditFlowLayout.setOnClickListener(hlistener);
		// Opening on ACTION_DOWN reacts as soon as the banner is touched. Returning false leaves
		// the event to the marquee itself.
		auditFlowMarquee.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					openAuditFlow(v);
				}
				return false;
			}
		});
	}

	/**
	 * 加载客户自定义布局
	 */
	private void loadCustomizableLayout() {
		// Builds the info page through AccountFieldHelper with three callbacks. The view callback
		// stores the info view and starts the menu-page chain. The loaded callback reads the
		// comment and audit switches and the account data, then builds the footer. The error
		// callback reports failures.
		AccountFieldHelper.openFieldLayout(this, "Account", accountId,
				new ViewClickListener() {
					@Override
					public void onViewClick(View view) {
						// Reaching the view callback ends a refresh that follows an assign, so
						// later layout errors are shown again.
						needsRefresh = false;
						infoPageView = view;
						initMenuPages();
					}
				}, new CustomizableLayoutActivity.LayoutLoadListener() {
					@Override
					public void onLayoutLoaded(
							final CustomizableLayoutJsonEntity entity) {
						try {
							useComment = entity.getUseComment();
							useAuditFlow = entity.getUseAuditFlow();
							if (useAuditFlow) {
								// After an assign the banner already matches, so one reload is
								// skipped and the flag is reset for the next load.
								if (!skipAuditReload) {
									loadAuditHistories();
								} else {
									skipAuditReload = false;
								}
							}

							Map<String, String> data = entity.getData();
							if (data != null) {
								if (data.containsKey("accountName")) {
									// The layout's accountName value overrides the show label set
									// by loadCustomMenu.
									accountName = data.get("accountName");
									accountNameText.setText(accountName);
								}
								accountData = new JSONObject(JsonUtils
										.toJson(data));
							} else {
								accountData = new JSONObject();
							}

							// The footer is built here, after useComment is known. The can* flags
							// it reads are whatever the privilege requests have set by this time.
							setupFooterMenus();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new CustomizableLayoutActivity.ErrorListener() {
					@Override
					public void onError(String message) {
						if (!needsRefresh) {
							ToastUtils.showToast(AccountHomePageActivity.this,
									message);
						}
					}
				});
	}

	/**
	 * Fetches the audit history and keeps the raw reply for openAuditFlow. The banner is rendered
	 * from the last entry in histories, which is taken as the latest. With no entries, the banner
	 * is still shown, built from the default state.
	 */
	private void loadAuditHistories() {
		RequestParams params = new RequestParams();
		params.put("id", accountId);
		HttpUtils.request("mobileAudit/getAuditHistories", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""));
						} else {
							try {
								auditHistoryJson = response;
								JSONObject resultJson = new JSONObject(response);
								JSONArray arr = resultJson.getJSONArray("histories");
								List<JSONObject> list = JsonUtils
										.toList(arr);
								if (list != null && list.size() > 0) {
									JSONObject j = list.get(list.size() - 1);
									View v = buildAuditFlowView(j, resultJson);
									if (v != null) {
										auditFlowLayout
												.setVisibility(View.VISIBLE);
										auditFlowMarquee.setViewMargin(1);
										auditFlowMarquee.startWithView(v);
									}
								} else {
									View v = buildAuditFlowView(null, null);
									if (v != null) {
										auditFlowLayout
												.setVisibility(View.VISIBLE);
										auditFlowMarquee.setViewMargin(1);
										auditFlowMarquee.startWithView(v);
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
	 * Inflates the one-line audit banner. state starts at 4 and changes only when both arguments
	 * are given, so a call with nulls shows the to-submit form with the owning-user text. Any
	 * failure while reading the history returns null, and the caller then does not show a new
	 * banner. The inflated container is also stored in auditResultLayout so that a later submit
	 * can clear it.
	 */
	private View buildAuditFlowView(JSONObject auditHistory, JSONObject j) {
		int state = 4;
		String nextSteps = "";
		String dealers = "";
		nextSteps = "";
		dealers = "";
		if (auditHistory != null && j != null) {
			try {
				// 当前流程状态
				state = j.getInt("recordCurrState");
				// 当前审核人信息
				if (!auditHistory.isNull("auditer")) {
					JSONObject auditer = auditHistory.getJSONObject("auditer");
					nextSteps = auditer.getString("userName");
				}

				if (!auditHistory.isNull("nextAuditers")) {
					JSONArray nextAuditers = auditHistory
							.getJSONArray("nextAuditers");
					for (JSONObject next : JsonUtils
							.toList(nextAuditers)) {
						// The next auditors are joined with commas and the trailing comma is cut.
						// Example: users A and B give "A,B".
						dealers += next.get("userName") + ",";
					}
					dealers = dealers.substring(0, dealers.length() - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		View view = null;
		try {
			// 待提交还是待审核
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view = LayoutInflater.from(this).inflate(
					R.layout.custom_audit_flow_result_layout, null);
			auditResultLayout = (LinearLayout) view
					.findViewById(R.id.custom_audit_flow_result_layout);
			// 只有待审核时候才有 上一步骤和下一步骤 分隔
			LinearLayout previousStepLayout = (LinearLayout) view
					.findViewById(R.id.custom_audit_flow_previous_step_layout);
			TextView previousStepText = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_previous_step_text);
			TextView previousStepAuditer = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_previous_step_auditers_name);
			TextView previousStepState = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_previous_step_state);

			TextView flowStepName = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_flow_step_name);
			TextView auditersName = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_auditers_name);
			TextView nextAuditState = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_next_audit_state);
			TextView oneText = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_one_text);
			TextView twoText = (TextView) view
					.findViewById(R.id.custom_audit_flow_result_layout_two_text);
			flowStepName.setMaxWidth(DensityUtils.dip2px(this, 60));
			auditersName.setMaxWidth(DensityUtils.dip2px(this, 70));
			// The two-part form (previous step and next step) appears only for these states and
			// only when someone is listed as next auditor. hasPendingAudit records which form is
			// shown.
			if ((state == 0 || state == 1 || state == -2 || state == 3 || state == 7)
					&& (dealers != null && !"".equals(dealers))) {
				// 待审核
				hasPendingAudit = true;
				previousStepLayout.setVisibility(View.VISIBLE);
				previousStepAuditer.setText(nextSteps);
				setAuditStateBackground(auditHistory.getInt("auditState"),
						previousStepState);
				previousStepState.setText(auditHistory
						.getString("auditStateLabel"));
				flowStepName.setText(auditHistory.getString("nextStepName"));
				auditersName.setText(dealers);
				nextAuditState.setText(LanguageManager
						.translate("toBeAudited"));
			} else {
				hasPendingAudit = false;
				previousStepLayout.setVisibility(View.GONE);
				flowStepName.setVisibility(View.GONE);
				oneText.setVisibility(View.GONE);
				twoText.setText(" " + LanguageManager.translate("auditBy") + " ");
				// The default state, used when there is no history, shows the owning user as the
				// one who submits.
				if (state == 4) {
					auditersName.setText(LanguageManager.translate("owningUser"));
					nextAuditState
							.setBackgroundResource(R.drawable.approval_fragment_item_approval_waiting_to_submit_bg);
					nextAuditState.setText(LanguageManager
							.translate("auditTOSubmit"));
				} else {
					// state differs from 4 only when both arguments were given, so auditHistory is
					// non-null in this branch.
					auditersName.setText(nextSteps);
					setAuditStateBackground(auditHistory.getInt("auditState"),
							nextAuditState);
					nextAuditState.setText(auditHistory
							.getString("auditStateLabel"));
				}
			}
			view.setLayoutParams(params);
			return view;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Picks the badge drawable for an audit state value. A value not listed keeps the view's
	 * current background, but the 2 dp padding is applied in every case.
	 */
	private void setAuditStateBackground(int state, TextView textView) {
		switch (state) {
		case -1:
			textView.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
			break;
		case 0:
			textView.setBackgroundResource(R.drawable.approval_fragment_item_approval_submitted_bg);
			break;
		case 3:
			textView.setBackgroundResource(R.drawable.approval_fragment_item_approval_reconsider_bg);
			break;
		case 1:
			textView.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
			break;
		case 4:
			textView.setBackgroundResource(R.drawable.approval_fragment_item_approval_waiting_to_submit_bg);
			break;
		case -2: //-2未审批
			textView.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
			break;
		case 2:
		case 5:
			textView.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
			break;
		case 7:
			textView.setBackgroundResource(R.drawable.approval_fragment_item_approval_timely_reservation_bg);
			break;
		}
		int padding = DensityUtils.dip2px(this,2);
		textView.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Entry to the page-building chain once the info view exists. With menus, pages are built
	 * starting from the first one. With none, the pager is set up with the info page alone.
	 */
	protected void initMenuPages() {
		if (pageMenus.size() > 0) {
			// 显示menuslayout
			menusLayout.setVisibility(View.VISIBLE);

			// 加载第一个menu
			loadFirstMenuPage();
		} else {
			// 设置ViewPager
			setupPager();
		}

	}

	/**
	 * Each of these loaders takes one menu by position and tags it with the slot key that count
	 * updates look up. They run in sequence because setPageView starts the next one.
	 */
	private void loadFirstMenuPage() {
		Menu menu = pageMenus.get(0);

		loadMenuPage(menu, "onePageView", 1);
	}

	protected void loadSecondMenuPage() {

		Menu menu = pageMenus.get(1);

		loadMenuPage(menu, "twoPageView", 2);
	}

	protected void loadThirdMenuPage() {
		Menu menu = pageMenus.get(2);

		loadMenuPage(menu, "threePageView", 3);
	}

	protected void loadFourthMenuPage() {
		Menu menu = pageMenus.get(3);

		loadMenuPage(menu, "fourPageView", 4);
	}

	/**
	 * 加载目标menu的内容
	 * 
	 * @param menu
	 * @param viewPagerType
	 * @param pageNumber
	 */
	private void loadMenuPage(Menu menu, String viewPagerType,
			int pageNumber) {
		// 记录目标view的类型
		menuPageViewTypes.put(menu.getMenuName(), viewPagerType);

		// Names starting with "e__" go straight to the asynchronous custom list. Other names are
		// dispatched by loadMenuView, which also sends unknown names to the custom list.
		if (menu.getMenuName().startsWith("e__")) {
			loadCustomPage(menu.getMenuName(), pageNumber);
		} else {
			loadMenuView(menu.getMenuName(), pageNumber);
		}
	}

	/**
	 * 加载自定义页面
	 * 
	 * @param menuName
	 * @param pageNumber
	 */
	private void loadCustomPage(String menuName, final int pageNumber) {

		// Builds a generic list for a menu and continues the chain from the widget's response
		// callback, so later pages are built only after this list has answered.
		String criteria = "";

		// 获取其查询criteria
		String tempCriteria = showMenuCriteria.get(menuName);
		criteria = formatQuery(tempCriteria);

		ContactListWidget adapter = new ContactListWidget(this, criteria, menuName,
				null);

		adapter.onResponse(new ViewClickListener() {
			@Override
			public void onViewClick(View view) {
				setPageView(pageNumber, view);
			}
		});

	}

	/**
	 * Fills the account id into a criteria template. Example: "accountId='%s'" with id A1 gives
	 * "accountId='A1'". A null or empty template gives an empty criteria.
	 */
	private String formatQuery(String tempCriteria) {
		String criteria;
		if ((!StringUtils2.isEmpty(tempCriteria))) {

			criteria = String.format(tempCriteria, accountId);
		} else {
			criteria = "";
		}
		return criteria;
	}

	/**
	 * 加载菜单子页面View
	 * 
	 * @param menuName
	 * 
	 * @param pageNumber
	 */
	private void loadMenuView(String menuName, int pageNumber) {
		// Built-in menu names have their own list builders, whose views are ready at once, so the
		// chain continues immediately through setPageView. Any other name is delegated to the
		// asynchronous custom loader, which calls setPageView itself; that is why this branch
		// returns early.
		View pageView = null;
		if ("Contact".equals(menuName)) {
			pageView = buildContactView(menuName);
		} else if ("Activity".equals(menuName)) {
			pageView = buildActivityView(menuName);
		} else if ("Task".equals(menuName)) {
			pageView = buildTaskView(menuName);
		} else if ("Approval".equals(menuName)) {
			pageView = buildApprovalView(menuName);
		} else if ("Attachment".equals(menuName)) {
			pageView = buildAttachmentView(menuName);
		} else if ("Account".equals(menuName)) {
			pageView = buildAccountView(menuName);
		} else if ("ProgressAxis".equals(menuName)) {
			pageView = buildProgressAxisView(menuName);
		} else {
			// 自定义页面
			// 获取其查询criteria
			loadCustomPage(menuName, pageNumber);
			return;
		}

		setPageView(pageNumber, pageView);
	}

	/**
	 * Stores a built page in its slot and then either loads the next menu or finishes with
	 * setupPager. Example: with three menus, page 1 loads page 2, page 2 loads page 3, and page 3
	 * finds no fourth menu and sets up the pager. A fifth or later menu is never built here; it is
	 * reached through the more tab.
	 */
	private void setPageView(int pageNumber, View pageView) {
		if (pageNumber == 1) {
			firstPageView = pageView;
			if (pageMenus.size() > 1) {
				loadSecondMenuPage();
			} else {
				// 加载ViewPager
				setupPager();
			}
		} else if (pageNumber == 2) {
			secondPageView = pageView;
			if (pageMenus.size() > 2) {
				loadThirdMenuPage();
			} else {
				// 加载ViewPager
				setupPager();
			}
		} else if (pageNumber == 3) {
			thirdPageView = pageView;
			if (pageMenus.size() > 3) {
				loadFourthMenuPage();
			} else {
				// 加载ViewPager
				setupPager();
			}
		} else if (pageNumber == 4) {
			fourthPageView = pageView;
			setupPager();
		}
	}

	/**
	 * Synchronous variant used when a single page is rebuilt. A menu without a criteria template
	 * shows a no-data tip instead of a list, and the returned view is the tip TextView itself.
	 */
	private View buildCustomView(String entityName) {
		View pageView;

		String criteria = "";

		// 获取其查询criteria
		String tempCriteria = showMenuCriteria.get(entityName);
		if (tempCriteria == null) {
			LayoutInflater flater = LayoutInflater.from(this);
			View criteriaView = flater.inflate(	R.layout.page_no_data_tips, null);
			TextView textView = (TextView) criteriaView.findViewById(R.id.page_no_data_remind);
			pageView = textView;
			textView.setText(LanguageManager.translate("temporarilyNoData"));
		} else {
			criteria = String.format(tempCriteria, accountId);
			ContactListWidget contactListWidget = new ContactListWidget(this,
					criteria, entityName, null);
			initPageView(contactListWidget);
			pageView = contactListWidget.createView();
		}
		return pageView;
	}

	/**
	 * Contact list filtered by the menu's criteria. An empty criteria is passed when the menu has
	 * no template.
	 */
	private View buildContactView(String menuName) {

		String criteria = "";

		// 获取其查询criteria
		String tempCriteria = showMenuCriteria.get(menuName);
		criteria = formatQuery(tempCriteria);

		AccountContactListView2 contactListView = new AccountContactListView2(
				this, criteria, menuName);

		initPageView(contactListView);

		return contactListView.createView();
	}

	/**
	 * Related-account list. It is not passed through initPageView, so skipPageSelect is neither
	 * applied to it nor reset by it.
	 */
	private View buildAccountView(String menuName) {
		String criteria = "";

		// 获取其查询criteria
		String tempCriteria = showMenuCriteria.get(menuName);
		criteria = formatQuery(tempCriteria);

		AccountContactListView accountListView = new AccountContactListView(
				this, criteria, menuName);

		return accountListView.createView();
	}

	/**
	 * The tab receives the pager as well as the axis loaded by loadProgressAxis.
	 */
	private View buildProgressAxisView(String menuName) {
		ProgressAxisTab progressAxisTab = new ProgressAxisTab(this, "",
				menuName, viewPager);
		progressAxisTab.setAxisData(progressAxis);
		return progressAxisTab.createView();
	}

	private View buildAttachmentView(String menuName) {
		// Attachments of this account match any of three conditions: they belong to one of its
		// activities, to one of its approvals, or to the account itself. All three %s markers take
		// the account id.
		String criteria = String
				.format(" (exists Activity[activityId=^.objectId and accountId='%s']) "
						+ "  or (exists Approval[approvalId=^.objectId and accountId='%s']) "
						+ "or (objectId = '%s') ", accountId,
						accountId, accountId);
		recordListView = new AccountAttachmentTab(this, criteria, menuName,
				accountId, true);
		return recordListView.createView();
	}

	private View buildApprovalView(String menuName) {
		String criteria;
		// Approvals of this account, newest first.
		criteria = String.format(" accountId='%s' order by createdOn desc ",
				accountId);
		approvalListView = new AccountContactEventPage(this, criteria, menuName);

		initPageView(approvalListView);

		return approvalListView.createView();
	}

	/**
	 * %1$s reuses the single account-id argument for both accountId and relateId, so events linked
	 * either way appear. The system type codes in the exclusion list are left out, among them code
	 * 4, which buildTaskView lists instead.
	 */
	private View buildActivityView(String menuName) {
		String criteria;
		// systemTypeCode
		criteria = String
				.format("(1=1) and (accountId='%1$s' or relateId='%1$s') and  {(systemTypeCode not in (3,4,5,6) )}  order by createdOn desc ",
						accountId);

		activityListView = new ContactEventListWidget(this, criteria, menuName);

		initPageView(activityListView);
		return activityListView.createView();
	}

	/**
	 * Uses the same account filter as the activity list, restricted to systemTypeCode 4.
	 */
	private View buildTaskView(String menuName) {
		String criteria;
		// systemTypeCode
		criteria = String
				.format("(1=1) and (accountId='%1$s' or relateId='%1$s') and systemTypeCode=4  order by createdOn desc ",
						accountId);

		AccountEventListWidget adapter = new AccountEventListWidget(this,
				criteria, menuName);
		initPageView(adapter);

		return adapter.createView();
	}

	/**
	 * Hands skipPageSelect to the adapter and then resets it, so a false value set by onResume
	 * affects only the first adapter built after it.
	 */
	private void initPageView(BaseListAdapter adapter) {
		adapter.setEnabled(skipPageSelect);
		skipPageSelect = true;
	}

	/**
	 * 初始化ViewPager
	 */
	private void setupPager() {
		// Page 0 is the info layout, and the menu views follow in order. pageViews is appended to,
		// not cleared, so any caller that rebuilds the pager must clear it first, as assignRecord
		// does.
		pageViews.add(infoPageView);

		// 根据菜单栏，填充其余页面
		if (pageMenus.size() > 0) {
			// 显示menuslayout
			menusLayout.setVisibility(View.VISIBLE);

			// Tab one shows the first menu, tab two the second and tab three the third. Each tab
			// is tagged with the menu name that tab clicks copy into lastEntityName. Example:
			// menus Contact and Activity give pages [info, Contact, Activity] and pageMenuNames
			// [Contact, Activity].
			for (int i = 1; i <= pageMenus.size(); i++) {
				switch (i) {
				case 1: {
					oneMenuLayout.setVisibility(View.VISIBLE);
					activitiesLabel.setText(pageMenus.get(0).getMenuLabel());
					activitiesButton.setTag(pageMenus.get(0).getMenuName());
					pageMenuNames.add(pageMenus.get(0).getMenuName());
					pageViews.add(firstPageView);
					break;
				}
				case 2: {
					twoMenuLayout.setVisibility(View.VISIBLE);
					contactsLabel.setText(pageMenus.get(1).getMenuLabel());
					contactsButton.setTag(pageMenus.get(1).getMenuName());
					pageMenuNames.add(pageMenus.get(1).getMenuName());
					pageViews.add(secondPageView);
					break;
				}
				case 3: {
					threeMenuLayout.setVisibility(View.VISIBLE);
					fileTitle.setText(pageMenus.get(2).getMenuLabel());
					fileButton.setTag(pageMenus.get(2).getMenuName());
					pageMenuNames.add(pageMenus.get(2).getMenuName());
					pageViews.add(thirdPageView);
					break;
				}
				// The fourth menu fills page 4 but is not added to pageMenuNames, so it also
				// appears in the overflow list. Its label replaces the more title only when there
				// are exactly four menus.
				case 4: {
					fourMenuLayout.setVisibility(View.VISIBLE);
					if (pageMenus.size() == 4) {
						moreTitle.setText(pageMenus.get(3).getMenuLabel());
					}
					pageViews.add((fourthPageView));
					break;
				}

				default:
					break;
				}
			}
		}

		PageViewAdapter pageViewAdapter = new PageViewAdapter(pageViews);
		viewPager.setAdapter(pageViewAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// A restart can select a page through the currentViewPagerIndex extra. Otherwise the info
		// page is shown.
		if (getIntent().hasExtra("currentViewPagerIndex")) {
			viewPager.setCurrentItem(getIntent().getIntExtra(
					"currentViewPagerIndex", 0));
		} else {
			viewPager.setCurrentItem(0);
		}

		// 取消菊花
		DialogUtils.dismissLoading();

	}

	private void highlightTab(TextView tabTitle, TextView tabNumber,
			ImageView tabImage, Integer drawableResId) {
		// Resets every tab label and number to the idle grey, non-bold style, then marks the given
		// title and number in the accent colour and bold. Null arguments leave all tabs idle, as
		// for the info page.
		titleLayout
				.setBackgroundResource(R.color.dark_gray_bg);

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
	 * Serves a fixed list of prebuilt views. The views themselves are the page keys, so
	 * isViewFromObject compares identity.
	 */
	class PageViewAdapter extends PagerAdapter {
		List<View> viewsAdapter = null;

		public PageViewAdapter(List<View> views) {
			if (views == null || views.size() == 0) {
				LogUtils.d("CustomizedPageAdapter", "Init error, no views!");
			} else {
				viewsAdapter = views;
			}
		}

		@Override
		public int getCount() {
			return viewsAdapter.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewsAdapter.get(position);

			// Adds the prebuilt view to the container as it is. destroyItem removes the same
			// instance, so the views stay in the list and are reused when the user pages back.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewsAdapter.get(position));
		}

		// 始终返回POSITION_NONE，重新设置Adapter后页面全部重建
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Maps each tab button to its pager page: home 0, tab one 1, tab two 2, tab three 3, more 4.
	 * Tabs one and three also set refreshType for the list refresh callbacks. Tabs one to three
	 * remember their menu name in lastEntityName.
	 */
	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view.equals(homeButton)) {

				switchPage(view, false, 0);

			} else if (view.equals(activitiesButton)) {

				refreshType = "eventList";
				switchPage(view, false, 1);
				lastEntityName = (String) view.getTag();
			} else if (view.equals(contactsButton)) {

				switchPage(view, false, 2);
				lastEntityName = (String) view.getTag();
			} else if (view.equals(fileButton)) {

				refreshType = "fileList";
				switchPage(view, false, 3);
				lastEntityName = (String) view.getTag();
			} else if (view.equals(moreButton)) {
				switchPage(view, true, 4);
			}
		}
	}

	/**
	 * b is true only for the more tab. A normal tab clears the overflow state and, with more than
	 * four menus, resets the more tab to its generic title and icon. The more tab switches to page
	 * 4 directly when there are at most four menus. Otherwise it opens the overflow list and
	 * leaves paging to the chosen item.
	 */
	private void switchPage(View view, boolean b, int i) {
		if (!b) {
			menuOverflowActive = false;
			if (currentPageIndex != i) {
				currentPageIndex = i;
				viewPager.setCurrentItem(currentPageIndex);
				if (pageMenus.size() > 4) {
					moreNumberIcon.setVisibility(View.VISIBLE);
					moreNumber.setVisibility(View.GONE);
					moreTitle.setText(LanguageManager.translate("menu.more"));
				}
			}
		} else {
			if (pageMenus.size() <= 4) {
				menuOverflowActive = false;
				if (currentPageIndex != i) {
					currentPageIndex = i;
					viewPager.setCurrentItem(currentPageIndex);
				}
			} else {
				showOverflowMenu(view);
			}
		}
	}

	/**
	 * Decides what a tap on the audit banner does. A record whose recordCurrState is 4, or one
	 * with neither state nor step and no history entries, gets the flow picker. Otherwise the
	 * stored history opens in the list page with request 3110, and an OK result from that page
	 * reloads the banner.
	 */
	private void openAuditFlow(View view) {
		try {
			JSONObject resultJson = new JSONObject(auditHistoryJson);
			JSONArray arr = resultJson.getJSONArray("histories");
			if (!resultJson.isNull("recordCurrState") && resultJson.getInt("recordCurrState") == 4) {
				showAuditFlowPicker(view);
			} else if ((resultJson.isNull("recordCurrState") && resultJson.isNull("recordCurrStep"))
					&& (arr.isNull(0) || (arr != null && arr.length() < 1))) {
				showAuditFlowPicker(view);
			} else {
				Intent intent = new Intent(this,
						GenericAuditFlowListActivity.class);
				intent.putExtra("recordId", accountId);
				intent.putExtra("entityName", "Account");
				intent.putExtra("auditFlowResponse", auditHistoryJson);
				startActivityForResult(intent, 3110);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the flows available for this account as a map under "success" from flow id to flow
	 * name, and lists the names. A reply without a success key does nothing. An empty or missing
	 * map shows the not-set dialog.
	 */
	private void showAuditFlowPicker(final View anchorView) {
		RequestParams params = new RequestParams();
		params.put("entity", "Account");
		params.put("recordId", accountId);
		HttpUtils.request("mobileAudit/getAuditFlowsWithTips", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ConfirmDialog.showQuickActionList(
									AccountHomePageActivity.this,
									JsonUtils.getErrorMessage(response), LanguageManager
											.translate("btnConfirm"),
									20, null);
						} else if (JsonUtils.hasKey(response, "success")) {
							HashMap<String, HashMap<String, String>> map = JsonUtils
									.fromJson(
											response,
											new TypeToken<HashMap<String, HashMap<String, String>>>() {
											});
							auditFlowMap = map.get("success");
							if (auditFlowMap != null && auditFlowMap.size() > 0) {
								auditFlowNames = new ArrayList<String>();
								for (String key : auditFlowMap.keySet()) {
									auditFlowNames.add(auditFlowMap.get(key));
								}
								QuickActionPopup2
										.showWithTitle(
												anchorView.getContext(),
												anchorView,
												auditFlowNames,
												LanguageManager
														.translate("pleaseSelectAuditFlow"),
												new ItemClickListener() {
													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View item,
															int position,
															long id) {
														// tag is the flow name at the tapped position.
														String tag = auditFlowNames
																.get(position);
														RequestParams params = new RequestParams();
														params.put("recordId",
																accountId);
														// The flow id is found again by name. With duplicate
														// names, the last matching key in iteration order is
														// sent, because the loop does not stop at the first
														// match.
														for (String key : auditFlowMap
																.keySet()) {
															if (tag.equals(auditFlowMap
																	.get(key))) {
																params.put(
																		"flowId",
																		key);
															}
														}
														submitAuditFlow(params);
													}
												});
							} else {
								ConfirmDialog
										.showQuickActionList(AccountHomePageActivity.this,
												LanguageManager
														.translate("notSetFlow"),
												LanguageManager
														.translate("btnConfirm"),
												20, null);
							}
						}
					}
				});
	}

	private void submitAuditFlow(RequestParams params) {
		HttpUtils.request("mobileAudit/submit", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(AccountHomePageActivity.this,
							JsonUtils.getErrorMessage(response));
				} else {
					ToastUtils.showToast(AccountHomePageActivity.this,
							LanguageManager.translate("auditFlowSubmitSuccess"));
					// Clears the banner container and reloads the histories so the banner reflects
					// the submitted flow.
					auditResultLayout.removeAllViews();
					loadAuditHistories();
				}
			}
		});
	}

	private void showCreateMenu(View v) {
		// Builds the create popup. Server-defined record menus are used as given. Without them, a
		// default list is built from three groups, each opened by a splitter entry: activity
		// types, approval types, and one entry per related-item label.
		quickMenus = new ArrayList<RecordMenu>();

		// 使用自定义快速新建
		if (recordMenus != null && recordMenus.size() > 0) {
			quickMenus.addAll(recordMenus);
		} else {
			RecordMenu freshSplitter = new RecordMenu("freshSplitter", "0",
					true);
			quickMenus.add(freshSplitter);

			quickMenus.add(new RecordMenu(LanguageManager
					.translate("activityTypePhone"), "fresh", false));
			quickMenus.add(new RecordMenu(LanguageManager
					.translate("activityTypeVisit"), "fresh", false));
			quickMenus.add(new RecordMenu(LanguageManager
					.translate("activityTypeOnlineCommunication"), "fresh", false));
			quickMenus.add(new RecordMenu(LanguageManager
					.translate("activityTypeEmail"), "fresh", false));
			quickMenus.add(new RecordMenu(LanguageManager
					.translate("activityTypeOther"), "fresh", false));

			RecordMenu approvalSplitter = new RecordMenu("approvalSplitter",
					"0", true);
			quickMenus.add(approvalSplitter);

			quickMenus.add(new RecordMenu(LanguageManager
					.translate("generalApproval"), "approval", false));
			quickMenus.add(new RecordMenu(LanguageManager
					.translate("costApproval"), "approval", false));
			quickMenus.add(new RecordMenu(LanguageManager
					.translate("quoteApproval"), "approval", false));
			quickMenus.add(new RecordMenu(LanguageManager
					.translate("contractApproval"), "approval", false));

			RecordMenu otherSplitter = new RecordMenu("otherSplitter", "0",
					true);
			quickMenus.add(otherSplitter);

			// 自定义相关内容
			if (relateItemsMap != null) {
				Set<String> relates = relateItemsMap.keySet();
				for (String key : relates) {
					// 添加快速新建选项
					quickMenus.add(new RecordMenu(key, "korrelat", false));
				}
			}
		}

		QuickActionPopup2.showMenu(v.getContext(), v,
				quickMenus, new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						final String activityName = findEntityType(quickMenus,
								view.getTag());

						RequestParams params = new RequestParams();
						params.put("id", accountId);
						params.put("relateEntity", activityName);

						// Every choice first goes through the server's createRelate check. A
						// non-JSON reply, or an error without a message, shows a generic failure
						// toast. An error with a message shows it in a dialog. Only a reply
						// without error continues to onCreateMenuSelected with the tapped view.
						HttpUtils.request("mobileCheck/createRelate", params,
								new WiseResponseHandler() {
									@Override
									public void onSuccess(String response) {
										LogUtils.d("createRelate", response);
										if (!JsonUtils.isJson(response)) {
											Toast
													.makeText(
															AccountHomePageActivity.this,
															LanguageManager
																	.translate("requestDataFailed"),
															Toast.LENGTH_SHORT)
													.show();
										} else {
											if (JsonUtils.isError(response)) {
												if (!"".equals(JsonUtils
														.getErrorMessage(response))) {
													ConfirmDialog
															.showQuickActionCancelable(
																	AccountHomePageActivity.this,
																	JsonUtils
																			.getErrorMessage(response),
																	LanguageManager
																			.translate("understand"),
																	20, false,
																	null).show();
												} else {
													Toast
															.makeText(
																	AccountHomePageActivity.this,
																	LanguageManager
																			.translate("requestDataFailed"),
																	Toast.LENGTH_SHORT)
															.show();

												}
											} else {
												onCreateMenuSelected(view);
											}
										}
									}
								});

					}
				});

	}

	/**
	 * Dispatches a create choice by comparing the tapped tag with translated labels, so an entry
	 * matches only when its text equals the current translation. The first chain maps activity
	 * labels to event type codes and approval labels to approval types, then falls back to server
	 * record menus of the "fresh" group. The contact, file and related-item checks that follow are
	 * separate if statements and run whatever the chain matched.
	 */
	private void onCreateMenuSelected(View v) {
		if (v.getTag().equals(
				LanguageManager.translate("activityTypePhone"))) {
			openActivityList(
					1,
					LanguageManager
							.translate("activityTypePhone"),
					"", false);
		} else if (v.getTag().equals(
				LanguageManager.translate("activityTypeVisit"))) {
			openActivityList(
					2,
					LanguageManager
							.translate("activityTypeVisit"),
					"", false);
		} else if (v.getTag().equals(
				LanguageManager.translate("activityTypeTask"))) {
			openActivityList(
					4,
					LanguageManager
							.translate("activityTypeTask"),
					"", true);
		} else if (v.getTag().equals(
				LanguageManager.translate("activityTypeOther"))) {
			openActivityList(
					7,
					LanguageManager
							.translate("activityTypeOther"),
					"", false);
		} else if (v.getTag().equals(
				LanguageManager.translate("activityTypeOnlineCommunication"))) {
			openActivityList(
					8,
					LanguageManager
							.translate("activityTypeOnlineCommunication"),
					"", false);
		} else if (v.getTag().equals(
				LanguageManager.translate("activityTypeEmail"))) {
			openActivityList(
					9,
					LanguageManager
							.translate("activityTypeEmail"),
					"", false);
		} else if (v.getTag().equals(
				LanguageManager.translate("generalApproval"))) {
			openApprovalCreate(1);
		} else if (v.getTag().equals(
				LanguageManager.translate("leaveApproval"))) {
			openApprovalCreate(2);
		} else if (v.getTag().equals(
				LanguageManager.translate("overtimeApproval"))) {
			openApprovalCreate(3);
		} else if (v
				.getTag()
				.equals(LanguageManager
						.translate("businessTravelApproval"))) {
			openApprovalCreate(4);
		} else if (v.getTag().equals(
				LanguageManager.translate("costApproval"))) {
			openApprovalCreate(5);
		} else if (v.getTag().equals(
				LanguageManager.translate("quoteApproval"))) {
			openApprovalCreate(6);
		} else if (v.getTag().equals(
				LanguageManager.translate("contractApproval"))) {
			openApprovalCreate(7);
		} else {
			for (RecordMenu menu : recordMenus) {
				if (!menu.isParent()
						&& v.getTag().equals(menu.getMenuLabel())) {
					// 快速新建的
					if ("fresh".equals(menu.getParentId())) {
						// A custom quick-create item opens the activity page with the type code
						// carried by the menu.
						openActivityList(menu.getEventTypeCode(),
								menu.getMenuLabel(), "", false);
					}
				}
			}
		}

		if (v.getTag().equals(
				LanguageManager.translate("contact"))) {

			// Contact creation reuses request 2060. On return, that code shows the contact tab and
			// reloads workflows.
			if (canCreateContact) {
				lastEntityName = "Contact";

				Intent cIntent = new Intent(this, ContactDetailActivity.class);
				cIntent.putExtra("accountId", accountId);
				cIntent.putExtra("accountName", accountName);
				cIntent.putExtra("pageStatus", "NEWPAGE");
				cIntent.putExtra("pageEdit", "contactNewEdit");
				startActivityForResult(cIntent, 2060);
				ActivityTransitions.enter(this);
			} else {
				ToastUtils.showToast(this, LanguageManager
						.translate("noPrivilegeOperation"));
			}
		}

		if (v.getTag().equals(LanguageManager.translate("file"))) {

			lastEntityName = "Attachment";

			// A file picked for upload returns result 1005, which onActivityResult answers by
			// rebuilding the Attachment tab.
			Intent intent = new Intent(this, LocalFilesActivity.class);
			intent.putExtra("attachParam", "viewGraphAttach");
			intent.putExtra("activityId", accountId);
			intent.putExtra("createdBy", WiseApplication.getUserId());
			startActivityForResult(intent, 2070);

		}

		if (recordMenus != null && recordMenus.size() > 0) {
			for (RecordMenu menu : recordMenus) {
				// Server related items skip the contact entry, which is handled above, and are
				// opened with the menu id as the entity name. Without server menus, the relate
				// map's value supplies the entity name.
				if (!menu.isParent()
						&& "korrelat".equals(menu.getParentId())
						&& !menu.getMenuLabel().equals(
								LanguageManager.translate("contact"))
						&& v.getTag().equals(menu.getMenuLabel())) {
					openRelatedCreate(menu.getMenuId());
				}
			}
		} else {
			if (relateItemsMap != null) {
				Set<String> relates = relateItemsMap.keySet();
				for (String key : relates) {
					if (!key.equals(LanguageManager.translate("contact"))) {
						if (v.getTag().equals(key)) {
							String entityName = relateItemsMap.get(key);
							openRelatedCreate(entityName);
						}
					}
				}
			}
		}
	}

	private void openRelatedCreate(String entityName) {
		// Prefill for a related create. Each account-reference field of the entity gets the
		// account id under the "-value" key and the account name under the bare key. Example:
		// field accountId, id A1 and name Alpha give {accountId-value: A1, accountId: Alpha}.
		Map<String, Object> entityData = new HashMap<String, Object>();
		if (!"".equals(accountId) && accountId != null) {
			if (referenceFieldNameMap.containsKey(entityName)) {
				List<String> list = referenceFieldNameMap.get(entityName);
				for (String field : list) {
					entityData.put(field + "-value", accountId);
					entityData.put(field, accountName);
				}
			}
		}
		SerializableMap initData = new SerializableMap();
		initData.setMap(entityData);

		// Creating another account needs canCreateAccount and opens the composite create page
		// linked to this account. Every other entity opens the generic create page with request
		// 9999.
		if ("Account".equals(entityName)) {
			if (canCreateAccount) {
				Intent cIntent = new Intent(this,
						AccountContactCompositeCreateActivity.class);
				cIntent.putExtra("pageStatus", "NEWPAGE");
				cIntent.putExtra("initFormWithDataFlag", "true");// 是否初始化表单
																// 如果为true,则其下必须跟着相关数据
				cIntent.putExtra("initFormLinkedAccountFlag", "true");
				cIntent.putExtra("relativeId", accountId);
				Bundle bundle = new Bundle();
				bundle.putSerializable("initData", initData);
				cIntent.putExtras(bundle);
				startActivityForResult(cIntent, 2017);

				ActivityTransitions.enter(this);

			} else {
				ToastUtils.showToast(this, LanguageManager
						.translate("noPrivilegeOperation"));
			}
		} else {
			Intent i = new Intent(this, GenericActivity.class);
			i.putExtra("entityName", entityName);
			// relativeId即客户的id
			i.putExtra("relativeId", accountId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("entityData", initData);
			i.putExtras(bundle);
			i.putExtra("pageStatus", "NEWPAGE");
			startActivityForResult(i, 9999);

		}

	}

	private void openActivityList(final int code, final String label,
			final String preStrActivity, final boolean isTask) {

		// Tasks are gated by canCreateTask and other activities by canCreateActivity. Before
		// anything is created, the server is asked for an open to-do event of this user on this
		// account.
		if ((canCreateActivity && (!isTask)) || (isTask && canCreateTask)) {
			RequestParams parms = new RequestParams();
			parms.put("accountId", accountId);
			parms.put("userId", WiseApplication.getUserId());
			HttpUtils.request("mobileApp/queryToDoEvent", parms,
					new WiseResponseHandler() {
						@Override
						public void onSuccess(String response) {
							if (JsonUtils.isError(response)) {
								Toast.makeText(AccountHomePageActivity.this,
										JsonUtils.getError(response, ""),
										Toast.LENGTH_SHORT).show();
							} else {
								Gson gson = new Gson();
								Map<String, String> result = gson
										.fromJson(
												response,
												new TypeToken<Map<String, String>>() {
												}.getType());
								final String activityId = result
										.get("activityId");
								// For non-task types, an existing to-do offers a choice: confirm
								// edits that event, and cancel creates a new one. Tasks, and
								// accounts without a to-do, go straight to the create page.
								if (!TextUtils.isEmpty(activityId)
										&& code != 4) {
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											AccountHomePageActivity.this);
									dialog.setTitle(LanguageManager
											.translate("tips"));
									dialog.setMessage(LanguageManager
											.translate("currentCustomerHasATodoRecordEndOrNot"));
									dialog.setPositiveButton(LanguageManager
											.translate("btnConfirm"),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// The to-do edit page is started without a result
													// request. On return, onResume rebuilds the tab
													// named by lastEntityName.
													lastEntityName = "Activity";

													Intent intent = new Intent(
															AccountHomePageActivity.this,
															EventEditActivity.class);
													intent.putExtra(
															"activityId",
															activityId);
													intent.putExtra("finished",
															"0");
													intent.putExtra(
															"isHomePager",
															true);
													startActivity(intent);
												}
											});
									dialog.setNeutralButton(
											LanguageManager
													.translate("btnCancel"),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													Intent intent = new Intent(
															AccountHomePageActivity.this,
															EventActivity.class);
													intent.putExtra(
															"systemTypeCode",
															code);
													intent.putExtra(
															"pageTransParam",
															"homePage");
													intent.putExtra(
															"accountId",
															accountId);
													intent.putExtra(
															"accountName",
															accountName);
													intent.putExtra(
															"menuLabel", label);
													if (preStrActivity != "") {
														intent.putExtra(
																"address",
																preStrActivity);
													}
													// The type code doubles as the request code. When
													// the event page returns result 1010 with a
													// systemTypeCode extra, onActivityResult uses that
													// code to pick the tab to rebuild.
													startActivityForResult(
															intent, code);
													ActivityTransitions
															.enter(AccountHomePageActivity.this);
												}

											});
									dialog.create().show();

								} else {
									if (code == 4)
										lastEntityName = "Task";
									else
										lastEntityName = "Activity";

									Intent intent = new Intent(
											AccountHomePageActivity.this,
											EventActivity.class);
									intent.putExtra("systemTypeCode", code);
									intent.putExtra("pageTransParam",
											"homePage");
									intent.putExtra("accountId", accountId);
									intent.putExtra("accountName", accountName);
									intent.putExtra("menuLabel", label);
									if (preStrActivity != "") {
										intent.putExtra("address",
												preStrActivity);
									}
									startActivityForResult(intent, code);
									ActivityTransitions
											.enter(AccountHomePageActivity.this);
								}
							}
						}
					});
		} else {
			ToastUtils.showToast(this, LanguageManager
					.translate("noPrivilegeOperation"));
		}

	}

	private void openApprovalCreate(int code) {

		// The approval type code is also used as the request code. A return with result 4010
		// rebuilds the Approval tab.
		if (canCreateApproval) {
			lastEntityName = "Approavl";
			Intent intent = new Intent(this, NewApprovalActivity.class);
			intent.putExtra("approvalType", code);
			intent.putExtra("pageTransParam", "homePage");
			intent.putExtra("accountId", accountId);
			intent.putExtra("accountName", accountName);
			startActivityForResult(intent, code);
			ActivityTransitions.enter(this);
		} else {
			ToastUtils.showToast(this, LanguageManager
					.translate("noPrivilegeOperation"));
		}

	}

	/**
	 * Builds the header more list, using "------" entries as group separators. Edit and delete are
	 * always added, so the separator after them is too. Selections go to onFooterItemClick by
	 * label, where a separator matches nothing and does nothing.
	 */
	private void showMoreMenu(View v) {

		moreMenuItems = new ArrayList<String>();

		if (useComment) {
			moreMenuItems.add(LanguageManager.translate("comment"));
			moreMenuItems.add("------");
		}
		moreMenuItems.add(LanguageManager.translate("edit"));
		moreMenuItems.add(LanguageManager.translate("delete"));
		if (moreMenuItems.contains(LanguageManager.translate("edit"))
				|| moreMenuItems
						.contains(LanguageManager.translate("delete"))) {
			moreMenuItems.add("------");
		}
		// Assign is offered under canImportAccount, which is also the flag onFooterItemClick
		// checks before opening the assign picker.
		if (canImportAccount) {
			moreMenuItems.add(LanguageManager.translate("assign"));
		}
		if (canShareAccount) {
			moreMenuItems.add(LanguageManager.translate("share"));
		}
		if (moreMenuItems.contains(LanguageManager.translate("assign"))
				|| moreMenuItems.contains(LanguageManager.translate("share"))) {
			moreMenuItems.add("------");
		}
		moreMenuItems.add(LanguageManager
				.translate("customerOrganizationChart"));
		// The transfer entry, preceded by a separator, appears only when pools were loaded.
		if (highSeaNames != null && highSeaNames.size() > 0) {
			moreMenuItems.add("------");
			moreMenuItems.add(LanguageManager
					.translate("btnTransAccountPool"));
		}
		moreMenuItems.add(LanguageManager
				.translate("referenceToTheIM"));

		moreMenuItems.add(LanguageManager
				.translate("btnSendExpress"));

		QuickActionPopup2.showList(v.getContext(), v, moreMenuItems,
				null, new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View item,
							int position, long id) {
						final String value = moreMenuItems.get(position);
						onFooterItemClick(item, value);
					}
				});

	}

	private void openGenericCreate(String entityName) {
		// Builds the same prefill as openRelatedCreate but always opens the generic create page,
		// without a privilege check. The send-express item uses it with the Waybill entity.
		Map<String, Object> entityData = new HashMap<String, Object>();
		if (!"".equals(accountId) && accountId != null) {
			if (referenceFieldNameMap.containsKey(entityName)) {
				List<String> list = referenceFieldNameMap.get(entityName);
				for (String field : list) {
					entityData.put(field + "-value", accountId);
					entityData.put(field, accountName);
				}
			}
		}
		SerializableMap initData = new SerializableMap();
		initData.setMap(entityData);

		Intent i = new Intent(this, GenericActivity.class);
		i.putExtra("entityName", entityName);
		// relativeId即客户的id
		i.putExtra("relativeId", accountId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("entityData", initData);
		i.putExtras(bundle);
		i.putExtra("pageStatus", "NEWPAGE");
		startActivityForResult(i, 9999);

	}

	class HeaderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Dispatches header taps by view id to the audit banner, back, the create popup or the
			// more list.
			switch (view.getId()) {
			case R.id.account_home_page_activity_audit_flow_layout:
				openAuditFlow(view);
				break;
			case R.id.account_home_page_back_img:
				AccountHomePageActivity.this.finish();
				ActivityTransitions.exit(AccountHomePageActivity.this);
				if (backKeyFlag != null && "hideAppWindow".equals(backKeyFlag)) {
					VelnoRelCallReceiver
							.handleActivityBackPress(AccountHomePageActivity.this);
				}
				break;
			case R.id.account_home_page_activity_new_btn:
				showCreateMenu(view);
				break;
			case R.id.account_home_page_activity_more_btn:
				showMoreMenu(view);
				break;

			default:
				break;
			}
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Highlights the tab of the selected page and, for tabs one to three, records its menu
			// name as lastEntityName. Page 4 highlights the icon while its title is still the
			// generic more text, and highlights the number once a menu label has replaced it.
			switch (index) {
			case 0: {
				highlightTab(null, null, null,
						R.drawable.account_home_page_activity_account_wb);
				break;
			}
			case 1: {
				highlightTab(activitiesLabel, activitiesNumber, null,
						R.drawable.account_home_page_activity_contact_active_wb);
				lastEntityName = (String) activitiesButton.getTag();
				break;
			}
			case 2: {
				highlightTab(contactsLabel, contactsNumber, null,
						R.drawable.account_home_page_activity_contact_wb);
				lastEntityName = (String) contactsButton.getTag();
				break;
			}
			case 3: {
				highlightTab(fileTitle, fileNumber, null,
						R.drawable.account_home_page_activity_contact_file_wb);
				lastEntityName = (String) fileButton.getTag();
				break;
			}
			case 4: {
				if (LanguageManager.translate(
						"menu.more").equals(moreTitle.getText())) {
					highlightTab(moreTitle, moreNumberIcon, null,
							R.drawable.account_home_page_activity_contact_share_wb);
				} else {
					highlightTab(moreTitle, moreNumber, null,
							R.drawable.account_home_page_activity_contact_share_wb);
				}
				break;
			}

			default:
				break;
			}
			currentPageIndex = index;
		}

	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EmojiManager.getInstance().release(this);
		super.onDestroy();
		// Unregistering stops count events from reaching this destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers count events on the main thread. A count for the menu on page 4 passes its
	 * entity name, so that menu's own count is shown on the more tab. Otherwise the standard four
	 * positions are updated. The event's entity must already have a slot in menuPageViewTypes.
	 */
	public void onEventMainThread(CustomizableHomeNumber entity) {
		if (isVisible) {
			final String entityName = entity.getEntityName();
			if (menuPageViewTypes.get(entityName).equals("fourPageView")) {
				queryRecordCounts(pageMenus, entityName, entity);
			} else {
				queryRecordCounts(pageMenus, null, entity);
			}
		}
	}

	/**
	 * Fallback when the count request fails. It writes the event's own number to the tab its
	 * entity occupies, using the same more-tab rules as queryRecordCounts.
	 */
	private void updateMenuCount(final CustomizableHomeNumber entity) {
		final String entityName = entity.getEntityName();

		if (menuPageViewTypes.get(entityName).equals("onePageView")) {
			setCountText(activitiesNumber, entity.getDataNum());
		} else if (menuPageViewTypes.get(entityName).equals("twoPageView")) {
			setCountText(contactsNumber, entity.getDataNum());

		} else if (menuPageViewTypes.get(entityName).equals("threePageView")) {
			setCountText(fileNumber, entity.getDataNum());

		} else if (menuPageViewTypes.get(entityName).equals("fourPageView")) {
			if (pageMenus.size() <= 4) {
				moreNumberIcon.setVisibility(View.GONE);
				moreNumber.setVisibility(View.VISIBLE);
				moreNumber.setText(entity.getDataNum() + "");
			} else {
				if (menuOverflowActive) {
					moreNumberIcon.setVisibility(View.GONE);
					moreNumber.setVisibility(View.VISIBLE);
					moreNumber.setText(entity.getDataNum() + "");
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	/**
	 * 设置TextView
	 * 
	 * @param view
	 * @param value
	 */
	private void setCountText(TextView view, int value) {
		view.setText(value + "");
	}

	/**
	 * Opens the edit page without a result request, so nothing here is refreshed when that page
	 * closes. The footer edit item uses request 2050 instead.
	 */
	public void edit(View v) {
		Intent i = new Intent(this, AccountDetailActivity.class);
		i.putExtra("pageStatus", "EDITPAGE");
		i.putExtra("accountId", accountId);
		startActivity(i);
	}

	/**
	 * Deletion runs only after the confirm dialog's positive button is pressed.
	 */
	private void confirmDelete() {
		View.OnClickListener confirmListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteAccount();
			}
		};

		DialogUtils.showConfirmDialog(this,
				LanguageManager
						.translate("sureDeleteThisRecord"),
				null, confirmListener).show();
	}

	private void assignRecord(String owningUser,
			boolean sendMessage, String relationShareEntities,
			String relationAssignEntities) {
		// Assigns this account to owningUser. relationAssignEntities is always sent, and
		// relationShareEntities only when it is non-empty.
		RequestParams requestParams = new RequestParams();
		requestParams.put("ids", accountId);
		requestParams.put("entity", "Account");
		requestParams.put("owningUser", owningUser);
		requestParams.put("sendMessage", Boolean.valueOf(sendMessage));
		requestParams.put("relationAssignEntities",
				relationAssignEntities);
		if (relationShareEntities != null && !"".equals(relationShareEntities)) {
			requestParams.put("relationShareEntities", relationShareEntities);
		}

		HttpUtils.request("mobileApp/assign", requestParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.log("AsyncHttpClient", response);

							
							if (JsonUtils.isError(response)) {
								Toast.makeText(AccountHomePageActivity.this,
										JsonUtils.getError(response, ""),
										Toast.LENGTH_SHORT).show();
							} else {
								// Clearing the pages lets the reload chain append a new set in
								// setupPager.
								if (pageViews != null)
									pageViews.clear();
								else
									pageViews = new ArrayList<View>();

								Toast
										.makeText(
												AccountHomePageActivity.this,
												LanguageManager
														.translateWithFallback(
																"assign",
																"success"),
												Toast.LENGTH_SHORT).show();
								// needsRefresh hides layout error toasts until the new info view
								// arrives. skipAuditReload keeps the audit banner from reloading
								// during this refresh.
								needsRefresh = true;
								if (useAuditFlow) {
									skipAuditReload = true;
								}
								reloadAll();
							}
						
					}
				});
	}

	private void shareRecord(String owningUser,
			boolean sendMessage, String relationShareEntities) {
		// Sharing changes nothing shown on this screen, so success only shows a toast and nothing
		// is reloaded.
		RequestParams requestParams = new RequestParams();
		requestParams.put("ids", accountId);
		requestParams.put("entity", "Account");
		requestParams.put("owningUser", owningUser);
		requestParams.put("sendMessage", Boolean.valueOf(sendMessage));
		requestParams.put("relationShareEntities", relationShareEntities);
		HttpUtils.request("mobileApp/shareRecord", requestParams,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						LogUtils.log("AsyncHttpClient", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast
									.makeText(
											AccountHomePageActivity.this,
											LanguageManager
													.translateWithFallback(
															"share", "success"),
											Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	private void deleteAccount() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("entityId", accountId);
		HttpUtils.request("mobileApp/delete", requestParams,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						LogUtils.log("AsyncHttpClient", response);
						// A non-JSON reply counts as a failed request and keeps the screen open.
						if (!JsonUtils.isJson(response)) {
							Toast
									.makeText(
											AccountHomePageActivity.this,
											LanguageManager
													.translate("requestDataFailed"),
											Toast.LENGTH_SHORT).show();
						} else {
							if (JsonUtils.isError(response)) {
								ToastUtils.showToast(
										AccountHomePageActivity.this,
										JsonUtils.getError(response, ""));
							} else {
								Toast
										.makeText(
												AccountHomePageActivity.this,
												LanguageManager
														.translateWithFallback(
																"delete",
																"success"),
												Toast.LENGTH_SHORT).show();
								// Result 2011 tells the caller the account was deleted, and then
								// this screen closes.
								Intent intent = new Intent();
								setResult(2011, intent);

								finish();
								ActivityTransitions.exit(AccountHomePageActivity.this);
							}
						}

					}
				});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh callback of the list interface. refreshType is set by the tab clicks or
		// by the intent extra.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the hideAppWindow flag, the back key closes this screen itself and also calls the
		// call receiver's back-press handler. The key is consumed so the default handling does not
		// run as well.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && backKeyFlag != null
				&& "hideAppWindow".equals(backKeyFlag)) {
			AccountHomePageActivity.this.finish();
			ActivityTransitions.exit(AccountHomePageActivity.this);
			VelnoRelCallReceiver
					.handleActivityBackPress(AccountHomePageActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Result codes are tested before request codes, so results 1010, 4010, 3107 and 4020 act
		// whatever page returned them. Result 1010 carries the event's systemTypeCode. Code 4
		// rebuilds the task tab, code -1 (missing), 5 or 6 restarts the screen through the info
		// path, and any other code rebuilds the activity tab.
		if (resultCode == 1010) {
			int code = intent.getIntExtra("systemTypeCode", -1);

			if (code != -1 && code != 4 && code != 5 && code != 5 && code != 6) {// 非任务
				showPageForEntity("eventList", "Activity");
			} else if (code != -1 && code == 4) {
				showPageForEntity("", "Task");
			} else {
				showPageForEntity("", "info");
			}

		} else if (requestCode == 2040 && resultCode == RESULT_OK) {
			// The picker returns the chosen user ids in "ids". An empty string skips the assign.
			String owningUser = intent.getStringExtra("ids");
			boolean sendMessage = intent.getBooleanExtra("hasSendMessage",
					false);
			String relationShareEntities = intent
					.getStringExtra("relationShareEntities");
			String relationAssignEntities = intent
					.getStringExtra("relationAssignEntities");

			// Example: ids "U1,U2" with hasSendMessage true assign the account to those users and
			// ask the server to send a message.
			if (owningUser.length() > 0) {
				assignRecord(owningUser, sendMessage,
						relationShareEntities, relationAssignEntities);
			}

		} else if (requestCode == 2220 && resultCode == RESULT_OK) {
			String owningUser = intent.getStringExtra("ids");
			boolean sendMessage = intent.getBooleanExtra("hasSendMessage",
					false);
			String relationShareEntities = intent
					.getStringExtra("relationShareEntities");
			if (owningUser.length() > 0) {
				shareRecord(owningUser, sendMessage, relationShareEntities);
			}
		} else if (requestCode == 2060) {
			// Contact creation returns here whatever the result, so the tab and workflow strip are
			// rebuilt even when the user cancels.
			showPageForEntity("", "Contact");
			loadWorkFlows();
		} else if (requestCode == 2050) {
			// The footer edit page returns here, and the whole screen is restarted so the edited
			// fields show.
			showPageForEntity("", "info");
			loadWorkFlows();
		} else if (requestCode == 2070 && resultCode == 1005) {
			showPageForEntity("fileList", "Attachment");
		} else if (resultCode == 4010) {
			showPageForEntity("", "Approval");
		} else if (resultCode == 3107) {
			// Result 3107 names the entity to rebuild in its entityName extra.
			showPageForEntity("", intent.getStringExtra("entityName"));
			loadWorkFlows();
		} else if (resultCode == 4020) {
			showPageForEntity("", "Account");
			loadWorkFlows();
		} else if (requestCode == 3110 && resultCode == RESULT_OK) {
			// The history page returned OK, so the banner is cleared and rebuilt from the current
			// histories.
			auditResultLayout.removeAllViews();
			loadAuditHistories();
		} else if (requestCode == 9999
				&& resultCode == RESULT_OK) {
			// A record created or picked for a workflow step comes back with its id and flow
			// extras, and its edit page opens next for the same step.
			String entityId = intent.getStringExtra("objectId");
			String flowEntityName = intent.getStringExtra("flowEntityName");
			String flowStepId = intent.getStringExtra("flowStepId");
			String historyId = intent.getStringExtra("historyId");
			String layoutType = intent.getStringExtra("layoutType");
			openWorkFlowEditPage(flowEntityName, entityId, flowStepId, historyId,
					layoutType);
		} else if (requestCode == 9998 || requestCode == 9997
				|| requestCode == 9996) {
			// Edit pages opened for workflow steps only refresh the strip.
			loadWorkFlows();
		}
	}

	/**
	 * 根据实体名切换tab， 如果当前tab不存在，则进行新加入
	 * 
	 * @param opeateType
	 * 
	 * @param entityName
	 */
	private void showPageForEntity(String opeateType, String entityName) {

		// Rebuilds the page of one entity after a change. "info" restarts the whole screen with
		// this account id and closes the current one. Otherwise, an entity with its own tab maps
		// to its list position plus one, any other menu maps to page 4, and a name not in
		// pageMenus changes nothing. Example: pageMenuNames [Activity, Contact, Attachment] put
		// Contact on page 2 and a fifth menu, Task, on page 4.
		if (!"info".equals(entityName)) {

			List<String> moreSelections = new ArrayList<String>();

			Map<String, String> allEntities = new HashMap<String, String>();
			for (Menu m : pageMenus) {
				allEntities.put(m.getMenuName(), m.getMenuLabel());

				if (!pageMenuNames.contains(m.getMenuName())) {
					moreSelections.add(m.getMenuName());
				}

			}

			int index = -1;
			if (pageMenuNames.contains(entityName)) {
				index = pageMenuNames.indexOf(entityName) + 1;
			} else if (moreSelections.contains(entityName)) {
				index = 4;// 更多页
			}

			if (index != -1) {
				setEntityPage(entityName, allEntities, index);
			}
		} else {
			Intent intent = new Intent(this, AccountHomePageActivity.class);
			intent.putExtra("accountId", accountId);
			intent.putExtra("accountName", accountName);
			startActivity(intent);
			finish();
		}
	}

	private void setEntityPage(String entityName,
			Map<String, String> allEntities, int index) {
		// Builds a fresh view of the entity for the target slot. It then replaces that pager
		// entry, records the slot key for count updates, sets the tab label and installs a new
		// adapter, which redraws every page because getItemPosition returns POSITION_NONE.
		if ("Contact".equals(entityName)) {
			if (index == 4) {
				fourthPageView = buildContactView(entityName);
			} else if (index == 3) {
				thirdPageView = buildContactView(entityName);
			} else if (index == 2) {
				secondPageView = buildContactView(entityName);
			} else if (index == 1) {
				firstPageView = buildContactView(entityName);
			}
		} else if ("Activity".equals(entityName)) {
			if (index == 4) {
				fourthPageView = buildActivityView(entityName);
			} else if (index == 3) {
				thirdPageView = buildActivityView(entityName);
			} else if (index == 2) {
				secondPageView = buildActivityView(entityName);
			} else if (index == 1) {
				firstPageView = buildActivityView(entityName);
			}
		} else if ("Task".equals(entityName)) {
			if (index == 4) {
				fourthPageView = buildTaskView(entityName);
			} else if (index == 3) {
				thirdPageView = buildTaskView(entityName);
			} else if (index == 2) {
				secondPageView = buildTaskView(entityName);
			} else if (index == 1) {
				firstPageView = buildTaskView(entityName);
			}
		} else if ("Approval".equals(entityName)) {
			if (index == 4) {
				fourthPageView = buildApprovalView(entityName);
			} else if (index == 3) {
				thirdPageView = buildApprovalView(entityName);
			} else if (index == 2) {
				secondPageView = buildApprovalView(entityName);
			} else if (index == 1) {
				firstPageView = buildApprovalView(entityName);
			}
		} else if ("Attachment".equals(entityName)) {
			if (index == 4) {
				fourthPageView = buildAttachmentView(entityName);
			} else if (index == 3) {
				thirdPageView = buildAttachmentView(entityName);
			} else if (index == 2) {
				secondPageView = buildAttachmentView(entityName);
			} else if (index == 1) {
				firstPageView = buildAttachmentView(entityName);
			}
		} else if ("Account".equals(entityName)) {
			if (index == 4) {
				fourthPageView = buildAccountView(entityName);
			} else if (index == 3) {
				thirdPageView = buildAccountView(entityName);
			} else if (index == 2) {
				secondPageView = buildAccountView(entityName);
			} else if (index == 1) {
				firstPageView = buildAccountView(entityName);
			}
		} else if ("ProgressAxis".equals(entityName)) {
			if (index == 4) {
				fourthPageView = buildProgressAxisView(entityName);
			} else if (index == 3) {
				thirdPageView = buildProgressAxisView(entityName);
			} else if (index == 2) {
				secondPageView = buildProgressAxisView(entityName);
			} else if (index == 1) {
				firstPageView = buildProgressAxisView(entityName);
			}
		} else {
			if (index == 4) {
				fourthPageView = buildCustomView(entityName);
			} else if (index == 3) {
				thirdPageView = buildCustomView(entityName);
			} else if (index == 2) {
				secondPageView = buildCustomView(entityName);
			} else if (index == 1) {
				firstPageView = buildCustomView(entityName);
			}
		}

		// Replacing keeps the list length: the old entry at index is removed and the new view is
		// inserted at the same position. When the list is exactly index entries long, the view is
		// appended instead.
		if (pageViews != null && pageViews.size() > index) {
			pageViews.remove(index);
		}

		if (index == 4) {
			// Page 4 now shows a specific menu, so counts for that menu may appear on the more
			// tab.
			menuOverflowActive = true;
			menuPageViewTypes.put(entityName, "fourPageView");
			pageViews.add(index, fourthPageView);
			viewPager.setAdapter(new PageViewAdapter(pageViews));
			moreTitle.setText(allEntities.get(entityName));
		} else if (index == 3) {
			menuPageViewTypes.put(entityName, "threePageView");
			pageViews.add(index, thirdPageView);
			viewPager.setAdapter(new PageViewAdapter(pageViews));
			fileTitle.setText(allEntities.get(entityName));
		} else if (index == 2) {
			menuPageViewTypes.put(entityName, "twoPageView");
			pageViews.add(index, secondPageView);
			viewPager.setAdapter(new PageViewAdapter(pageViews));
			contactsLabel.setText(allEntities.get(entityName));
		} else if (index == 1) {
			menuPageViewTypes.put(entityName, "onePageView");
			pageViews.add(index, firstPageView);
			viewPager.setAdapter(new PageViewAdapter(pageViews));
			activitiesLabel.setText(allEntities.get(entityName));
		}
		viewPager.setCurrentItem(index);
	}

	/**
	 * Also runs right after onCreate, when lastEntityName is still null. After returning from a
	 * create page, the tab it touched is rebuilt with skipPageSelect turned off for that one
	 * build.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 重新加载上一次选中的页面
		if (lastEntityName != null && !"".equals(lastEntityName)) {
			skipPageSelect = false;
			showPageForEntity("", lastEntityName);
		}
		isVisible = true;
	}

	/**
	 * Lists the menus that have no tab of their own, as "label count". A selection is matched back
	 * by building the same text, so two menus with equal label and count resolve to the first.
	 * A menu without an entry in menuCounts is listed by its label alone.
	 */
	private void showOverflowMenu(View v) {

		overflowMenuItems = new ArrayList<String>();

		for (Menu m : pageMenus) {
			if (!pageMenuNames.contains(m.getMenuName())) {
				Integer count = menuCounts.get(m.getMenuName());
				String title = count != null ? m.getMenuLabel() + " " + count : m.getMenuLabel();
				overflowMenuItems.add(title);
			}
		}

		QuickActionPopup2.showList(v.getContext(), v,
				overflowMenuItems, null, new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View item,
							int position, long id) {
						final String value = overflowMenuItems.get(position);
						// Overflow picks always land on page 4, and openMenuPage reads this index.
						currentPageIndex = 4;
						for (Menu m : pageMenus) {
							final Integer count = menuCounts.get(m.getMenuName());
							String title = count != null ? m.getMenuLabel() + " " + count : m.getMenuLabel();
							if (value.equals(title)) {
								// Remembering the name lets onResume rebuild this page after the
								// user returns from another screen.
								lastEntityName = m.getMenuName();
								openMenuPage(m, m.getMenuName());
								break;
							}
						}
					}
				});
	}

	private void openMenuPage(Menu menu, String viewPagerType) {
		// Builds the view for a menu picked from the overflow list and puts it at
		// currentPageIndex. viewPagerType is the menu name here and selects the builder; names
		// without a built-in builder use buildCustomView. The built view is stored as
		// fourthPageView whatever the index.
		if (!TextUtils.isEmpty(viewPagerType) && currentPageIndex >= 1) {
			View pageView = null;
			if ("Contact".equals(viewPagerType)) {
				pageView = buildContactView(menu.getMenuName());
			} else if ("Activity".equals(viewPagerType)) {
				pageView = buildActivityView(menu.getMenuName());
			} else if ("Task".equals(viewPagerType)) {
				pageView = buildTaskView(menu.getMenuName());
			} else if ("Approval".equals(viewPagerType)) {
				pageView = buildApprovalView(menu.getMenuName());
			} else if ("Attachment".equals(viewPagerType)) {
				pageView = buildAttachmentView(menu.getMenuName());
			} else if ("Account".equals(viewPagerType)) {
				pageView = buildAccountView(menu.getMenuName());
			} else if ("ProgressAxis".equals(viewPagerType)) {
				pageView = buildProgressAxisView(menu.getMenuName());
			} else {
				pageView = buildCustomView(menu.getMenuName());
			}

			switch (currentPageIndex) {
			case 1:
				menuPageViewTypes.put(menu.getMenuName(), "onePageView");
				break;
			case 2:
				menuPageViewTypes.put(menu.getMenuName(), "twoPageView");
				break;
			case 3:
				menuPageViewTypes.put(menu.getMenuName(), "threePageView");
				break;
			case 4:
				menuPageViewTypes.put(menu.getMenuName(), "fourPageView");
				break;

			default:
				break;
			}

			fourthPageView = pageView;

			menuOverflowActive = true;

			// Performs the same replace-in-place step as setEntityPage, followed by a new adapter
			// so the swapped page is drawn.
			if (pageViews != null && pageViews.size() > currentPageIndex) {
				pageViews.remove(currentPageIndex);
			}
			pageViews.add(currentPageIndex, fourthPageView);

			viewPager.setAdapter(new PageViewAdapter(pageViews));

			if (currentPageIndex == 4) {
				moreTitle.setText(menu.getMenuLabel());
			}

			viewPager.setCurrentItem(currentPageIndex);

		}
	}

	private void reloadAll() {
		// Refreshes the menus, layout, pages and footer through the loadCustomMenu chain, and the
		// privilege flags beside it. The progress axis, workflows and high seas are not requested
		// again here.
		loadCustomMenu();
		checkAccountPrivileges();
		checkActivityPrivileges();
		checkApprovalPrivileges();

	}

	private void checkAccountPrivileges() {
		// Asks for the account privileges on this particular record by passing objectId, which the
		// other two checks do not send. The reply is read as a code-to-boolean map, and a null map
		// leaves every flag false.
		List<Integer> list = new ArrayList<Integer>();
		list.add(Privileges.CREATE_ACCOUNT.getCode());
		list.add(Privileges.READ_ACCOUNT.getCode());
		list.add(Privileges.WRITE_ACCOUNT.getCode());
		list.add(Privileges.DELETE_ACCOUNT.getCode());
		list.add(Privileges.SHARE_ACCOUNT.getCode());
		list.add(Privileges.IMPORT_ACCOUNT.getCode());
		list.add(Privileges.ASSIGN_ACCOUNT.getCode());
		String jsonStr = JsonUtils.toJson(list);
		RequestParams params = new RequestParams();
		params.put("pCodeList", jsonStr);
		params.put("objectId", accountId);
		HttpUtils.request("mobileApp/checkPrivilegesOn", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						LogUtils.d("checkPrivilegesOn", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							Map<Integer, Boolean> map = JsonUtils
									.fromJson(
											response,
											new TypeToken<Map<Integer, Boolean>>() {
											});
							// Each flag is copied from one fixed key of the reply.
							canCreateAccount = (map != null) ? (boolean) map
									.get(101)
									: false;

							canReadAccount = (map != null) ? (boolean) map
									.get(102)
									: false;

							canWriteAccount = (map != null) ? (boolean) map
									.get(103)
									: false;

							canDeleteAccount = (map != null) ? (boolean) map
									.get(104)
									: false;

							canShareAccount = (map != null) ? (boolean) map
									.get(105)
									: false;

							canImportAccount = (map != null) ? (boolean) map
									.get(106)
									: false;

							canAssignAccount = (map != null) ? (boolean) map
									.get(107)
									: false;
						}
					}
				});
	}

	private void checkActivityPrivileges() {
		// Activity, document, task and contact privileges are checked in one request. The contact
		// flags gate contact creation from the create menu.
		List<Integer> list = new ArrayList<Integer>();
		list.add(Privileges.CREATE_ACTIVITY.getCode());
		list.add(Privileges.READ_ACTIVITY.getCode());
		list.add(Privileges.WRITE_ACTIVITY.getCode());
		list.add(Privileges.DELETE_ACTIVITY.getCode());
		list.add(Privileges.SHARE_ACTIVITY.getCode());
		list.add(Privileges.CREATE_DOCUMENT.getCode());
		list.add(Privileges.CREATE_TASK.getCode());
		// for contact

		list.add(Privileges.CREATE_CONTACT.getCode());
		list.add(Privileges.READ_CONTACT.getCode());
		list.add(Privileges.WRITE_CONTACT.getCode());
		list.add(Privileges.DELETE_CONTACT.getCode());
		list.add(Privileges.SHARE_CONTACT.getCode());
		list.add(Privileges.ASSIGN_CONTACT.getCode());

		String jsonStr = JsonUtils.toJson(list);
		RequestParams params = new RequestParams();
		params.put("pCodeList", jsonStr);
		HttpUtils.request("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							// Both this check and the approval check write dynamicListEntity, so
							// it holds whichever reply arrived last.
							dynamicListEntity = JsonUtils.parseDynamicListEntity(response);
							Map<Integer, Boolean> map = JsonUtils
									.fromJson(
											response,
											new TypeToken<Map<Integer, Boolean>>() {
											});
							canCreateActivity = (map != null) ? (boolean) map
									.get(201)
									: false;

							canReadActivity = (map != null) ? (boolean) map
									.get(202)
									: false;

							canWriteActivity = (map != null) ? (boolean) map
									.get(203)
									: false;

							canDeleteActivity = (map != null) ? (boolean) map
									.get(204)
									: false;

							canShareActivity = (map != null) ? (boolean) map
									.get(205)
									: false;

							canCreateDocument = (map != null) ? (boolean) map
									.get(4301)
									: false;

							canCreateTask = (map != null) ? (boolean) map
									.get(301)
									: false;

							// for contact

							canCreateContact = (map != null) ? (boolean) map
									.get(601)
									: false;
							canReadContact = (map != null) ? (boolean) map
									.get(602)
									: false;
							canWriteContact = (map != null) ? (boolean) map
									.get(603)
									: false;
							canDeleteContact = (map != null) ? (boolean) map
									.get(604)
									: false;
							canShareContact = (map != null) ? (boolean) map
									.get(605)
									: false;
							canAssignContact = (map != null) ? (boolean) map
									.get(606)
									: false;

						}
					}
				});
	}

	private void checkApprovalPrivileges() {
		// canCreateApproval gates openApprovalCreate, and the other approval flags are kept
		// alongside it.
		List<Integer> list = new ArrayList<Integer>();
		list.add(Privileges.CREATE_APPROVAL.getCode());
		list.add(Privileges.READ_APPROVAL.getCode());
		list.add(Privileges.WRITE_APPROVAL.getCode());
		list.add(Privileges.DELETE_APPROVAL.getCode());
		list.add(Privileges.SHARE_APPROVAL.getCode());
		list.add(Privileges.ASSIGN_APPROVAL.getCode());

		String jsonStr = JsonUtils.toJson(list);
		RequestParams params = new RequestParams();
		params.put("pCodeList", jsonStr);
		HttpUtils.request("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							dynamicListEntity = JsonUtils.parseDynamicListEntity(response);
							Map<Integer, Boolean> map = JsonUtils
									.fromJson(
											response,
											new TypeToken<Map<Integer, Boolean>>() {
											});
							canCreateApproval = (map != null) ? (boolean) map
									.get(4401)
									: false;
							canReadApproval = (map != null) ? (boolean) map
									.get(4402)
									: false;
							canWriteApproval = (map != null) ? (boolean) map
									.get(4403)
									: false;
							canDeleteApproval = (map != null) ? (boolean) map
									.get(4404)
									: false;
							canShareApproval = (map != null) ? (boolean) map
									.get(4405)
									: false;
							canAssignApproval = (map != null) ? (boolean) map
									.get(4406)
									: false;

						}
					}
				});
	}

	private void transferToHighSea(String highSeaId, String id) {
		RequestParams params = new RequestParams();
		params.put("highSea", highSeaId);
		params.put("id", id);
		HttpUtils.request("mobileAccountPool/transAccoutPool", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""));
						} else {
							// Result 6000 tells the caller the account was moved to a pool. The
							// toast shows the server's success text as the screen closes.
							setResult(6000);
							finish();
							ActivityTransitions.exit(AccountHomePageActivity.this);
							ToastUtils.showToast(AccountHomePageActivity.this,
									JsonUtils.getString(response, "success"));
						}
					}
				});
	}

	private void loadHighSeas() {
		// Loads the pools this user may transfer to. With none, highSeaNames stays null, and both
		// the more list and the footer omit the transfer entry.
		HttpUtils.request("mobileAccountPool/getOwnHighSeas", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""));
						} else {
							highSeas = JsonUtils
									.fromJson(
											response,
											new TypeToken<List<HighSeasEntity>>() {
											});
							if (highSeas != null && highSeas.size() > 0) {
								highSeaNames = new ArrayList<String>();
								for (HighSeasEntity entity : highSeas) {
									highSeaNames.add(entity.getHighSeaName());
								}
							}
						}
					}
				});
	}

	private void loadProgressAxis() {
		RequestParams params = new RequestParams();
		params.put("id", accountId);
		HttpUtils.request("mobileProgressAxis/getProgressAxis", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(AccountHomePageActivity.this,
									JsonUtils.getError(response, ""));
						} else {
							// A parsed axis with points later adds the ProgressAxis tab in
							// loadCustomMenu.
							progressAxis = JsonUtils
									.fromJson(
											response,
											new TypeToken<ProgressAxisBean>() {
											});
						}
						// loadCustomMenu runs after both success and failure, so the page chain
						// continues even without an axis.
						loadCustomMenu();
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						super.onFailure(i, headers, bytes, throwable);
						loadCustomMenu();
					}

				});
	}

	private void setupFooterMenus() {
		initFooterMenuIcons();
		// Rebuilds the footer lists from scratch. Add, comment and edit are placed directly;
		// everything else goes through addFooterMenu, so the first four entries fill the visible
		// slots and later ones move to the overflow list. Example: with comment on and all
		// privileges granted, the slots hold add, comment, edit and delete, and assign, share and
		// the rest are listed under more.
		footerMenuItems = new ArrayList<String>();
		footerOverflowItems = new ArrayList<String>();
		// Add is hidden only when both the relate map and the record menus are non-null and empty.
		if (relateItemsMap == null || recordMenus == null || relateItemsMap.size() >= 1
				|| recordMenus.size() >= 1) {
			footerMenuItems.add("add" + FileTransfer.dollarSeparator
					+ LanguageManager.translate("add"));
		}
		if (useComment) {
			footerMenuItems.add("comment" + FileTransfer.dollarSeparator
					+ LanguageManager.translate("comment"));
		}

		if (canWriteAccount) {
			footerMenuItems.add("edit" + FileTransfer.dollarSeparator
					+ LanguageManager.translate("edit"));
		}
		if (canDeleteAccount) {
			addFooterMenu("delete", LanguageManager.translate("delete"));
		}
		if (canImportAccount) {
			addFooterMenu("allocation", LanguageManager.translate("assign"));
		}
		if (canShareAccount) {
			addFooterMenu("share", LanguageManager.translate("share"));
		}
		// IM reference, organization chart and send express are offered regardless of privileges.
		addFooterMenu("referenceToIM",
				LanguageManager.translate("referenceToTheIM"));
		addFooterMenu("organizationStructure",
				LanguageManager.translate("customerOrganizationChart"));
		if (highSeaNames != null && highSeaNames.size() > 0) {
			addFooterMenu("transAccountPool",
					LanguageManager.translate("btnTransAccountPool"));
		}
		addFooterMenu("sendExpress",
				LanguageManager.translate("btnSendExpress"));
		// The shared-members entry reuses canShareAccount.
		if (canShareAccount) {
			addFooterMenu("ViewShareMembers",
					LanguageManager.translate("sharedMember"));
		}
		if (footerMenuItems != null && footerMenuItems.size() > 0) {
			for (int i = 0; i < footerMenuItems.size(); i++) {
				switch (i) {
				case 0:
					footerOneLayout.setVisibility(View.VISIBLE);
					bindFooterItem(footerMenuItems.get(i), footerOneLayout,
							footerOneImage, footerOneLabel);
					break;
				case 1:
					footerTwoLayout.setVisibility(View.VISIBLE);
					bindFooterItem(footerMenuItems.get(i), footerTwoLayout,
							footerTwoImage, footerTwoLabel);
					break;
				case 2:
					footerThreeLayout.setVisibility(View.VISIBLE);
					bindFooterItem(footerMenuItems.get(i), footerThreeLayout,
							footerThreeImage, footerThreeLabel);
					break;
				case 3:
					footerFourLayout.setVisibility(View.VISIBLE);
					bindFooterItem(footerMenuItems.get(i), footerFourLayout,
							footerFourImage, footerFourLabel);
					break;
				}
			}
		}
		// The overflow button appears only when some entry did not fit in the four slots.
		if (footerOverflowItems != null && footerOverflowItems.size() > 0) {
			footerMoreLayout.setVisibility(View.VISIBLE);
			footerMoreLabel.setText(LanguageManager.translate("menu.more"));
			footerMoreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					QuickActionPopup2.showList(
							v.getContext(), v, footerOverflowItems,
							null, new ItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View item, int position, long id) {
									final String value = footerOverflowItems
											.get(position);
									onFooterItemClick(item, value);
								}
							});
				}
			});
		}

	}

	private void addFooterMenu(String type, String value) {
		// Overflow entries keep only the label, because onFooterItemClick dispatches by label
		// alone.
		if (footerMenuItems.size() >= 4) {
			footerOverflowItems.add(value);
		} else {
			footerMenuItems
					.add(type + FileTransfer.dollarSeparator + value);
		}
	}

	private void bindFooterItem(String string, RelativeLayout layout,
			ImageView image, TextView textView) {
		// Splits a slot entry into type and label. Only a split into exactly two parts binds the
		// slot. The type selects an icon, with the general icon for an unknown type, and the label
		// goes to the text and to click dispatch.
		final String parts[] = string.split(FileTransfer.dollarPattern);
		if (parts != null && parts.length == 2) {
			if (footerMenuIcons.containsKey(parts[0])) {
				int id = footerMenuIcons.get(parts[0]);
				image.setImageResource(id);
			} else {
				image.setImageResource(R.drawable.footer_menu_general1);
			}
			textView.setText(parts[1]);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View item) {
					// parts is final, so the listener dispatches the label captured at bind time.
					onFooterItemClick(item, parts[1]);
				}
			});
		}
	}

	private void onFooterItemClick(View v, final String value) {
		// Dispatches footer, overflow and more-list choices by comparing the label with translated
		// texts. Privileges are checked again at tap time, and unmatched text does nothing.
		if (value.equals(LanguageManager.translate("add"))) {
			showCreateMenu(v);
		} else if (value.equals(LanguageManager.translate("edit"))) {
			if (canWriteAccount) {
				Intent i = new Intent(this, AccountDetailActivity.class);
				i.putExtra("pageStatus", "EDITPAGE");
				i.putExtra("accountId", accountId);
				i.putExtra("pageEdit", "homePageEdit");
				// Request 2050 restarts the screen on return so the edited fields show.
				startActivityForResult(i, 2050);
			} else {
				ToastUtils.showToast(this, LanguageManager
						.translate("noPrivilegeOperation"));
			}
		} else if (value.equals(LanguageManager.translate("delete"))) {
			if (canDeleteAccount) {
				confirmDelete();
			} else {
				ToastUtils.showToast(this, LanguageManager
						.translate("noPrivilegeOperation"));
			}
		} else if (value.equals(LanguageManager.translate("assign"))) {
			if (canImportAccount) {
				Intent intent = new Intent(this,
						AssignAndShareInitDataActivity.class);
				intent.putExtra("entityName", "Account");
				intent.putExtra("isAssignRelated", true);
				// Request 2040 returns the chosen users, which onActivityResult passes to
				// assignRecord.
				startActivityForResult(intent, 2040);
			} else {
				ToastUtils.showToast(this, LanguageManager
						.translate("noPrivilegeOperation"));
			}
		} else if (value.equals(LanguageManager.translate("share"))) {
			if (canShareAccount) {
				Intent intent = new Intent(this,
						AssignAndShareInitDataActivity.class);
				intent.putExtra("entityName", "Account");
				startActivityForResult(intent, 2220);
			} else {
				ToastUtils.showToast(this, LanguageManager
						.translate("noPrivilegeOperation"));
			}
		} else if (value.equals(LanguageManager
				.translate("customerOrganizationChart"))) {
			Intent intent = new Intent(this,
					AccountOrganizationStructureActivity.class);
			intent.putExtra("accountId", accountId);
			startActivity(intent);
		} else if (value.equals(LanguageManager
				.translate("btnTransAccountPool"))) {
			// A list dialog of pools, then a confirm dialog naming the chosen pool, come before
			// the transfer request.
			ListDialogs.showListDialog(
					this,
					LanguageManager.translate("btnTransAccountPool"),
					highSeaNames, new ListDialogs.ItemSelectListener() {
						@Override
						public void onItemSelected(DialogInterface dialog,
								final int position, final CharSequence item) {
							DialogUtils.showConfirmDialog(
									AccountHomePageActivity.this,
									LanguageManager.translate("confirmTo")
											+ item
											+ LanguageManager
													.translate("accountPool")
											+ "？", null,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// position indexes highSeas directly because
											// highSeaNames was built in the same order.
											transferToHighSea(
													highSeas.get(position)
															.getHighSeaId(),
													accountId);
										}
									}).show();
						}
					});
		} else if (value.equals(LanguageManager.translate("comment"))) {
			Intent intent = new Intent(this, GenericCommentActivity.class);
			intent.putExtra("objectId", accountId);
			intent.putExtra("entityName", "Account");
			intent.putExtra("replyId", "");
			intent.putExtra("noComment", "no");
			// shareFlag passes the share privilege on to the comment page.
			intent.putExtra("shareFlag", canShareAccount);
			startActivity(intent);
			ActivityTransitions.enter(this);
		} else if (value.equals(LanguageManager
				.translate("referenceToTheIM"))) {
			Intent intent = new Intent(this,
					RongContactsActivity.class);
			// Opens the IM contact picker in single-selection mode with this account as the
			// referenced record.
			intent.putExtra("selectParam", "SingleSelection");
			intent.putExtra("entityId", accountId);
			intent.putExtra("entityName", "Account");
			intent.putExtra("entityLabel", LanguageManager
					.translate("account"));
			intent.putExtra("isReferenceRecord", true);
			startActivity(intent);
		} else if (value.equals(LanguageManager
				.translate("btnSendExpress"))) {
			openGenericCreate("Waybill");
		} else if (value.equals(LanguageManager
				.translate("sharedMember"))) {
			Intent intent = new Intent(this,
					ViewSharedMembersActivity.class);
			intent.putExtra("entityId", accountId);
			startActivity(intent);
		}
	}
}
