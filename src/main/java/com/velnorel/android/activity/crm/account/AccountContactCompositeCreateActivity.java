/*
 * Runs a single form that creates an account and a contact together, and then either reports the
 * outcome to the calling screen or opens the new record's home page. onCreate reads the intent
 * extras and opens the layout, either prefilled with data or restored from a draft. It also starts
 * an asynchronous privilege request. Saving goes through a server-side required-field check, then
 * submitNewRecord. If the server reports a "repeat", a duplicate screen opens, and its answer
 * comes back through onActivityResult as either a forced "new" submit or coverExistingRecord.
 * Changing a lookup triggers getCascade requests that clear dependent lookups, set relation
 * filters and fill mapped fields. Closing or pressing back with unsaved changes offers to save a
 * draft first.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.customizable.RepeatCustomEntitiesActivity;
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.adapter.crm.account.AutoCompleteTextAdapter;
import com.velnorel.android.layout.components.customizable.LookupComponent;
import com.velnorel.android.layout.components.customizable.LookupMultipleComponent;
import com.velnorel.android.layout.components.customizable.MobileBaseLayoutComponent;
import com.velnorel.android.layout.components.customizable.TextAreaComponent;
import com.velnorel.android.layout.components.customizable.TextComponent;
import com.velnorel.android.model.ResultFieldBean;
import com.velnorel.android.model.ResultRecordBean;
import com.velnorel.android.model.SerializableMap;
import com.velnorel.android.model.crm.lookup.CascadeItem;
import com.velnorel.android.model.crm.lookup.CascadeResultItem;
import com.velnorel.android.model.crm.lookup.LookupCascade;
import com.velnorel.android.model.generic.DraftRecordEntity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.SearchEditText;
import com.velnorel.android.widget.quickaction.QuickActionPopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 移动端创建联系人时，可以同时创建对应的客户
 * 
 */
