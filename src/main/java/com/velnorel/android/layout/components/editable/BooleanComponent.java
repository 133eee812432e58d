/*
 * Builds a form row that shows a label or a field spinner beside an on/off switch inflated from a
 * layout resource, and it reads and writes the field as "1" or "0". Each constructor first lets
 * the base class build the row and its optional remover, move-up icon or spinner. It then calls
 * initChildrenView to create the label and the switch, and only after that adds the children. The
 * order of the addView calls sets the children's left-to-right order in the horizontal row.
 */
package com.velnorel.android.layout.components.editable;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.layout.components.FlatSwitch;
import com.velnorel.android.model.LayoutField;
import com.velnorel.android.utils.DensityUtils;

import java.util.List;
import java.util.Map;

public class BooleanComponent extends MobileBaseLayoutComponent {
/**
 * The switch is found inside the inflated layout rather than created here, so it exists only after
 * buildSwitchView has run.
 */
protected FlatSwitch _switch;
	
	private LinearLayout _switchLayout;
	
	public BooleanComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly) {
		super(context, entityName, fieldName, displayLabel, readonly);

		// Init the children view of the current layout.
		initChildrenView(context , readonly);

		// Add fields to view
		_layout.addView(_labelText);
		_layout.addView(_switchLayout);
	}
	
	private void buildSwitchView(Context context, Boolean readonly){
		// Inflated with no parent, so the wrapper takes its layout params from the shared static
		// RIGHT_defaultLayoutParams set below rather than from the resource's root element.
		_switchLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.flat_switch_component_view, null);
		_switch = (FlatSwitch) _switchLayout.findViewById(R.id.flat_switch_component);
		_switch.setSwitchMinHeight(DensityUtils.dpToPx(context, 30));
		_switchLayout.setBackgroundColor(Integer.valueOf(0xfffcfcfd));
		_switchLayout.setLayoutParams(RIGHT_defaultLayoutParams);
		
		// Only touch input is blocked; setValue can still check or uncheck the switch in code.
		if (readonly) {
			_switch.setClickable(false);
		}
	}

	private void initChildrenView(Context context, Boolean readonly) {
		// Init label text view
		_labelText = new TextView(context);
		_labelText.setBackgroundResource(R.drawable.field_label_background);
		_labelText.setTextColor(Integer.valueOf(0xff728196));
		_labelText.setText(_displayLabel);
		_labelText.setLayoutParams(LEFT_defaultLayoutParams);

		// Init input field view
		buildSwitchView(context, readonly);
	}

	public BooleanComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly,
			List<String> fieldList) {
		super(context, entityName, fieldName, displayLabel, readonly, fieldList);
		
		initChildrenView(context , readonly);
		_layout.addView(_labelText);
		_layout.addView(_switchLayout);
		_layout.addView(_fieldUpper);
		_layout.addView(_fieldRemover);
	}

	public BooleanComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly,
			Map<String, String> spinnerMap) {
		super(context, entityName, fieldName, displayLabel, readonly, spinnerMap);
		
		initChildrenView(context , readonly);
		// The spinner takes the left place in this row; the label built by initChildrenView is
		// created but never added here.
		_layout.addView(_fieldSpinner);
		_layout.addView(_switchLayout);
		_layout.addView(_fieldUpper);
		_layout.addView(_fieldRemover);
	}

	/**
	 * This base constructor builds no move-up icon and no spinner, so the label takes the left
	 * place.
	 */
	public BooleanComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly,
			List<String> fieldList, Map<String,LayoutField> layoutFieldMap) {
		super(context, entityName, fieldName, displayLabel, readonly, fieldList , layoutFieldMap);
		initChildrenView(context , readonly);
		_layout.addView(_labelText);
		_layout.addView(_switchLayout);
		_layout.addView(_fieldRemover);
	}

	/**
	 * Get the value of the current field.
	 * 
	 * @return Is enabled: 1, disabled: 0.
	 */
	@Override
	public String getValue() {
        return String.valueOf(_switch.isChecked() ? "1" : "0");
	}

	/**
	 * Set the value to the current field.
	 * 
	 * @param value Boolean field's value. e.g. 1 is true, 0 is false.
	 */
	@Override
	public void setValue(String value) {
		if(_readonly){
        }
		// The switch is checked for "1" or for "true" in any casing; every other string, including
		// "0" and "", unchecks it. A null value throws NullPointerException from equals.
		_switch.setChecked(value.equals("1") || value.equalsIgnoreCase("true"));
		if(_readonly){
        }
	}

}
