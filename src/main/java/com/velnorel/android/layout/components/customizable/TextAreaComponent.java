/*
 * Turns the parent's single-line text row into a fixed-height, multi-line area of rows lines, each
 * 30dp tall. The parent's rows constructor calls setInputStyle after it builds the label and input
 * and before it adds them to the row. Only that constructor gets this styling; the other
 * constructor here passes straight through without it. A touch listener stops the surrounding
 * container from taking drags while the text itself can still scroll, and canVerticalScroll
 * decides when that applies.
 */
package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.lang.reflect.Method;

/**
 * 多行文本
 */
public class TextAreaComponent extends TextComponent {

	/**
	 * use to text area
	 */
	public static final LinearLayout.LayoutParams TextArea_RIGHT_defaultLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
	/**
	 * Weight 2.5 is for read-only areas and weight 2.0 above is for editable ones. Both objects
	 * are static, so every text area shares the same instance.
	 */
	public static final LinearLayout.LayoutParams TextArea_RIGHT_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.5f);
	
	public TextAreaComponent(Context context, String entityName, String fieldLabel, String fieldName, Boolean readonly, Boolean required, String hint) {
		super(context, entityName, fieldLabel, fieldName, readonly, required, hint);
	}

	public TextAreaComponent(Context context, String entityName, String fieldLabel, String fieldName, int rows, Boolean readonly, Boolean required, String hint) {
		super(context, entityName, fieldLabel, fieldName, rows, readonly, required, hint);
	}

	@Override
	protected void setInputStyle(Context context, EditText inputEditText) {
		// Height is rows times 30dp; for example, the default 3 rows gives 90dp, converted to
		// pixels. The outer row and the label both take this height so they line up.
		int layoutHeight = DensityUtils.dpToPx(context, rows * 30);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);

		_layout.setLayoutParams(layoutParams);
		_labelText.setHeight(layoutHeight);

		_fieldInput.setSingleLine(false);
		// The parent's rows constructor forces the copy flag off, so initChildrenView disabled any
		// read-only input. This turns it back on, and the read-only block below still keeps it
		// uneditable.
		_fieldInput.setEnabled(true);
		
		if (!getReadonly()) {
			// The multi-line input type is set only for editable fields; a read-only area keeps
			// the type it already had.
			_fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}

		_fieldInput.setVerticalScrollBarEnabled(true);
		_fieldInput.setMovementMethod(ScrollingMovementMethod.getInstance());
		_fieldInput.setScrollBarStyle(EditText.SCROLLBARS_INSIDE_INSET);

		// Visible lines are capped at rows, and longer text scrolls inside through the movement
		// method set above.
		_fieldInput.setMaxLines(rows);
		
		// 多行文本拉宽
		if (!getReadonly()) {
			_fieldInput.setLayoutParams(TextArea_RIGHT_defaultLayoutParams);
		}else {
			_fieldInput.setLayoutParams(TextArea_RIGHT_LayoutParams);
		}

		_fieldInput.setGravity(Gravity.CENTER_VERTICAL);
				
		_fieldInput.setTextColor(context.getResources().getColor(R.color.customizable_layout_value_color));
		_fieldInput.setHintTextColor(context.getResources().getColor(R.color.customizable_layout_hint_color));

		// The touch listener below checks for this exact tag. Changing the tag here without
		// changing it there turns the nested-scroll handling off.
		_fieldInput.setTag("textarea_scroll");

		if (getRequired()) {
			_fieldInput.setHint(LanguageManager.translate("pleaseInput")+"（"+LanguageManager.translate("mustfill")+"）");
		} else {
			_fieldInput.setHint(LanguageManager.translate("pleaseInput"));
		}		
		//设置隐藏键盘
		if (getReadonly()) {
			_fieldInput.setKeyListener(null);
			_fieldInput.setTextIsSelectable(true);

			//关闭软键盘
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Read-only mode removes the key listener but keeps the text selectable for copying,
			// and it hides the keyboard. setShowSoftInputOnFocus is called through reflection, and
			// any failure is only printed.
			imm.hideSoftInputFromWindow(_fieldInput.getWindowToken(), 0); 

			try {
				Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(_fieldInput, false); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returning false lets the normal long-press selection go on after the scrollbar is
		// hidden.
		_fieldInput.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				//防止无法选择
				_fieldInput.setVerticalScrollBarEnabled(false);
				_fieldInput.setTextIsSelectable(true); 
				return false;
			}
		});

		// A View holds one touch listener, so this one replaces any listener set earlier by the
		// parent's setup. Returning false always lets the EditText handle the touch itself.
		_fieldInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getTag() == null || !(v.getTag() instanceof String)) {
					return false;
				}

				String tag = (String) v.getTag();
				if ("textarea_scroll".equalsIgnoreCase(tag)) {
					// While the text can scroll, the parent is asked not to intercept, so a drag
					// moves the text and not the surrounding container. On ACTION_UP the parent
					// gets interception back.
					if (canVerticalScroll(_fieldInput)) {
						// 拦截事件
						v.getParent().requestDisallowInterceptTouchEvent(true);

						if (event.getAction() == MotionEvent.ACTION_UP) {
							// 恢复事件所有权
							v.getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
				}

				return false;
			}
		});

	}

	/**
	 * 文本是否可滚动
	 */
	private boolean canVerticalScroll(EditText editText) {
		//滚动的距离
		int scrollY = editText.getScrollY();
		//控件内容的总高度
		int scrollRange = editText.getLayout().getHeight();
		//控件实际显示的高度
		int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() -editText.getCompoundPaddingBottom();
		//控件内容总高度与实际显示高度的差值
		int scrollDifference = scrollRange - scrollExtent;

		if (scrollDifference == 0) {
			return false;
		}

		// The difference is content height minus visible height. For example, 300px of content in
		// a 200px view gives 100, so at scrollY 0 the check 0 < 99 is true. Content shorter than
		// the view gives a negative difference, and both checks fail.
		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}
}
