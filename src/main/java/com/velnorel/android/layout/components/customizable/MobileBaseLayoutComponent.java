package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnorel.android.adapter.ComputeFieldListener;
import com.velnorel.android.utils.DensityUtils;

/**
 * The row shared by the fields of a customizable layout: a label on the left and the input the
 * subclass adds on the right. It keeps the field's entity, name, label, whether it is read-only or
 * required, the value it was opened with (to tell whether the user changed it), the value shown
 * beside the stored one, the layout cell it stands for and the page status (new or edit page).
 */
public abstract class MobileBaseLayoutComponent {

	/**
	 * Told when the user touches the input of a field.
	 */
	public interface OnGetFocusListener {
		void onFocus(EditText v, String fieldName);
	}

	public final static LinearLayout.LayoutParams LEFT_defaultLayoutParams = new LinearLayout.LayoutParams(
			0, LayoutParams.MATCH_PARENT, 2f);
	public final static LinearLayout.LayoutParams RIGHT_defaultLayoutParams = new LinearLayout.LayoutParams(
			0, LayoutParams.MATCH_PARENT, 5f);
	/** The input when one icon follows it in the row. */
	public final static LinearLayout.LayoutParams RIGHT_haveImgLayoutParams = new LinearLayout.LayoutParams(
			0, LayoutParams.MATCH_PARENT, 4f);
	/** The input when two icons follow it in the row. */
	public final static LinearLayout.LayoutParams RIGHT_haveTwoImgLayoutParams = new LinearLayout.LayoutParams(
			0, LayoutParams.MATCH_PARENT, 3f);

	protected Context _context;
	protected LinearLayout _layout;
	protected TextView _labelText;
	protected String _entityName;
	protected String _fieldName;
	protected String _fieldLabel;
	protected Boolean _readonly;
	protected Boolean _required;
	protected String _initialValue;
	protected String _valueForDisplay;
	protected boolean _isChangeValue = false;
	protected Cell _cell;
	protected String _pageStatus;
	private ComputeFieldListener _dataChangedListener;

	public MobileBaseLayoutComponent(Context context, String entityName,
			String fieldName, String fieldLabel, Boolean readonly, Boolean required) {
		_context = context;
		_layout = new LinearLayout(context);
		_layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 45)));
		_layout.setOrientation(LinearLayout.HORIZONTAL);
		_layout.setGravity(Gravity.CENTER_VERTICAL);
		_layout.setBackgroundColor(Color.WHITE);
		_layout.setPadding(DensityUtils.dpToPx(context, 12), 0, DensityUtils.dpToPx(context, 12), 0);
		_entityName = entityName;
		_fieldName = fieldName;
		_fieldLabel = fieldLabel == null ? "" : fieldLabel;
		_readonly = readonly == null ? Boolean.FALSE : readonly;
		_required = required == null ? Boolean.FALSE : required;
	}

	public MobileBaseLayoutComponent(Context context, String entityName,
			String fieldName, String fieldLabel, Boolean readonly, Boolean required, String initialValue) {
		this(context, entityName, fieldName, fieldLabel, readonly, required);
		_initialValue = initialValue;
	}

	/**
	 * The label on the left; a required editable field shows a red star before it.
	 */
	protected void buildFieldLabelTV(Context context) {
		_labelText = new TextView(context);
		_labelText.setLayoutParams(LEFT_defaultLayoutParams);
		_labelText.setGravity(Gravity.CENTER_VERTICAL);
		_labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		_labelText.setTextColor(Color.rgb(0x72, 0x81, 0x96));
		if (getRequired() && !getReadonly()) {
			_labelText.setText(Html.fromHtml("<font color=\"#e53935\">*</font>" + Html.escapeHtml(_fieldLabel)));
		} else {
			_labelText.setText(_fieldLabel);
		}
	}

	/**
	 * As {@link #buildFieldLabelTV(Context)}; with multiLine the label wraps instead of being cut,
	 * and on a new page the label shows its required star even when the field is read-only.
	 */
	protected void buildFieldLabelTV(Context context, boolean multiLine, String pageStatus) {
		buildFieldLabelTV(context);
		_labelText.setSingleLine(!multiLine);
		if ("NEWPAGE".equalsIgnoreCase(pageStatus) && getRequired() && getReadonly()) {
			_labelText.setText(Html.fromHtml("<font color=\"#e53935\">*</font>" + Html.escapeHtml(_fieldLabel)));
		}
	}

	protected void adjustSpinnerLayoutHeight(Context context, Spinner spinner) {
		ViewGroup.LayoutParams params = spinner.getLayoutParams();
		params.height = DensityUtils.dpToPx(context, 40);
		spinner.setLayoutParams(params);
	}

	protected void setInputStyle(Context context, EditText inputEditText) {
	}

	protected void setInputStyle(Context context, LinearLayout layout) {
	}

	public abstract String getValue();

	public abstract void setValue(String value);

	public String getValueForDisplay() {
		return _valueForDisplay;
	}

	public void setValueForDisplay(String valueForDisplay) {
		_valueForDisplay = valueForDisplay;
	}

	/**
	 * Hints are not supported in this base class; subclasses may override.
	 */
	public void setHint(String hint) {
	}

	public void requestFocus() {
	}

	/**
	 * Binds the listener told when the user touches the input; returns whether it was bound (the
	 * base class has no input, so it binds nothing).
	 */
	public boolean bindOnGetFocusListener(OnGetFocusListener getFocusListener) {
		return false;
	}

	public void setDataChangedListener(int label, ComputeFieldListener changedHolder) {
		_dataChangedListener = changedHolder;
	}

	public ComputeFieldListener getDataChangedListener() {
		return _dataChangedListener;
	}

	public void setLabelTextColor(int color) {
		if (_labelText != null) {
			_labelText.setTextColor(color);
		}
	}

	public TextView getFieldLabel() {
		return _labelText;
	}

	public String getInitialValue() {
		return _initialValue;
	}

	public boolean isChangeValue() {
		return _isChangeValue;
	}

	public void setIsChangeValue(boolean isChangeValue) {
		_isChangeValue = isChangeValue;
	}

	public Boolean getReadonly() {
		return _readonly;
	}

	public Boolean getRequired() {
		return _required;
	}

	public Cell getLayoutCell() {
		return _cell;
	}

	public void setLayoutCell(Cell cell) {
		_cell = cell;
	}

	public String getPageStatus() {
		return _pageStatus;
	}

	public void setPageStatus(String pageStatus) {
		_pageStatus = pageStatus;
	}

	public String getEntityName() {
		return _entityName;
	}

	public String getFieldName() {
		return _fieldName;
	}

	public String getDisplayLable() {
		return _fieldLabel;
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
}
