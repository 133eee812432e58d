/*
 * Lets the user pick either a contact or an account and returns the pick to the calling screen
 * through setResult, with the two lists shown as the two pages of a ViewPager. onCreate loads the
 * first contact page; that success handler builds the account view, and the first account success
 * handler builds the pager, so the pager only appears once both first pages have arrived. Every
 * list fetch posts the same parameter set (firstResult, maxResults, entityName, fieldNames,
 * criteria) to mobileApp/queryListView, then replaces or appends to the shared contactData and
 * accountData lists before giving them to the adapters. Search typing, sidebar letters,
 * pull-to-refresh and load-more each rewrite those parameters and offsets, and the two
 * quick-filter mode fields decide which parameter set later refreshes and page loads reuse.
 */
package com.velnorel.android.activity.crm.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.listview.SideBar;
import com.velnorel.android.activity.crm.listview.XExpandableListView;
import com.velnorel.android.activity.crm.listview.XExpandableListView.XExpandableListViewListener;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.listview.XListView.XListViewListener;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.DynamicAccountExpandableListViewJsonEntity;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;
import com.velnorel.android.widget.GoogleIconTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 选择联系人或客户页面
 */
public class SelectContactOrAccountActivity extends BaseActivity implements
		XExpandableListViewListener, XListViewListener {
	/**
	 * Page index, where 0 is the contact list and 1 is the account list; read from the launching
	 * intent, updated by tab clicks and page swipes, and used by setupViewPager to choose the
	 * starting page.
	 */
	private int pagerIndex = 0;
	private static String contactEntity = "Contact";
	private static String accountEntity = "Account";
	/**
	 * The always-true (1=1) gives the criteria a condition that filters nothing, so the default
	 * load returns every contact sorted by name on the server.
	 */
	private static String contactOrderCriteria = "(1=1) order by contactName asc ";
	/**
	 * The field names travel as one parameter joined by "@@@"; the contact item click handler
	 * later reads accountId and accountId-value from each returned row.
	 */
	private static String contactFieldNames = "contactName@@@" + "accountId@@@"
			+ "mobilePhone";
	private static String accountOrderCriteria = "(1=1) order by accountName asc";
	private static String accountFieldNames = "accountName";

	/**
	 * Caller tag from the "selectfromActivity" extra; item clicks only build and return a result
	 * when it equals "TestActivity", otherwise tapping a row does nothing.
	 */
	private String selectFromActivity;
	private Handler handler;
	/**
	 * Most recently posted search task, kept so each keystroke can cancel the pending one and only
	 * the text that stands 400 ms after the last change triggers a query.
	 */
	private Runnable searchRunnable;

	private String currentEntity = contactEntity;

	private XListView contactListView;
	/**
	 * Offset of the next contact page for the default or search criteria; starts at 0 and grows by
	 * contactMaxResults on each load-more, so the third request asks for rows from 40 onward.
	 */
	private int contactFirstResult = 0;
	private int contactMaxResults = 20;

	private XExpandableListView accountListView;
	private int accountFirstResult = 0;
	private int accountMaxResults = 20;

	private ImageView backBtn;
	private LinearLayout footer;

	private TextView entityNameView;
	private RelativeLayout titleLayout;

	private RelativeLayout contactTab;
	private RelativeLayout accountTab;

	private TextView contactUnderline;
	private TextView accountUnderline;

	private View contactListLayout;
	private View accountListLayout;

	/**
	 * Content URI that onActivityResult queries to find the path of a vCard file.
	 */
	private Uri vcardUri = null;

	private DynamicListViewAdapter contactAdapter;
	/**
	 * Rows of the visible contact list; whole-list loads replace it with the parsed page, and
	 * load-more appends the new page and re-sorts it before passing it to the adapter.
	 */
	private List<java.util.Map<String, String>> contactData = new ArrayList<Map<String, String>>();
	private RequestParams contactParams = new RequestParams();

	private ImageView createBtn;
	private ImageView searchBtn;
	private ClearEditText searchEdit;
	private TextView fastPositionName;
	private SideBar contactSideBar;
	private SideBar accountSideBar;

	private ViewPager viewPager;
	private List<View> pageViews = new ArrayList<View>();

	private com.velnorel.android.adapter.crm.account.AccountExpandableAdapter accountAdapter;
	/**
	 * Contact rows of each account keyed by accountId, taken from the account response;
	 * ContactGroupClickListener looks up an account here to decide whether its group may expand.
	 */
	private Map<String, List<Map<String, String>>> accountContacts = new HashMap<String, List<Map<String, String>>>();
	private List<Map<String, String>> accountData = new ArrayList<Map<String, String>>();

	/**
	 * String.format fills each %s with the keyword and each %% becomes a literal %, so typing li
	 * gives (contactName like '%li%') or (quickCode like '%li%').
	 */
	private String contactSearchCriteria = " (contactName like '%%%s%%') or (quickCode like '%%%s%%') order by contactName asc ";
	/**
	 * Has three placeholders, so the caller passes the keyword three times to match accountName,
	 * shortName and quickCode.
	 */
	private String accountSearchCriteria = " (accountName like '%%%s%%') or (shortName like '%%%s%%') or (quickCode like '%%%s%%') order by accountName asc ";

	private RequestParams accountParams = new RequestParams();

	// 添加自动快速查询参数
	private RequestParams contactQuickParams = new RequestParams(); 
	/**
	 * Separate parameter sets for sidebar letter queries, so a refresh or load-more in quick mode
	 * repeats the letter filter instead of the default or search criteria held in accountParams
	 * and contactParams.
	 */
	private RequestParams accountQuickParams = new RequestParams();
	private int contactQuickFirstResult = 0;
	private int contactQuickMaxResults = 20;
	private int accountQuickFirstResult = 0;
	private int accountQuickMaxResults = 20;
	/**
	 * Set to "quickCodeFilter" when an account sidebar letter is touched and cleared by a search;
	 * onRefresh and onLoadMore test it to pick accountQuickParams over accountParams.
	 */
	private String quickFilterMode = "";
	/**
	 * Contact counterpart of quickFilterMode, tested by onContactRefresh and onContactLoadMore to
	 * pick contactQuickParams over contactParams.
	 */
	private String contactQuickFilterMode = "";

	private GradientDrawable leftLabelBg;
	private GradientDrawable rightLabelBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before bindViews, since every view lookup there searches this
		// content view.
		setContentView(R.layout.account_contact_list_activity);
		// Note the lowercase f in the extra key; callers must use exactly "selectfromActivity" for
		// the pick to be returned.
		selectFromActivity = getIntent().getStringExtra("selectfromActivity");
		pagerIndex = getIntent().getIntExtra("pagerIndex", 0);
		handler = new Handler();
		// Runs before the click listeners and the pagerIndex branch below because both dereference
		// the views it looks up.
		bindViews();

		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		leftLabelBg = (GradientDrawable) getResources()
				.getDrawable(
						R.drawable.account_contact_list_activity_viewpager_title_left_label_bg_shape);
		rightLabelBg = (GradientDrawable) getResources()
				.getDrawable(
						R.drawable.account_contact_list_activity_viewpager_title_right_label_bg_shape);

		// Only 0 and 1 are handled; any other index leaves currentEntity at its contact default
		// and skips the underline and hint setup.
		if (pagerIndex == 0) {
			showContactUnderline();
			currentEntity = contactEntity;
			entityNameView.setText(LanguageManager.translate("contact"));
			searchEdit.setHint(LanguageManager
					.translate("searchByContactName"));
		} else if (pagerIndex == 1) {
			showAccountUnderline();
			currentEntity = accountEntity;
			entityNameView.setText(LanguageManager.translate("account"));
			searchEdit.setHint(LanguageManager
					.translate("searchByCustomerName"));
		}

		TabClickListener tabListener = new TabClickListener();
		contactTab.setOnClickListener(tabListener);
		accountTab.setOnClickListener(tabListener);

		// Inflated with no parent because PageListAdapter adds it to the ViewPager later in
		// instantiateItem.
		contactListLayout = getLayoutInflater()
				.inflate(
						R.layout.account_contact_list_activity_contact_list_layout_view,
						null);
		contactListView = (XListView) contactListLayout
				.findViewById(R.id.account_contact_list_activity_contact_listview);

		// The sidebar is found inside contactListLayout, so it has to follow the inflate above.
		initContactSideBar();
		// Passing false makes the success handler go on to initAccountView, which starts the chain
		// that ends in setupViewPager.
		loadContacts(false,contactOrderCriteria);
		
		setupSearchInput();
	}

	/**
	 * Focuses the search box, opens the keyboard, and wires a debounced text watcher that searches
	 * both lists at once.
	 */
	private void setupSearchInput() {
		// 获取焦点
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();
		// 显示键盘
		InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 requests the keyboard for the field that was just given focus.
		imm.showSoftInput(searchEdit, 0);
		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				// Returning false lets the EditText still handle the touch itself, such as placing
				// the cursor, after focus is forced.
				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence text, int start, int before,
					int count) {
				// Removing the pending task gives the debounce: typing three letters quickly posts
				// three tasks, but only the last one survives to run.
				if (searchRunnable != null && handler != null) {
					handler.removeCallbacks(searchRunnable);
				}
				// The assignment inside the call stores the new task so the next keystroke can
				// cancel it.
				handler.postDelayed((searchRunnable = new Runnable() {

					@Override
					public void run() {
						// 单引号转义，避免破坏查询条件
						String keyword = text.toString().replace("'", "''");
						// Clearing both quick modes makes later refreshes and page loads use the
						// search criteria now stored in contactParams and accountParams instead of
						// a sidebar letter.
						quickFilterMode = "";
						contactQuickFilterMode = "";
						contactFirstResult = 0; // 重新设置开始
						String criteria = String.format(contactSearchCriteria,keyword,keyword);
						// true keeps the success handler from building the account view and pager
						// a second time.
						loadContacts(true,criteria);
						
						accountFirstResult = 0; // 重新设置开始
						criteria = String.format(accountSearchCriteria, keyword,keyword,keyword);
						// Both lists are searched on every change, whichever page is currently
						// visible.
						loadAccounts(true, criteria);
					}
				}), 400);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.account_contact_list_activity_title_layout_back_btn:
			finish();
			break;
		case R.id.account_contact_list_activity_title_layout_search_btn:
			// Hides the whole title bar; bindViews sets this button to GONE, so the case is only
			// reached if that visibility changes.
			titleLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void bindViews() {
		backBtn = (ImageView) findViewById(R.id.account_contact_list_activity_title_layout_back_btn);

		footer = (LinearLayout) findViewById(R.id.account_contact_list_activity_footer);
		footer.setVisibility(View.GONE);

		entityNameView = (TextView) findViewById(R.id.account_contact_list_activity_title_layout_entity_name);
		TextView selectText = (TextView) findViewById(R.id.account_contact_list_activity_title_select_entity_name);
		// In this selection screen the entity title is hidden and a fixed heading is shown;
		// entityNameView still receives text on page changes but stays invisible.
		entityNameView.setVisibility(View.GONE);
		selectText.setVisibility(View.VISIBLE);
		selectText.setText(LanguageManager
				.translate("selectCustomerOrContact"));

		titleLayout = (RelativeLayout) findViewById(R.id.account_contact_list_activity_title_layout);

		contactTab = (RelativeLayout) findViewById(R.id.account_contact_list_activity_viewpager_title_contact);
		accountTab = (RelativeLayout) findViewById(R.id.account_contact_list_activity_viewpager_title_account);

		contactUnderline = (TextView) findViewById(R.id.account_contact_list_activity_viewpager_title_contact_underline);
		accountUnderline = (TextView) findViewById(R.id.account_contact_list_activity_viewpager_title_account_underline);

		viewPager = (ViewPager) findViewById(R.id.account_contact_list_activity_viewpager);

		createBtn = (ImageView) findViewById(R.id.account_contact_list_activity_title_layout_create_btn);
		createBtn.setVisibility(View.GONE);

		searchBtn = (ImageView) titleLayout
				.findViewById(R.id.account_contact_list_activity_title_layout_search_btn);
		searchBtn.setVisibility(View.GONE);
		searchEdit = (ClearEditText) findViewById(R.id.account_contact_list_activity_search);
		searchEdit.setVisibility(View.VISIBLE);
		fastPositionName = (TextView) findViewById(R.id.account_contact_list_activity_fast_position_name);
	}

	/**
	 * Fetches the first contact page for the given criteria and rebuilds the contact adapter from
	 * it; isRefresh false marks the initial load that also triggers the account view.
	 */
	private void loadContacts(final boolean isRefresh, String criteria) {
		// 开启上拉加载和下拉刷新
		contactListView.setPullRefreshEnable(true);
		contactListView.setPullLoadEnable(true);
		// The contact list's refresh and load-more are onContactRefresh/onContactLoadMore; onRefresh/onLoadMore
		// belong to the account list.
		contactListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				onContactRefresh();
			}

			@Override
			public void onLoadMore() {
				onContactLoadMore();
			}
		});

		// These keys hold the latest criteria and offset, and onContactRefresh and
		// onContactLoadMore reuse the same object, changing only firstResult.
		contactParams.put("firstResult", String.valueOf(contactFirstResult));
		contactParams.put("maxResults", String.valueOf(contactMaxResults));
		contactParams.put("entityName", contactEntity);
		contactParams.put("fieldNames", contactFieldNames);
		contactParams.put("criteria", criteria);

		HttpUtils.request("mobileApp/queryListView", contactParams,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(SelectContactOrAccountActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							LogUtils.log("contactListData", content);
							DynamicListViewJsonEntity dataEntity = JsonUtils
									.parseListViewEntity(content);

							contactData = dataEntity.getData();
							// A page shorter than contactMaxResults means no more rows remain, so
							// 13 rows against a limit of 20 shows the list's no-more-data state.
							if (contactData.size() < contactMaxResults) {
								contactListView.showNoMoreData();
							}
							// Rows are sorted on the client by contactName before they go into the
							// adapter, matching the order the sidebar letters assume.
							Collections.sort(dataEntity.getData(),
									new FieldComparator("contactName"));

							// A new adapter is created on every call, so a search result fully
							// replaces the list rather than merging with earlier rows.
							contactAdapter = new DynamicListViewAdapter(
									SelectContactOrAccountActivity.this,
									dataEntity, "ContactDLV$",
									R.layout.account_contact_list_activity_contact_listview_item_view,
									"contactName", "ContactDLV$tvSortLetter");

							contactAdapter
									.setOnItemClickListener(new ItemClickListener() {
										@Override
										public void onClick(View v,
												Map<String, String> map) {
											// In each contact row, accountId holds the account
											// name shown in the list and accountId-value holds the
											// account id, as the reads below use them.
											if (selectFromActivity != null) {
												if ("TestActivity"
														.equals(selectFromActivity)) {
													// 获取联系人ID
													String contactId = map
															.get("contactId");
													// 获取联系人姓名
													String contactName = map
															.get("contactName");
													// 获取客户ID
													String accountId = map
															.get("accountId-value");
													// 获取客户姓名
													String accountName = map
															.get("accountId");

													// The result carries both the contact and its
													// account, so the caller can fill both fields from
													// one pick.
													Intent intent = new Intent();
													intent.putExtra(
															"contactId",
															contactId);
													intent.putExtra(
															"contactName",
															contactName);
													intent.putExtra(
															"accountId",
															accountId);
													intent.putExtra(
															"accountName",
															accountName);
													// Marks the result as coming from the contact list;
													// account picks send "onlyAccount" with no contact
													// fields.
													intent.putExtra(
															"pageStatus",
															"onlyContact");

													setResult(
															Activity.RESULT_OK,
															intent);
													finish();
												}
											}
										}
									});

							contactListView.setAdapter(contactAdapter);

							// Only the first load chains to the account view; search loads pass
							// true and just swap the adapter.
							if (!isRefresh) {
								initAccountView();
							}
						}
					}

				});
	}

	/**
	 * Inflates the account page, attaches its sidebar, then loads the first account page, whose
	 * handler builds the pager.
	 */
	private void initAccountView() {
		accountListLayout = getLayoutInflater()
				.inflate(
						R.layout.account_contact_list_activity_account_list_layout_view,
						null);
		accountListView = (XExpandableListView) accountListLayout
				.findViewById(R.id.account_contact_list_activity_account_expandablelistview);

		initAccountSideBar();

		// accountListView is already set here, so loadAccounts skips its own inflate branch.
		loadAccounts(false,accountOrderCriteria);
	}

	/**
	 * Both sidebars share fastPositionName as the floating letter display, so only one letter is
	 * shown at a time.
	 */
	private void initAccountSideBar() {
		accountSideBar = (SideBar) accountListLayout
				.findViewById(R.id.account_contact_list_activity_account_list_sidebar);
		accountSideBar.setTextView(fastPositionName);
		accountSideBar
				.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 设置list展示过滤模式
						quickFilterMode = "quickCodeFilter";
						// Quick mode stays on until the next search clears it, so pull-to-refresh
						// repeats this letter's query.
						loadByQuickCode(s, accountEntity);
					}
				});
	}

	private void initContactSideBar() {
		contactSideBar = (SideBar) contactListLayout
				.findViewById(R.id.account_contact_list_activity_contact_list_sidebar);
		contactSideBar.setTextView(fastPositionName);
		contactSideBar
				.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 设置list展示过滤模式
						contactQuickFilterMode = "quickCodeFilter";
						loadByQuickCode(s, contactEntity);
					}
				});
	}

	/**
	 * 加载第一页的客户数据
	 */
	private void loadAccounts(final boolean isRefresh, String criteria) {

		// Covers a search that fires before initAccountView has run, inflating the account page on
		// first use.
		if (accountListView == null) {
			accountListLayout = getLayoutInflater()
					.inflate(
							R.layout.account_contact_list_activity_account_list_layout_view,
							null);
			accountListView = (XExpandableListView) accountListLayout
					.findViewById(R.id.account_contact_list_activity_account_expandablelistview);

			initAccountSideBar();
		}
		// Removing the default group arrow leaves expansion to ContactGroupClickListener on the
		// contacts view of each row.
		accountListView.setGroupIndicator(null);
		accountListView
				.setChildDivider(getResources()
						.getDrawable(
								R.drawable.expandableListViewChildDivider));

		// 开启上拉加载和下拉刷新
		accountListView.setPullRefreshEnable(true);
		accountListView.setPullLoadEnable(true);
		// The activity itself listens for the account list, so its own onRefresh and onLoadMore
		// are the account versions.
		accountListView.setXListViewListener(this);

		accountParams.put("firstResult", String.valueOf(accountFirstResult));
		accountParams.put("maxResults", String.valueOf(accountMaxResults));
		accountParams.put("entityName", accountEntity);
		accountParams.put("fieldNames", accountFieldNames);
		accountParams.put("criteria", criteria);

		HttpUtils.request("mobileApp/queryListView", accountParams,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(SelectContactOrAccountActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							LogUtils.log("response", content);

							DynamicAccountExpandableListViewJsonEntity dataEntity = JsonUtils
									.parseAccountExpandableEntity(content);

							accountData = dataEntity.getData();
							// Same rule as for contacts: fewer than 20 returned rows shows the
							// no-more-data state.
							if (accountData.size() < accountMaxResults) {
								accountListView.showNoMoreData();
							}
							// 保存联系人
							accountContacts = dataEntity.getContacts();
							// Client-side sort by accountName so the group order follows the
							// sidebar letters.
							Collections.sort(dataEntity.getData(),
									new FieldComparator("accountName"));

							OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {
								@Override
								public void onGetView(int position, View v,
										ViewGroup parent, Map<String, String> m) {
									GoogleIconTextView contactsView = (GoogleIconTextView) v
											.findViewById(R.id.AccountDLV$account_contact_list_activity_account_list_contacts);
								}
							};

							accountAdapter = new com.velnorel.android.adapter.crm.account.AccountExpandableAdapter(
									SelectContactOrAccountActivity.this,
									dataEntity,
									"AccountDLV$",
									R.layout.account_contact_list_activity_account_listview_item_view,
									"accountName", "AccountDLV$tvSortLetter");

							// Clicks on a row's contacts view go to ContactGroupClickListener to
							// toggle that account's contacts; clicks elsewhere on the row go to
							// the item listener set below.
							Map<String, ItemClickListener> subViewsListener = new HashMap<String, ItemClickListener>();
							subViewsListener
									.put("AccountDLV$account_contact_list_activity_account_list_contacts",
											new ContactGroupClickListener());

							accountAdapter.setOnGetViewListener(onGetViewListener);
							accountAdapter.setChildClickListeners(subViewsListener);
							accountAdapter
									.setContactClickFactory(new com.velnorel.android.adapter.crm.account.AccountGroupClickListener());

							// Picking an account returns only its id and name; unlike contact
							// rows, accountId here is read as the id itself.
							accountAdapter.setOnItemClickListener(new ItemClickListener() {

								@Override
								public void onClick(View v, Map<String, String> map) {
									if (selectFromActivity != null) {
										if ("TestActivity"
												.equals(selectFromActivity)) {
											
											Intent intent = new Intent();
											intent.putExtra(
													"accountId",
													map.get("accountId"));
											intent.putExtra(
													"accountName",
													map.get("accountName"));
											intent.putExtra(
													"pageStatus",
													"onlyAccount");
											
											setResult(
													Activity.RESULT_OK,
													intent);
											finish();
										}
									}
								}
							});

							accountListView.setAdapter(accountAdapter);

							// If the first account response has an error, only a toast is shown
							// and the pager never receives its adapter.
							if (!isRefresh) {
								// 添加联系人列表和客户列表的布局到pageViews
								setupViewPager();
							}
						}

					}

				});

	}

	/**
	 * The add order fixes the page indexes: contacts at 0 and accounts at 1, which
	 * PageChangeListener, TabClickListener and pagerIndex all rely on.
	 */
	private void setupViewPager() {
		pageViews.add(contactListLayout);
		pageViews.add(accountListLayout);
		viewPager.setAdapter(new PageListAdapter(pageViews));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Opens the page requested by the launching intent.
		viewPager.setCurrentItem(pagerIndex);
	}

	/**
	 * Fetches the first page of rows whose quickCode starts with the touched letter, resetting
	 * that entity's quick offset to 0 and swapping data into the existing adapter; the matching
	 * adapter must already exist when this runs.
	 */
	private void loadByQuickCode(String quickCode, final String entityName) {

		RequestParams fastPositionParams = new RequestParams();

		// 根据快速定位的字母点击状态来查找数据，即entityName标明是查找联系人还是查找客户
		if (entityName.equals("Account")) {
			accountQuickFirstResult = 0;
			accountQuickParams.put("firstResult",
					String.valueOf(accountQuickFirstResult));
			accountQuickParams.put("maxResults",
					String.valueOf(accountQuickMaxResults));
			accountQuickParams.put("entityName", entityName);
			accountQuickParams.put("fieldNames", accountFieldNames);

			// "#" stands for any quickCode starting with a digit, expressed as ten ORed like
			// clauses from 0 to 9.
			if ("#".equals(quickCode)) {
				accountQuickParams.put("criteria",
						"(quickCode like '0%' or quickCode like '1%' or quickCode like '2%' or"
								+ " quickCode like '3%' or quickCode like '4%' or "
								+ "quickCode like '5%' or quickCode like '6%' or quickCode like '7%' or "
								+ "quickCode like '8%' or quickCode like '9%') order by accountName asc");
			} else {
				// A letter such as B gives (quickCode like 'B%') order by accountName asc.
				accountQuickParams.put("criteria", "(quickCode like '"
						+ quickCode + "%') order by accountName asc");
			}
			// This shares the same object, so the criteria and offset stored in accountQuickParams
			// are what onRefresh and onLoadMore reuse in quick mode.
			fastPositionParams = accountQuickParams;
		} else {
			contactQuickFirstResult = 0;
			contactQuickParams.put("firstResult",
					String.valueOf(contactQuickFirstResult));
			contactQuickParams.put("maxResults",
					String.valueOf(contactQuickMaxResults));
			contactQuickParams.put("entityName", entityName);
			contactQuickParams.put("fieldNames", contactFieldNames);

			if ("#".equals(quickCode)) {
				contactQuickParams.put("criteria",
						"(quickCode like '0%' or quickCode like '1%' or quickCode like '2%' or"
								+ " quickCode like '3%' or quickCode like '4%' or "
								+ "quickCode like '5%' or quickCode like '6%' or quickCode like '7%' or "
								+ "quickCode like '8%' or quickCode like '9%') order by contactName asc");
			} else {
				contactQuickParams.put("criteria", "(quickCode like '"
						+ quickCode + "%') order by contactName asc");
			}
			fastPositionParams = contactQuickParams;
		}
		HttpUtils.request("mobileApp/queryListView", fastPositionParams,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(SelectContactOrAccountActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							LogUtils.log("contactListDataFromQuickCode", content);
							// The callback branches on entityName again because contact and
							// account responses parse into different entity types and adapters.
							if (entityName.equals("Contact")) {
								DynamicListViewJsonEntity dataEntity = JsonUtils
										.parseListViewEntity(content);
								// The new empty list is replaced at once by the parsed rows, which
								// then become the contactData field.
								List<Map<String, String>> contactData = new ArrayList<Map<String, String>>();
								contactData = dataEntity.getData();
								SelectContactOrAccountActivity.this.contactData = contactData;

								Collections.sort(dataEntity.getData(),
										new FieldComparator("contactName"));
								if (SelectContactOrAccountActivity.this.contactData.size() < contactMaxResults) {
									contactListView.showNoMoreData();
								}
								// Unlike loadContacts, this keeps the existing adapter and only
								// swaps its rows.
								contactAdapter
										.setNewData(SelectContactOrAccountActivity.this.contactData);

							} else {
								DynamicAccountExpandableListViewJsonEntity dataEntity = JsonUtils
										.parseAccountExpandableEntity(content);
								List<Map<String, String>> accountData = new ArrayList<Map<String, String>>();
								accountData = dataEntity.getData();
								Collections.sort(dataEntity.getData(),
										new FieldComparator("accountName"));

								Map<String, List<Map<String, String>>> accountContacts = new HashMap<String, List<Map<String, String>>>();
								accountContacts = dataEntity.getContacts();

								SelectContactOrAccountActivity.this.accountData = accountData;
								SelectContactOrAccountActivity.this.accountContacts = accountContacts;
								// 提示信息与数据显示
								if (SelectContactOrAccountActivity.this.accountData
										.size() < accountMaxResults) {
									accountListView.showNoMoreData();
								}

								accountAdapter
										.setNewData(SelectContactOrAccountActivity.this.accountData,
												SelectContactOrAccountActivity.this.accountContacts);

								// 默认列表收缩起来
								for (int i = 0; i < SelectContactOrAccountActivity.this.accountData
										.size(); i++) {
									// Runs after setNewData so the collapsed indexes refer to the
									// new rows.
									accountListView.collapseGroup(i);
								}

								// An empty account result also shows the noRelatedCustomer toast;
								// the contact branch shows no such message.
								if (0 == SelectContactOrAccountActivity.this.accountData
										.size()) {
									ToastUtils
											.showToast(
													SelectContactOrAccountActivity.this,LanguageManager.translate("noRelatedCustomer"));
									accountListView.showNoMoreData();
								}
							}
						}
					}
				});
	}

	private void showAccountUnderline() {
		accountUnderline.setVisibility(View.VISIBLE);
		contactUnderline.setVisibility(View.INVISIBLE);
	}

	private void showContactUnderline() {
		contactUnderline.setVisibility(View.VISIBLE);
		accountUnderline.setVisibility(View.INVISIBLE);
	}

	/**
	 * For any request code with RESULT_OK, reads the first row at vcardUri, takes column 1 as a
	 * file path, and opens VCardInfoActivity with it under "path".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ContentResolver cr = this.getContentResolver();
			Cursor cusor = cr.query(vcardUri, null, null, null, null);
			cusor.moveToFirst();
			String vcfPath = cusor.getString(1);

			Intent intent = new Intent(this, VCardInfoActivity.class);
			intent.putExtra("path", vcfPath);
			this.startActivity(intent);
		}
	}

	/**
	 * After a 1000 ms delay, reloads the first contact page with whichever parameter set the mode
	 * selects, replaces contactData and the adapter rows, and ends the pull indicator.
	 */
	public void onContactRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contactListView.resetLoadMore();

				if ("quickCodeFilter".equals(contactQuickFilterMode)) {
					// Resetting the offset to 0 means a refresh after several loaded pages starts
					// from the top again.
					contactQuickParams.remove("firstResult");
					contactQuickFirstResult = 0;
					contactQuickParams.put("firstResult",
							String.valueOf(contactQuickFirstResult));
					HttpUtils.request("mobileApp/queryListView", contactQuickParams,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String content) {
									if (JsonUtils.hasError(new String(content))) {
										ToastUtils.showToast(SelectContactOrAccountActivity.this,
												JsonUtils.parseErrorMessage(content, ""));
									} else {
										// Responses here are parsed directly with Gson through
										// parseContactJson, while the first load uses
										// JsonUtils.parseListViewEntity.
										DynamicListViewJsonEntity dataEntity = parseContactJson(new String(
												content));

										contactData = dataEntity.getData();
										if (contactData.size() < contactMaxResults) {
											System.out.println("contactListData1:"
													+ String.valueOf(contactData));
											contactListView.showNoMoreData();
										}

										Collections.sort(contactData,
												new FieldComparator(
														"contactName"));
										contactAdapter
												.setNewData(contactData);
										finishContactRefresh();
									}
								}

							});
				} else {
					contactParams.remove("firstResult");
					contactFirstResult = 0;
					contactParams.put("firstResult",
							String.valueOf(contactFirstResult));
					HttpUtils.request("mobileApp/queryListView", contactParams,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String content) {
									if (JsonUtils.hasError(new String(content))) {
										ToastUtils.showToast(SelectContactOrAccountActivity.this,
												JsonUtils.parseErrorMessage(content, ""));
									} else {
										DynamicListViewJsonEntity dataEntity = parseContactJson(new String(
												content));

										contactData = dataEntity.getData();
										if (contactData.size() < contactMaxResults) {
											System.out.println("contactListData2:"
													+ String.valueOf(contactData));
											contactListView.showNoMoreData();
										}

										Collections.sort(contactData,
												new FieldComparator(
														"contactName"));
										contactAdapter
												.setNewData(contactData);
										finishContactRefresh();
									}
								}

							});
				}
			}
		}, 1000);
	}

	/**
	 * Stops both the header and footer indicators because the same helper ends refreshes and
	 * load-mores, then stamps the refresh time to the minute.
	 */
	private void finishContactRefresh() {
		contactListView.stopRefresh();
		contactListView.stopLoadMore();
		contactListView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	/**
	 * After a 1000 ms delay, advances the offset, fetches the next contact page with the current
	 * mode's parameters, appends it, and re-sorts the whole list.
	 */
	public void onContactLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("quickCodeFilter".equals(contactQuickFilterMode)) {
					// The offset moves before the request: after the first page at 0 it becomes
					// 20, then 40 on the next call.
					contactQuickFirstResult += contactQuickMaxResults;
					contactQuickParams.remove("firstResult");
					contactQuickParams.put("firstResult",
							String.valueOf(contactQuickFirstResult));
					HttpUtils.request("mobileApp/queryListView", contactQuickParams,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String content) {
									if (JsonUtils.hasError(new String(content))) {
										ToastUtils.showToast(SelectContactOrAccountActivity.this,
												JsonUtils.parseErrorMessage(content, ""));
									} else {
										DynamicListViewJsonEntity dataEntity = parseContactJson(new String(
												content));

										contactData.addAll(dataEntity.getData());

										Collections.sort(contactData,
												new FieldComparator(
														"contactName"));
										// The test uses the new page's size, not the total: 45
										// rows arrive as 20, 20 and 5, and the page of 5 shows no
										// more data.
										if (dataEntity.getData().size() < contactMaxResults) {
											System.out.println("contactListData3:"
													+ dataEntity.getData().size());
											contactListView.showNoMoreData();
										}

										contactAdapter.setNewData(contactData);
										finishContactRefresh();
									}
								}

							});
				} else {
					// Advances the default or search offset the same way; the criteria stay
					// whatever the last loadContacts call stored.
					contactFirstResult += contactMaxResults;

					contactParams.remove("firstResult");
					contactParams.put("firstResult",
							String.valueOf(contactFirstResult));
					HttpUtils.request("mobileApp/queryListView", contactParams,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String content) {
									if (JsonUtils.hasError(new String(content))) {
										ToastUtils.showToast(SelectContactOrAccountActivity.this,
												JsonUtils.parseErrorMessage(content, ""));
									} else {
										DynamicListViewJsonEntity dataEntity = parseContactJson(new String(
												content));

										contactData.addAll(dataEntity.getData());

										if (dataEntity.getData().size() < contactMaxResults) {
											System.out.println("contactListData4:"
													+ dataEntity.getData().size());
											contactListView.showNoMoreData();
										}

										Collections.sort(contactData,
												new FieldComparator(
														"contactName"));
										contactAdapter.setNewData(contactData);
										finishContactRefresh();
									}
								}

							});
				}
			}
		}, 1000);
	}

	/**
	 * Account counterpart of onContactRefresh: after 1000 ms it reloads the first page, replaces
	 * the rows and contact map in the adapter, and collapses every group.
	 */
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 根据不同搜索模式，重新获取第一页数据，然后刷新
				accountListView.resetLoadMore();

				// Repeats the last sidebar letter's query when quick mode is on, otherwise the
				// last default or search criteria.
				if ("quickCodeFilter".equals(quickFilterMode)) {
					accountQuickParams.remove("firstResult");
					accountQuickFirstResult = 0;
					accountQuickParams.put("firstResult",
							String.valueOf(accountQuickFirstResult));
					HttpUtils.request("mobileApp/queryListView", accountQuickParams,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String content) {
									if (JsonUtils.hasError(new String(content))) {
										ToastUtils.showToast(SelectContactOrAccountActivity.this,
												JsonUtils.parseErrorMessage(content, ""));
									} else {
										DynamicAccountExpandableListViewJsonEntity dataEntity = parseAccountJson(new String(
												content));

										// The first page replaces the rows, so 60 accounts loaded
										// over three pages drop back to the first 20.
										accountData = dataEntity.getData();
										if (accountData.size() < accountMaxResults) {
											System.out.println("accountListData1:"
													+ accountData.size());
											accountListView.showNoMoreData();
										}
										Collections.sort(accountData,
												new FieldComparator(
														"accountName"));

										// 保存联系人
										Map<String, List<Map<String, String>>> accountContacts = dataEntity
												.getContacts();

										// The contact map from this response goes straight to the
										// adapter together with the rows.
										accountAdapter.setNewData(accountData,
												accountContacts);

										// 默认列表收缩起来
										for (int i = 0; i < accountData.size(); i++) {
											accountListView.collapseGroup(i);
										}

										finishAccountRefresh();
									}
								}

							});
				} else {
					accountParams.remove("firstResult");
					accountFirstResult = 0;
					accountParams.put("firstResult",
							String.valueOf(accountFirstResult));
					HttpUtils.request("mobileApp/queryListView", accountParams,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String content) {
									if (JsonUtils.hasError(new String(content))) {
										ToastUtils.showToast(SelectContactOrAccountActivity.this,
												JsonUtils.parseErrorMessage(content, ""));
									} else {
										DynamicAccountExpandableListViewJsonEntity dataEntity = parseAccountJson(new String(
												content));

										accountData = dataEntity.getData();
										if (accountData.size() < accountMaxResults) {
											System.out.println("accountListData2:"
													+ accountData.size());
											accountListView.showNoMoreData();
										}
										Collections.sort(accountData,
												new FieldComparator(
														"accountName"));

										// 保存联系人
										Map<String, List<Map<String, String>>> accountContacts = dataEntity
												.getContacts();

										accountAdapter.setNewData(accountData,
												accountContacts);

										// 默认列表收缩起来
										for (int i = 0; i < accountData.size(); i++) {
											accountListView.collapseGroup(i);
										}

										finishAccountRefresh();
									}
								}

							});
				}
			}
		}, 1000);
	}

	/**
	 * After 1000 ms, fetches the next account page with the current mode's parameters, appends the
	 * rows, merges their contacts, and re-sorts.
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("quickCodeFilter".equals(quickFilterMode)) {
					accountQuickFirstResult += accountQuickMaxResults;
					accountQuickParams.remove("firstResult");
					accountQuickParams.put("firstResult",
							String.valueOf(accountQuickFirstResult));
					HttpUtils.request("mobileApp/queryListView", accountQuickParams,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String content) {
									if (JsonUtils.hasError(new String(content))) {
										ToastUtils.showToast(SelectContactOrAccountActivity.this,
												JsonUtils.parseErrorMessage(content, ""));
									} else {
										DynamicAccountExpandableListViewJsonEntity dataEntity = parseAccountJson(new String(
												content));

										// Appends, so rows from earlier pages stay in the list.
										accountData.addAll(dataEntity.getData());

										if (dataEntity.getData().size() < accountMaxResults) {
											System.out.println("accountListData3:"
													+ dataEntity.getData().size());
											accountListView.showNoMoreData();
										}
										// putAll merges this page's contacts into the map, so
										// earlier accounts can still expand; a repeated accountId
										// key takes the newer page's list.
										accountContacts.putAll(dataEntity
												.getContacts());
										Collections.sort(accountData,
												new FieldComparator(
														"accountName"));

										accountAdapter.setNewData(accountData,
												accountContacts);

										finishAccountRefresh();
									}
								}

							});
				} else {
					accountFirstResult += accountMaxResults;

					accountParams.remove("firstResult");
					accountParams.put("firstResult",
							String.valueOf(accountFirstResult));
					HttpUtils.request("mobileApp/queryListView", accountParams,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String content) {
									if (JsonUtils.hasError(new String(content))) {
										ToastUtils.showToast(SelectContactOrAccountActivity.this,
												JsonUtils.parseErrorMessage(content, ""));
									} else {
										DynamicAccountExpandableListViewJsonEntity dataEntity = parseAccountJson(new String(
												content));
										accountData.addAll(dataEntity.getData());

										if (dataEntity.getData().size() < accountMaxResults) {
											System.out.println("accountListData4:"
													+ dataEntity.getData().size());
											accountListView.showNoMoreData();
										}
										accountContacts.putAll(dataEntity
												.getContacts());
										Collections.sort(accountData,
												new FieldComparator(
														"accountName"));

										accountAdapter.setNewData(accountData,
												accountContacts);

										finishAccountRefresh();
									}
								}

							});
				}
			}
		}, 1000);
	}

	/**
	 * Same as finishContactRefresh, for the account list.
	 */
	private void finishAccountRefresh() {
		accountListView.stopRefresh();
		accountListView.stopLoadMore();
		accountListView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	/**
	 * Parses a contact list response with a new Gson instance; the TypeToken yields the plain
	 * DynamicListViewJsonEntity type.
	 */
	private DynamicListViewJsonEntity parseContactJson(String json) {
		Type type = new TypeToken<DynamicListViewJsonEntity>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

	private DynamicAccountExpandableListViewJsonEntity parseAccountJson(
			String json) {
		Type type = new TypeToken<DynamicAccountExpandableListViewJsonEntity>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

	/**
	 * Pager adapter over the fixed list of already-inflated page views; each page's key object is
	 * the view itself.
	 */
	class PageListAdapter extends PagerAdapter {

		List<View> pages = null;

		public PageListAdapter(List<View> views) {
			// With a null or empty list only an error is logged and pages stays null.
			if (views == null || views.size() == 0) {
				LogUtils.error("CustomizedPageAdapter", "Init error, no views!");
			} else {
				pages = views;
			}
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Keys are the views themselves, so identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view and returns it as the page's key, which isViewFromObject then
			// matches.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the pager but keeps it in pages, so the same instance is
			// re-added when the page comes back.
			container.removeView(pages.get(position));
			super.destroyItem(container, position, object);
		}

	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Swipes and tab taps both end here, since TabClickListener calls setCurrentItem; it keeps
		 * the underline, pagerIndex, currentEntity, title and hint in step with the page.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				showContactUnderline();
				break;
			case 1:
				showAccountUnderline();
				break;
			default:
				break;
			}

			pagerIndex = position;

			// Any index other than 0 or 1 falls back to the contact entity.
			currentEntity = pagerIndex == 0 ? contactEntity
					: (pagerIndex == 1 ? accountEntity : contactEntity);
			entityNameView.setText(pagerIndex == 0 ? LanguageManager
					.translate("contact") : LanguageManager
					.translate("account"));

			searchEdit.setHint(pagerIndex == 0 ? LanguageManager
					.translate("searchByContactName")
					: LanguageManager.translate("searchByCustomerName"));
		}

	}

	/**
	 * Moves the pager only when the tapped tab differs from the current page, leaving the
	 * underline and hint to onPageSelected.
	 */
	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tabs are matched by view equality against the two tab layouts from bindViews.
			if (v.equals(contactTab)) {
				if (pagerIndex != 0) {
					pagerIndex = 0;
					viewPager.setCurrentItem(pagerIndex);
				}
			} else if (v.equals(accountTab)) {
				if (pagerIndex != 1) {
					pagerIndex = 1;
					viewPager.setCurrentItem(pagerIndex);
				}
			}
		}

	}

	/**
	 * 点击展开按钮事件监听器
	 */
	class ContactGroupClickListener implements ItemClickListener {
		/**
		 * Toggles the clicked account's group, but only when that account has contacts in
		 * accountContacts.
		 */
		@Override
		public void onClick(View v, Map<String, String> map) {
			// 获取每个group中的child数量，只要数量大于0才展开child
			int groupPosition = accountData.indexOf(map);
			// The group position is the row's index in accountData, found by Map equality, and
			// children are looked up by the row's accountId.
			List<Map<String, String>> childrenData = accountContacts.get(map
					.get("accountId"));
			// A missing key or an empty list shows the noRelatedContact toast and leaves the group
			// unchanged.
			if (childrenData != null && childrenData.size() > 0) {
				if (accountListView.isGroupExpanded(groupPosition)) {
					accountListView.collapseGroup(groupPosition);
				} else {
					accountListView.expandGroup(groupPosition);
				}
			} else {
				ToastUtils
						.showToast(v.getContext(), LanguageManager.translate("noRelatedContact"));
			}
		}
	}

}
