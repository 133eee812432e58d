/*
 * Edits the detail rows of one master record as a list of repeated section views. onCreate reads
 * the master keys, privileges, mapping data and any prefilled rows from the Intent, then hands a
 * listener to loadEditListLayout. That listener seeds the row list, builds one filled section view
 * per row, creates the adapter and binds the buttons. Saving posts the master id and every
 * collected row in one request and runs a follow-up only when the response is a success without an
 * error. Removing a row deletes it on the server first when its section has a recorded id, and
 * otherwise drops it locally.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.CustomizableEditListActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.adapter.ComputeFieldListener;
import com.velnorel.android.adapter.CustomizableEditListAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.SectionViewCreator;
import com.velnorel.android.layout.components.customizable.AttachmentComponent;
import com.velnorel.android.layout.components.customizable.BooleanComponent;
import com.velnorel.android.layout.components.customizable.LocationComponent;
import com.velnorel.android.layout.components.customizable.LookupComponent;
import com.velnorel.android.layout.components.customizable.MobileBaseLayoutComponent;
import com.velnorel.android.layout.components.customizable.PickListComponent;
import com.velnorel.android.layout.components.customizable.PictureComponent;
import com.velnorel.android.model.ID;
import com.velnorel.android.model.MappingDataJsonEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.ThrottledClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class GenericDetailEditListActivity.
 * 
 */
public class GenericDetailEditListActivity extends CustomizableEditListActivity {

	/**
	 * Sent as entityName when saving, and passed to the new-record screen by save-and-new.
	 */
	private String masterEntityName;
	/**
	 * With masterIdValue, this forms the single field posted as entityData on save.
	 */
	private String masterIdName;
	private String masterIdValue;
	private CustomizableEditListAdapter adapter;
	private ListView listView;
	/**
	 * Each inner list becomes one new row; only used when isCopyQuote is false.
	 */
	private ArrayList<ArrayList<MappingDataJsonEntity>> mappingDatas;
	/**
	 * When true and a non-empty dataList was passed, those rows are appended instead of building
	 * rows from mapping data.
	 */
	private boolean copyQuote;

