/*
 * Runs a configurable record form that opens as a new, edit or read-only page depending on intent
 * extras, and wires its save, back, delete and add-row buttons. A save first gathers form and
 * detail-row data and stores it in createParams or updateParams. It then asks the server to check
 * required fields record by record: the main record first, then each detail row. Next comes a
 * duplicate check, which workflow steps skip and Waybill records replace with a save-or-order
 * menu, and finally the create or update request. Duplicate hits open another screen, and its
 * result comes back through onActivityResult to either resubmit or overwrite the chosen records.
 * Lookup edits trigger cascade requests that clear dependent lookups, set relation filters on them
 * and back-fill mapped fields and detail rows.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.popup.dialog.listener.ConfirmCallback;
import com.popup.menu.listener.ItemClickListener;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.layout.components.customizable.LookupComponent;
import com.velnorel.android.layout.components.customizable.LookupMultipleComponent;
import com.velnorel.android.layout.components.customizable.MobileBaseLayoutComponent;
import com.velnorel.android.model.CustomizableLayoutJsonEntity;
import com.velnorel.android.model.MappingDataJsonEntity;
import com.velnorel.android.model.crm.lookup.CascadeItem;
import com.velnorel.android.model.crm.lookup.CascadeResultItem;
import com.velnorel.android.model.crm.lookup.LookupCascade;
import com.velnorel.android.model.generic.DraftRecordEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.quickaction.QuickActionMenu;
import com.velnorel.android.widget.quickaction.QuickActionPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses members it inherits, such as components, lookupComponents, detailEditAdapter, uploadFlags
 * and the page-opening helpers. The fields below hold intent extras and the request state that the
 * asynchronous save chain still needs after a click handler has returned.
 */
public class GenericActivity extends CustomizableLayoutActivity {

	/**
	 * Set only for NEWPAGE. It decides whether back offers a save-to-draft prompt instead of
	 * leaving at once.
	 */
	private boolean newPage = false;

	/**
	 * Sent as actionType in the field-mapping back-fill request; it switches to update when the
	 * page opens as EDITPAGE.
	 */
	private String actionType = "create";

	/**
	 * Rebuilt on each toolbar back click that has unsaved changes, and kept only so onDestroy can
	 * drop the reference.
	 */
	private QuickActionPopup draftDialog = null;

	/**
	 * The same prompt as draftDialog, built when the hardware back key is pressed instead.
	 */
	private QuickActionPopup exitDialog = null;

	/**
	 * The last create request built by the save click. submitCreate sends this object after the
	 * asynchronous checks finish or after the duplicate screen returns; flow ids are added to it
	 * just before sending.
	 */
	private RequestParams createParams = new RequestParams();

	/**
	 * The last update request built by the update click, sent later by submitUpdate in the same
	 * way createParams is used for creates.
	 */
	private RequestParams updateParams = new RequestParams();

	/**
	 * Read from the intent and used for result extras, cascade requests and Waybill checks;
	 * request bodies mostly read the parent's entityName through super.
	 */
	private String entityName;

	/**
	 * Sent with creates and draft saves, and used as the master id when the detail rows of a
	 * copied quote are loaded.
	 */
	private String relativeId;

	/**
	 * When true, a successful create returns the raw server reply to the caller with result 2033
	 * instead of moving on to another screen.
	 */
	private boolean lookupCreate;

	/**
	 * When true, required fields are validated as soon as the layout finishes loading.
	 */
	private boolean fromAuditFlow;

	/**
	 * Filled by the update click with a separate collection pass (second flag set) and handed back
	 * to the caller under entityData in the 3108 results.
	 */
	private HashMap<String, String> originalData = new HashMap<String, String>();

	/**
	 * A non-empty value marks a workflow-step save. Duplicate checks are then skipped, flow ids
	 * are added to create, update and cover requests, and updates finish with 3107.
	 */
	private String flowStepId;

	/**
	 * Sent only together with a non-empty flowStepId.
	 */
	private String workFlowRelativeId;

	/**
	 * Returned by isCopyQuote. When true, the detail rows of detailEntityName are loaded and
	 * cascade relations are not applied on layout load.
	 */
	private boolean copyQuote;

	/**
	 * Passed unchanged, together with layoutType, to the helpers that open new and edit pages.
	 */
	private String historyId;

	private String layoutType;

	/**
	 * The raw isReopened extra, returned unchanged as the pick-list filter.
	 */
	private String reopenedFlag;

	/**
	 * Present when the screen was opened from a saved draft; draft saves then send its id, and a
	 * successful create or cover removes the draft.
	 */
	private DraftRecordEntity draftRecord;
	/**
	 * Copied out of draftRecord at startup; it stays null when no draft came with the intent.
	 */
	private String draftId;

