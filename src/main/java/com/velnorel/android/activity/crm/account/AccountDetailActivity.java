/*
 * Drives the account screen in new, edit or read-only mode, saves the form through server
 * endpoints and keeps cascading lookup fields in step with each other. The intent extras are read
 * once in initFromIntent, and the mode, actionType and workflow ids set there steer every later
 * request. A new record saves through validateRequiredFields, then either checkRepeatAndSave or,
 * on a workflow, createRecord directly. An edit first runs a server required-field check in
 * validateAndSave, then follows the same duplicate-or-direct split into updateRecord. Found
 * duplicates open RepeatCustomEntitiesActivity, whose result comes back through onActivityResult.
 * Lookup changes run loadCascade, which clears dependent lookups before applyCascade refills
 * filters and related fields.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.customizable.RepeatCustomEntitiesActivity;
import com.velnorel.android.layout.components.customizable.LookupComponent;
import com.velnorel.android.layout.components.customizable.LookupMultipleComponent;
import com.velnorel.android.layout.components.customizable.MobileBaseLayoutComponent;
import com.velnorel.android.model.crm.lookup.CascadeItem;
import com.velnorel.android.model.crm.lookup.CascadeResultItem;
import com.velnorel.android.model.crm.lookup.LookupCascade;
import com.velnorel.android.model.generic.DraftRecordEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDetailActivity extends CustomizableLayoutActivity {

	/**
	 * Raw mode string from the intent; initFromIntent compares it with NEWPAGE, EDITPAGE and
	 * READONLYPAGE, and any other value opens no record.
	 */
	private String pageStatus;
	/**
	 * Only passed on to openEditRecord.
	 */
	private String layoutType;

	/**
	 * Sent as actionType to the back-fill request; it becomes "update" only on EDITPAGE, so
	 * read-only pages keep "create".
	 */
	private String actionType = "create";

	// 判断是否来自工作流
	private String flowStepId;
	/**
	 * Sent only together with a non-empty flowStepId, in create, update and cover requests.
	 */
	private String workFlowRelativeId;
	/**
	 * Only passed on to openEditRecord.
	 */
	private String historyId;

	/**
	 * When true, required fields are checked as soon as the layout has loaded, before the user
	 * presses save.
	 */
	private boolean isFromAuditFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode and workflow fields must be set here, because the save listeners and cascade
		// requests read them.
		initFromIntent();
		setLookupCallback(new LookupCallback() {
			@Override
			public void onLayoutLoaded() {
				// Applies cascades for lookups that already hold an id, such as those loaded with
				// an existing record, so their filters and linked fields are set from the start.
				requestCascades();
				if (isFromAuditFlow) {
					validateRequiredFields();
				}
			}

			@Override
			public void onLookupChanged(final LookupComponent lookupOrigin, final LookupMultipleComponent lookupMultiple) {
				// Exactly one of the two components must be non-null; if both or neither are, the
				// change is ignored. Passing true makes loadCascade apply the changed lookup's own
				// cascade after it has cleared dependents.
				if (lookupOrigin != null && lookupMultiple == null) {
					loadCascade(lookupOrigin.getIdValue(), lookupOrigin.getValue(), lookupOrigin.getFieldName(),
							true);

				} else if (lookupMultiple != null && lookupOrigin == null) {
					loadCascade(lookupMultiple.getIdValue(), lookupMultiple.getValue(), lookupMultiple.getFieldName(),
							true);
				}
			}
		});

	}

	protected void initFromIntent() {
		// Read by the edit and read-only branches only; a new page has no id.
		String accountId = getIntent().getStringExtra("accountId");
		pageStatus = getIntent().getStringExtra("pageStatus");
		//工作流
        flowStepId = getIntent().getStringExtra("flowStepId");
        workFlowRelativeId = getIntent().getStringExtra("workFlowRelativeId");
		historyId = getIntent().getStringExtra("historyId");
		layoutType = getIntent().getStringExtra("layoutType");
		isFromAuditFlow = getIntent().getBooleanExtra("isFromAuditFlow", false);
		// Mode is handed to the superclass before any record is opened.
		setPageStatus(pageStatus);
		if ("NEWPAGE".equals(pageStatus)) {
			actionType = "create";
			// New records get the save listener directly, with no draft; the view callback hides
			// the edit button and routes the back control to closePage.
			openNewRecordWithDraft(this,"Account",(DraftRecordEntity) null, getSaveListener(), new ViewClickListener() {

				@Override
				public void onViewClick(View v) {
					hideEditButton();

					setBackClickListener(getCancelListener());
				}
			});
		} else if ("EDITPAGE".equals(pageStatus)) {
			actionType = "update";
			// Edits get the validate listener instead of the save listener, so every edit save
			// goes through the server required-condition check first.
			openEditRecord(this,"Account",accountId,historyId,layoutType,getValidateListener(),new ViewClickListener() {
				@Override
				public void onViewClick(View v) {
					hideEditButton();
					setBackClickListener(getCancelListener());
				}
			});
		}else if("READONLYPAGE".equals(pageStatus)){
			// The read-only page hides the edit and save buttons and the footer, and gets no back
			// listener or save listener.
			openViewRecord(this,"Account",accountId,null,new ViewClickListener() {
				@Override
				public void onViewClick(View view) {
					hideEditButton();
					hideSaveButton();
					hideFooter();
				}
			});
		}
	}

	protected View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false result stops the save here; nothing is sent.
				if (validateRequiredFields()) {
					final HashMap<String, String> map = collectFormData(false, false, false);
					// A null or empty flowStepId means no workflow and runs the duplicate check; a
					// workflow step creates directly, with no duplicate check.
					if(flowStepId == null || "".equals(flowStepId)){
						// 重复检查与合并
						checkRepeatAndSave(map, false);
					}else {
						createRecord(map);
					}
				}
			}
		};
	}

	protected View.OnClickListener getValidateListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSave();
			}
		};
	}

	private void validateAndSave() {

		// This map is only used for the check request; the map that is saved is collected again
		// when the response arrives.
		HashMap<String, String> dataMap = collectFormData(false, false, false);

		final RequestParams params = new RequestParams();
		params.put("R_ENTITY_DATA", JsonUtils.toJson(dataMap));
		params.put("R_ENTITY_NAME", entityName);
		// Names of the fields marked required, checked server-side against the current data.
		params.put("R_FIELD_NAMES", getRequiredFieldNames());

		// Branches in order: request failure gives the generic save-failed toast, a server error
		// shows its message, a required_field value blocks the save with a message, and only a
		// clean reply goes on to save.
		HttpUtils.post("fieldRequiredCondition/required", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {

						LogUtils.debug("fieldRequiredCondition/required",
								result);
						if (!JsonUtils.isSuccess(result)) {
							ToastUtils
									.showToast(
											AccountDetailActivity.this,
											LanguageManager
													.translateWithFallback(
															"save",
															"fail"));

						} else if (JsonUtils.hasError(result)) {
							ToastUtils.showToast(AccountDetailActivity.this,
									JsonUtils.getError(result));
						} else if (JsonUtils.hasValue(result, "required_field")) {
							// The field name returned by the server is turned into a display label
							// and quoted into the translated cannotBeEmpty pattern, so a reply
							// naming a field labelled Phone shows the pattern filled with 'Phone'.
							ToastUtils
									.showLongToast(
											AccountDetailActivity.this,
											String.format(
													LanguageManager
															.translate("cannotBeEmpty"),
													"'"
															+ getDisplayLabel(JsonUtils
																			.getString(
																					result,
																					"required_field"))
																	+ "'"));
						} else {
							// Re-collected so the saved data matches the form at response time.
							final HashMap<String, String> map = collectFormData(false, false, false);
							if(flowStepId == null || "".equals(flowStepId)){
								// 重复检查与合并
								checkRepeatAndSave(map, true);
							}else {
								updateRecord(map);
							}
						}

					}
				});

	}

	/**
	 * Create sends an empty relativeId; edit sends the record id and actionType update instead, so
	 * the server can leave the record itself out of the matches.
	 */
	private void checkRepeatAndSave(final HashMap<String, String> map, final boolean isEdit) {
		final RequestParams params = new RequestParams();
		if (!isEdit) {
			params.put("entityName", entityName);
			params.put("relativeId", "");
			params.put("entityData", JsonUtils.toJson(map));
		} else {
			params.put("entityName", entityName);
			params.put("recordId", getEntityId());
			params.put("actionType", "update");
			params.put("entityData", JsonUtils.toJson(map));
		}

		// 重复性检查
		HttpUtils.post("mobileRepeat/checkRepeat", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {
						// 是否请求失败
						if (!JsonUtils.isSuccess(result)) {
							ToastUtils.showToast(
									AccountDetailActivity.this, LanguageManager.translate("repeatCheckFailed"));
						} else if (JsonUtils.hasError(result)) {
							ToastUtils.showToast(AccountDetailActivity.this,
									JsonUtils.getErrorMessage(result, ""));
							// 是否失败
						} else if (JsonUtils.hasValue(result, "checkRepeatError")) {
							ToastUtils.showToast(
									AccountDetailActivity.this, LanguageManager.translate("repeatCheckFailed"));
						} else if (JsonUtils.hasValue(result, "result")) {
							// A "result" value means no blocking duplicates, so the record is
							// saved straight away.
							if (!isEdit) {
								createRecord(map);
							} else {
								updateRecord(map);
							}
						} else {
							// Any other clean reply is treated as duplicates found, and the user
							// picks what to do on the duplicate screen.
							Intent intent = new Intent(
									AccountDetailActivity.this,
									RepeatCustomEntitiesActivity.class);
							intent.putExtra("entityName", entityName);
							// The whole check response is handed to the duplicate screen through
							// WiseApplication.setRepeatCheckResult, not as an intent extra.
							WiseApplication.setRepeatCheckResult(result);
							intent.putExtra("isFromAccountContactComposite", true);

							// The request code records create versus edit, because
							// onActivityResult needs it to choose createRecord or updateRecord.
							if (!isEdit) {
								startActivityForResult(intent, 4070);
							} else {
								startActivityForResult(intent, 4073);
							}
						}
					}
				});
	}

	/**
	 * Posts the form as a new record; the workflow ids are added only when flowStepId is
	 * non-empty. On success the screen closes, and on any failure it stays open with a toast.
	 */
	private void createRecord(HashMap<String, String> map) {
		final RequestParams params = new RequestParams();
		params.put("entityName", entityName);
		params.put("entityData", JsonUtils.toJson(map));


        if(flowStepId != null && !"".equals(flowStepId)){
			params.put("flowStepId", flowStepId);
            params.put("workFlowRelativeId", workFlowRelativeId);
        }

		HttpUtils.post("mobileApp/create", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {
						if (!JsonUtils.isSuccess(result)) {
							ToastUtils
									.showToast(	AccountDetailActivity.this,
											LanguageManager.translateWithFallback("save",
													"fail"));
						} else if (JsonUtils.hasError(result)) {
							ToastUtils.showToast(AccountDetailActivity.this,
									JsonUtils.getError(result));
						} else {
							ToastUtils.showToast(AccountDetailActivity.this, LanguageManager.translateWithFallback("save",
									"success"));
							// finish comes before the exit animation, matching closePage.
							finish();
							ActivityTransitions.applyExitAnimation(AccountDetailActivity.this);
						}

					}
				});
	}

	private void updateRecord(HashMap<String, String> map) {
		final RequestParams params = new RequestParams();

		// Writes the record id into the caller's map under the id field name, so every update
		// identifies its record inside the entity data.
		map.put(getIdFieldName(), getEntityId());
		params.put("entityName", entityName);
		params.put("entityData", JsonUtils.toJson(map));

        if(flowStepId != null && !"".equals(flowStepId)){
            // recordId is sent separately only on the workflow path, alongside the workflow ids.
            params.put("recordId", getEntityId());
            params.put("flowStepId",flowStepId);
            params.put("workFlowRelativeId", workFlowRelativeId);
        }

		HttpUtils.post("mobileApp/update", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {
						if (!JsonUtils.isSuccess(result)) {
							ToastUtils
									.showToast(	AccountDetailActivity.this, LanguageManager.translateWithFallback("save",
											"fail"));
						} else if (JsonUtils.hasError(result)) {
							ToastUtils.showToast(AccountDetailActivity.this,
									JsonUtils.getError(result));
						} else {
							ToastUtils.showToast(AccountDetailActivity.this, LanguageManager.translateWithFallback("save",
									"success"));
							finish();
							ActivityTransitions.applyExitAnimation(AccountDetailActivity.this);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 4073 is the edit request and 4070 the create request. Result 4071 saves the form as it
		// stands, and 4072 merges into the records whose ids come back in the "ids" extra. Any
		// other result, such as a cancel, does nothing.
		if (4073 == requestCode) {
			switch (resultCode) {
			case 4071:
				// The form is collected afresh here, since the map from before the duplicate
				// screen is not kept.
				updateRecord(collectFormData(false, false, false));
				break;
			case 4072:
				String coverId = data.getStringExtra("ids");
				coverAndSave(coverId, true);
				break;
			default:
				break;
			}
		} else if (4070 == requestCode) {
			switch (resultCode) {
			case 4071:
				createRecord(collectFormData(false, false, false));
				break;
			case 4072:
				String coverId = data.getStringExtra("ids");
				coverAndSave(coverId, false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Merges the current form into the chosen existing records through mobileRepeat/coverRecord.
	 * Isedit adds this record's id. Workflow ids are added when flowStepId is non-empty.
	 */
	private void coverAndSave(String coverId, boolean isEdit) {
		RequestParams params = new RequestParams();
		HashMap<String, String> formAllData = collectFormData(false, false, false);

		HashMap<String, String> phoneSaveValues = new HashMap<String, String>();
		// Copies every key except the four owner keys, which are copied only when non-empty. For
		// example, owningUser "" is left out, owningUser "u1" is kept, and name "" is kept.
		for (String key : formAllData.keySet()) {
			if ("owningUser".equals(key) || "owningUser-value".equals(key) ||
					"owingUserBiznit".equals(key) || "owingUserBiznit-value".equals(key)) {
				if (formAllData.get(key) != null
						&& !"".equals(formAllData.get(key))) {
					phoneSaveValues.put(key, formAllData.get(key));
				}
				continue;
			}
			phoneSaveValues.put(key, formAllData.get(key));
		}

		params.put("entityName", entityName);
		params.put("coverIds", coverId);
		params.put("entityData", JsonUtils.toJson(phoneSaveValues));

		if (isEdit) {
			params.put("recordId", getEntityId());
		}

		if(flowStepId != null && !"".equals(flowStepId)){
			params.put("flowStepId", flowStepId);
			params.put("workFlowRelativeId", workFlowRelativeId);
		}

		// Uses a 30000 ms timeout instead of the default post.
		HttpUtils.postWithTimeout("mobileRepeat/coverRecord", params, 30000,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {
						
						LogUtils.debug("newCreateGeneric", result);
						if (!JsonUtils.isSuccess(result)) {
							ToastUtils.showToast(	AccountDetailActivity.this, LanguageManager.translateWithFallback("save", "fail"));
						} else if (JsonUtils.hasError(result)) {
							ToastUtils.showToast(AccountDetailActivity.this, JsonUtils.getError(result));
						} else {
							ToastUtils.showToast(AccountDetailActivity.this, LanguageManager.translateWithFallback("save", "success"));
							finish();
							ActivityTransitions.applyExitAnimation(AccountDetailActivity.this);
						}

					}
				});
	}

	protected View.OnClickListener getCancelListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page the same way as the cancel control. Other keys return false without
		// calling super.onKeyDown, so Activity's own handling of them does not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
			return true;
		}
		return false;
	}

	private void closePage() {
		finish();
		ActivityTransitions.applyExitAnimation(AccountDetailActivity.this);
	}

	private void requestCascades() {
		// Only lookups with a non-empty id are cascaded; empty ones have nothing to filter by.
		for (LookupComponent lookupComponent : lookupComponents) {
			if (!TextUtils.isEmpty(lookupComponent.getIdValue())) {
				applyCascade(lookupComponent.getIdValue(), lookupComponent.getFieldName(), lookupComponent.getValue());
			}
		}
		for (LookupMultipleComponent lookupMultipleComponent : lookupMultipleComponents) {
			if (!TextUtils.isEmpty(lookupMultipleComponent.getIdValue())) {
				applyCascade(lookupMultipleComponent.getIdValue(), lookupMultipleComponent.getFieldName(), lookupMultipleComponent.getValue());
			}
		}
	}

	/**
	 * Fetches the cascade rules for fieldName. For each rule where this field is the main field,
	 * it finds the dependent component, clears its relation filter, value and id, then calls
	 * itself with that component's old id and isShouldApply false. That clears the whole chain:
	 * when A drives B and B drives C, changing A clears B, and B's call clears C. The recursion
	 * ends when a field is main for no rule.
	 */
	private void loadCascade(final String id, final String value, final String fieldName, final boolean isShouldApply) {
		final RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("fieldName", fieldName);
		params.put("entity","Account");
		HttpUtils.post("mobileApp/getCascade", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {

						if (!JsonUtils.isSuccess(result)) {
							ToastUtils.showToast(
									AccountDetailActivity.this,	LanguageManager.translate("requestDataFailed"));
						} else if (JsonUtils.hasError(result)) {
							ToastUtils.showToast(AccountDetailActivity.this,
									JsonUtils.getErrorMessage(result, ""));
						} else {
							Gson gson = new Gson();
							LookupCascade lookupCascade = gson.fromJson(
									result, new TypeToken<LookupCascade>() {
									}.getType());

							List<CascadeItem> cascadeItems = lookupCascade
									.getCascade();
							if (cascadeItems != null) {
								for (CascadeItem cascadeItem : cascadeItems) {
									if (cascadeItem.isMain()) {
										for (MobileBaseLayoutComponent mobileBaseLayoutComponent : components) {
											if (cascadeItem.getAssociateField()
													.equals(mobileBaseLayoutComponent.getFieldName())) {
												if (mobileBaseLayoutComponent instanceof LookupComponent) {
													LookupComponent tmp = (LookupComponent) mobileBaseLayoutComponent;
													// The old id and value are captured before clearing,
													// because the recursive request needs the
													// dependent's id to find its own rules.
													String oldId = tmp.getIdValue();
													String oldValue = tmp.getValue();
													tmp.setRelationField("");
													tmp.setValue("");
													tmp.setIdValue("");
													loadCascade(oldId, oldValue, tmp.getFieldName(), false);
												} else if (mobileBaseLayoutComponent instanceof LookupMultipleComponent) {
													LookupMultipleComponent tmp = (LookupMultipleComponent) mobileBaseLayoutComponent;
													String oldId = tmp.getIdValue();
													String oldValue = tmp.getValue();
													tmp.setRelationField("");
													tmp.setValue("");
													tmp.setIdValue("");
													loadCascade(oldId, oldValue, tmp.getFieldName(), false);
												}
											}
										}
									}
								}
							}

							// This runs whether or not getCascade returned a cascade list, so the
							// back-fill of the changed lookup happens without one too.
							if (isShouldApply) {
								applyCascade(id, fieldName, value);
							}
						}
					}
				});
	}

	/**
	 * Starts the field back-fill and the cascade request side by side; neither waits for the
	 * other. For rules where this field is the dependent one, the main-field component is set from
	 * the first result. For rules where it is the main one, the dependent component's relation
	 * filter is set to this id.
	 */
	private void applyCascade(final String id, final String fieldName, final String value) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("fieldName", fieldName);
		params.put("entity","Account");

		backFillFields(id, fieldName);

		HttpUtils.post("mobileApp/getCascade", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {
						if (!JsonUtils.isSuccess(result)) {
							ToastUtils.showToast(
									AccountDetailActivity.this, LanguageManager.translate("requestDataFailed"));
						} else if (JsonUtils.hasError(result)) {
							ToastUtils.showToast(AccountDetailActivity.this,
									JsonUtils.getErrorMessage(result, ""));
						} else {
							Gson gson = new Gson();
							LookupCascade lookupCascade = gson.fromJson(
									result, new TypeToken<LookupCascade>() {
									}.getType());

							List<CascadeItem> cascadeItems = lookupCascade
									.getCascade();
							if (cascadeItems != null) {
								for (CascadeItem cascadeItem : cascadeItems) {
									if (cascadeItem.isAssociate()) {
										for (MobileBaseLayoutComponent mobileBaseLayoutComponent : components) {
											if (cascadeItem
													.getMainField()
													.equals(mobileBaseLayoutComponent
																	.getFieldName())) {
												if (mobileBaseLayoutComponent instanceof LookupComponent) {
													LookupComponent tmp = (LookupComponent) mobileBaseLayoutComponent;
													List<CascadeResultItem> resultItems = cascadeItem.getResult();
													// An empty result leaves the main component
													// unchanged; the first entry wins if there are
													// several.
													if (!resultItems.isEmpty()) {
														String name = resultItems.get(0).getName();
														String resultId = resultItems.get(0).getId();
														tmp.setValue(name);
														// && binds before ||, so the id is replaced and
														// cascaded further when the new id differs from a
														// non-null current id, or when the component has no
														// relation filter. For example, current 5 and result
														// 7 cascades on, while current 7, result 7 with a
														// filter set stops the recursion.
														if (!resultId.equals(tmp.getIdValue()) && tmp.getIdValue() != null || TextUtils.isEmpty(tmp.getRelationField())) {
															tmp.setIdValue(resultId);
															applyCascade(tmp.getIdValue(), tmp.getFieldName(), tmp.getValue());
														}
													}
												} else if (mobileBaseLayoutComponent instanceof LookupMultipleComponent) {
													LookupMultipleComponent tmp = (LookupMultipleComponent) mobileBaseLayoutComponent;
													List<CascadeResultItem> resultItems = cascadeItem.getResult();
													if (!resultItems.isEmpty()) {
														String name = resultItems.get(0).getName();
														String resultId = resultItems.get(0).getId();
														tmp.setValue(name);
														if (!resultId.equals(tmp.getIdValue()) && tmp.getIdValue() != null || TextUtils.isEmpty(tmp.getRelationField())) {
															tmp.setIdValue(resultId);
															applyCascade(tmp.getIdValue(), tmp.getFieldName(), tmp.getValue());
														}
													}
												}
												// Only the first component with a matching field
												// name is updated.
												break;
											}
										}
									} else if (cascadeItem.isMain()) {
										for (MobileBaseLayoutComponent mobileBaseLayoutComponent : components) {
											if (cascadeItem
													.getAssociateField()
													.equals(mobileBaseLayoutComponent
																	.getFieldName())) {
												if (mobileBaseLayoutComponent instanceof LookupComponent) {

													LookupComponent tmp = (LookupComponent) mobileBaseLayoutComponent;
													Log.i("TAG",cascadeItem.getAssociateField()+"===="+cascadeItem.getRelationField()+"='"+id+"'");
													// Builds the filter from the rule's relation field
													// and this lookup's id, so relation field parentId
													// and id 12 give parentId='12'. The shown text uses
													// the display value instead, such as
													// parentId='North'.
													tmp.setRelationField(cascadeItem.getRelationField() + "='"
															+ id + "'");
													tmp.setRelationFieldShow(cascadeItem.getRelationField() + "='"
															+ value + "'");

												} else if (mobileBaseLayoutComponent instanceof LookupMultipleComponent) {
													LookupMultipleComponent tmp = (LookupMultipleComponent) mobileBaseLayoutComponent;
													Log.i("TAG",cascadeItem.getAssociateField()+"===="+cascadeItem.getRelationField()+"='"+id+"'");
													tmp.setRelationField(cascadeItem.getRelationField() + "='"
															+ id + "'");
													tmp.setRelationFieldShow(cascadeItem.getRelationField() + "='"
															+ value + "'");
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
	 * Asks the server for field values mapped from the chosen lookup record, tagged with
	 * actionType. The reply is parsed as a list of maps with destName, destLabel and destValue.
	 * Every component whose field name equals destName gets destLabel, or destValue when there is
	 * no label. A parse failure shows a toast and stops, and a null or empty list changes nothing.
	 */
	private void backFillFields(String idValue, final String fieldName) {
		RequestParams params = new RequestParams();
		params.put("action", "backFillField");
		params.put("id", idValue);
		params.put("entity","Account");
		params.put("field", fieldName);
		params.put("actionType", actionType);
		HttpUtils.post("customizedSystemCtrl/fieldMappingManager",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {

						if (JsonUtils.hasError(result)) {
							ToastUtils.showToast(AccountDetailActivity.this,
									JsonUtils.getErrorMessage(result, ""));
						} else {
							Gson gson = new Gson();
							List<Map<String, String>> list;
							try {
								list = gson.fromJson(
										result,
										new TypeToken<List<Map<String, String>>>() {
										}.getType());
							} catch (JsonParseException e) {
								ToastUtils.showToast(AccountDetailActivity.this,
										LanguageManager.translate("requestDataFailed"));
								return;
							}
							if (list != null && !list.isEmpty()) {
								for (Map<String, String> map : list) {
									for (MobileBaseLayoutComponent mobileBaseLayoutComponent : components) {
										// No break here, so every component sharing the
										// destination name is updated.
										if (mobileBaseLayoutComponent
												.getFieldName().equals(
														map.get("destName"))) {
											String destLabel = map.get("destLabel");
											if (destLabel == null) {
												mobileBaseLayoutComponent
														.setValue(map.get("destValue"));
											} else {
												mobileBaseLayoutComponent
														.setValue(destLabel);
											}
										}
									}
								}
							}

						}

					}
				});
	}
}
