/*
 * Builds a screen that shows an entity's fields grouped into sections and lets the user choose
 * which fields each section shows, then saves that choice to a local cache file. loadLayout
 * combines a bundled JSON layout with any cached copy through loadSelectableLayout and fetches
 * field definitions from the server. buildLayoutView, buildSections and buildSection then turn
 * each section's showing fields into components through addFieldComponent. The component
 * registries (fieldComponents, componentList and the lookup maps) are shared by all sections.
 * Adding, replacing or removing a field updates them, the section's showing list and the view tree
 * before saveFieldLayout writes the layout back. Lookup fields open a separate list activity whose
 * result is routed back through onActivityResult.
 */
package com.velnorel.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.layout.SelectableFieldLayout;
import com.velnorel.android.layout.SelectableFieldLayoutSection;
import com.velnorel.android.layout.components.selectable.BooleanComponent;
import com.velnorel.android.layout.components.selectable.DatePickerComponent;
import com.velnorel.android.layout.components.selectable.LookupComponent;
import com.velnorel.android.layout.components.selectable.MobileBaseLayoutComponent;
import com.velnorel.android.layout.components.selectable.MoneyComponent;
import com.velnorel.android.layout.components.selectable.NumberComponent;
import com.velnorel.android.layout.components.selectable.PickListComponent;
import com.velnorel.android.layout.components.selectable.TextAreaComponent;
import com.velnorel.android.layout.components.selectable.TextComponent;
import com.velnorel.android.model.LayoutField;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.StatusBarUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.AssetUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.widget.SearchEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity form a selectable eidtable layout
 * 
 * 
 */
public class SelectableFieldLayoutActivity extends BaseActivity {

