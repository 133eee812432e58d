/*
 * Turns the single-line input of TextComponent into a multi-line box of at least minLines lines
 * with its text at the top; both constructors apply the same settings after the parent builds the
 * row.
 */
package com.velnorel.android.layout.components.selectable;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;

import java.util.Map;

/**
 * TextAreaComponent has another edited style from the TextComponent
 * multi-line editor, vertical alignment
 * Inheriting TextComponent class, has its own unique properties and methods.
 */
public class TextAreaComponent extends TextComponent {

    public TextAreaComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, int minLines) {
        super(context, entityName, fieldName, displayLabel, readonly);
        // The multi-line input type lets the keyboard enter newlines, and setSingleLine(false)
        // lets the view wrap and grow.
        _fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        _fieldInput.setSingleLine(false);
        _fieldInput.setMinLines(minLines);
        // Top gravity keeps the first line at the top of the taller box instead of centred.
        _fieldInput.setGravity(Gravity.TOP);
    }

    public TextAreaComponent(Context context, String entityName, String fieldName, String displayLabel, int minLines, Boolean readonly, Map<String, String> fieldsList) {
        super(context, entityName, fieldName, displayLabel, readonly, fieldsList);
        _fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        _fieldInput.setSingleLine(false);
        _fieldInput.setMinLines(minLines);
        _fieldInput.setGravity(Gravity.TOP);
    }
}
