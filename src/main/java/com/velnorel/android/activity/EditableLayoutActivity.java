/*
 * Builds entity forms from a layout description stored on the device, using field definitions
 * fetched from the server, and lets the read-only layout screen reuse the same code.
 * readEditableLayout picks the layout: the one the user arranged if it is cached on the device,
 * else the default layout from the assets, else an empty one. loadLayout then requests the field
 * definitions and, for each section, adds a header and a component per showing field through
 * createComponent. It records every component in the caller's maps and lists, then shows the page
 * in a ScrollView. onActivityResult later writes a lookup selection back into the component
 * registered under its field name.
 */
package com.velnorel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.layout.EditableLayout;
import com.velnorel.android.layout.EditableLayoutSection;
import com.velnorel.android.layout.components.editable.BooleanComponent;
import com.velnorel.android.layout.components.editable.DatePickerComponent;
import com.velnorel.android.layout.components.editable.LookupComponent;
import com.velnorel.android.layout.components.editable.MobileBaseLayoutComponent;
import com.velnorel.android.layout.components.editable.MoneyComponent;
import com.velnorel.android.layout.components.editable.NumberComponent;
import com.velnorel.android.layout.components.editable.PickListComponent;
import com.velnorel.android.layout.components.editable.TextAreaComponent;
import com.velnorel.android.layout.components.editable.TextComponent;
import com.velnorel.android.model.LayoutField;
import com.velnorel.android.utils.AssetUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可编辑布局界面的基类.
 */
public class EditableLayoutActivity extends BaseActivity {

	// 按公用对象名保存有视图对象的引用地址
	protected Map<String, MobileBaseLayoutComponent> componentMap = new HashMap<String, MobileBaseLayoutComponent>();

	// 按出现顺序保存有视图对象的引用地址
	protected ArrayList<MobileBaseLayoutComponent> componentList = new ArrayList<MobileBaseLayoutComponent>();

	// 按公用对象名保存有视图对象的引用地址
	protected Map<String, LookupComponent> lookupMap = new HashMap<String, LookupComponent>();

	// 按出现顺序保存有视图对象的引用地址
	protected ArrayList<LookupComponent> lookupList = new ArrayList<LookupComponent>();

	// 获取或者创建行容器，根据布局的信息进行展示
	protected List<LinearLayout> rowLayouts = new ArrayList<LinearLayout>();

	/**
	 * Plain view list kept for subclasses; the shown loading code adds nothing to it.
	 */
	protected List<View> components = new ArrayList<View>();

