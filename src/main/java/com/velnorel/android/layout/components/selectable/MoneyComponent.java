package com.velnorel.android.layout.components.selectable;

import android.content.Context;
import android.text.InputType;

import java.util.Map;

/**
 * Money type widget, and its value is money related
 * Inheriting TextComponent class, has its own unique properties and methods.
 */
public class MoneyComponent extends TextComponent {

    public MoneyComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly) {
        super(context, entityName, fieldName, displayLabel, readonly);
        // Allows digits and a decimal point; no sign flag is set, so negative amounts cannot be
        // typed.
        _fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public MoneyComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, Map<String, String> fieldsList) {
        super(context, entityName, fieldName, displayLabel, readonly, fieldsList);
        _fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
