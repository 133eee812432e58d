/*
 * Builds an editable list of detail rows inside a container, one row per data map, and renders
 * each row from a customizable layout of sections and cells into typed input components. Each row
 * gets a generated view id, and that id keys every per-row map (components, lookups, pictures,
 * attachments, photo buffers and record ids). Results from lookup, photo, file and location
 * screens come back through onActivityResult and are routed to the right component by that id and
 * the stored current field. Values are read back through getDetailData and validateRequiredFields,
 * and server calls handle computed fields, lookup cascades and deleting saved rows. Location
 * components live in static fields shared by all instances, so release drops this adapter's share
 * of them.
 */
package com.velnorel.android.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.popup.menu.listener.ItemClickListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.lookup.MultiLinkageLookupActivity;
import com.velnorel.android.layout.components.customizable.AttachmentComponent;
import com.velnorel.android.layout.components.customizable.BooleanComponent;
import com.velnorel.android.layout.components.customizable.Cell;
import com.velnorel.android.layout.components.customizable.CustomizableLayout;
import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;
import com.velnorel.android.layout.components.customizable.DatePickerComponent;
import com.velnorel.android.layout.components.customizable.LocationComponent;
import com.velnorel.android.layout.components.customizable.LookupComponent;
import com.velnorel.android.layout.components.customizable.MobileBaseLayoutComponent;
import com.velnorel.android.layout.components.customizable.MoneyComponent;
import com.velnorel.android.layout.components.customizable.MultiOptionComponent;
import com.velnorel.android.layout.components.customizable.NumberComponent;
import com.velnorel.android.layout.components.customizable.Option;
import com.velnorel.android.layout.components.customizable.PickListComponent;
import com.velnorel.android.layout.components.customizable.PictureComponent;
import com.velnorel.android.layout.components.customizable.TextAreaComponent;
import com.velnorel.android.layout.components.customizable.TextComponent;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.CustomizableLayoutJsonEntity;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.crm.lookup.CascadeItem;
import com.velnorel.android.model.crm.lookup.CascadeResultItem;
import com.velnorel.android.model.crm.lookup.LookupCascade;
import com.velnorel.android.model.generic.UpdatedFieldsEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LocationListener2;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.utils.ui.IdGenerator;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Extends nothing; it adds row views straight to the given container and keeps all row state in
 * maps keyed by each row's generated view id.
 */
public class DetailEditAdapter {

	/**
	 * Passed to most components and sent as the entity in cascade and compute requests and as
	 * "EntityName" to the lookup screen; Picture, Location and attachment components take the
	 * cell's entity instead.
	 */
	private String entityName;

	private Context context;
	/**
	 * Created on the constructing thread; used only to delay the tap check of lookup boxes by 200
	 * ms.
	 */
	private Handler handler;
	/**
	 * One map per row, and the position in this list equals the row's child index in the
	 * container. Keys are field names, with "-value" holding an id or stored value and "-dValue"
	 * holding display text.
	 */
	private List<Map<String, String>> dataList;
	/**
	 * Key in each row map that holds the saved record id read by getRecordId.
	 */
	private String idFieldName;

	/**
	 * Layout and fields are shared by every row; cells are matched to fields by entity and field
	 * name, ignoring case.
	 */
	private CustomizableLayout layout;
	private List<CustomizableLayoutField> fields;

	/**
	 * Stays null until the first addNewRow fills it through fillDefaultValues; after that it is
	 * reused for later rows. While it is null, isValueChanged treats every value as changed.
	 */
	private HashMap<String, String> defaultValues = null;

	private LinearLayout container;

	private LayoutInflater layoutInflater;

	/**
	 * A LinkedHashMap, so iteration follows row creation order; getRequiredFieldNames reads only
	 * the first entry, and getDetailData returns rows in this order.
	 */
	private LinkedHashMap<Integer, List<MobileBaseLayoutComponent>> componentsByLayoutId = new LinkedHashMap<Integer, List<MobileBaseLayoutComponent>>();

	/**
	 * Per-row maps from field name to component, used to find the component that an activity
	 * result or click belongs to.
	 */
	private Map<Integer, Map<String, LookupComponent>> lookupComponents = new HashMap<Integer, Map<String, LookupComponent>>();
	private Map<Integer, Map<String, PictureComponent>> pictureComponents = new HashMap<Integer, Map<String, PictureComponent>>();
	private Map<Integer, Map<String, AttachmentComponent>> attachmentComponents = new HashMap<Integer, Map<String, AttachmentComponent>>();

	/**
	 * Per row and field, the growing photo value text (keys joined with the bar separator) and the
	 * list of photo keys; seeded when the picture list or camera opens and extended after each
	 * upload.
	 */
	private Map<Integer, Map<String, StringBuffer>> photoBuffers = new HashMap<Integer, Map<String, StringBuffer>>();
	private Map<Integer, Map<String, ArrayList<String>>> photoLists = new HashMap<Integer, Map<String, ArrayList<String>>>();

	/**
	 * File uri of the last camera capture; onActivityResult reads it for request 7001 with
	 * RESULT_OK.
	 */
	private Uri photoUri;
	/**
	 * Target of the pending picture or attachment result; set just before the picture, camera or
	 * file screen starts, so only one such target is tracked at a time.
	 */
	private PictureComponent currentPictureComponent;
	private AttachmentComponent currentAttachmentComponent;

	/**
	 * One client per adapter; startLocation stops the old one before making a new one.
	 */
	private LocationClient locationClient = null;
	/**
	 * Labels of the photo source popup; the clicked position indexes this list.
	 */
	private ArrayList<String> photoOptions;

	/**
	 * Together with the current components, these name the row and field whose photo buffer and
	 * list addUploadedPhoto updates.
	 */
	private String currentFieldName;
	private Integer currentLayoutId;

	/**
	 * Assigned at the end of init, after the rows are built. So it is still null while the very
	 * first init builds rows and onLayoutLoaded is not called for them, but later rebuilds through
	 * reloadDataList and addNewRow see the listener that already exists.
	 */
	private DetailLookupListener linkageListener;

	/**
	 * One listener for all requests; startLocation tells it the row id and field before each start
	 * so the result can be written back to that component.
	 */
	private LocationListener2 locationListener = new LocationListener2("detailAdapter");

	/**
	 * 保存布局文件中详情控件 ID
	 */
	private ArrayList<Integer> layoutIds = new ArrayList<Integer>();

	/**
	 * Row index and field name that last got focus; createRowView asks the component with the same
	 * index and field to focus again, so focus comes back after the rows are rebuilt.
	 */
	private int focusedIndex = -1;
	private String focusedFieldName = "";

	/**
	 * Compared with "READONLYPAGE", "NEWPAGE" and "EDITPAGE" to choose read-only rules and how row
	 * data is bound.
	 */
	private String pageStatus;

	/**
	 * Row view id to saved record id; only ids that are non-empty and do not start with "000-" are
	 * stored, and getDetailData sends them as "id".
	 */
	private Map<Integer, String> recordIds = new HashMap<Integer, String>();

	/**
	 * Told which component to focus when validation or a required-field error points at it.
	 */
	private CustomizableLayoutActivity.ComponentFocusListener componentFocusListener;
	/**
	 * Sent as mainId with delete requests; stays empty until setMainId is called.
	 */
	private String mainRecordId = "";

	/**
	 * Rebuilt from scratch on each getRequiredFieldNames call.
	 */
	private StringBuffer requiredFieldsBuffer;
	/**
	 * Static, so shared by every adapter instance; updateLocationText writes the address into each
	 * component held here.
	 */
	private static List<LocationComponent> locationComponents = new ArrayList<LocationComponent>();
	/**
	 * The auto-locating components this instance added to the static list, so release removes only
	 * these.
	 */
	private List<LocationComponent> ownLocationComponents = new ArrayList<LocationComponent>();
	/**
	 * Set by each startLocation call; while true, updateLocationText writes nothing to any
	 * component.
	 */
	private static boolean locationAutoLocate = false;
	/**
	 * Static map from row id to field name to location component, shared across instances;
	 * updateLocationText looks up its target here.
	 */
	private static Map<Integer, Map<String, LocationComponent>> locationComponentMap = new HashMap<Integer, Map<String, LocationComponent>>();
	private String locationEntity;
	/**
	 * Static copies of the last edit text set up, the last address and the last coordinates as
	 * "longitude,latitude".
	 */
	private static EditText locationEditText;
	private static String locationAddress;
	private static String coordinates;

	/**
	 * Told which fields the server reports as updated after a detail record is deleted.
	 */
	private CustomizableLayoutActivity.UpdatedFieldsListener updateListener;

	/**
	 * Builds the rows at once through init, so the container must be ready. The context is later
	 * cast to Activity to start lookup, picture, camera and file screens, so it must be an
	 * Activity.
	 */
	public DetailEditAdapter(Context context, String pageStatus, String entityName,
			List<Map<String, String>> dataList, CustomizableLayoutJsonEntity entity, LinearLayout container,
			CustomizableLayoutActivity.ComponentFocusListener componentFocusListener) {
		this.context = context;
		this.pageStatus = pageStatus;
		this.layoutInflater = LayoutInflater.from(context);
		this.entityName = entityName;
		this.handler = new Handler();

		this.layout = entity.getLayout();
		this.fields = entity.getFields();
		this.idFieldName = entity.getIdFieldName();

		this.dataList = dataList;
		this.container = container;
		this.componentFocusListener = componentFocusListener;

		init();
	}

	/**
	 * Same as the main constructor, with the rows taken from the entity's own data list.
	 */
	public DetailEditAdapter(Context context, String pageStatus, String entityName, CustomizableLayoutJsonEntity entity,
			LinearLayout container, CustomizableLayoutActivity.ComponentFocusListener componentFocusListener) {
		this(context, pageStatus, entityName, entity.getDataList(), entity, container, componentFocusListener);
	}

