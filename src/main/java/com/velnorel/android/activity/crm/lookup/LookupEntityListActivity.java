/*
 * Lets the user pick one record of a lookup entity from a paged, searchable list and returns it to
 * the calling screen. onCreate reads the lookup setup from the intent extras, then either loads
 * the first page or puts a search word in the box so the text watcher runs a delayed search. Every
 * list request shares one mutable requestParams and goes through loadItems, which appends rows to
 * mItems and refreshes the DynamicAdapter. Picking a row, clearing the selection, or creating a
 * record and reloading it all end by setting result code 2001 on the activity's own launch intent
 * and finishing.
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
import com.velnorel.android.adapter.crm.account.DynamicAdapter;
import com.velnorel.android.model.crm.lookup.LookupListItem;
import com.velnorel.android.model.crm.lookup.LookupListItemField;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the XListView listener so that pull-down and pull-up gestures call onRefresh and
 * onLoadMore.
 */
public class LookupEntityListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/** ListView */
	private XListView mListView;

	/** Adapter */
	private DynamicAdapter mAdapter;

	/** Items */
	private List<LookupListItem> mItems = new ArrayList<LookupListItem>();

	/** Offset */
	private int mOffset = 0;

	/** PageSize */
	private int mPageSize = 20;

	/** Lookup field */
	private String mLookupField;

	/** Lookup entity Ref */
	private String mLookupEntity;

	/** Params */
	private RequestParams requestParams = new RequestParams();

	/** mLookupShowFields */
	private String mLookupShowFields;

	/** mRelationField */
	private String mRelationField;
	
	/** mRelationFieldShowValue */
	private String mRelationFieldShowValue;

	/** fieldMapping */
	private HashMap<String, String> fieldMapping;

	/** createNameMap */
	private HashMap<String, String> createNameMap;

	/** 新增创建的实体ID */
	private String createdEntityId = "";

	/** editLayoutId */
	private String editLayoutId;

	/** entityName */
	private String entityName;

	/** SystemCodeQuery */
	private boolean isSystemCodeQuery = false;

	/** dateFormat */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/** Handler */
	private Handler searchHandler;

	/** SearchRunnable */
	private Runnable SearchRunnable;

	/** CanCreateContact */
	private boolean canCreateContact;

	/** CanCreateAccount */
	private boolean canCreateAccount;

	/**
	 * The order of steps matters. searchBox and searchHandler must exist before
	 * bindSearchListeners runs. The watcher must be attached before the search word is set, so
	 * that setText starts a search.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookup_entity_list_activity);

		/** Back btn */
		ImageView backLookupBtn = (ImageView) findViewById(R.id.lookup_entity_act_back_btn);
		backLookupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LookupEntityListActivity.this.finish();
				ActivityTransitions.playExitTransition(LookupEntityListActivity.this);
			}
		});

		/**
		 * Read intent extras
		 */
		Intent i = getIntent();
		// Later requests and the result intent reuse these values. The entity name is read under
		// the key "EntityName", but the result carries it back as "entityName".
		mLookupField = i.getStringExtra("field");
		createNameMap = (HashMap<String, String>) i
				.getSerializableExtra("createNameMap");
		mLookupEntity = i.getStringExtra("lookupEntity");
		mLookupShowFields = i.getStringExtra("lookupShowFields");
		mRelationField = i.getStringExtra("relationField");
		mRelationFieldShowValue = i.getStringExtra("relationFieldShowValue");
		fieldMapping = (HashMap<String, String>) i
				.getSerializableExtra("fieldMapping");
		editLayoutId = i.getStringExtra("editLayoutId");
		entityName = i.getStringExtra("EntityName");
		isSystemCodeQuery = i.getBooleanExtra("isSystemCodeQuery", false);

		/** Search box */
		searchBox = (ClearEditText) findViewById(R.id.searchbox);
		clearBtn = (Button) findViewById(R.id.lookup_entity_list_activity_clear_btn);
		
		/**
		 * System code queries show the lookup field itself for some
		 * entity/field pairs and load larger pages
		 */
		if (isSystemCodeQuery) {
			// For these three entity/field pairs the lookup field itself becomes the shown field.
			// ItemClickListener checks the same pairs when it takes the ID from idValue.
			// onLoadMore does nothing for system code queries, so the list depends on this larger
			// first page.
			if (("Activity".equals(mLookupEntity) && "systemTypeCode"
					.equals(mLookupField))
					|| ("Fresh".equals(mLookupEntity) && "freshType"
							.equals(mLookupField))
					|| ("Approval".equals(mLookupEntity) && "systemTypeCode"
							.equals(mLookupField))) {
				mLookupShowFields = mLookupField;
			}
			mPageSize = 50;
		}

		/**
		 * Init item list
		 */
		searchHandler = new Handler();
		bindSearchListeners();
		initSearchHint();
		mListView = (XListView) findViewById(R.id.lookup_xlistview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new ItemClickListener());
		// With a search word no first page is loaded here. setText fires the watcher, and 400 ms
		// later searchItems fills in the other keys. Only entityName and fieldName, which
		// searchItems never sets, are put here.
		String searchWord = i.getStringExtra("searchWord");
		if (!StringUtils2.isEmpty(searchWord)) {
			requestParams.put("entityName", entityName);
			requestParams.put("fieldName", mLookupField);
			searchBox.setText(searchWord);
		} else {

			/** Load first page */
			loadFirstPage();
		}

		/** Check and show "new" button */
		if (createNameMap != null) {
			showNewButton();
		}

		/** Clear selected one */
		clearBtn.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				HashMap<String, String> backfillData = new HashMap<String, String>();
				HashMap<String, String> extraData = new HashMap<String, String>();
				Intent i = getIntent();
				i.putExtra("idValue", "");
				i.putExtra("fieldValue", "");
				i.putExtra("field", mLookupField);
				i.putExtra("extraData", extraData);
				i.putExtra("backfillData", backfillData);
				if (editLayoutId != null && !"".equals(editLayoutId.trim())) {
					i.putExtra("editLayoutId", editLayoutId);
				}
				i.putExtra("entityName", entityName);
				i.putExtra("isClearData", true);
				setResult(2001, i);
				finish();
				ActivityTransitions.playExitTransition(LookupEntityListActivity.this);
			}
		});
	}

	/**
	 * This loads the search hint for this entity and field and passes in the search box for it to
	 * use.
	 */
	private void initSearchHint() {
		// Uses its own RequestParams, so the hint request leaves the shared list parameters
		// untouched.
		RequestParams params = new RequestParams();
		params.put("entity", entityName);
		params.put("lookupField", mLookupField);
		
		loadSearchHint(LookupEntityListActivity.this, params, searchBox);
	}

	/**
	 * Asks the server which fields the lookup list searches and shows them as the search box's hint.
	 */
	static void loadSearchHint(final Context context, RequestParams params, final ClearEditText box) {
		// A static method that reads no instance state. An invalid, failed or empty response
		// returns early and leaves the box's existing hint in place.
		HttpUtils.post("mobileApp/getSearchFieldsInMobile", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (!JsonUtils.isValidResponse(response) || JsonUtils.hasError(response)) {
					return;
				}
				List<com.velnorel.android.model.CustomizableLayoutField> fields = JsonUtils.fromJson(response,
						new TypeToken<ArrayList<com.velnorel.android.model.CustomizableLayoutField>>() {
						});
				if (fields == null || fields.isEmpty()) {
					return;
				}
				// The translated "search" word comes first, followed by the labels joined with
				// "/". For example, labels Name and Phone give "<search> Name/Phone".
				StringBuilder hint = new StringBuilder(LanguageManager.translate("search"));
				for (int i = 0; i < fields.size(); i++) {
					hint.append(i == 0 ? " " : "/").append(fields.get(i).getDisplayLabel());
				}
				box.setHint(hint.toString());
			}
		});
	}
	
	/**
	 * Assigned in onCreate before bindSearchListeners and the clear listener use it.
	 */
	private Button clearBtn;

	/**
	 * Assigned in onCreate. bindSearchListeners and loadSearchHint need it to be non-null.
	 */
	private ClearEditText searchBox;

	/**
	 * Display or not "new"
	 */
	private void showNewButton() {

		/** we don't show new button if this lookup entity is special */
		if ("Approval".equals(mLookupEntity) || "Fresh".equals(mLookupEntity)
				|| "Activity".equals(mLookupEntity)
				|| "Task".equals(mLookupEntity)) {
			// The four entity names below return before the privilege request, so the new row is
			// never made visible here.
			return;
		}

		checkPrivileges();

		RelativeLayout newRL = (RelativeLayout) findViewById(R.id.newAccount_rl);
		newRL.setVisibility(View.VISIBLE);
		TextView newTV = (TextView) findViewById(R.id.tv_new);
		newTV.setText(LanguageManager.translate("newAdd")
				+ createNameMap.get(mLookupField));

		/** OnClick */
		newRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("Contact".equals(mLookupEntity)) {
					openNewContactPage();
				} else if ("Account".equals(mLookupEntity)) {
					openNewAccountPage();
				} else {
					Intent i = new Intent(LookupEntityListActivity.this,
							GenericActivity.class);
					i.putExtra("entityName", mLookupEntity);
					i.putExtra("pageStatus", "NEWPAGE");
					i.putExtra("isLookupCreate", true);
					startActivityForResult(i, 2032);
				}
			}
		});
	}

	private void openNewContactPage() {
		if (canCreateContact) {
			Intent i = new Intent(LookupEntityListActivity.this,
					ContactDetailActivity.class);
			i.putExtra("pageStatus", "NEWPAGE");
			i.putExtra("isLookupCreate", true);
			// Both strings are split on "=" and single quotes are stripped. For example,
			// "accountId='42'" and "accountId='North'" pre-fill accountId 42 and accountName
			// North. This happens only when both keys are accountId.
			if (mRelationField!=null && mRelationFieldShowValue!=null
					&& !"".equals(mRelationField)
					&& !"".equals(mRelationFieldShowValue)) {
				String[] relationFieldArr = mRelationField.split("=");
				String[] relationFieldShowValueArr = mRelationFieldShowValue.split("=");
				if ("accountId".equals(relationFieldArr[0])
						&& "accountId".equals(relationFieldShowValueArr[0])) {
					i.putExtra("accountId", relationFieldArr[1].replace("'", ""));
					i.putExtra("accountName", relationFieldShowValueArr[1].replace("'", ""));
				}
			}
			startActivityForResult(i, 2032);
		} else {
			ToastUtils.showToast(LookupEntityListActivity.this,
					LanguageManager.translate("noPrivilegeOperation"));
		}
	}

	private void openNewAccountPage() {
		if (canCreateAccount) {
			Intent i = new Intent(LookupEntityListActivity.this,
					AccountContactCompositeCreateActivity.class);
			i.putExtra("pageStatus", "NEWPAGE");
			i.putExtra("initFormAccountListFlag", "true");
			i.putExtra("isLookupCreate", true);
			startActivityForResult(i, 2032);
		} else {
			ToastUtils.showToast(LookupEntityListActivity.this,
					LanguageManager.translate("noPrivilegeOperation"));
		}
	}

	private void bindSearchListeners() {
		/** Search box listener */
		searchBox.setOnTouchListener(new View.OnTouchListener() {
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
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable str) {
				if (SearchRunnable != null && searchHandler != null) {
					searchHandler.removeCallbacks(SearchRunnable);
				}
				SearchRunnable = new Runnable() {
					@Override
					public void run() {
						searchItems(str.toString());
					}
				};
				searchHandler.postDelayed(SearchRunnable, 400);
			}

		});
	}

	/**
	 * Sets every key loadItems relies on. mRelationField is sent unchanged as cascadeQuery, and
	 * searchText starts out empty.
	 */
	private void loadFirstPage() {
		requestParams.put("entityName", entityName);
		requestParams.put("lookupEntity", mLookupEntity);
		requestParams.put("lookupShowFields", mLookupShowFields);
		requestParams.put("firstResult", String.valueOf(mOffset));
		requestParams.put("maxResults", String.valueOf(mPageSize));
		requestParams.put("cascadeQuery", mRelationField);
		requestParams.put("fieldName", mLookupField);
		requestParams.put("searchText", "");
		loadItems(false);
	}

	@Override
	public void onRefresh() {
		searchHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				clearItems();
				mOffset = 0;
				requestParams.remove("firstResult");
				requestParams.put("firstResult", String.valueOf(mOffset));
				loadItems(false);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		searchHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isSystemCodeQuery) {
					return;
				}
				mOffset += mPageSize;
				requestParams.remove("firstResult");
				requestParams.put("firstResult", String.valueOf(mOffset));
				loadItems(false);
			}
		}, 2000);
	}

	/**
	 * Stop loading and update the refresh time
	 */
	private void finishListLoading() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(dateFormat.format(new Date()));
	}

	/**
	 * When the list is already empty nothing happens, and the loading indicators are stopped only
	 * once an adapter exists.
	 */
	private void clearItems() {
		if (mItems != null && mItems.size() > 0) {
			mItems.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				finishListLoading();
			}
		}
	}

	/**
	 * With selectCreated the request is filtered by createdEntityId and the rows go to
	 * returnSelectedItem instead of the list. Otherwise that key is removed so an earlier ID does
	 * not filter normal queries. The sort key, once set, stays in the shared params.
	 */
	private void loadItems(final boolean selectCreated) {

		if (selectCreated) {
			requestParams.put("lookupEntityId", createdEntityId);
		} else {
			requestParams.remove("lookupEntityId");
		}

		/** ORDER_BY */
		if (!"BusinessUnit".equals(mLookupEntity)) {
			requestParams.put("sort", " order by modifiedOn desc");
		}

		HttpUtils.sendRequest("mobileApp/lookupShowListSearch", requestParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.d("LookupRespones", response);
						if (JsonUtils.hasError(response)) {
							ToastUtils
									.showToast(
											LookupEntityListActivity.this,
											JsonUtils
													.getErrorMessage(
															response,
															""));
						} else {
							// The adapter was built once on this same mItems list, so rows
							// appended here show up after notifyDataSetChanged.
							List<LookupListItem> responseList = new Gson()
									.fromJson(
											response,
											new TypeToken<List<LookupListItem>>() {
											}.getType());

							/** Normal query */
							if (!selectCreated) {

								mItems.addAll(responseList);

								// Fewer rows than a page marks the end of the data. For example,
								// with a page size of 20, seven rows trigger showNoMoreData.
								int size = responseList.size();
								/** check if it's the last page */
								if (size < mPageSize) {
									mListView.showNoMoreData();
								}
								if (mAdapter == null) {
									mAdapter = new DynamicAdapter(
											LookupEntityListActivity.this,
											mItems);
									mListView.setAdapter(mAdapter);
								}
								mAdapter.notifyDataSetChanged();
								finishListLoading();
							} else {
								/** If created a new one, select it */
								returnSelectedItem(responseList);
							}
						}
					}
				});
	}

	/**
	 * Call by triggering input
	 * 
	 * @param name
	 */
	private void searchItems(String name) {
		requestParams.put("lookupEntity", mLookupEntity);
		requestParams.put("lookupShowFields", mLookupShowFields);
		requestParams.put("cascadeQuery", mRelationField);
		mOffset = 0;
		requestParams.remove("firstResult");
		requestParams.put("firstResult", String.valueOf(mOffset));
		requestParams.remove("maxResults");
		// A search loads up to 100 rows from offset 0, and this page size stays in place for later
		// loads, which also advance the offset by it.
		mPageSize = 100;
		requestParams.put("maxResults", String.valueOf(mPageSize));
		requestParams.remove("criteria");
		/** for quick search */
		requestParams.remove("searchText");
		requestParams.put("searchText", name);
		clearItems();
		loadItems(false);
	}

	/**
	 * Turns the tapped row into the result extras and finishes with code 2001.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ListView.getItemAtPosition accounts for header views. A null item leaves the field
			// list empty, so the result carries empty strings.
			LookupListItem item = (LookupListItem) ((ListView) parent)
					.getItemAtPosition(position);
			List<LookupListItemField> lookupListItemFields = new ArrayList<LookupListItemField>();
			if (item != null && item.getFields() != null) {
				lookupListItemFields = item.getFields();
			}

			/** Extract data */
			String cascadeIDValue = "";
			String cascadeFieldName = "";
			HashMap<String, String> extraData = new HashMap<String, String>();
			// The loop overwrites on each match, so the last primary-key or matching field decides
			// idValue and the last show field decides fieldValue. For the three system-code pairs,
			// non-key fields supply idValue from getIdValue.
			for (int i = 0; i < lookupListItemFields.size(); i++) {
				LookupListItemField oneF = lookupListItemFields.get(i);
				if (oneF.getIsEntityPrimaryKey()) {
					cascadeIDValue = oneF.getFieldValue();
				} else {
					if (("Activity".equals(mLookupEntity) && "systemTypeCode"
							.equals(mLookupField))
							|| ("Fresh".equals(mLookupEntity) && "freshType"
									.equals(mLookupField))
							|| ("Approval".equals(mLookupEntity) && "systemTypeCode"
									.equals(mLookupField))) {
						cascadeIDValue = oneF.getIdValue();
					}
				}

				if (oneF.getIsShowField()) {
					cascadeFieldName = oneF.getFieldValue();
				}

				/** Extra data */
				extraData.put(oneF.getFieldName(), oneF.getFieldValue());
				// Reference fields add a second entry. A field "owner" gives "owner" mapped to the
				// display value and "owner-value" mapped to the ID.
				if (oneF.getIsRefField()) {
					extraData.put(oneF.getFieldName() + "-value",
							oneF.getIdValue());
				}
			}

			/** Backfill data */
			HashMap<String, String> backfillData = new HashMap<String, String>();
			// fieldMapping renames source fields to the caller's field names. For example,
			// {"phone": "contactPhone"} puts the phone value under contactPhone, and unmapped
			// fields are dropped.
			if (fieldMapping != null) {
				for (int i = 0; i < lookupListItemFields.size(); i++) {
					LookupListItemField oneF = lookupListItemFields.get(i);
					if (fieldMapping.containsKey(oneF.getFieldName())) {
						backfillData.put(
								fieldMapping.get(oneF.getFieldName()),
								oneF.getFieldValue());
						if (oneF.getIsRefField()) {
							backfillData.put(
									fieldMapping.get(oneF.getFieldName())
											+ "-value", oneF.getIdValue());
						}
					}
				}
			} else {
				/**
				 * Pass all fields to the caller activity
				 */
				for (int i = 0; i < lookupListItemFields.size(); i++) {
					LookupListItemField oneF = lookupListItemFields.get(i);
					backfillData.put(oneF.getFieldName(), oneF.getFieldValue());
					if (oneF.getIsRefField()) {
						backfillData.put(
								oneF.getFieldName() + "-value",
								oneF.getIdValue());
					}
				}
				// Only the plain key is removed. Its "-value" entry, if any, stays in
				// backfillData.
				backfillData.remove(mLookupField);// remove the lookup field itself
			}
			// Returning the launch intent sends back the caller's own extras along with the
			// selection.
			Intent i = getIntent();
			i.putExtra("idValue", cascadeIDValue);
			i.putExtra("fieldValue", cascadeFieldName);
			i.putExtra("field", mLookupField);
			i.putExtra("extraData", extraData);
			i.putExtra("backfillData", backfillData);
			if (editLayoutId != null && !"".equals(editLayoutId.trim())) {
				i.putExtra("editLayoutId", editLayoutId);
			}
			i.putExtra("entityName", entityName);
			setResult(2001, i);

			finish();
			ActivityTransitions.playExitTransition(LookupEntityListActivity.this);
		}
	}

	/**
	 * Back(quit) button
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
		ActivityTransitions.playExitTransition(this);
	}

	/***
	 * Check privileges
	 * 
	 */
	private void checkPrivileges() {
		// Asks the server for both create privileges in one call. The codes are sent as a JSON
		// list and the reply is a map keyed by code.
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.CREATE_CONTACT.getCode());
		pCodeList.add(Privileges.CREATE_ACCOUNT.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));
		HttpUtils.sendRequest("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String json) {

						LogUtils.d("AsyncHttpClient", json);
						if (JsonUtils.hasError(json)) {
							Toast.makeText(
									LookupEntityListActivity.this,
									JsonUtils.getErrorMessage(
											json, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							Map<Integer, Boolean> resultMap = JsonUtils.fromJson(
									json,
									new TypeToken<Map<Integer, Boolean>>() {
									});
							// These flags gate openNewContactPage and openNewAccountPage.
							canCreateContact = resultMap.get(601);
							canCreateAccount = resultMap.get(101);
						}
					}
				});
	}

	/**
	 * Kept across results. The coverIds branch adds to the existing map, while the other branch
	 * replaces it with the parsed response.
	 */
	private Map<String, String> responseMap = new HashMap<String, String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a creation from this screen, with request 2032 and result 2033, is handled. For
		// coverIds "7,9", only 7 is used as the entity ID.
		if (requestCode == 2032 && resultCode == 2033) {

			String coverIds = data.getStringExtra("coverIds");
			if (coverIds != null && !"".equals(coverIds)) {
				String[] ids = coverIds.split(",");
				responseMap.put("entityId", ids[0]);
			} else {
				/**
				 * We can get new created entity data from intent here
				 */
				if ("Contact".equals(mLookupEntity)) {
					responseMap = JsonUtils.toStringMap(data.getStringExtra("createContactResponse"));
				} else if ("Account".equals(mLookupEntity)) {
					responseMap = JsonUtils.toStringMap(data.getStringExtra("createAccountResponse"));
				} else {
					responseMap = JsonUtils.toStringMap(data.getStringExtra("createGenericResponse"));
				}
			}

			// The new record is fetched by ID with loadItems(true), and the response is returned
			// to the caller instead of being shown in the list.
			if (responseMap != null && responseMap.containsKey("entityId")) {
				createdEntityId = responseMap.get("entityId");
				mOffset = 0;
				requestParams.remove("firstResult");
				requestParams.put("firstResult", String.valueOf(mOffset));

				/** Load selected data if there was new data created */
				loadItems(true);
			}
		}
	}

	/**
	 * A single row is taken as is without checking its ID. With several rows, the first one whose
	 * primary-key value equals createdEntityId is used. With no match the result carries empty
	 * values. Unlike ItemClickListener, it skips the system-code idValue rule.
	 */
	private void returnSelectedItem(List<LookupListItem> responseList) {
		/** Find the fields of the newly created entity */
		List<LookupListItemField> lookupListItemFields = new ArrayList<LookupListItemField>();
		if (responseList != null && responseList.size() == 1) {
			lookupListItemFields = responseList.get(0).getFields();
		} else if (responseList != null && responseList.size() > 1) {
			search:
			for (LookupListItem item : responseList) {
				if (item != null && item.getFields() != null) {
					List<LookupListItemField> tmpFields = item.getFields();
					for (LookupListItemField oneF : tmpFields) {
						if (oneF.getIsEntityPrimaryKey()) {
							String entityId = oneF.getFieldValue();
							if (entityId != null && !"".equals(entityId)
									&& entityId.equals(createdEntityId)) {
								lookupListItemFields = tmpFields;
								break search;
							}
						}
					}
				}
			}
		}

		/** 提取数据 */
		String cascadeIDValue = "";
		String cascadeFieldName = "";
		HashMap<String, String> extraData = new HashMap<String, String>();
		for (int i = 0; i < lookupListItemFields.size(); i++) {
			LookupListItemField oneF = lookupListItemFields.get(i);
			if (oneF.getIsEntityPrimaryKey()) {
				cascadeIDValue = oneF.getFieldValue();
			}
			if (oneF.getIsShowField()) {
				cascadeFieldName = oneF.getFieldValue();
			}

			/** 额外数据 */
			extraData.put(oneF.getFieldName(), oneF.getFieldValue());
			if (oneF.getIsRefField()) {
				extraData.put(oneF.getFieldName() + "-value",
						oneF.getIdValue());
			}
		}

		/** Backfill data */
		HashMap<String, String> backfillData = new HashMap<String, String>();
		// Same mapping rules as ItemClickListener, so a created record fills the caller's fields
		// exactly as a tapped row would.
		if (fieldMapping != null) {
			for (int i = 0; i < lookupListItemFields.size(); i++) {
				LookupListItemField oneF = lookupListItemFields.get(i);
				if (fieldMapping.containsKey(oneF.getFieldName())) {
					backfillData.put(fieldMapping.get(oneF.getFieldName()),
							oneF.getFieldValue());
					if (oneF.getIsRefField()) {
						backfillData.put(
								fieldMapping.get(oneF.getFieldName())
										+ "-value", oneF.getIdValue());
					}
				}
			}
		} else {
			for (int i = 0; i < lookupListItemFields.size(); i++) {
				LookupListItemField oneF = lookupListItemFields.get(i);
				backfillData.put(oneF.getFieldName(), oneF.getFieldValue());
				if (oneF.getIsRefField()) {
					backfillData.put(
							oneF.getFieldName() + "-value",
							oneF.getIdValue());
				}
			}

			/** remove the lookup field itself */
			backfillData.remove(mLookupField);
		}

		// Finishes with the same 2001 code and extras as a manual pick, so the caller cannot tell
		// the two apart except by content.
		Intent i = getIntent();
		i.putExtra("idValue", cascadeIDValue);
		i.putExtra("fieldValue", cascadeFieldName);
		i.putExtra("field", mLookupField);
		i.putExtra("extraData", extraData);
		i.putExtra("backfillData", backfillData);
		if (editLayoutId != null && !"".equals(editLayoutId.trim())) {
			i.putExtra("editLayoutId", editLayoutId);
		}
		i.putExtra("entityName", entityName);
		setResult(2001, i);

		finish();
		ActivityTransitions.playExitTransition(LookupEntityListActivity.this);
	}
}
