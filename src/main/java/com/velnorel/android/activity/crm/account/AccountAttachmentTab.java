/*
 * Loads attachment rows from the mobileApp/queryListView endpoint into a pull-to-refresh list and
 * keeps them in step across the first load, refresh and load-more. createView sends the first-page
 * request and returns its layout at once; the asynchronous reply fills eight parallel lists,
 * builds a file adapter over them and posts the row count on the EventBus. Pulling down or up
 * schedules refreshAttachments or loadMoreAttachments after a delay. Those reset or advance the
 * static offset, query the same fields, and then replace or extend the lists. Both finish through
 * stopListViewLoading so the list widget leaves its loading state.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.crm.account.AccountHomePageActivityFileListAdapter;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.HomeEventNumber;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.BaseListAdapter;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Attachment tab for a record's home page. Each instance has its own list view, adapter and row
 * lists; the page offset is static, so every instance shares it.
 */
public class AccountAttachmentTab extends BaseListAdapter {
	private View view;
	private XListView listView;
	private AccountHomePageActivityFileListAdapter adapter;
	private static String entityName = "Attachment";
	/**
	 * Offset of the next page to request. Because it is static, opening any attachment tab resets
	 * it to 0 for all of them, and load-more on one tab advances it for every tab.
	 */
	private static int firstResult = 0;
	/**
	 * Used as maxResults in every request and as the load-more threshold: a reply with fewer rows
	 * than this is treated as the final page.
	 */
	private static int pageSize = 500;
	/**
	 * Row count of the latest first-page reply; it is written and read only inside the createView
	 * callback.
	 */
	private static int lastFetchCount = 0;
	/**
	 * Shared handler on which the delayed refresh and load-more Runnables are posted.
	 */
	private static Handler handler = new Handler();
	/**
	 * These eight lists are parallel and are handed to the adapter by index. Every row adds
	 * exactly one entry to each; createdDates gets an empty string when createdOn is null or
	 * empty.
	 */
	private ArrayList<String> fileNames = new ArrayList<String>();
	private ArrayList<String> attachmentIds = new ArrayList<String>();
	private ArrayList<String> fileUrls = new ArrayList<String>();
	private ArrayList<String> createdByList = new ArrayList<String>();
	private ArrayList<String> fileTypes = new ArrayList<String>();
	private ArrayList<String> createdDates = new ArrayList<String>();
	private ArrayList<Integer> fileSizes = new ArrayList<Integer>();
	private ArrayList<String> objectIds = new ArrayList<String>();
	/**
	 * Sent with every request as accountid and accountFileView; the two shorter constructors leave
	 * them null and false.
	 */
	private String accountId;
	private boolean accountFileView;
	
	public AccountAttachmentTab() {
	}

	public AccountAttachmentTab(Context context, String key, String url) {
		super(context, key, url);
	}
	public AccountAttachmentTab(Context context, String key, String url,String accountId,boolean accountFileView) {
		super(context, key, url);
		this.accountId = accountId;
		this.accountFileView = accountFileView;
	}