	/**
	 * Does nothing but show a toast when the layout is invalid. Otherwise it adds one row view per
	 * data map in list order, then creates the linkage listener that drives lookup cascades.
	 */
	public void init() {
		if (!hasValidLayout()) {
			return;
		}

		// 添加数据
		if (this.dataList != null && getDataCount() > 0) {
			for (int i = 0; i < getDataCount(); i++) {
				View row = createRowView(i);
				container.addView(row);
			}
		}

		// Assigned after the rows are built, so on the first call addComponent finds it null and
		// does not fire onLayoutLoaded for these rows.
		this.linkageListener = new DetailLookupListener() {

			@Override
			public void onLookupSelected(LookupComponent component, Integer layoutId) {
				// Picking a lookup value first clears the lookups that depend on it, then applies
				// the cascade result for the picked id.
				requestCascade(layoutId, component.getIdValue(), component.getFieldName(), true, component);
			}

			@Override
			public void onLayoutLoaded(Integer layoutId) {
				// 加载每个 Layout 时，通知相应的 Lookup 控件重新加载
				for (MobileBaseLayoutComponent c : getComponentsByLayoutId().get(layoutId)) {
					if (c instanceof LookupComponent) {
						LookupComponent lc = (LookupComponent) c;
						if (!TextUtils.isEmpty(lc.getIdValue())) {
							applyCascadeResult(layoutId, lc.getIdValue(), lc.getFieldName(), lc);
						}
					}
				}
			}

		};
	}

	/**
	 * Invalid when there is no layout, no sections, or exactly one section with no rows; for
	 * example, two sections that both have no rows still count as valid. An invalid layout also
	 * shows the "noSetDetailLayout" toast.
	 */
	private boolean hasValidLayout() {
		boolean isValid = true;

		if ((layout == null) || (layout.getSections() == null) || (layout.getSections().size() == 0)
				|| (layout.getSections().size() == 1 && layout.getSections().get(0).getRows().size() == 0)) {
			isValid = false;
			ToastUtils.showToast(context, LanguageManager.translate("noSetDetailLayout"));
		}

		return isValid;
	}

	/**
	 * 重新加载数据
	 */
	/**
	 * Adds detail lines (backfilled from a mapping) after the present ones and rebuilds the rows.
	 */
	public void addDetailData(List<Map<String, String>> rows) {
		// Copies the current list before appending, so the caller's rows list is not changed; the
		// whole view is then rebuilt from the combined maps, and values show again only where they
		// are held in those maps.
		List<Map<String, String>> all = new ArrayList<Map<String, String>>(dataList);
		all.addAll(rows);
		reloadDataList(all);
	}

	/**
	 * Order matters: old row views are removed and the component maps cleared before init
	 * rebuilds, so no lookup finds components of the old rows. clearComponents also clears the
	 * static location map.
	 */
	public void reloadDataList(List<Map<String, String>> dataList) {

		this.dataList = dataList;
		this.container.removeAllViews();
		clearComponents();
		init();
	}

	/**
	 * Collects required field names from the first row only, because layoutIndex is 0 only for the
	 * first entry of the ordered map. Each name is written after a comma and the leading comma is
	 * cut off: required "name" and "qty" give ",name,qty", which returns "name,qty"; with none
	 * required it returns "".
	 */
	public String getRequiredFieldNames() {
		requiredFieldsBuffer = new StringBuffer();

		int layoutIndex = 0;
		for (List<MobileBaseLayoutComponent> layoutComponents : componentsByLayoutId.values()) {
			for (MobileBaseLayoutComponent layoutComponent : layoutComponents) {
				if (layoutIndex == 0) {
					if (layoutComponent.getRequired()) {

						requiredFieldsBuffer.append(",");
						requiredFieldsBuffer.append(layoutComponent.getFieldName());
					}
				}
			}
			layoutIndex++;
		}

		return !StringUtils2.isEmpty(requiredFieldsBuffer.toString()) ? requiredFieldsBuffer.substring(1) : "";
	}

	/**
	 * layoutKey must be the row id as decimal text, or parseInt throws; the Integer key is unboxed
	 * for the compare. Each component in that row with the given field name gets a "cannotBeEmpty"
	 * toast and is passed to the focus listener.
	 */
	public void showFieldRequiredError(String layoutKey, String fieldName) {

		for (Integer layoutId : componentsByLayoutId.keySet()) {
			if (layoutId == Integer.parseInt(layoutKey)) {
				for (MobileBaseLayoutComponent layoutComponent : componentsByLayoutId.get(layoutId)) {
					if (layoutComponent.getFieldName().equals(fieldName)) {

						ToastUtils.showToast(context,
								String.format(LanguageManager.translate("cannotBeEmpty"), layoutComponent.getDisplayLable()));

						if (componentFocusListener != null) {
							componentFocusListener.onFocus(layoutComponent);
						}
					}
				}
			}
		}
	}

	/**
	 * 校验输入的数据的正确性。
	 * 
	 * @return 如果校验通过，返回 true，否则返回 false。
	 */
	public boolean validateRequiredFields() {

		// Walks rows in creation order and stops at the first required component that is empty or
		// blank; for lookups the id is checked, not the shown text.
		for (List<MobileBaseLayoutComponent> layoutComponents : componentsByLayoutId.values()) {
			for (MobileBaseLayoutComponent layoutComponent : layoutComponents) {
				if (layoutComponent instanceof LookupComponent) {
					if (layoutComponent.getRequired()
							&& (((LookupComponent) layoutComponent).getIdValue() == null || "".equals(((LookupComponent) layoutComponent)
									.getIdValue().trim()))) {

						// Toast
						ToastUtils.showToast(context,
								String.format(LanguageManager.translate("cannotBeEmpty"), layoutComponent.getDisplayLable()));
						if (componentFocusListener != null) {
							componentFocusListener.onFocus(layoutComponent);
						}

						return false;
					}

				} else {
					if (layoutComponent.getRequired()
							&& (layoutComponent.getValue() == null || "".equals(layoutComponent.getValue().trim()))) {

						// Toast
						ToastUtils.showToast(context,
								String.format(LanguageManager.translate("cannotBeEmpty"), layoutComponent.getDisplayLable()));
						if (componentFocusListener != null) {
							componentFocusListener.onFocus(layoutComponent);
						}

						return false;
					}
				}

			}
		}

		return true;
	}

	/**
	 * 用于保存或更新
	 * 
	 * @param empty
	 *            为 true 时，允许包含空记录
	 * @return 需要保存的数据列表
	 */
	public List<Map<String, String>> getDetailData(boolean flatJson, boolean forSubmit, boolean empty) {

		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		for (Integer layoutId : componentsByLayoutId.keySet()) {
			List<MobileBaseLayoutComponent> layoutComponents = componentsByLayoutId.get(layoutId);

			Map<String, String> data = new HashMap<String, String>();

			// Once a field is found changed, later fields skip the comparison.
			boolean isChanged = false;
			for (MobileBaseLayoutComponent layoutComponent : layoutComponents) {
				if (layoutComponent instanceof LookupComponent) {
					LookupComponent lookupComponent = (LookupComponent) layoutComponent;

					if (!TextUtils.isEmpty(lookupComponent.getIdValue())) {
						data.put(layoutComponent.getFieldName(), lookupComponent.getIdValue());
					}

					data.put(layoutComponent.getFieldName() + "-value", lookupComponent.getIdValue());

					if ((flatJson || forSubmit)
							&& !(lookupComponent.getValueForDisplay() == null || "".equals(lookupComponent.getValueForDisplay()
									.trim()))) {
						data.put(layoutComponent.getFieldName() + "-dValue", lookupComponent.getValueForDisplay());
					}

					if (!isChanged)
						isChanged = isValueChanged(lookupComponent.getIdValue(), layoutComponent.getFieldName());

				} else if (layoutComponent instanceof PictureComponent) {
					PictureComponent pictureComponent = (PictureComponent) layoutComponent;
					data.put(pictureComponent.getFieldName(), pictureComponent.getIdValue());
					if ((flatJson || forSubmit)
							&& !(pictureComponent.getValueForDisplay() == null || "".equals(pictureComponent
									.getValueForDisplay().trim()))) {
						data.put(pictureComponent.getFieldName() + "-dValue", pictureComponent.getValueForDisplay());
					}

					if (!isChanged)
						isChanged = isValueChanged(pictureComponent.getIdValue(), layoutComponent.getFieldName());

				} else if (layoutComponent instanceof AttachmentComponent) {
					AttachmentComponent attachmentComponent = (AttachmentComponent) layoutComponent;
					data.put(attachmentComponent.getFieldName(), attachmentComponent.getInitAttachmentBuffter().toString());

					if ((flatJson || forSubmit)
							&& !(attachmentComponent.getValueForDisplay() == null || "".equals(attachmentComponent
									.getValueForDisplay().trim()))) {
						data.put(attachmentComponent.getFieldName() + "-dValue", attachmentComponent.getValueForDisplay());
					}

					if (!isChanged)
						isChanged = isValueChanged(attachmentComponent.getInitAttachmentBuffter().toString(),
								layoutComponent.getFieldName());

				} else {
					// Text and text-area values are URI-encoded unless the data is for submit,
					// where they are sent as typed.
					if (!forSubmit
							&& ((layoutComponent instanceof TextComponent) || (layoutComponent instanceof TextAreaComponent))) {
						data.put(layoutComponent.getFieldName(), Uri.encode(layoutComponent.getValue()));
					} else {
						data.put(layoutComponent.getFieldName(), layoutComponent.getValue());
					}

					if ((flatJson || forSubmit)
							&& !(layoutComponent.getValueForDisplay() == null || "".equals(layoutComponent
									.getValueForDisplay().trim()))) {
						data.put(layoutComponent.getFieldName() + "-dValue", layoutComponent.getValueForDisplay());
					}

					// For submit, a date picker's field holds its shown date text, which
					// overwrites the value put just above.
					if (forSubmit) {
						if (layoutComponent instanceof DatePickerComponent) {
							data.put(layoutComponent.getFieldName(),
									((DatePickerComponent) layoutComponent).getShowDateValue());
						}
					}

					// Picklist defaults are stored under "-value" by fillCellDefault, so the
					// comparison uses that key here.
					if (layoutComponent instanceof PickListComponent) {
						if (!isChanged)
							isChanged = isValueChanged(layoutComponent.getValue().toString(),
									layoutComponent.getFieldName() + "-value");
					} else {
						if (!isChanged)
							isChanged = isValueChanged(layoutComponent.getValue().toString(), layoutComponent.getFieldName());
					}
				}
			}

			// A saved row carries its record id; a new row carries its own view id as "id" only
			// when empty is true, and otherwise has no "id".
			String recordId = recordIds.get(layoutId);
			if (!TextUtils.isEmpty(recordId)) {
				data.put("id", recordId);
			} else {
				if (empty) {
					data.put("id", layoutId + "");
				}
			}

			// 如果没有值，并且是空值，则忽略返回
			if (isChanged || !TextUtils.isEmpty(recordId) || empty) {
				result.add(data);
			}
		}

		return result;
	}

