/*
 * Money input built on the text component that tells the data-changed listener about edits only
 * when focus leaves the input, not on each keystroke. Registering the listener adds two listeners.
 * A text watcher sets the shared _dataChanged flag and recomputes the changed-value state. A focus
 * listener clears the flag when the input gains focus and, when it loses focus, notifies the
 * listener if the flag is set.
 */
package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velnorel.android.model.CustomizableLayoutField;

import p4.DataChangedListener;

public class NewMoneyComponent extends NewTextComponent {
	private boolean _dataChanged = false;

	public NewMoneyComponent(Context context, CustomizableLayoutField field, Cell cell, String pageStatus, String initialValue, boolean isDistinguish) {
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
				// Comparing with _initialValue means typing the original text back clears the
				// changed state again.
				if (null != s.toString() && !s.toString().equals(_initialValue)) {
					setIsChangeValue(true);
				} else {
					setIsChangeValue(false);
				}
			}
		});
	}
}
