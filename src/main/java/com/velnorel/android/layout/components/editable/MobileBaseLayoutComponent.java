/*
 * Provides the shell for one editable form row: a horizontal LinearLayout plus the entity name,
 * field name, display label and read-only flag. Subclasses add their own child views and implement
 * getValue and setValue. The chosen constructor decides which helper views exist. The list form
 * builds a remover that deletes the row and a move-up icon. The map form builds a spinner, a
 * remover without a handler and a move-up icon. The layoutFieldsMap form builds only the handled
 * remover plus a list of display labels. Callers place the row through getView.
 */
package com.velnorel.android.layout.components.editable;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.layout.components.MySpinner;
import com.velnorel.android.model.LayoutField;
import com.velnorel.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MobileBaseLayoutComponent {

	protected LinearLayout _layout;
	protected TextView _labelText;
	/**
	 * Filled only by the layoutFieldsMap constructor and null otherwise; the remover's handler
	 * takes this row's display label out of it.
	 */
	protected List<String> _jsonFieldsDisplayLabels;
	protected String _entityName;
	protected String _fieldName;
	protected String _displayLabel;
	protected ImageView _fieldRemover;
	protected ImageView _fieldUpper;
	/**
	 * In the list and layoutFieldsMap constructors this is the caller's own list, not a copy, so a
	 * remover click that drops _fieldName changes the caller's list too. The spinner constructor
	 * instead uses a new list of the map's keys.
	 */
	protected List<String> _fieldList;
	protected ArrayAdapter<String> _fieldSpinnerAdapter;
	protected Map<String,LayoutField> _layoutFieldsMap;
	protected MySpinner _fieldSpinner;
	protected Boolean  _readonly;
	/**
	 * These params are static and shared: every view given one of them holds the same object, so
	 * changing it in place affects all views that hold it. The weights 4 and 2 set how the row's
	 * width is shared between left and right views.
	 */
	public final static LinearLayout.LayoutParams LEFT_defaultLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 4f);
	public final static LinearLayout.LayoutParams LEFT_defaultLayoutParams_spinner = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 4f);
	public final static LinearLayout.LayoutParams LEFT_defaultLayoutParams_for_editLayout = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 4f);
	public final static LinearLayout.LayoutParams RIGHT_defaultLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2f);

	public MobileBaseLayoutComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly) {
		_layout = new LinearLayout(context);
		LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 40));
		_layout.setLayoutParams(lp);
		_layout.setOrientation(LinearLayout.HORIZONTAL);
		_layout.setPadding(20, 0, 0, 0);
		_layout.setBackgroundColor(Integer.valueOf(0xfffcfcfd));
		_entityName = entityName;
		_fieldName = fieldName;
		_displayLabel = displayLabel;
		this._readonly = readonly;
	}

	public MobileBaseLayoutComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly, List<String> fieldList) {
		this(context, entityName, fieldName, displayLabel, readonly);
		_fieldList = fieldList;

		buildFieldRemover(context);
		buildFieldUpper(context, fieldName);
	}

	public MobileBaseLayoutComponent(Context context, String entityName,
			String fieldName, String displayLabel,Boolean readonly,
			Map<String, String> spinnerMap) {
		this(context, entityName, fieldName, displayLabel,readonly);
        // Replaces the left padding of 20 set by the chained constructor with 5.
        _layout.setPadding(5,0, 0,0);
		_fieldList = new ArrayList<String>();
		// Field names come from the map's keys, and the spinner's labels come from its values.
		_fieldList.addAll(spinnerMap.keySet());

		buildFieldSpinnerAndSpinnerAdapter(context, displayLabel, spinnerMap);
		// This remover gets no click handler here; any handler must be attached by a caller
		// through getFieldRemover.
		buildFieldRemoverNoClickListener(context);
		buildFieldUpper(context, fieldName);
	}

	private void buildFieldSpinnerAndSpinnerAdapter(Context context,
			String filledText, Map<String, String> spinnerMap) {
		_fieldSpinner = new MySpinner(context);
		_fieldSpinner
                .setBackgroundResource(R.drawable.my_spinner_background_selector);

		_fieldSpinner.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		_fieldSpinner.setPadding(0,0,30,0);
		_fieldSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		_fieldSpinner.setTextColor(Integer.valueOf(0xff728196));

		_fieldSpinner.setLayoutParams(LEFT_defaultLayoutParams_spinner);
		List<String> displayLabelList = new ArrayList<String>();
		displayLabelList.addAll(spinnerMap.values());
		_fieldSpinner.setData(displayLabelList);
		// Selects the entry equal to the display label; if no entry matches, indexOf gives -1, and
		// setSelection receives that value.
		int selectionIndex = displayLabelList.indexOf(filledText);
		_fieldSpinner.setSelection(selectionIndex);
	}

	protected void adjustSpinnerLayoutHeight(Context context, Spinner spinner) {
		ViewGroup.LayoutParams params = spinner.getLayoutParams();
		// Edits the existing params object before setting it back. A spinner holding the shared
		// LEFT_defaultLayoutParams_spinner therefore passes the new height on to every view
		// holding those params.
		params.height = DensityUtils.dpToPx(context, 40);
		spinner.setLayoutParams(params);
	}

	public MobileBaseLayoutComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly,
			List<String> fieldList, Map<String, LayoutField> layoutFieldsMap) {
		_layout = new LinearLayout(context);
		LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		_layout.setLayoutParams(lp);
		_layout.setOrientation(LinearLayout.HORIZONTAL);

		_jsonFieldsDisplayLabels = new ArrayList<String>();
		// Labels are added in fieldList order, one for each LayoutField whose field name matches.
		// With names a and b and only a in the map, the list holds a's label alone; two entries
		// matching one name add two labels.
		for (String fieldN  : fieldList) {
			for (LayoutField field : layoutFieldsMap.values()) {
				if (field.getFieldName().equals(fieldN)) {
					_jsonFieldsDisplayLabels.add(field.getDisplayLabel());
				}
			}
		}
		_fieldList = fieldList;
		// No move-up icon is built here, so _fieldUpper stays null for this form.
		buildFieldRemover(context);

		_entityName = entityName;
		_fieldName = fieldName;
		_displayLabel = displayLabel;
		_readonly = readonly;
		_layoutFieldsMap = layoutFieldsMap;
	}

	private void buildFieldRemoverNoClickListener(Context context) {
		_fieldRemover = new ImageView(context);
		_fieldRemover
				.setImageResource(R.drawable.editable_layout_activity_remover);
		_fieldRemover.setPadding(7, 7, 7, 7);
	}

	private void buildFieldRemover(Context context) {
		_fieldRemover = new ImageView(context);
		_fieldRemover
				.setImageResource(R.drawable.editable_layout_activity_remover);
		_fieldRemover.setPadding(7, 7, 7, 7);
		_fieldRemover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears and hides the row, and detaches it from its parent if that parent is a
				// ViewGroup. It then drops this field's name and label from the shared lists;
				// List.remove takes out only the first equal entry.
				_layout.removeAllViews();
				_layout.setVisibility(View.GONE);
				if (_layout.getParent() instanceof ViewGroup) {
					((ViewGroup) _layout.getParent()).removeView(_layout);
				}
				_fieldList.remove(_fieldName);

				if (_jsonFieldsDisplayLabels != null) {
					_jsonFieldsDisplayLabels.remove(_displayLabel);
				}
			}
		});
	}

	private void buildFieldUpper(Context context, String fieldName) {
		_fieldUpper = new ImageView(context);
		_fieldUpper.setImageResource(R.drawable.editable_layout_activity_upward);
		_fieldUpper.setPadding(7, 9, 7, 9);
	}

	public abstract String getValue();

	public abstract void setValue(String value);

	public TextView getFieldLabel() {
		return _labelText;
	}

	public MySpinner getFieldSpinner() {
		return _fieldSpinner;
	}

	public ImageView getFieldRemover() {
		return _fieldRemover;
	}

	public ImageView getFieldUpper() {
		return _fieldUpper;
	}

	public List<String> getFieldList() {
		return _fieldList;
	}

	public String getEntityName() {
		return _entityName;
	}

	public String getFieldName() {
		return _fieldName;
	}

	public String getDisplayLable() {
		return _displayLabel;
	}


	/**
	 * The hint is ignored here, and getHint returns an empty string whatever was passed.
	 */
	public void setHint(String hint) {
	}

	public String getHint() {
        return "";
	}


	public View getView() {
		return _layout;
	}

	public void setVisibility(int visibility) {
		_layout.setVisibility(visibility);
	}

	public int getVisibility() {
		return _layout.getVisibility();
	}
	public Boolean getReadonly(){return this._readonly;}
}
