/*
 * Shows a paged, searchable list of records of one lookup entity, lets the user tick several of
 * them, and returns the picked ids, display values and copied field values to the calling screen.
 * Settings arrive as intent extras in onCreate and go into one shared RequestParams, which the
 * load, search, refresh and load-more paths each change before calling loadList, which posts it to
 * the lookup search endpoint and appends the parsed rows to the shared items list. Clicks on rows
 * update selectedIds, selectedFields, extraData and backfillData. A create button can open a
 * create screen, and the new record's id is then selected and fetched.
 */
package com.velnorel.android.activity.crm.lookup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.account.AccountContactCompositeCreateActivity;
import com.velnorel.android.activity.crm.account.ContactDetailActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.customizable.GenericActivity;
import com.velnorel.android.adapter.crm.account.MultipleDynamicAdapter;
import com.velnorel.android.model.crm.lookup.LookupListItem;
import com.velnorel.android.model.crm.lookup.LookupListItemField;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.widget.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list's pull-to-refresh and load-more listener; these callbacks, the search box and
 * row clicks all share requestParams, firstResult, pageSize and items.
 */
public class MultipleReferenceListActiviry extends BaseActivity implements
		XListView.IXListViewListener {

	private Button searchButton;
	private ClearEditText searchBox;
	private ImageView backButton;
	private XListView listView;
	private MultipleDynamicAdapter listAdapter;
	/**
	 * Rows shown so far across all loaded pages; handed to the adapter, so clearing it here also
	 * empties the list on the next notify.
	 */
	private List<LookupListItem> items = new ArrayList<LookupListItem>();

	private String lookupShowFields;
	private String relationField;
	private String lookupEntity;
	/**
	 * Id of a record just made through the create button; loadList sends it only when called with
	 * true.
	 */
	private String lookupEntityId = "";
	private String entityName;
	private String fieldName;
	private String editLayoutId;
	/**
	 * Offset of the next page; with pageSize 10 it goes 0, 10, 20 as more pages load.
	 */
	private int firstResult = 0;
	private int pageSize = 10;

	private HashMap<String, String> fieldMapping;
	private HashMap<String, String> createNameMap;

	/**
	 * One parameter set reused by every list request, so a value put by one path stays in place
	 * for later loads until removed or overwritten.
	 */
	private RequestParams requestParams = new RequestParams();
	private Handler handler;
	private Runnable searchRunnable;
	/**
	 * Formats the time shown as the list's last refresh time.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	// data returned to the calling form
	ArrayList<String> selectedIds = new ArrayList<String>();
	/**
	 * Display values of the picked rows, kept in step with selectedIds on clicks and returned
	 * under "fieldValue".
	 */
	ArrayList<String> selectedFields = new ArrayList<String>();
	/**
	 * Field name to value of clicked rows; every click writes all of the row's fields, whether it
	 * selects or deselects.
	 */
	HashMap<String, String> extraData = new HashMap<String, String>();
	/**
	 * Values to copy into the calling form, keyed by that form's field names when fieldMapping is
	 * given.
	 */
	HashMap<String, String> backfillData = new HashMap<String, String>();

	/**
	 * Parsed reply of a create screen; onActivityResult reads its "entityId" entry.
	 */
	private Map<String, String> createResponseMap = new HashMap<String, String>();
	
	private String relationFieldShowValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.multiple_reference_lookup_entity_list_activity);
		backButton = (ImageView) findViewById(R.id.multiple_reference_lookup_entity_list_activity_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MultipleReferenceListActiviry.this.finish();
				ActivityTransitions.applyExitTransition(MultipleReferenceListActiviry.this);
			}
		});

		Intent intent = getIntent();
		// The calling form's lookup field name; it is sent to the server, echoed back in the
		// result and picks the create label.
		fieldName = intent.getStringExtra("field");
		createNameMap = (HashMap<String, String>) intent
				.getSerializableExtra("createNameMap");
		lookupEntity = intent.getStringExtra("lookupEntity");
		lookupShowFields = intent.getStringExtra("lookupShowFields");
		relationField = intent.getStringExtra("relationField");
		relationFieldShowValue = intent.getStringExtra("relationFieldShowValue");
		fieldMapping = (HashMap<String, String>) intent
				.getSerializableExtra("fieldMapping");
		editLayoutId = intent.getStringExtra("editLayoutId");
		entityName = intent.getStringExtra("EntityName");
		searchBox = (ClearEditText) findViewById(R.id.multiple_reference_lookup_entity_list_activity_searchbox);
		searchButton = (Button) findViewById(R.id.multiple_reference_lookup_entity_list_activity_search_btn);

		System.out.println("_lookupEntity:" + lookupEntity);
		System.out.println("_lookupShowFields:" + lookupShowFields);
		System.out.println("_relationField:" + relationField);

		handler = new Handler();
		setupSearchBox();
		// This only asks the server for the search box hint for this entity and
		// lookup field.
		initSearchHint();

		listView = (XListView) findViewById(R.id.lookup_xlistview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new ItemClickListener());

		// The TextWatcher is already attached, so setting a passed search word starts a delayed
		// search instead of the first-page load.
		String searchWord = intent.getStringExtra("searchWord");
		if (!StringUtils2.isEmpty(searchWord)) {
			searchBox.setText(searchWord);
		} else {
			loadFirstPage();
		}

		// The create button appears only when the caller passed a map of create labels.
		if (createNameMap != null) {
			setupCreateButton();
		}

		// The search button confirms the choice: it loads the picks onto the starting intent and
		// ends with result code 2031.
		searchButton.setOnClickListener(new ThrottledClickListener() {

			@Override
			protected void onSingleClick(View view) {
				Intent intent = MultipleReferenceListActiviry.this.getIntent();
				intent.putStringArrayListExtra("idValue", selectedIds);
				intent.putStringArrayListExtra("fieldValue", selectedFields);
				intent.putExtra("field", fieldName);
				intent.putExtra("extraData", extraData);
				intent.putExtra("backfillData", backfillData);
				// editLayoutId is passed on only when it holds more than whitespace.
				if (editLayoutId != null && !"".equals(editLayoutId.trim())) {
					intent.putExtra("editLayoutId", editLayoutId);
				}
				intent.putExtra("entityName", entityName);
				MultipleReferenceListActiviry.this.setResult(2031, intent);
				MultipleReferenceListActiviry.this.finish();
				ActivityTransitions.applyExitTransition(MultipleReferenceListActiviry.this);
			}
		});

	}

	private void initSearchHint() {
		RequestParams params = new RequestParams();
		// Sends the entity and lookup field names as the keys the hint request expects.
		params.put("entity", entityName);
		params.put("lookupField", fieldName);

		loadSearchHint(MultipleReferenceListActiviry.this, params, searchBox);
	}

	/** The search box's hint, as on the single lookup list. */
	private void loadSearchHint(final Context context, RequestParams params, final ClearEditText box) {
		LookupEntityListActivity.loadSearchHint(context, params, box);
	}

	private void setupCreateButton() {
		// Starts the async privilege check; the two flags stay false until its reply arrives, so
		// an early tap on a Contact or Account create shows the no-privilege toast.
		checkPrivileges();
		RelativeLayout newAccount = (RelativeLayout) findViewById(R.id.newAccount_rl);
		newAccount.setVisibility(View.VISIBLE);
		TextView tv_new = (TextView) findViewById(R.id.tv_new);
		String new_prefix = LanguageManager.translate("newAdd");
		// Label is the translated prefix plus this field's entry in createNameMap.
		tv_new.setText(new_prefix + createNameMap.get(fieldName));

		if ("Contact".equals(lookupEntity)) {
			newAccount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hasContactPrivilege) {
						Intent intent = new Intent(
								MultipleReferenceListActiviry.this,
								ContactDetailActivity.class);
						intent.putExtra("pageStatus", "NEWPAGE");
						intent.putExtra("isLookupCreate", true);

						// relationField and relationFieldShowValue are read as "key=value"; for
						// "accountId=A1" and "accountId=North Branch" the new contact is given
						// account id A1 and name North Branch.
						if (relationField != null && relationFieldShowValue != null
								&& !"".equals(relationField)
								&& !"".equals(relationFieldShowValue)) {
							String[] relationParts = relationField.split("=");
							String[] showValueParts = relationFieldShowValue.split("=");
							if ("accountId".equals(relationParts[0]) && "accountId".equals(showValueParts[0])) {
								intent.putExtra("accountId", relationParts[1]);
								intent.putExtra("accountName", showValueParts[1]);
							}
						}
						// Request code 2034 is matched in onActivityResult along with the create
						// screen's result code 2033.
						MultipleReferenceListActiviry.this.startActivityForResult(intent, 2034);
					} else {
						ToastUtils.showToast(MultipleReferenceListActiviry.this,
								LanguageManager.translate("noPrivilegeOperation"));
					}
				}
			});
		} else if ("Account".equals(lookupEntity)) {
			newAccount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hasAccountPrivilege) {
						Intent intent = new Intent(
								MultipleReferenceListActiviry.this,
								AccountContactCompositeCreateActivity.class);
						intent.putExtra("pageStatus", "NEWPAGE");
						intent.putExtra("initFormAccountListFlag", "true");
						intent.putExtra("isLookupCreate", true);
						MultipleReferenceListActiviry.this.startActivityForResult(intent, 2034);
					} else {
						ToastUtils.showToast(MultipleReferenceListActiviry.this,
								LanguageManager.translate("noPrivilegeOperation"));
					}
				}
			});
		} else {
			// Any other entity opens the generic form for lookupEntity; this branch has no
			// privilege check.
			newAccount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MultipleReferenceListActiviry.this,
							GenericActivity.class);
					intent.putExtra("entityName", lookupEntity);
					intent.putExtra("pageStatus", "NEWPAGE");
					intent.putExtra("isLookupCreate", true);
					MultipleReferenceListActiviry.this.startActivityForResult(intent, 2034);
				}
			});
		}
	}

	private void setupSearchBox() {
		// Makes the box focusable and focused on touch; returning false lets the touch still reach
		// the box's own handling.
		searchBox.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchBox.setFocusable(true);
				searchBox.setFocusableInTouchMode(true);
				searchBox.requestFocus();

				return false;
			}

		});

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cancels the search still waiting from the previous keystroke, so typing quickly
				// sends one request 400 ms after the last change.
				if (searchRunnable != null && handler != null) {
					handler.removeCallbacks(searchRunnable);
				}
				handler.postDelayed(searchRunnable = new Runnable() {
					@Override
					public void run() {
						searchItems(s.toString());
					}
				}, 400);
			}
		});

	}

	private void loadFirstPage() {
		// Sets every base parameter the lookup endpoint reads, with an empty search text and the
		// offset at 0.
		requestParams.put("entityName", entityName);
		requestParams.put("lookupEntity", lookupEntity);
		requestParams.put("lookupShowFields", lookupShowFields);
		requestParams.put("firstResult", String.valueOf(firstResult));
		requestParams.put("maxResults", String.valueOf(pageSize));
		requestParams.put("cascadeQuery", relationField);
		requestParams.put("fieldName", fieldName);
		requestParams.put("searchText", "");
		loadList(false);
	}

	@Override
	public void onRefresh() {
		// After a 2 second delay, drops all rows and reloads from offset 0 with the current
		// filters.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				items.clear();
				firstResult = 0;
				requestParams.remove("firstResult");
				requestParams.put("firstResult", String.valueOf(firstResult));
				loadList(false);
				onLoadFinished();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After a 2 second delay, moves the offset on by pageSize, e.g. from 0 to 10, and appends
		// the next page.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				firstResult = firstResult + pageSize;
				requestParams.remove("firstResult");
				requestParams.put("firstResult", String.valueOf(firstResult));
				loadList(false);
				onLoadFinished();
			}
		}, 2000);
	}

	/**
	 * Ends the list's refresh and load-more indicators and stamps the current time as the refresh
	 * time.
	 */
	private void onLoadFinished() {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(dateFormat.format(new Date()));
	}

	/**
	 * With flag true the request is narrowed by lookupEntityId to the just-created record; with
	 * false that key is removed so the normal list comes back.
	 */
	private void loadList(boolean flag) {
		if (flag) {
			requestParams.put("lookupEntityId", lookupEntityId);
		} else {
			requestParams.remove("lookupEntityId");
		}

		// Every entity but BusinessUnit gets the newest-modified-first sort; once put, the key
		// stays in requestParams.
		if (!"BusinessUnit".equals(lookupEntity)) {
			requestParams.put("sort", " order by modifiedOn desc");
		}

		HttpUtils.sendRequest("mobileApp/lookupShowListSearch", requestParams,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						Log.d("LookupRespones", content);
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(MultipleReferenceListActiviry.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							List<LookupListItem> entries = new Gson()
									.fromJson(
											content,
											new TypeToken<List<LookupListItem>>() {
											}.getType());
							// Normal load: rows whose primary-key field is already among
							// selectedIds are marked selected before being appended.
							if (!flag) {
								for (LookupListItem lookupListItem : entries) {
									List<LookupListItemField> fields = lookupListItem
											.getFields();
									for (LookupListItemField field : fields) {
										if (field.getIsEntityPrimaryKey()
												&& selectedIds.contains(field
														.getFieldValue())) {
											lookupListItem
													.setSelected(1);
										}
									}
								}
								items.addAll(entries);

								// reach end of list
								if (entries.size() < pageSize) {
									listView.stopLoadMoreNoData();
								}
							} else {
								// mark already selected items and collect their show fields
								for (LookupListItem lookupListItem : entries) {
									List<LookupListItemField> fields = lookupListItem
											.getFields();
									for (LookupListItemField field : fields) {
										if (field.getIsEntityPrimaryKey()
												&& selectedIds.contains(field
														.getFieldValue())) {
											lookupListItem
													.setSelected(1);
										}
										if (field.getIsShowField()) {
											selectedFields.add(field.getFieldValue());
										}
									}
								}

								items.addAll(entries);
								// while creating new, refresh selected Object
								for (LookupListItem lookupListItem : items) {
									List<LookupListItemField> fields = lookupListItem
											.getFields();
									for (LookupListItemField field : fields) {
										if (field.getIsEntityPrimaryKey()
												&& selectedIds.contains(field
														.getFieldValue())) {
											lookupListItem
													.setSelected(1);
										}
									}
								}
							}

							// The adapter is built once over items; later loads only tell it the
							// list changed.
							if (listAdapter == null) {
								listAdapter = new MultipleDynamicAdapter(MultipleReferenceListActiviry.this, items);
								listView.setAdapter(listAdapter);
								listAdapter.notifyDataSetChanged();
							} else {
								listAdapter.notifyDataChanged(items);
							}
						}
					}

				});
	}

	private void searchItems(String searchString) {

		// Re-puts the lookup settings and resets to offset 0 so a search always starts from the
		// first match.
		requestParams.put("lookupEntity", lookupEntity);
		requestParams.put("lookupShowFields", lookupShowFields);
		requestParams.put("cascadeQuery", relationField);

		firstResult = 0;
		requestParams.remove("firstResult");
		requestParams.put("firstResult", String.valueOf(firstResult));

		requestParams.remove("maxResults");
		// Search asks for up to 100 rows in one request, and this page size stays in place for
		// later loads, which also advance the offset by it.
		pageSize = 100;
		requestParams.put("maxResults", String.valueOf(pageSize));

		// Removes any "criteria" key so it is not sent with the search.
		requestParams.remove("criteria");

		requestParams.remove("searchText");
		requestParams.put("searchText", searchString);

		// Old rows are dropped before the search reply is appended.
		items.clear();
		loadList(false);
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions above 0 drop by one to get the adapter index, so position 3 becomes index
			// 2 and position 0 stays 0.
			int realPosition = position;
			if (realPosition > 0) {
				realPosition--;
			}
			// The adapter's isSelected map holds each row's tick state by index; a click flips it
			// and redraws the list.
			if (MultipleDynamicAdapter.isSelected.get(realPosition)) {
				// toggle off a selected item
				MultipleDynamicAdapter.isSelected.put(realPosition, false);
				// updateSelection gets the raw position, since parent.getItemAtPosition counts the
				// same way as the click.
				updateSelection(parent, position, false);
			} else {
				MultipleDynamicAdapter.isSelected.put(realPosition, true);
				updateSelection(parent, position, true);
			}
			listAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Adds or removes the row's primary-key and show-field values, then writes all of its fields
	 * into extraData and backfillData.
	 */
	private void updateSelection(AdapterView<?> parent, int position,
			boolean isAdd) {

		ListView lv = (ListView) parent;
		LookupListItem item = (LookupListItem) lv
				.getItemAtPosition(position);
		List<LookupListItemField> fields = item.getFields();

		for (LookupListItemField field : fields) {
			if (field.getIsEntityPrimaryKey()) {
				if (isAdd) {
					selectedIds.add(field.getFieldValue());
				} else {
					selectedIds.remove(field.getFieldValue());
				}
			}
			if (field.getIsShowField()) {
				if (isAdd) {
					selectedFields.add(field.getFieldValue());
				} else {
					selectedFields.remove(field.getFieldValue());
				}
			}
			// Reference fields also store their id under the field name plus "-value", e.g.
			// "owner" and "owner-value".
			extraData.put(field.getFieldName(), field.getFieldValue());
			if (field.getIsRefField()) {
				extraData.put(field.getFieldName() + "-value",
						field.getIdValue());
			}
		}
		// With a mapping, only mapped fields are copied, under the target name; with {"phone":
		// "contactPhone"} the row's phone value lands under contactPhone.
		if (fieldMapping != null) {
			for (LookupListItemField field : fields) {
				if (fieldMapping.containsKey(field.getFieldName())) {
					backfillData
							.put(fieldMapping.get(field.getFieldName()),
									field.getFieldValue());
					if (field.getIsRefField()) {
						backfillData
								.put(fieldMapping.get(field.getFieldName())
										+ "-value", field.getIdValue());
					}
				}
			}
		} else {
			// Without a mapping every field is copied under its own name, then the entry for the
			// lookup field itself is removed.
			for (LookupListItemField field : fields) {
				backfillData.put(field.getFieldName(), field.getFieldValue());
				if (field.getIsRefField()) {
					backfillData.put(field.getFieldName()
							+ "-value", field.getIdValue());
				}
			}
			backfillData.remove(fieldName);
		}
	}

	/**
	 * Finishes the activity and applies the exit transition; no result is set here.
	 */
	public void back(View v) {
		this.finish();
		ActivityTransitions.applyExitTransition(MultipleReferenceListActiviry.this);
	}

	private boolean hasContactPrivilege;
	private boolean hasAccountPrivilege;

	/**
	 * Asks the server about the contact- and account-create privileges in one request, sending
	 * their codes as a JSON list.
	 */
	private void checkPrivileges() {
		List<Integer> privilegeCodeList = new ArrayList<Integer>();
		privilegeCodeList.add(Privileges.CREATE_CONTACT.getCode());
		privilegeCodeList.add(Privileges.CREATE_ACCOUNT.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(privilegeCodeList));

		HttpUtils.sendRequest("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						LogUtils.d("AsyncHttpClient", content);
						if (JsonUtils.hasError(content)) {
							Toast.makeText(
									MultipleReferenceListActiviry.this,
									JsonUtils.getErrorMessage(content, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							// The reply maps privilege codes to booleans; the two flags are read
							// from its entries 601 and 101.
							Map<Integer, Boolean> responseMap = JsonUtils
									.fromJson(content,
											new TypeToken<Map<Integer, Boolean>>() {
											});
							hasContactPrivilege = responseMap.get(601);
							hasAccountPrivilege = responseMap.get(101);
						}
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a finished create started from this list is handled: request code 2034 with result
		// code 2033.
		if (requestCode == 2034 && resultCode == 2033) {
			LogUtils.log("Multip", data.toString());
			// A comma-separated "coverIds" extra wins: its first id is taken as the new record's
			// id.
			String ids = data.getStringExtra("coverIds");
			if (ids != null && !"".equals(ids)) {
				String[] contactId = ids.split(",");
				createResponseMap.put("entityId", contactId[0]);
			} else {
				// Otherwise the create screen's JSON reply is parsed, using the extra name that
				// matches the lookup entity.
				if ("Contact".equals(lookupEntity)) {
					String createContactResponse = data
							.getStringExtra("createContactResponse");
					createResponseMap = JsonUtils.jsonToMap(createContactResponse);
				} else if ("Account".equals(lookupEntity)) {
					String createAccountResponse = data
							.getStringExtra("createAccountResponse");
					createResponseMap = JsonUtils.jsonToMap(createAccountResponse);
				} else {
					String createGenericResponse = data
							.getStringExtra("createGenericResponse");
					createResponseMap = JsonUtils.jsonToMap(createGenericResponse);
				}
			}
			// The new id is selected, the offset is reset to 0 and only that record is fetched, so
			// it shows ticked and its display value joins selectedFields.
			if (createResponseMap != null
					&& createResponseMap.containsKey("entityId")) {
				lookupEntityId = createResponseMap.get("entityId");
				selectedIds.add(lookupEntityId);
				requestParams.remove("firstResult");
				requestParams.put("firstResult", "0");
				loadList(true);
			}
		}
	}

}