public class AccountContactCompositeCreateActivity extends
		CustomizableLayoutActivity {

	/**
	 * Draft passed in as "draftRecordData". When it is present, its id is copied to draftId. Both
	 * must be set for removeDraft to delete the draft and for saveDraft to overwrite it instead of
	 * creating a new one.
	 */
	private DraftRecordEntity draftRecord;
	private String draftId;
	// 是否为名片扫描模式
	private boolean scanCardMode;
	// 是否为Lookup创建模式
	private boolean lookupCreateMode;

	/**
	 * Read from the intent and passed both to the layout-opening call and to the draft save
	 * request.
	 */
	private String relativeId;

	/**
	 * When non-empty, the first submit uses repeatType "new" instead of "check". Every submit and
	 * cover request then also carries flowStepId and workFlowRelativeId.
	 */
	private String flowStepId;
	private String workFlowRelativeId;

	private String layoutType;

	private String historyId;

	/**
	 * These four flags are filled only by the loadPrivileges response callback and are false until
	 * it arrives.
	 */
	private boolean canCreateAccount;
	private boolean canCreateContact;
	private boolean canEditAccount;
	/**
	 * Read by submitNewRecord and coverExistingRecord. A save attempted before the privilege
	 * response arrives, with a non-empty contact name, is refused with a toast.
	 */
	private boolean canSetContactName;// 是否能设置联系人姓名

	/**
	 * Set only when initFormWithDataFlag is "true" and an "initData" extra exists; otherwise it
	 * stays null. Its keys ending in "-value" are merged into Account fields when
	 * initFormLinkedAccount is set, and its "businessCard" key is used in scan mode.
	 */
	private Map<String, String> initDataMap;

	/**
	 * When true, a successful create ends with finishWithBackfill and result code 3202, ahead of
	 * every other outcome.
	 */
	private boolean fromLookupEntity = false;// 是否从LookupEntityListActivity跳转过来

	/**
	 * These two flags choose the result code returned after a plain create: 4020 for the
	 * linked-account flag and 2016 for the account-list flag. The linked-account flag is checked
	 * first.
	 */
	private boolean initFormLinkedAccount = false;
	private boolean initFormAccountList = false;

	// 当前对象名称
	private String entityName = "Account";
	/**
	 * Kept as fields so onDestroy can drop the popup references.
	 */
	private QuickActionPopup draftPromptDialog = null;
	private QuickActionPopup backPromptDialog = null;

	// 最近一次提交的实体数据
	private HashMap<String, String> lastEntityData = new HashMap<String, String>();

	/**
	 * Intent data is read first, because initIntentData opens the layout and fixes the mode flags
	 * that every later step reads. Privileges are then requested without waiting for the answer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initIntentData();
		this.loadPrivileges();

		// The callback ties layout loading to backfillLookupFields and each lookup change to
		// loadCascade with flag true. Dependents are therefore cleared first, and the changed
		// lookup's own cascade values are applied afterwards.
		this.setLookupCallback(new LookupCallback() {

			@Override
			public void onLayoutLoaded() {
				backfillLookupFields();
			}

			@Override
			public void onLookupChanged(LookupComponent lookup,
					LookupMultipleComponent lookupMutiple) {
				// Exactly one of the two arguments is expected to be non-null. If both or neither
				// are set, no cascade request is made.
				if (lookup != null && lookupMutiple == null) {
					loadCascade(lookup.getIdValue(), lookup.getValue(),
							lookup.getFieldName(), true);
				} else if (lookupMutiple != null && lookup == null) {
					loadCascade(lookupMutiple.getIdValue(),
							lookupMutiple.getValue(), lookupMutiple
									.getFieldName(), true);
				}
			}
		});
	}

	/**
	 * Chooses how the form opens. With initFormWithDataFlag "true" the layout is prefilled from
	 * initData. Otherwise it opens from the draft only when pageStatus is "NEWPAGE", and any other
	 * status opens nothing here.
	 */
	protected void initIntentData() {
		draftRecord = (DraftRecordEntity) getIntent().getSerializableExtra(
				"draftRecordData");
		if (draftRecord != null) {
			draftId = draftRecord.getDraftId();
		}
		scanCardMode = getIntent().getBooleanExtra("isScanCard", false);
		lookupCreateMode = getIntent().getBooleanExtra("isLookupCreate", false);
		relativeId = getIntent().getStringExtra("relativeId");
		flowStepId = getIntent().getStringExtra("flowStepId");

		workFlowRelativeId = getIntent().getStringExtra("workFlowRelativeId");

		historyId = getIntent().getStringExtra("historyId");

		layoutType = getIntent().getStringExtra("layoutType");
		String initFormWithDataFlag = getIntent().getStringExtra(
				"initFormWithDataFlag");
		// The flag extras are strings compared case-insensitively with "true". A missing extra is
		// null and so counts as false, while "TRUE" counts as true.
		initFormLinkedAccount = "true".equalsIgnoreCase(getIntent()
				.getStringExtra("initFormLinkedAccountFlag"));
		initFormAccountList = "true".equalsIgnoreCase(getIntent()
				.getStringExtra("initFormAccountListFlag"));
		String pageStatus = getIntent().getStringExtra("pageStatus");
		// Declared final because the layout-ready callback below reads it after this method
		// returns.
		final String custAccountName = getIntent().getStringExtra(
				"accountName");
		// The page status is stored before the layout is opened, so the opening call sees the
		// right mode.
		setPageStatus(pageStatus);
		fromLookupEntity = "true".equalsIgnoreCase(getIntent()
				.getStringExtra("fromLookupEntityACTFlag"));
		if ("true".equalsIgnoreCase(initFormWithDataFlag)) {
			// A missing "initData" extra leaves initDataMap null. Later code checks for null
			// before using it.
			SerializableMap map = (SerializableMap) getIntent().getExtras()
					.get("initData");
			if (map != null) {
				initDataMap = map.getMap();
			}

			// After the layout is built, the callback wires the Contact.accountId lookup with the
			// passed account name. It also hides the edit button, routes the back button to the
			// draft-prompting close listener and sets the title.
			this.openRelatedRecordWithData(AccountContactCompositeCreateActivity.this,
					entityName, relativeId, historyId, layoutType, initDataMap,
					getValidateClickListener(), new ViewClickListener() {
						@Override
						public void onViewClick(View view) {
							setupAccountLookup(custAccountName);

							hideEditButton();

							setBackClickListener(getCloseClickListener());

							setTitle(LanguageManager.translate("newAccount"));
						}
					});
		} else {
			if ("NEWPAGE".equals(pageStatus)) {
				// 创建模式
				this.openRelatedRecordWithDraft(AccountContactCompositeCreateActivity.this,
						entityName, relativeId, historyId, layoutType,
						draftRecord, getValidateClickListener(),
						new ViewClickListener() {

							@Override
							public void onViewClick(View v) {
								// Null leaves the lookup's current text untouched, because
								// setupAccountLookup only writes a non-empty name.
								setupAccountLookup(null);

								hideEditButton();

								setBackClickListener(getCloseClickListener());

								setTitle(LanguageManager.translate("newAccount"));
							}
						});
			}
		}
	}

	/**
	 * Turns the Contact.accountId lookup into an autocomplete box. Picking a suggestion copies
	 * that account's fields into both the Account and Contact parts of the form and stores the
	 * account id in the lookup's id view. The search icon keeps opening the full lookup list
	 * through setupLookupSearch.
	 */
	private void setupAccountLookup(String custAccountName) {
		LookupComponent lookup = (LookupComponent) this.findComponent(
				"Contact", "accountId");
		if (lookup != null) {
			// An empty or null name keeps whatever value the lookup already holds.
			if (!StringUtils2.isEmpty(custAccountName)) {
				lookup.setValue(custAccountName);
			}
			this.setupLookupSearch(lookup);

			final SearchEditText lookupSearchBox = lookup.getLookupBox();
			final TextView view = lookup.getLookupIdTextView();
			// The default touch handling is removed so that tapping the box only drives the
			// autocomplete dropdown.
			lookupSearchBox.setOnTouchListener(null);
			lookupSearchBox.setAllDrawableTouchedResponse(false);
			lookupSearchBox.setAlwaysClick(true);// 始终弹出Dropdown列表
			// Suggestions start once the typed text reaches the threshold of 4 characters. The
			// dropdown is capped at a height of 350.
			lookupSearchBox.setThreshold(4);
			lookupSearchBox.setDropDownHeight(350);
			lookupSearchBox.setAdapter(new AutoCompleteTextAdapter(this));
			lookupSearchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// Each suggestion row carries its display label plus a hidden TextView holding
					// the whole record as JSON, which is parsed back here.
					TextView labelText = (TextView) v
							.findViewById(R.id.auto_complete_textview_label);

					String jsonStringObject = ((TextView) v
							.findViewById(R.id.auto_complete_textview_all_fields_data))
							.getText().toString();
					ResultRecordBean record = JsonUtils.fromJson(
							jsonStringObject,
							new TypeToken<ResultRecordBean>() {
							});
					// accountName is skipped because the row label is shown instead, and accountId
					// goes to the hidden id view. Every other field is written to both entities,
					// for example phone "123" to Account.phone and Contact.phone when those are
					// text components.
					String accountId = "";
					for (ResultFieldBean field : record.getFields()) {
						String fieldName = field.getFieldName();
						// Each field value is cast to String, so the adapter's JSON must carry
						// string values.
						String fieldValue = (String) field.getValue();
						if (!fieldName.equals("accountName")) {
							if (fieldName.equals("accountId")) {
								accountId = fieldValue;
							} else {
								setFieldText("Account", fieldName, fieldValue);
								setFieldText("Contact", fieldName, fieldValue);
							}
						}
					}

					lookupSearchBox.setText(labelText.getText());
					// The lookup reads its selected id from this TextView, which ties the chosen
					// label to the account id.
					view.setText(accountId);

					// The cursor goes to the clicked row's position, capped at the label length.
					// Row 7 on a 5-character label puts it at 5.
					lookupSearchBox.setSelection(Math.min(position,
							lookupSearchBox.getText().length()));

				}
			});

		}
	}

	/**
	 * Writes a value into a text or text-area component of the given entity. Null, empty or blank
	 * values such as "  " are ignored, as are missing components and components of any other type.
	 */
	private void setFieldText(String entityName, String fieldName,
			String fieldValue) {
		if (fieldValue != null && !"".equals(fieldValue.trim())) {
			MobileBaseLayoutComponent field = this.findComponent(entityName, fieldName);
			if (field != null) {
				if (field instanceof TextComponent) {
					TextComponent text = (TextComponent) field;
					text.getEditText().setText(fieldValue);
				} else if (field instanceof TextAreaComponent) {
					TextAreaComponent textArea = (TextAreaComponent) field;
					textArea.getEditText().setText(fieldValue);
				}
			}
		}
	}

	/**
	 * The search icon opens LookupEntityListActivity with request code 2000, passing the field,
	 * the lookup entity, the fields to show and the text typed so far. onActivityResult here hands
	 * every result to the superclass first and does not handle 2000 itself.
	 */
	protected void setupLookupSearch(LookupComponent lookup) {
		final String fieldName = lookup.getFieldName();
		final String lookupEntity = lookup.getLookupEntity();
		final String lookupShowFields = lookup.getLookupShowFields();
		lookup.getEntityName();
		lookup.getSearchIcon().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AccountContactCompositeCreateActivity.this,
						LookupEntityListActivity.class);

				intent.putExtra("field", fieldName);
				intent.putExtra("lookupEntity", lookupEntity);
				intent.putExtra("lookupShowFields", lookupShowFields);
				intent.putExtra("searchWord", lookup.getLookupBox().getText().toString());
				// super.entityName is the superclass field, which is distinct from this class's
				// own entityName field, fixed at "Account".
				intent.putExtra("EntityName", AccountContactCompositeCreateActivity.super.entityName);

				startActivityForResult(intent,
						2000);

			}
		});

	}

	/**
	 * <p>
	 * 1.执行必填字段验证
	 * <p>
	 * 2.验证通过后提交保存
	 */
	protected View.OnClickListener getValidateClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		};
	}

	/**
	 * Sends the current form data, entity name and required field names to the server. If any
	 * required field is empty, the response names it in "required_field" and saving stops.
	 * Otherwise submitNewRecord runs in "new" mode inside a workflow step and in "check" mode
	 * outside one.
	 */
	private void validateAndSubmit() {
		HashMap<String, String> entityData = collectFormData(false, false,
				false);
		RequestParams requestParams = new RequestParams();
		requestParams.put("R_ENTITY_DATA", JsonUtils.toJson(entityData));
		requestParams.put("R_ENTITY_NAME", entityName);
		requestParams.put("R_FIELD_NAMES", getRequiredFieldNames());

		HttpUtils.post("fieldRequiredCondition/required",
				requestParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						LogUtils.debug("fieldRequiredCondition/required",
								content);
						// A non-JSON reply shows the generic save-failed text, and an error reply
						// shows the server's message. Neither one submits.
						if (!JsonUtils.isJson(content)) {

							ToastUtils.showToast(AccountContactCompositeCreateActivity.this,
									LanguageManager.translateWithFallback("save", "fail"));
						} else {
							if (JsonUtils.hasError(content)) {
								ToastUtils.showToast(AccountContactCompositeCreateActivity.this,
										JsonUtils.getErrorMessage(content));
							} else {

								if (JsonUtils.hasField(content,
										"required_field")) {
									// The required field name is turned into its display label and
									// wrapped in quotes, for example 'Phone'. It is then placed
									// into the translated "cannotBeEmpty" template.
									ToastUtils
											.showLongToast(
													AccountContactCompositeCreateActivity.this,
													String.format(
															LanguageManager
																	.translate("cannotBeEmpty"),
															"'"
																	+ getDisplayLabel(
																			JsonUtils.getFieldValue(content,
																					"required_field"))
																	+ "'"));
								} else {
									if (flowStepId != null
											&& !"".equals(flowStepId)) {
										submitNewRecord("new");
									} else {
										submitNewRecord("check");
									}

								}
							}
						}
					}
				});

	}

	/**
	 * <p>
	 * 移动端新建客户时的请求发送
	 * 
	 * @param repeatType
	 */
	private void submitNewRecord(final String repeatType) {
		// Builds the final payload from collectFormData(true, false, false) plus intent-derived
		// values, then posts it. A "repeat" reply hands off to the duplicate screen. A clean reply
		// picks one of several endings according to the mode flags.
		RequestParams mainParams = new RequestParams();

		HashMap<String, String> entityData = collectFormData(
				true, false, false);

		// 如果录入的联系人姓名.姓名不为空，而且之前又没有联系人姓名的操作权限，则提示
		if (entityData.containsKey("Contact.contactName")) {
			String contactName = entityData.get("Contact.contactName");
			if (contactName == null || "".equals(contactName)) {

			} else {
				if (!canSetContactName) {
					ToastUtils.showToast(AccountContactCompositeCreateActivity.this,
							LanguageManager.translate("noPrivilegeOperation"));
					return;
				}
			}
		}

		// Copies each init key ending in "-value" into the Account part, so "industry-value"
		// becomes "Account.industry". A key that is just "-value" would map to "Account." and is
		// skipped.
		if (initFormLinkedAccount && initDataMap != null
				&& initDataMap.size() > 0) {

			Set<String> keySet = initDataMap.keySet();
			for (String key : keySet) {
				if (key.endsWith("-value")) {
					if (!"".equals(key.replace("-value", ""))) {
						entityData.put("Account." + key.replace("-value", ""),
								initDataMap.get(key));
					}
				}
			}
		}

		// 如果是名片扫描模式的话
		if (scanCardMode && initDataMap != null
				&& initDataMap.containsKey("businessCard")) {
			// Scan mode attaches the scanned card from the init data to the contact.
			entityData.put("Contact.businessCard",
					initDataMap.get("businessCard"));
		}

		if (entityData.containsKey("Account.accountId")) {
			// 新建客户不应带id
			entityData.remove("Account.accountId");
		}

		// The same repeatType value is sent under both "repeatType" and "newRepeatType".
		mainParams.put("entityData", JsonUtils.toJson(entityData));
		mainParams.put("repeatType", repeatType);
		mainParams.put("entityName", entityName);
		mainParams.put("newRepeatType", repeatType);
		if (flowStepId != null && !"".equals(flowStepId)) {
			mainParams.put("flowStepId", flowStepId);
			mainParams.put("workFlowRelativeId",
					workFlowRelativeId);
		}

		// Keeps the payload that was just sent.
		lastEntityData = entityData;

		HttpUtils.post("mobileApp/newCreateAccountAndContact",
				mainParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {

						LogUtils.debug("newCreateAccount", content);

						if (!JsonUtils.isJson(content)) {

							ToastUtils.showToast(AccountContactCompositeCreateActivity.this,
									LanguageManager.translateWithFallback("save", "fail"));
						} else {
							if (JsonUtils.hasError(content)) {
								ToastUtils.showToast(AccountContactCompositeCreateActivity.this,
										JsonUtils.getErrorMessage(content));
							} else {

								// A "repeat" field means the server found possible duplicates. The
								// whole reply is stored in WiseApplication before the duplicate
								// screen starts, so that screen can read it. Its answer returns
								// under request code 4070.
								if (JsonUtils.hasField(content,
										"repeat")) {
									Intent intent = new Intent(AccountContactCompositeCreateActivity.this,
											RepeatCustomEntitiesActivity.class);
									intent.putExtra("entityName", AccountContactCompositeCreateActivity.super.entityName);
									WiseApplication.setRepeatCheckResult(content);
									intent.putExtra("isFromAccountContactComposite", true);
									startActivityForResult(
											intent,
											4070);
								} else {

									ToastUtils
											.showToast(
													AccountContactCompositeCreateActivity.this,
													LanguageManager
															.translateWithFallback(
																	"save",
																	"success"));
									// 移除草稿箱
									removeDraft();

									// The response map supplies entityId, and its prefix later
									// decides between the account and contact outcomes.
									Map<String, String> entityMap = JsonUtils
											.toMap(content);
									String entityId = entityMap.get("entityId");

									// Outcomes are checked in this order: lookup-list backfill,
									// then the lookup-create result, then the linked-account
									// result, then the account-list result, and finally opening
									// the home page.
									if (fromLookupEntity) {// 如果从LookupEntityListActivity跳转过来，则添加数据回填
										finishWithBackfill(entityMap, entityId);
									} else {

										if (!lookupCreateMode) {// 非Lookup创建模式
											// Each return stops the method here, so openHomePage
											// is never reached for these callers.
											if (initFormLinkedAccount) {
												Intent intent = new Intent();
												setResult(
														4020,
														intent);
												finish();
												return;
											}

											if (initFormAccountList) {
												Intent intent = new Intent();
												setResult(
														2016,
														intent);
												finish();
												return;
											}

											openHomePage(entityMap, entityId);
										} else {// Lookup创建模式，返回后台返回的创建结果
											// In lookup-create mode the caller receives the raw
											// server reply under "createAccountResponse" with
											// result code 2033.
											Intent intent = new Intent();
											intent.putExtra(
													"createAccountResponse",
													content);

											setResult(
													2033,
													intent);
											finish();
										}

									}

								}
							}
						}
					}

				});

	}

	/**
	 * 移除草稿箱
	 */
	private void removeDraft() {
		// Deletes the source draft on the server only when the form was opened from one with a
		// non-empty id. A server error shows a toast, and success does nothing further.
		if (draftRecord != null && draftId != null && !"".equals(draftId)) {
			RequestParams params = new RequestParams();
			params.put("draftId", draftId);
			HttpUtils.post("draft/removeDraft", params,
					new WiseResponseHandler() {
						@Override
						public void onSuccess(String content) {
							LogUtils.debug("removeDraft", content);
							if (JsonUtils.isJson(content)) {
								if (JsonUtils.hasError(content)) {
									ToastUtils
											.showToast(
													AccountContactCompositeCreateActivity.this,
													JsonUtils.getErrorMessageOrDefault(
															content,
															""));
									return;
								}
							}
						}
					});
		}
	}

	/**
	 * Handles duplicate-screen answers under two request codes with parallel result codes: 4030
	 * with 4040/4050, and 4070 with 4071/4072. The first code of each pair resubmits as "new", and
	 * the second covers the chosen records.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (4030 == requestCode) {
			if (4040 == resultCode) { // 新建
				submitNewRecord("new");
			} else if (4050 == resultCode) { // 覆盖&跳转
				if (scanCardMode) {
					// Scan mode passes flowStepTwo true, so a successful cover opens the account
					// home page. The non-scan path closes the form instead.
					String coverIds = data.getStringExtra("ids");
					coverExistingRecord(coverIds, true);
				} else {
					// 客户的覆盖动作
					String coverIds = data.getStringExtra("ids");
					coverExistingRecord(coverIds, false);
				}

			}
		} else if (4070 == requestCode) {
			if (4071 == resultCode) { // 新建
				submitNewRecord("new");
			} else if (4072 == resultCode) { // 覆盖&跳转
				if (scanCardMode) {
					String coverIds = data.getStringExtra("ids");
					coverExistingRecord(coverIds, true);
				} else {
					// 客户的覆盖动作
					String coverIds = data.getStringExtra("ids");
					coverExistingRecord(coverIds, false);
				}
			}

		}

	}

	/**
	 * Overwrites the existing account ids chosen on the duplicate screen with the form data, after
	 * local required-field validation. On success it opens the account page, closes or returns a
	 * result, depending on the mode.
	 */
	private void coverExistingRecord(final String coverIds,
			final boolean flowStepTwo) {
		if (validateRequiredFields()) {

			RequestParams mainParams = new RequestParams();

			HashMap<String, String> entityData = collectFormData(
					true, false, false);

			// 如果录入的联系人姓名.姓名不为空，而且之前又没有联系人姓名的操作权限，则提示
			if (entityData.containsKey("Contact.contactName")) {
				String contactName = entityData.get("Contact.contactName");
				if (contactName == null || "".equals(contactName)) {

				} else {
					if (!canSetContactName) {
						ToastUtils.showToast(
								AccountContactCompositeCreateActivity.this,
								LanguageManager.translate("noPrivilegeOperation"));
						return;
					}
				}
			}

			if (initFormLinkedAccount && initDataMap != null
					&& initDataMap.size() > 0) {

				Set<String> keySet = initDataMap.keySet();
				for (String key : keySet) {
					if (key.endsWith("-value")) {
						entityData.put("Account."
								+ key.replace("-value", ""), initDataMap
								.get(key));
					}
				}
			}

			// Links the contact to the covered account by placing the chosen ids in
			// Contact.accountId.
			entityData.put("Contact.accountId", coverIds);

			// Empty owner entries are removed rather than sent as blank values.
			if (entityData.containsKey("Account.owningUser")
					&& "".equals(entityData.get("Account.owningUser"))) {
				entityData.remove("Account.owningUser");
			}

			if (entityData.containsKey("Account.owningUser-value")
					&& "".equals(entityData.get("Account.owningUser-value"))) {
				entityData.remove("Account.owningUser-value");
			}
			mainParams.put("entityData", JsonUtils.toJson(entityData));
			mainParams.put("coverIds", coverIds);
			mainParams.put("entityName", entityName);

			if (flowStepId != null && !"".equals(flowStepId)) {
				mainParams.put("flowStepId", flowStepId);
				mainParams.put("workFlowRelativeId",
						workFlowRelativeId);
			}

			HttpUtils.post("mobileApp/coverRecord",
					mainParams, new WiseResponseHandler() {
						@Override
						public void onSuccess(String content) {
							LogUtils.debug("coverRecordAccount", content);
							if (!JsonUtils.isJson(content)) {

								ToastUtils.showToast(
										AccountContactCompositeCreateActivity.this,
										LanguageManager
												.translateWithFallback("save",
														"fail"));
							} else {
								if (JsonUtils.hasError(content)) {
									ToastUtils.showToast(
											AccountContactCompositeCreateActivity.this,
											JsonUtils.getErrorMessage(content));
								} else {

									// 覆盖成功！
									ToastUtils
											.showToast(
													AccountContactCompositeCreateActivity.this,
													LanguageManager
															.translateWithFallback(
																	"save",
																	"success"));

									// 如果不是来自Lookup创建模式
									if (!lookupCreateMode) {
										// With flowStepTwo, the account home page opens over this
										// form without removing the draft or finishing. Otherwise
										// the draft is removed and the form closes.
										if (flowStepTwo) {
											// 跳转到客户页面
											Intent intent = new Intent(
													AccountContactCompositeCreateActivity.this,
													AccountHomePageActivity.class);
											intent.putExtra("accountId",
													coverIds);
											intent.putExtra("accountName",
													entityData
															.get("Account.accountName"));
											intent.putExtra("pageStatus",
													"READONLYPAGE");
											startActivity(intent);

										} else {
											// 删除草稿箱
											removeDraft();

											finish();
											ActivityTransitions
													.playCloseAnimation(AccountContactCompositeCreateActivity.this);
										}
									} else {
										// In lookup-create mode the caller receives both the
										// server reply and the covered ids, again with result code
										// 2033.
										Intent intent = new Intent();
										intent.putExtra(
												"createAccountResponse",
												content);

										// 对覆盖的对象Id一同返回
										intent.putExtra("coverIds", coverIds);

										setResult(
												2033,
												intent);
										finish();
									}

								}
							}
						}
					});
		}
	}

	/**
	 * 回填
	 * 
	 * @param entityMap
	 * @param entityId
	 */
	private void finishWithBackfill(Map<String, String> entityMap,
			String entityId) {

		// Builds a four-key backfill map from the id prefix. For entityId "002..." the account id
		// is entityId and the contact id comes from the reply. For "003..." it is the other way
		// round. Any other prefix returns an empty map, still with result 3202.
		Intent intent = new Intent();
		HashMap<String, String> backfillData = new HashMap<String, String>();

		if (entityId.startsWith("002")) {
			backfillData.put("accountName", entityMap.get("accountName"));
			backfillData.put("accountId", entityId);
			backfillData.put("contactName", entityMap.get("contactName"));
			backfillData.put("contactId", entityMap.get("contactId"));
		} else if (entityId.startsWith("003")) {
			backfillData.put("accountName", entityMap.get("accountName"));
			backfillData.put("accountId", entityMap.get("accountId"));
			backfillData.put("contactName", entityMap.get("contactName"));
			backfillData.put("contactId", entityId);
		}

		intent.putExtra("backfillData", backfillData);
		setResult(3202,
				intent);
		finish();
		ActivityTransitions.playCloseAnimation(this);
	}

	/**
	 * <p>
	 * 保存后跳转到客户或是联系人首页
	 * 
	 * @param entityMap
	 * @param entityId
	 */
	private void openHomePage(Map<String, String> entityMap, String entityId) {

		// The activity finishes first, and the home page it then starts replaces it. Any other id
		// prefix only closes the form.
		this.finish();
		ActivityTransitions.playCloseAnimation(this);

		// 根据id前缀判断对象类型
		if (entityId.startsWith("002")) {
			// Ids starting with "002" open the account home page read-only. Ids starting with
			// "003" open the contact home page with the related account details.
			Intent intent = new Intent(AccountContactCompositeCreateActivity.this,
					AccountHomePageActivity.class);
			intent.putExtra("accountId", entityId);
			intent.putExtra("accountName", entityMap.get("accountName"));
			intent.putExtra("pageStatus", "READONLYPAGE");
			startActivity(intent);
		} else if (entityId.startsWith("003")) {
			Intent intent = new Intent(AccountContactCompositeCreateActivity.this,
					ContactHomePageActivity.class);
			intent.putExtra("contactId", entityId);
			intent.putExtra("contactName", entityMap.get("contactName"));
			intent.putExtra("accountId", entityMap.get("accountId"));
			intent.putExtra("accountName", entityMap.get("accountName"));
			intent.putExtra("pageStatus", "READONLYPAGE");
			startActivity(intent);
		}

	}

	/**
	 * The close button prompts to save a draft only when hasChangedValues reports edits. "Save"
	 * runs saveDraft and "don't save" closes right away.
	 */
	protected View.OnClickListener getCloseClickListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasChangedValues()) {

					draftPromptDialog = ConfirmDialog
							.buildQuickAction(AccountContactCompositeCreateActivity.this,
									LanguageManager.translate("needToSaveAsDraft"),
									20,
									LanguageManager.translate("saveToDraftBox"),
									LanguageManager.translate("donotSave"),
									new com.popup.dialog.listener.ConfirmCallback() {

										@Override
										public void onButtonClick() {
											saveDraft();
										}
									}, new com.popup.dialog.listener.ConfirmCallback() {

										@Override
										public void onButtonClick() {
											closeActivity();

										}
									});
					// The prompt is skipped when the activity is already finishing, since a popup
					// cannot attach to a window being torn down.
					if (!AccountContactCompositeCreateActivity.this.isFinishing()) {
						draftPromptDialog.show();
					}

				} else {
					closeActivity();
				}

			}
		};

	}

	// 返回键事件处理逻辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the system never finishes the activity directly. It
		// either prompts about a draft or closes through closeActivity. Other keys go to the
		// superclass.
		boolean isHandled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (hasChangedValues()) {

				backPromptDialog = ConfirmDialog
						.buildQuickAction(AccountContactCompositeCreateActivity.this,
								LanguageManager.translate("needToSaveAsDraft"),
								20,
								LanguageManager.translate("saveToDraftBox"),
								LanguageManager.translate("donotSave"),
								new com.popup.dialog.listener.ConfirmCallback() {

									@Override
									public void onButtonClick() {
										saveDraft();
									}
								}, new com.popup.dialog.listener.ConfirmCallback() {

									@Override
									public void onButtonClick() {
										closeActivity();

									}
								});
				if (!this.isFinishing()) {
					backPromptDialog.show();
				}

			} else {
				closeActivity();
			}
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	/**
	 * 保存草稿
	 */
	private void saveDraft() {
		// A draft is saved only when every entry in uploadFlags is true. With flags {a: true, b:
		// false} the result is false and a "picture is uploading" toast appears instead. An empty
		// map counts as all uploaded.
		boolean allUploaded = true;
		for (String key : uploadFlags.keySet()) {
			allUploaded = uploadFlags.get(key) ? allUploaded : false;
		}
		if (allUploaded) {
			RequestParams params = new RequestParams();

			// The draft uses collectFormData with its third flag set, unlike the submit paths.
			params.put("mainData", JsonUtils.toJson(collectFormData(false,
					false, true)));
			params.put("relativeId", relativeId);
			params.put("entityName", entityName);
			// Sending the draft id lets the server update the existing draft rather than create
			// another.
			if (draftRecord != null && draftId != null && !"".equals(draftId)) {
				params.put("draftId", draftId);
			}
			HttpUtils.post("mobileDraft/setDraft42",
					params, new WiseResponseHandler() {

						@Override
						public void onSuccess(String content) {
							if (!JsonUtils.isJson(content)) {

								ToastUtils
										.showToast(
												AccountContactCompositeCreateActivity.this,
												LanguageManager
														.translate("draftSaveFailed"));
							} else {
								if (JsonUtils.hasError(content)) {
									ToastUtils
											.showToast(
													AccountContactCompositeCreateActivity.this,
													JsonUtils.getErrorMessageOrDefault(
															content,
															""));
								} else {
									ToastUtils
											.showToast(

													AccountContactCompositeCreateActivity.this,
													LanguageManager
															.translate("draftSaveSuccess"));
									// The form closes only after the draft saves successfully. On
									// failure it stays open with the entered data.
									closeActivity();

								}

							}

						}
					});
		} else {
			ToastUtils.showToast(AccountContactCompositeCreateActivity.this,
					LanguageManager.translate("pictureIsUploading"));
		}
	}

	/**
	 * Used on every exit path that is not a submit, so each one plays the close animation.
	 */
	private void closeActivity() {
		AccountContactCompositeCreateActivity.this.finish();
		ActivityTransitions.playCloseAnimation(this);
	}

	/** 获取客户操作相关权限 */
	private void loadPrivileges() {

		// Requests four privilege codes in one call. The reply is parsed as a map from code to
		// boolean, and entries 108, 109, 101 and 601 are read into the four flags. A null map sets
		// all four to false.
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Integer.valueOf(108));
		pCodeList.add(Integer.valueOf(109));
		pCodeList.add(Integer.valueOf(Privileges.CREATE_ACCOUNT.getCode())); // 创建客户
		pCodeList.add(Integer.valueOf(Privileges.CREATE_CONTACT.getCode())); // 创建联系人

		// 获取操作权限
		RequestParams mParams = new RequestParams();
		mParams.put("pCodeList", JsonUtils.toJson(pCodeList));

		HttpUtils.post(
				"mobileApp/checkPrivileges", mParams,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(
									AccountContactCompositeCreateActivity.this,
									JsonUtils.getErrorMessageOrDefault(content, ""));
							return;
						} else {
							TypeToken<Map<Integer, Boolean>> typeToken = new TypeToken<Map<Integer, Boolean>>() {
							};
							Map<Integer, Boolean> resultMap = JsonUtils.fromJson(
									content, typeToken);

							canCreateAccount = resultMap != null ? resultMap.get(108)
									: false;
							canCreateContact = resultMap != null ? resultMap.get(109)
									: false;
							canEditAccount = resultMap != null ? resultMap.get(101)
									: false;
							canSetContactName = resultMap != null ? resultMap.get(601)
									: false;
						}
					}

				});
	}

	/**
	 * <p>
	 * Lookup响应回填
	 */
	private void backfillLookupFields() {

		// Runs once the layout is loaded. Every lookup that already has an id, for example from a
		// draft or init data, gets its cascade filters and field mappings applied as if it had
		// just been chosen.
		for (LookupComponent lookup : lookupComponents) {

			if (!TextUtils.isEmpty(lookup.getIdValue())) {
				// 回填字段映射关系数据
				applyCascadeValues(lookup.getIdValue(), lookup.getFieldName(),
						lookup.getValue());
			}
		}
		for (LookupMultipleComponent lookup : lookupMultipleComponents) {

			if (!TextUtils.isEmpty(lookup.getIdValue())) {
				// 回填字段映射关系数据
				applyCascadeValues(lookup.getIdValue(), lookup.getFieldName(),
						lookup.getValue());
			}
		}

	}

	/**
	 * Fetches the cascade rules for one lookup. For each "main" rule it clears every component
	 * bound to the rule's associate field and recurses on the cleared lookup's old id with flag
	 * false, which clears the whole chain of dependents. With flag true it finally applies the
	 * changed lookup's own values.
	 */
	private void loadCascade(final String lookupId, final String lookupName,
			final String lookupFieldName, final boolean flag) {

		final RequestParams params = new RequestParams();
		params.put("id", lookupId);
		params.put("fieldName", lookupFieldName);
		params.put("entity", "Account");
		HttpUtils.post("mobileApp/getCascade",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (!JsonUtils.isJson(content)) {
							ToastUtils
									.showToast(
											AccountContactCompositeCreateActivity.this,
											LanguageManager
													.translate("requestDataFailed"));
							return;
						}
						if (JsonUtils.hasError(content)) {
							ToastUtils
									.showToast(
											AccountContactCompositeCreateActivity.this,
											JsonUtils.getErrorMessageOrDefault(content, ""));
							return;
						} else {

							// 解析是否有级联数据
							Gson gson = new Gson();
							Type type = new TypeToken<LookupCascade>() {
							}.getType();

							LookupCascade cascadeResult = gson.fromJson(
									content, type);
							List<CascadeItem> cascadeList = cascadeResult
									.getCascade();
							if (cascadeList != null) {

								for (CascadeItem item : cascadeList) {
									if (item.isMain()) {

										// There is no break here, so every component matching the
										// associate field is cleared.
										for (MobileBaseLayoutComponent fieldToReset : components) {

											if (item.getAssociateField().equals(
													fieldToReset.getFieldName())) {

												if (fieldToReset instanceof LookupComponent) {

													LookupComponent lookup = (LookupComponent) fieldToReset;

													// 相关联的字段发生变化了,
													// 则进行递归操作
													String idValue = lookup
															.getIdValue();
													String value = lookup
															.getValue();

													lookup.setRelationField("");
													lookup.setValue("");
													lookup.setIdValue("");

													loadCascade(idValue, value,
															lookup.getFieldName(),
															false);

												} else if (fieldToReset instanceof LookupMultipleComponent) {

													LookupMultipleComponent lookup = (LookupMultipleComponent) fieldToReset;

													// 相关联的字段发生变化了,
													// 则进行递归操作
													String idValue = lookup
															.getIdValue();
													String value = lookup
															.getValue();

													lookup.setRelationField("");
													lookup.setValue("");
													lookup.setIdValue("");

													loadCascade(idValue, value,
															lookup.getFieldName(),
															false);
												}
											}
										}

									}

								}
							}

							// Only the top-level call, coming from the lookup callback, has flag
							// true. The recursive clearing calls do not apply values.
							if (flag) {
								applyCascadeValues(lookupId, lookupFieldName,
										lookupName);
							}

						}

					}
				});

	}

	/**
	 * Starts the field-mapping backfill and the getCascade request for one lookup. Each
	 * "associate" rule fills the lookup on the main field with the first result and, when needed,
	 * recurses on it. Each "main" rule sets the dependent lookup's relation filter. The two
	 * requests run independently.
	 */
	private void applyCascadeValues(final String lookupId,
			final String lookupFieldName, final String lookupName) {

		RequestParams params = new RequestParams();
		params.put("id", lookupId);
		params.put("fieldName", lookupFieldName);
		params.put("entity", "Account");
		backfillFieldMapping(lookupId, lookupFieldName);
		HttpUtils.post("mobileApp/getCascade",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {

						if (!JsonUtils.isJson(content)) {
							ToastUtils
									.showToast(
											AccountContactCompositeCreateActivity.this,
											LanguageManager
													.translate("requestDataFailed"));
							return;
						}
						if (JsonUtils.hasError(content)) {
							ToastUtils
									.showToast(
											AccountContactCompositeCreateActivity.this,
											JsonUtils.getErrorMessageOrDefault(content, ""));
							return;
						} else {

							// 解析是否有级联数据
							Gson gson = new Gson();
							Type type = new TypeToken<LookupCascade>() {
							}.getType();

							LookupCascade cascadeResult = gson.fromJson(
									content, type);
							List<CascadeItem> cascadeList = cascadeResult
									.getCascade();
							if (cascadeList != null) {

								for (CascadeItem item : cascadeList) {

									if (item.isAssociate()) {
										// 关联的字段赋值
										for (MobileBaseLayoutComponent fieldToReset : components) {

											if (item.getMainField().equals(
													fieldToReset.getFieldName())) {

												if (fieldToReset instanceof LookupComponent) {

													LookupComponent lookup = (LookupComponent) fieldToReset;
													String newLookupId = null;
													String newLookupValue = null;
													List<CascadeResultItem> resultItems = item
															.getResult();

													// An empty result list leaves the main-field lookup
													// unchanged.
													if (!resultItems.isEmpty()) {
														newLookupValue = resultItems
																.get(0)
																.getName();
														newLookupId = resultItems
																.get(0).getId();

														lookup.setValue(newLookupValue);
														// && binds tighter than ||. The id is replaced when
														// it differs from a non-null current id, or when the
														// lookup has no relation filter. For example,
														// current "b" and new "a" replaces it, while current
														// null with a filter set does not.
														if (!newLookupId.equals(lookup
																.getIdValue())
																&& lookup.getIdValue() != null
																|| TextUtils.isEmpty(lookup
																		.getRelationField())) {
															lookup.setIdValue(newLookupId);
															applyCascadeValues(
																	lookup.getIdValue(),
																	lookup.getFieldName(),
																	lookup.getValue());
															backfillFieldMapping(lookup.getIdValue(),
																	lookup.getFieldName());
														}

													}
												} else if (fieldToReset instanceof LookupMultipleComponent) {
													LookupMultipleComponent lookup = (LookupMultipleComponent) fieldToReset;

													String newLookupId = null;
													String newLookupValue = null;
													List<CascadeResultItem> resultItems = item
															.getResult();

													if (!resultItems.isEmpty()) {
														newLookupValue = resultItems
																.get(0)
																.getName();
														newLookupId = resultItems
																.get(0).getId();

														lookup.setValue(newLookupValue);
														if (!newLookupId.equals(lookup
																.getIdValue())
																&& lookup.getIdValue() != null
																|| TextUtils.isEmpty(lookup
																		.getRelationField())) {
															lookup.setIdValue(newLookupId);
															applyCascadeValues(
																	lookup.getIdValue(),
																	lookup.getFieldName(),
																	lookup.getValue());
															backfillFieldMapping(lookup.getIdValue(),
																	lookup.getFieldName());

														}

													}
												}
												// Only the first component with a matching field
												// name is updated for each rule.
												break;
											}
										}

									} else if (item.isMain()) {
										// 主要字段联动操作
										for (MobileBaseLayoutComponent fieldToReset : components) {

											if (item.getAssociateField().equals(
													fieldToReset.getFieldName())) {

												if (fieldToReset instanceof LookupComponent) {
													LookupComponent lookup = (LookupComponent) fieldToReset;
													Log.i("TAG", item.getAssociateField() + "===="
															+ item.getRelationField() + "='"
															+ lookupId + "'");

													// The filter embeds the chosen id and the display
													// version embeds the name. relationField "parentId"
													// with id "p1" and name "North" gives parentId='p1'
													// and parentId='North'.
													lookup.setRelationField(item
															.getRelationField()
															+ "='" + lookupId + "'");
													lookup.setRelationFieldShow(item
															.getRelationField()
															+ "='"
															+ lookupName
															+ "'");
												} else if (fieldToReset instanceof LookupMultipleComponent) {
													LookupMultipleComponent lookup = (LookupMultipleComponent) fieldToReset;
													Log.i("TAG", item.getAssociateField() + "===="
															+ item.getRelationField() + "='"
															+ lookupId + "'");

													lookup.setRelationField(item
															.getRelationField()
															+ "='" + lookupId + "'");
													lookup.setRelationFieldShow(item
															.getRelationField()
															+ "='"
															+ lookupName
															+ "'");
												}
												break;
											}
										}

									}

								}
							}
						}
					}
				});

	}

	/**
	 * <p>
	 * 字段映射自动回填
	 * 
	 * @param lookupId
	 * @param lookupFieldName
	 */
	private void backfillFieldMapping(final String lookupId,
			final String lookupFieldName) {

		// Asks the field-mapping service which form fields to fill from the chosen lookup record.
		// It sends this class's entity name and the "create" action type.
		RequestParams params = new RequestParams();

		params.put("action", "backFillField");
		params.put("id", lookupId);
		params.put("entity", entityName);
		params.put("field", lookupFieldName);
		params.put("actionType", "create");

		HttpUtils.post(
				"customizedSystemCtrl/fieldMappingManager",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(AccountContactCompositeCreateActivity.this,
									JsonUtils.getErrorMessageOrDefault(content, ""));
							return;
						} else {

							// 解析是否有级联数据
							Gson gson = new Gson();
							Type type = new TypeToken<List<Map<String, String>>>() {
							}.getType();

							List<Map<String, String>> result;
							try {
								// A reply that is not a list of string maps shows the
								// request-failed toast and changes nothing.
								result = gson.fromJson(content, type);
							} catch (JsonParseException e) {
								ToastUtils.showToast(AccountContactCompositeCreateActivity.this,
										LanguageManager.translate("requestDataFailed"));
								return;
							}
							if (result != null && !result.isEmpty()) {
								for (Map<String, String> map : result) {
									for (MobileBaseLayoutComponent field : components) {
										if (field.getFieldName().equals(
												map.get("destName"))) {
											// Each mapping entry updates every component named
											// destName with destLabel when present and destValue
											// otherwise. For example, {destName: owner, destValue:
											// u1, destLabel: Ann} shows "Ann".
											if (map.get("destLabel") == null) {
												field.setValue(map
														.get("destValue"));
											} else {
												field.setValue(map
														.get("destLabel"));
											}
										}
									}
								}
							}
						}

					}
				});

	}

	/**
	 * Drops the popup references so they no longer hold on to this finished activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		draftPromptDialog = null;
		backPromptDialog = null;
	}

}
