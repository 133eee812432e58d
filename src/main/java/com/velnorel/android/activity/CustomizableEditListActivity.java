/*
 * Builds an editable, repeatable form for one entity from a layout supplied by the server. A load
 * method posts the entity name, stores the returned layout, field definitions and record data,
 * then calls the caller's build callback, where buildSectionsView can create one row per record.
 * Each row gets a generated integer id, and that id keys every per-section map, so validation,
 * data collection, computed fields and picker results can find that row's components. Lookup,
 * picture, attachment and location components open other activities, the camera or the location
 * client. onActivityResult routes their results back through the current* fields set just before
 * each launch, while location state sits in static fields shared by every instance.
 */
package com.velnorel.android.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.popup.menu.listener.ItemClickListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.lookup.MultiLinkageLookupActivity;
import com.velnorel.android.adapter.ComputeFieldListener;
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
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LocationListener2;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Subclasses must run loadEditListLayout or loadSingleRecordLayout first. buildSectionsView,
 * fillDefaultValues and the lookup touch handler all rely on layout, layoutFields and handler, and
 * only the load callbacks assign those.
 */
public class CustomizableEditListActivity extends BaseActivity {

	/**
	 * Holds the last address and the "latitude,longitude" text passed to updateLocationDisplay.
	 * Both are static, so they are written even when the display update is skipped and every
	 * instance sees them.
	 */
	private static String locationCoordinates, locationAddress;
	protected CustomizableLayout layout;
	private List<CustomizableLayoutField> layoutFields;

	/**
	 * addCellComponent compares pageStatus with READONLYPAGE, NEWPAGE and EDITPAGE. Any other
	 * value, including null, leaves each cell's access as passed in, so the status must be set
	 * before sections are built.
	 */
	private String entityName, pageStatus, idFieldName;