	public static final LinearLayout.LayoutParams WEIGHT_TWO_PARAMS = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, // layout高度自适应
			2.0f);

	public static final LinearLayout.LayoutParams WEIGHT_FIVE_PARAMS = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);

	private Button actionButton = null;

	/**
	 * 主要处理从下级界面返回到上级界面传递的信息
	 * 
	 * @param data
	 *            从下级界面返回的意图传递进来的信息
	 * @param requestCode
	 *            本界面请求子界面时发出的识别参数
	 * @param resultCode
	 *            子界面返回本界面所需要的识别参数
	 */
	/**
	 * Loads the entity's fields from the server and shows its editable layout in the activity, one
	 * editable component a showing field; the listener is called with the page once it is shown.
	 */
	protected void loadEditableLayout(final Activity activity, final String entityName,
			final ViewClickListener listener) {
		// Values are null, so every component starts empty; passing false makes the components
		// editable.
		loadLayout(activity, entityName, null, false, componentMap, componentList, lookupMap, lookupList, listener);
	}

	/**
	 * The layout the user arranged for the entity (cached as "&lt;entity&gt;EditableLayout.json" by
	 * the layout editor), else the entity's default layout of the assets.
	 */
	static EditableLayout readEditableLayout(Context context, String entityName) {
		// With entity "Account" the cache file name is "AccountEditableLayout.json".
		String cacheFileName = String.format("%sEditableLayout.json", entityName);
		String source = FileCacheUtils.isFileExists("layout", cacheFileName)
				? FileCacheUtils.loadTextFile("layout", cacheFileName)
				: AssetUtils.readAssetAsString(context, String.format("jsonschema/%sSelectableLayout.json", entityName));
		// A missing source, a parse that yields null, or a layout without sections all fall back
		// to an empty layout, so callers can always iterate its sections.
		EditableLayout layout = source == null ? null : new Gson().fromJson(source, EditableLayout.class);
		if (layout == null || layout.getSections() == null) {
			layout = new EditableLayout();
			layout.setSections(new ArrayList<EditableLayoutSection>());
		}
		return layout;
	}

	/**
	 * Shared by the editable and the read-only layout screens: asks the server for the entity's
	 * fields, builds each section's components (with the values given, if any), registers them and
	 * shows the page.
	 */
	static void loadLayout(final Activity activity, final String entityName, final Map<String, String> values,
			final boolean readonly, final Map<String, MobileBaseLayoutComponent> componentMap,
			final List<MobileBaseLayoutComponent> componentList, final Map<String, LookupComponent> lookupMap,
			final List<LookupComponent> lookupList, final ViewClickListener listener) {
		// The layout is read before the request is sent, and the fields from the response are
		// matched against it by name.
		final EditableLayout layout = readEditableLayout(activity, entityName);
		RequestParams params = new RequestParams();
		params.put("entityName", entityName);
		HttpUtils.request("mobileApp/queryLayoutFields", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// On an error response nothing is shown or registered, and the listener is not
				// called.
				if (JsonUtils.isErrorResponse(response)) {
					ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response, ""));
					return;
				}
				Map<String, LayoutField> fields = JsonUtils.parseLayoutFields(response);
				LinearLayout content = new LinearLayout(activity);
				content.setOrientation(LinearLayout.VERTICAL);
				for (EditableLayoutSection section : layout.getSections()) {
					View header = activity.getLayoutInflater().inflate(R.layout.editable_activity_section_header, null);
					((TextView) header.findViewById(R.id.section_label_tv)).setText(section.getSectionLabel());
					content.addView(header);
					for (String fieldName : section.getShowingFields()) {
						// Showing fields that the server did not return, or whose type has no
						// component, are skipped without a message.
						LayoutField field = fields.get(fieldName);
						MobileBaseLayoutComponent component = field == null ? null
								: createComponent(activity, entityName, field, readonly);
						if (component == null) {
							continue;
						}
						String value = values == null ? null : values.get(fieldName);
						// A field with no value is shown as an empty string rather than null.
						component.setValue(value == null ? "" : value);
						// A name shown in two sections keeps only the last component in the map,
						// but the list holds both.
						componentMap.put(fieldName, component);
						componentList.add(component);
						if (component instanceof LookupComponent) {
							// A lookup's id comes from the key "<field>-value"; for field "owner"
							// that is "owner-value".
							String idValue = values == null ? null : values.get(fieldName + "-value");
							((LookupComponent) component).setIdValue(idValue == null ? "" : idValue);
							lookupMap.put(fieldName, (LookupComponent) component);
							lookupList.add((LookupComponent) component);
						}
						content.addView(component.getView());
					}
				}
				ScrollView page = new ScrollView(activity);
				page.addView(content);
				// The built page replaces the activity's whole content view.
				activity.setContentView(page);
				if (listener != null) {
					listener.onViewClick(page);
				}
			}
		});
	}

	/** The component of a field's type; null for a type that has none. */
	static MobileBaseLayoutComponent createComponent(Context context, String entityName, LayoutField field,
			boolean readonly) {
		// Type names are matched ignoring case, so "text" and "TEXT" both give a TextComponent.
		String type = field.getFieldType();
		String name = field.getFieldName();
		String label = field.getDisplayLabel();
		if ("Text".equalsIgnoreCase(type)) {
			return new TextComponent(context, entityName, name, label, readonly);
		} else if ("TextArea".equalsIgnoreCase(type)) {
			// Three rows when the field gives none; otherwise the row count string is parsed as an
			// integer.
			int rows = field.getRows() != null ? Integer.valueOf(field.getRows()) : 3;
			return new TextAreaComponent(context, entityName, name, label, readonly, rows);
		} else if ("Number".equalsIgnoreCase(type)) {
			return new NumberComponent(context, entityName, name, label, readonly);
		} else if ("Money".equalsIgnoreCase(type)) {
			return new MoneyComponent(context, entityName, name, label, readonly);
		} else if ("PickList".equalsIgnoreCase(type)) {
			try {
				// The options are turned into JSON text and parsed back into a JSONObject; if that
				// parse fails, the field gets no component and is skipped.
				return new PickListComponent(context, entityName, name, label, readonly,
						new JSONObject(JsonUtils.toJson(field.getOptions())));
			} catch (JSONException e) {
				return null;
			}
		} else if ("DatePicker".equalsIgnoreCase(type)) {
			return new DatePickerComponent(context, entityName, name, label, readonly, field.getDateType());
		} else if ("Bool".equalsIgnoreCase(type) || "Boolean".equalsIgnoreCase(type)) {
			return new BooleanComponent(context, entityName, name, label, readonly);
		} else if ("Lookup".equalsIgnoreCase(type)) {
			return new LookupComponent(context, entityName, name, label, field.getLookupEntity(),
					field.getLookupShowFields(), readonly);
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2001: 查找字段选择返回
		if (resultCode == 2001) {
			String field = data.getStringExtra("field");
			String idValue = data.getStringExtra("idValue");
			String fieldValue = data.getStringExtra("fieldValue");

			LookupComponent component = lookupMap.get(field);
			component.setIdValue(idValue);
			component.setValue(fieldValue);
			Log.i("LookupFieldIdValue", component
			.getLookupIdTextView().getText().toString());
		}
	}

}
