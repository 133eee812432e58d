/*
 * Backs a multi-select lookup field: the search box carries the display text, and the inherited
 * _lookupIdTV carries the id text. Display text and id text are written separately through
 * setValue and setIdValue. Any edit that empties the box, typed or set, empties the id text as
 * well. Layout rules can later lock or unlock the box and flip its required state through
 * setRequiredOrReadOnlyOrEditable, while the lookup entity and display fields stay as read at
 * construction.
 */
package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.widget.SearchEditText;

import com.velnorel.android.utils.ColorUtils;

import x4.LocaleStrings;

/**
 * Multi-select lookup. Behaviour matches the single lookup.
 */
public class NewLookupMultipleComponent extends NewBaseLayoutComponent {

	/**
	 * Holds what the user sees; the id text is kept apart in _lookupIdTV.
	 */
	private SearchEditText _fieldInputTV;
	private String _lookupEntity;
	private String _lookupShowFields;
	/**
	 * Only stored and read back through its accessors in this class.
	 */
	private boolean isClearData = false;
	private String relationField;
	private String relationFieldShow;
	public NewLookupMultipleComponent(Context context,
			CustomizableLayoutField layoutField, Cell cellObject,
			String pageStatus, String entityName, boolean readonlyStatus) {
		super(context, layoutField, cellObject, pageStatus, entityName,
				readonlyStatus);
		initChildrenView();
	}

	private void initChildrenView() {
		initFieldLabel(R.id.lookup_container_line_color,
				R.id.lookup_field_label_tv);
		_fieldInputTV = (SearchEditText) _componentView
				.findViewById(R.id.lookup_input_tv);
		_defaultIV = (ImageView) _componentView
				.findViewById(R.id.lookup_default_upload_iv);
		_icIV = (ImageView) _componentView.findViewById(R.id.lookup_upload_ic_iv);  
		
		// Editable fields show the search icon and the input background; read-only fields are
		// neither focusable nor enabled and hide the icon.
		if (_readonlyStatus == false) {
			_defaultIV.setVisibility(View.VISIBLE);
			if (_isDistinguish) {
				LinearLayout linearLayout = (LinearLayout) _componentView
						.findViewById(R.id.lookup_container);
				linearLayout.setBackgroundResource(R.drawable.text_view);
			} else {
				_mainLayout.setBackgroundResource(R.drawable.text_view);
			}
			_fieldInputTV.setBackgroundResource(R.drawable.text_view);
		}else{
			_fieldInputTV.setFocusable(false);
	    	_fieldInputTV.setEnabled(false);
	    	_defaultIV.setVisibility(View.GONE);
		}
		// Copied once from the layout field at construction.
		_lookupEntity = _layoutField.getLookupEntity();
		_lookupShowFields = _layoutField.getLookupShowFields();
		if(_conditionRequired){
			_fieldInputTV.setHint(LocaleStrings.getString("pleaseSelect(conditionrequired)"));
         } else if (_required) {
			_fieldInputTV.setHint(LocaleStrings
					.getString("pleaseSelectMustFill"));
		} else {
			_fieldInputTV.setHint(LocaleStrings.getString("pleaseSelect"));
		}
		_fieldInputTV.setSingleLine();  //输入的时候 不回车换行
		_fieldInputTV.setEllipsize(TextUtils.TruncateAt.END); 
		 _fieldInputTV.setImeOptions(EditorInfo.IME_ACTION_DONE);  
		_fieldInputTV.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				//输入被清空时同时清除Id
				if (s.toString().equals("")) {
					_lookupIdTV.setText("");
				}
				// The change flag is compared with _initialValue after every edit, then the
				// inherited setLayoutRuleInputAfterDataChanged runs.
				if (s.toString()==null || s.toString().equals(_initialValue)) {
					setIsChangeValue(false);
				}else {
					setIsChangeValue(true);
				}
				setLayoutRuleInputAfterDataChanged();
			}

		});
	}

	@Override
	public void setRequiredOrReadOnlyOrEditable(boolean isDistinguish,
			boolean isPage, boolean change, boolean required) {
		// The lock rule is: change with required, or isPage with not required. Unlocking here
		// shows _defaultIV again if an earlier call hid it.
		if (isPage || change) {
			// For example, isPage with required false locks the box and hides the search icon,
			// while isPage with required true and change false unlocks it and requests focus.
			if ((change && required) || (isPage && ! required)) {
				_fieldInputTV.setEnabled(false);
				_fieldInputTV.setFocusable(false);
				_fieldInputTV.setHint(LocaleStrings.getString("pleaseSelect"));
				_defaultIV.setVisibility(View.GONE);
			} else {
				_fieldInputTV.setEnabled(true);
				_fieldInputTV.setFocusable(true);
				_fieldInputTV.requestFocus();
				_fieldInputTV.setHint(LocaleStrings.getString("pleaseSelect"));
				_defaultIV.setVisibility(View.VISIBLE);
			}
		}
		// The required flag is set to the opposite of the argument. required false makes the field
		// must-fill with a red label; required true restores the plain hint and label color.
		if (isDistinguish) {
			setRequired(!required);
			if (!required) {
				_fieldInputTV.setHint(LocaleStrings
						.getString("pleaseSelectMustFill"));
				_labelTV.setTextColor(Color.RED);
			} else {
				_fieldInputTV.setHint(LocaleStrings.getString("pleaseSelect"));
				_labelTV.setTextColor(ColorUtils.getColor(_context, 2131099740));
			}
		}
	}

	@Override
	public void requestFocus() {
	}

	@Override
	public void setHint(String hint) {
		_fieldInputTV.setHint(hint);
	}
	
	@Override
	public void setValue(String inputValue) {
		// setText runs the watcher, which updates the change flag and clears the id text when
		// inputValue is empty or null; the check here repeats the flag update.
		_fieldInputTV.setText(inputValue);
		if (inputValue == null || inputValue.equals(_initialValue)) {
			setIsChangeValue(false);
		}else {
			setIsChangeValue(true);
		}
		// Text is black only when the page is not READONLYPAGE and this field is read-only; it is
		// dimgray otherwise.
		if (!("READONLYPAGE".equals(this._pageStatus)) && _readonlyStatus == true) {
			_fieldInputTV.setTextColor(_context.getResources().getColor(
					R.color.black_text_color));
		} else {
			_fieldInputTV.setTextColor(_context.getResources().getColor(
					R.color.dimgray_text_color));
		}
	}

	@Override
	public String getValue() {
		return _fieldInputTV.getText().toString();
	}
	
    /**
     * Call this after setValue, since a later setValue with empty text clears the id text again.
     */
    public void setIdValue(String value) {
		_lookupIdTV.setText(value);
	}
	
    public String getIdValue() {
		return _lookupIdTV.getText().toString();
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
	
	public SearchEditText getLookupBox() {
		return _fieldInputTV;
	}

	public ImageView getSearchIcon() {
		return _defaultIV;
	}

	public void setIsClearData(boolean isClearData) {
		this.isClearData = isClearData;
	}

	public boolean isClearData() {
		return isClearData;
	}

	public String getRelationField() {
		return relationField;
	}

	public void setRelationField(String relationField) {
		this.relationField = relationField;
	}

	public String getRelationFieldShow() {
		return relationFieldShow;
	}

	public void setRelationFieldShow(String relationFieldShow) {
		this.relationFieldShow = relationFieldShow;
	}

	
}
