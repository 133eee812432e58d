/*
 * Shows a paged, searchable list of active users and lets the caller pick approvers, reviewers or
 * signers from it. Every load goes through loadContacts, which posts a query for 20 rows starting
 * at the shared offset. onRefresh and each debounced search reset offset to 0, while onLoadMore
 * advances it by 20. Each response is rebuilt into ContactBean rows by mergeContacts, which keeps
 * earlier selections. A row click toggles membership in selectedContacts and, when launched from
 * ApprovalActivity or FreshActivity, returns that list as JSON and closes.
 */
package com.velnorel.android.activity.crm.approval;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.crm.account.SelectContactsToSendAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SelectApproverActivity extends BaseActivity implements XListView.XListViewListener {
	/**
	 * 联系人列表
	 */
	private XListView listView;
	/**
	 * 联系人列表的fast_scrollbar
	 */
	private QuickAlphabeticBar alphabeticBar;

	private ClearEditText filterEdit;
	private ImageView doneButton;
	private ImageView returnButton;
	private Button selectAllButton;
	private Button deselectAllButton;
	private TextView emptyView;
	private SelectContactsToSendAdapter adapter;
	/**
	 * Mode from the launching intent: ApprovalSelect and FreshSelect refuse the current user,
	 * SignSelect allows anyone, and any other value makes row clicks toggle nothing.
	 */
	private String selectParam;

	/**
	 * Index of the first row requested; always a multiple of 20, because it is only reset to 0 or
	 * raised by 20.
	 */
	private int offset;

	private Handler handler;
	/**
	 * Latest pending search, kept so that a newer keystroke can cancel it before it runs.
	 */
	private Runnable searchRunnable;
	/**
	 * Selections survive reloads and searches because mergeContacts reuses these beans for rows
	 * with a matching userId.
	 */
	private List<ContactBean> selectedContacts = new ArrayList<>();
	private String searchText = "";

	private TextView titleView;
	private TextView fastPositionView;
	// 列表数据
	private List<Map<String, String>> contactMaps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_contacts_to_send_activity);
		
		handler = new Handler();
		listView = (XListView) findViewById(R.id.select_contacts_tosend_activity_listview);
		this.titleView = (TextView) findViewById(R.id.topbar_title);
		listView.setEmptyView(findViewById(R.id.emptyText));
		fastPositionView = (TextView) findViewById(R.id.select_contacts_tosend_activity_fast_position);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.select_contacts_tosend_activity_fast_scroller);
		doneButton = (ImageView) findViewById(R.id.btn_done);
		returnButton = (ImageView) findViewById(R.id.select_contacts_btn_return);
		selectAllButton = (Button) findViewById(R.id.select_contacts_tosend_activity_select_all);
		deselectAllButton = (Button) findViewById(R.id.select_contacts_tosend_activity_deselect_all);
		emptyView = (TextView) findViewById(R.id.empty_text);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		selectAllButton.setVisibility(View.GONE);
		deselectAllButton.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		doneButton.setVisibility(View.GONE);
		titleView.setText(LanguageManager.translate("selectUsers"));
		selectParam = getIntent().getStringExtra("selectParam");


		doneButton.setImageDrawable(MaterialIcon.getDrawable(this,
				"ic_done", Color.parseColor("#ffffff"),
				64));
		// 加载联系人列表
		loadContacts(false, true,
				searchText);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		filterEdit = (ClearEditText) findViewById(R.id.select_contacts_tosend_activity_filter_edit_bydepartment);
		filterEdit.setHint(LanguageManager.translate("enterSearchText"));
		// 添加搜索过滤监听
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence text, final int start,
					final int before, final int count) {

				// Debounce: each change cancels the previous pending search and schedules a new
				// one 400 ms later, so typing "ann" quickly sends one request for "ann" rather
				// than three.
				if (searchRunnable != null && handler != null) {
					handler.removeCallbacks(searchRunnable);
				}
				searchRunnable = new Runnable() {
					@Override
					public void run() {
						// A new search starts from the first page; otherwise it would reuse the
						// offset left by earlier load-more calls.
						offset = 0;
						searchText = text.toString();
						loadContacts(
								false,
								true,
								searchText);
					}
				};
				handler.postDelayed(searchRunnable, 400);

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

	}

	/**
	 * isGetMore appends the page to contactMaps instead of replacing it. hideHint suppresses the
	 * "isNewest" toast, which is why the initial load in onCreate passes true. The searchText
	 * parameter shadows the field of the same name.
	 */
	private void loadContacts(final boolean isGetMore, final boolean hideHint,
			String searchText) {

		RequestParams params = new RequestParams();
		params.put("firstResult", offset);
		params.put("maxResults", 20);
		params.put("entityName", "User");
		params.put("fieldNames", "userName@@@mobilePhone@@@userId@@@myAvatar");
		// Doubling apostrophes keeps the text inside the quoted literal, e.g. O'Neil becomes
		// O''Neil; the text may match anywhere in the name or the phone number, and disabled users
		// are excluded.
		String quotedText = searchText.replace("'", "''");
		params.put(
				"criteria",
				"( userName like '%" + quotedText
						+ "%' or mobilePhone like '%" + quotedText
						+ "%' ) AND isDisabled<>1 order by userName ");
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						LogUtils.d("AsyncHttpClient",response);
						// On an error response only a toast is shown, and contactMaps keeps its
						// previous rows.
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(SelectApproverActivity.this,
									JsonUtils.getErrorMessage(response, ""));
							return;
						}
						DynamicListViewJsonEntity contactsListInfos = JsonUtils
								.parseListView(response);
						stopLoading();
						// A load-more page that comes back empty disables further loading; any
						// non-empty page, even a short one, leaves it enabled.
						if (isGetMore) {
							if (contactsListInfos.getData().size() < 1) {
								ToastUtils.showToast(SelectApproverActivity.this,
										LanguageManager.translate("noMore"));
								listView.disableLoadMore();
							} else {
								listView.enableLoadMore();
							}
							if (contactMaps == null) {
								contactMaps = new ArrayList<>();
							}
							contactMaps.addAll(contactsListInfos.getData());
						} else {
							// 更新数据
							if (!hideHint) {
								ToastUtils.showToast(SelectApproverActivity.this,
										LanguageManager.translate("isNewest"));
							}
							// Exactly 20 rows means more may exist; for example, 13 rows means the
							// end was reached, so load-more is turned off.
							if (contactsListInfos.getData().size() == 20) {
								listView.enableLoadMore();
							} else {
								listView.disableLoadMore();
							}
							contactMaps = contactsListInfos.getData();
						}
						// The whole accumulated list is rebuilt each time, not just the new page.
						mergeContacts(contactMaps);
					}
				});

	}

	/**
	 * Builds one ContactBean per row, in order. A row whose userId is already selected reuses that
	 * bean marked as selected, so the adapter item and the selectedContacts entry are the same
	 * object. Other rows get a fresh bean whose sort key is the uppercased pinyin of userName,
	 * used by the alphabetic bar.
	 */
	private void mergeContacts(List<Map<String, String>> contactMaps) {
		ArrayList<ContactBean> contactList = new ArrayList<>();
		for (Map<String, String> map : contactMaps) {
			boolean flag = false;
			for (ContactBean bean : selectedContacts) {
				if (bean.getUserId().equals(map.get("userId"))) {
					bean.setSelected(1);
					contactList.add(bean);
					flag = true;
					break;
				}
			}
			if (!flag) {
				ContactBean contactBean = new ContactBean();

				contactBean.setHeadImg((map.get("myAvatar")));
				contactBean.setDisplayName(map.get("userName"));
				contactBean.setPhoneNum(map.get("mobilePhone"));
				contactBean.setUserId(map.get("userId"));
				contactBean.setPhotoId(Long.valueOf(0));
				contactBean.setSortKey(PinyinUtils.toPinyin(map.get("userName"))
						.toUpperCase());
				contactList.add(contactBean);
			}
		}
		// The adapter is created only once there are rows. An empty first result leaves it null so
		// the empty view stays, while later empty results still reach the existing adapter and
		// clear the list.
		if (contactList.size() > 0 || adapter != null) {
			if (adapter == null) {
				setupAdapter(contactList);
			} else {
				adapter.notifyDataChanged(contactList);
			}
		}
	}

	/**
	 * Creates the adapter once and wires the alphabetic bar to the list and to this activity; the
	 * click listener is installed here, so no row can be picked before the first non-empty load.
	 */
	private void setupAdapter(List<ContactBean> contactList) {
		adapter = new SelectContactsToSendAdapter(this, contactList,
				alphabeticBar);

		listView.setAdapter(adapter);
		alphabeticBar
				.bindActivity(SelectApproverActivity.this);
		alphabeticBar.setListView(listView);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表有头部，位置减一
				ContactBean item = (ContactBean) adapter.getItem(position - 1);
				// 当前是否已选中
				boolean flag = SelectContactsToSendAdapter.isSelected
						.get(position - 1);

				// Picking the current user is refused with a toast in the approval and review
				// modes, and the selection state stays unchanged.
				if ("ApprovalSelect".equals(selectParam)) {
					if (item.getUserId().equals(WiseApplication.getUserId())) {
						ToastUtils
								.showToast(
										SelectApproverActivity.this,
										LanguageManager
												.translate("counldnotSelectSelfAsApprover"));
						return;
					}
					toggleSelection(flag, item, position - 1);
				} else if ("FreshSelect".equals(selectParam)) {
					if (item.getUserId().equals(WiseApplication.getUserId())) {
						ToastUtils
								.showToast(
										SelectApproverActivity.this,
										LanguageManager
												.translate("reviewersCannotChooseThemselves"));
						return;
					}
					toggleSelection(flag, item, position - 1);
				} else if ("SignSelect".equals(selectParam)) {
					toggleSelection(flag, item, position - 1);
				}
				// Redraws the checkmarks from the isSelected flags that were just changed.
				adapter.notifyDataSetChanged();

				// 根据值不同RETURN不同界面
				if ("ApprovalActivity".equals(SelectApproverActivity.this
						.getIntent().getStringExtra("selectfromActivity"))
						|| "FreshActivity".equals(SelectApproverActivity.this
								.getIntent().getStringExtra(
										"selectfromActivity"))) {
					// In these two modes any click that passes the self check ends the activity,
					// so the "list" extra holds the JSON of selectedContacts after this single
					// toggle.
					String str = (new Gson())
							.toJson(selectedContacts);
					Intent data = new Intent();
					data.putExtra("list", str);
					setResult(RESULT_OK, data);

					finish();

				}
			}
		});

	}

	/**
	 * flag is the row's state before the click: true deselects and false selects, keeping the
	 * adapter's position flag and selectedContacts in step.
	 */
	private void toggleSelection(boolean flag, ContactBean item, int position) {
		if (flag) {
			adapter.isSelected.put(position, false);
			selectedContacts.remove(item);
		} else {
			adapter.isSelected.put(position, true);
			selectedContacts.add(item);
		}
	}


	/**
	 * Pull-to-refresh reloads from the first page and shows the isNewest toast.
	 */
	@Override
	public void onRefresh() {
		offset = 0;
		loadContacts(false, false, searchText);
	}

	/**
	 * Requests the next page of 20; for example, offset 0 becomes 20, giving rows 21 to 40.
	 */
	@Override
	public void onLoadMore() {
		offset += 20;
		loadContacts(true, false, searchText);
	}

	/**
	 * Called after each successful response; stopping both indicators covers whichever gesture
	 * started the load.
	 */
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}
}