	public static final LayoutParams heavyLayoutParams = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 5f);
	public static final LayoutParams lightLayoutParams = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2f);
	protected ScrollView scrollView;
	protected LinearLayout contentLayout;
	protected LinearLayout sectionsContainer;
	protected SelectableFieldLayout fieldLayout;
	protected String entityName;
	/**
	 * Field definitions by field name, parsed from the server response in loadLayout.
	 * buildSection, the add-field dialog and the field spinner all read types and labels from it,
	 * so it must be set before buildLayoutView runs.
	 */
	private Map<String, LayoutField> layoutFields;
	/**
	 * Initial values keyed by field name, or by field name plus "-value" for pick lists and lookup
	 * ids. loadLayout resets it to an empty map, so components built there start with an empty
	 * string.
	 */
	protected Map<String, String> fieldValues;
	/**
	 * Components currently on screen in any section, keyed by field name. The spinner handler
	 * checks it to refuse showing the same field twice, so every removal path also removes the
	 * entry here.
	 */
	protected Map<String, MobileBaseLayoutComponent> fieldComponents = new HashMap<String, MobileBaseLayoutComponent>();
	protected ArrayList<MobileBaseLayoutComponent> componentList = new ArrayList<MobileBaseLayoutComponent>();
	/**
	 * Lookup components only, kept alongside fieldComponents so that onActivityResult can find the
	 * target of a lookup selection by field name.
	 */
	protected Map<String, LookupComponent> lookupComponents = new HashMap<String, LookupComponent>();
	protected ArrayList<LookupComponent> lookupComponentList = new ArrayList<LookupComponent>();
	/**
	 * Parallel lists filled by buildSection: the header at index i belongs to the section body at
	 * index i, and buildLayoutView pairs them by that index.
	 */
	protected List<LinearLayout> sectionLayouts = new ArrayList<LinearLayout>();
	protected List<View> sectionHeaders = new ArrayList<View>();
	private View titleView;

	/**
	 * Does nothing until buildLayoutView has inflated titleView.
	 */
	public void setTitleText(String text) {
		if (titleView != null) {
			TextView titleTextView = (TextView) titleView
					.findViewById(R.id.editable_layout_activity_title_tv);
			titleTextView.setText(text);
		}
	}

	/**
	 * contentLayout is created by buildLayoutView, so this must be called after it. findViewById
	 * searches the whole tree, which includes the inflated title bar; if the button is not found,
	 * no listener is set.
	 */
	public void setBackButtonListener(OnClickListener listener) {
		ImageView backButton = (ImageView) contentLayout
				.findViewById(R.id.nav_return_back_btn);
		if (backButton != null) {
			backButton.setImageResource(R.drawable.back);
			backButton.setOnClickListener(listener);
		}
	}

	/**
	 * Same lookup as setBackButtonListener, on the title bar's action button; it replaces the icon
	 * set in buildLayoutView with a drawable resource.
	 */
	public void setApplyButtonListener(OnClickListener listener) {
		ImageView applyButton = (ImageView) contentLayout
				.findViewById(R.id.actionBtn);
		if (applyButton != null) {
			applyButton.setImageResource(R.drawable.apply_btn);
			applyButton.setOnClickListener(listener);
		}
	}

	/**
	 * Writes the whole current layout, including every section's showing-field list, to the cache
	 * file that loadSelectableLayout prefers on the next load. For an entity named Account the
	 * file is AccountSelectableLayout.json in the layout cache folder.
	 */
	private void saveFieldLayout() {
		FileCacheUtils.saveTextFile("layout",
				String.format("%sSelectableLayout.json", entityName),
				JsonUtils.toJson(fieldLayout));
	}

	/**
	 * Loads Entity layout fields data from cloud server.
	 * 
	 * @param entityName
	 * @param listener
	 */
	protected void loadLayout(final Activity activity, String entityName,
			final ViewClickListener listener) {

		// Stored first because saveFieldLayout and the lookup click listener both read the entity
		// name later.
		this.entityName = entityName;

		// Loads layout data from server
		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);

		// The section layout is resolved synchronously from assets and cache before the request
		// goes out, so it is ready when the response callback builds the view.
		this.fieldLayout = SelectableFieldLayoutActivity.loadSelectableLayout(
				this, this.entityName);

		HttpUtils.request("mobileApp/queryLayoutFields",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						Log.d("response:", response);

						// An error response only shows a toast; the content view is not replaced
						// and the listener is not called.
						if (JsonUtils.isErrorResponse(response)) {
							ToastUtils
									.showToast(SelectableFieldLayoutActivity.this,
											JsonUtils.getErrorMessage(response, ""));
						} else {
							if (JsonUtils.isErrorResponse(response)) {
								ToastUtils
										.showToast(SelectableFieldLayoutActivity.this,
												JsonUtils.getErrorMessage(response, ""));
							} else {

								// Values start empty and field definitions come from the response
								// before the view is built, since buildSection looks every field
								// up in layoutFields.
								fieldValues = new HashMap<String, String>();
								layoutFields = JsonUtils.parseLayoutFields(response);
								View view = buildLayoutView(true, true);

								// setTitleText takes effect here because buildLayoutView has just
								// inflated titleView; the listener receives the finished root
								// view.
								activity.setContentView(view);
								setTitleText(getString(R.string.edit_layout));

								if (listener != null) {
									listener.onViewClick(view);
								}
							}
						}
					}

				});
	}

	/**
	 * Selectable Layout View.
	 * 
	 * @param editable
	 *            Define is field component editable.
	 * @param showButtons
	 *            Define is field component buttons display.
	 * @return the View
	 */
	protected View buildLayoutView(Boolean editable, Boolean showButtons) {

		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.setBackgroundColor(-986379);

		// The title bar is inflated without a parent and gets top padding equal to the status bar
		// height, so its content sits below the status bar.
		titleView = getLayoutInflater().inflate(R.layout.app_title_layout, null);

		ImageView backButton = (ImageView) titleView
				.findViewById(R.id.nav_return_back_btn);
		ImageView applyButton = (ImageView) titleView
				.findViewById(R.id.actionBtn);
		ImageView settingsButton = (ImageView) titleView
				.findViewById(R.id.edit_entity_detail_layout);

		applyButton.setImageDrawable(MaterialIcon.getDrawable(this, "ic_done", Color.parseColor("#ffffff"), 64));
		settingsButton.setImageDrawable(MaterialIcon.getDrawable(this, "ic_settings", Color.parseColor("#ffffff"), 48));

		titleView.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

		contentLayout.addView(titleView);

		scrollView = new ScrollView(this);
		LinearLayout.LayoutParams scroll_param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scroll_param.setMargins(0, 20, 0, 0);
		scrollView.setLayoutParams(scroll_param);

		// buildSections fills sectionHeaders and sectionLayouts; the loop below interleaves them
		// so each header sits directly above its section body.
		this.buildSections(editable, showButtons);

		sectionsContainer = new LinearLayout(this);
		sectionsContainer.setOrientation(LinearLayout.VERTICAL);
		sectionsContainer
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < sectionLayouts.size(); i++) {
			sectionsContainer.addView(sectionHeaders.get(i));
			sectionsContainer.addView(sectionLayouts.get(i));
		}

		if (showButtons.booleanValue()) {

		}

		scrollView.addView(sectionsContainer);
		contentLayout.addView(scrollView);

		return contentLayout;
	}

	private void buildSections(Boolean editable, Boolean showButtons) {
		// Sections are built in the order stored in fieldLayout, and each receives the full
		// layoutFields map to resolve its field names.
		List<SelectableFieldLayoutSection> sections = fieldLayout.getSections();
		for (int i = 0; i < sections.size(); i++) {
			SelectableFieldLayoutSection section = sections.get(i);
			this.buildSection(section, layoutFields, editable, showButtons);
		}
	}

	public static SelectableFieldLayout loadSelectableLayout(
			Context context, String entityName) {
		// Cache and asset share one name pattern; for entity Account the asset is
		// jsonschema/AccountSelectableLayout.json.
		String cacheFileName = String.format("%sSelectableLayout.json",
				entityName);
		String source = AssetUtils.readAssetAsString(context, String
				.format("jsonschema/%sSelectableLayout.json", entityName));

		Type type = new TypeToken<SelectableFieldLayout>(){}.getType();
		// The bundled asset is parsed even when a cached copy exists, because it supplies the
		// allowed field list of each section.
		SelectableFieldLayout fieldLayout = new Gson().fromJson(source,
				type);

		// With a cache file, the cached sections keep their labels and showing-field choices, but
		// each one's selectable fields are overwritten by position from the asset. For example,
		// with three cached sections and two asset sections, sections 0 and 1 get the asset lists
		// and section 2 keeps its cached list because the loop stops.
		if (FileCacheUtils.isFileExists("layout", cacheFileName)) {
			String jsonStr = FileCacheUtils.loadTextFile("layout", cacheFileName);
			SelectableFieldLayout cacheObj = new Gson().fromJson(jsonStr,
					type);
			int index = 0;
			for (SelectableFieldLayoutSection section : cacheObj
					.getSections()) {
				if (index >= fieldLayout.getSections().size()) {
					break;
				}
				section.setSelectableFields(fieldLayout.getSections()
						.get(index).getSelectableFields());
				index += 1;
			}
			// The cached object is returned, so saved showing choices take precedence over the
			// asset's defaults.
			return cacheObj;
		}
		return fieldLayout;
	}

	private void buildSection(final SelectableFieldLayoutSection section,
			final Map<String, LayoutField> map,
			final Boolean editable,
			final Boolean showButtons) {
		// Child order in this layout is a leading divider, then each component followed by its own
		// divider; the field remover relies on a component's divider being its next child.
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams slayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		slayoutParam.setMargins(0, 0, 0, 0);
		layout.setPadding(0, 0, 0, 0);
		layout.setLayoutParams(slayoutParam);
		String sectionLabel = section.getSectionLabel();
		View headerView = getLayoutInflater().inflate(R.layout.editable_activity_section_header, null);
		TextView titleTextView = (TextView) headerView.findViewById(R.id.section_label_tv);
		titleTextView.setText(sectionLabel);
		// The add-field button is wired only when buttons are shown; otherwise the header just
		// displays the label.
		if (showButtons) {
			buildSectionHeader(section, map, editable, layout, headerView);
		}
		this.addDivider(layout);
		sectionHeaders.add(headerView);
		// Just build the section fields that is in the showingFields list..
		List<String> fields = section.getShowingFields();
		// Each field is appended with position -1, which addView treats as the end of the layout.
		for (int index = 0; index < fields.size(); index++) {
			String fieldName = fields.get(index);
			this.addFieldComponent(section, layout, map,
					fieldName, section.getSelectableFields(), editable, showButtons, -1);
			this.addDivider(layout);
		}
		// Header and body are appended in matching order, keeping sectionHeaders and
		// sectionLayouts index-aligned.
		sectionLayouts.add(layout);
	}

	private void buildSectionHeader(final SelectableFieldLayoutSection section,
			final Map<String, LayoutField> map,
			final Boolean editable,
			final LinearLayout layout,
			View headerView) {
		ImageView addFieldButton = (ImageView) headerView.findViewById(R.id.add_section_field_btn);

		addFieldButton.setImageResource(R.drawable.editable_layout_activity_add);
		addFieldButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Candidates are fields allowed in this section and not yet showing in it, in the
				// iteration order of layoutFields. Keys and labels stay index-aligned, so the
				// dialog's which index maps back to a field name.
				final List<String> fieldKeys = new ArrayList<String>();
				final List<String> fieldLabels = new ArrayList<String>();
				for (LayoutField field : layoutFields.values()) {
					if (section.getSelectableFields().contains(field.getFieldName()) && !section.getShowingFields().contains(field.getFieldName())) {
						fieldKeys.add(field.getFieldName());
						fieldLabels.add(field.getDisplayLabel());
					}
				}

				if (fieldKeys.size() > 0) {
					new AlertDialog.Builder(SelectableFieldLayoutActivity.this)
						.setTitle(getString(R.string.add_field))
						.setItems(fieldLabels.toArray(new String[] {}), new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						    	String fieldKey = fieldKeys.get(which);
								// The new component and its divider go to the end of the section,
								// matching its append to showingFields, and then the layout is
								// saved.
								addFieldComponent(section, layout, map, fieldKey, section.getSelectableFields(), editable, true, -1);
								addDivider(layout);
								section.getShowingFields().add(fieldKey);
								saveFieldLayout();
						    }
						})
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						        dialog.dismiss();
						    }
						}).show();
				} else {
					// Reached when every allowed field of this section is already showing.
					ToastUtils.showToastResource(SelectableFieldLayoutActivity.this, R.string.all_fields_showing_in_section);
				}
			}
		});
	}

	/**
	 * A one-pixel-high, full-width view used as a separator between components.
	 */
	protected void addDivider(LinearLayout layout) {
		TextView divider = new TextView(this);
		LayoutParams dlayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(dlayoutParam);
		divider.setBackgroundColor(-1907997);
		layout.addView(divider);
	}

	// =================Field components===================
	private void addFieldComponent(final SelectableFieldLayoutSection section,
			final LinearLayout layout, final Map<String, LayoutField> map,
			final String fieldName, final List<String> fieldOptions,
			final Boolean editable, final Boolean showButtons, final int position) {
		// A position of -1 appends the component; a non-negative value inserts it at that child
		// index, which the spinner uses to replace a field in place.
		int index = position;

		try {

			LayoutField field = map.get(fieldName);

			String fnm = field.getFieldName();
			String fieldType = field.getFieldType();
			String fieldLabel = field.getDisplayLabel();
			String fValue = "";

			// Pick lists read their initial value from the key with a -value suffix, all other
			// types from the plain field name; a missing key leaves an empty string.
			if ("PickList".equalsIgnoreCase(fieldType)) {
				if (fieldValues.containsKey(fnm + "-value")) {
					fValue = fieldValues.get(fnm + "-value");
				}
			} else {
				if (fieldValues.containsKey(fnm)) {
					fValue = fieldValues.get(fnm);
				}
			}

			MobileBaseLayoutComponent component = null;

			// Builds the spinner choices in the section's selectable-field order, mapping field
			// name to label. LinkedHashMap keeps that order, so a spinner position matches the
			// same index in fieldOptions.
			Map<String, String> fieldOptionsMap = new LinkedHashMap<String, String>();
			for (String key : fieldOptions) {
				fieldOptionsMap.put(key, map.get(key).getDisplayLabel());
			}
			
			int rows;
			// Type names are matched ignoring case; an unrecognised type leaves component null and
			// the field is skipped without error.
			if ("Text".equalsIgnoreCase(fieldType)) {

				component = new TextComponent(this, entityName, fnm, fieldLabel,
						editable, fieldOptionsMap);

			} else if ("TextArea".equalsIgnoreCase(fieldType)) {

				// Rows come from the field definition as a string and default to 3 when absent.
				rows = field.getRows() != null ? Integer.valueOf(field.getRows()) : 3;
				
				component = new TextAreaComponent(this, entityName, fnm,
						fieldLabel, rows, editable, fieldOptionsMap);

			} else if ("Number".equalsIgnoreCase(fieldType)) {

				component = new NumberComponent(this, entityName, fnm,
						fieldLabel, editable, fieldOptionsMap);

			} else if ("Money".equalsIgnoreCase(fieldType)) {

				component = new MoneyComponent(this, entityName, fnm,
						fieldLabel, editable, fieldOptionsMap);

			} else if ("PickList".equalsIgnoreCase(fieldType)) {

				// The options are round-tripped through JSON text to get an org.json object. A
				// JSONException there is caught below and logged, and the field is not added.
				String jstr = JsonUtils.toJson(field.getOptions());
				JSONObject options = new JSONObject(jstr);
				component = new PickListComponent(this, entityName, fnm,
						fieldLabel, options, editable, fieldOptionsMap);

			} else if ("DatePicker".equalsIgnoreCase(fieldType)) {
				String dateType = field.getDateType();

				component = new DatePickerComponent(this, entityName, fnm,
						fieldLabel, dateType, editable, fieldOptionsMap);

			} else if ("Bool".equalsIgnoreCase(fieldType)
					|| "Boolean".equalsIgnoreCase(fieldType)) {

				component = new BooleanComponent(this, entityName, fnm,
						fieldLabel, editable, fieldOptionsMap);

			} else if ("Lookup".equalsIgnoreCase(fieldType)) {
				String lookupEntity = field.getLookupEntity();
				String lookupShowFields = field.getLookupShowFields();

				component = new LookupComponent(this, entityName, fnm,
						fieldLabel, lookupEntity, lookupShowFields, editable,
						fieldOptionsMap);
			}

			if (component != null) {
				// Buttons are bound before the value is set and before the view is attached.
				bindFieldButtons(section, layout, map, fieldName, fieldOptions, showButtons, component);

				component.setValue(fValue);
				fieldComponents.put(fnm, component);
				componentList.add(component);
				// Lookups also take their stored id from the -value key. They are registered in
				// the lookup maps so that onActivityResult can update them, and only they get a
				// listener that opens the lookup list screen.
				if ("Lookup".equalsIgnoreCase(fieldType)) {
					String idValue = "";
					if (fieldValues.containsKey(fnm + "-value")) {
						idValue = fieldValues.get(fnm + "-value");
					}
					((LookupComponent) component).setIdValue(idValue);
					lookupComponents.put(fnm, (LookupComponent) component);
					lookupComponentList.add((LookupComponent) component);
					bindLookupListener((LookupComponent) component);

				}
				layout.addView(component.getView(), index);
				// The spinner is bound after the view is in the layout, because its handler reads
				// the view's child index to replace it.
				bindFieldSpinner(section, component, layout, map, fieldName, fieldOptions, editable, showButtons);
			}

		} catch (JSONException e) {
			Log.e("MobileLayoutActivity::buildFieldComponent", e.getMessage());
		}
	}

	private void bindFieldSpinner(final SelectableFieldLayoutSection section,
			final MobileBaseLayoutComponent component,
			final LinearLayout layout,
			final Map<String, LayoutField> map,
			final String fieldName,
			final List<String> fields,
			final Boolean editable,
			final Boolean showButtons) {
		ViewGroup.LayoutParams fieldSpinnerParams = component
				.getFieldSpinner().getLayoutParams();
		// Spinner height is fixed at 32 dp, converted to pixels for the current screen density.
		fieldSpinnerParams.height = DensityUtils.dipToPx(this, 32f);
		component.getFieldSpinner().setLayoutParams(fieldSpinnerParams);

		component.getFieldSpinner().setOnItemSelectedListener(new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	// The position indexes the same list that ordered the spinner choices; choosing
		    	// the field that is already shown does nothing.
		    	String newFieldName = fields.get(position);
		    	if (!newFieldName.equalsIgnoreCase(component.getFieldName())) {
		        	// fieldComponents spans all sections, so a field that is showing anywhere is
		        	// refused: the spinner is reset to the current field and a toast is shown.
		        	if (fieldComponents.containsKey(newFieldName)) {
		        		component.getFieldSpinner().setSelection(fields.indexOf(component.getFieldName()));
		        		ToastUtils.showToastResource(SelectableFieldLayoutActivity.this, R.string.field_showing_in_section);
		        	} else {
		        		// Both indexes are read before anything is removed. The old component is
		        		// then unregistered everywhere and its view removed, so the new one is
		        		// inserted at the same index ahead of the existing divider. The new name
		        		// takes the old slot in showingFields; for example, showing [a,b,c] with b
		        		// replaced by d gives [a,d,c].
		        		int targetIndex = layout.indexOfChild(component.getView());
		        		int oldFieldIndex = section.getShowingFields().indexOf(component.getFieldName());
		            	fieldComponents.remove(component.getFieldName());
		        		componentList.remove(component);
		        		LayoutField layoutField = map.get(component.getFieldName());
		        		if ("Lookup".equalsIgnoreCase(layoutField.getFieldType())) {
		        			lookupComponents.remove(component.getFieldName());
		        			lookupComponentList.remove(component);
		        		}
		        		layout.removeView(component.getView());
		        		section.getShowingFields().remove(component.getFieldName());
		            	addFieldComponent(section, layout, map, newFieldName, fields, editable, showButtons, targetIndex);
		        		section.getShowingFields().add(oldFieldIndex, newFieldName);
						saveFieldLayout();
		        	}
		    	}
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});

	}

	private void bindFieldButtons(final SelectableFieldLayoutSection section,
			final LinearLayout layout,
			final Map<String, LayoutField> map,
			final String fieldName,
			final List<String> fields,
			final Boolean showButtons,
			final MobileBaseLayoutComponent component) {
		if (showButtons.booleanValue()) {

			component.getFieldUpper().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							int oldPos = fields.indexOf(fieldName);
							if (oldPos > 0) {
								Collections.swap(fields, oldPos, oldPos - 1);
								layout.removeAllViews();
								addDivider(layout);
								for (String fieldKey : fields) {
									MobileBaseLayoutComponent component = fieldComponents
											.get(fieldKey);
									layout.addView(component.getView());
									addDivider(layout);
								}
							}
						}
					});

			// Field removed buttons..
			ViewGroup.LayoutParams layoutParams = component
					.getFieldRemover().getLayoutParams();
			// The remover is sized to a 36 dp square.
			layoutParams.height = layoutParams.width = DensityUtils.dipToPx(this, 36f);
			component.getFieldRemover().setLayoutParams(layoutParams);
			component.getFieldRemover().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							// The child just after the component is its trailing divider. It is
							// removed first, so the saved index still points at the component. The
							// component is then unregistered and dropped from showingFields, and
							// the layout is saved.
							LinearLayout fieldLayout = (LinearLayout) component
									.getView();
							fieldLayout.removeAllViews();
							fieldLayout.setVisibility(LinearLayout.GONE);
							if (fieldLayout.getParent() instanceof ViewGroup) {
								int fieldLayoutIndex = ((ViewGroup) fieldLayout
										.getParent()).indexOfChild(fieldLayout);
								((ViewGroup) fieldLayout.getParent())
										.removeViewAt(fieldLayoutIndex + 1);
								((ViewGroup) fieldLayout.getParent())
										.removeView(fieldLayout);
							}
							fieldComponents.remove(fieldName);
							componentList.remove(component);
							LayoutField layoutField = map.get(fieldName);
							if ("Lookup".equalsIgnoreCase(layoutField
									.getFieldType())) {
								lookupComponents.remove(fieldName);
								lookupComponentList.remove(component);
							}
							section.getShowingFields().remove(component.getFieldName());
							saveFieldLayout();
						}
					});
			
			// The move-up button is sized to 33 dp and then hidden, so only the remover is visible
			// in edit mode.
			ViewGroup.LayoutParams upperLayoutParams = component.getFieldUpper().getLayoutParams();
			upperLayoutParams.height = upperLayoutParams.width = DensityUtils.dipToPx(this, 33f);
			component.getFieldUpper().setLayoutParams(upperLayoutParams);
			component.getFieldUpper().setVisibility(View.GONE);
		} else {
			// Layouts without buttons hide both per-field buttons.
			component.getFieldRemover().setVisibility(View.GONE);
			component.getFieldUpper().setVisibility(View.GONE);
		}
	}

	// lookup component
	protected void bindLookupListener(LookupComponent component) {
		// Read-only lookups get no listener, so tapping their drawable does nothing here.
		if (!component.getReadonly()) {
			String fieldName = component.getFieldName();
			String lookupEntity = component.getLookupEntity();
			String lookupShowFields = component.getLookupShowFields();

			component.getLookupBox().setDrawableClickListener(
					new LookupFieldClickListener(this, fieldName, lookupEntity,
							lookupShowFields));

		}
	}

	/**
	 * Opens the lookup list screen when the right-hand drawable of a lookup box is tapped. It
	 * carries the field name so that the result can be routed back to the right component.
	 */
	class LookupFieldClickListener implements SearchEditText.DrawableClickListener {

		private Context context;

		private String fieldName = "";
		private String lookupEntity = "";
		private String lookupShowFields = "";

		public LookupFieldClickListener(Context context, String fieldName,
				String lookupEntity, String lookupShowFields) {
			this.context = context;
			this.fieldName = fieldName;
			this.lookupEntity = lookupEntity;
			this.lookupShowFields = lookupShowFields;
		}

		@Override
		public void onClick(SearchEditText.DrawableClickListener.DrawableSide target) {
			if (target == SearchEditText.DrawableClickListener.DrawableSide.RIGHT) {
				try {
					// The target activity is loaded by class name at run time; if it cannot be
					// found, the stack trace is printed and nothing opens.
					Class<?> clazz = Class
							.forName("com.velnorel.android.activity.crm.lookup.LookupEntityListActivity");
					Intent intent = new Intent(context, clazz);
					intent.putExtra("field", this.fieldName);
					intent.putExtra("lookupEntity", lookupEntity);
					intent.putExtra("lookupShowFields", lookupShowFields);
					// EntityName is the outer activity's entity, not the lookup entity.
					intent.putExtra("EntityName", entityName);

					// onActivityResult branches on the result code and does not check this request
					// code.
					startActivityForResult(intent, 2000);

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// With result code 2001, the returned field name selects the lookup component, which
		// receives the id and display value from the extras.
		if (resultCode == 2001) {

			String selectField = data.getStringExtra("field");
			String idValue = data.getStringExtra("idValue");
			String fieldValue = data.getStringExtra("fieldValue");
			LookupComponent component = lookupComponents.get(selectField);

			component.setIdValue(idValue);
			component.setValue(fieldValue);
			Log.i("LookupFieldIdValue", component.getLookupIdTextView()
					.getText().toString());

		} else

		if (resultCode == 2005) {
			// With result code 2005, the tags string goes to the component registered under tags,
			// if that field is showing; a null string is logged as empty but passed on unchanged.
			String tagsStr = data.getStringExtra("tags");

			if (fieldComponents.get("tags") != null) {
				Log.d("return tags", tagsStr == null ? "" : tagsStr);
				fieldComponents.get("tags").setValue(tagsStr);
			}
		}
	}

}
