/*
 * Shows the detail rows belonging to one master record, fetches the user's privileges on that
 * master, opens the edit screen and reports the rows back to its caller. onCreate starts the
 * privilege request, binds removal, loads the rows filtered by master id, and then binds the back
 * and edit actions. Privileges arrive asynchronously, so the flags stay false until the response
 * sets them. Both the back button and the back key return result code 3103 with the current rows,
 * the master id and whether the edit screen saved.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.activity.CustomizableListActivity;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class GenericDetailListActivity.
 * 
 */
public class GenericDetailListActivity extends CustomizableListActivity {
	/**
	 * Filled from the privilege response by the last digit of each code, 1 through 6 in
	 * declaration order.
	 */
	private boolean createPrivileges;
	private boolean createNewPrivileges;
	private boolean writePrivileges;
	private boolean deletePrivileges;
	private boolean assignPrivileges;
	private boolean sharePrivileges;
	private String masterIdValue;
	/**
	 * Set when the edit screen returns 3104, and reported to the caller as isUpdate.
	 */
	private boolean updated;
	/**
	 * Passed to the edit screen; it holds only the keys whose codes appeared in the response.
	 */
	private HashMap<String, Boolean> privilegesMap = new HashMap<String, Boolean>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velnorel.android.activity.CustomizableListActivity#onCreate(android
	 * .os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String entityName = getIntent().getStringExtra("entityName");
		masterIdValue = getIntent().getStringExtra("masterIdValue");
		loadPrivileges();
		bindRemoveListener();
		// Example: master id A1 gives the filter $masterDetailId$='A1'; the value is inserted as
		// is.
		loadList(entityName, null, String.format("$masterDetailId$='%s'",
				getMasterIdValue()), null, null);
		bindBackListener();
		bindAddListener();

	}

	/**
	 * Bind back listener.
	 */
	private void bindBackListener() {
		setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndReturn();
			}

		});
	}

	/**
	 * Returns the rows as currently held, including any local removals, under result code 3103.
	 */
	private void saveAndReturn() {
		Intent intent = new Intent();
		List<Map<String, String>> dataList = getDataList();
		intent.putExtra("dataList", (Serializable) dataList);
		intent.putExtra("masterIdValue", getMasterIdValue());
		intent.putExtra("isUpdate", updated);
		GenericDetailListActivity.this.setResult(
				3103, intent);
		finish();
		ActivityTransitions.applyExit(GenericDetailListActivity.this);
	}

	/**
	 * Only the back key is consumed; for any other key the method returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			saveAndReturn();
			flag = true;
			break;
		}

		return flag;
	}

	/**
	 * Bind add listener.底部编辑按钮 根据true 和false 细节edit
	 */
	private void bindAddListener() {
		setEditClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays false until the privilege response contains a code ending in 3 with the
				// value true.
				if(!writePrivileges){
					ToastUtils.showToast(GenericDetailListActivity.this,
							LanguageManager.translate("noPrivilegeOperation"));
					return;
				}
				Intent intent = new Intent(GenericDetailListActivity.this,
						GenericDetailEditListActivity.class);
				intent.putExtra("entityName", getEntityName());
				intent.putExtra("masterEntityName", getMasterEntityName());
				intent.putExtra("masterIdName", getMasterIdName());
				intent.putExtra("masterIdValue", getMasterIdValue());
				intent.putExtra("pageStatus", "EDITPAGE");
				// isCopyQuote is not set, so the edit screen does not take its branch that appends
				// these rows.
				intent.putExtra("dataList", (Serializable) getDataList());
				intent.putExtra("privilegesMap", privilegesMap);
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(intent,
						9999);
			}
		});
	}

	/**
	 * Bind remove listener.
	 */
	private void bindRemoveListener() {
		// Removes locally only, with no server call: the first row whose id matches the item's id
		// without regard to case, after which the list is pushed back to the view.
		setItemRemoveListener(new ItemClickListener() {

			@Override
			public void onClick(View v, Map<String, String> item) {
				List<Map<String, String>> dataList = getDataList();
				int deletePos = 0;
				for (Map<String, String> dataItem : dataList) {
					if (dataItem.get(getIdFieldName()).equalsIgnoreCase(
							item.get(getIdFieldName()))) {
						dataList.remove(deletePos);
						break;
					}
					deletePos++;
				}

				updateDataList(dataList);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataAttr) {
		// Only a save on the edit screen returns 3104; the rows are then reloaded from the server
		// with the same filter. Any other result leaves the list as it is.
		if (resultCode == 3104) {
			String filter = String.format("$masterDetailId$='%s'",
					getMasterIdValue());
			loadList(getEntityName(), null, filter, null, null);
			updated = true;
		}
	}

	/**
	 * Load privileges.查询对应权限
	 */
	private void loadPrivileges() {
		// Privileges are checked on the master record, not on the detail entity.
		RequestParams params = new RequestParams();
		params.put("entityName", getMasterEntityName());
		params.put("objectId", getMasterIdValue());

		HttpUtils.post("mobileApp/checkGenericEntityPrivilegeOn", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						LogUtils.debug("AsyncHttpClient", responseBody);
						if (!JsonUtils.isSuccess(responseBody)) {// 数据请求不成功
							ToastUtils.showToast(
									GenericDetailListActivity.this,
									JsonUtils.parseErrorMessage(responseBody, ""));
						} else if (JsonUtils.isError(responseBody)) {// 返回操作出错
							ToastUtils.showToast(
									GenericDetailListActivity.this,
									JsonUtils.getError(responseBody));
						} else {
							// The response maps integer codes to booleans.
							TypeToken<Map<Integer, Boolean>> typeToken = new TypeToken<Map<Integer, Boolean>>() {
							};
							Map<Integer, Boolean> data = JsonUtils.parseWithType(responseBody,typeToken);
							Set<Integer> keySet = data.keySet();
							for(Integer key : keySet){
								// The last digit picks the privilege. Example: {21:true, 24:false}
								// sets create to true and delete to false. Codes ending in 0, 7, 8
								// or 9, and negative codes, whose remainder is negative, are
								// ignored. If two codes share a last digit, iteration order
								// decides which value is kept.
								switch (key%10) {
								case 1:
									createPrivileges = data.get(key);
									privilegesMap.put("createPrivileges",
											createPrivileges);
									break;
								case 2:
									// Code 2 is stored under its own "createNewPrivileges" key,
									// separate from code 1.
									createNewPrivileges = data.get(key);
									privilegesMap.put("createNewPrivileges",
											createNewPrivileges);
									break;
								case 3:
									writePrivileges = data.get(key);
									privilegesMap.put("writePrivileges",
											writePrivileges);
									break;
								case 4:
									deletePrivileges = data.get(key);
									privilegesMap.put("deletePrivileges",
											deletePrivileges);
									break;
								case 5:
									assignPrivileges = data.get(key);
									privilegesMap.put("assignPrivileges",
											assignPrivileges);
									break;
								case 6:
									sharePrivileges = data.get(key);
									privilegesMap.put("sharePrivileges",
											sharePrivileges);
									break;

								default:
									break;
								}
							}
						}

					}
				});
	}
}
