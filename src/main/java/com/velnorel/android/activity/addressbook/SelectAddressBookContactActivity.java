/*
 * Lets the user pick colleagues from the server's User list, optionally filtered by typed text,
 * and hands the picks back to the launching screen as JSON. Typing is debounced into loadContacts,
 * which requests one 20-row page; pull-to-refresh restarts at offset 0 and pull-up moves the
 * offset on by 20. Each response goes through mergeContacts, which turns rows into ContactBean
 * objects and reuses already-picked ones so picks survive new searches, then into the adapter. Row
 * taps update both selectedContacts and the adapter's static isSelected map, keyed by adapter
 * index, while intent extras decide single or multi selection and when the result is returned.
 */
package com.velnorel.android.activity.addressbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.velnorel.android.utils.ActivityTransitions;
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

public class SelectAddressBookContactActivity extends BaseActivity implements
		XListView.XListViewListener {

	private QuickAlphabeticBar alphabeticBar;
	private SelectContactsToSendAdapter contactsAdapter;
	private XListView listView;
	/**
	 * Last search text sent to the server, kept so refresh and load-more repeat the same filter.
	 */
	private String keyword = "";
	/**
	 * Contacts picked so far, across pages and searches; this list, serialized with Gson, is what
	 * the screen returns under the "list" extra.
	 */
	private List<ContactBean> selectedContacts = new ArrayList<ContactBean>();

	private ImageView returnImage;

	private ImageView doneImage;

	private TextView fastPositionText;

	private TextView emptyText;

	/**
	 * Selection mode from the "selectParam" extra: MultiSelect, IsAssignSelect or SingleSelection;
	 * other values get the address-book title and taps select nothing.
	 */
	private String selectParam;

	/**
	 * Name of the launching screen; EventActivity and FreshActivity get the result from the done
	 * image, SendToNextApproverActivity and TurnToCustomerActivity get it right after a tap.
	 */
	private String fromActivity;

	private Button selectAllButton;

	private Button deselectAllButton;

	/**
	 * Rows for the current keyword: replaced on first load, refresh or search, extended on
	 * load-more.
	 */
	private List<Map<String, String>> dataList;

	/**
	 * Row offset of the next request, kept a multiple of 20: 0 for page one, 20 for page two.
	 */
	private int pageOffset;

	private ClearEditText filterEdit; // 搜索框

	private Handler handler;
	private Runnable searchRunnable; // 减轻模糊查询压力用的，不是实时回调而是延迟

	/**
	 * With fromType "noticeReturnRange", a non-empty noticeRange limits which user ids may be
	 * picked from FreshActivity in MultiSelect mode.
	 */
	private String fromType;
	private String noticeRange;

	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacts_to_send_activity);

		handler = new Handler();

		listView = (XListView) findViewById(R.id.select_contacts_tosend_activity_listview);

		titleText = (TextView) findViewById(R.id.topbar_title);
		
		listView.setEmptyView(findViewById(R.id.emptyText));
		fastPositionText = (TextView) findViewById(R.id.select_contacts_tosend_activity_fast_position);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.select_contacts_tosend_activity_fast_scroller);

		doneImage = (ImageView) findViewById(R.id.btn_done);

		returnImage = (ImageView) findViewById(R.id.select_contacts_btn_return);

		selectAllButton = (Button) findViewById(R.id.select_contacts_tosend_activity_select_all);

		deselectAllButton = (Button) findViewById(R.id.select_contacts_tosend_activity_deselect_all);

		emptyText = (TextView) findViewById(R.id.empty_text);

		// The select-all and deselect-all buttons and the empty text are always hidden on this
		// screen.
		selectAllButton.setVisibility(View.GONE);
		deselectAllButton.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// Only the back image is routed to this activity's onClick, which closes the screen.
		returnImage.setOnClickListener(this);

		selectParam = getIntent().getStringExtra("selectParam");
		fromType = getIntent().getStringExtra("fromType");
		noticeRange = getIntent().getStringExtra("noticeRange");
		fromActivity = getIntent().getStringExtra("selectfromActivity");

		filterEdit = (ClearEditText) findViewById(R.id.select_contacts_tosend_activity_filter_edit_bydepartment);
		filterEdit.setHint(LanguageManager
                .translate("enterSearchText"));
		filterEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Removing the pending runnable before posting a new one means only the last edit
				// within 400 ms sends a request; typing "abc" quickly sends one query for "abc",
				// not three.
				if (searchRunnable != null) {
					if (handler != null) {
						handler.removeCallbacks(searchRunnable);
					}
				}
				// 这里是模糊查询的逻辑
				handler.postDelayed(searchRunnable = new Runnable() {
					@Override
					public void run() {
						// A new keyword always starts again from the first page.
						pageOffset = 0;
						keyword = s.toString();
						loadContacts(false, true, keyword);
					}
				}, 400);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// 获取联系人信息（keyword为空，即无模糊查询条件）
		loadContacts(false, true, keyword);

		doneImage.setImageDrawable(MaterialIcon.getDrawable(this, "ic_done",
				Color.parseColor("#ffffff"), 64));

		// 根据选择方式设定titlebar文字
		if (selectParam.equals("MultiSelect")
				|| selectParam.equals("IsAssignSelect")) {
			titleText.setText(LanguageManager
                    .translate("appointedUser"));
		} else if (selectParam.equals("SingleSelection")) {
			titleText.setText(LanguageManager
                    .translate("setPersonInCharge"));
		}
		else {
			titleText.setText(LanguageManager
                    .translate("addressBook"));
		}

		// Without a selectfromActivity extra the done image has no listener; with one, it returns
		// the result only for EventActivity and FreshActivity callers.
		if (fromActivity != null) {
			doneImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if ("EventActivity".equals(fromActivity)
							|| "FreshActivity".equals(fromActivity)) {
						Gson gson = new Gson();
						// The whole selectedContacts list is returned, including picks made under
						// earlier search keywords.
						String jsonstr = gson.toJson(selectedContacts);
						Intent i = new Intent();
						i.putExtra("list", jsonstr);
						setResult(Activity.RESULT_OK, i);
						finish();
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// Any click routed here closes the screen without calling setResult.
		super.onClick(v);
		finish();
		ActivityTransitions.applyCloseTransition(this);
	}

	/**
	 * Requests one page of at most 20 users with isDisabled not 1 whose name or mobile phone
	 * contains keyword, ordered by name, starting at pageOffset. isLoadMore appends the page to
	 * dataList, otherwise it replaces it; isFirstLoad suppresses the "isNewest" toast that follows
	 * a manual refresh.
	 */
	private void loadContacts(final boolean isLoadMore,
			final boolean isFirstLoad, String keyword) {
		RequestParams params = new RequestParams();

		params.put("firstResult", pageOffset);
		params.put("maxResults", 20);

		params.put("entityName", "User");
		params.put("fieldNames", "userName@@@mobilePhone@@@userId@@@myAvatar");
		// Single quotes are doubled because the keyword sits inside quoted like patterns: a'b
		// gives ( userName like '%a''b%' or mobilePhone like '%a''b%' ) AND isDisabled<>1 order by
		// userName.
		String quotedKeyword = keyword == null ? "" : keyword.replace("'", "''");
		params.put("criteria", "( userName like '%" + quotedKeyword
				+ "%' or mobilePhone like '%" + quotedKeyword
				+ "%' ) AND isDisabled<>1 order by userName ");

		HttpUtils.sendRequest("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtils.d("AsyncHttpClient", content);

						// On an error response only a toast is shown and the displayed rows are
						// left unchanged.
						if (JsonUtils.isErrorResponse(content)) {
							Toast.makeText(
									SelectAddressBookContactActivity.this,
									JsonUtils.getErrorMessage(content, ""),
									Toast.LENGTH_SHORT).show();
						} else {

							DynamicListViewJsonEntity jsonObj = JsonUtils
									.toListViewEntity(content);
							finishLoading();
							if (isLoadMore) {

								// An empty further page means the end was reached, so a "noMore"
								// toast appears and pull-up is turned off; any non-empty page
								// keeps it on, even a short one.
								if (jsonObj.getData().size() < 1) {
									ToastUtils
											.showToast(
													SelectAddressBookContactActivity.this,
													LanguageManager
															.translate("noMore"));
									listView.disableLoadMore();
								} else {
									listView.enableLoadMore();
								}

								if (dataList == null) {
									dataList = new ArrayList<Map<String, String>>();
								}
								dataList.addAll(jsonObj.getData());
							} else {

								if (!isFirstLoad) {
									ToastUtils
											.showToast(
													SelectAddressBookContactActivity.this,
													LanguageManager
															.translate("isNewest"));
								}

								// A full page of 20 means more rows may follow, so pull-up stays
								// on, while 7 rows turns it off. A total that is an exact multiple
								// of 20 therefore takes one more empty load-more to reach the end.
								if (jsonObj.getData().size() == 20) {
									listView.enableLoadMore();
								} else {
									listView.disableLoadMore();
								}

								// The response list itself becomes dataList, so a later load-more
								// appends to it.
								dataList = jsonObj.getData();
							}
							// The whole accumulated dataList is merged and redisplayed each time,
							// not only the newest page.
							mergeContacts(dataList);
						}
					}
				});

	}

	/**
	 * Builds the display list in server order. A row whose userId matches a picked contact reuses
	 * that same ContactBean, marked selected, so selectedContacts.remove still finds it later;
	 * other rows become new beans with photo id 0 and an upper-case pinyin sort key of the name.
	 */
	private void mergeContacts(List<Map<String, String>> dataList) {
		Long photoId = (long) 0;
		ArrayList<ContactBean> list = new ArrayList<ContactBean>();
		for (Map<String, String> map : dataList) {
			boolean contain = false;
			for (ContactBean selectedContact : selectedContacts) {
				if (selectedContact.getUserId().equals(map.get("userId"))) {
					contain = true;
					selectedContact.setSelected(1);
					list.add(selectedContact);
					break;
				}
			}
			if (!contain) {
				ContactBean person = new ContactBean();
				person.setHeadImg(map.get("myAvatar"));
				person.setDisplayName(map.get("userName"));
				person.setPhoneNum(map.get("mobilePhone"));
				person.setUserId(map.get("userId"));
				person.setPhotoId(photoId);
				person.setSortKey(PinyinUtils.toPinyin(map.get("userName")).toUpperCase());
				list.add(person);
			}
		}

		// The adapter is only created from a non-empty result; once it exists, even an empty
		// result is passed to it, so a search with no matches replaces the old rows.
		if (list.size() > 0 || contactsAdapter != null) { // 有数据即展示
			if (contactsAdapter == null) {
				initContactList(list);
			} else {
				contactsAdapter.notifyDataChanged(list);
			}
		}
	}

	/**
	 * Toggles one row: checked is the row's current flag, so true unselects it and removes p,
	 * while false selects it and appends p.
	 */
	private void setContactSelected(boolean checked, ContactBean p,
			int position) {

		if (checked) {
			SelectContactsToSendAdapter.isSelected.put(position, false);
			selectedContacts.remove(p);
		} else {
			SelectContactsToSendAdapter.isSelected.put(position, true);
			selectedContacts.add(p);

		}
	}

	/**
	 * Single-choice toggle: tapping the selected row clears it; tapping another row first unflags
	 * every flagged row among the adapter's current items, empties selectedContacts, then selects
	 * only the tapped one.
	 */
	private void selectContactExclusive(boolean checked, ContactBean p,
			int position) {
		if (checked) {
			SelectContactsToSendAdapter.isSelected.put(position, false);
			selectedContacts.remove(p);
		} else {
			if (selectedContacts.size() > 0) {
				int count = contactsAdapter.getCount();
				for (int i = 0; i < count; ++i) {
					if (SelectContactsToSendAdapter.isSelected.get(i)) {
						SelectContactsToSendAdapter.isSelected.put(i, false);
						ContactBean item = (ContactBean) contactsAdapter.getItem(i);
						selectedContacts.remove(item);
					}
				}
				// Clearing also drops picks whose rows are not in the current list, such as ones
				// made under an earlier search, leaving exactly one pick afterwards.
				selectedContacts.clear();

			}
			// and now put new 1 in it
			SelectContactsToSendAdapter.isSelected.put(position, true);
			selectedContacts.add(p);
		}

	}

	/**
	 * Runs once, on the first non-empty result; later results go through notifyDataChanged, so the
	 * adapter, alphabet bar and click listener are set up only here.
	 */
	private void initContactList(List<ContactBean> contacts) {

		contactsAdapter = new SelectContactsToSendAdapter(this, contacts,
				alphabeticBar);
		listView.setAdapter(contactsAdapter);

		alphabeticBar.bindActivity(this);
		alphabeticBar.setListView(listView);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// 根据启动参数决定选择方式
				ContactBean p = (ContactBean) contactsAdapter.getItem(position - 1);
				// Positions passed here are one ahead of adapter indexes, so position - 1
				// addresses both the bean and its isSelected flag; tapping position 3 toggles
				// index 2.
				boolean value = SelectContactsToSendAdapter.isSelected
						.get(position - 1);
				
				if ("SingleSelection".equals(selectParam)
						|| "IsAssignSelect".equals(selectParam)) { // 单选
					selectContactExclusive(value, p, position - 1);
				} else if ("FreshActivity".equals(fromActivity)
						&& "MultiSelect".equals(selectParam)) {
					// 判断是否在可选的用户范围内
					if ("noticeReturnRange".equals(fromType)
							&& !TextUtils.isEmpty(noticeRange)) {
						// A plain substring search: the pick is allowed when the user id appears
						// anywhere in noticeRange.
						if (noticeRange.indexOf(p.getUserId()) < 0) {
							ToastUtils
									.showToast(
											SelectAddressBookContactActivity.this,
											LanguageManager
                                    .translate("notSelectOutsideUser"));
							return;
						}
					}

					setContactSelected(value, p, position - 1);
				} else if ("MultiSelect".equals(selectParam)) { // 多选
					// 不能选择当前用户自己
					String userId = p.getUserId();
					// Only this plain MultiSelect branch blocks picking the signed-in user; the
					// FreshActivity and single-choice branches do not.
					String currentUserId = WiseApplication.getUserId();
					if (userId.equals(currentUserId)) {
						ToastUtils.showToast(
								SelectAddressBookContactActivity.this,
								LanguageManager
                                .translate("cannotSelectSelf"));
						return;
					}
					setContactSelected(value, p, position - 1);
				}

				// Redraws the rows from the updated isSelected flags.
				contactsAdapter.notifyDataSetChanged();

				// These callers get the list after every tap, so the first tap always ends the
				// screen.
				if ("SendToNextApproverActivity".equals(fromActivity)
						|| "TurnToCustomerActivity".equals(fromActivity)) {// 选择完成后回传结果并关闭
					Gson gson = new Gson();
					String jsonstr = gson.toJson(selectedContacts);
					Intent i = new Intent();
					i.putExtra("list", jsonstr);
					setResult(Activity.RESULT_OK, i);
					finish();
				}

			}

		});

	}

	@Override
	public void onRefresh() {
		// Re-runs the current keyword from the first page; as it is not a first load, the
		// "isNewest" toast is shown.
		this.pageOffset = 0;
		loadContacts(false, false, keyword);

	}

	@Override
	public void onLoadMore() {
		// The offset moves before the request, so from 0 the next call asks for rows 20 to 39.
		this.pageOffset += 20;
		loadContacts(true, false, keyword);
	}

	/**
	 * Called on every successful response before the data is applied: it stops both pull
	 * indicators and stamps the refresh time.
	 */
	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

}
