/*
 * Turns the single-line input inherited from NewTextComponent into a multi-line, scrolling text
 * area whose height follows the cell's row count. The constructor calls setInputStyle once. It
 * sizes the layout, enables multi-line input and picks a hint from the required flags. On
 * read-only pages it blocks editing and the soft keyboard but keeps the text selectable. A touch
 * listener uses canVerticalScroll to stop parent views from taking touches while the text can
 * scroll.
 */
package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnorel.android.R;
import com.velnorel.android.model.CustomizableLayoutField;

import java.lang.reflect.Method;

import com.velnorel.android.utils.DensityUtils;

import x4.LocaleStrings;

public class NewTextAreaComponent extends NewTextComponent {

	/**
	 * Defaults to 3; setInputStyle replaces it with the cell's row count when that is positive.
	 */
	private int rows = 3;

	public NewTextAreaComponent(Context context,
			CustomizableLayoutField layoutField, Cell cell, String pageStatus,
			String beforeEditValue, boolean isDistinguish) {
		super(context, layoutField, cell, pageStatus, beforeEditValue,
				isDistinguish);
		setInputStyle(context);
	}

	/**
	 * Compares the scroll offset with content height minus visible height. Content 300 px shown in
	 * 200 px gives a difference of 100, so scrollY 0 returns true. Content shorter than the view,
	 * for example a difference of -50, returns false at scrollY 0.
	 */
	private boolean canVerticalScroll(EditText editText) {
		// 滚动的距离
		int scrollY = editText.getScrollY();
		// 控件内容的总高度
		int scrollRange = editText.getLayout().getHeight();
		// 控件实际显示的高度
		int scrollExtent = editText.getHeight()
				- editText.getCompoundPaddingTop()
				- editText.getCompoundPaddingBottom();
		// 可滚动的差值
		int scrollDifference = scrollRange - scrollExtent;
		if (scrollDifference == 0) {
			return false;
		}
		return scrollY > 0 || scrollY < scrollDifference - 1;
	}

	public void setInputStyle(Context context) {

		// A row count of zero or less falls back to 3.
		int row = _cell.getRows() > 0 ? _cell.getRows() : 3;

		this.rows = row;

		// Allows 22 dp per row, converted to pixels; 3 rows gives 66 dp.
		int rowHeight = DensityUtils.dipToPx(context, rows * 22);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
		// 设置布局高度。
		if (_isDistinguish) {
			LinearLayout newLayoutTextLay = (LinearLayout) _componentView
					.findViewById(R.id.newLayoutTextLay);
			newLayoutTextLay.setLayoutParams(lp);
		} else {
			_layout.setLayoutParams(lp);
			this._labelTV.setHeight(rowHeight);
		}

		// 设置多行输入
		_fieldInputTV.setSingleLine(false);

		// 设置多行文本框可输入
		_fieldInputTV.setEnabled(true);
		// 设置输入框内容为多行显示并且可滚动
		if(!_readonlyStatus){
			// Multi-line input type is set only when editable; read-only pages keep the inherited
			// input type.
			_fieldInputTV.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}

		// 设置可滚动
		_fieldInputTV.setVerticalScrollBarEnabled(true);
		// 设置滚动条样式
		_fieldInputTV.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		// 设置按钮或文本框可以容纳的最大行数
		_fieldInputTV.setMaxLines(rows);

		// The touch listener checks this tag before it blocks parent interception.
		_fieldInputTV.setTag("textarea_scroll");

		// 设置文本框提醒内容
		if (_conditionRequired) {
			this._fieldInputTV.setHint(LocaleStrings
					.get("pleaseEnter(conditionrequired)"));
		} else if (_required) {
			this._fieldInputTV.setHint(LocaleStrings.get("pleaseInputMustFill"));
		} else {
			this._fieldInputTV.setHint(LocaleStrings.get("pleaseInput"));
		}
		if(_readonlyStatus){
			//设置只读状态下 不可编辑
			_fieldInputTV.setKeyListener(null);
			//设置文字可选择
			_fieldInputTV.setTextIsSelectable(true);
			//隐藏系统键盘
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// setShowSoftInputOnFocus is called through reflection; any failure is printed and
			// ignored.
			inputMethodManager.hideSoftInputFromWindow(_fieldInputTV.getWindowToken(),0);
			try {
				Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(_fieldInputTV, false);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		//设置长按可文本可选择
		_fieldInputTV.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press hides the scrollbar and makes the text selectable; returning false
				// lets the default long-press handling run.
				_fieldInputTV.setVerticalScrollBarEnabled(false);
				//设置文字可选择
				_fieldInputTV.setTextIsSelectable(true);
				return false;
			}
		});

		//内容可滚动时禁止父布局拦截触摸事件
		_fieldInputTV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (view.getTag()!=null && view.getTag() instanceof String && "textarea_scroll".equalsIgnoreCase((String) view.getTag())) {
					if (canVerticalScroll(_fieldInputTV)) {
						// Parents may not intercept while the text can scroll, and are released on
						// ACTION_UP; returning false leaves the touch to the EditText.
						view.getParent().requestDisallowInterceptTouchEvent(true);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							view.getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
				}
				return false;
			}
		});
	}
}