	@Override
	public void onRefresh() {
		// Each call posts its own Runnable 2000 ms ahead, and nothing cancels an earlier one that
		// is still pending.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshAttachments();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Uses the same 2000 ms delay, and each Runnable that runs advances firstResult by
		// pageSize before sending its request.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreAttachments();
			}
		}, 2000);
	}

	@Override
	public View createView() {
		// The request below is asynchronous, so this layout is the view that gets returned.
		// Swapping in the no-data view inside the callback changes only the field, not what is on
		// screen.
		view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.account_home_page_activity_contact_list_layout_view,
				null);
		listView = (XListView) view
				.findViewById(R.id.account_home_page_activity_contact_listview);
		listView.setDividerHeight(0);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// Registers this tab as the pull listener, which is how onRefresh and onLoadMore get
		// called.
		listView.setXListViewListener(this);
		RequestParams params = new RequestParams();
		// Opening the tab always starts again at the first page. Unlike the two methods below,
		// this request sends numbers instead of strings.
		firstResult = 0;
		params.put("firstResult", firstResult);
		params.put("maxResults", pageSize);
		params.put("entityName", entityName);
		// The eight requested fields are joined by @@@. Each reply row is read as a map keyed by
		// field name, except that objectId is read from the objectId-value key.
		params.put(
				"fieldNames",
				"attachmentId@@@objectId@@@attachmentFileName@@@attachmentFileUrl@@@"
						+ "attachmentFileSize@@@attachmentType@@@createdOn@@@createdBy");
		params.put("accountFileView", accountFileView);
		params.put("accountid", accountId);
		params.put("criteria", getKey());
		HttpUtils.request("mobileApp/queryListView",
				params, new WiseResponseHandler() {
					@SuppressWarnings({ "rawtypes", "unchecked" })
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						if (JsonUtils.isError(response)) {
							Toast.makeText(getContext(),
									JsonUtils
											.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							DynamicListViewJsonEntity jsonEntity = JsonUtils
									.parseListViewEntity(response);
							lastFetchCount = jsonEntity.getData().size();
							List list = jsonEntity.getData();
							// A first page shorter than pageSize holds the whole result, so
							// pull-up loading is turned off; a reply of 500 rows leaves it on.
							if (lastFetchCount < pageSize) {
								listView.disableLoadMore();
							}
							if (list.size() == 0) {
								view = LayoutInflater.from(getContext())
										.inflate(R.layout.page_no_data_tips,
												null);
								view.setBackgroundResource(R.drawable.common_content_layout_bg);
								((TextView) view
										.findViewById(R.id.page_no_data_remind))
										.setText(LanguageManager
												.translate("forTheTimeBeingTheresNothingDear"));
								EventBus.getDefault().post(
										new HomeEventNumber(0, 4));
							} else {
								// Clearing before filling makes this result replace whatever the
								// lists held before.
								fileNames.clear();
								fileUrls.clear();
								attachmentIds.clear();
								createdByList.clear();
								fileTypes.clear();
								createdDates.clear();
								fileSizes.clear();
								objectIds.clear();
								LogUtils.log("attachmentData", list + "");
								// Each row adds one entry to every list. createdOn keeps only the
								// characters at indexes 5 to 9, so a non-empty value must be at
								// least 10 characters long. attachmentFileSize must be a decimal
								// string, or parseInt throws and the remaining rows are not added.
								for (int i = 0; i < list.size(); i++) {
									fileNames.add((String) ((Map) list.get(i)).get(
											"attachmentFileName"));
									fileUrls.add((String) ((Map) list.get(i)).get(
											"attachmentFileUrl"));
									attachmentIds.add((String) ((Map) list.get(i)).get(
											"attachmentId"));
									createdByList.add((String) ((Map) list.get(i)).get(
											"createdBy"));
									fileTypes.add((String) ((Map) list.get(i)).get(
											"attachmentType"));
									if (((Map) list.get(i)).get("createdOn") != null
											&& !"".equals(((Map) list.get(i))
													.get("createdOn")))
										createdDates.add(((String) ((Map) list.get(i))
												.get("createdOn"))
												.substring(5, 10));
									else
										createdDates.add("");
									fileSizes.add(Integer.parseInt((String) ((Map) list
											.get(i)).get("attachmentFileSize")));
									objectIds.add((String) ((Map) list.get(i)).get(
											"objectId-value"));
								}
								// A new adapter is built over the filled lists and attached,
								// replacing any earlier adapter on the list view.
								adapter = new AccountHomePageActivityFileListAdapter(
										getContext(), fileNames, fileUrls,
										attachmentIds, createdByList,
										createdDates, fileSizes, fileTypes,objectIds);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							// For an empty result this second post also sends 0, after the one
							// above. The count is also posted as a CustomizableHomeNumber keyed by
							// this tab's URL.
							EventBus.getDefault().post(
									new HomeEventNumber(list.size(), 4));
							EventBus.getDefault().post(new CustomizableHomeNumber(list.size(),getUrl()));
						}
					}
				});
		return view;
	}

	/**
	 * Requests the page after the current one and appends its rows. An empty page only shows the
	 * noMore toast and leaves the rows and the load-more state unchanged.
	 */
	private void loadMoreAttachments() {
		RequestParams params = new RequestParams();
		// The offset moves forward before the request is sent and goes back when the reply is an
		// error. With pageSize 500, the second page starts at 500.
		firstResult = firstResult + pageSize;
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(pageSize));
		// Like the first load and refresh, this request sends accountFileView and accountid.
		params.put("accountFileView", accountFileView);
		params.put("accountid", accountId);
		params.put("entityName", "Attachment");
		params.put("fieldNames",
				"attachmentId@@@objectId@@@attachmentFileName@@@attachmentFileUrl@@@"
						+ "attachmentFileSize@@@attachmentType@@@createdOn@@@createdBy");
		params.put("criteria", getKey());
		HttpUtils.request("mobileApp/queryListView",
				params, new WiseResponseHandler() {
					@SuppressWarnings({ "rawtypes", "unchecked" })
					@Override
					public void onSuccess(String response) {
						// The progress dialog is dismissed before the reply is checked, so it
						// closes on error replies as well.
						DialogUtils.dismiss();
						LogUtils.log("attachment", response);
						if (JsonUtils.isError(response)) {
							ToastUtils.show(getContext(), JsonUtils
									.getErrorMessage(response, ""));
							// Example: an error on the page starting at 500 puts firstResult back
							// to 0, so the next pull asks for that same page again.
							firstResult = firstResult - pageSize;
							stopListViewLoading();
							return;
						}
						DynamicListViewJsonEntity jsonEntity = JsonUtils
								.parseListViewEntity(response);
						List list = jsonEntity.getData();
						if (list.size() == 0) {
							Toast.makeText(
									getContext(),
									LanguageManager
											.translate("noMore"),
									Toast.LENGTH_SHORT).show();
							
						} else {
							// A short page, for example 120 rows with pageSize 500, is taken as
							// the last one, so load-more is turned off.
							if (list.size() < pageSize) {
								listView.disableLoadMore();
							}

							// New rows are appended to the row lists. The new adapter is
							// attached to listView and notified.
							for (int i = 0; i < list.size(); i++) {
								fileNames.add((String) ((Map) list.get(i)).get(
										"attachmentFileName"));
								fileUrls.add((String) ((Map) list.get(i)).get(
										"attachmentFileUrl"));
								attachmentIds.add((String) ((Map) list.get(i)).get(
										"attachmentId"));
								createdByList.add((String) ((Map) list.get(i)).get(
										"createdBy"));
								fileTypes.add((String) ((Map) list.get(i)).get(
										"attachmentType"));
								if (((Map) list.get(i)).get("createdOn") != null
										&& !"".equals(((Map) list.get(i))
												.get("createdOn")))
									createdDates
											.add(((String) ((Map) list.get(i))
													.get("createdOn"))
													.substring(5, 10));
								else
									createdDates.add("");
								fileSizes.add(Integer.parseInt((String) ((Map) list
										.get(i)).get("attachmentFileSize")));
								objectIds.add((String) ((Map) list.get(i)).get(
										"objectId-value"));
							}
							adapter = new AccountHomePageActivityFileListAdapter(
									getContext(), fileNames, fileUrls,
									attachmentIds, createdByList, createdDates,
									fileSizes, fileTypes, objectIds);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						// Runs for both empty and non-empty pages, so the footer always leaves its
						// loading state after a non-error reply.
						stopListViewLoading();
					}
				});
	}

	/**
	 * Starts again from offset 0 and sends the same query as the first load, with the numbers as
	 * strings, then rebuilds the lists from the reply.
	 */
	private void refreshAttachments() {
		// The lists are cleared before the request is sent, and the attached adapter is told, so
		// the old rows are gone even if the request fails or returns an error.
		fileNames.clear();
		fileUrls.clear();
		attachmentIds.clear();
		createdByList.clear();
		fileTypes.clear();
		createdDates.clear();
		fileSizes.clear();
		objectIds.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		firstResult = 0;
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(pageSize));
		params.put("entityName", "Attachment");
		params.put("fieldNames",
				"attachmentId@@@objectId@@@attachmentFileName@@@attachmentFileUrl@@@"
						+ "attachmentFileSize@@@attachmentType@@@createdOn@@@createdBy");
		params.put("criteria", getKey());
		params.put("accountFileView", accountFileView);
		params.put("accountid", accountId);
		HttpUtils.request("mobileApp/queryListView",
				params, new WiseResponseHandler() {
					@SuppressWarnings({ "rawtypes", "unchecked" })
					@Override 
					public void onSuccess(String response) {
						DialogUtils.dismiss();
						if (JsonUtils.isError(new String(response))) {
							ToastUtils.show(getContext(), JsonUtils
									.getErrorMessage(response, ""));
							stopListViewLoading();
						} else {
							// The isNewest toast appears for every non-error reply, including an
							// empty one.
							ToastUtils.show(getContext(), LanguageManager
									.translate("isNewest"));
							LogUtils.log("attachment", response);
							DynamicListViewJsonEntity jsonEntity = JsonUtils
									.parseListViewEntity(response);
							List list = jsonEntity.getData();
							// On an empty reply the lists stay cleared, no adapter is created and
							// the load-more state is left as it was.
							if (list.size() != 0) {
								if (list.size() < pageSize) {
									listView.disableLoadMore();
								} else {
									listView.enableLoadMore();
								}
								for (int i = 0; i < list.size(); i++) {
									fileNames.add((String) ((Map) list.get(i)).get(
											"attachmentFileName"));
									fileUrls.add((String) ((Map) list.get(i)).get(
											"attachmentFileUrl"));
									attachmentIds.add((String) ((Map) list.get(i)).get(
											"attachmentId"));
									createdByList.add((String) ((Map) list.get(i)).get(
											"createdBy"));
									fileTypes.add((String) ((Map) list.get(i)).get(
											"attachmentType"));
									if (((Map) list.get(i)).get("createdOn") != null
											&& !"".equals(((Map) list.get(i))
													.get("createdOn")))
										createdDates.add(((String) ((Map) list.get(i))
												.get("createdOn"))
												.substring(5, 10));
									else
										createdDates.add("");
									fileSizes.add(Integer.parseInt((String) ((Map) list
											.get(i)).get("attachmentFileSize")));
									objectIds.add((String) ((Map) list.get(i)).get(
											"objectId-value"));
								}
								adapter = new AccountHomePageActivityFileListAdapter(
										getContext(), fileNames, fileUrls,
										attachmentIds, createdByList,
										createdDates, fileSizes, fileTypes,
										objectIds);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							// 停止刷新
							stopListViewLoading();
							// A full page of exactly pageSize rows turns load-more on again after
							// stopListViewLoading has run.
							if (jsonEntity.getData().size() == pageSize) {
								listView.enableLoadMore();
							}
						}
					}
				});
	}

	/**
	 * Ends both the pull-down and pull-up states and sets the header's refresh time to now,
	 * formatted by DateUtils2.formatMinute.
	 */
	private void stopListViewLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}
}
