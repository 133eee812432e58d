/*
 * Number input on top of the text component that reports edits to the data-changed listener once
 * the input loses focus rather than per keystroke. Attaching the listener installs a text watcher
 * that raises the shared _dataChanged flag and re-evaluates the changed-value state. It also
 * installs a focus listener that resets the flag when focus arrives and calls onDataChanged with
 * the layout id when focus leaves after an edit.
 */
package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velnorel.android.model.CustomizableLayoutField;

import p4.DataChangedListener;

public class NewNumberComponent extends NewTextComponent {
	private boolean _dataChanged = false;

	public NewNumberComponent(Context context, CustomizableLayoutField field, Cell cell, String pageStatus, String initialValue, boolean isDistinguish) {
		super(context, field, cell, pageStatus, initialValue, isDistinguish);
	}

	@Override
	public void setDataChangedListener(int _editLayoutId, DataChangedListener dataChangedListener) {
		super.setDataChangedListener(_editLayoutId, dataChangedListener);
		setTextChangedListener();
		setOnFocusChangeListener(_editLayoutId);
	}

	private void setOnFocusChangeListener(final int _editLayoutId) {
		_fieldInputTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					_dataChanged = false;
				} else {
					if (_dataChanged && getDataChangedListener() != null) {
						getDataChangedListener().onDataChanged(_editLayoutId);
					}
				}
			}
		});
	}

	private void setTextChangedListener() {
		_fieldInputTV.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				_dataChanged = true;
				// Because the check is against _initialValue, restoring the original text sets the
				// changed state back to false.
				if (null != s.toString() && !s.toString().equals(_initialValue)) {
					setIsChangeValue(true);
				} else {
					setIsChangeValue(false);
				}
			}
		});
	}

}
