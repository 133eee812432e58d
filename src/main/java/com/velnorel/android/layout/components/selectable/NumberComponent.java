/*
 * Limits the inherited text input to a numeric keyboard with a decimal point, in both modes, and
 * returns the typed text as it stands, with no parsing.
 */
package com.velnorel.android.layout.components.selectable;

import android.content.Context;
import android.text.InputType;

import java.util.Map;

/**
 * Number type widget, and its value is numeric related
 * Inheriting TextComponent class, has its own unique properties and methods.
 */
public class NumberComponent extends TextComponent {

    public NumberComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly) {
        super(context, entityName, fieldName, displayLabel, readonly);
        // Set after super has built _fieldInput, so it replaces any input type set earlier.
        _fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public NumberComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, Map<String, String> fieldsList) {
        super(context, entityName, fieldName, displayLabel, readonly, fieldsList);
        _fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    public String getValue() {
        String tempInput = _fieldInput.getText().toString();
        // An empty box gives ""; otherwise the text is returned as typed.
        if (tempInput == null || tempInput.equals(""))
            return "";
        return tempInput;
    }
}
