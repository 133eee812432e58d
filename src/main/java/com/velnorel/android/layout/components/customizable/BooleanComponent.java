package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velnorel.android.layout.components.FlatSwitch;

/**
 * A yes/no field of a customizable layout: the label beside an on/off switch. The value is the
 * text "1" (on) or "0" (off); "1" or "true" in any case turns it on.
 */
public class BooleanComponent extends MobileBaseLayoutComponent {

	protected FlatSwitch _switch;

	private LinearLayout _switchLayout;

	public BooleanComponent(Context context, String entityName, String fieldName,
			String fieldLabel, Boolean readonly, Boolean required, String initialValue) {
		super(context, entityName, fieldName, fieldLabel, readonly, required, initialValue);

		buildFieldLabelTV(context);

		_switchLayout = new LinearLayout(context);
		_switchLayout.setLayoutParams(RIGHT_defaultLayoutParams);
		_switchLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		_switch = new FlatSwitch(context);
		_switchLayout.addView(_switch);

		// A read-only switch still shows its state; it only stops taking taps.
		if (getReadonly()) {
			_switch.setClickable(false);
			_switch.setEnabled(false);
		}
		_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setIsChangeValue(!getValue().equals(normalize(getInitialValue())));
			}
		});

		_layout.addView(_labelText);
		_layout.addView(_switchLayout);
	}

	private static String normalize(String value) {
		return value != null && (value.equals("1") || value.equalsIgnoreCase("true")) ? "1" : "0";
	}

	public FlatSwitch getSwitch() {
		return _switch;
	}

	/**
	 * @return on: "1", off: "0".
	 */
	@Override
	public String getValue() {
		return _switch.isChecked() ? "1" : "0";
	}

	@Override
	public void setValue(String value) {
		_switch.setChecked("1".equals(normalize(value)));
	}
}