	/**
	 * 与默认值比较判断字段是否改变；清空了有默认值的字段也算改变。
	 * 没有默认值记录时一律视为改变。
	 */
	private boolean isValueChanged(String newValue, String fieldName) {

		boolean isChanged = true;
		if (defaultValues != null) {
			if (TextUtils.isEmpty(newValue)) {
				isChanged = defaultValues.containsKey(fieldName);
			} else {
				isChanged = !(defaultValues.containsKey(fieldName) && newValue.equals(defaultValues.get(fieldName)));
			}
		}

		return isChanged;
	}

	/**
	 * 获取布局中的计算项的集合
	 * 
	 * @param layoutId
	 *            明细编号，关联表的唯一标识
	 * @return 计算项集合
	 */
	private List<String> getComputeFieldNames(int layoutId) {

		List<String> computeFieldNames = new ArrayList<String>();

		for (MobileBaseLayoutComponent layoutComponent : getComponentsByLayoutId().get(layoutId)) {
			CustomizableLayoutField customizableLayoutField = findFieldByName(fields, layoutComponent.getEntityName(),
					layoutComponent.getFieldName());

			if (customizableLayoutField != null && customizableLayoutField.isCompute())
				computeFieldNames.add(layoutComponent.getFieldName());
		}
		return computeFieldNames;
	}

	/**
	 * 获取布局中除计算项外的值。
	 * 
	 * @param layoutId
	 *            明细编号，关联表的唯一标识
	 * @return 去掉计算项的明细项
	 */
	private Map<String, String> getValuesExcluding(int layoutId, List<String> computeFieldNames) {
		Map<String, String> map = new HashMap<String, String>();

		for (MobileBaseLayoutComponent layoutComponent : getComponentsByLayoutId().get(layoutId)) {
			if (!computeFieldNames.contains(layoutComponent.getFieldName())) {
				if (layoutComponent instanceof LookupComponent) {
					LookupComponent lookupComponent = (LookupComponent) layoutComponent;
					map.put(layoutComponent.getFieldName(), lookupComponent.getIdValue());
				} else
					map.put(layoutComponent.getFieldName(), layoutComponent.getValue());

			}

		}

		return map;
	}

	/**
	 * 设置计算项的值。
	 * 
	 * @param layoutId
	 *            明细编号，关联表的唯一标识
	 * @param computeFieldValues
	 *            计算项字段
	 */
	private void setComponentValues(int layoutId, Map<String, String> computeFieldValues) {

		if (getComponentsByLayoutId() != null && getComponentsByLayoutId().get(layoutId) != null) {
			for (MobileBaseLayoutComponent layoutComponent : getComponentsByLayoutId().get(layoutId)) {
				if (computeFieldValues.containsKey(layoutComponent.getFieldName())) {
					layoutComponent.setValue(computeFieldValues.get(layoutComponent.getFieldName()));
				}
			}
		}
	}

