/*
 * Shows either a paged, expandable list of accounts (each account row expands to its contacts) or
 * a flat paged list of contacts, picked by the "entityName" extra. initData calls loadAccounts or
 * loadContacts as a first load; each one builds its request parameters once, posts them to
 * "mobileApp/queryListView", and on the reply creates the adapter. Pull-to-refresh and load-more
 * from the list views come back through onRefresh and onLoadMore. These wait two seconds, change
 * the firstResult offset and call the loader again, which then replaces or appends rows. Offsets,
 * page sizes, parameters and row data are per-entity fields shared by these callbacks and the
 * reply handlers.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.listview.XExpandableListView;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.crm.account.AccountExpandableAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.DynamicAccountExpandableListViewJsonEntity;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountOrContactListActivity extends BaseActivity implements
		XExpandableListView.XExpandableListViewListener, XListView.XListViewListener {

	// 定义全局常量
	private static String accountEntity = "Account";
	/**
	 * The field lists are joined with "@@@", so a contact query asks for three fields and an
	 * account query for one.
	 */
	private static String contactEntity = "Contact";
	private static String accountFieldNames = "accountName";
	private static String contactFieldNames = "contactName@@@accountId@@@mobilePhone";
	/**
	 * Each order clause is appended to the home filter with " and ", so the criteria sent is
	 * "<homeFilterSql> and (1=1) order by modifiedOn desc".
	 */
	private static String accountDefaultOrder = "(1=1) order by modifiedOn desc";
	private static String contactDefaultOrder = "(1=1) order by modifiedOn desc";

	// 声明Activity对象
	private ImageView backImage;
	/**
	 * Only the list matching the entity is made visible; the other stays GONE for the life of the
	 * screen.
	 */
	private ImageView searchImage;
	private TextView titleText;
	private XExpandableListView accountListView;
	private XListView contactListView;

	// 声明Adapter对象
	private AccountExpandableAdapter accountAdapter;
	private DynamicListViewAdapter contactAdapter;
	private Handler handler = new Handler();

	// 声明变量
	private String entityName;
	/**
	 * Read once from the launching intent; homeFilterSql becomes part of every query's criteria
	 * and homeFilterName becomes the title.
	 */
	private String homeFilterSql;
	private String homeFilterName;
	/**
	 * Filled only on the first load and then reused, so later page or refresh requests change
	 * nothing but "firstResult".
	 */
	private RequestParams contactParams = new RequestParams();
	private RequestParams accountParams = new RequestParams();

	// 声明分页变量
	private int contactFirstResult = 0;
	/**
	 * Offset of the first row to request; load-more adds the page size (0, 20, 40…) and refresh
	 * resets it to 0.
	 */
	private int contactPageSize = 20;
	private int accountFirstResult = 0;
	private int accountPageSize = 20;

	// 声明实体变量
	private List<Map<String, String>> accountData = new ArrayList<Map<String, String>>();
	/**
	 * Contacts of each account, keyed by the account's "accountId" value; the group click listener
	 * looks rows up here.
	 */
	private Map<String, List<Map<String, String>>> accountContacts = new HashMap<String, List<Map<String, String>>>();
	private List<Map<String, String>> contactData = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// bindViews must run before initData, because initData sets the title and the list
		// visibility through the bound views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_or_contact_list_activity);

		// findview
		bindViews();

		// 读取参数并加载列表
		initData();

		// 监听事件
		bindListeners();
	}

	/**
	 * 初始化
	 */
	private void initData() {
		entityName = getIntent().getStringExtra("entityName");
		homeFilterSql = getIntent().getStringExtra("homeFilterSql");
		homeFilterName = getIntent().getStringExtra("homeFilterName");

		// 初始化页面标题
		if (homeFilterName != null)
			titleText.setText(homeFilterName);

		// Any other entity name leaves both lists untouched and sends no request.
		if ("Account".equals(entityName)) {
			accountListView.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
			loadAccounts(true, false); // to open account collection
		} else if ("Contact".equals(entityName)) {
			contactListView.setVisibility(View.VISIBLE);
			accountListView.setVisibility(View.GONE);
			loadContacts(true, false); // to open contact collection
		}

	}

	/**
	 * 绑定View
	 */
	private void bindViews() {
		backImage = (ImageView) this
				.findViewById(R.id.account_or_contact_list_activity_back_iv);
		searchImage = (ImageView) this
				.findViewById(R.id.account_or_contact_list_activity_search_iv);
		titleText = (TextView) this
				.findViewById(R.id.account_or_contact_list_activity_title_tv);
		accountListView = (XExpandableListView) findViewById(R.id.account_or_contact_list_activity_account_listview);
		contactListView = (XListView) findViewById(R.id.account_or_contact_list_activity_contact_listview);
	}

	/**
	 * 监听事件
	 */
	private void bindListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(
						AccountOrContactListActivity.this,
						AccountContactSearchActivity.class);
				searchIntent.putExtra("entity", entityName);
				startActivity(searchIntent);
			}
		});
	}

	/**
	 * The flags pick the mode: (true, false) is the first load and builds the adapter, (false,
	 * true) is a refresh that replaces all rows, and (false, false) is load-more, which appends a
	 * page.
	 */
	private void loadAccounts(final boolean objectFirstLoad,
			final boolean refreshFlag) {

		// Setup happens only once; refresh and load-more callers set "firstResult" themselves
		// before calling back in.
		if (objectFirstLoad && !refreshFlag) {
			this.accountListView.setGroupIndicator(null);
			accountListView.setPullRefreshEnable(true);
			accountListView.setPullLoadEnable(true);
			// Registers this activity so the list's pull gestures arrive at onRefresh and
			// onLoadMore.
			accountListView.setXListViewListener(this);
			accountParams
					.put("firstResult", String.valueOf(accountFirstResult));
			accountParams.put("maxResults", String.valueOf(accountPageSize));
			accountParams.put("entityName", accountEntity);
			accountParams.put("fieldNames", accountFieldNames);
			accountParams.put("criteria", homeFilterSql + " and "
					+ accountDefaultOrder);

		}

		HttpUtils.sendRequest("mobileApp/queryListView",
				accountParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(
									AccountOrContactListActivity.this,
									JsonUtils.getErrorMessage(content, ""));
							// A failed load-more undoes the offset step taken in
							// onAccountLoadMore, so the next attempt asks for the same page again
							// (40 goes back to 20).
							if (objectFirstLoad == false && refreshFlag == false) {
								accountFirstResult = accountFirstResult - accountPageSize;
							}
							finishAccountLoading();
						} else {

							DynamicAccountExpandableListViewJsonEntity dynamicAccountExpandableListViewJsonEntity = JsonUtils
									.parseAccountExpandableEntity(content);
							// A refresh swaps in new rows and collapses every group, so no group
							// stays open at a position that now holds a different account.
							if (objectFirstLoad == false && refreshFlag == true) {

								if (accountAdapter != null) {
									accountData = dynamicAccountExpandableListViewJsonEntity
											.getData();
									accountContacts = dynamicAccountExpandableListViewJsonEntity
											.getContacts();
									accountAdapter
											.setNewData(accountData,
													dynamicAccountExpandableListViewJsonEntity
															.getContacts());
									for (int i = 0; i < accountData.size(); i++) {
										accountListView.collapseGroup(i);
									}
									finishAccountLoading();
								}
							} else if (objectFirstLoad == false
									&& refreshFlag == false) {

								if (accountAdapter != null) {
									// Load-more appends rows, and putAll merges the contact map;
									// an accountId already present takes the newer page's list.
									accountData
											.addAll(dynamicAccountExpandableListViewJsonEntity
													.getData());
									accountContacts
											.putAll(dynamicAccountExpandableListViewJsonEntity
													.getContacts());
									accountAdapter.setNewData(accountData,
											accountContacts);
									finishAccountLoading();
								}
							} else {

								// First load: the "AccountDLV$" prefix passed here is the same
								// prefix used by the child listener key below, which ties that
								// listener to the contacts view inside each row.
								accountData = dynamicAccountExpandableListViewJsonEntity
										.getData();
								accountContacts = dynamicAccountExpandableListViewJsonEntity
										.getContacts();
								accountAdapter = new AccountExpandableAdapter(
										AccountOrContactListActivity.this,
										dynamicAccountExpandableListViewJsonEntity,
										"AccountDLV$",
										R.layout.account_contact_list_activity_account_listview_item_view,
										"modifiedOn",
										"AccountDLV$tvSortLetter");

								// Maps a view key within a row to its click handler; tapping the
								// contacts view toggles that account's group.
								Map<String, ItemClickListener> childListeners = new HashMap<String, ItemClickListener>();

								childListeners
										.put("AccountDLV$account_contact_list_activity_account_list_contacts",
												new AccountGroupClickListener());

								accountAdapter
										.setChildClickListeners(childListeners);

								accountAdapter
										.setOnItemClickListener(new ItemClickListener() {

											@Override
											public void onClick(View view,
													Map<String, String> data) {
												// Tapping an account row opens its home page
												// read-only, using the row's accountId and
												// accountName values.
												Intent accountIntent = new Intent(
														AccountOrContactListActivity.this,
														AccountHomePageActivity.class);
												accountIntent.putExtra(
														"accountId",
														data.get("accountId"));
												accountIntent
														.putExtra(
																"accountName",
																data.get("accountName"));
												accountIntent
														.putExtra(
																"pageStatus",
																"READONLYPAGE");
												startActivity(accountIntent);

											}
										});
								accountListView.setAdapter(accountAdapter);

							}
						}
					}
				});
	}

	/**
	 * Request contacts.
	 */
	private void loadContacts(final boolean objectFirstLoad,
			final boolean refreshFlag) {

		if (objectFirstLoad && !refreshFlag) {

			contactListView.setPullRefreshEnable(true);
			contactListView.setPullLoadEnable(true);
			contactListView.setXListViewListener(this);
			contactParams
					.put("firstResult", String.valueOf(contactFirstResult));
			contactParams.put("maxResults", String.valueOf(contactPageSize));
			contactParams.put("entityName", contactEntity);
			contactParams.put("fieldNames", contactFieldNames);
			contactParams.put("criteria", homeFilterSql + " and "
					+ contactDefaultOrder);
		}

		HttpUtils.sendRequest("mobileApp/queryListView",
				contactParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(
									AccountOrContactListActivity.this,
									JsonUtils.getErrorMessage(content, ""));
							// Same rollback as for accounts: a failed load-more moves
							// contactFirstResult back one page.
							if (objectFirstLoad == false && refreshFlag == false) {
								contactFirstResult = contactFirstResult - contactPageSize;
							}
							finishContactLoading();
						} else {

							DynamicListViewJsonEntity dynamicContactListViewJsonEntity = JsonUtils
									.parseDynamicListEntity(content);
							if (objectFirstLoad == false && refreshFlag == true) {

								// Refresh replaces the contact rows outright; there is no grouping
								// state to reset here.
								if (contactAdapter != null) {
									contactData = dynamicContactListViewJsonEntity
											.getData();
									contactAdapter
											.setNewData(contactData);
									finishContactLoading();
								}
							} else if (objectFirstLoad == false
									&& refreshFlag == false) {

								if (contactAdapter != null) {
									// Load-more adds the new page to the end of the existing rows
									// and hands the grown list to the adapter.
									contactData
											.addAll(dynamicContactListViewJsonEntity
													.getData());
									contactAdapter
											.setNewData(contactData);
									finishContactLoading();
								}
							} else {

								contactData = dynamicContactListViewJsonEntity
										.getData();
								contactAdapter = new DynamicListViewAdapter(
										AccountOrContactListActivity.this,
										dynamicContactListViewJsonEntity,
										"ContactDLV$",
										R.layout.account_contact_list_activity_contact_listview_item_view,
										"modifiedOn",
										"ContactDLV$tvSortLetter");

								contactAdapter
										.setOnItemClickListener(new ItemClickListener() {

											@Override
											public void onClick(View view,
													Map<String, String> data) {
												// In a contact row, "accountId-value" holds the
												// account's id, while "accountId" holds the text
												// shown for it, which is passed on as accountName.
												String contactId = data
														.get("contactId");
												String contactName = data
														.get("contactName");
												String associatedAccountId = data
														.get("accountId-value");
												String associatedAccountName = data
														.get("accountId");

												Intent contactIntent = new Intent(
														AccountOrContactListActivity.this,
														ContactHomePageActivity.class);
												contactIntent.putExtra(
														"contactId", contactId);
												contactIntent.putExtra(
														"contactName",
														contactName);
												contactIntent
														.putExtra(
																"accountId",
																associatedAccountId);
												contactIntent
														.putExtra(
																"accountName",
																associatedAccountName);
												contactIntent
														.putExtra(
																"pageStatus",
																"READONLYPAGE");
												startActivity(contactIntent);

											}
										});

								contactListView.setAdapter(contactAdapter);
							}

						}
					}
				});
	}

	/**
	 * 先同步数据，然后通知列表。 回调接口函数，运行在主线程。
	 */
	/**
	 * Both lists report to this screen under the same names; the list the screen shows (by its
	 * entity) is the one that asked.
	 */
	@Override
	public void onRefresh() {
		// Any entity other than "Account" is routed to the contact handlers.
		if ("Account".equals(entityName)) {
			onAccountRefresh();
		} else {
			onContactRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if ("Account".equals(entityName)) {
			onAccountLoadMore();
		} else {
			onContactLoadMore();
		}
	}

	public void onAccountRefresh() {
		// The work runs two seconds later on this activity's handler, which runs on the main
		// thread, before the request is sent.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 重新加载第一页的数据列表
				accountParams.remove("firstResult");
				// Refresh always restarts at offset 0, so the reply replaces the list instead of
				// extending it.
				accountFirstResult = 0;
				accountParams.put("firstResult",
						String.valueOf(accountFirstResult));
				loadAccounts(false, true);

			}
		}, 2000);

	}

	/**
	 * 先同步数据，然后通知数据列表。 回调接口函数，运行在主线程。
	 */
	public void onAccountLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The offset is advanced before the request; loadAccounts rolls it back if the
				// reply reports an error.
				accountFirstResult = accountFirstResult + accountPageSize;
				accountParams.remove("firstResult");
				accountParams.put("firstResult",
						String.valueOf(accountFirstResult));
				loadAccounts(false, false);

			}
		}, 2000);

	}

	/**
	 * 先同步数据，然后通知列表。 回调接口函数，运行在主线程。
	 */
	public void onContactRefresh() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 重新加载第一页的数据列表
				contactParams.remove("firstResult");
				// Resets paging for contacts the same way onAccountRefresh does for accounts.
				contactFirstResult = 0;
				contactParams.put("firstResult",
						String.valueOf(contactFirstResult));
				loadContacts(false, true);

			}
		}, 2000);

	}

	/**
	 * 先同步数据，然后通知数据列表。 回调接口函数，运行在主线程。
	 */
	public void onContactLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Moves to the next contact page (for example 20 to 40); an error reply undoes
				// this step.
				contactFirstResult = contactFirstResult + contactPageSize;
				contactParams.remove("firstResult");
				contactParams.put("firstResult",
						String.valueOf(contactFirstResult));
				loadContacts(false, false);

			}
		}, 2000);

	}

	/**
	 * Stop refresh.
	 */
	private void finishContactLoading() {

		// Both indicators are stopped because this one method ends both refresh and load-more. The
		// label then shows the current time from DateUtils2.formatMinute.
		contactListView.stopRefresh(); // 停止刷新的操作
		contactListView.stopLoadMore(); // 停止加载更多的操作
		contactListView.setRefreshTime(DateUtils2
				.formatMinute(new Date()));

	}

	/**
	 * Stop refresh.
	 */
	private void finishAccountLoading() {

		// Same as finishContactLoading, for the account list.
		accountListView.stopRefresh(); // 停止刷新的操作
		accountListView.stopLoadMore(); // 停止加载更多的操作
		accountListView.setRefreshTime(DateUtils2
				.formatMinute(new Date()));

	}

	/**
	 * 列表点击事件
	 * 
	 */
	class AccountGroupClickListener implements ItemClickListener {

		@Override
		public void onClick(View view, Map<String, String> data) {
			// indexOf compares maps by content, so the group position is that of the first account
			// row equal to the clicked data.
			int groupPosition = accountData.indexOf(data);
			// A group is expanded or collapsed only when the account has at least one contact;
			// otherwise a translated "noRelatedContact" message is shown.
			if (accountContacts.get(data.get("accountId")).size() > 0) {
				if (accountListView.isGroupExpanded(groupPosition)) {
					accountListView.collapseGroup(groupPosition);
				} else {
					accountListView.expandGroup(groupPosition);
				}
			} else {
				ToastUtils.showToast(view.getContext(),
						LanguageManager.translate("noRelatedContact"));
			}

		}

	}

}
