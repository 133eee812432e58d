package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.SearchEditText;

/**
 * A reference list field: as the lookup field (LookupComponent), but it holds several records of
 * the lookup entity, their ids (the id value) and titles (the value) each joined with commas.
 */
public class LookupMultipleComponent extends MobileBaseLayoutComponent {

	protected SearchEditText _lookupBox;
	protected TextView _lookupIdTV;
	protected ImageView _searchIcon;
	protected String _lookupEntity;
	protected String _lookupShowFields;
	protected String _relationField = "";
	protected String _relationFieldShow = "";
	protected boolean _isClearData = false;

	public LookupMultipleComponent(Context context, String entityName, String fieldName,
			String fieldLabel, String lookupEntity, String lookupShowFields,
			Boolean readonly, Boolean required, String initialValue) {
		super(context, entityName, fieldName, fieldLabel, readonly, required, initialValue);
		_lookupEntity = lookupEntity;
		_lookupShowFields = lookupShowFields;

		buildFieldLabelTV(context);

		_lookupBox = new SearchEditText(context);
		_lookupBox.setFocusable(false);
		_lookupBox.setSingleLine(true);
		_lookupBox.setGravity(Gravity.CENTER_VERTICAL);
		_lookupBox.setBackgroundColor(Color.WHITE);
		_lookupBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		_lookupBox.setTextColor(context.getResources().getColor(R.color.customizable_layout_value_color));
		_lookupBox.setHintTextColor(context.getResources().getColor(R.color.customizable_layout_hint_color));
		if (getRequired()) {
			_lookupBox.setHint(LanguageManager.translate("pleaseSelect") + "（" + LanguageManager.translate("mustfill") + "）");
		} else {
			_lookupBox.setHint(LanguageManager.translate("pleaseSelect"));
		}

		_lookupIdTV = new TextView(context);
		_lookupIdTV.setVisibility(View.GONE);

		_searchIcon = new ImageView(context);
		_searchIcon.setImageResource(android.R.drawable.ic_menu_search);
		int iconSize = DensityUtils.dpToPx(context, 30);
		_searchIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

		_layout.addView(_labelText);
		_layout.addView(_lookupBox);
		_layout.addView(_lookupIdTV);
		if (getReadonly()) {
			_lookupBox.setEnabled(false);
			_lookupBox.setLayoutParams(RIGHT_defaultLayoutParams);
		} else {
			_lookupBox.setLayoutParams(RIGHT_haveImgLayoutParams);
			_layout.addView(_searchIcon);
		}
	}

	public SearchEditText getLookupBox() {
		return _lookupBox;
	}

	public ImageView getSearchIcon() {
		return _searchIcon;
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

	/**
	 * The title of the chosen record.
	 */
	@Override
	public String getValue() {
		return _lookupBox.getText().toString();
	}

	@Override
	public void setValue(String value) {
		_lookupBox.setText(value);
	}

	/**
	 * The id of the chosen record.
	 */
	public String getIdValue() {
		return _lookupIdTV.getText().toString();
	}

	public void setIdValue(String idValue) {
		_lookupIdTV.setText(idValue);
		setIsChangeValue(idValue != null && !idValue.equals(getInitialValue()));
	}

	@Override
	public void setHint(String hint) {
		_lookupBox.setHint(hint);
	}

	public String getRelationField() {
		return _relationField;
	}

	public void setRelationField(String relationField) {
		_relationField = relationField;
	}

	public String getRelationFieldShow() {
		return _relationFieldShow;
	}

	public void setRelationFieldShow(String relationFieldShow) {
		_relationFieldShow = relationFieldShow;
	}

	public boolean isClearData() {
		return _isClearData;
	}

	/**
	 * Set when the user cleared the choice in the record list: the field then holds no record.
	 */
	public void setIsClearData(boolean isClearData) {
		_isClearData = isClearData;
		if (isClearData) {
			setIdValue("");
			setValue("");
			setValueForDisplay("");
		}
	}
}