	/**
	 * Replaced by the Intent extra in onCreate, which may leave it null; the remove listener
	 * checks deletePrivileges only when the map is non-null.
	 */
	private HashMap<String, Boolean> privilegesMap = new HashMap<String, Boolean>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velnorel.android.activity.CustomizableEditListActivity#onCreate(android
	 * .os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customizable_edit_list_activity);
		listView = (ListView) findViewById(R.id.customizable_edit_list_act_edit_listview);

		// Compared to "true" without regard to case, and only used when existing rows are shown,
		// to fill defaults into the first one.
		final String fillDefaultValueFlag = this.getIntent().getStringExtra(
				"fillDefaultValueFlag");
		final String entityName = this.getIntent().getStringExtra("entityName");
		masterEntityName = this.getIntent().getStringExtra("masterEntityName");
		masterIdName = this.getIntent().getStringExtra("masterIdName");
		masterIdValue = this.getIntent().getStringExtra("masterIdValue");
		privilegesMap = (HashMap<String, Boolean>) this.getIntent()
				.getSerializableExtra("privilegesMap");
		mappingDatas = (ArrayList<ArrayList<MappingDataJsonEntity>>) this
				.getIntent().getSerializableExtra("mappingDatas");
		copyQuote = this.getIntent().getBooleanExtra("isCopyQuote", false);
		final List<Map<String, String>> dataList = (List<Map<String, String>>) this
				.getIntent().getSerializableExtra("dataList");
		setPageStatus(this.getIntent().getStringExtra("pageStatus"));
		// Each call builds a fresh section view, and buildDetailViews calls it once per row.
		final SectionViewCreator creator = new SectionViewCreator() {

			@Override
			public ViewGroup createSectionView() {
				return buildSectionsView();
			}

		};
		final ViewClickListener listener = new ViewClickListener() {

			@Override
			public void onViewClick(View v) {
				// Decides whether row ids go into recordIds, which in turn decides whether removal
				// calls the server: copied, mapped and existing rows set it, the single blank row
				// does not.
				boolean isMapping = false;
				if (dataList != null && dataList.size() > 0 && copyQuote) {
					getDataList().addAll(dataList);
					isMapping = true;
				} else if (mappingDatas != null && mappingDatas.size() > 0
						&& !copyQuote) {
					// Defaults are filled first so mapped values override them. Example: destName
					// "status", destValue "A", destLabel "Active" gives
					// {"status-value":"A","status":"Active"}; with no label it gives
					// {"status":"A"}.
					for (ArrayList<MappingDataJsonEntity> mappingData : mappingDatas) {
						Map<String, String> data = new HashMap<String, String>();
						fillDefaultValues(data);
						for (MappingDataJsonEntity md : mappingData) {
							if (md.getDestLabel() == null) {
								data.put(md.getDestName(), md.getDestValue());
							} else {
								data.put(md.getDestName()+"-value",md.getDestValue());
								data.put(md.getDestName(),md.getDestLabel());
							}
						}
						getDataList().add(data);
					}
					isMapping = true;
				} else if (getDataList().size() <= 0) {
					// 在无数据时候 默认添加一条数据
					Map<String, String> emptyItem = new HashMap<String, String>();
					// This id is not recorded in recordIds because isMapping stays false, so
					// removing this row never calls the server.
					emptyItem.put(getIdFieldName(), ID.newID(0).toString());
					fillDefaultValues(emptyItem);
					getDataList().add(emptyItem);
					isMapping = false;
				} else {
					if ("true".equalsIgnoreCase(fillDefaultValueFlag)) {
						if (getDataList().size() > 0) {
							fillDefaultValues(getDataList().get(0));
						}
					}
					isMapping = true;
				}
				// buildDetailViews runs before the adapter exists, so every component already
				// holds its row's values when the list first draws.
				adapter = new CustomizableEditListAdapter(
						GenericDetailEditListActivity.this, getIdFieldName(),
						getDataList(), creator, getComponentsBySection(),
						buildDetailViews(getDataList(), getIdFieldName(),
								creator, isMapping));
				// Buttons are bound only after the adapter is assigned, because the add button
				// uses it.
				bindItemRemoveListener(adapter);
				listView.setAdapter(adapter);
				bindBackButton();
				bindAddButton();
				bindSaveButton();
				bindSaveAndNewButton();
			}
		};
		loadEditListLayout(entityName, masterIdValue,
				createComputeFieldListener(), listener);

	}

	/**
	 * Builds the detail views.
	 * 
	 * @param dataList
	 *            the data list
	 * @param idFieldName
	 *            the id field name
	 * @param creator
	 *            the creator
	 * @return the list
	 */
	private List<View> buildDetailViews(List<Map<String, String>> dataList,
			String idFieldName, SectionViewCreator creator, boolean isMapping) {
		// Views are built in data-list order, one per row, and each view's components are taken
		// from componentsBySection by the view's id.
		final List<View> views = new ArrayList<View>();
		for (Map<String, String> data : dataList) {
			View view = creator.createSectionView();
			views.add(view);
			if (isMapping) {
				// The remove listener later reads this map with the tag of the row's remove
				// button; an empty or null id there means local removal only.
				recordIds.put(view.getId(), data.get(idFieldName));
			}
			for (MobileBaseLayoutComponent mc : componentsBySection.get(view
					.getId())) {
				// A lookup keeps its display text under the field name and its id under the field
				// name plus "-value".
				if (mc instanceof LookupComponent) {
					((LookupComponent) mc).setValue(data.get(mc.getFieldName()));
					((LookupComponent) mc).setIdValue(data.get(mc
							.getFieldName() + "-value"));
					mc.setValueForDisplay(data.get(mc.getFieldName()));
				} else if (mc instanceof PickListComponent
						|| mc instanceof BooleanComponent) {
					// Here the stored value is under "-value" and the display text under the plain
					// field name, the reverse of the lookup case.
					mc.setValue(data.get(mc.getFieldName() + "-value"));
					mc.setValueForDisplay(data.get(mc.getFieldName()));// 细节显示

				} else if (mc instanceof PictureComponent) {
					String id = data.get(mc.getFieldName());
					// Empty or missing picture values leave the component untouched.
					if (id != null && !"".equals(id)) {
						((PictureComponent) mc).setValue(id);
						// The field holds ids joined by the bar pattern; each piece is passed to
						// setIdValue in order.
						String[] array=id.split(FileTransfer.barPattern);
						for(int i=0;i<array.length;i++){
							((PictureComponent) mc).setIdValue(array[i]);
						}
					}
				} else if (mc instanceof LocationComponent) {
					if (data.get(mc.getFieldName()) != null) {
						// The text before the first dollar-pattern delimiter becomes the input
						// value, while the whole string is kept as the value.
						String[] array = data.get(mc.getFieldName()).split(
								FileTransfer.dollarPattern);
						((LocationComponent) mc).setInputValue(array[0]);
						((LocationComponent) mc).setValue(data.get(mc
								.getFieldName()));
					}
				} else if(mc instanceof AttachmentComponent){
					String attachmentIds = data.get(mc.getFieldName());
					String masterDetailId = data.get(idFieldName);
					// Attachments get the row's own id alongside the attachment ids, and are
					// skipped when no ids are stored.
					if(attachmentIds != null  && !"".equals(attachmentIds) ){
					((AttachmentComponent) mc).setValue(attachmentIds);
					((AttachmentComponent)mc).setIdValue(masterDetailId,false);
					
					}
				}else {
					mc.setValue(data.get(mc.getFieldName()));
				}
			}
		}
		return views;
	}

	/**
	 * Creates the compute field listener.
	 * 
	 * @return the compute field listener
	 */
	private ComputeFieldListener createComputeFieldListener() {
		// On a change at a row position, collects that row's computed field names; when there are
		// any, posts the entity name, the row's non-computed values and those names, and writes
		// the returned map back into the same position. The position is captured, so a late
		// response still updates the row that triggered it.
		return new ComputeFieldListener() {

			@Override
			public void onDataChanged(final int position) {
				final List<String> computeFieldNames = getComputedFieldNames(position);

				if (computeFieldNames.size() > 0) {
					Map<String, String> data = getNonComputedValues(position,
							computeFieldNames);
					final RequestParams params = new RequestParams();
					params.put("entityName", getEntityName());
					params.put("entityData", JsonUtils.toJson(data));
					params.put("computeFields",
							JsonUtils.toJson(computeFieldNames));

					HttpUtils.post("mobileApp/evalComputeField", params,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String response) {
									LogUtils.debug("computeFields", response);
									// Results are applied only when the response is a success and
									// carries no error; other responses are just logged.
									if (JsonUtils.isSuccess(response)
											&& !JsonUtils.isError(response)) {
										Map<String, String> computedValues = JsonUtils
												.parseMap(response);
										setComponentValues(position,
												computedValues);
									}
								}
							});
				}

			}

		};
	}

	/**
	 * Binds the back button.
	 */
	private void bindBackButton() {
		final ImageView button = (ImageView) findViewById(R.id.customizable_edit_list_act_back_btn);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No result is set, so the caller receives Android's default cancelled result
					// and does not reload.
					finish();
					ActivityTransitions.applyExit(GenericDetailEditListActivity.this);
				}
			});
		}
	}

	/**
	 * Binds the Add button.
	 */
	private void bindAddButton() {
		final RelativeLayout button = (RelativeLayout) findViewById(R.id.customizable_edit_list_act_add_btn);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: with three rows, the new row lands at index 3, and both the list
					// selection and the adapter focus move there. It gets no recordIds entry, so
					// removing it stays local.
					Map<String, String> emptyItem = new HashMap<String, String>();
					emptyItem.put(getIdFieldName(), ID.newID(0).toString());

					fillDefaultValues(emptyItem);
					getDataList().add(emptyItem);
					adapter.setDataList(getDataList());
					listView.setSelection(getDataList().size() - 1);
					adapter.setFocusItem(getDataList().size() - 1);
				}
			});
		}
	}

	/**
	 * Bind save button.
	 */
	private void bindSaveButton() {
		final RelativeLayout button = (RelativeLayout) findViewById(R.id.customizable_edit_list_act_save_btn);
		if (button != null) {
			final Runnable r = new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("masterIdValue", masterIdValue);
					intent.putExtra("dataList",
							new ArrayList<Map<String, String>>());
					GenericDetailEditListActivity.this.setResult(
							3104, intent);
					finish();
					ActivityTransitions
							.applyExit(GenericDetailEditListActivity.this);
				}
			};

			// Save goes through ThrottledClickListener's onSingleClick, while save-and-new below
			// uses a plain click listener.
			button.setOnClickListener(new ThrottledClickListener() {

				@Override
				protected void onSingleClick(View v) {
					saveDetailData(r);
				}

			});
		}
	}

	/**
	 * Bind Save and new button.
	 */
	private void bindSaveAndNewButton() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.customizable_edit_list_act_saveAndNew_btn);
		if (button != null) {
			final Runnable r = new Runnable() {

				@Override
				public void run() {
					// Opens a new master record screen. FLAG_ACTIVITY_CLEAR_TOP closes activities
					// above an existing GenericActivity in the task. No result is set here, so the
					// detail list screen does not reload through code 3104.
					Intent intent = new Intent(GenericDetailEditListActivity.this, GenericActivity.class);
					intent.putExtra("entityName", masterEntityName);
					intent.putExtra("pageStatus", "NEWPAGE");
					intent.putExtra("createMainRecordFlag", "true");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					ActivityTransitions.applyExit(GenericDetailEditListActivity.this);
				}
			};

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveDetailData(r);
				}

			});
		}
	}

	/**
	 * Save detail data.
	 * 
	 * @param onUploadSuccess
	 *            the on upload success
	 */
	private void saveDetailData(final Runnable onUploadSuccess) {
		// Nothing is sent when validation fails.
		boolean valid = validateForm();
		if (valid) {
			final RequestParams params = new RequestParams();
			params.put("entityName", masterEntityName);
			Map<String, String> data = new HashMap<String, String>();
			data.put(masterIdName, masterIdValue);
			// entityData carries only the master id field, for example {masterIdName:
			// masterIdValue}; the variable is then reused for the detail rows.
			String entityData = JsonUtils.toJson(data);
			params.put("entityData", entityData);

			// collectFormData(false) gathers all rows from the sections, and they are posted
			// together as detailData.
			entityData = JsonUtils.toJson(collectFormData(false));
			params.put("detailData", entityData);
			HttpUtils.post("mobileApp/updateWithDetail", params,
					new WiseResponseHandler() {

						@Override
						public void onSuccess(String responseBody) {
							// A response that is not a success shows a generic failure text, a
							// success carrying an error shows the server message, and only the
							// remaining case shows success and runs the follow-up.
							if (!JsonUtils.isSuccess(responseBody)) {
								ToastUtils.showToast(
										GenericDetailEditListActivity.this,
										LanguageManager.translateWithFallback(
												"save", "fail"));

							} else if (JsonUtils.isError(responseBody)) {
								String error = JsonUtils.getError(responseBody);
								ToastUtils.showToast(
										GenericDetailEditListActivity.this,
										error);
							} else {
								ToastUtils
										.showToast(
												GenericDetailEditListActivity.this,
												LanguageManager
														.translateWithFallback(
																"save",
																"success"));
								onUploadSuccess.run();
							}
						}

					});
		}
	}

	/**
	 * Binds the item remove listener.
	 * 
	 * @param adapter
	 *            the adapter
	 */
	private void bindItemRemoveListener(
			final CustomizableEditListAdapter adapter) {
		adapter.setOnItemRemoveListener(new ItemClickListener() {

			@Override
			public void onClick(final View v, final Map<String, String> item) {
				// Removal is refused only when the map exists and deletePrivileges is false;
				// otherwise the user must confirm in a dialog first.
				if (privilegesMap != null
						&& !privilegesMap
								.get("deletePrivileges")) {
					ToastUtils.showToast(GenericDetailEditListActivity.this,
							LanguageManager.translate("noPrivilegeOperation"));
					return;
				}
				DialogUtils
						.showConfirmDialog(
								GenericDetailEditListActivity.this,
								LanguageManager.translate("confirmDelete"),
								null,
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(View view) {
										// The row position comes from the tag on the section's
										// remove button, not from the adapter.
										Integer position = (Integer) v
												.findViewById(
														R.id.customizable_edit_list_section_remove_btn)
												.getTag();

										// A recorded id means the row exists on the server, so it
										// is deleted there first and removed locally only after
										// that succeeds.
										if (!TextUtils.isEmpty(recordIds
												.get(position))) {
											deleteRemoteItem(
													recordIds.get(position),
													position, adapter, item);
										} else {
											removeItemFromList(position,
													adapter, item);
										}
									}
								}).show();
			}
		});

	}

	/**
	 * Remove item from list.
	 * 
	 * @param position
	 *            the position
	 * @param adapter
	 *            the adapter
	 * @param item
	 *            the item
	 */
	private void removeItemFromList(Integer position,
			CustomizableEditListAdapter adapter, Map<String, String> item) {
		// iloop is the row's index in the data list, used for the adapter, while position is the
		// section index, used for removeSection.
		int iloop = 0;
		// Rows are matched by id without regard to case, and only the first match is removed.
		// A row without an id can only match the item itself.
		for (Map<String, String> dataItem : getDataList()) {
			String dataId = dataItem.get(getIdFieldName());
			if (dataItem == item || (dataId != null && dataId.equalsIgnoreCase(
					item.get(getIdFieldName())))) {
				adapter.deleteDataItem(iloop);
				removeSection(position);
				break;
			}
			iloop++;
		}
	}

	/**
	 * Delete remote item.
	 * 
	 * @param selectId
	 *            the select id
	 * @param position
	 *            the position
	 * @param adapter
	 *            the adapter
	 * @param item
	 *            the item
	 */
	private void deleteRemoteItem(String selectId, final Integer position,
			final CustomizableEditListAdapter adapter,
			final Map<String, String> item) {
		// Posts only the recorded id as entityId. On failure a message is shown and the row stays
		// in place.
		RequestParams params = new RequestParams();
		params.put("entityId", selectId);

		HttpUtils.post("mobileApp/delete", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String responseBody) {
				if (!JsonUtils.isSuccess(responseBody)) {
					ToastUtils
							.showToast(
									GenericDetailEditListActivity.this,
									LanguageManager
											.translateWithFallback(
													"delete",
													"fail"));
				} else if (JsonUtils.isError(responseBody)) {
					ToastUtils.showToast(GenericDetailEditListActivity.this,
							JsonUtils.getError(responseBody));
				} else {
					removeItemFromList(position, adapter, item);
				}
			}

		});
	}
}
