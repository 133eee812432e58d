/*
 * Shows a contact form in create, edit or read-only mode, chosen by the intent extras, and runs
 * its saves, drafts and lookup cascades against the server. A save goes first to server validation
 * of required fields. Workflow saves then create or update at once. Other saves pass a duplicate
 * check, and if duplicates turn up, a separate screen opens and its result comes back through
 * onActivityResult to continue or to cover existing records. A change to a lookup starts cascade
 * requests that clear dependent lookups, fill and filter associated lookups, and back-fill mapped
 * fields. Pressing back with unsaved changes offers to store a draft, and a successful create
 * removes the draft it was opened from.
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
import com.velnorel.android.model.SerializableMap;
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
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.widget.quickaction.QuickActionPopup;
import com.popup.dialog.listener.ConfirmCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form page for the Contact entity, built on the customizable layout base class, which supplies
 * components, lookups, upload flags and the form-collecting helpers used below.
 */
public class ContactDetailActivity extends CustomizableLayoutActivity {

	/**
	 * 布局类型
	 */
	private String layoutType;
	
	/**
	 * 创建联系人的草稿提示框
	 */
	private QuickActionPopup draftPromptDialog = null;

	/**
	 * 创建联系人的草稿
	 */
	private DraftRecordEntity draftRecord;

	/**
	 * 草稿的ID
	 */
	private String draftId;

	/**
	 * 提示框，页面销毁时释放
	 */
	private QuickActionPopup pendingDialog = null;

	/**
	 * 权限码108的检查结果
	 */
	private boolean hasCreatePrivilege;

	/**
	 * 权限码109的检查结果
	 */
	private boolean hasUpdatePrivilege;

	/**
	 * 当前页面的赋值类型，分为update和create
	 */
	private String actionType = "create";

	/**
	 * 工作流关联记录的ID
	 */
	private String workFlowRelativeId;

	/**
	 * 工作流步骤ID，用于区分是否是对工作流的操作
	 */
	private String flowStepId;

	/**
	 * 工作流中的历史记录
	 */
	private String historyId;

	/**
	 * 从查找录创建联系人过来的
	 */
	private boolean isLookupCreate;

	/**
	 * 是否是从工作流的“待审核流程”过来的
	 */
	private boolean fromAuditFlow;