	public String getEntityName() {
		return entityName;
	}

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, String>> dataList) {
		this.dataList = dataList;
	}

	public Map<Integer, List<MobileBaseLayoutComponent>> getComponentsByLayoutId() {
		return componentsByLayoutId;
	}

	/**
	 * 通过布局文件将关联的内容转为布局文件
	 * 
	 * @return 布局的根布局
	 */
	private ViewGroup createDetailRowView() {

		LinearLayout layoutResult = new LinearLayout(this.context);
		Integer layoutId = IdGenerator.nextId();

		layoutResult.setId(layoutId);
		layoutResult.setOrientation(LinearLayout.VERTICAL);
		layoutResult.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		View header = layoutInflater.inflate(R.layout.customizable_edit_list_section_header, null);
		layoutResult.addView(header);

		// 构建 layout
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		layoutIds.add(layoutId);

		final List<LinearLayout> sections = buildSectionViews(layoutId, false, true, true);
		for (int j = 0; j < sections.size(); j++) {
			layout.addView(sections.get(j));
		}

		layoutResult.addView(layout);

		return layoutResult;
	}

	/**
	 * One vertical block per layout section, in layout order, each built for the same row id.
	 */
	private List<LinearLayout> buildSectionViews(Integer layoutId, Boolean readOnly, Boolean allowInput,
			boolean isEditList) {

		List<LinearLayout> result = new ArrayList<LinearLayout>();

		List<CustomizableLayoutSection> sections = layout.getSections();
		for (int i = 0; i < sections.size(); i++) {
			CustomizableLayoutSection section = sections.get(i);

			result.add(buildSection(layoutId, section, fields, readOnly, allowInput, isEditList));
		}

		return result;
	}

	// 将内容转为布局中的每一小块内容
	private LinearLayout buildSection(Integer layoutId, CustomizableLayoutSection section,
			List<CustomizableLayoutField> fields, Boolean readOnly, Boolean allowInput, boolean isEditList) {

		LinearLayout layoutTable = new LinearLayout(this.context);
		layoutTable.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutTableParms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutTableParms.setMargins(0, 0, 0, 0);
		layoutTable.setPadding(0, 0, 0, 0);
		layoutTable.setLayoutParams(layoutTableParms);

		List<Cell> cells = section.obtainCells();

		for (int j = 0; j < cells.size(); j++) {
			Cell cell = cells.get(j);
			if (findField(fields, cell) != null) {
				boolean added = addComponent(layoutId, layoutTable, fields, cell, readOnly, allowInput);
				if (added) {
					// 加分割线
					addDivider(layoutTable);
				}
			}
		}

		return layoutTable;
	}

	private void addDivider(LinearLayout layoutTable) {

		TextView divider = new TextView(context);
		LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(dividerLayoutParams);
		divider.setBackgroundColor(0xFFDEDEDE);
		layoutTable.addView(divider);
	}

	/**
	 * Returns the first field whose entity and field name match the cell's, ignoring case, or null
	 * when none match.
	 */
	private CustomizableLayoutField findField(List<CustomizableLayoutField> fields, Cell cell) {
		CustomizableLayoutField fieldResult = null;
		for (CustomizableLayoutField field : fields) {
			if (field.getEntityName().equalsIgnoreCase(cell.getEntity())
					&& field.getFieldName().equalsIgnoreCase(cell.getName())) {
				fieldResult = field;
				break;
			}
		}
		return fieldResult;
	}

	/**
	 * Same match as findField, but by explicit entity and field names.
	 */
	private CustomizableLayoutField findFieldByName(List<CustomizableLayoutField> fields, String entityName,
			String fieldName) {
		CustomizableLayoutField fieldResult = null;
		for (CustomizableLayoutField field : fields) {
			if (field.getEntityName().equalsIgnoreCase(entityName)
					&& field.getFieldName().equalsIgnoreCase(fieldName)) {
				fieldResult = field;
				break;
			}
		}
		return fieldResult;
	}

	// 首次调用时计算并缓存默认值，之后直接复用缓存的默认值
	private void fillDefaultValues(Map<String, String> data) {

		// On later calls each cell copies its cached default, using its plain name if present and
		// otherwise its "-value" key.
		if (defaultValues != null) {
			for (CustomizableLayoutSection section : layout.getSections()) {
				List<Cell> cells = section.obtainCells();

				for (Cell cell : cells) {
					if (defaultValues.containsKey(cell.getName())) {
						data.put(cell.getName(), defaultValues.get(cell.getName()));
					} else {
						if (defaultValues.containsKey(cell.getName() + "-value")) {
							data.put(cell.getName() + "-value", defaultValues.get(cell.getName() + "-value"));
						}
					}
				}
			}

		} else {
			// The map is created before the loop so fillCellDefault can store each default into it
			// as well as into the row.
			defaultValues = new HashMap<String, String>();
			for (CustomizableLayoutSection section : layout.getSections()) {
				List<Cell> cells = section.obtainCells();
				for (Cell cell : cells) {
					fillCellDefault(cell, data);
				}
			}
		}
	}

	/**
	 * A picklist cell takes its first entry marked default, stores it under "-value" and returns,
	 * so the cell's own default text is not used. Other cells use their default text unless it is
	 * empty or "undefined".
	 */
	private void fillCellDefault(Cell cell, Map<String, String> data) {
		if ("picklist".equalsIgnoreCase(cell.getType())) {
			CustomizableLayoutField field = findField(fields, cell);
			for (PickListEntry entry : field.getListEntries()) {
				if (entry.isDefault()) {
					data.put(cell.getName() + "-value", String.valueOf(entry.getValue()));
					defaultValues.put(cell.getName() + "-value", String.valueOf(entry.getValue()));
					return;
				}
			}
		}

		String defaultValue = cell.getDefaultValue();
		if (!(StringUtils2.isEmpty(defaultValue) || "undefined".equals(defaultValue))) {
			if (cell.getType().equalsIgnoreCase("date") || cell.getType().equalsIgnoreCase("datetime")) {
				// "$NOW$" becomes the current time formatted to the cell length, from 1 for year
				// up to 6 for second; for other lengths it stays "$NOW$".
				if (defaultValue.equalsIgnoreCase("$NOW$")) {
					if (cell.getLength() == 1) {
						defaultValue = DateUtils2.formatYear(new Date());
					} else if (cell.getLength() == 2) {
						defaultValue = DateUtils2.formatMonth(new Date());
					} else if (cell.getLength() == 3) {
						defaultValue = DateUtils2.formatDay(new Date());
					} else if (cell.getLength() == 4) {
						defaultValue = DateUtils2.formatHour(new Date());
					} else if (cell.getLength() == 5) {
						defaultValue = DateUtils2.formatMinute(new Date());
					} else if (cell.getLength() == 6) {
						defaultValue = DateUtils2.formatSecond(new Date());
					}
				} else {
					// A fixed default is cut to the length's precision: 4, 7, 10, 13, 16 or 19
					// characters for lengths 1 to 6. For example, a length-3 cell keeps the first
					// 10 characters; shorter text is kept whole.
					if (cell.getLength() == 1) {
						if (defaultValue.length() > 4) {
							defaultValue = defaultValue.substring(0, 4);
						}
					} else if (cell.getLength() == 2) {
						if (defaultValue.length() > 7) {
							defaultValue = defaultValue.substring(0, 7);
						}
					} else if (cell.getLength() == 3) {
						if (defaultValue.length() > 10) {
							defaultValue = defaultValue.substring(0, 10);
						}
					} else if (cell.getLength() == 4) {
						if (defaultValue.length() > 13) {
							defaultValue = defaultValue.substring(0, 13);
						}
					} else if (cell.getLength() == 5) {
						if (defaultValue.length() > 16) {
							defaultValue = defaultValue.substring(0, 16);
						}
					} else if (cell.getLength() == 6) {
						if (defaultValue.length() > 19) {
							defaultValue = defaultValue.substring(0, 19);
						}
					}
				}
			}
			data.put(cell.getName(), defaultValue);
			defaultValues.put(cell.getName(), defaultValue);
		}
	}

	// 布局中够成组件
	private boolean addComponent(Integer layoutId, LinearLayout layoutTable, List<CustomizableLayoutField> fields,
			Cell cell, Boolean readOnly, Boolean allowInput) {

		CustomizableLayoutField field = findField(fields, cell);

		String fieldName = field.getFieldName();
		String fieldType = field.getFieldType();
		String displayLable = field.getDisplayLabel();

		boolean required = false;
		// A cell is required when its req text is non-blank.
		if (!(cell.getReq() == null || "".equals(cell.getReq().trim()))) {
			required = true;
		}
		boolean isReadOnly = readOnly;

		// A read-only page makes everything read-only. New and edit pages make a field read-only
		// when the cell cannot be created or updated, or when the cell or field is computed. Any
		// other status keeps the passed readOnly.
		if ("READONLYPAGE".equals(pageStatus)) {
			/*
			 * READONLY Status
			 */
			isReadOnly = true;

		} else if ("NEWPAGE".equals(pageStatus)) {
			/*
			 * NEW Status
			 */
			if (!cell.isCanCreate() || cell.isCompute() || field.isCompute()) {
				isReadOnly = true;
			}

		} else if ("EDITPAGE".equals(pageStatus)) {
			/*
			 * EDIT Status
			 */
			if (!cell.isCanUpdate() || cell.isCompute() || field.isCompute()) {
				isReadOnly = true;

			}
		}

		// Build Component
		MobileBaseLayoutComponent component = null;

		// Field types are matched ignoring case; a type with no branch leaves component null, so
		// nothing is added for that cell.
		if ("Text".equalsIgnoreCase(fieldType)) {

			component = new TextComponent(context, entityName, fieldName, displayLable, isReadOnly, required,
					cell.getDefaultValue());

		} else if ("phone".equalsIgnoreCase(fieldType) || "qq".equalsIgnoreCase(fieldType)
				|| "weibo".equalsIgnoreCase(fieldType) || "wechat".equalsIgnoreCase(fieldType)
				|| "url".equalsIgnoreCase(fieldType) || "email".equalsIgnoreCase(fieldType)) {

			component = new TextComponent(context, entityName, fieldName, displayLable, isReadOnly, required,
					cell.getDefaultValue());
		} else if ("TextArea".equalsIgnoreCase(fieldType)) {

			// A text area gets 3 rows when the cell gives none or a number below 1.
			int rows = cell.getRows() > 0 ? cell.getRows() : 3;
			component = new TextAreaComponent(context, entityName, fieldName, displayLable, rows, isReadOnly, required,
					cell.getDefaultValue());

		} else if ("Number".equalsIgnoreCase(fieldType)) {
			component = new NumberComponent(context, entityName, fieldName, displayLable, isReadOnly, required,
					cell.getDefaultValue());

			// Editable number, percent and money fields get a compute listener for this row, so a
			// change posts the row's values to have computed fields filled.
			if (!isReadOnly)
				component.setDataChangedListener(layoutId, getComputeListener());

		} else if ("percent".equalsIgnoreCase(fieldType)) {
			component = new NumberComponent(context, entityName, fieldName, displayLable, isReadOnly, required,
					cell.getDefaultValue());
			if (!isReadOnly)
				component.setDataChangedListener(layoutId, getComputeListener());

		} else if ("Money".equalsIgnoreCase(fieldType)) {

			component = new MoneyComponent(context, entityName, fieldName, displayLable, isReadOnly, required,
					cell.getDefaultValue());

			if (!isReadOnly)
				component.setDataChangedListener(layoutId, getComputeListener());

		} else if ("Multi".equalsIgnoreCase(fieldType)) {

			List<Option> optionItems = field.getOptionItems();
			component = new MultiOptionComponent(context, entityName, fieldName, displayLable, optionItems, isReadOnly,
					required, cell.getDefaultValue());
		} else if ("PickList".equalsIgnoreCase(fieldType)) {

			List<PickListEntry> listEntries = field.getListEntries();
			component = new PickListComponent(context, entityName, fieldName, displayLable, listEntries, isReadOnly,
					required, cell.getDefaultValue());

		} else if ("DatePicker".equalsIgnoreCase(fieldType)) {

			String entryFormat = field.getDateType();
			component = new DatePickerComponent(context, entityName, fieldName, displayLable, cell.getLength(),
					entryFormat, isReadOnly, required, cell.getDefaultValue(), pageStatus);

		} else if ("Bool".equalsIgnoreCase(fieldType) || "Boolean".equalsIgnoreCase(fieldType)) {

			component = new BooleanComponent(context, entityName, fieldName, displayLable, isReadOnly, required,
					cell.getDefaultValue());
		} else if ("Lookup".equalsIgnoreCase(fieldType)) {

			String lookupEntity = field.getLookupEntity();
			String lookupShowFields = field.getLookupShowFields();
			component = new LookupComponent(context, entityName, fieldName, displayLable, lookupEntity, lookupShowFields,
					isReadOnly, required, cell.getDefaultValue());

		} else if ("Picture".equalsIgnoreCase(fieldType)) {

			// Picture, location and attachment components take the cell's entity rather than the
			// adapter's entity name.
			component = new PictureComponent(context, cell.getEntity(), fieldName, displayLable, cell.getPictures(),
					cell.isAllowPhotograph(), cell.isAllowUpload(), isReadOnly, required, null, cell.getDefaultValue());

		} else if ("Location".equalsIgnoreCase(fieldType)) {

			component = new LocationComponent(context, cell.getEntity(), fieldName, displayLable, cell.isAutoLocation(),
					isReadOnly, required, cell.getDefaultValue());

		} else if ("attachment".equalsIgnoreCase(fieldType)) {

			component = new AttachmentComponent(context, cell.getEntity(), fieldName, displayLable,
					cell.isAllowUpload(), isReadOnly, required, null, cell.getDefaultValue());
		}

		if (component != null) {
			component.setLayoutCell(cell);
			component.setPageStatus(pageStatus);

			// Computed fields, and read-only fields on new or edit pages, show the
			// "autoCreateAfterSave" hint; every other component starts with an empty value.
			if (cell.isCompute() || field.isCompute()) {
				component.setHint(LanguageManager.translate("autoCreateAfterSave"));
			} else if (isReadOnly && ("NEWPAGE".equals(pageStatus) || "EDITPAGE".equals(pageStatus))) {
				component.setHint(LanguageManager.translate("autoCreateAfterSave"));
			} else {
				component.setValue("");
			}

			// The component is registered before the readability check, so a hidden cell still has
			// a component that getDetailData reads and validateRequiredFields checks.
			List<MobileBaseLayoutComponent> componentList = componentsByLayoutId.get(layoutId);
			if (componentList == null) {
				componentList = new ArrayList<MobileBaseLayoutComponent>();
				componentsByLayoutId.put(layoutId, componentList);
			}

			componentList.add(component);

			// A lookup starts with an empty id and is indexed by field name so its selection
			// result can find it.
			if ("Lookup".equalsIgnoreCase(fieldType)) {

				((LookupComponent) component).setIdValue("");

				Map<String, LookupComponent> variablesForLayout = lookupComponents.get(layoutId);
				if (variablesForLayout == null) {
					variablesForLayout = new HashMap<String, LookupComponent>();
					lookupComponents.put(layoutId, variablesForLayout);
				}

				variablesForLayout.put(fieldName, (LookupComponent) component);

				setupLookupTouch(layoutId, (LookupComponent) component, field.getFieldMapping());
			}

			else if ("Picture".equalsIgnoreCase(fieldType)) {
				Map<String, PictureComponent> pictureComponent = pictureComponents.get(layoutId);
				if (pictureComponent == null) {
					pictureComponent = new HashMap<String, PictureComponent>();
					pictureComponents.put(layoutId, pictureComponent);
				}

				pictureComponent.put(fieldName, (PictureComponent) component);

				setupPictureComponent(layoutId, (PictureComponent) component, cell.isAllowPhotograph(),
						cell.isAllowUpload());
			} else if ("Attachment".equalsIgnoreCase(fieldType)) {
				Map<String, AttachmentComponent> attachmentComponent = attachmentComponents.get(layoutId);
				if (attachmentComponent == null) {
					attachmentComponent = new HashMap<String, AttachmentComponent>();
					attachmentComponents.put(layoutId, attachmentComponent);
				}

				attachmentComponent.put(fieldName, (AttachmentComponent) component);

				setupAttachmentComponent(layoutId, (AttachmentComponent) component);

			} else if ("Location".equalsIgnoreCase(fieldType)) {
				// Location components go into the static map that updateLocationText uses to find
				// its target.
				Map<String, LocationComponent> locationComponent = locationComponentMap.get(layoutId);
				if (locationComponent == null) {
					locationComponent = new HashMap<String, LocationComponent>();
					locationComponentMap.put(layoutId, locationComponent);
				}

				locationComponent.put(fieldName, (LocationComponent) component);

				String[] addressParts = "".split(FileTransfer.dollarPattern);
				((LocationComponent) component).setInputValue(addressParts[0]);

				setupLocationComponent(layoutId, (LocationComponent) component, cell.isAutoLocation(), true);
			}

			// An unreadable cell is hidden on read-only pages, on new pages when it cannot be
			// created, and on edit pages when it cannot be updated.
			if (!cell.isReadable()) {
				if ("READONLYPAGE".equals(pageStatus)) {
					// 阅读界面隐藏不可读
					return false;
				} else if ("NEWPAGE".equals(pageStatus) && !cell.isCanCreate()) {
					// 编辑界面隐藏在字段中可创建不可读
					return false;
				} else if ("EDITPAGE".equals(pageStatus) && !cell.isCanUpdate()) {
					// 编辑界面隐藏在字段中可更新不可读
					return false;
				}
			}
			// 添加组件 View
			layoutTable.addView(component.getView());

			// Fired after every added component, so the row's lookups are checked again each time
			// the row grows.
			if (linkageListener != null) {
				linkageListener.onLayoutLoaded(layoutId);
			}
		}

		return true;
	}

	/**
	 * Read-only components get no handlers. An auto-locating component is added to the static and
	 * own lists and locates at once when deal is true, and its edit text cannot take focus. Any
	 * other component locates when its upload image is tapped.
	 */
	private void setupLocationComponent(final Integer layoutId, LocationComponent component, boolean autoLocate,
			boolean deal) {

		if (!component.getReadonly()) {
			final String fieldName = component.getFieldName();
			locationEntity = component.getLocationEntity();
			locationEditText = component.getEditText();
			TextView locationInputSaveField = component.getInputSaveField();
			ImageView locationUploadImg = component.getLocationUploadImg();

			if (autoLocate) {
				if (deal) {
					locationComponents.add(component);
					ownLocationComponents.add(component);
					startLocation(layoutId, false, fieldName);
				}
				locationEditText.setFocusable(false);
			} else {
				locationUploadImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startLocation(layoutId, false, fieldName);
					}
				});
			}
		}
	}

	/**
	 * Each call stops the previous LocationClient, then creates and starts a new one that requests
	 * GPS and all address fields in bd09ll coordinates. The listener is told which row and field
	 * should receive the result.
	 */
	public void startLocation(final Integer layoutId, boolean autoLocate, String fieldName) {

		// Stored in a static field, so the latest call on any adapter decides whether
		// updateLocationText writes results.
		locationAutoLocate = autoLocate;

		locationListener.setFieldName(fieldName);
		locationListener.setLayoutId(layoutId);

		// Stopping the old client first keeps results from a previous request from coming in after
		// the new one.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationClient = new LocationClient(context.getApplicationContext());
		// 声明LocationClient类
		locationClient.registerLocationListener(locationListener);
		// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setAddrType("all");// 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
		option.setScanSpan(500);// 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
		locationClient.setLocOption(option);

		locationClient.start();
		locationClient.requestLocation();

	}

	/**
	 * Static callback target for location results. It stores the address and "longitude,latitude".
	 * When not auto-locating and the address is non-empty, it writes the address to every
	 * component in the static list and to the target row's field; the target's save field then
	 * gets the address, the dollar separator and the coordinates.
	 */
	public static void updateLocationText(Integer layoutId, String fieldName, String addressText, String longitude,
			String latitude) {
		locationAddress = addressText;
		coordinates = longitude + "," + latitude;
		if (!locationAutoLocate) {

			if (!(addressText == null) && !addressText.equals("")) {

				for (int i = 0; i < locationComponents.size(); i++) {
					locationComponents.get(i).getEditText().setText(addressText);
					locationComponents.get(i).getInputSaveField().setText(addressText);

				}
				locationComponentMap.get(layoutId).get(fieldName).getEditText().setText(addressText);
				locationComponentMap.get(layoutId).get(fieldName).getInputSaveField().setText(addressText);

				if (!(longitude == "") && !(longitude == null) && !(latitude == "") && !(latitude == null)) {
					locationComponentMap.get(layoutId).get(fieldName).getInputSaveField()
							.setText(addressText + FileTransfer.dollarSeparator + coordinates);
				}

			}
		}
	}

	/**
	 * Only editable attachments get a handler; tapping the add image opens the file picker for
	 * this row and field.
	 */
	private void setupAttachmentComponent(final Integer layoutId, AttachmentComponent component) {
		if (!component.getReadonly()) {
			final String fieldName = component.getFieldName();
			String lookupEntity = component.getLookupEntity();
			component.getAttachmentAddImg()
					.setOnClickListener(new AttachmentClickListener(layoutId, fieldName, lookupEntity));
		}
	}

	/**
	 * Used as mainId when a saved detail record is deleted.
	 */
	public void setMainId(String mainId) {
		this.mainRecordId = mainId;
	}

	/**
	 * Only editable pictures get a handler; the click listener chooses the menu, the list or the
	 * camera from the two flags.
	 */
	private void setupPictureComponent(final Integer layoutId, PictureComponent component, boolean allowPhotograph,
			boolean allowUpload) {
		if (!component.getReadonly()) {
			final String fieldName = component.getFieldName();
			String lookupEntity = component.getLookupEntity();
			component.getPhotoAddImg().setOnClickListener(
					new PictureClickListener(layoutId, fieldName, lookupEntity, allowPhotograph, allowUpload));
		}
	}

	/**
	 * The clicked label is matched by its text, not its position, so the order of the two options
	 * does not decide the action.
	 */
	private void showPhotoSourceMenu(View view, final String fieldName, final Integer layoutId) {

		photoOptions = new ArrayList<String>();
		photoOptions.add(LanguageManager.translate("uploadMobilePhonePhotos"));
		photoOptions.add(LanguageManager.translate("takePictureAndUpload"));

		QuickActionPopup2.showListPopup(view.getContext(), view, photoOptions, null, new ItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View convertView, int position, long id) {
				String item = photoOptions.get(position);

				if (item.equals(LanguageManager.translate("uploadMobilePhonePhotos"))) {

					DetailEditAdapter.this.openPhotoList(fieldName, layoutId);

				} else if (item.equals(LanguageManager.translate("takePictureAndUpload"))) {

					DetailEditAdapter.this.openCamera(fieldName, layoutId);
				}
			}
		});
	}

	/**
	 * The target component, field and row are stored before the screen starts, because the result
	 * (result code 1004) carries none of them.
	 */
	private void openAttachmentPicker(String fieldName, Integer layoutId) {

		currentAttachmentComponent = attachmentComponents.get(layoutId).get(fieldName);
		// keep current state
		this.currentFieldName = fieldName;
		this.currentLayoutId = layoutId;

		Intent intent = new Intent(context, LocalFilesActivity.class);
		intent.putExtra("attachParam", "eventAttach");
		((Activity) context).startActivityForResult(intent, 7001);
		ActivityTransitions.applyOpenTransition((Activity) context);
	}

	private void openPhotoList(String fieldName, Integer layoutId) {

		currentPictureComponent = pictureComponents.get(layoutId).get(fieldName);

		// keep current state
		this.currentFieldName = fieldName;
		this.currentLayoutId = layoutId;

		String initPhotList = "";
		ArrayList<String> photoList = new ArrayList<String>();

		// An existing buffer for the field takes precedence over the component's initial photos.
		if (photoBuffers.containsKey(layoutId) && photoBuffers.get(layoutId).containsKey(fieldName)) {
			initPhotList = photoBuffers.get(layoutId).get(fieldName).toString();
		} else
			initPhotList = currentPictureComponent.getInitPhotoBuffer().toString();

		// The stored buffer for the field is replaced by a new buffer holding the same text, while
		// the stored list object is reused.
		StringBuffer photoBuffer = new StringBuffer().append(initPhotList);
		// The row's map is kept, so buffers of other picture fields in this row survive.
		if (!photoBuffers.containsKey(currentLayoutId))
			photoBuffers.put(currentLayoutId, new HashMap<String, StringBuffer>());
		photoBuffers.get(currentLayoutId).put(currentFieldName, photoBuffer);

		if (photoLists.containsKey(layoutId) && photoLists.get(layoutId).containsKey(fieldName)) {
			photoList = photoLists.get(layoutId).get(fieldName);
		} else
			photoList = currentPictureComponent.getInitPhotoList();

		if (!photoLists.containsKey(currentLayoutId))
			photoLists.put(currentLayoutId, new HashMap<String, ArrayList<String>>());
		photoLists.get(currentLayoutId).put(currentFieldName, photoList);

		// 进入图片列表
		Intent intent = new Intent();
		intent.setClass(context, EventImgFileListActivity.class);
		intent.putStringArrayListExtra("photolists", photoList);
		// The picture list screen gets the current keys and buffer text; its answer comes back
		// with result code 1112.
		intent.putExtra("photobuffer", initPhotList);
		((Activity) context).startActivityForResult(intent, 7001);
	}

	private void openCamera(String fieldName, Integer layoutId) {

		currentPictureComponent = pictureComponents.get(layoutId).get(fieldName);

		// keep current state
		this.currentFieldName = fieldName;
		this.currentLayoutId = layoutId;

		StringBuffer sb = new StringBuffer();
		ArrayList<String> photoList = new ArrayList<String>();
		// The camera path goes on from the buffer built by earlier uploads for this field, else
		// from the component's initial photos; the row's map is kept for its other fields.
		if (photoBuffers.containsKey(currentLayoutId) && photoBuffers.get(currentLayoutId).containsKey(currentFieldName)) {
			// Unlike the list path, the stored buffer object itself is kept, not a copy.
			sb = photoBuffers.get(currentLayoutId).get(currentFieldName);
		} else
			sb = currentPictureComponent.getInitPhotoBuffer();
		if (!photoBuffers.containsKey(currentLayoutId))
			photoBuffers.put(currentLayoutId, new HashMap<String, StringBuffer>());
		photoBuffers.get(currentLayoutId).put(currentFieldName, sb);

		if (photoLists.containsKey(currentLayoutId) && photoLists.get(currentLayoutId).containsKey(currentFieldName)) {
			photoList = photoLists.get(currentLayoutId).get(currentFieldName);
		} else
			photoList = currentPictureComponent.getInitPhotoList();
		if (!photoLists.containsKey(currentLayoutId))
			photoLists.put(currentLayoutId, new HashMap<String, ArrayList<String>>());
		photoLists.get(currentLayoutId).put(currentFieldName, photoList);

		ContentValues values = new ContentValues();
		// photoUri is set here and then replaced by the file uri of the new photo below, which is
		// the value onActivityResult reads.
		photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// 创建照片目录
		File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.getAbsolutePath()
				+ "/" + "WisPhoto" + "");
		if (!fileDir.isDirectory()) {
			fileDir.mkdirs();
		}

		// The file name carries the current time in milliseconds, giving each capture its own file
		// under the DCIM photo folder.
		File photo = new File(fileDir, "wis_" + System.currentTimeMillis() + ".jpg");
		photoUri = Uri.fromFile(photo);

		// 调取原生相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		// The camera writes to the uri made by FileTransfer.getFileUri, while photoUri keeps the
		// plain file uri used to read the path back.
		Uri cameraUri = FileTransfer.getFileUri(context, photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		((Activity) context).startActivityForResult(intent, 7001);
	}

	/**
	 * Read-only lookups get no handler; editable ones open the lookup screen through a touch
	 * listener that works out taps.
	 */
	private void setupLookupTouch(Integer layoutId, LookupComponent component, Map<String, String> fieldMapping) {
		if (!component.getReadonly()) {
			String fieldName = component.getFieldName();
			String lookupEntity = component.getLookupEntity();
			String lookupFields = component.getLookupShowFields();

			TextView lookupTouch = component.getLookupBox();

			lookupTouch.setOnTouchListener(new LookupTouchListener(component, layoutId, fieldName, lookupEntity,
					lookupFields, fieldMapping));
		}
	}

	/**
	 * Turns a touch into a tap: on down it records the position and checks again 200 ms later.
	 * Move events record the latest position. The check opens the lookup screen when the finger
	 * stayed within 5 px on both axes or no move came in. For example, a down at (100, 40) and a
	 * move to (102, 41) opens it, but a move to (100, 60) does not.
	 */
	class LookupTouchListener implements View.OnTouchListener {

		private float downX, downY, upX, upY;
		private boolean pressed;
		private Integer layoutId;
		private String fieldName;
		private String lookupEntity;
		private String lookupShowFields;
		private LookupComponent lookupComponent;
		private HashMap<String, String> fieldMapping;

		public LookupTouchListener(LookupComponent lookupComponent, Integer layoutId, String fieldName,
				String lookupEntity, String lookupShowFields, Map<String, String> fieldMapping) {
			this.layoutId = layoutId;
			this.fieldName = fieldName;
			this.lookupEntity = lookupEntity;
			this.lookupShowFields = lookupShowFields;
			this.lookupComponent = lookupComponent;
			this.fieldMapping = new HashMap<String, String>();
			// Copied into a HashMap so it can be put on the intent as a Serializable extra.
			this.fieldMapping.putAll(fieldMapping);
		}

		@Override
		public boolean onTouch(final View view, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				upX = 0;
				upY = 0;
				pressed = true;

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						synchronized (context) {
							if ((pressed && Math.abs(downX - upX) < 5 && Math.abs(downY - upY) < 5)
									|| (upX == 0 && upY == 0)) {

								pressed = false;

								// 触发等效于点击的事件
								try {
									Intent lookupIntent = new Intent();
									// "Subject" and "Area" lookups open the multi-linkage screen;
									// other entities open the list screen loaded by class name.
									if ("Subject".equals(lookupEntity) || "Area".equals(lookupEntity)) {
										lookupIntent.setClass(view.getContext(), MultiLinkageLookupActivity.class);
									} else {
										Class<?> lookupCls = Class
												.forName("com.velnorel.android.activity.crm.lookup.LookupEntityListActivity");
										lookupIntent.setClass(view.getContext(), lookupCls);
									}

									lookupIntent.putExtra("field", fieldName);
									// The row id goes out as text and comes back in
									// "editLayoutId", so the result can find this row.
									lookupIntent.putExtra("editLayoutId", String.valueOf(layoutId));
									lookupIntent.putExtra("lookupEntity", lookupEntity);
									lookupIntent.putExtra("lookupShowFields", lookupShowFields);
									lookupIntent.putExtra("fieldMapping", fieldMapping);
									lookupIntent.putExtra("relationField", lookupComponent.getRelationField());
									lookupIntent.putExtra("EntityName", entityName);
									((Activity) context).startActivityForResult(lookupIntent, 7001);

								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}, 200);
				break;

			case MotionEvent.ACTION_MOVE:
				upX = event.getX();
				upY = event.getY();
				break;
			}
			// Returns false so the view still handles the touch itself.
			return false;
		}
	}

	class PictureClickListener implements View.OnClickListener {

		private Integer layoutId;
		private String fieldName;
		private boolean allowPhotograph;
		private boolean allowUpload;

		public PictureClickListener(Integer layoutId, String fieldName, String lookupEntity, boolean allowPhotograph,
				boolean allowUpload) {
			this.fieldName = fieldName;
			this.layoutId = layoutId;
			this.allowUpload = allowUpload;
			this.allowPhotograph = allowPhotograph;
		}

		/**
		 * Both flags set shows the source menu, upload alone opens the list, photograph alone
		 * opens the camera, and neither does nothing.
		 */
		@Override
		public void onClick(View view) {

			if (allowPhotograph && allowUpload) {
				showPhotoSourceMenu(view, fieldName, layoutId);
			}

			if (allowPhotograph == false && allowUpload == true) {
				openPhotoList(fieldName, layoutId);

			}

			if (allowPhotograph == true && allowUpload == false) {
				openCamera(fieldName, layoutId);
			}
		}
	}

	class AttachmentClickListener implements View.OnClickListener {

		private Integer layoutId;
		private String fieldName;

		public AttachmentClickListener(Integer layoutId, String fieldName, String lookupEntity) {
			this.fieldName = fieldName;
			this.layoutId = layoutId;
		}

		@Override
		public void onClick(View view) {
			openAttachmentPicker(fieldName, layoutId);

		}
	}

	/**
	 * The owning screen must forward its results here. Result code 2001 is a lookup pick from any
	 * request, 7001 with RESULT_OK is a camera capture, 1112 is a picture list answer and 1004 is
	 * a chosen file. The 2001 check comes first, so a lookup result is never read as a camera
	 * result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 2001) {

			String field = data.getStringExtra("field");
			String lookupValue = data.getStringExtra("idValue");
			String lookupValueForDisplay = data.getStringExtra("fieldValue");
			Integer layoutId = Integer.valueOf(data.getStringExtra("editLayoutId"));

			LookupComponent component = lookupComponents.get(layoutId).get(field);

			component.setIdValue(lookupValue);
			component.setValue(lookupValueForDisplay);
			component.setValueForDisplay(lookupValueForDisplay);

			Log.i("LookupFieldIdValue", component.getLookupIdTextView().getText().toString());

			// The cascade starts before the backfill below, so dependent lookups are cleared
			// before mapped values are copied in.
			if (linkageListener != null) {
				linkageListener.onLookupSelected(component, layoutId);
			}

			// Mapped values from the picked record are copied into same-row components that have a
			// key for their field, using the same "-value" convention as row data.
			@SuppressWarnings("unchecked")
			HashMap<String, String> resultMap = (HashMap<String, String>) data.getSerializableExtra("backfillData");

			for (MobileBaseLayoutComponent c : componentsByLayoutId.get(layoutId)) {
				if (resultMap.containsKey(c.getFieldName())) {

					if (c instanceof LookupComponent) {
						((LookupComponent) c).setValue(resultMap.get(c.getFieldName()));
						((LookupComponent) c).setIdValue(resultMap.get(c.getFieldName() + "-value"));
						((LookupComponent) c).setValueForDisplay(resultMap.get(c.getFieldName()));

					} else if (c instanceof PickListComponent) {
						((PickListComponent) c).setValueForLabel(resultMap.get(c.getFieldName()));

					} else if (c instanceof BooleanComponent) {
						((BooleanComponent) c).setValue(resultMap.get(c.getFieldName() + "-value"));
						((BooleanComponent) c).setValueForDisplay(resultMap.get(c.getFieldName()));

					} else {
						c.setValue(resultMap.get(c.getFieldName()));
					}
				}
			}

		} else if (requestCode == 7001 && resultCode == Activity.RESULT_OK) {
			String path = "";
			// A file uri gives its path directly and the media scanner is told about it; any other
			// uri is queried and column 1 of the first row is read as the path.
			if ("file".equals(photoUri.getScheme())) {
				path = photoUri.getPath();
				// 通知相册添加图片
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
			} else {
				Cursor cursor = context.getContentResolver().query(photoUri, null, null, null, null);
				cursor.moveToFirst();
				path = cursor.getString(1);
			}

			if (path != null && !"".equals(path)) {
				File f = new File(path);
				// The size is taken from the original file before compression and passed as an
				// int.
				int size = Long.valueOf(f.length()).intValue();

				path = ImageUtils.saveCompressedImage(path, new File(path).getName());
				int tag = -1;
				uploadFile(path, "photo", true, size, tag);
			}

		} else if (resultCode == 1112) {
			ArrayList<String> photolists = data.getStringArrayListExtra("files");

			// A non-empty answer first clears the component's data source list. An existing local
			// file is compressed and uploaded; any other text is taken as keys already uploaded,
			// split on the bar separator and added as previews. Empty entries are skipped.
			if (photolists.size() > 0) {
				currentPictureComponent.setClearDataSourceList();
				currentPictureComponent.getPhotoShowLay().setVisibility(View.VISIBLE);
				for (String selected : photolists) {

					if (selected == null || "".equals(selected)) {
						continue;
					}

					if (new File(selected).exists()) {

						int size = Long.valueOf(new File(selected).length()).intValue();

						selected = ImageUtils.saveCompressedImage(selected, new File(selected).getName());
						int tag = -1;
						uploadFile(selected, "photo", true, size, tag);

					} else {

						if (!selected.endsWith(FileTransfer.barSeparator)) {
							String withSeparator = selected + FileTransfer.barSeparator;
						}

						if (selected.contains(FileTransfer.barSeparator)) {
							String[] list = selected.split(FileTransfer.barPattern);
							for (int i = 0; i < list.length; i++) {

								currentPictureComponent.addPhotoToContainer(currentPictureComponent.getDragPhotoLayout(),
										list[i], "fileUri");
							}

						} else {

							currentPictureComponent.addPhotoToContainer(currentPictureComponent.getDragPhotoLayout(),
									selected, "fileUri");

						}
					}
				}
			}
		} else if (resultCode == 1004) {

			String filePath = data.getStringExtra("filepath");

			if (filePath != null && !"".equals(filePath)) {

				// A path already in the attachment list is refused with a toast.
				if (this.currentAttachmentComponent.getInitAttachmentList().contains(filePath)) {
					ToastUtils.showToast(context, LanguageManager.translate("theAttachmentHasBeenUploadedTips"));
				} else {
					File selectedFile = new File(filePath);
					// Only files from 1 byte up to 52,428,799 bytes (below 50 × 1024 × 1024) are
					// added, as a local path with the size as text; an empty file and a larger
					// file each get their own toast.
					if (selectedFile.length() < 1024 * 1024 * 50) {
						if (selectedFile.length() >= 1) {

							int size = Long.valueOf(selectedFile.length()).intValue();
							this.currentAttachmentComponent.addAttachToContainer(filePath, size + "", "localFilePath");
						} else {
							ToastUtils.showToast(context, LanguageManager.translate("notUploadEmptyFile"));
						}
					} else {
						ToastUtils.showToast(context, LanguageManager.translate("uploadFileSizeMustNotExceed50M"));
					}
				}
			}
		}

	}

	/**
	 * The callbacks read currentPictureComponent when they run, not when the upload starts. A
	 * successful photo upload adds the key to the buffer and list and shows a preview; a failure
	 * hides the progress bar.
	 */
	private void uploadFile(final String path, final String type, boolean sendBroadcast, int size, int tag) {

		FileTransfer.uploadFile(context, path, new TransferSuccessListener() {
			@Override
			public void onSuccess(String fileName, String identityKey) {

				if (type.equals("photo")) {

					addUploadedPhoto(currentPictureComponent.getPhotoShowLay(), identityKey);

					// 增加拖动的收缩预览图
					currentPictureComponent.addPhotoToContainer(currentPictureComponent.getDragPhotoLayout(),
							identityKey, "fileUri");
				}

				ToastUtils.showToast(context, LanguageManager.translate("uploadSuccess"));
			}
		}, new TransferFailureListener() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				currentPictureComponent.getProgressBar().setVisibility(View.GONE);
				ToastUtils.showToast(context, LanguageManager.translate("uploadFail"));
			}
		}, new TransferProgressListener() {
			@Override
			public void onProgress(int currentBytes, int totalBytes) {
				// Integer percent: 512 of 2048 bytes gives 25.
				int progress = (currentBytes * 100) / totalBytes;
				setUploadProgress(progress, totalBytes);
			}
		}, sendBroadcast, size, tag);
	}

	/**
	 * An empty key is ignored. Otherwise a new buffer copies the stored text and appends the key
	 * and the bar separator, and the key is added to the stored list or to a new one. The
	 * component value becomes the whole buffer, and both are stored back for the field.
	 */
	private void addUploadedPhoto(LinearLayout photoShowLay, String identityKey) {
		if (identityKey == null || identityKey.equals("")) {
			return;
		} else {

			// 显示照片
			photoShowLay.setVisibility(View.VISIBLE);
			currentPictureComponent.getProgressBar().setVisibility(View.GONE);

			StringBuffer photoBuffer = new StringBuffer();
			ArrayList<String> photoList = new ArrayList<String>();

			if (photoBuffers.containsKey(currentLayoutId) && photoBuffers.get(currentLayoutId).containsKey(
					currentFieldName)) {

				photoBuffer.append(photoBuffers.get(currentLayoutId).get(currentFieldName));
				Log.i("TAG", "picture:---" + String.valueOf(photoBuffers.get(currentLayoutId).get(currentFieldName)));

			}

			// Example: a stored buffer of "k1" plus a separator, then upload "k2", gives "k1",
			// separator, "k2", separator.
			photoBuffer.append(identityKey + FileTransfer.barSeparator);

			if (photoLists.containsKey(currentLayoutId) && photoLists.get(currentLayoutId).containsKey(currentFieldName)) {

				photoList = photoLists.get(currentLayoutId).get(currentFieldName);
				Log.i("TAG", "photoList:---" + photoList.toString());
			}

			photoList.add(identityKey);
			currentPictureComponent.setValue(photoBuffer.toString());

			// The row's map is kept, so buffers and lists of other picture fields in this row
			// survive.
			if (!photoBuffers.containsKey(currentLayoutId))
				photoBuffers.put(currentLayoutId, new HashMap<String, StringBuffer>());
			photoBuffers.get(currentLayoutId).put(currentFieldName, photoBuffer);

			if (!photoLists.containsKey(currentLayoutId))
				photoLists.put(currentLayoutId, new HashMap<String, ArrayList<String>>());
			photoLists.get(currentLayoutId).put(currentFieldName, photoList);
		}
	}

	/**
	 * Compares the percent with the byte total passed in, so the bar is shown and moved only while
	 * the percent is below that total; with a total of 50 bytes, percents of 50 and above leave it
	 * unchanged.
	 */
	public void setUploadProgress(int progress, int size) {

		if (progress < size) {
			currentPictureComponent.getProgressBar().setMax(100);
			currentPictureComponent.getProgressBar().setVisibility(View.VISIBLE);
			currentPictureComponent.getProgressBar().setProgress(progress);
		}
	}

	/**
	 * Drops the row from the component, lookup, picture and static location maps so later lookups
	 * and getDetailData no longer see it.
	 */
	private void removeLayoutData(Integer layoutId) {
		componentsByLayoutId.remove(layoutId);
		lookupComponents.remove(layoutId);
		pictureComponents.remove(layoutId);
		locationComponentMap.remove(layoutId);
	}

	/**
	 * Stops the location client and drops this adapter's location components from the shared
	 * static list and map; the screen calls it when it is destroyed.
	 */
	public void release() {
		if (locationClient != null) {
			locationClient.stop();
		}
		locationComponents.removeAll(ownLocationComponents);
		for (Integer layoutId : layoutIds) {
			locationComponentMap.remove(layoutId);
		}
	}

	/**
	 * Also clears the static location map that other adapter instances share.
	 */
	private void clearComponents() {
		componentsByLayoutId.clear();
		lookupComponents.clear();
		pictureComponents.clear();
		locationComponentMap.clear();
	}

	/**
	 * Expects a non-null data list; init checks for null before calling it.
	 */
	public int getDataCount() {
		return dataList.size();
	}

	public String getRecordId(int index) {
		return dataList.get(index).get(idFieldName);
	}

	/**
	 * Builds the row view and marks it saved when its id is non-empty and does not start with
	 * "000-": "000-7" counts as new. It then sets the row number, wires removal, binds the row map
	 * into each component and restores focus.
	 */
	public View createRowView(final int index) {
		final View row = createDetailRowView();
		final String recordId = getRecordId(index);

		if (!StringUtils2.isEmpty(recordId) && !recordId.startsWith("000-")) {
			recordIds.put(row.getId(), recordId);
			row.setBackgroundResource(R.drawable.edit_list_old_item_border_shape);
		} else {
			row.setBackgroundResource(R.drawable.edit_list_new_item_border_shape);
		}

		final Map<String, String> data = dataList.get(index);
		/*
		 * Order Number
		 */
		TextView displayOrderTextView = (TextView) row
				.findViewById(R.id.customizable_edit_list_section_display_order_tv);
		displayOrderTextView.setText("#" + String.valueOf(index + 1));

		/*
		 * Remove btn
		 */
		final ImageView removeBtn = (ImageView) row.findViewById(R.id.customizable_edit_list_section_remove_btn);
		removeBtn.setTag(row.getId());
		removeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				DialogUtils.showConfirmDialog(context, LanguageManager.translate("confirmDelete"), null,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {

								// The index is read when the delete is confirmed, because earlier
								// removals move rows up.
								int rowIndex = container.indexOfChild(row);
								Integer layoutId = (Integer) removeBtn.getTag();

								// This check is only non-empty, so an id starting with "000-" also
								// goes to the server delete.
								if (!TextUtils.isEmpty(recordId)) {
									deleteDetailRecord(recordId, layoutId, rowIndex);
								} else {
									removeRow(layoutId, rowIndex);
								}
							}
						}).show();
			}
		});

		// Bind data
		for (MobileBaseLayoutComponent c : componentsByLayoutId.get(row.getId())) {

			// Remembers the row index and field that got focus so a rebuilt row can focus it
			// again.
			c.bindOnGetFocusListener(new MobileBaseLayoutComponent.OnGetFocusListener() {
				@Override
				public void onFocus(EditText et, String fieldName) {
					focusedIndex = index;
					focusedFieldName = fieldName;
				}
			});

			if (c instanceof LookupComponent) {

				// On a new page, lookup display text comes from "-dValue" when that is non-blank,
				// else from the plain field; the id comes from "-value".
				if ("NEWPAGE".equals(pageStatus) && (dataList != null && dataList.size() > 0)) {

					String showNameString = data.get(c.getFieldName() + "-dValue");
					if (showNameString == null || "".equals(showNameString.trim())) {
						((LookupComponent) c).setValue(data.get(c.getFieldName()));
						((LookupComponent) c).setValueForDisplay(data.get(c.getFieldName()));
					} else {
						((LookupComponent) c).setValue(showNameString);
						((LookupComponent) c).setValueForDisplay(showNameString);
					}

					((LookupComponent) c).setIdValue(data.get(c.getFieldName() + "-value"));
				} else {
					((LookupComponent) c).setValue(data.get(c.getFieldName()));
					((LookupComponent) c).setIdValue(data.get(c.getFieldName() + "-value"));
					((LookupComponent) c).setValueForDisplay(data.get(c.getFieldName()));
				}
			} else if (c instanceof PickListComponent || c instanceof BooleanComponent) {

				// On a new page, when "-dValue" exists it is the display and the plain key is the
				// value; otherwise, when the plain key exists, the value comes from "-value" and
				// the display from the plain key. Other pages always use "-value" for the value
				// and the plain key for the display.
				if ("NEWPAGE".equals(pageStatus) && (dataList != null && dataList.size() > 0)) {

					if (data.containsKey(c.getFieldName() + "-dValue")) {
						c.setValueForDisplay(data.get(c.getFieldName()
								+ "-dValue"));
						if (data.containsKey(c.getFieldName())) {
							c.setValue(data.get(c.getFieldName()));
						}

					} else {
						if (data.containsKey(c.getFieldName())) {
							c.setValue(data.get(c.getFieldName() + "-value"));
							c.setValueForDisplay(data.get(c.getFieldName()));
						}
					}

				} else {
					c.setValue(data.get(c.getFieldName() + "-value"));
					c.setValueForDisplay(data.get(c.getFieldName()));
				}

			} else if (c instanceof PictureComponent) {

				String value = data.get(c.getFieldName());

				if (value != null && !"".equals(value)) {

					((PictureComponent) c).setValue(value);

					// Each piece split on the bar separator is passed to setIdValue in turn.
					String[] list = value.split(FileTransfer.barPattern);
					for (int i = 0; i < list.length; i++) {
						((PictureComponent) c).setIdValue(list[i]);
					}
				}

			} else if (c instanceof LocationComponent) {

				String value = data.get(c.getFieldName());

				if (value != null && !"".equals(value)) {

					// The input shows only the text before the dollar separator, while the value
					// keeps the whole stored text with its coordinates.
					String[] addressArray = value.split(FileTransfer.dollarPattern);

					((LocationComponent) c).setInputValue(addressArray[0]);
					((LocationComponent) c).setValue(data.get(c.getFieldName()));
				}

			} else if (c instanceof AttachmentComponent) {

				String value = data.get(c.getFieldName());
				String idvalue = data.get(idFieldName);

				if (value != null && !"".equals(value)) {

					((AttachmentComponent) c).setValue(value);

					// On a new page the stored value is used as the attachment id; otherwise the
					// row's record id is passed with the flag false.
					if ("NEWPAGE".equals(pageStatus) && (dataList != null && dataList.size() > 0)) {

						((AttachmentComponent) c).setIdValue(value, true);

					} else {
						((AttachmentComponent) c).setIdValue(idvalue, false);
					}

				}

			} else {
				boolean isComputeField = false;
				// Matched by field name only, and the last match wins; computed fields keep their
				// hint instead of a stored value.
				for (CustomizableLayoutField layoutField : fields) {
					if (layoutField.getFieldName().equals(c.getFieldName())) {
						isComputeField = layoutField.isCompute();
					}
				}
				if (!isComputeField)
					c.setValue(data.get(c.getFieldName()));
			}
		}

		// Focus
		for (MobileBaseLayoutComponent c : componentsByLayoutId.get(row.getId())) {

			// Only the component whose row index and field name match the last focus asks for
			// focus.
			if (index == focusedIndex && c.getFieldName().equalsIgnoreCase(focusedFieldName)) {
				c.requestFocus();
			}
		}

		return row;
	}

	/**
	 * Add new row
	 */
	public void addNewRow() {
		if (!hasValidLayout()) {
			return;
		}

		// New rows start with the layout defaults; the first call also builds the cached defaults
		// used by isValueChanged.
		Map<String, String> newRowData = new HashMap<String, String>();
		fillDefaultValues(newRowData);

		getDataList().add(newRowData);
		setDataList(getDataList());

		// The row is built for the last index, which is the map just appended.
		container.addView(createRowView(getDataCount() - 1));
	}

	/**
	 * Remove row
	 */
	private void removeRow(Integer viewId, int index) {
		// The same index removes the map and the child view, which keeps the list and the
		// container aligned.
		dataList.remove(index);

		container.removeViewAt(index);
		removeLayoutData(viewId);

		refreshRowNumbers();

	}

	/**
	 * The row is removed only after a valid answer without error. An error shows the server
	 * message, and an invalid answer shows the delete-failed text with the row kept. Any "update"
	 * list in the answer is passed to the update listener first.
	 */
	private void deleteDetailRecord(String deleteId, final Integer layoutId, final int index) {
		/*
		 * 线上数据删除
		 */
		RequestParams params = new RequestParams();
		params.put("detailId", deleteId);
		params.put("mainId", mainRecordId);

		HttpUtils.post("mobileApp/deleteDetailRecord", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isValidResponse(response)) {

							if (JsonUtils.hasError(response)) {
								ToastUtils.showToast(context, JsonUtils.getError(response));

							} else {
								// updatedLayoutFields
								if (updateListener != null && JsonUtils.containsKey(response, "update")) {
									Map<String, List<UpdatedFieldsEntity>> logMap = JsonUtils
											.fromJson(
													response,
													new TypeToken<Map<String, List<UpdatedFieldsEntity>>>() {
													});

									if (logMap != null && logMap.size() > 0 && logMap.containsKey("update")) {
										List<UpdatedFieldsEntity> defaultUpdateFieldLayouts = logMap.get("update");

										updateListener.onFieldsUpdated(defaultUpdateFieldLayouts);
									}
								}

								/*
								 * remove view
								 */
								removeRow(layoutId, index);

							}

						} else {
							ToastUtils.showToast(context,
									LanguageManager.translateWithFallback("delete", "fail"));
						}

					}
				});

	}

	public void setUpdateListener(CustomizableLayoutActivity.UpdatedFieldsListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * Every child of the container must be a row with the order text view; numbers start at 1.
	 */
	private void refreshRowNumbers() {
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			TextView displayNumberTextView = (TextView) row
					.findViewById(R.id.customizable_edit_list_section_display_order_tv);
			displayNumberTextView.setText("#" + String.valueOf(i + 1));
		}
	}

	/**
	 * 计算项监听器
	 * 
	 * @return 计算项监听
	 */
	private ComputeFieldListener getComputeListener() {
		return new ComputeFieldListener() {
			@Override
			public void onDataChanged(final int layoutId) {
				// 获取布局中所有计算项字段
				List<String> computeFieldNames = getComputeFieldNames(layoutId);
				// 如果字段中没有计算项，就直接退出，不请求后台设置值
				if (computeFieldNames.size() <= 0)
					return;

				// 排除所有计算项
				Map<String, String> entityData = getValuesExcluding(layoutId, computeFieldNames);

				RequestParams params = new RequestParams();
				params.put("entityName", getEntityName());
				params.put("entityData", JsonUtils.toJson(entityData));
				params.put("computeFields", JsonUtils.toJson(computeFieldNames));

				HttpUtils.post("mobileApp/evalComputeField", params,
						new WiseResponseHandler() {

							@Override
							public void onSuccess(String response) {

								LogUtils.d("computeFields", response);

								if (!JsonUtils.isValidResponse(response)) {
									return;
								} else {
									if (JsonUtils.hasError(response)) {
										return;
									} else {
										Map<String, String> computevalues = JsonUtils.toStringMap(response);

										setComponentValues(layoutId, computevalues);
									}
								}
							}
						});
			}
		};
	}

	/**
	 * Posts the picked id, field and entity for the cascade. Each item flagged main clears the
	 * relation, value and id of its dependent lookup in this row and requests that lookup's own
	 * cascade with its old id, so clearing goes down the chain. When asked, the picked value is
	 * then applied, which posts the same request again.
	 */
	private void requestCascade(final Integer layoutId, final String value, final String field,
			final boolean applyCascadeResult, final LookupComponent component) {

		RequestParams params = new RequestParams();
		params.put("id", value);
		params.put("fieldName", field);
		params.put("entity", entityName);

		HttpUtils.post("mobileApp/getCascade", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						if (!JsonUtils.isValidResponse(response)) {
							ToastUtils.showToast(context, LanguageManager.translate("requestDataFailed"));
							return;

						} else {

							if (JsonUtils.hasError(response)) {

								ToastUtils.showToast(context, JsonUtils.getErrorMessage(response, ""));
								return;

							} else {
								Type listtype = new TypeToken<LookupCascade>() {
								}.getType();
								Gson gson = new Gson();
								LookupCascade LookupCascadeResp = gson.fromJson(response, listtype);

								List<CascadeItem> CascadeItemList = LookupCascadeResp.getCascade();
								if (CascadeItemList != null) {
									for (CascadeItem cascadeItem : CascadeItemList) {

										if (cascadeItem.isMain()) {
											// 主动联动

											for (MobileBaseLayoutComponent c : getComponentsByLayoutId().get(layoutId)) {
												if (cascadeItem.getAssociateField().equals(c.getFieldName())) {

													// The dependent field is cast to a lookup, so a
													// cascade may only name lookup fields.
													LookupComponent lookupComponent = (LookupComponent) c;
													String selfIdValue = lookupComponent.getIdValue();
													lookupComponent.setRelationField("");
													lookupComponent.setValue("");
													lookupComponent.setIdValue("");
													requestCascade(layoutId, selfIdValue, lookupComponent.getFieldName(),
															false, null);
												}
											}
										}
									}
								}

								if (applyCascadeResult) {
									applyCascadeResult(layoutId, value, field, component);
								}
							}
						}
					}
				});
	}

	/**
	 * Asks for the cascade of one lookup id. Associate items fill the main-field lookup with the
	 * first result's name and id; main items give the dependent lookup a relation filter built
	 * from this id and the picked value's text.
	 */
	private void applyCascadeResult(final Integer layoutId, final String value, String field,
			final LookupComponent component) {

		RequestParams params = new RequestParams();
		params.put("id", value);
		params.put("fieldName", field);
		params.put("entity", entityName);

		HttpUtils.post("mobileApp/getCascade", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						if (!JsonUtils.isValidResponse(response)) {
							ToastUtils.showToast(context, LanguageManager.translate("requestDataFailed"));
							return;

						} else {

							if (JsonUtils.hasError(response)) {

								ToastUtils.showToast(context, JsonUtils.getErrorMessage(response, ""));
								return;

							} else {
								Type listtype = new TypeToken<LookupCascade>() {
								}.getType();
								Gson gson = new Gson();
								LookupCascade LookupCascadeResp = gson.fromJson(response, listtype);

								List<CascadeItem> CascadeItemList = LookupCascadeResp.getCascade();
								if (CascadeItemList != null) {
									for (CascadeItem cascadeItem : CascadeItemList) {

										if (cascadeItem.isAssociate()) {
											// 被动联动

											for (MobileBaseLayoutComponent c : getComponentsByLayoutId().get(layoutId)) {
												if (cascadeItem.getMainField().equals(c.getFieldName())) {
													LookupComponent lookupComponent = (LookupComponent) c;
													final List<CascadeResultItem> resultList = cascadeItem.getResult();
													if (!resultList.isEmpty()) {
														String name = resultList.get(0).getName();
														String idNew = resultList.get(0).getId();
														lookupComponent.setValue(name);

														// Parsed as (id changed and current id non-null) or
														// no relation filter; only then is the new id set
														// and its own cascade applied, which repeats down
														// the chain.
														if (!idNew.equals(lookupComponent.getIdValue())
																&& !(lookupComponent.getIdValue() == null)
																|| TextUtils.isEmpty(lookupComponent.getRelationField())) {
															lookupComponent.setIdValue(idNew);
															applyCascadeResult(layoutId, lookupComponent.getIdValue(),
																	lookupComponent.getFieldName(), lookupComponent);
														}
													}
													break;
												} else {
													continue;
												}
											}
										} else if (cascadeItem.isMain()) {

											for (MobileBaseLayoutComponent c : getComponentsByLayoutId().get(layoutId)) {
												if (cascadeItem.getAssociateField().equals(c.getFieldName())) {
													LookupComponent lookupComponent = (LookupComponent) c;
													// Example: relation field "cityId", id "42" and
													// shown value "North" give the filter "cityId='42'"
													// and the shown form "cityId='North'".
													lookupComponent.setRelationField(cascadeItem.getRelationField() + "="
															+ "'" + value + "'");
													lookupComponent.setRelationFieldShow(cascadeItem.getRelationField()
															+ "=" + "'" + component.getValue() + "'");
													break;
												} else {
													continue;
												}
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
	 * Called by onActivityResult after a lookup pick, and by addComponent each time a row gains a
	 * component.
	 */
	public interface DetailLookupListener {

		public void onLookupSelected(LookupComponent component, Integer layoutId);

		public void onLayoutLoaded(Integer layoutId);
	}
}