	/**
	 * Static references to the widgets of the most recently bound editable location component;
	 * each bindLocationComponent call overwrites them.
	 */
	private static EditText locationEditText;
	private static TextView locationInputSaveField;
	public static final LinearLayout.LayoutParams weightFiveLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 5.0f);
	public static final LinearLayout.LayoutParams weightTwoLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2.0f);

	/**
	 * At most one location client is kept: startLocation stops the previous one before creating
	 * another, and onDestroy stops the last.
	 */
	private LocationClient mLocClient;
	private String locationEntity;
	/**
	 * Auto-locating components from every instance of this activity share this static list.
	 * ownLocationComponents holds only this instance's, so onDestroy can remove its own entries
	 * and leave the others.
	 */
	private static List<LocationComponent> locationComponents = new ArrayList<LocationComponent>();
	private List<LocationComponent> ownLocationComponents = new ArrayList<LocationComponent>();
	/**
	 * Mirrors the needFillValue argument of the latest startLocation call. When it is true,
	 * updateLocationDisplay stores the address but changes no widget.
	 */
	private static boolean autoLocation = false;
	/**
	 * Static map from section id to field name to location component, which the static
	 * updateLocationDisplay uses to find its target; removeSection and onDestroy drop entries by
	 * section id.
	 */
	protected static Map<Integer, Map<String, LocationComponent>> locationComponentMap = new HashMap<Integer, Map<String, LocationComponent>>();
	/**
	 * Every id produced by buildSectionsView is appended here; nothing in this class removes ids
	 * from this static list.
	 */
	protected static ArrayList<Integer> sectionIds = new ArrayList<Integer>();

	public String getEntityName() {
		return this.entityName;
	}

	public void setPageStatus(String pageStatus) {
		this.pageStatus = pageStatus;
	}

	public String getIdFieldName() {
		return this.idFieldName;
	}

	/**
	 * Record rows from the last load: the server's list for the edit-list load, or a one-element
	 * list wrapping the single record.
	 */
	private List<Map<String, String>> dataList;

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	/**
	 * Maps each section id to that section's components in build order. Validation, collection and
	 * computed-field lookups all read from it, and it also holds components whose cells are hidden
	 * by read rights.
	 */
	protected Map<Integer, List<MobileBaseLayoutComponent>> componentsBySection = new HashMap<Integer, List<MobileBaseLayoutComponent>>();

	/**
	 * Per-section maps keyed by field name, so picker results that carry a section id and a field
	 * name reach the right component.
	 */
	protected Map<Integer, Map<String, LookupComponent>> lookupComponents = new HashMap<Integer, Map<String, LookupComponent>>();
	protected Map<Integer, Map<String, PictureComponent>> pictureComponents = new HashMap<Integer, Map<String, PictureComponent>>();
	protected Map<Integer, Map<String, AttachmentComponent>> attachmentComponents = new HashMap<Integer, Map<String, AttachmentComponent>>();
	/**
	 * Server record id per section; collectFormData adds it as "id" when non-empty, and this class
	 * only reads it.
	 */
	protected Map<Integer, String> recordIds = new HashMap<Integer, String>();

	public Map<Integer, List<MobileBaseLayoutComponent>> getComponentsBySection() {
		return componentsBySection;
	}

	/**
	 * Optional listener that receives the component that failed validation, so that component can
	 * be focused.
	 */
	private CustomizableLayoutActivity.ComponentFocusListener validationListener;
	/**
	 * Set by the load callbacks before the build callback runs, so numeric components created
	 * during the build receive it.
	 */
	private ComputeFieldListener dataChangedListener = null;

	protected void setValidationListener(CustomizableLayoutActivity.ComponentFocusListener listener) {
		validationListener = listener;
	}

	/*
	 * checks that every required component has a value
	 */
	protected boolean validateForm() {
		// Sections are scanned in HashMap order, which is not defined, so with several invalid
		// rows the one reported can vary. A null or whitespace-only value counts as empty. The
		// first empty required component gets a toast naming its label and is passed to the
		// validation listener, and the scan stops with false.
		Iterator<List<MobileBaseLayoutComponent>> iterator = componentsBySection
				.values().iterator();
		while (iterator.hasNext()) {
			List<MobileBaseLayoutComponent> components = iterator.next();
			for (final MobileBaseLayoutComponent component : components) {

				// Lookups are judged by their hidden id rather than the shown text, so a lookup
				// that shows text but has no picked record still fails.
				if (component instanceof LookupComponent) {
					LookupComponent lookupComponent = (LookupComponent) component;

					if (component.getRequired()
							&& (lookupComponent.getIdValue() == null || ""
									.equals(lookupComponent.getIdValue()
											.trim()))) {
						ToastUtils.showToast(
								this,
								String.format(
										LanguageManager
												.translate("cannotBeEmpty"),
										component.getDisplayLable()));
						if (validationListener != null) {
							validationListener.onFocus(component);
						}
						return false;
					}

				} else {
					if (component.getRequired()
							&& (component.getValue() == null || ""
									.equals(component.getValue().trim()))) {
						ToastUtils.showToast(
								this,
								String.format(
										LanguageManager
												.translate("cannotBeEmpty"),
										component.getDisplayLable()));
						if (validationListener != null) {
							validationListener.onFocus(component);
						}
						return false;
					}
				}

			}
		}

		return true;
	}

	/**
	 * Produces one map per section, in keySet order. Lookups store their id under both the field
	 * name and "name-value", pictures store their id value and attachments store their buffer
	 * text. Text and text-area values are URI-encoded, and other types store getValue unchanged.
	 * With processDisplay, each non-blank display value is added under "name-dValue". For example,
	 * a text field holding "a b" is sent as "a%20b".
	 */
	protected List<Map<String, String>> collectFormData(boolean processDisplay) {
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		for (Integer layoutId : componentsBySection.keySet()) {
			List<MobileBaseLayoutComponent> components = componentsBySection
					.get(layoutId);
			Map<String, String> data = new HashMap<String, String>();
			for (MobileBaseLayoutComponent component : components) {

				if (component instanceof LookupComponent) {
					LookupComponent lookupComponent = (LookupComponent) component;
					data.put(component.getFieldName(),
							lookupComponent.getIdValue());
					data.put(component.getFieldName() + "-value",
							lookupComponent.getIdValue());
					if (processDisplay
							&& (lookupComponent.getValueForDisplay() != null && !""
									.equals(lookupComponent.getValueForDisplay()
											.trim()))) {
						data.put(component.getFieldName() + "-dValue",
								lookupComponent.getValueForDisplay());
					}
				} else if (component instanceof PictureComponent) {
					PictureComponent pictruePictureComponent = (PictureComponent) component;
					data.put(component.getFieldName(),
							pictruePictureComponent.getIdValue());
					if (processDisplay
							&& (pictruePictureComponent.getValueForDisplay() != null && !""
									.equals(pictruePictureComponent
											.getValueForDisplay().trim()))) {
						data.put(component.getFieldName() + "-dValue",
								pictruePictureComponent.getValueForDisplay());
					}
				} else if (component instanceof AttachmentComponent) {
					AttachmentComponent attachmentComponent = (AttachmentComponent) component;
					data.put(component.getFieldName(), attachmentComponent
							.getInitAttachmentBuffter().toString());
					if (processDisplay
							&& (attachmentComponent.getValueForDisplay() != null && !""
									.equals(attachmentComponent
											.getValueForDisplay().trim()))) {
						data.put(component.getFieldName() + "-dValue",
								attachmentComponent.getValueForDisplay());
					}
				} else if (component instanceof TextComponent
						|| component instanceof TextAreaComponent) {
					data.put(component.getFieldName(),
							Uri.encode(component.getValue()));
					if (processDisplay
							&& (component.getValueForDisplay() != null && !""
									.equals(component.getValueForDisplay()
											.trim()))) {
						data.put(component.getFieldName() + "-dValue",
								component.getValueForDisplay());
					}
				} else {
					data.put(component.getFieldName(), component.getValue());
					if (processDisplay
							&& (component.getValueForDisplay() != null && !""
									.equals(component.getValueForDisplay()
											.trim()))) {
						data.put(component.getFieldName() + "-dValue",
								component.getValueForDisplay());
					}
				}
			}

			// put the id if there is one
			String id = recordIds.get(layoutId);
			// TextUtils.isEmpty treats null and "" alike, so a section without a stored record id
			// is sent without an "id" key.
			if (!TextUtils.isEmpty(id)) {
				data.put("id", id);
			}

			dataList.add(data);
		}
		return dataList;
	}

	/**
	 * Matches each component of the section against layoutFields by entity and field name,
	 * ignoring case, and keeps those whose field is marked compute. The section must already be
	 * registered in componentsBySection.
	 */
	protected List<String> getComputedFieldNames(int layoutId) {
		List<String> computedFieldNames = new ArrayList<String>();
		List<MobileBaseLayoutComponent> currentComponents = getComponentsBySection()
				.get(layoutId);
		for (MobileBaseLayoutComponent item : currentComponents) {
			CustomizableLayoutField field = findField(layoutFields,
					item.getEntityName(), item.getFieldName());
			if (field != null && field.isCompute()) {
				computedFieldNames.add(item.getFieldName());
			}
		}
		return computedFieldNames;
	}

	/**
	 * collect non-computed fields and their values
	 */
	protected Map<String, String> getNonComputedValues(int layoutId,
			List<String> computedFieldNames) {
		// Lookups contribute their id rather than their display text, the same value
		// collectFormData sends for them.
		Map<String, String> nonComputedValues = new HashMap<String, String>();
		List<MobileBaseLayoutComponent> currentComponents = getComponentsBySection()
				.get(layoutId);
		for (MobileBaseLayoutComponent item : currentComponents) {
			if (!computedFieldNames.contains(item.getFieldName())) {

				if (item instanceof LookupComponent) {
					LookupComponent lookupComponent = (LookupComponent) item;
					nonComputedValues.put(item.getFieldName(),
							lookupComponent.getIdValue());
				} else {
					nonComputedValues.put(item.getFieldName(), item.getValue());
				}
			}
		}
		return nonComputedValues;
	}

	/**
	 * Only components whose field name is a key in valueMap change. A key mapped to null still
	 * counts and sets null; all other components keep their value.
	 */
	protected void setComponentValues(int layoutId, Map<String, String> valueMap) {
		List<MobileBaseLayoutComponent> currentComponents = getComponentsBySection()
				.get(layoutId);
		for (MobileBaseLayoutComponent item : currentComponents) {
			if (valueMap.containsKey(item.getFieldName())) {
				item.setValue(valueMap.get(item.getFieldName()));
			}
		}
	}

	/**
	 * Created lazily on the first successful load and bound to the looper of the thread running
	 * the response callback; LookupTouchListener posts its delayed click through it.
	 */
	private Handler handler;

	/**
	 * Posts the entity name and master-detail id. On a JSON, non-error response it replaces
	 * layout, layoutFields, idFieldName and dataList, stores the compute listener, then calls
	 * buildView with a null view. A non-JSON reply shows a generic failure toast, and an error
	 * reply shows the server's message. buildView is called only on success.
	 */
	protected void loadEditListLayout(String entityName,
			final String masterDetailId,
			final ComputeFieldListener reCollectCollectFormData,
			final ViewClickListener buildView) {
		this.entityName = entityName;
		RequestParams requestParams = new RequestParams();
		requestParams.put("entityName", this.entityName);
		requestParams.put("masterDetailId", masterDetailId);

		HttpUtils.post("mobileApp/queryCustomizableEditListLayout",
				requestParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String httpResult) {
						Log.d("response:", httpResult);

						if (!JsonUtils.isJson(httpResult)) {
							ToastUtils.showToast(
									CustomizableEditListActivity.this,
									LanguageManager
											.translate("requestDataFailed"));
							return;
						}

						if (JsonUtils.hasError(httpResult)) {
							ToastUtils.showToast(
									CustomizableEditListActivity.this,
									JsonUtils.getErrorMessage(httpResult, ""));
						} else {

							if (handler == null) {
								handler = new Handler();
							}

							final CustomizableLayoutJsonEntity entity = JsonUtils
									.parseCustomizableLayout(httpResult);

							// layout
							layout = entity.getLayout();

							// fields
							layoutFields = entity.getFields();

							// record id
							idFieldName = entity.getIdFieldName();

							// data
							dataList = entity.getDataList();

							// callback to refresh the view
							dataChangedListener = reCollectCollectFormData;
							// The build callback runs only after every field above is assigned,
							// because building reads layout, layoutFields and dataChangedListener.
							if (buildView != null) {
								buildView.onViewClick(null);
							}
						}
					}

				});
	}

	/**
	 * Follows the same flow as loadEditListLayout but calls the single-record endpoint. The one
	 * returned record is wrapped in a new list, so dataList has exactly one element. Both failure
	 * paths dismiss the loading dialog and show translated messages rather than the server's.
	 */
	protected void loadSingleRecordLayout(String entityName,
			final String entityId, final ComputeFieldListener reCollectCollectFormData,
			final ViewClickListener buildView) {
		this.entityName = entityName;
		RequestParams requestParams = new RequestParams();
		requestParams.put("entityName", entityName);
		requestParams.put("entityId", entityId);

		HttpUtils.post("mobileApp/queryCustomizableLayout",
				requestParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String httpResult) {
						if (!JsonUtils.isJson(httpResult)) {
							DialogUtils.dismissLoading();
							ToastUtils
									.showToast(
											CustomizableEditListActivity.this,
											LanguageManager
													.translate("checkIfThelayoutComplted"));
							return;
						}

						if (JsonUtils.hasError(httpResult)) {
							DialogUtils.dismissLoading();
							ToastUtils.showToast(
									CustomizableEditListActivity.this,
									LanguageManager
											.translate("requestDataFailed"));
						} else {
							if (handler == null) {
								handler = new Handler();
							}

							final CustomizableLayoutJsonEntity entity = JsonUtils
									.parseCustomizableLayout(httpResult);

							// layout
							layout = entity.getLayout();

							// fields
							layoutFields = entity.getFields();

							// data
							idFieldName = entity.getIdFieldName();
							dataList = new ArrayList<Map<String, String>>();
							dataList.add(entity.getData());

							// callback to refresh the view
							dataChangedListener = reCollectCollectFormData;
							if (buildView != null) {
								buildView.onViewClick(null);
							}

						}
					}
				});

	}

	/**
	 * Creates one record row: a vertical container with a fresh id from IdGenerator, the inflated
	 * header, and a wrapper holding one view per layout section. Cells start with accessDisabled
	 * false and are then restricted one by one according to pageStatus. Each call yields a new id,
	 * so two calls make two independent rows with separate component lists.
	 */
	protected ViewGroup buildSectionsView() {

		LinearLayout sectionLinearLayout = new LinearLayout(this);
		Integer sectionId = IdGenerator.nextId();
		sectionLinearLayout.setId(sectionId);
		sectionLinearLayout.setOrientation(LinearLayout.VERTICAL);

		sectionLinearLayout.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// header
		sectionLinearLayout.addView(this.getLayoutInflater().inflate(
				R.layout.customizable_edit_list_section_header, null));

		// cells

		LinearLayout cellsWrapper = new LinearLayout(this);
		cellsWrapper.setOrientation(LinearLayout.VERTICAL);
		cellsWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The id is added to the static list before the components are built and registered under
		// it.
		sectionIds.add(sectionId);
		List<LinearLayout> sectionCells = buildSections(sectionId, false, true,
				true);
		for (int i = 0; i < sectionCells.size(); i++) {
			cellsWrapper.addView(sectionCells.get(i));
		}

		sectionLinearLayout.addView(cellsWrapper);

		return sectionLinearLayout;
	}

	/**
	 * Builds one view per layout section, in the server's order, all tied to the same section id.
	 * A row's components from every layout section therefore share one entry in the per-section
	 * maps.
	 */
	private List<LinearLayout> buildSections(Integer sectionId,
			Boolean accessDisabled, Boolean requiredDisabled,
			boolean needAddLine) {
		List<LinearLayout> sectionLayouts = new ArrayList<LinearLayout>();
		List<CustomizableLayoutSection> sections = layout.getSections();

		for (int i = 0; i < sections.size(); i++) {
			LinearLayout sectionLayout = buildSectionLayout(sectionId,
					sections.get(i), layoutFields, accessDisabled,
					requiredDisabled, needAddLine);
			sectionLayouts.add(sectionLayout);
		}

		return sectionLayouts;
	}

	/**
	 * Cells without a matching field definition are skipped entirely. A divider follows each cell
	 * for which addCellComponent returns true; that includes a field type that builds no
	 * component, in which case only the divider appears.
	 */
	private LinearLayout buildSectionLayout(Integer sectionId,
			CustomizableLayoutSection section,
			List<CustomizableLayoutField> fields, Boolean accessDisabled,
			Boolean requiredDisabled, boolean needAddLine) {
		LinearLayout sectionLayout = new LinearLayout(this);
		sectionLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		sectionLayout.setPadding(0, 0, 0, 0);
		sectionLayout.setLayoutParams(layoutParams);

		List<Cell> cells = section.obtainCells();
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = cells.get(i);
			CustomizableLayoutField fieldProp = findFieldForCell(fields, cell);
			if (fieldProp == null) {
				continue;
			}

			if (addCellComponent(sectionId, sectionLayout, fields, cell,
					accessDisabled, requiredDisabled)) {
				addDivider(sectionLayout);
			}
		}

		return sectionLayout;
	}

	/**
	 * A full-width view one pixel high with an opaque grey background serves as the line between
	 * cells.
	 */
	private void addDivider(LinearLayout sectionLayout) {
		TextView divideLine = new TextView(this);
		divideLine.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));
		divideLine.setBackgroundColor(0xffdedede);
		sectionLayout.addView(divideLine);
	}

	/**
	 * The first match wins, with entity and field name compared ignoring case; returns null when
	 * no field matches.
	 */
	private CustomizableLayoutField findFieldForCell(
			List<CustomizableLayoutField> fields, Cell cell) {
		for (CustomizableLayoutField item : fields) {
			if (item.getEntityName().equalsIgnoreCase(cell.getEntity())
					&& item.getFieldName().equalsIgnoreCase(cell.getName())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Same matching as findFieldForCell but on explicit names, for callers that have a component
	 * rather than its cell.
	 */
	private CustomizableLayoutField findField(
			List<CustomizableLayoutField> fields, String entity, String name) {
		for (CustomizableLayoutField item : fields) {
			if (item.getEntityName().equalsIgnoreCase(entity)
					&& item.getFieldName().equalsIgnoreCase(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Walks every cell of every layout section and writes defaults into valueMap without clearing
	 * it, so existing keys are overwritten only where a default exists.
	 */
	protected void fillDefaultValues(Map<String, String> valueMap) {
		List<CustomizableLayoutSection> sections = layout.getSections();
		for (CustomizableLayoutSection item : sections) {
			for (Cell cell : item.obtainCells()) {
				putDefaultValue(cell, valueMap);
			}
		}
	}

	/**
	 * A picklist with a default entry puts that entry's value under "name-value" and stops.
	 * Otherwise the cell's own default is used, skipped when empty or the text "undefined". Date
	 * and datetime defaults are adjusted to the cell length before being stored.
	 */
	private void putDefaultValue(Cell cell, Map<String, String> valueMap) {
		if ("picklist".equalsIgnoreCase(cell.getType())) {
			// The cell must have a field definition here, since its list entries are read straight
			// away.
			CustomizableLayoutField fieldProp = findFieldForCell(layoutFields,
					cell);
			List<PickListEntry> entries = fieldProp.getListEntries();
			for (PickListEntry item : entries) {
				if (item.isDefault()) {
					valueMap.put(cell.getName() + "-value", item.getValue()
							+ "");
					return;
				}
			}
		}

		// no default picklist entry: fall back to the cell's default value
		String defaultValue = cell.getDefaultValue();
		if (StringUtils2.isEmpty(defaultValue)
				|| "undefined".equals(defaultValue)) {
			return;
		}

		if (cell.getType().equalsIgnoreCase("date")
				|| cell.getType().equalsIgnoreCase("datetime")) {
			// $NOW$ becomes the current time formatted to the precision chosen by the cell length:
			// 1 year, 2 month, 3 day, 4 hour, 5 minute, 6 second. Any other length keeps the
			// literal $NOW$.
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

				// A fixed default is cut to the character count for its precision: 4, 7, 10, 13,
				// 16 or 19 for lengths 1 to 6. Shorter values stay whole, so a 19-character
				// default on a length-3 cell keeps its first 10 characters.
				if (cell.getLength() == 1) {
					int yearValueLength = 4;
					if (defaultValue.length() > yearValueLength) {
						defaultValue = defaultValue.substring(0,
								yearValueLength);
					}
				} else if (cell.getLength() == 2) {
					int monthValueLength = 7;
					if (defaultValue.length() > monthValueLength) {
						defaultValue = defaultValue.substring(0,
								monthValueLength);
					}
				} else if (cell.getLength() == 3) {
					int dayValueLength = 10;
					if (defaultValue.length() > dayValueLength) {
						defaultValue = defaultValue.substring(0,
								dayValueLength);
					}
				} else if (cell.getLength() == 4) {
					int hourValueLength = 13;
					if (defaultValue.length() > hourValueLength) {
						defaultValue = defaultValue.substring(0,
								hourValueLength);
					}
				} else if (cell.getLength() == 5) {
					int minuteValueLength = 16;
					if (defaultValue.length() > minuteValueLength) {
						defaultValue = defaultValue.substring(0,
								minuteValueLength);
					}
				} else if (cell.getLength() == 6) {
					int secondValueLength = 19;
					if (defaultValue.length() > secondValueLength) {
						defaultValue = defaultValue.substring(0,
								secondValueLength);
					}
				}
			}
		}

		// Stored under the plain field name, unlike a picklist default, which goes under
		// "name-value".
		valueMap.put(cell.getName(), defaultValue);
	}

	
	/**
	 * add the component view to the section and add the component to the
	 * component list of the section.
	 **/

	private boolean addCellComponent(Integer sectionId,
			LinearLayout sectionLayout, List<CustomizableLayoutField> fields,
			Cell cell, Boolean accessDisabled, Boolean requiredDisabled) {
		// Returns false only when a component was built and then hidden by read rights. In that
		// case it is still registered in the section maps, so it is validated and collected, but
		// its view is not added.
		CustomizableLayoutField fieldProp = findFieldForCell(fields, cell);
		String fieldName = fieldProp.getFieldName();
		String type = fieldProp.getFieldType();
		String displayLabel = fieldProp.getDisplayLabel();
		// A cell is required when its req text is non-blank; any non-blank value counts.
		boolean required = cell.getReq() == null || ""
				.equals(cell.getReq().trim()) ? false : true;
		boolean accessDisabledForCell = accessDisabled;

		// Read-only pages lock every cell. New pages lock cells that cannot be created or are
		// computed on the cell or the field, and edit pages lock cells that cannot be updated or
		// are computed. Other statuses keep the accessDisabled argument.
		if ("READONLYPAGE".equals(pageStatus)) {
			accessDisabledForCell = true;

		} else if ("NEWPAGE".equals(pageStatus)) {
			if (!cell.isCanCreate() || cell.isCompute() || fieldProp.isCompute()) {
				accessDisabledForCell = true;
			}

		} else if ("EDITPAGE".equals(pageStatus)) {
			if (!cell.isCanUpdate() || cell.isCompute() || fieldProp.isCompute()) {
				accessDisabledForCell = true;
			}
		}

		MobileBaseLayoutComponent component = null;
		// build component for cell
		if ("Text".equalsIgnoreCase(type)) {
			// The field type, compared ignoring case, picks the component class. A type that
			// matches no branch leaves component null, so nothing is registered or shown for that
			// cell.
			component = new TextComponent(this, entityName, fieldName,
					displayLabel, accessDisabledForCell, required,
					cell.getDefaultValue());
		} else if ("phone".equalsIgnoreCase(type) || "qq".equalsIgnoreCase(type)
				|| "weibo".equalsIgnoreCase(type)
				|| "wechat".equalsIgnoreCase(type)
				|| "url".equalsIgnoreCase(type)
				|| "email".equalsIgnoreCase(type)) {
			component = new TextComponent(this, entityName, fieldName,
					displayLabel, accessDisabledForCell, required,
					cell.getDefaultValue());
		} else if ("TextArea".equalsIgnoreCase(type)) {
			// TextArea uses the cell's row count when it is positive, otherwise 3 lines.
			int lines = cell.getRows() > 0 ? cell.getRows() : 3;
			component = new TextAreaComponent(this, entityName, fieldName,
					displayLabel, lines, accessDisabledForCell, required,
					cell.getDefaultValue());
		} else if ("Number".equalsIgnoreCase(type)) {
			// Number, percent and money components report edits to the compute listener together
			// with their section id, but only when they are editable and the load call supplied a
			// listener.
			component = new NumberComponent(this, entityName, fieldName,
					displayLabel, accessDisabledForCell, required, cell.getDefaultValue());
			if (!accessDisabledForCell && this.dataChangedListener != null) {
				component.setDataChangedListener(sectionId,
						this.dataChangedListener);
			}
		} else if ("percent".equalsIgnoreCase(type)) {
			component = new NumberComponent(this, entityName, fieldName,
					displayLabel, accessDisabledForCell, required, cell.getDefaultValue());
			if (!accessDisabledForCell && this.dataChangedListener != null) {
				component.setDataChangedListener(sectionId,
						this.dataChangedListener);
			}
		} else if ("Money".equalsIgnoreCase(type)) {
			component = new MoneyComponent(this, entityName, fieldName,
					displayLabel, accessDisabledForCell, required,
					cell.getDefaultValue());
			if (!accessDisabledForCell && this.dataChangedListener != null) {
				component.setDataChangedListener(sectionId,
						this.dataChangedListener);
			}
		} else if ("Multi".equalsIgnoreCase(type)) {
			List<Option> options = fieldProp.getOptionItems();
			component = new MultiOptionComponent(this, entityName, fieldName,
					displayLabel, options, accessDisabledForCell, required,
					cell.getDefaultValue());
		} else if ("PickList".equalsIgnoreCase(type)) {
			List<PickListEntry> entries = fieldProp.getListEntries();
			component = new PickListComponent(this, entityName, fieldName,
					displayLabel, entries, accessDisabledForCell, required,
					cell.getDefaultValue());
		} else if ("DatePicker".equalsIgnoreCase(type)) {
			// The picker receives the same cell length that putDefaultValue uses to choose date
			// precision, along with the field's date type and the page status.
			String pickerType = fieldProp.getDateType();
			component = new DatePickerComponent(this, entityName, fieldName,
					displayLabel, cell.getLength(), pickerType,
					accessDisabledForCell, required,
					cell.getDefaultValue(), pageStatus);
		} else if ("Bool".equalsIgnoreCase(type)
				|| "Boolean".equalsIgnoreCase(type)) {
			component = new BooleanComponent(this, entityName, fieldName,
					displayLabel, accessDisabledForCell, required, cell.getDefaultValue());
		} else if ("Lookup".equalsIgnoreCase(type)) {
			String lookupEntity = fieldProp.getLookupEntity();
			String lookupShowFields = fieldProp.getLookupShowFields();
			component = new LookupComponent(this, entityName, fieldName,
					displayLabel, lookupEntity, lookupShowFields,
					accessDisabledForCell, required, cell.getDefaultValue());
		} else if ("Picture".equalsIgnoreCase(type)) {
			// Picture, location and attachment components take the cell's entity name rather than
			// this activity's entityName.
			component = new PictureComponent(this, cell.getEntity(), fieldName,
					displayLabel, cell.getPictures(), cell.isAllowPhotograph(),
					cell.isAllowUpload(), accessDisabledForCell, required,
					null, cell.getDefaultValue());
		} else if ("Location".equalsIgnoreCase(type)) {
			component = new LocationComponent(this, cell.getEntity(), fieldName,
					displayLabel, cell.isAutoLocation(),
					accessDisabledForCell, required, cell.getDefaultValue());
		} else if ("attachment".equalsIgnoreCase(type)) {
			component = new AttachmentComponent(this, cell.getEntity(),
					fieldName, displayLabel, cell.isAllowUpload(),
					accessDisabledForCell, required, null, cell.getDefaultValue());
		}

		if (component != null) {
			component.setLayoutCell(cell);
			component.setPageStatus(pageStatus);

			// Computed fields, and fields locked on a new or edit page, show the auto-create hint
			// instead of a value. Every other component has its value cleared to empty text, so
			// any value must be set afterwards, for example through setComponentValues.
			if (cell.isCompute() || fieldProp.isCompute()) {
				component.setHint(LanguageManager.translate("autoCreateAfterSave"));
			} else {
				if (accessDisabledForCell &&
						("NEWPAGE".equals(pageStatus) ||
								"EDITPAGE".equals(pageStatus)
								)) {
					component.setHint(LanguageManager.translate("autoCreateAfterSave"));
				} else {
					component.setValue("");
				}
			}

			// Registration happens before the visibility check below, so hidden cells still take
			// part in validateForm and collectFormData.
			if (componentsBySection.get(sectionId) == null) {
				componentsBySection.put(sectionId,
						new ArrayList<MobileBaseLayoutComponent>());
			}
			componentsBySection.get(sectionId).add(component);

			// A new lookup starts with an empty id, so validation treats it as unpicked until a
			// result arrives.
			if ("Lookup".equalsIgnoreCase(type)) {
				((LookupComponent) component).setIdValue("");
			}

			// Lookups are also indexed by field name so onActivityResult can find them. Binding
			// passes along the field's mapping, which the picker uses for backfill.
			if ("Lookup".equalsIgnoreCase(type)) {
				if (lookupComponents.get(sectionId) == null) {
					lookupComponents.put(sectionId,
							new HashMap<String, LookupComponent>());
				}
				lookupComponents.get(sectionId).put(fieldName,
						(LookupComponent) component);

				bindLookupComponent(sectionId, (LookupComponent) component,
						fieldProp.getFieldMapping());
			}

			if ("Picture".equalsIgnoreCase(type)) {

				if (pictureComponents.get(sectionId) == null) {
					pictureComponents.put(sectionId,
							new HashMap<String, PictureComponent>());
				}

				pictureComponents.get(sectionId).put(fieldName,
						(PictureComponent) component);

				bindPictureComponent(sectionId, (PictureComponent) component,
						cell.isAllowPhotograph(), cell.isAllowUpload());
			}

			if ("Attachment".equalsIgnoreCase(type)) {

				if (attachmentComponents.get(sectionId) == null) {
					attachmentComponents.put(sectionId,
							new HashMap<String, AttachmentComponent>());
				}

				attachmentComponents.get(sectionId).put(fieldName,
						(AttachmentComponent) component);

				bindAttachmentComponent(sectionId,
						(AttachmentComponent) component);
			}

			// Location components go into the static map shared with updateLocationDisplay. They
			// are bound with first set to true, which starts locating at once for auto-locating
			// cells.
			if ("Location".equalsIgnoreCase(type)) {

				if (locationComponentMap.get(sectionId) == null) {
					locationComponentMap
							.put(sectionId,
									new HashMap<String, LocationComponent>());
				}

				locationComponentMap.get(sectionId).put(fieldName,
						(LocationComponent) component);

				String saveCoords = "";
				String[] valueTemp = saveCoords.split(FileTransfer.dollarPattern);

				((LocationComponent) component).setInputValue(valueTemp[0]);
				bindLocationComponent(sectionId, (LocationComponent) component, cell.isAutoLocation(), true);
			}
			// A read-only page hides unreadable cells, while new and edit pages hide a cell only
			// when it is neither writable on that page nor readable. Returning false here also
			// stops buildSectionLayout from adding a divider.
			if ("READONLYPAGE".equals(pageStatus)) {
				if (!cell.isReadable()) {
					return false;// hide unreadable
				}
			} else if ("NEWPAGE".equals(pageStatus)) {
				if (!cell.isCanCreate() && !cell.isReadable()) { // hide unable
																	// to add
					return false;
				}
			} else if ("EDITPAGE".equals(pageStatus)) {
				if (!cell.isCanUpdate() && !cell.isReadable()) { // hide unable
																	// to edit
					return false;
				}
			}

			sectionLayout.addView(component.getView());
		}

		return true;
	}

	/**
	 * bind location field component to the listener.
	 * 
	 * @param sectionId
	 */
	protected void bindLocationComponent(final Integer sectionId,
			LocationComponent component, boolean autoLocation, boolean first) {
		// Read-only components get no behaviour. For editable ones the static edit-text and
		// save-field references are overwritten with this component's widgets, so they always
		// point at the last bound component.
		if (!component.getReadonly()) {
			final String fieldName = component.getFieldName();
			locationEntity = component.getLocationEntity();
			locationEditText = component.getEditText();
			locationInputSaveField = component.getInputSaveField();
			final ImageView ivLocationUpload = component
					.getLocationUploadImg();

			// Auto-locating cells start locating when first bound, and their text field is made
			// unfocusable. Other cells locate only when the upload image is tapped. With first
			// false, an auto cell is only made unfocusable.
			if (autoLocation) {
				if (first) {
					locationComponents.add(component);
					ownLocationComponents.add(component);
					startLocation(sectionId, false, fieldName);
				}
				locationEditText.setFocusable(false);
			} else {
				ivLocationUpload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startLocation(sectionId, false, fieldName);
					}
				});
			}
		}
	}

	/**
	 * Passing needFillValue true makes the next updateLocationDisplay ignore the result; every
	 * call in this class passes false. The shared listener is pointed at the given section and
	 * field, so a newer call redirects the results of any earlier request.
	 */
	public void startLocation(Integer sectionId, boolean needFillValue,
			String fieldName) {
		autoLocation = needFillValue;
		locationListener.setFieldName(fieldName);
		locationListener.setSectionId(sectionId);
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Coordinate and address types are passed as option strings of the Baidu location client.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setScanSpan(500);// 间隔请求时间
		mLocClient.setLocOption(option);
		// start runs before requestLocation so the request reaches a running client.
		mLocClient.start();
		mLocClient.requestLocation();
	}

	/**
	 * One listener per activity, tagged with this activity's name; startLocation resets its target
	 * field and section before each request.
	 */
	LocationListener2 locationListener = new LocationListener2(
			"customizableEditListActivity");

	/**
	 * 更新地址栏位显示
	 * 
	 * @param address
	 */
	public static void updateLocationDisplay(Integer sectionId,
			String fieldName, String address, String latitude,
			String longitude) {
		// Address and coordinates are always recorded first, so they are kept even when the
		// widgets are left alone. For example, latitude 30.1 and longitude 120.2 give
		// "30.1,120.2".
		locationAddress = address;
		locationCoordinates = latitude + "," + longitude;
		// No widget changes when autoLocation is set or the address is null or empty.
		if (autoLocation == true || address == null || "".equals(address)) {
			return;
		}
		// Every auto-locating component in the shared static list gets the address, then the
		// target field in the section map does. The section id and field name must both be present
		// in locationComponentMap.
		for (int i = 0; i < locationComponents.size(); i++) {
			locationComponents.get(i).getEditText().setText(address);
			locationComponents.get(i).getInputSaveField().setText(address);
		}

		locationComponentMap.get(sectionId).get(fieldName).getEditText()
				.setText(address);

		locationComponentMap
				.get(sectionId)
				.get(fieldName)
				.getInputSaveField()
				.setText(address);

		// With both coordinates present, the save field holds the address, then the dollar
		// separator, then the "latitude,longitude" text, so its stored value carries both parts.
		if (latitude != "" && latitude != null && longitude != ""
				&& longitude != null) {

			locationComponentMap.get(sectionId).get(
					fieldName).getInputSaveField().setText(
					address + FileTransfer.dollarSeparator
							+ locationCoordinates);
		}
	}

	/**
	 * Labels of the last photo popup; the popup's click handler reads the chosen label back from
	 * this list.
	 */
	private ArrayList<String> photoOptions;
	/**
	 * Target of the last camera capture, read by onActivityResult for request code 0.
	 */
	private Uri photoUri;

	/**
	 * bind Attachment field component to the file upload listener.
	 * 
	 * @param sectionId
	 * */

	private void bindAttachmentComponent(final Integer sectionId,
			AttachmentComponent component) {
		// Only editable attachment components react; tapping the add image opens the local file
		// picker for this section and field.
		if (!component.getReadonly()) {
			final String fieldName = component.getFieldName();
			final String lookupEntity = component.getLookupEntity();
			final ImageView addImg = component.getAttachmentAddImg();

			addImg.setOnClickListener(new AttachmentClickListener(sectionId,
					fieldName, lookupEntity));
		}
	}

	/**
	 * The lookupEntity argument is accepted but not stored; a click is resolved only by section
	 * and field.
	 */
	class AttachmentClickListener implements View.OnClickListener {
		private Integer sectionId;
		private String fieldName;

		public AttachmentClickListener(Integer sectionId, String fieldName,
				String lookupEntity) {
			super();
			this.fieldName = fieldName;
			this.sectionId = sectionId;
		}

		@Override
		public void onClick(View v) {
			openLocalFilePicker(fieldName, sectionId);
		}

	}

	/**
	 * bind picture field component to the photo upload listener.
	 * 
	 * @param sectionId
	 * */

	protected void bindPictureComponent(final Integer sectionId,
			PictureComponent component, boolean allowPhotograph,
			boolean allowUpload) {
		if (!component.getReadonly()) {
			final String fieldName = component.getFieldName();
			final String lookupEntity = component.getLookupEntity();
			final ImageView addImg = component.getPhotoAddImg();

			addImg.setOnClickListener(new PhotoClickListener(sectionId,
					fieldName, lookupEntity, allowPhotograph, allowUpload));
		}
	}

	class PhotoClickListener implements View.OnClickListener {
		private Integer sectionId;
		private String fieldName;
		private boolean allowPhotograph;
		private boolean allowUpload;

		public PhotoClickListener(Integer sectionId, String fieldName,
				String lookupEntity, boolean allowPhotograph, boolean allowUpload) {
			super();
			this.fieldName = fieldName;
			this.sectionId = sectionId;
			this.allowUpload = allowUpload; // 是否允许本地上传
			this.allowPhotograph = allowPhotograph; // 是否允许拍照上传
		}

		@Override
		public void onClick(View v) {
			// When both sources are allowed a chooser appears, upload only opens the photo list,
			// and camera only takes a photo. With neither allowed, a tap does nothing.
			if (allowPhotograph && allowUpload) {
				showPhotoOptions(v, fieldName, sectionId);
			}
			if (!allowPhotograph && allowUpload) {
				openPhotoList(fieldName, sectionId);
			}
			if (allowPhotograph && !allowUpload) {// should take photo now.
				takePhoto(fieldName, sectionId);
			}
		}
	}

	/**
	 * Target of the picker or camera currently open. These fields are set just before each launch
	 * and read when results and upload callbacks arrive, so only one pick at a time is tracked.
	 */
	private AttachmentComponent currentAttachment;
	private PictureComponent currentPictureComponent;
	private String currentFieldName;
	private Integer currentSectionId;
	/**
	 * Per section and field, the separated text of uploaded picture ids and the matching path
	 * list. Once set, they take precedence over the component's initial values.
	 */
	protected Map<Integer, Map<String, StringBuffer>> pictureBuffers = new HashMap<Integer, Map<String, StringBuffer>>();
	protected Map<Integer, Map<String, ArrayList<String>>> photoLists = new HashMap<Integer, Map<String, ArrayList<String>>>();

	private void showPhotoOptions(View v, final String fieldName,
			final Integer sectionId) {
		// Labels are rebuilt on each open from current translations. The click is resolved by
		// comparing the chosen label with fresh translations, so the two must agree.
		photoOptions = new ArrayList<String>();
		photoOptions.add(LanguageManager.translate("uploadMobilePhonePhotos"));
		photoOptions.add(LanguageManager.translate("takePictureAndUpload"));

		QuickActionPopup2.showListPopup(v.getContext(), v, photoOptions, null, new ItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tvSelectContent = photoOptions.get(position);
				if (tvSelectContent.equals(LanguageManager
						.translate("uploadMobilePhonePhotos"))) {
					openPhotoList(fieldName, sectionId);
				} else if (tvSelectContent.equals(LanguageManager
						.translate("takePictureAndUpload"))) {
					takePhoto(fieldName, sectionId);
				}
			}
		});

	}

	private void openLocalFilePicker(final String fieldName,
			final Integer sectionId) {
		// The section must have an attachment registered under fieldName. The picker's answer is
		// handled under result code 1004 and applied to currentAttachment.
		currentAttachment = attachmentComponents.get(sectionId).get(fieldName);
		currentFieldName = fieldName;
		currentSectionId = sectionId;

		Intent intent = new Intent(CustomizableEditListActivity.this,
				LocalFilesActivity.class);
		intent.putExtra("attachParam", "eventAttach");
		startActivityForResult(intent, 1);
		ActivityTransitions.applyEnterTransition(CustomizableEditListActivity.this);
	}

	// open upload photolist
	private void openPhotoList(final String fieldName, final Integer sectionId) {
		// Sets the current target, then seeds the stored buffer and list for this field from
		// earlier state or from the component's initial values. It launches the image list with
		// request code 1111, and that result is handled under result code 1112.
		currentPictureComponent = pictureComponents.get(sectionId)
				.get(fieldName);
		currentFieldName = fieldName;
		currentSectionId = sectionId;

		ArrayList<String> photoList = new ArrayList<String>();
		String initPhotoBuffer = "";
		// An existing buffer for the field takes precedence over the component's initial value.
		if (pictureBuffers.containsKey(sectionId)
				&& pictureBuffers.get(sectionId).containsKey(fieldName)) {
			initPhotoBuffer = pictureBuffers.get(sectionId).get(fieldName)
					.toString();
		} else {
			initPhotoBuffer = currentPictureComponent.getInitPhotoBuffer()
					.toString();
		}
		// 初始化buffer
		StringBuffer pictureBuffer = new StringBuffer().append(initPhotoBuffer);
		// The section's map is kept, so buffers of other fields in this section survive.
		if (!pictureBuffers.containsKey(currentSectionId)) {
			pictureBuffers.put(currentSectionId,
					new HashMap<String, StringBuffer>());
		}
		pictureBuffers.get(currentSectionId).put(currentFieldName,
				pictureBuffer);

		// 初始化photoList
		if (photoLists.containsKey(sectionId)
				&& photoLists.get(sectionId).containsKey(fieldName)) {
			photoList = photoLists.get(sectionId).get(fieldName);
		} else {
			photoList = currentPictureComponent.getInitPhotoList();
		}
		if (!photoLists.containsKey(currentSectionId)) {
			photoLists.put(currentSectionId, new HashMap<String, ArrayList<String>>());
		}
		// The list is stored as obtained, while the buffer above is a fresh StringBuffer holding a
		// copy of the text.
		photoLists.get(currentSectionId).put(currentFieldName, photoList);

		Intent i = new Intent();
		i.setClass(CustomizableEditListActivity.this,
				EventImgFileListActivity.class);
		i.putStringArrayListExtra("photolists", photoList);
		i.putExtra("photobuffer", initPhotoBuffer);
		startActivityForResult(i, 1111);
	}

	// take photo upload
	private void takePhoto(final String fieldName, final Integer sectionId) {
		// Seeds the stored buffer and list as openPhotoList does, but keeps the existing
		// StringBuffer object rather than a copy. It then creates a timestamped file in the
		// WisPhoto folder under DCIM and asks the camera to write there, with request code 0.
		currentPictureComponent = pictureComponents.get(sectionId)
				.get(fieldName);
		currentFieldName = fieldName;
		currentSectionId = sectionId;

		StringBuffer pictureBufferTemp = new StringBuffer();
		ArrayList<String> photoListTemp = new ArrayList<String>();
		// initialize pictureBuffers
		if (pictureBuffers.containsKey(currentSectionId)
				&& pictureBuffers.get(currentSectionId).containsKey(currentFieldName)) {
			pictureBufferTemp = pictureBuffers.get(currentSectionId).get(currentFieldName);
		} else {
			pictureBufferTemp = currentPictureComponent.getInitPhotoBuffer();
		}
		if (!pictureBuffers.containsKey(currentSectionId)) {
			pictureBuffers.put(currentSectionId,
					new HashMap<String, StringBuffer>());
		}
		pictureBuffers.get(currentSectionId).put(currentFieldName,
				pictureBufferTemp);
		// initialize photoLists
		if (photoLists.containsKey(currentSectionId)
				&& photoLists.get(currentSectionId).containsKey(currentFieldName)) {
			photoListTemp = photoLists.get(currentSectionId).get(currentFieldName);
		} else {
			photoListTemp = currentPictureComponent.getInitPhotoList();
		}
		if (!photoLists.containsKey(currentSectionId)) {
			photoLists.put(currentSectionId, new HashMap<String, ArrayList<String>>());
		}
		photoLists.get(currentSectionId).put(currentFieldName, photoListTemp);

		ContentValues values = new ContentValues();
		// photoUri is replaced just below by the target file's file URI, so onActivityResult takes
		// its file branch.
		photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File filepathSource = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File photoDir = new File(filepathSource.getAbsolutePath() + "/WisPhoto");
		if (!photoDir.isDirectory()) {
			photoDir.mkdirs();
		}
		// File names use the current time in milliseconds, so captures made in different
		// milliseconds get distinct files.
		File photoFile = new File(photoDir, "wis_" + System.currentTimeMillis() + ".jpg");
		photoUri = Uri.fromFile(photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		// The camera receives the URI from FileTransfer.getFileUri, while photoUri keeps the plain
		// file URI that is later used to find the path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileTransfer.getFileUri(CustomizableEditListActivity.this, photoFile));
		startActivityForResult(intent, 0);
	}

	protected void bindLookupComponent(final Integer sectionId,
			LookupComponent component, Map<String, String> fieldMapping) {
		// Editable lookups open their picker from a touch on the lookup box; the listener keeps
		// its own copy of fieldMapping.
		if (!component.getReadonly()) {
			final String fieldName = component.getFieldName();
			final String lookupEntity = component.getLookupEntity();
			final String lookupShowFields = component.getLookupShowFields();
			final View lookupBoxImg = component.getLookupBox();

			lookupBoxImg.setOnTouchListener(new LookupTouchListener(sectionId,
					fieldName, lookupEntity, lookupShowFields, fieldMapping));
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Lookup (2001), photo list (1112) and attachment (1004) returns are routed by result
		// code; the camera is matched by request code 0 together with RESULT_OK. A 2001 result is
		// therefore handled as a lookup whatever request produced it.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 2001) {
			String fieldName = data.getStringExtra("field");
			String idValue = data.getStringExtra("idValue");
			String fieldValue = data.getStringExtra("fieldValue");

			// The section id arrives as a string extra and must name a section that has a lookup
			// under the returned field.
			Integer sectionId = Integer.valueOf(data
					.getStringExtra("editLayoutId"));

			LookupComponent lookupComponent = lookupComponents
					.get(sectionId).get(fieldName);
			lookupComponent.setIdValue(idValue);
			lookupComponent.setValue(fieldValue);
			lookupComponent.setValueForDisplay(fieldValue);
			Log.i("LookupFieldIdValue", lookupComponent.getLookupIdTextView()
					.getText().toString());

			// fill other fields
			@SuppressWarnings("unchecked")
			HashMap<String, String> backfillData = (HashMap<String, String>) data
					.getSerializableExtra("backfillData");
			// Backfill keys follow collectFormData's naming: the plain field name holds display
			// text and "name-value" holds the stored value. Lookups take both, picklists select by
			// label, booleans take the value and show the label, and other components take the
			// plain value. Fields absent from backfillData are left alone.
			List<MobileBaseLayoutComponent> componentList = componentsBySection
					.get(sectionId);
			for (MobileBaseLayoutComponent item : componentList) {

				if (backfillData.containsKey(item.getFieldName())) {
					if (item instanceof LookupComponent) {
						((LookupComponent) item).setValue(backfillData.get(item
								.getFieldName()));
						((LookupComponent) item)
								.setIdValue(backfillData.get(item
										.getFieldName() + "-value"));
						item.setValueForDisplay(backfillData.get(item
								.getFieldName()));
					} else if (item instanceof PickListComponent) {
						((PickListComponent) item)
								.setValueForLabel(backfillData.get(item
										.getFieldName()));
					} else if (item instanceof BooleanComponent) {
						item.setValue(backfillData.get(item.getFieldName()
								+ "-value"));
						item.setValueForDisplay(backfillData.get(item
								.getFieldName()));
					} else {
						item.setValue(backfillData.get(item.getFieldName()));
					}
				}
			}
		} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String filePath = null;
			// A file URI gives the path directly, and the media scanner is told about the new
			// file. Any other URI is resolved through the content resolver by reading column 1 of
			// the first row.
			if ("file".equals(photoUri.getScheme())) {
				filePath = photoUri.getPath();
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
			} else {
				Cursor cursor = getContentResolver().query(photoUri, null,
						null, null, null);
				cursor.moveToFirst();
				filePath = cursor.getString(1); // 图片文件路径
			}
			if (filePath != null && !"".equals(filePath)) {
				// The byte size is narrowed to int. The image is compressed into a new file, and
				// that file is uploaded.
				long fileSizeLong = new File(filePath).length();
				int fileSize = Long.valueOf(fileSizeLong).intValue();

				String uploadFielPath = ImageUtils.saveCompressedImage(filePath,
						new File(filePath).getName());

				uploadFile(uploadFielPath, "photo", true, fileSize, -1);
			}
		} else if (resultCode == 1112) { // 多选完毕后将返回的图片集合展示
			ArrayList<String> filePaths = data.getStringArrayListExtra("files");
			// An empty list leaves the picture component untouched. Otherwise its data source is
			// cleared, each path that exists on the device is compressed and uploaded, and each
			// path that does not exist is treated as an already uploaded id. Such an id is split
			// by the bar pattern when it contains the separator, and each part is added to the
			// container.
			if (filePaths.size() > 0) {
				// 清空currentPictureComponent对应dataSourceList
				currentPictureComponent.setClearDataSourceList();
				currentPictureComponent.getPhotoShowLay().setVisibility(
						View.VISIBLE);
				// 存储多个对象到图片显示容器中
				for (String filePath : filePaths) {
					if (filePath == null || "".equals(filePath)) {
						continue;
					}

					if (new File(filePath).exists()) {
						long fileSizeLong = new File(filePath).length();
						int fileSize = Long.valueOf(fileSizeLong).intValue();
						String compressFilePath = ImageUtils
								.saveCompressedImage(filePath, new File(
										filePath).getName());
						uploadFile(compressFilePath, "photo", true, fileSize, -1); 
					} else {
						if (!filePath.endsWith(FileTransfer.barSeparator)) {
							String pathWithSeparator = filePath + FileTransfer.barSeparator;
						}
						if (filePath.contains(FileTransfer.barSeparator)) {
							String[] imgUrlTemp = filePath
									.split(FileTransfer.barPattern);
							for (int k = 0; k < imgUrlTemp.length; k++) {
								currentPictureComponent.addPhotoToContainer(
										currentPictureComponent.getDragPhotoLayout(),
										imgUrlTemp[k], "fileUri");
							}
						} else
							currentPictureComponent.addPhotoToContainer(
									currentPictureComponent.getDragPhotoLayout(),
									filePath, "fileUri");
					}
				}
			}
		} else if (resultCode == 1004) {
			String filePath = data.getStringExtra("filepath");
			if (filePath == null || "".equals(filePath)) {
				return;
			}

			// A path already in the initial attachment list is refused with a notice. Accepted
			// files are only added to the container with their byte size; no upload starts here.
			if (!currentAttachment.getInitAttachmentList().contains(filePath)) {
				File uploadFile = new File(filePath);
				// 52428800 bytes is 50 × 1024 × 1024, so files of 50 MiB or more are refused, and
				// so are empty files just below.
				if (uploadFile.length() >= 52428800L) {
					ToastUtils.showToast(CustomizableEditListActivity.this,
							LanguageManager.translate("uploadFileSizeMustNotExceed50M"));
					return;
				}

				if (uploadFile.length() < 1) {
					ToastUtils.showToast(CustomizableEditListActivity.this, LanguageManager.translate("notUploadEmptyFile"));
					return;
				}

				long fileSizeLong = uploadFile.length(); // unit is
															// byte
				int fileSize = Long.valueOf(fileSizeLong).intValue();
				currentAttachment.addAttachToContainer(filePath, "" + fileSize,
						"localFilePath");
			} else {
				ToastUtils.showToast(CustomizableEditListActivity.this,
						LanguageManager.translate("theAttachmentHasBeenUploadedTips"));
			}
		}

	}

	// photo or attachment upload
	private void uploadFile(String filePath, String type, boolean needCompress,
			int maxWidth, int maxHeight) {
		// Callbacks read the current* fields when they run, not when the upload began. If another
		// picture field is opened before completion, the result goes to that field.
		FileTransfer.uploadFile(CustomizableEditListActivity.this, filePath,
				new TransferSuccessListener() {

					@Override
					public void onSuccess(String responseBody, String fileId) {
						// Only photo uploads update the picture component: the returned id is
						// appended to the stored buffer and list and shown in the container.
						if (type.equals("photo")) {
							addPhotoToLayout(
									currentPictureComponent
											.getPhotoShowLay(), fileId);

							currentPictureComponent.addPhotoToContainer(
									currentPictureComponent.getDragPhotoLayout(),
									fileId, "fileUri");
						}
						ToastUtils.showToast(CustomizableEditListActivity.this,
								LanguageManager.translate("uploadSuccess"));
					}
				}, new TransferFailureListener() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the current picture component's progress bar is hidden,
						// whatever the upload type.
						currentPictureComponent.getProgressBar().setVisibility(
								View.GONE);
						ToastUtils.showToast(CustomizableEditListActivity.this,
								LanguageManager.translate("uploadFail"));
					}
				}, new TransferProgressListener() {

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						// Converts bytes to a percentage: 512 of 2048 bytes gives 512 * 100 / 2048
						// = 25.
						int progress = bytesWritten * 100 / totalSize;
						updateUploadProgress(progress, totalSize);
					}
				}, needCompress, maxWidth, maxHeight);
	}

	/**
	 * Empty ids are ignored. Otherwise the stored buffer text for the current field is copied into
	 * a new StringBuffer and the id plus the bar separator is appended, and the id is added to the
	 * stored list. The url field then shows the whole buffer, and both are written back under the
	 * current section and field.
	 */
	private void addPhotoToLayout(LinearLayout photoShowLay, String filePath) {
		if (filePath == null || "".equals(filePath)) {
			return;
		}
		photoShowLay.setVisibility(View.VISIBLE);
		currentPictureComponent.getProgressBar().setVisibility(View.GONE);
		// StringBuffer类型用于拼接图片URL
		StringBuffer pictureBufferTemp = new StringBuffer();
		ArrayList<String> photoListTemp = new ArrayList<String>();
		if (pictureBuffers.containsKey(currentSectionId)
				&& pictureBuffers.get(currentSectionId).containsKey(
						currentFieldName)) {
			pictureBufferTemp.append(pictureBuffers.get(currentSectionId).get(
					currentFieldName));
			Log.i("TAG", "picture:---"
					+ pictureBuffers.get(currentSectionId).get(currentFieldName));
		}
		pictureBufferTemp.append(filePath + FileTransfer.barSeparator);
		if (photoLists.containsKey(currentSectionId)
				&& photoLists.get(currentSectionId).containsKey(
						currentFieldName)) {
			photoListTemp = photoLists.get(currentSectionId).get(
					currentFieldName);
			Log.i("TAG", "photoList:---" + photoListTemp.toString());
		}
		photoListTemp.add(filePath);
		currentPictureComponent.getPictureUrlField().setText(pictureBufferTemp);
		// The section's map is kept, so buffers of other fields in this section survive.
		if (!pictureBuffers.containsKey(currentSectionId)) {
			pictureBuffers.put(currentSectionId, new HashMap<String, StringBuffer>());
		}
		pictureBuffers.get(currentSectionId).put(currentFieldName,
				pictureBufferTemp);
		if (!photoLists.containsKey(currentSectionId)) {
			photoLists.put(currentSectionId, new HashMap<String, ArrayList<String>>());
		}
		photoLists.get(currentSectionId).put(currentFieldName, photoListTemp);
	}

	/**
	 * The bar is shown on a 0 to 100 scale with the given value only while the first argument is
	 * below the second; otherwise nothing changes.
	 */
	public void updateUploadProgress(int uploaded, int total) {
		if (uploaded < total) {
			currentPictureComponent.getProgressBar().setMax(100);
			currentPictureComponent.getProgressBar().setVisibility(View.VISIBLE);
			currentPictureComponent.getProgressBar().setProgress(uploaded);
		}
	}

	/**
	 * Drops a row from the component, lookup, picture and static location maps, so later
	 * validation, collection and location updates no longer see it.
	 */
	protected void removeSection(Integer sectionId) {
		componentsBySection.remove(sectionId);
		lookupComponents.remove(sectionId);
		pictureComponents.remove(sectionId);
		locationComponentMap.remove(sectionId);
	}

	@Override
	protected void onDestroy() {
		// Stops locating, then removes from the static location state only what this instance
		// added: its own auto-locating components and the map entries of its sections. Entries
		// belonging to other live instances stay.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		locationComponents.removeAll(ownLocationComponents);
		for (Integer sectionId : componentsBySection.keySet()) {
			locationComponentMap.remove(sectionId);
		}
		super.onDestroy();
	}

	/**
	 * Turns a touch on the lookup box into a delayed click. ACTION_DOWN records the position and
	 * posts a 200 ms check, and ACTION_MOVE records the latest position. The check opens the
	 * lookup picker with request code 2000 only if the finger stayed within 5 pixels or never
	 * moved, and returning false leaves the event to other handlers.
	 */
	class LookupTouchListener implements View.OnTouchListener {

		private float downX;
		private float downY;
		private float moveX;
		private float moveY;
		private boolean pendingClick;
		private Integer sectionId;
		private String fieldName;
		private String lookupEntity;
		private String lookupShowFields;
		/**
		 * This instance's own copy of the field mapping, sent to the picker as a serializable
		 * extra.
		 */
		private HashMap<String, String> fieldMapping;

		public LookupTouchListener(Integer sectionId, String fieldName,
				String lookupEntity, String lookupShowFields,
				Map<String, String> fieldMapping) {
			super();
			this.sectionId = sectionId;
			this.fieldName = fieldName;
			this.lookupEntity = lookupEntity;
			this.lookupShowFields = lookupShowFields;
			this.fieldMapping = new HashMap<String, String>();
			this.fieldMapping.putAll(fieldMapping);
		}

		@Override
		public boolean onTouch(final View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Prepare to handle the click

				downX = event.getX();
				downY = event.getY();
				// Move coordinates reset to 0 mean no move has been seen yet for this press.
				moveX = 0;
				moveY = 0;
				pendingClick = true;

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						synchronized (CustomizableEditListActivity.this) {
							// For example, a press at (100, 40) with a last move at (103, 42)
							// gives differences of 3 and 2, both under 5, so the picker opens. A
							// last move at (120, 40) gives 20, and the press is ignored. When no
							// move was recorded, both values are still 0 and the picker always
							// opens.
							if ((pendingClick && Math.abs(downX - moveX) < 5 && Math
									.abs(downY - moveY) < 5)
									|| (moveX == 0 && moveY == 0)) {

								pendingClick = false;
							} else {
								// Not handling clicks for the item
								return;
							}

							try {
								Intent intent = new Intent();
								if ("Subject".equals(lookupEntity)
										|| "Area".equals(lookupEntity)) {
									intent.setClass(v.getContext(),
											MultiLinkageLookupActivity.class);
								} else {
									intent.setClass(
											v.getContext(),
											Class.forName("com.velnorel.android.activity.crm.lookup.LookupEntityListActivity"));
								}
								intent.putExtra("field", fieldName);
								// The section id goes out as a string under editLayoutId;
								// onActivityResult reads the section back from that same key.
								intent.putExtra("editLayoutId",
										String.valueOf(sectionId));
								intent.putExtra("lookupEntity", lookupEntity);
								intent.putExtra("lookupShowFields",
										lookupShowFields);
								// 传递fieldMapping
								intent.putExtra("fieldMapping", fieldMapping);
								intent.putExtra("EntityName", entityName);
								startActivityForResult(intent, 2000);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}

				}, 200);
				Log.i("TAG", "ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP:

				Log.i("TAG", "ACTION_UP");

				break;
			case MotionEvent.ACTION_MOVE:
				moveX = event.getX();
				moveY = event.getY();
				Log.i("TAG", "ACTION_MOVE");
				break;

			default:
				break;
			}
			return false;
		}

	}

}