	/**
	 * Order matters here: the privilege request is started first but is not awaited, so its two
	 * flags fill in whenever the response arrives, possibly after the form has opened.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPrivileges(); // 先检查权限
		// Reads every extra and opens the form, so the lookup callback below must be registered by
		// the time the layout reports it has loaded.
		initFromIntent(); // 初始化页面
		// 回调，获取到了lookup才开始，cascade
		setLookupCallback(new CustomizableLayoutActivity.LookupCallback() {
			@Override
			public void onLayoutLoaded() {
				// Once the layout is built, lookups that already carry an id (from edit data, a
				// draft or a prefilled account) start their associate cascades, so dependent
				// lookups get filtered as if the user had picked them.
				syncLookupValues(); // LOOKUP字段
				// Pages opened from the pending-audit flow check required fields straight away,
				// before any save attempt.
				if (fromAuditFlow) {
					validateRequiredFields();
				}
			}

			@Override
			public void onLookupChanged(LookupComponent lookup, LookupMultipleComponent lookupMultiple) {
				// Exactly one of the two arguments must be non-null; if both are null or both are
				// set, no cascade runs.
				if (lookup != null && lookupMultiple == null) {
					// Passing true makes loadCascade run the associate phase for this lookup after
					// it has cleared the lookups that depend on it.
					loadCascade(lookup.getIdValue(), lookup.getValue(), lookup.getFieldName(), true);
				} else if (lookupMultiple != null && lookup == null) {
					loadCascade(lookupMultiple.getIdValue(), lookupMultiple.getValue(), lookupMultiple.getFieldName(),
							true);
				}
			}
		});
	}
	/**
	 * Copies workflow, draft, lookup-create and layout extras into fields, then picks one of three
	 * open paths from pageStatus; any other status opens nothing.
	 */
	protected void initFromIntent() {
		String contactId = getIntent().getStringExtra("contactId");
		String pageStatus = getIntent().getStringExtra("pageStatus");
		isLookupCreate = getIntent().getBooleanExtra("isLookupCreate", false);
        String accountId = getIntent().getStringExtra("accountId");
        String accountName = getIntent().getStringExtra("accountName");
		flowStepId = getIntent().getStringExtra("flowStepId");
		workFlowRelativeId = getIntent().getStringExtra("workFlowRelativeId");
		historyId = getIntent().getStringExtra("historyId");
		layoutType = getIntent().getStringExtra("layoutType");
		fromAuditFlow = getIntent().getBooleanExtra("isFromAuditFlow", false);
		Map<String, Object> backMapTest = new HashMap<String, Object>();
		// The optional initData extra replaces the empty default map; it is not used further in
		// this method.
		SerializableMap tmpMap = (SerializableMap) getIntent().getExtras().get("initData");
		if(tmpMap!=null){
            backMapTest = tmpMap.getMap();
        }
		// A draft record is present only when the page was reopened from a saved draft; its id is
		// kept so later draft saves send the same id and a successful create can delete it.
		draftRecord = (DraftRecordEntity) getIntent().getSerializableExtra("draftRecordData");
		if (draftRecord != null) {
			draftId = draftRecord.getDraftId();
		}
		setPageStatus(pageStatus);
		// All three new-record paths use createSaveListener, so their saves go through
		// validateAndSave(false) and end in createRecord or coverRecord(..., false).
		if ("NEWPAGE".equals(pageStatus)) {
			actionType = "create";
            // Card-recognition data arrives as a JSON string of field values and is parsed into
            // the initial form values; no draft is applied on this path.
            if ("yes".equals(getIntent().getStringExtra("initFormWithData"))) {
                // a recognized card's contact (VCardInfoActivity) fills the new form
                openNewRecordWithData(this, "Contact", JsonUtils.parseStringMap(getIntent().getStringExtra("contactData")),
                        createSaveListener(), new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        hideEditButton();
                        setBackClickListener(backPressListener());
                    }
                });
            } else if (accountId == null || "".equals(accountId)) {
                openNewRecordWithDraft(this, "Contact", draftRecord, createSaveListener(), new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        hideEditButton();
                        setBackClickListener(backPressListener());
                        // In this branch accountId is null or empty, so fillAccountLookup's guard
                        // leaves the account lookup unchanged.
                        fillAccountLookup(accountId, accountName);
                    }
                });
            } else {
                // With an account id, the form is opened as a record related to that account, also
                // carrying historyId and layoutType.
                openRelatedRecordWithDraft(this, "Contact", accountId, historyId, layoutType, null, createSaveListener(), new ViewClickListener() {

                    @Override
                    public void onViewClick(View v) {
                        hideEditButton();
                        setBackClickListener(backPressListener());
                        // Preselects the account lookup with the account the user came from, so
                        // the new contact is tied to it without a manual pick.
                        fillAccountLookup(accountId, accountName);
                    }
                });
            }
        } else if ("EDITPAGE".equals(pageStatus)) {
            // actionType is read later by backFillFields, so edit pages send "update" and every
            // other page sends the default "create".
            actionType = "update";
            openEditRecord(this, "Contact", contactId, historyId, layoutType, updateSaveListener(), new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    hideEditButton();
                    setBackClickListener(backPressListener());
                }
            });
        } else if ("READONLYPAGE".equals(pageStatus)) {
            // Read-only pages hide the edit and save buttons and the footer, and no save listener
            // is passed, so nothing on this page can submit.
            openViewRecord(this, "Contact", contactId, null, new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    hideEditButton();
                    hideSaveButton();
                    hideFooter();
                }
            });
        }
   }

   /**
   * 填充联系人模块中查找录“客户”，该客户为当前正在查看的客户
   */
   private void fillAccountLookup(String accountId, String accountName) {
       // findComponent returns the layout component for the Contact accountId field; the cast
       // assumes it is a single-value lookup.
       LookupComponent tmpAccount = (LookupComponent) findComponent("Contact","accountId");
       if(tmpAccount!=null){
           // Both the id and the display name must be non-empty; if either one is missing, the
           // lookup keeps whatever value it already had.
           if(accountId!=null&&!accountId.equals("")&&accountName!=null&&!accountName.equals("")){
               tmpAccount.setIdValue(accountId);
               tmpAccount.setValue(accountName);
           }
       }
   }

    /**
     * Handles the answer from the duplicate-check screen that checkRepeatAndSave opens; the
     * request code tells create from update, so each answer is routed to the matching save path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 重复检查页面返回：4073为更新，4070为创建；4071继续保存，4072覆盖重复记录
        if (4073 == requestCode) {
            if (4071 == resultCode) {
                // Continuing to save collects the form again and calls updateRecord directly, so
                // the duplicate check is not repeated.
                updateRecord(collectFormData(false, false, false));
            } else if (4072 == resultCode) {
                // The "ids" extra holds the duplicate records chosen for overwriting; true makes
                // coverRecord send this record's id as well.
                coverRecord(data.getStringExtra("ids"), true);
            }
        } else if (4070 == requestCode) {
            if (4071 == resultCode) {
                createRecord(collectFormData(false, false, false));
            } else if (4072 == resultCode) {
                coverRecord(data.getStringExtra("ids"), false);
            }
        }
    }

	/**
	 * Save handler for the new-record paths; false makes validateAndSave end in a create.
	 */
	protected View.OnClickListener createSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSave(false);
			}
		};
	}

    /**
     * 使用服务器验证必填项是否为空
     * @param isUpdate 是否是更新联系人
     */
    private void validateAndSave(boolean isUpdate) {
        // The same map is posted for validation and later passed on to the save, so both see
        // identical form values.
        HashMap<String, String> params = collectFormData(false, false, false);
        RequestParams postParams = new RequestParams();
        postParams.put("R_ENTITY_DATA", JsonUtils.toJson(params));
        postParams.put("R_ENTITY_NAME", entityName);
        postParams.put("R_FIELD_NAMES", getRequiredFieldNames());
        HttpUtils.post("fieldRequiredCondition/required", postParams, new WiseResponseHandler() {

            @Override
            public void onSuccess(String jsonString) {
                LogUtils.log("fieldRequiredCondition/required", jsonString);
                // isSuccess covers whether the request worked at all, while isError covers a
                // business-level error, so the two failures show different toasts.
                if (!JsonUtils.isSuccess(jsonString)) {
                    ToastUtils.showToast(ContactDetailActivity.this, LanguageManager.translateWithFallback("save", "fail"));
                    return;
                }
                if (JsonUtils.isError(jsonString)) {
                    ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessage(jsonString));
                } else if (JsonUtils.hasField(jsonString, "required_field")) {
                    ToastUtils.showLongToast(ContactDetailActivity.this,
                            String.format(LanguageManager.translate("cannotBeEmpty"), "'" + getDisplayLabel(JsonUtils.getField(jsonString, "required_field")) + "'"));
                } else if (flowStepId != null && !"".equals(flowStepId)) {
                    if (!isUpdate) {
                        createRecord(params);
                    } else {
                        updateRecord(params);
                    }
                } else {
                    // Ordinary saves go through the duplicate check, which either saves or opens
                    // the duplicate screen.
                    checkRepeatAndSave(params, isUpdate);
                }
            }
        });
    }

    /**
     * Save handler for edit pages; true makes validateAndSave end in an update.
     */
    protected View.OnClickListener updateSaveListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validateAndSave(true);
            }
        };
    }

    /**
     * Used for the on-screen back button of edit and new pages; it shows the same draft prompt as
     * the hardware back key in onKeyDown.
     */
    protected View.OnClickListener backPressListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // hasChangedValues decides whether there is anything to keep, so an untouched form
                // closes without a prompt.
                if (!hasChangedValues()) {
                    closeActivity();
                } else {
                    // The first callback saves a draft (and closes only if that save succeeds),
                    // and the second leaves without saving; the dialog is kept in a field so
                    // onDestroy can drop the reference.
                    draftPromptDialog = ConfirmDialog.buildQuickAction(ContactDetailActivity.this,
                            LanguageManager.translate("needToSaveAsDraft"),
                            20,
                            LanguageManager.translate("saveToDraftBox"),
                            LanguageManager.translate("donotSave"), new ConfirmCallback() {

                                @Override
                                public void onButtonClick() {
                                    saveDraft();
                                }
                            }, new ConfirmCallback() {

                                @Override
                                public void onButtonClick() {
                                    closeActivity();
                                }
                            });
                    // Showing a dialog on an activity that is already finishing would try to
                    // attach a window to a closing activity, so the prompt is skipped then.
                    if (!isFinishing()) {
                        draftPromptDialog.show();
                    }
                }
            }
        };
    }

    /**
     * 捕获用户按下返回键的事件,提示是否保存草稿,保存草稿后退出当前Activity或直接退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, even on read-only pages, so the activity closes
        // only through closeActivity and never by the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 没有需要保存为草稿的数据时直接退出
            if (!hasChangedValues()) {
                closeActivity();
            } else {
                draftPromptDialog = ConfirmDialog.buildQuickAction(ContactDetailActivity.this,
                        LanguageManager.translate("needToSaveAsDraft"),
                        20,
                        LanguageManager.translate("saveToDraftBox"),
                        LanguageManager.translate("donotSave"), new ConfirmCallback() {

                            @Override
                            public void onButtonClick() {
                                saveDraft();
                            }
                        }, new ConfirmCallback() {

                            @Override
                            public void onButtonClick() {
                                closeActivity();
                            }
                        });
                if (!isFinishing()) {
                    draftPromptDialog.show();
                }
            }
            // Returning true stops the system from also finishing the activity, which would skip
            // the draft prompt.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Refuses to save a draft while any picture upload is unfinished, because the collected form
     * would not yet hold the uploaded values.
     */
    private void saveDraft() {
        // 图片还在上传时不保存草稿
        boolean isAllUpload = true;
        for (String key : uploadFlags.keySet()) {
            // Once any flag is false the result stays false; for example, flags {a: true, b:
            // false, c: true} give false.
            isAllUpload = uploadFlags.get(key) ? isAllUpload : false;
        }
        if (isAllUpload) {
            RequestParams params = new RequestParams();
            // This call's third flag differs from the save paths (which pass false), giving the
            // draft its own form-data variant.
            HashMap<String, String> mainDataMap = collectFormData(false, false, true);
            params.put("entityName", entityName);
            params.put("mainData", JsonUtils.toJson(mainDataMap));
            // The draft id is sent only for a page reopened from a draft, so the request refers to
            // that draft instead of starting a new one.
            if (draftRecord != null && draftId != null && !"".equals(draftId)) {
                params.put("draftId", draftId);
            }
            HttpUtils.post("mobileDraft/setDraft42", params, new WiseResponseHandler() {

                @Override
                public void onSuccess(String jsonString) {
                    if (!JsonUtils.isSuccess(jsonString)) {
                        ToastUtils.showToast(ContactDetailActivity.this, LanguageManager.translate("draftSaveFailed"));
                    } else if (JsonUtils.isError(jsonString)) {// 业务失败
                        ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessageOr(jsonString, ""));
                    } else {// 全部成功
                        ToastUtils.showToast(ContactDetailActivity.this, LanguageManager.translate("draftSaveSuccess"));
                        // The page closes only after a successful draft save; on failure the user
                        // stays on the form with their input.
                        closeActivity();
                    }
                }
            });
        } else {
            ToastUtils.showToast(ContactDetailActivity.this, LanguageManager.translate("pictureIsUploading"));
        }
    }
	
	/**
	 * Every user-initiated exit goes through here, so the exit animation runs after finish.
	 */
	private void closeActivity() {
		finish();
		ActivityTransitions.exitTransition(this);
	}

	/**
	 * Asks the server about privilege codes 108 and 109 in one request, with the codes posted as
	 * the JSON array [108,109].
	 */
	private void checkPrivileges() {
		List<Integer> pCodes = new ArrayList<Integer>();
		pCodes.add(108);
		pCodes.add(109);
		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodes));
		HttpUtils.post("mobileApp/checkPrivileges", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String jsonString) {
				if (JsonUtils.isError(jsonString)) {
					ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessage(jsonString));
				} else {
					// The response is read as a map from privilege code to a boolean, and each
					// code's entry is copied into its field.
					Map<Integer, Boolean> resultMap = JsonUtils.parseJson(jsonString,
							new TypeToken<Map<Integer, Boolean>>() {
							});
					hasCreatePrivilege = resultMap.get(108);
					hasUpdatePrivilege = resultMap.get(109);
				}
			}
		});
	}

	// 根据已有的LOOKUP值加载级联
    private void syncLookupValues() {
        // Only lookups that already have an id are processed, and only the associate phase runs,
        // so existing values are kept and nothing is cleared.
        for (LookupComponent lookup : lookupComponents) {
            if (!TextUtils.isEmpty(lookup.getIdValue())) {
                loadCascadeAssociates(lookup.getIdValue(), lookup.getFieldName(), lookup.getValue());
            }
        }
        for (LookupMultipleComponent lookup : lookupMultipleComponents) {
            if (!TextUtils.isEmpty(lookup.getIdValue())) {
                loadCascadeAssociates(lookup.getIdValue(), lookup.getFieldName(), lookup.getValue());
            }
        }
    }

	/**
	 * Runs the two cascade phases for a changed lookup: first it clears every lookup that depends
	 * on it, then (if startAssociate) it fills and filters the lookups associated with it. The id,
	 * fieldName and origValue passed in belong to the changed lookup.
	 */
	private void loadCascade(String id, final String origValue, String fieldName, final boolean startAssociate) {
		RequestParams params = new RequestParams(); // params
		params.put("id", id);
		params.put("fieldName", fieldName);
		params.put("entity", "Contact");
		HttpUtils.post("mobileApp/getCascade", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String jsonString) {
				if (!JsonUtils.isSuccess(jsonString)) {
					ToastUtils.showToast(ContactDetailActivity.this,
							LanguageManager.translate("requestDataFailed"));
				} else if (JsonUtils.isError(jsonString)) { // 业务失败
					ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessageOr(jsonString, ""));
				} else { // 全部成功
					Gson gson = new Gson(); // json
					LookupCascade cascade = gson.fromJson(jsonString, new TypeToken<LookupCascade>() {
					}.getType());
					List<CascadeItem> items = cascade.getCascade();
					// When the response has no cascade list, the clearing phase is skipped but the
					// associate phase below still runs.
					if (items != null) {
						// 1.先做SAVE CASCADE
						for (CascadeItem item : items) {
							// A main item whose associate field matches a component marks that
							// component as dependent on the changed lookup, so its old choice no
							// longer fits.
							if (item.isMain()) { // 是main
								for (MobileBaseLayoutComponent comp : components) {
									if (item.getAssociateField().equals(comp.getFieldName())) { // 找到LOOKUP
										if (comp instanceof LookupComponent) {
											LookupComponent currLookup = (LookupComponent) comp;
											String origId = currLookup.getIdValue();
											String origValue = currLookup.getValue();
											currLookup.setRelationField("");
											currLookup.setValue("");
											currLookup.setIdValue("");
											// Clearing goes down the chain: the dependent's old id
											// is cascaded with startAssociate false, so its own
											// dependents are cleared too. For example, changing A
											// clears B, then B's old id clears C, and the chain
											// stops when no main item matches.
											loadCascade(origId, origValue, currLookup.getFieldName(), false);
										} else if (comp instanceof LookupMultipleComponent) { // 多选
											LookupMultipleComponent currLookup = (LookupMultipleComponent) comp;
											String origId = currLookup.getIdValue();
											String origValue = currLookup.getValue();
											currLookup.setRelationField("");
											currLookup.setValue("");
											currLookup.setIdValue("");
											loadCascade(origId, origValue, currLookup.getFieldName(), false);
										}
									}
								}
							}
						}
					}
					// 2.再做ASSOCIATE CASCADE
					if (startAssociate) {
						loadCascadeAssociates(id, fieldName, origValue);
					}
				}
			}
		});
	}

	/**
	 * Fills and filters the lookups linked to one chosen lookup, given its id, field name and
	 * display value, and calls itself again as new ids are set.
	 */
	private void loadCascadeAssociates(String id, final String origFieldName, final String origValue) {
		RequestParams params = new RequestParams(); // params
		params.put("id", id);
		params.put("fieldName", origFieldName);
		params.put("entity", "Contact");
		// Back-filling mapped fields is requested right away, independent of the cascade response,
		// so the two requests can complete in either order.
		backFillFields(id, origFieldName); // backfill
		HttpUtils.post("mobileApp/getCascade", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String jsonString) {
				if (!JsonUtils.isSuccess(jsonString)) {
					ToastUtils.showToast(ContactDetailActivity.this,
							LanguageManager.translate("requestDataFailed"));
				} else if (JsonUtils.isError(jsonString)) { // 业务失败
					ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessageOr(jsonString, ""));
				} else { // 全部成功
					Gson gson = new Gson(); // json
					LookupCascade cascade = gson.fromJson(jsonString, new TypeToken<LookupCascade>() {
					}.getType());
					List<CascadeItem> items = cascade.getCascade();
					if (items != null) {
						// 1.先做ASSOCIATE CASCADE
						for (CascadeItem item : items) {
							// Associate items name a lookup (mainField) that should take its value
							// from the server's result for the chosen record.
							if (item.isAssociate()) { // 是associate
								for (MobileBaseLayoutComponent comp : components) {
									if (item.getMainField().equals(comp.getFieldName())) { // 当前MAIN的LOOKUP
										if (comp instanceof LookupComponent) { // LOOKUP
											LookupComponent currLookup = (LookupComponent) comp;
											List<CascadeResultItem> resultList = item.getResult();
											// An empty result list leaves the lookup unchanged;
											// otherwise only the first result is used.
											if (!resultList.isEmpty()) {
												String resultValue = resultList.get(0).getName();
												String resultId = resultList.get(0).getId();
												currLookup.setValue(resultValue); // 设置第一个的名称
												// Recursion continues only when the first result's
												// id differs from the lookup's non-null current id,
												// or when the lookup has no relation filter. For
												// example, current id "7" and result id "9" set "9"
												// and recurse; equal ids with a filter set stop the
												// chain.
												if ((!resultId.equals(currLookup.getIdValue()) && currLookup
														.getIdValue() != null) || TextUtils.isEmpty(currLookup.getRelationField())) { // id变了就继续查
													currLookup.setIdValue(resultId);
													loadCascadeAssociates(currLookup.getIdValue(),
															currLookup.getFieldName(), currLookup.getValue());
												}
											}
											// Only the first component whose field matches is
											// updated for each item.
											break;
										} else if (comp instanceof LookupMultipleComponent) { // MULTIPLELOOKUP
											LookupMultipleComponent currLookup = (LookupMultipleComponent) comp;
											List<CascadeResultItem> resultList = item.getResult();
											if (!resultList.isEmpty()) {
												String resultValue = resultList.get(0).getName();
												String resultId = resultList.get(0).getId();
												currLookup.setValue(resultValue); // 设置第一个的名称
												if ((!resultId.equals(currLookup.getIdValue()) && currLookup
														.getIdValue() != null) || TextUtils.isEmpty(currLookup.getRelationField())) { // id变了就继续查
													currLookup.setIdValue(resultId);
													loadCascadeAssociates(currLookup.getIdValue(),
															currLookup.getFieldName(), currLookup.getValue());
												}
											}
										}
										break;
									}
								}
							}
							else if (item.isMain()) { // 是main
								for (MobileBaseLayoutComponent comp : components) {
									if (item.getAssociateField().equals(comp.getFieldName())) { // 找到LOOKUP
										if (comp instanceof LookupComponent) { // LOOKUP
											LookupComponent currLookup = (LookupComponent) comp;
											Log.i("TAG", item.getAssociateField() + "====" + item.getRelationField()
													+ "='" + id + "'");
											// For example, relation field "parentId", id "42" and
											// value "North" give the filter parentId='42' and the
											// display text parentId='North'.
											currLookup.setRelationField(item.getRelationField() + "='" + id + "'");
                                            currLookup.setRelationFieldShow(item.getRelationField() + "='" + origValue + "'");
											break;
										} else if (comp instanceof LookupMultipleComponent) { // MULTIPLELOOKUP
											LookupMultipleComponent currLookup = (LookupMultipleComponent) comp;
											Log.i("TAG", item.getAssociateField() + "====" + item.getRelationField()
													+ "='" + id + "'");
											currLookup.setRelationField(item.getRelationField() + "='" + id + "'");
                                            currLookup.setRelationFieldShow(item.getRelationField() + "='" + origValue + "'");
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
	 * Asks the server's field-mapping service which fields to fill from the record just chosen in
	 * a lookup; actionType tells it whether the page creates or updates.
	 */
	private void backFillFields(String mainId, final String fieldName) {
		RequestParams params = new RequestParams(); // params
		params.put("action", "backFillField");
		params.put("id", mainId);
		params.put("entity", "Contact");
		params.put("field", fieldName);
		params.put("actionType", actionType);
		HttpUtils.post("customizedSystemCtrl/fieldMappingManager", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String jsonString) {
				if (JsonUtils.isError(jsonString)) { // 业务失败
					ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessageOr(jsonString, ""));
				} else { // 全部成功
					Gson gson = new Gson(); // json
					List<Map<String, String>> fieldMappingList;
					// A response that is not a list of string maps shows a generic request failure
					// and changes nothing.
					try {
						fieldMappingList = gson.fromJson(jsonString,
								new TypeToken<List<Map<String, String>>>() {
								}.getType());
					} catch (JsonParseException e) {
						ToastUtils.showToast(ContactDetailActivity.this, LanguageManager.translate("requestDataFailed"));
						return;
					}
					if(fieldMappingList!=null&&!fieldMappingList.isEmpty()){
						for (Map<String, String> mapping : fieldMappingList) {
							for (MobileBaseLayoutComponent comp : components) {
								// Each mapping is checked against every component, so every
								// component with the destination field name gets the value.
								if (comp.getFieldName().equals(mapping.get("destName"))) {
									String tmpLabel = mapping.get("destLabel");
									// When the mapping has a destination label, that label is
									// shown instead of the raw destination value.
									if(tmpLabel==null){
										comp.setValue(mapping.get("destValue"));
									}
									else{
										comp.setValue(mapping.get("destLabel"));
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
     * Deletes the draft this page was opened from; it does nothing unless a draft record with a
     * non-empty id was passed in.
     */
    private void removeDraft() {
        if (draftRecord == null || draftId == null || "".equals(draftId)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("draftId", draftId);
        HttpUtils.post("draft/removeDraft", params, new WiseResponseHandler() {

            @Override
            public void onSuccess(String jsonString) {
                LogUtils.log("removeDraft", jsonString);
                // Only failures are reported; a successful removal shows nothing, because the
                // caller has already shown its own save message.
                if (!JsonUtils.isSuccess(jsonString)) {
                    ToastUtils.showToast(ContactDetailActivity.this,
                            LanguageManager.translateWithFallback("save", "fail"));
                } else if (JsonUtils.isError(jsonString)) {// 业务失败
                    ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessage(jsonString));
                }
            }
        });
    }

    /**
     * Sends the form to the duplicate check. Create requests carry an empty relativeId, while
     * update requests carry the record id and "update", so the check can treat the record itself
     * differently from possible duplicates.
     */
    private void checkRepeatAndSave(final HashMap<String, String> contactData, final boolean isUpdate) {
        RequestParams params = new RequestParams();
        if (!isUpdate) {
            params.put("entityName", entityName);
            params.put("relativeId", "");
            params.put("entityData", JsonUtils.toJson(contactData));
        } else {
            params.put("entityName", entityName);
            params.put("recordId", getEntityId());
            params.put("actionType", "update");
            params.put("entityData", JsonUtils.toJson(contactData));
        }
        HttpUtils.post("mobileRepeat/checkRepeat", params, new WiseResponseHandler() {

            @Override
            public void onSuccess(String jsonString) {
                if (!JsonUtils.isSuccess(jsonString)) {
                    ToastUtils.showToast(ContactDetailActivity.this,
                            LanguageManager.translate("repeatCheckFailed"));
                } else if (JsonUtils.isError(jsonString)) {// 业务失败
                    ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessageOr(jsonString, ""));
                } else if (JsonUtils.hasField(jsonString, "checkRepeatError")) {
                    ToastUtils.showToast(ContactDetailActivity.this,
                            LanguageManager.translate("repeatCheckFailed"));
                } else if (JsonUtils.hasField(jsonString, "result")) {

                    // 可以直接保存的联系人
                    if (!isUpdate) {
                        createRecord(contactData);
                    } else {// 更新
                        updateRecord(contactData);
                    }
                } else {
                    // 发现可能重复的数据
                    Intent intent = new Intent(ContactDetailActivity.this, RepeatCustomEntitiesActivity.class);
                    intent.putExtra("entityName", entityName);
                    WiseApplication.setRepeatCheckResult(jsonString);
                    intent.putExtra("isFromAccountContactComposite", true);
                    if (!isUpdate) {
                        startActivityForResult(intent, 4070);
                    }
                    // 更新
                    else {
                        startActivityForResult(intent, 4073);
                    }
                }
            }
        });
    }

    /**
     * Creates the contact; on success it either shows the new contact or, when opened from a
     * lookup, hands the server response back to the caller.
     */
    private void createRecord(HashMap<String, String> params) {
        RequestParams postParams = new RequestParams();
        postParams.put("entityName", entityName);
        postParams.put("entityData", JsonUtils.toJson(params));
        // 工作流--创建联系人
        if (flowStepId != null && !"".equals(flowStepId)) {
            postParams.put("flowStepId", flowStepId);
            postParams.put("workFlowRelativeId", workFlowRelativeId);
        }
        HttpUtils.post("mobileApp/create", postParams, new WiseResponseHandler() {

            @Override
            public void onSuccess(String jsonString) {
                if (!JsonUtils.isSuccess(jsonString)) {
                    ToastUtils.showToast(ContactDetailActivity.this, LanguageManager.translateWithFallback("save", "fail"));
                } else if (JsonUtils.isError(jsonString)) {// 业务失败
                    ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessage(jsonString));
                } else {// 全部成功
                    ToastUtils.showToast(ContactDetailActivity.this, LanguageManager.translateWithFallback("save", "success"));

                    // The new record's id is read from the entityId field of the response.
                    Map<?, ?> map = JsonUtils.parseMap(jsonString);
                    String contactId = (String) map.get("entityId");

                    // 不是从查找录创建时打开新联系人，否则把结果返回给查找录
                    if (!isLookupCreate) {
                        // 联系人创建成功后，删除草稿信息
                        removeDraft();
                        // 联系人创建成功后，将创建成功的联系人显示出来
                        openContactHomePage(params, contactId);
                    } else {
                        // Lookup-create callers receive the raw create response under result code
                        // 2033; this path finishes without the exit transition.
                        Intent intent = new Intent();
                        intent.putExtra("createContactResponse", jsonString);
                        setResult(2033, intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 打开联系人详情页面
     *
     * @param contactData 联系人的相关信息
     * @param contactId   联系人的ID
     */
    private void openContactHomePage(HashMap<String, String> contactData, String contactId) {
        // Opens the new contact read-only, using the contact and account ids and the contact name
        // from the saved form data; the account name is sent empty.
        Intent intent = new Intent(this, ContactHomePageActivity.class);
        intent.putExtra("contactId", contactId);
        intent.putExtra("contactName", contactData.get("contactName"));
        intent.putExtra("accountId", contactData.get("accountId"));
        intent.putExtra("accountName", "");
        intent.putExtra("pageStatus", "READONLYPAGE");
        startActivity(intent);
        // Finishing after starting the next page removes the form from the back stack, so back
        // from the new page skips it.
        finish();
        ActivityTransitions.exitTransition(this);
    }

    /**
     * Updates the edited contact and closes the page on success.
     */
    private void updateRecord(HashMap<String, String> params) {
        RequestParams postParams = new RequestParams();
        // The passed map itself gets the record id under the entity's id field name, so the id
        // travels inside entityData.
        params.put(getIdFieldName(), getEntityId());
        postParams.put("entityName", entityName);
        postParams.put("entityData", JsonUtils.toJson(params));
        // 工作流--更新联系人
        if (flowStepId != null && !"".equals(flowStepId)) {
            postParams.put("flowStepId", flowStepId);
            postParams.put("workFlowRelativeId", workFlowRelativeId);
        }
        HttpUtils.post("mobileApp/update", postParams, new WiseResponseHandler() {

            @Override
            public void onSuccess(String jsonString) {
                if (!JsonUtils.isSuccess(jsonString)) {
                    ToastUtils.showToast(ContactDetailActivity.this, LanguageManager.translateWithFallback("save", "fail"));
                } else if (JsonUtils.isError(jsonString)) {// 业务失败
                    ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessage(jsonString));
                } else {// 全部成功
                    ToastUtils.showToast(ContactDetailActivity.this, LanguageManager.translateWithFallback("save", "success"));

                    finish();
                    ActivityTransitions.exitTransition(ContactDetailActivity.this);
                }
            }
        });
    }

    /**
     * Saves this form over the duplicate records the user chose. For an update, this record's id
     * is sent too.
     */
    private void coverRecord(String ids, final boolean isUpdate) {
        RequestParams params = new RequestParams();
        HashMap<String, String> parmasMap = collectFormData(false, false, false);
        // 归属人和归属BIZNIT没有值时不提交
        HashMap<String, String> map = new HashMap<String, String>();
        // The owner and owner-unit keys are sent only when they have a non-empty value, while
        // every other key is copied even if empty. For example, owningUser "" is dropped but a
        // field with "" is kept.
        for (String key : parmasMap.keySet()) {
            if ("owningUser".equals(key) || "owningUser-value".equals(key) || "owingUserBiznit".equals(key)
                    || "owingUserBiznit-value".equals(key)) {
                if (parmasMap.get(key) != null && !"".equals(parmasMap.get(key))) {
                    map.put(key, parmasMap.get(key));
                }
            } else {
                map.put(key, parmasMap.get(key));
            }
        }
        params.put("entityName", entityName);
        params.put("coverIds", ids);
        params.put("entityData", JsonUtils.toJson(map));
        if (isUpdate) {
            params.put("recordId", getEntityId());
        }
        // 工作流
        if (flowStepId != null && !"".equals(flowStepId)) {
            params.put("flowStepId", flowStepId);
            params.put("workFlowRelativeId", workFlowRelativeId);
        }
        // This request uses the timeout variant of post, with a 30000 timeout value.
        HttpUtils.postWithTimeout("mobileRepeat/coverRecord", params, 30000, new WiseResponseHandler() {

            @Override
            public void onSuccess(String jsonString) {
                LogUtils.log("newCreateGeneric", jsonString);
                if (!JsonUtils.isSuccess(jsonString)) {
                    ToastUtils.showToast(ContactDetailActivity.this,
                            LanguageManager.translateWithFallback("save", "fail"));
                } else if (JsonUtils.isError(jsonString)) {// 业务失败
                    ToastUtils.showToast(ContactDetailActivity.this, JsonUtils.getErrorMessage(jsonString));
                } else {// 全部成功
                    ToastUtils.showToast(ContactDetailActivity.this,
                            LanguageManager.translateWithFallback("save", "success"));
                    // A successful cover on a create removes the draft and closes, or returns code
                    // 2033 to a lookup caller; an update simply closes.
                    if (!isUpdate) {
                        if (!isLookupCreate) {
                            // 联系人创建成功后，删除草稿信息
                            removeDraft();
                            finish();
                            ActivityTransitions.exitTransition(ContactDetailActivity.this);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("createContactResponse", jsonString);
                            setResult(2033, intent);
                            finish();
                        }
                    } else {
                        finish();
                        ActivityTransitions.exitTransition(ContactDetailActivity.this);
                    }
                }
            }
        });
    }

	/**
	 * Clears the dialog references when the activity is destroyed; the dialogs themselves are not
	 * dismissed here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		draftPromptDialog = null;
		pendingDialog = null;
	}

}
