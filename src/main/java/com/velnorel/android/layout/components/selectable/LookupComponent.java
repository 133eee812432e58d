package com.velnorel.android.layout.components.selectable;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.widget.SearchEditText;

import java.util.Map;

/**
 * Lookup field row of the selectable layout: a search box showing the title of the chosen record,
 * whose right-hand search icon opens the lookup list, and a hidden text view holding the record's
 * id. The options constructor puts the field chooser and the up and remove controls around it.
 */
public class LookupComponent extends MobileBaseLayoutComponent {

    protected SearchEditText _lookupBox;
    protected TextView _lookupIdTV;
    protected String _lookupEntity;
    protected String _lookupShowFields;

    public LookupComponent(Context context, String entityName, String fieldName, String displayLabel,
                           String lookupEntity, String lookupShowFields, Boolean isReadOnly) {
        super(context, entityName, fieldName, displayLabel, isReadOnly);
        initChildrenView(context, lookupEntity, lookupShowFields, isReadOnly);
        _layout.addView(_labelText);
        _layout.addView(_lookupBox);
        _layout.addView(_lookupIdTV);
    }

    public LookupComponent(Context context, String entityName, String fieldName, String displayLabel,
                           String lookupEntity, String lookupShowFields, Boolean isReadOnly,
                           Map<String, String> options) {
        super(context, entityName, fieldName, displayLabel, isReadOnly, options);
        initChildrenView(context, lookupEntity, lookupShowFields, isReadOnly);
        _layout.addView(_fieldSpinner);
        _layout.addView(_lookupBox);
        _layout.addView(_lookupIdTV);
        _layout.addView(_fieldUpper);
        _layout.addView(_fieldRemover);
    }

    private void initChildrenView(Context context, String lookupEntity, String lookupShowFields,
                                  Boolean isReadOnly) {
        _lookupEntity = lookupEntity;
        _lookupShowFields = lookupShowFields;

        _labelText = new TextView(context);
        _labelText.setBackgroundResource(R.drawable.field_label_background);
        _labelText.setTextColor(0xFF728196);
        _labelText.setText(_displayLabel);
        _labelText.setLayoutParams(LEFT_defaultLayoutParams);

        _lookupBox = new SearchEditText(context);
        _lookupBox.setLayoutParams(RIGHT_defaultLayoutParams);
        _lookupBox.setSingleLine();
        _lookupBox.setFocusable(false);
        _lookupBox.setBackgroundColor(0xFFFCFCFD);
        _lookupBox.setHeight(DensityUtils.dpToPx(context, 40.0F));
        _lookupBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        _lookupBox.setTextColor(Color.parseColor("#8F8F8F"));
        if (!isReadOnly) {
            _lookupBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
        }

        _lookupIdTV = new TextView(context);
        _lookupIdTV.setVisibility(View.GONE);
    }

    public SearchEditText getLookupBox() {
        return _lookupBox;
    }

    public TextView getLookupIdTextView() {
        return _lookupIdTV;
    }

    public String getLookupEntity() {
        return _lookupEntity;
    }

    public String getLookupShowFields() {
        return _lookupShowFields;
    }

    public String getIdValue() {
        return _lookupIdTV.getText().toString();
    }

    public void setIdValue(String idValue) {
        _lookupIdTV.setText(idValue);
    }

    @Override
    public String getValue() {
        return _lookupBox.getText().toString();
    }

    @Override
    public void setValue(String value) {
        _lookupBox.setText(value);
    }
}
