/*
 * Shows a boolean field as one horizontal row: a label, or in field-list mode the base class's
 * field spinner with its up and remove icons, beside a FlatSwitch inflated from a layout resource.
 * The switch state is passed in and out as text through getValue and setValue, "1" when on and "0"
 * when off.
 */
package com.velnorel.android.layout.components.selectable;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.layout.components.FlatSwitch;
import com.velnorel.android.utils.DensityUtils;

import java.util.Map;

/**
 * Boolean type widget, is edited in the form of switch
 * Inheriting MobileBaseLayoutComponent class, has its own unique properties and methods.
 */
public class BooleanComponent extends MobileBaseLayoutComponent {

    /**
     * Found inside _switchLayout; its checked state is the component's value.
     */
    protected FlatSwitch _switch;

    private LinearLayout _switchLayout;

    public BooleanComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean isReadOnly) {
        super(context, entityName, fieldName, displayLabel, isReadOnly);
        // Runs after super so that _displayLabel is already stored when the label text is set.
        initChildrenView(context, isReadOnly);
        _layout.addView(_labelText);
        _layout.addView(_switchLayout);
    }

    private void buildSwitchView(Context context, Boolean isReadOnly) {
        // Inflated with no parent, so the layout params for the row are set by hand below.
        _switchLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.flat_switch_component_view, null);
        _switch = (FlatSwitch) _switchLayout.findViewById(R.id.flat_switch_component);
        _switch.setSwitchMinHeight(DensityUtils.dpToPx(context, 30.0F));
        _switchLayout.setBackgroundColor(0xfffcfcfd);
        _switchLayout.setLayoutParams(RIGHT_defaultLayoutParams);
        // Read-only only blocks taps; setValue can still change the state.
        if(isReadOnly) _switch.setClickable(false);
    }

    private void initChildrenView(Context context, Boolean isReadOnly) {
        _labelText = new TextView(context);
        _labelText.setBackgroundResource(R.drawable.field_label_background);
        _labelText.setTextColor(0xff728196);
        _labelText.setText(_displayLabel);
        _labelText.setLayoutParams(LEFT_defaultLayoutParams);
        buildSwitchView(context, isReadOnly);
    }

    public BooleanComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean isReadOnly, Map<String, String> fieldsList) {
        super(context, entityName, fieldName, displayLabel, isReadOnly, fieldsList);
        initChildrenView(context, isReadOnly);
        // This mode does not add the label built by initChildrenView; the field spinner takes its
        // place.
        _layout.addView(_fieldSpinner);
        _layout.addView(_switchLayout);
        _layout.addView(_fieldUpper);
        _layout.addView(_fieldRemover);
    }

    @Override
    public String getValue() {
        return String.valueOf(_switch.isChecked() ? "1" : "0");
    }

    @Override
    public void setValue(String value) {
        if(_readonly) ;
        // Turns the switch on for "1" or "true" in any case, e.g. "TRUE"; any other string, such
        // as "0" or "yes", turns it off.
        _switch.setChecked(value.equals("1") || value.equalsIgnoreCase("true"));
        if(_readonly) ;
    }

}
