/*
 * Shows the user's draft records in a pull-to-refresh list loaded from the "draft/draftList"
 * endpoint. onCreate starts a privilege check, builds the views and loads the first page.
 * Pull-to-refresh, load-more and returning to the screen all go through requestDrafts, which
 * resets or advances offset and then shows the empty-state layout, replaces the adapter contents
 * or appends to them. Tapping a draft opens an edit/delete popup: edit sends the draft to an
 * editor screen chosen by its entity name, and delete asks for confirmation, calls
 * "draft/removeDraft", then reloads. The shared flag suppressNewestHint is set before each request
 * and decides whether a plain reload shows the "isNewest" toast.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.popup.dialog.listener.ConfirmCallback;
import com.popup.menu.listener.ItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.account.AccountContactCompositeCreateActivity;
import com.velnorel.android.activity.crm.account.ContactDetailActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.adapter.crm.DraftRecordAdapter;
import com.velnorel.android.model.generic.DraftRecordEntity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 草稿箱列表Activity
 * 
 */

public class DraftRecordListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private TextView titleView;

	private ImageView backButton;
	private Button rightButton;

	private XListView listView;

	private DraftRecordAdapter adapter;

	/**
	 * Both flags stay false until the asynchronous checkPrivileges reply sets them in
	 * loadPrivileges.
	 */
	private boolean hasCreateAccountPrivilege;
	private boolean hasCreateContactPrivilege;

	/**
	 * Holds the page parsed from the latest successful draftList reply and is replaced on each
	 * one; the adapter receives it through refresh or load.
	 */
	private List<DraftRecordEntity> draftRecords;

	/**
	 * Reset to 0 by every request that is not a load-more, and advanced by pageSize after each
	 * reply that shows the list: the first load gives 0 then 10, and a following load-more gives
	 * 20.
	 */
	private int offset = 0;
	/**
	 * A reply with fewer records than this disables load-more; for example, 7 records is below 10,
	 * so the list stops offering more.
	 */
	private int pageSize = 10;

	private LinearLayout noDataLayout;

	/**
	 * When true, a plain reload skips the "isNewest" toast. Deleting a draft and returning to the
	 * screen set it to true; a user's pull-to-refresh or load-more sets it back to false.
	 */
	private boolean suppressNewestHint = false;

	/**
	 * Lets onResume skip its first call, because onCreate has already loaded the first page.
	 */
	private boolean resumedOnce = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_record_list_view_activity);

		loadPrivileges();

		initViews();

		// The first load is the only one that passes isShowNoDataView as true, so only it can
		// switch to the empty-state layout.
		loadFirstPage();

		bindClickListeners();
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.draft_record_list_view_activity_listview);
		listView.setPullRefreshEnable(true);
		// Pull-up loading starts off; it is only ever disabled further when a short page arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		titleView = (TextView) findViewById(R.id.draft_record_list_view_activity_title_tv);
		backButton = (ImageView) findViewById(R.id.draft_record_list_view_activity_back_btn);
		rightButton = (Button) findViewById(R.id.draft_record_list_view_activity_right_btn);
		noDataLayout = (LinearLayout) findViewById(R.id.draft_record_list_view_activity_no_data_view_layout);

		titleView.setText(LanguageManager.translate("draftBox"));
	}

	private void loadFirstPage() {
		suppressNewestHint = false;
		requestDrafts(false, true);
	}

	/**
	 * isLoadMore keeps the current offset instead of resetting it. isShowNoDataView selects the
	 * initial-load mode, which may show the empty-state layout, replaces the adapter contents and
	 * closes the loading dialog without showing a toast.
	 */
	private void requestDrafts(final boolean isLoadMore,
			final boolean isShowNoDataView) {
		if (!isLoadMore) {
			offset = 0;
		}

		HttpUtils.sendRequest("draft/draftList", null, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.info("draftList", response);

				// On an error reply, close the loading dialog and the pull indicators, then show
				// the server's message; the list is left unchanged.
				if (JsonUtils.isErrorResponse(response)) {
					DialogUtils.dismissLoading();
					finishRefresh();
					Toast.makeText(DraftRecordListActivity.this,
							JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT)
							.show();
				} else {
					draftRecords = JsonUtils
							.fromJson(response,
									new TypeToken<List<DraftRecordEntity>>() {
									});
					// A reply that parses to null counts as an empty list.
					if (draftRecords == null) {
						draftRecords = new ArrayList<DraftRecordEntity>();
					}

					// A reload that returns zero records outside initial-load mode takes the else
					// branch, so it shows an empty list rather than noDataLayout.
					if (isShowNoDataView && draftRecords != null
							&& draftRecords.size() == 0) {
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);

						offset += pageSize;

						// The adapter is built once from the first list; every later reply goes
						// through refresh or load on that same instance.
						if (adapter == null) {
							adapter = new DraftRecordAdapter(
									DraftRecordListActivity.this, draftRecords);
						}

						// The item listener is installed again on every successful reply; each
						// click captures the tapped entity for the popup.
						adapter.setOnItemClickListener(new DraftRecordAdapter.ItemClickListener() {

							@Override
							public void onItemClick(View view,
									final DraftRecordEntity entity) {
								final List<String> options = new ArrayList<String>();
								options.add(LanguageManager.translate("edit"));
								options.add(LanguageManager.translate("delete"));

								QuickActionPopup2.show(view.getContext(), view,
										options, null, new ItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
												// The chosen label is compared with the translated
												// texts, so the branches follow the order of the
												// options list built above.
												String str = options.get(position);
												if (str.equals(LanguageManager.translate("edit"))) {
													String entityName = entity.getEntityName();
													// Names starting with "e__" and any unmatched name
													// open GenericActivity with the entity name.
													// "Account" opens the composite create screen with
													// initFormAccountListFlag "false", and "Contact"
													// opens ContactDetailActivity. Every branch passes
													// pageStatus NEWPAGE and the draft itself as
													// draftRecordData.
													if (entityName != null && entityName.startsWith("e__")) {
														Intent intent = new Intent(DraftRecordListActivity.this, GenericActivity.class);
														intent.putExtra("entityName", entityName);
														intent.putExtra("pageStatus", "NEWPAGE");
														intent.putExtra("draftRecordData", entity);
														startActivity(intent);
													} else if (entityName != null && "Account".equals(entityName)) {
														Intent intent = new Intent(DraftRecordListActivity.this, AccountContactCompositeCreateActivity.class);
														intent.putExtra("pageStatus", "NEWPAGE");
														intent.putExtra("initFormAccountListFlag", "false");
														intent.putExtra("draftRecordData", entity);
														startActivity(intent);
													} else if (entityName != null && "Contact".equals(entityName)) {
														Intent intent = new Intent(DraftRecordListActivity.this, ContactDetailActivity.class);
														intent.putExtra("pageStatus", "NEWPAGE");
														intent.putExtra("draftRecordData", entity);
														startActivity(intent);
													} else {
														Intent intent = new Intent(DraftRecordListActivity.this, GenericActivity.class);
														intent.putExtra("entityName", entityName);
														intent.putExtra("pageStatus", "NEWPAGE");
														intent.putExtra("draftRecordData", entity);
														startActivity(intent);
													}
												}else if (str.equals(LanguageManager.translate("delete"))) {
													deleteDraft(entity.getDraftId());
												}
											}
										});
							}
						});

						// The adapter is attached only once; later replies change its data in
						// place.
						if (listView.getAdapter() == null) {
							listView.setAdapter(adapter);
						}

						if (isShowNoDataView) {
							adapter.refresh(draftRecords);

							DialogUtils.dismissLoading();

							if (draftRecords.size() < pageSize) {
								listView.disableLoadMore();
							}
						} else {
							// Load-more with an empty page shows "noMore", stops the indicators
							// and disables further loading; the return also skips the
							// dismissLoading call below.
							if (isLoadMore) {
								if (draftRecords.size() == 0) {
									ToastUtils.showToast(DraftRecordListActivity.this,
											LanguageManager.translate("noMore"));
									finishRefresh();
									listView.disableLoadMore();
									return;
								} else {
									Toast.makeText(DraftRecordListActivity.this,
										LanguageManager.translate("loadingCompleted"), Toast.LENGTH_LONG)
										.show();

									adapter.load(draftRecords);
									finishRefresh();

									if (draftRecords.size() < pageSize) {
										listView.disableLoadMore();
									}
								}
							} else {
								// Plain refresh: the toast is shown only for user-started
								// refreshes, then the adapter contents are replaced.
								if (!suppressNewestHint) {
									ToastUtils.showToast(DraftRecordListActivity.this,
										LanguageManager.translate("isNewest"));
								}
								adapter.refresh(draftRecords);
								finishRefresh();

								if (draftRecords.size() < pageSize) {
									listView.disableLoadMore();
								}
							}

							DialogUtils.dismissLoading();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// Stops the pull indicators so a failed request does not leave them spinning.
				finishRefresh();
			}

		});
	}

	/**
	 * Shows a confirmation popup, and only on confirm sends draftId to "draft/removeDraft". On
	 * success it shows a delete-success toast and reloads the list.
	 */
	private void deleteDraft(final String draftId) {
		ConfirmDialog.showQuickAction(DraftRecordListActivity.this, LanguageManager.translate("sureDeleteThisDraft"), 20,
			LanguageManager.translate("btnConfirm"), LanguageManager.translate("btnCancel"),
				new ConfirmCallback() {
					@Override
					public void onButtonClick() {
						RequestParams rp = new RequestParams();
						rp.put("draftId", draftId);
						HttpUtils.sendRequest("draft/removeDraft", rp, new WiseResponseHandler() {
							@Override
							public void onSuccess(String response) {
								LogUtils.info("removeDraft", response);
								if (JsonUtils.isErrorResponse(response)) {
									ToastUtils.showToast(DraftRecordListActivity.this, JsonUtils.getErrorMessage(response, ""));
								} else {
									ToastUtils.showToast(DraftRecordListActivity.this,
										LanguageManager.translateCombined("delete", "success"));
									// Set before the reload so its refresh branch does not add an
									// "isNewest" toast after the delete-success toast.
									suppressNewestHint = true;
									requestDrafts(false, false);
								}
							}
						});
					}

				}, null);
	}

	/**
	 * Used by every reply path that ends a pull action: it stops both the refresh and the
	 * load-more indicators and stamps the current time, formatted by DateUtils2.formatMinute, as
	 * the last refresh time.
	 */
	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	private void bindClickListeners() {
		// Both buttons route to onClick, but only the back button has its own case; the right
		// button reaches only super.onClick.
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		suppressNewestHint = false;
		requestDrafts(false, false);
	}

	@Override
	public void onLoadMore() {
		suppressNewestHint = false;
		requestDrafts(true, false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.draft_record_list_view_activity_back_btn:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the two create-privilege codes as a JSON list under "pCodeList"; the reply is parsed
	 * as a map from privilege code to Boolean.
	 */
	private void loadPrivileges() {
		List<Integer> privilegeCodes = new ArrayList<Integer>();
		privilegeCodes.add(Privileges.CREATE_ACCOUNT.getCode());
		privilegeCodes.add(Privileges.CREATE_CONTACT.getCode());

		RequestParams rp = new RequestParams();
		rp.put("pCodeList", JsonUtils.toJson(privilegeCodes));

		HttpUtils.sendRequest("mobileApp/checkPrivileges", rp, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.debug("AsyncHttpClient", response);

				if (JsonUtils.isErrorResponse(response)) {
					Toast.makeText(DraftRecordListActivity.this,
							JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT)
							.show();
				} else {
					Map<Integer, Boolean> dataMap = JsonUtils.fromJson(response,
							new TypeToken<Map<Integer, Boolean>>() {
							});

					// If the reply parses to null, both flags are set to false.
					hasCreateAccountPrivilege = dataMap != null ? dataMap
							.get(101) : false;
					hasCreateContactPrivilege = dataMap != null ? dataMap
							.get(601) : false;
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only later resumes reload, for example when coming back from an editor opened for a
		// draft; that reload suppresses the "isNewest" toast.
		if (!resumedOnce) {
			resumedOnce = true;
			return;
		}

		// Reload the drafts without the "newest" hint when returning to this screen
		suppressNewestHint = true;

		requestDrafts(false, false);

	}

}
