/*
 * Builds one form row for a field: a label TextView and a single-line EditText, attached to the
 * _layout inherited from MobileBaseLayoutComponent. Each constructor runs the superclass
 * constructor, then initChildrenView, then adds children to _layout. The EditText's text is the
 * component's value, read and written by getValue and setValue. For Account and Contact entities,
 * touching the city field opens an address picker and touching the tags field starts
 * SelectTagActivity.
 */
package com.velnorel.android.layout.components.selectable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.InputPickerUtils;

import java.util.Map;

public class TextComponent extends MobileBaseLayoutComponent {

    /**
     * Built in initChildrenView; its text is what getValue returns.
     */
    protected EditText _fieldInput;

    public TextComponent(final Context context, final String entityName, final String fieldName,
                         final String displayLabel, final Boolean isReadOnly) {
        super(context, entityName, fieldName, displayLabel, isReadOnly);
        // 初始化内部组件
        initChildrenView(context, isReadOnly);
        // 组装
        _layout.addView(_labelText);
        // Added after the label, so the label comes first in _layout.
        _layout.addView(_fieldInput);
    }

    /**
     * 初始化内部组件
     *
     * @param isReadOnly
     */
    private void initChildrenView(final Context context, final Boolean isReadOnly) {
        // 初始化标签组件
        _labelText = new TextView(context);
        _labelText.setBackgroundResource(R.drawable.field_label_background);
        _labelText.setTextColor(0xFF728196);
        _labelText.setText(_displayLabel);
        // 设置布局属性
        _labelText.setLayoutParams(LEFT_defaultLayoutParams);

        // 初始化输入组件
        _fieldInput = new EditText(context);
        // 设置布局属性
        _fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);
        // 设置完成
        _fieldInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // 设置单行模式
        _fieldInput.setSingleLine();
        // 设置背景
        _fieldInput.setBackgroundColor(0xFFFCFCFD);
        // 设定高度
        _fieldInput.setHeight(DensityUtils.dpToPx(context, 40.0F));

        _fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        _fieldInput.setTextColor(Color.parseColor("#8F8F8F"));

        // 根据是否只读、设置是否可编辑
        if (isReadOnly) {
            // isReadOnly is a Boolean unboxed by the if above, so null throws
            // NullPointerException; a non-focusable input cannot be typed into.
            _fieldInput.setFocusable(false);
        } else {
            /**
             * 地址字段弹出选择地址栏
             */
            if ((_entityName.equals("Account") || _entityName.equals("Contact")) && _fieldName.equals("city")) {
                // equals is called on _entityName and _fieldName, so both must be non-null by now.
                // A field name cannot be both city and tags, so at most one touch listener is set.
                _fieldInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // On each press, TYPE_NULL keeps the soft keyboard from editing the
                            // text before the picker is shown for this EditText.
                            TextComponent.this._fieldInput.setInputType(InputType.TYPE_NULL);
                            InputPickerUtils.showAddressPicker(v.getContext(), TextComponent.this._fieldInput, null);
                        }
                        // Returning false lets the EditText still handle the touch itself.
                        return false;
                    }
                });
            }

            /**
             * 标签字段跳转至标签页面
             */
            if ((_entityName.equals("Account") || _entityName.equals("Contact")) && _fieldName.equals("tags")) {
                _fieldInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            TextComponent.this._fieldInput.setInputType(InputType.TYPE_NULL);
                            // Uses the constructor's context, which must be an Activity for the
                            // cast below or a ClassCastException follows; the result comes back to
                            // it under request code 2004.
                            Intent intent = new Intent(context, SelectTagActivity.class);
                            // Read at touch time, so the tag page receives the current text, not
                            // the initial value.
                            intent.putExtra("tags", getValue());
                            intent.putExtra("entityName", TextComponent.this._entityName);
                            ((Activity) context).startActivityForResult(intent, 2004);
                        }
                        return false;
                    }
                });
            }
        }

    }

    public TextComponent(final Context context, final String entityName, final String fieldName,
                         final String displayLabel, final Boolean isReadOnly, final Map<String, String> options) {
        super(context, entityName, fieldName, displayLabel, isReadOnly, options);
        // 初始化内部组件
        initChildrenView(context, isReadOnly);
        // 组装
        _layout.addView(_fieldSpinner);
        // Unlike the other constructor, _labelText is built but not added; the row holds
        // _fieldSpinner, the input, _fieldUpper and _fieldRemover in that order.
        _layout.addView(_fieldInput);
        _layout.addView(_fieldUpper);
        _layout.addView(_fieldRemover);
    }

    @Override
    public String getValue() {

        return _fieldInput.getText().toString();
    }

    @Override
    public void setValue(String fieldValue) {
        _fieldInput.setText(fieldValue);
    }

    /**
     * Returns the live widget, so changes made by callers affect this component.
     */
    public EditText getEditText() {
        return _fieldInput;
    }


}