	// 标识是否要在保存后跳转到Waybill订单列表
	private boolean placeOrderAfterSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initFromIntent must run after super.onCreate because it opens the layout through parent
		// helpers. The lookup callback set next reacts to the layout finishing loading and to
		// later lookup edits.
		super.onCreate(savedInstanceState);
		initFromIntent();
		setLookupCallback(new LookupCallback() {

			@Override
			public void onLayoutLoaded() {
				// On layout load, each lookup that already holds an id starts its cascade, so its
				// dependents get filters and back-filled values. Copied quotes skip this and keep
				// their copied values.
				if (!isCopyQuote()) {
					for (LookupComponent lc : lookupComponents) {
						if (!TextUtils.isEmpty(lc.getIdValue())) {
							applyCascadeRelation(lc.getIdValue(), lc.getFieldName(), lc.getValue());
						}
					}
					for (LookupMultipleComponent lmc : lookupMultipleComponents) {
						if (!TextUtils.isEmpty(lmc.getIdValue())) {
							applyCascadeRelation(lmc.getIdValue(), lmc.getFieldName(), lmc.getValue());
						}
					}
				}
				// Screens opened from an audit flow show missing required fields straight away.
				if (fromAuditFlow) {
					validateRequiredFields();
				}
			}

			@Override
			public void onLookupChanged(LookupComponent lc, LookupMultipleComponent lmc) {
				// Only one of the two arguments is expected to be set. If both or neither are
				// non-null, nothing happens.
				if (lc != null && lmc == null) {
					clearCascadeFields(lc, lc.getIdValue(), lc.getValue(), lc.getFieldName(), true, lc.isClearData());
				} else if (lmc != null && lc == null) {
					// A multi-select keeps comma-separated ids, and only the last one drives the
					// cascade; for example, "a,b,c" gives "c". An empty id string splits into one
					// empty element, so value becomes "".
					String[] ids = lmc.getIdValue().split(",");
					String value = "";
					if (ids != null && ids.length > 0) {
						value = ids[ids.length - 1];
					}
					clearCascadeFields(lmc, value, lmc.getValue(), lmc.getFieldName(), true, lmc.isClearData());
				}
			}

		});
	}

	@Override
	protected boolean isCopyQuote() {
		return copyQuote;
	}

	@Override
	protected String getPickListFilter() {
		return reopenedFlag;
	}

	/**
	 * Reads every extra first, then stores the page status and opens the layout that matches it. A
	 * missing or unknown pageStatus opens nothing.
	 */
	protected void initFromIntent() {
		entityName = getIntent().getStringExtra("entityName");

		String entityId = getIntent().getStringExtra("entityId");

		String pageStatus = getIntent().getStringExtra("pageStatus");

		relativeId = getIntent().getStringExtra("relativeId");

		reopenedFlag = getIntent().getStringExtra("isReopened");

		copyQuote = getIntent().getBooleanExtra("isCopyQuote", false);

		lookupCreate = getIntent().getBooleanExtra("isLookupCreate", false);
		fromAuditFlow = getIntent().getBooleanExtra("isFromAuditFlow", false);

		flowStepId = getIntent().getStringExtra("flowStepId");
		workFlowRelativeId = getIntent().getStringExtra("workFlowRelativeId");

		historyId = getIntent().getStringExtra("historyId");
		layoutType = getIntent().getStringExtra("layoutType");
		draftRecord = (DraftRecordEntity) getIntent().getSerializableExtra("draftRecordData");
		if (null != draftRecord) {
			// Keeps just the draft's id so later checks can test the string alone.
			draftId = draftRecord.getDraftId();
		}

		String detailEntityName = getIntent().getStringExtra("detailEntityName");
		// A copied quote with a named detail entity starts fetching that entity's rows for
		// relativeId before the page layout is opened.
		if (copyQuote && null != detailEntityName && !"".equals(detailEntityName)) {
			loadDetailLayout(getIntent().getStringExtra("detailEntityName"), relativeId);
		}

		// Stored before opening, so that later back-fill replies read NEWPAGE through
		// getPageStatus.
		setPageStatus(pageStatus);

		if ("NEWPAGE".equals(pageStatus)) {
			newPage = true;
			// New pages save through the create listener. The callback hides the edit button and
			// wires back, delete and add-row.
			openRelatedRecordWithDraft(this, entityName, relativeId, historyId, layoutType, draftRecord, getSaveClickListener(), new ViewClickListener() {

				@Override
				public void onViewClick(View v) {
					hideEditButton();
					setBackClickListener(getBackClickListener());
					setDeleteClickListener(getDeleteClickListener());
					setAddDetailClickListener(getScrollToBottomListener());
				}
			});

		} else if ("EDITPAGE".equals(pageStatus)) {
			// Edit mode switches actionType so mapping requests ask for update mappings, and saves
			// go through the update listener. No delete button is wired in this branch.
			actionType = "update";
			openEditRecord(this, entityName, entityId, historyId, layoutType, getUpdateClickListener(), new ViewClickListener() {

				@Override
				public void onViewClick(View v) {
					hideEditButton();
					setBackClickListener(getBackClickListener());
					setAddDetailClickListener(getScrollToBottomListener());
				}
			});
		} else if ("READONLYPAGE".equals(pageStatus)) {
			// Read-only pages also get the update listener, but their callback hides save and
			// leaves only back and delete.
			openViewRecord(this, entityName, entityId, getUpdateClickListener(), new ViewClickListener() {

				@Override
				public void onViewClick(View v) {
					hideSaveButton();
					setBackClickListener(getBackClickListener());
					setDeleteClickListener(getDeleteClickListener());
				}
			});
		}
	}

	/**
	 * Adds an empty detail row, then scrolls to the bottom. The scroll is posted to run later on
	 * the UI thread, after the new row has been added to the layout. Nothing happens when there is
	 * no detail adapter.
	 */
	private OnClickListener getScrollToBottomListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != detailEditAdapter) {
					detailEditAdapter.addNewRow();
					contentLayout.post(new Runnable() {

						@Override
						public void run() {
							scrollView.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
			}
		};
	}

	private OnClickListener getDeleteClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the confirm button of the dialog calls deleteRecord for the current entity
				// id; cancelling does nothing.
				DialogUtils.showConfirmDialog(GenericActivity.this, LanguageManager.translate("sureWantToDelete"), null, new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteRecord(getEntityId());
					}
				}).show();
			}
		};
	}

	/**
	 * An invalid reply or a server error shows a toast and leaves the screen open. Success returns
	 * result 3106 with the deleted id, then finishes with the exit transition.
	 */
	private void deleteRecord(final String entityId) {
		RequestParams params = new RequestParams();
		params.put("entityId", entityId);
		HttpUtils.request("mobileApp/delete", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("delete", "fail"));
					return;
				}

				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorMessage(response));
					return;
				}

				Intent data = new Intent();
				data.putExtra("entityId", entityId);
				setResult(3106, data);

				finish();
				ActivityTransitions.playExitTransition(GenericActivity.this);

				ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("delete", "success"));
			}
		});
	}

	protected OnClickListener getSaveClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Scans every upload flag and blocks the save while any of them is false. An empty
				// flag map counts as all uploads done.
				boolean isAllImgUploadDone = true;
				for (String key : uploadFlags.keySet()) {
					if (!uploadFlags.get(key)) {
						isAllImgUploadDone = false;
					}
				}
				if (!isAllImgUploadDone) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("pictureIsUploading"));
					return;
				}

				final RequestParams params = new RequestParams();
				HashMap<String, String> entityData = collectFormData(false, false, false);
				// For AccountPool, an empty owningHighSea value stops the save with a prompt. If
				// that key is absent from the collected data, nothing is checked.
				if ("AccountPool".equals(GenericActivity.super.entityName)) {
					for (String key : entityData.keySet()) {
						if ("owningHighSea".equals(key)) {
							if (StringUtils2.isEmpty(entityData.get(key))) {
								ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("pleaseSelectBelongAccountPool"));
								return;
							}
							break;
						}
					}
				}

				params.put("entityName", GenericActivity.super.entityName);
				params.put("relativeId", relativeId);
				params.put("entityData", JsonUtils.mapToJson(entityData));

				// Without a detail adapter the list stays empty and no detailData parameter is
				// sent.
				ArrayList<Map<String, String>> detailData = new ArrayList<Map<String, String>>();
				if (null != detailEditAdapter) {
					detailData = (ArrayList<Map<String, String>>) detailEditAdapter.getDetailData(false, false, false);
					params.put("detailData", JsonUtils.listToJson(detailData));
				}

				// Stored so submitCreate can send these same parameters once the required-field
				// and duplicate checks have finished.
				createParams = params;
				submitWithRequiredCheck(v, params, entityData, detailData, false);
			}
		};
	}

	/**
	 * The last gate before sending. Workflow steps save directly, Waybill records open the
	 * save-or-order menu, and every other save asks mobileRepeat/checkRepeat first.
	 */
	private void submitWithRepeatCheck(final View v, final RequestParams params, final boolean update) {
		if (null != flowStepId && !"".equals(flowStepId)) {
			if (update) {
				submitUpdate();
			} else {
				submitCreate();
			}
		} else {

			if ("Waybill".equals(GenericActivity.super.entityName)) {
				showSaveOptions(v, update);
				return;
			}

			HttpUtils.request("mobileRepeat/checkRepeat", params, new WiseResponseHandler() {

				@Override
				public void onSuccess(String response) {
					// An invalid reply, a server error or a checkRepeatError key stops the save
					// with a toast.
					if (!JsonUtils.isValidJson(response)) {
						ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("repeatCheckFailed"));
						return;
					}
					if (JsonUtils.hasError(response)) {
						ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorOrDefault(response, ""));
						return;
					}
					if (JsonUtils.hasKey(response, "checkRepeatError")) {
						ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("repeatCheckFailed"));
					} else {
						// A reply with result means no duplicates, so the save proceeds. Any other
						// reply is taken as a duplicate list and shown in
						// RepeatCustomEntitiesActivity.
						if (JsonUtils.hasKey(response, "result")) {
							if (update) {
								submitUpdate();
							} else {
								submitCreate();
							}
						} else {
							Intent intent = new Intent(GenericActivity.this, RepeatCustomEntitiesActivity.class);
							intent.putExtra("entityName", GenericActivity.super.entityName);
							// The duplicate list is passed through the application object rather
							// than as an intent extra.
							WiseApplication.setRepeatCheckResult(response);
							if (update) {
								// Request code 4073 (update) or 4070 (create) tells
								// onActivityResult which submit to resume.
								startActivityForResult(intent, 4073);
							} else {
								startActivityForResult(intent, 4070);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Collects the detail rows again with the third flag set. If there are any, it runs the check
	 * in sequence mode so each row is checked after the main record; otherwise only the main
	 * record is checked.
	 */
	private void submitWithRequiredCheck(View v, final RequestParams params, HashMap<String, String> entityData, ArrayList<Map<String, String>> detailData,
			boolean update) {
		ArrayList<Map<String, String>> allDetailData = null;
		if (null != detailEditAdapter) {
			allDetailData = (ArrayList<Map<String, String>>) detailEditAdapter.getDetailData(false, false, true);
		}
		if (null != allDetailData && allDetailData.size() > 0) {
			// Index -1 with isDetailObj false stands for the main record. Each success then moves
			// on to detail index 0, 1 and so on.
			checkRequiredFields(v, params, entityData, allDetailData, -1, update, false, true);
		} else {
			checkRequiredFields(v, params, entityData, null, -1, update, false, false);
		}
	}

	/**
	 * An asynchronous chain: each reply without required_field calls this method again for the
	 * next index, and the last one calls submitWithRepeatCheck. For example, with two rows the
	 * order is main (-1), row 0, row 1, then submit. The first missing field ends the chain
	 * without saving.
	 */
	private void checkRequiredFields(final View v, final RequestParams params, final HashMap<String, String> entityData,
			final ArrayList<Map<String, String>> detailData, final int index, final boolean update, boolean isDetailObj, final boolean isSequence) {
		RequestParams postParams = new RequestParams();
		String fieldNames = "";
		if (isDetailObj) {
			// A detail check posts only the row at index, together with the detail entity name and
			// the adapter's required field names.
			postParams.put("R_DETAIL_DATA", JsonUtils.mapToJson(detailData.get(index)));
			postParams.put("R_ENTITY_NAME", getDetailEntityName());
			if (null != detailEditAdapter) {
				fieldNames = detailEditAdapter.getRequiredFieldNames();
			}
		} else {
			postParams.put("R_ENTITY_DATA", JsonUtils.mapToJson(entityData));
			postParams.put("R_ENTITY_NAME", GenericActivity.super.entityName);
			fieldNames = getRequiredFieldNames();
		}

		postParams.put("R_FIELD_NAMES", fieldNames);

		HttpUtils.request("fieldRequiredCondition/required", postParams, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("fieldRequiredCondition/required", response);
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("save", "fail"));
					return;
				}
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorMessage(response));
					return;
				}

				// A missing detail field is marked on the matching row, looked up by its id. A
				// missing main field shows its display label in a long toast.
				if (JsonUtils.hasKey(response, "required_field")) {
					if (isDetailObj && null != detailEditAdapter && null != detailData) {
						Map<String, String> objData = detailData.get(index);
						detailEditAdapter.showFieldRequiredError(objData.get("id"), JsonUtils.getString(response, "required_field"));
					} else {
						ToastUtils.showLongToast(GenericActivity.this, String.format(LanguageManager.translate("cannotBeEmpty"),
								"'" + getDisplayLabel(JsonUtils.getString(response, "required_field")) + "'"));
					}
				} else {
					// isSequence is false when there are no detail rows, so the main check alone
					// leads to the submit.
					if (!isSequence) {
						submitWithRepeatCheck(v, params, update);
					} else {
						int size = detailData.size();
						// For example, size 3 with index 2 gives 3 < 3, which is false, so the
						// chain ends and the save proceeds.
						if (index + 1 < size) {
							checkRequiredFields(v, params, entityData, detailData, index + 1, update, true, true);
						} else {
							submitWithRepeatCheck(v, params, update);
						}
					}
				}
			}
		});
	}

	/**
	 * Used only for Waybill. The chosen label is compared with fresh translations to set
	 * placeOrderAfterSave, which submitCreate and submitUpdate read after a successful save.
	 */
	private void showSaveOptions(final View v, final boolean update) {

		final ArrayList<String> options = new ArrayList<String>();
		options.add(LanguageManager.translate("save"));
		options.add(LanguageManager.translate("saveAndPlaceAnOrder"));

		QuickActionMenu.showList(v.getContext(), v, options, null, new ItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String item = options.get(position);
				// If neither label matches, the flag keeps its previous value and the save still
				// goes ahead.
				if (item.equals(LanguageManager.translate("save"))) {
					placeOrderAfterSave = false;
				} else if (item.equals(LanguageManager.translate("saveAndPlaceAnOrder"))) {
					placeOrderAfterSave = true;
				}

				if (update) {
					submitUpdate();
				} else {
					submitCreate();
				}
			}

		});

	}

	private void submitCreate() {
		// Flow ids are added to the stored createParams at send time, so the duplicate-screen
		// retry sends them as well.
		if (null != flowStepId && !"".equals(flowStepId)) {
			createParams.put("flowStepId", flowStepId);
			createParams.put("workFlowRelativeId", workFlowRelativeId);
		}
		HttpUtils.request("mobileApp/createWithDetail", createParams, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("newCreateGeneric", response);
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("save", "fail"));
					return;
				}
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorMessage(response));
					return;
				}
				ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("save", "success"));

				// Three outcomes follow success. Workflow-step creates return 3107 with the entity
				// name. Ordinary creates remove the draft, mark for refresh and open either the
				// Waybill orders screen or the detail page. Lookup creates return the raw reply
				// with 2033.
				if (null != flowStepId && !"".equals(flowStepId)) {
					Intent intent = new Intent();
					intent.putExtra("entityName", entityName);
					setResult(3107, intent);
					finish();
				} else if (!lookupCreate) {

					removeDraft();

					setNeedRefresh(true);

					// The new record's id is read from the reply under the entityId key.
					Map<String, String> idMap = JsonUtils.parseStringMap(response);
					// 当选择执行“保存并下订单”时，此处需要跳转到订单列表
					if ("Waybill".equals(entityName) && placeOrderAfterSave) {
						// Clears the one-time flag before the orders screen opens.
						prepareWaybillOrder();

						Intent intent = new Intent(GenericActivity.this, WaybillOrdersActivity.class);
						intent.putExtra("entityName", entityName);
						intent.putExtra("entityId", idMap.get("entityId"));
						intent.putExtra("listFragmentReloadRefreshFlag", true);
						intent.putExtra("needAutoShowSubmitAuditFlow", true);
						// Request code 2206 lets onActivityResult return to the list when the
						// orders screen answers 6606 or 3108.
						startActivityForResult(intent, 2206);
					} else {
						openDetailPage(idMap.get("entityId"));
					}

				} else {
					Intent intent = new Intent();
					intent.putExtra("createGenericResponse", response);
					setResult(2033, intent);
					finish();
				}
			}
		});
	}

	protected OnClickListener getUpdateClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The same upload gate as the create path: one unfinished flag blocks the update.
				boolean isAllImgUploadDone = true;
				for (String key : uploadFlags.keySet()) {
					boolean isCurrentFieldUploadDone = uploadFlags.get(key);
					isAllImgUploadDone = !isCurrentFieldUploadDone ? false : isAllImgUploadDone;
				}
				if (!isAllImgUploadDone) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("pictureIsUploading"));
					return;
				}

				final RequestParams params = new RequestParams();

				HashMap<String, String> entityData = collectFormData(false, false, false);

				// Kept in a field because the 3108 result is built later, in an asynchronous
				// callback or in onActivityResult.
				originalData = collectFormData(false, true, false);

				// The id is keyed under the layout's id field name inside entityData and is also
				// sent separately as recordId.
				entityData.put(getIdFieldName(), getEntityId());
				params.put("recordId", getEntityId());
				params.put("entityName", GenericActivity.super.entityName);
				params.put("actionType", "update");
				params.put("entityData", JsonUtils.mapToJson(entityData));

				ArrayList<Map<String, String>> detailData = new ArrayList<Map<String, String>>();
				if (null != detailEditAdapter) {
					detailData = (ArrayList<Map<String, String>>) detailEditAdapter.getDetailData(false, false, false);
					params.put("detailData", JsonUtils.listToJson(detailData));
				}

				// Stored so submitUpdate can send these parameters once the checks finish or the
				// duplicate screen returns.
				updateParams = params;

				submitWithRequiredCheck(v, params, entityData, detailData, true);
			}

		};
	}

	/**
	 * Workflow-step updates return 3107 without extras. Waybill updates with placeOrderAfterSave
	 * open the orders screen with request 2207. All other updates return 3108 with the id and
	 * originalData.
	 */
	private void submitUpdate() {

		if (null != flowStepId && !"".equals(flowStepId)) {
			updateParams.put("flowStepId", flowStepId);
			updateParams.put("workFlowRelativeId", workFlowRelativeId);
		}

		HttpUtils.request("mobileApp/updateWithDetail", updateParams, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("save", "fail"));
					return;
				}

				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorMessage(response));
					return;
				}

				ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("save", "success"));

				if (shouldReturnToList()) {
					Intent data = new Intent();
					setResult(3107, data);
					finish();
					ActivityTransitions.playExitTransition(GenericActivity.this);
				} else {

					// 当选择执行“保存并下订单”时，此处需要跳转到订单列表
					if ("Waybill".equals(entityName) && placeOrderAfterSave) {

						prepareWaybillOrder();

						Intent intent = new Intent(GenericActivity.this, WaybillOrdersActivity.class);
						intent.putExtra("entityName", entityName);
						intent.putExtra("entityId", getEntityId());
						intent.putExtra("listFragmentReloadRefreshFlag", true);
						intent.putExtra("needAutoShowSubmitAuditFlow", true);

						// When this request comes back with 6606, onActivityResult returns 3108
						// just as a plain update does.
						startActivityForResult(intent, 2207);

					} else {
						Intent data = new Intent();
						data.putExtra("entityId", getEntityId());
						data.putExtra("entityData", originalData);
						setResult(3108, data);
						finish();
						ActivityTransitions.playExitTransition(GenericActivity.this);
					}
				}

			}
		});

	}

	protected OnClickListener getBackClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only new pages with changed values get the draft prompt. Unchanged new pages
				// finish without setting a result, and the other modes go through returnToList
				// with 3107.
				if (newPage) {
					if (!hasChangedValues()) {
						finish();
					} else {
						draftDialog = ConfirmDialog.buildQuickAction(GenericActivity.this,
								LanguageManager.translate("needToSaveAsDraft"), 20, LanguageManager.translate("saveToDraftBox"),
								LanguageManager.translate("donotSave"), new ConfirmCallback() {

									@Override
									public void onButtonClick() {
										// Saving the draft leaves the screen only after the server
										// accepts it. Declining leaves at once through
										// returnToList.
										saveDraft();
									}
								}, new ConfirmCallback() {

									@Override
									public void onButtonClick() {
										returnToList();
									}
								});
						// Not shown while the activity is finishing, so no window is opened for a
						// screen that is going away.
						if (!isFinishing()) {
							draftDialog.show();
						}
					}
				} else {
					returnToList();
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the hardware back key the same way as the toolbar back button and consumes it,
		// so the default back handling never runs. Other keys go to the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (newPage) {
				if (!hasChangedValues()) {
					finish();
				} else {
					exitDialog = ConfirmDialog.buildQuickAction(GenericActivity.this, LanguageManager.translate("needToSaveAsDraft"), 20,
							LanguageManager.translate("saveToDraftBox"), LanguageManager.translate("donotSave"), new ConfirmCallback() {

								@Override
								public void onButtonClick() {
									saveDraft();
								}
							}, new ConfirmCallback() {

								@Override
								public void onButtonClick() {
									returnToList();
								}
							});
					if (!isFinishing()) {
						exitDialog.show();
					}
				}
			} else {
				returnToList();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Saves the form to the draft box. It uses the same upload gate, collects form data with the
	 * third flag set and requires the detail rows to pass the adapter's own required check.
	 */
	private void saveDraft() {
		boolean isAllImgUploadDone = true;
		for (String key : uploadFlags.keySet()) {
			boolean isCurrentFieldUploadDone = uploadFlags.get(key);
			isAllImgUploadDone = !isCurrentFieldUploadDone ? false : isAllImgUploadDone;
		}
		if (!isAllImgUploadDone) {
			ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("pictureIsUploading"));
			return;
		}

		final RequestParams params = new RequestParams();

		HashMap<String, String> entityData = collectFormData(false, false, true);

		params.put("entityName", GenericActivity.super.entityName);
		params.put("relativeId", relativeId);

		params.put("mainData", JsonUtils.mapToJson(entityData));
		if (null != detailEditAdapter) {
			// A failed detail check stops the draft save here without any toast from this method.
			if (!detailEditAdapter.validateRequiredFields()) {
				return;
			}
			params.put("detailData", JsonUtils.listToJson(detailEditAdapter.getDetailData(true, true, false)));
		}

		// The existing draft's id is sent only when the screen was opened from a draft.
		if (null != draftRecord && null != draftId && !"".equals(draftId)) {
			params.put("draftId", draftId);
		}

		HttpUtils.request("mobileDraft/setDraft42", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("draftSaveFailed"));
					return;
				}
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorOrDefault(response, ""));
					return;
				}

				// Only an accepted draft leaves the screen, through returnToList with 3107.
				ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("draftSaveSuccess"));
				returnToList();
			}
		});

	}

	/**
	 * "Save and place an order" is a one-time choice: it is used up when the order screen opens.
	 */
	private void prepareWaybillOrder() {
		placeOrderAfterSave = false;
	}

	/**
	 * A save made for a workflow step goes back to the flow's list, as the create does.
	 */
	private boolean shouldReturnToList() {
		return null != flowStepId && !"".equals(flowStepId);
	}

	private void returnToList() {
		// Finishes with result 3107 carrying the entity name. The workflow update paths set 3107
		// without this extra.
		Intent intent = new Intent();
		intent.putExtra("entityName", entityName);
		setResult(3107, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes by request and result code. Code 3103 from any request, and 3104 from request
		// 2101, load returned detail rows and priceBookId. Requests 2206 and 2207 come back from
		// the orders screen, and 4070 and 4073 from the duplicate screen.
		super.onActivityResult(requestCode, resultCode, data);
		// 3103 is matched on the result code alone, whatever the request code was.
		if (resultCode == 3103) {
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) data.getSerializableExtra("dataList");
			setDetailData(dataList);
			String priceBookId = data.getStringExtra("masterIdValue");
			setMasterIdValue(priceBookId);
		} else if (requestCode == 2101 && resultCode == 3104) {
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) data.getSerializableExtra("dataList");
			setDetailData(dataList);
			String priceBookId = data.getStringExtra("masterIdValue");
			setMasterIdValue(priceBookId);
		} else if (requestCode == 2206 && resultCode == 6606) {
			returnToList();
		} else if (requestCode == 2207 && resultCode == 6606) {
			Intent intent = new Intent();
			intent.putExtra("entityId", getEntityId());
			intent.putExtra("entityData", originalData);
			setResult(3108, intent);
			finish();
		} else if (4070 == requestCode) {
			// From the duplicate screen, 4071 submits the stored request unchanged and 4072
			// overwrites the records whose ids come back in ids. Any other result does nothing.
			if (4071 == resultCode) {
				submitCreate();
			} else if (4072 == resultCode) {
				String recordId = data.getStringExtra("ids");
				coverRecord(recordId, false);
			}
		} else if (4073 == requestCode) {
			if (4071 == resultCode) {
				submitUpdate();
			} else if (4072 == resultCode) {
				String recordId = data.getStringExtra("ids");
				coverRecord(recordId, true);
			}
		} else if (requestCode == 2206 && resultCode == 3108) {
			returnToList();
		}
	}

	/**
	 * Saves by overwriting the duplicate records named in coverIds, rather than through the normal
	 * create or update request. It adds recordId for updates and flow ids for workflow steps.
	 */
	private void coverRecord(final String recordId, final boolean update) {
		RequestParams params = new RequestParams();
		HashMap<String, String> entityData = collectFormData(false, false, false);
		HashMap<String, String> mapped = new HashMap<String, String>();
		// The owner keys (owningUser, owingUserBiznit and their -value forms) are copied only when
		// non-empty. Every other key is copied as it is, empty or not.
		for (String key : entityData.keySet()) {
			if ("owningUser".equals(key) || "owningUser-value".equals(key) || "owingUserBiznit".equals(key)
					|| "owingUserBiznit-value".equals(key)) {
				if (entityData.get(key) != null && !"".equals(entityData.get(key))) {
					mapped.put(key, entityData.get(key));
				}
			} else {
				mapped.put(key, entityData.get(key));
			}
		}
		params.put("entityName", GenericActivity.super.entityName);
		params.put("coverIds", recordId);
		params.put("entityData", JsonUtils.mapToJson(mapped));

		if (null != detailEditAdapter) {
			params.put("detailData", JsonUtils.listToJson(detailEditAdapter.getDetailData(false, false, false)));
		}

		if (update) {
			params.put("recordId", getEntityId());
		}

		if (null != flowStepId && !"".equals(flowStepId)) {
			params.put("flowStepId", flowStepId);
			params.put("workFlowRelativeId", workFlowRelativeId);
		}
		// Uses a 30-second timeout, 30 * 1000 milliseconds.
		HttpUtils.requestWithTimeout("mobileRepeat/coverRecord", params, 30 * 1000, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("newCreateGeneric", response);
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("save", "fail"));
					return;
				}
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorMessage(response));
					return;
				}

				// Update covers return 3107 for workflow steps, or 3108 with the id and
				// originalData. Create covers either finish after removing the draft and marking
				// for refresh, or return 2033 with the reply and coverIds for lookup creates.
				if (update) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("save", "success"));
					if (shouldReturnToList()) {
						Intent data = new Intent();
						setResult(3107, data);
					} else {
						Intent data = new Intent();
						data.putExtra("entityId", getEntityId());
						data.putExtra("entityData", originalData);
						setResult(3108, data);
					}

					finish();
					ActivityTransitions.playExitTransition(GenericActivity.this);
				} else {

					ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("save", "success"));

					if (!lookupCreate) {

						removeDraft();

						setNeedRefresh(true);

						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("createGenericResponse", response);
						intent.putExtra("coverIds", recordId);
						setResult(2033, intent);
						finish();
					}
				}

			}
		});
	}

	private void removeDraft() {
		// Runs only when the screen was opened from a draft with a non-empty id. The request is
		// started without waiting, and callers go on to navigate or finish right away.
		if (null != draftRecord && null != draftId && !"".equals(draftId)) {
			RequestParams removeParams = new RequestParams();
			removeParams.put("draftId", draftId);
			HttpUtils.request("draft/removeDraft", removeParams, new WiseResponseHandler() {

				@Override
				public void onSuccess(String response) {
					LogUtils.log("removeDraft", response);
					if (!JsonUtils.isValidJson(response)) {
						ToastUtils.showToast(GenericActivity.this, LanguageManager.translateWithFallback("save", "fail"));
						return;
					}
					if (JsonUtils.hasError(response)) {
						ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorMessage(response));
						return;
					}
				}
			});
		}
	}

	/**
	 * Fetches the cascade rules for this field and blanks each dependent lookup named by a main
	 * rule. It recurses so their dependents are blanked too, with backFill false in the recursive
	 * calls. Afterwards it re-applies this field's own cascade (no data change, backFill true) or
	 * resets the changed component (data changed).
	 */
	private void clearCascadeFields(final MobileBaseLayoutComponent component, final String id, final String value, final String fieldName,
			final boolean backFill, final boolean isDataChanged) {

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("fieldName", fieldName);
		params.put("entity", entityName);

		HttpUtils.request("mobileApp/getCascade", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("requestDataFailed"));
					return;
				}
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorOrDefault(response, ""));
					return;
				}

				// The reply is parsed with Gson only after the JSON validity and error checks; an
				// item list that comes back null skips the clearing, not the final backfill or
				// reset below.
				LookupCascade lookupCascade = new Gson().fromJson(response, new TypeToken<LookupCascade>() {
				}.getType());
				List<CascadeItem> cascade = lookupCascade.getCascade();
				if (cascade != null) {
					for (CascadeItem item : cascade) {
						// 清空从fields
						if (item.isMain()) {
							for (MobileBaseLayoutComponent comp : components) {
								if (item.getAssociateField().equals(comp.getFieldName())) {
									if (comp instanceof LookupComponent) {
										LookupComponent lc = ((LookupComponent) comp);
										// The dependent's id and value are read before blanking,
										// so the recursive request still uses the old id to find
										// that field's own dependents.
										String lcId = lc.getIdValue();
										String lcValue = lc.getValue();
										lc.setRelationField("");
										lc.setValue("");
										lc.setIdValue("");
										clearCascadeFields(lc, lcId, lcValue, lc.getFieldName(), false, isDataChanged);
									} else if (comp instanceof LookupMultipleComponent) {
										LookupMultipleComponent lmc = (LookupMultipleComponent) comp;
										String lmcId = lmc.getIdValue();
										String lmcValue = lmc.getValue();
										lmc.setRelationField("");
										lmc.setValue("");
										lmc.setIdValue("");
										clearCascadeFields(lmc, lmcId, lmcValue, lmc.getFieldName(), false, isDataChanged);
									}
								}
							}
						}
					}
				}

				// isDataChanged comes from the lookup's clear flag. When it is set, the changed
				// component itself is emptied and its flag is set back to false.
				if (!isDataChanged) {
					// 回填从数据
					if (backFill) {
						applyCascadeRelation(id, fieldName, value);
					}
				} else {
					// 关键字段发生变化
					if (component instanceof LookupComponent) {
						((LookupComponent) component).setIdValue("");
						((LookupComponent) component).setIsClearData(false);
					} else if (component instanceof LookupMultipleComponent) {
						((LookupMultipleComponent) component).setIdValue("");
						((LookupMultipleComponent) component).setIsClearData(false);
					}
					component.setValue("");
					component.setValueForDisplay("");
				}

			}
		});
	}

	/**
	 * Starts the field-mapping back-fill for this id, then fetches the cascade rules. Associate
	 * rules set the main lookup to the first result and cascade again from it; main rules store a
	 * filter on dependent lookups that ties them to this id.
	 */
	private void applyCascadeRelation(final String id, final String fieldName, final String value) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("fieldName", fieldName);
		params.put("entity", entityName);
		backFillFields(id, fieldName);

		HttpUtils.request("mobileApp/getCascade", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("requestDataFailed"));
					return;
				}
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorOrDefault(response, ""));
					return;
				}

				LookupCascade lookupCascade = new Gson().fromJson(response, new TypeToken<LookupCascade>() {
				}.getType());
				List<CascadeItem> cascade = lookupCascade.getCascade();
				if (cascade != null) {
					for (CascadeItem item : cascade) {
						// 填充主字段
						if (item.isAssociate()) {
							for (MobileBaseLayoutComponent comp : components) {
								if (item.getMainField().equals(comp.getFieldName())) {
									if (comp instanceof LookupComponent) {
										LookupComponent lc = ((LookupComponent) comp);
										List<CascadeResultItem> lookupResult = item.getResult();
										// Empty results leave the lookup untouched. Otherwise the
										// display value is set, and the id is set and cascaded
										// when it differs from a non-null current id, or when it
										// matches (or the current id is null) and no relation
										// filter exists yet.
										if (!lookupResult.isEmpty()) {
											String temp = lookupResult.get(0).getName();
											String lookupId = lookupResult.get(0).getId();
											lc.setValue(temp);
											// For example, with current id X, result X and a
											// filter already set, nothing more happens. With
											// result Y, the id becomes Y and the cascade runs
											// again for Y.
											if (lookupId.equals(lc.getIdValue()) || lc.getIdValue() == null) {
												if (TextUtils.isEmpty(lc.getRelationField())) {
													lc.setIdValue(lookupId);
													applyCascadeRelation(lc.getIdValue(), lc.getFieldName(), lc.getValue());
												}

											} else {
												lc.setIdValue(lookupId);
												applyCascadeRelation(lc.getIdValue(), lc.getFieldName(), lc.getValue());
											}
										}

									} else if (comp instanceof LookupMultipleComponent) {
										LookupMultipleComponent lmc = (LookupMultipleComponent) comp;
										List<CascadeResultItem> lookupMultipleResult = item.getResult();
										if (!lookupMultipleResult.isEmpty()) {
											String temp = lookupMultipleResult.get(0).getName();
											String lookupMultipleId = lookupMultipleResult.get(0).getId();
											lmc.setValue(temp);
											if (lookupMultipleId.equals(lmc.getIdValue()) || lmc.getIdValue() == null) {
												if (TextUtils.isEmpty(lmc.getRelationField())) {
													lmc.setIdValue(lookupMultipleId);
													applyCascadeRelation(lmc.getIdValue(), lmc.getFieldName(), lmc.getValue());
												}
											} else {
												lmc.setIdValue(lookupMultipleId);
												applyCascadeRelation(lmc.getIdValue(), lmc.getFieldName(), lmc.getValue());
											}
										}
									}
									// Only the first component whose field name matches the main
									// field is handled.
									break;
								}
							}
						} else {
							if (item.isMain()) {
								// 主查找
								for (MobileBaseLayoutComponent comp : components) {
									if (item.getAssociateField().equals(comp.getFieldName())) {
										if (comp instanceof LookupComponent) {
											LookupComponent lc = ((LookupComponent) comp);
											// Builds filter text of the form relationField='id',
											// plus a parallel form for display that uses the shown
											// value. For example, relation field r with id 42
											// gives r='42'.
											lc.setRelationField(item.getRelationField() + "='" + id + "'");
											lc.setRelationFieldShow(item.getRelationField() + "='" + value + "'");
										} else if (comp instanceof LookupMultipleComponent) {
											LookupMultipleComponent lmc = (LookupMultipleComponent) comp;
											lmc.setRelationField(item.getRelationField() + "='" + id + "'");
											lmc.setRelationFieldShow(item.getRelationField() + "='" + value + "'");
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
	 * Requests the field mappings for this lookup value and applies each one to matching form
	 * components. Mapped detail rows are appended only on new pages.
	 */
	private void backFillFields(String id, String fieldName) {
		RequestParams params = new RequestParams();
		params.put("action", "backFillField");
		params.put("id", id);
		params.put("entity", GenericActivity.super.entityName);
		params.put("field", fieldName);
		params.put("actionType", actionType);

		HttpUtils.request("customizedSystemCtrl/fieldMappingManager", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("requestDataFailed"));
					return;
				}
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorOrDefault(response, ""));
					return;
				}

				List<MappingDataJsonEntity> data;
				// Unlike the cascade replies, a reply that does not parse as a mapping list is
				// caught here and reported with a toast.
				try {
					data = new Gson().fromJson(response, new TypeToken<List<MappingDataJsonEntity>>() {
					}.getType());
				} catch (JsonParseException e) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("requestDataFailed"));
					return;
				}
				if (data != null && !data.isEmpty()) {
					for (MappingDataJsonEntity mappingData : data) {
						applyMappingField(mappingData);
						// 回填从表
						if (mappingData.getDetails() != null && null != detailEditAdapter && "NEWPAGE".equals(getPageStatus())) {
							detailEditAdapter.addDetailData(buildDetailMaps(mappingData.getDetails()));
						}
					}
				}
			}
		});
	}

	/**
	 * Turns each inner list of mappings into one row map. destName-value always holds the raw
	 * value, and destName holds the label when it is non-null, else the raw value. For example,
	 * name qty with value 5 and no label gives {qty-value=5, qty=5}. A null input gives an empty
	 * list.
	 */
	private ArrayList<Map<String, String>> buildDetailMaps(ArrayList<ArrayList<MappingDataJsonEntity>> detailData) {
		ArrayList<Map<String, String>> results = new ArrayList<Map<String, String>>();
		if (null != detailData) {
			for (ArrayList<MappingDataJsonEntity> mappingDatas : detailData) {
				Map<String, String> temp = new HashMap<String, String>();
				for (MappingDataJsonEntity data : mappingDatas) {
					if (null != data.getDestLabel()) {
						temp.put(data.getDestName() + "-value", data.getDestValue());
						temp.put(data.getDestName(), data.getDestLabel());
					} else {
						temp.put(data.getDestName() + "-value", data.getDestValue());
						temp.put(data.getDestName(), data.getDestValue());
					}
				}
				results.add(temp);
			}
		}
		return results;
	}

	/**
	 * Updates each component whose field name equals destName. An empty label sets the raw value,
	 * and a label equal to the translated recordNotExistOrDelete text clears the field. Any other
	 * label becomes the shown value, with the raw value set as the lookup id.
	 */
	private void applyMappingField(MappingDataJsonEntity mappingData) {
		String fieldName = mappingData.getDestName();
		for (MobileBaseLayoutComponent comp : components) {
			if (comp.getFieldName().equals(fieldName)) {
				// 当前dest回填数据的Label
				String backFillLabel = mappingData.getDestLabel();
				if (TextUtils.isEmpty(backFillLabel)) {
					comp.setValue(mappingData.getDestValue());
				} else if (!LanguageManager.translate("recordNotExistOrDelete").equals(backFillLabel)) {
					comp.setValue(backFillLabel);
					if (comp instanceof LookupComponent) {
						((LookupComponent) comp).setIdValue(mappingData.getDestValue());
					} else if (comp instanceof LookupMultipleComponent) {
						((LookupMultipleComponent) comp).setIdValue(mappingData.getDestValue());
					}
				} else {
					comp.setValue("");
				}
			}
		}
	}

	// 复制报价单逻辑
	private void loadDetailLayout(String masterEntityName, String masterId) {
		// On this copy path, copies the intent's entity name into the parent's entityName field,
		// which the save requests read.
		GenericActivity.super.entityName = entityName;

		RequestParams params = new RequestParams();
		params.put("entityName", masterEntityName);
		params.put("masterDetailId", masterId);

		// Fetches the master record's detail rows and removes each row's id field, so the copied
		// rows carry no id from the source record.
		HttpUtils.request("mobileApp/queryCustomizableEditListLayout", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				Log.d("response:", response);
				if (!JsonUtils.isValidJson(response)) {
					ToastUtils.showToast(GenericActivity.this, LanguageManager.translate("requestDataFailed"));
					return;
				}
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(GenericActivity.this, JsonUtils.getErrorOrDefault(response, ""));
					return;
				}

				CustomizableLayoutJsonEntity customizableLayoutJson = JsonUtils.parseCustomizableLayout(response);

				ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) customizableLayoutJson.getDataList();

				String idFieldName = customizableLayoutJson.getIdFieldName();
				if (null != dataList && dataList.size() > 0) {
					Map<String, String> data = null;
					for (int i = 0; i < dataList.size(); i++) {
						data = dataList.get(i);
						data.remove(idFieldName);
					}
				}
				// Rows go to the parent's detail data and, if it already exists, also to the
				// detail adapter. Without an adapter, only setDetailData receives them.
				setDetailData(dataList);
				if (null != detailEditAdapter) {
					detailEditAdapter.setDataList(dataList);
					detailEditAdapter.reloadDataList(dataList);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		// Only drops the dialog references after the parent's teardown; the dialogs are not
		// dismissed here.
		super.onDestroy();
		draftDialog = null;
		exitDialog = null;
	}

}
