/*
 * Renders a labelled single-choice field as a dialog-mode Spinner whose first row is a translated
 * placeholder, followed by one row per pick-list entry label. _propMap maps each row label to its
 * entry value as a string, with the placeholder mapped to "-1". getValue turns the selected row
 * back into that value, giving an empty string for the placeholder. setValue selects by entry
 * value and setValueForLabel by label; both, like the selection listener, compare the result with
 * the initial value to keep the changed flag up to date.
 */
package com.velnorel.android.layout.components.customizable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickListComponent extends MobileBaseLayoutComponent {

	private List<PickListEntry> _listEntries;
	protected ArrayAdapter<String> _optionSpinnerAdapter;
	protected Spinner _spinner;
	protected Map<String, String> _propMap;
	protected Map<String, String> _idMap;
	protected Context _context;
	
	private GoogleIconTextView googleTv;
	
	public PickListComponent(Context context, String name, String label, String hint,
			Boolean readOnly, Boolean required, String attr) {
		super(context, name, label, hint, readOnly, required,attr);
	}
	
	public PickListComponent(Context context, String name, String label, String hint,
			List<PickListEntry> listEntries, Boolean readOnly, Boolean required, String attr) {
		// listEntries must be non-null because initChildrenView iterates it; the icon view is
		// added only to editable fields.
		this(context, name, label, hint, readOnly, required,attr);
		this._listEntries = listEntries;		
		this.initChildrenView(context, readOnly, hint);
		_layout.addView(_labelText);
		_layout.addView(_spinner);	
		if(!readOnly)
		_layout.addView(googleTv);
		adjustSpinnerLayoutHeight(context, _spinner);

	}
	
	
	@SuppressLint("NewApi")
	private void initChildrenView(Context context, Boolean readOnly, String value) {
		this._context = context;
		
		buildFieldLabelTV(context);
		
		googleTv = new GoogleIconTextView(context);
		googleTv.setIconValue("E313");
		LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout.setMargins(10, 10, 10, 10);// int left, int top, int
													// right, int bottom
		googleTv.setLayoutParams(contentLayout);
		googleTv.setTextSize(24);
		googleTv.setTextColor(Color.parseColor("#8F8F8F"));
		
		_spinner = new Spinner(context, Spinner.MODE_DIALOG);
		_spinner.setLayoutParams(RIGHT_haveImgLayoutParams);
		
		_propMap = new HashMap<String, String>();
		_optionSpinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item);
		
		_optionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		_spinner.setAdapter(_optionSpinnerAdapter);
		
		_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		    	Log.i("TAG", "onItemSelected");
		    	TextView tv=(TextView) selectedItemView;
		    	// Row 0 is the placeholder and is drawn in the hint colour; any real choice uses
		    	// the darker value colour.
		    	if(position!=0)
		    	tv.setTextColor(Color.parseColor("#404040"));
		    	else
		    	{
		    		tv.setTextColor(_context.getResources().getColor(R.color.customizable_layout_hint_color));
		    	}
		    	tv.setGravity(Gravity.CENTER_VERTICAL);
		    	String string = _optionSpinnerAdapter.getItem(position);
		    	if(string!=null)
				{
					// Choosing the placeholder counts as a change only when the initial value is
					// neither empty nor the placeholder text. Choosing a real label counts when
					// its mapped value differs from the initial value; e.g. initial "3" and a
					// label mapped to "5" sets the flag.
					if((LanguageManager.translate("pickListNoSelrct").equals(string))&&!("".equals(getInitialValue()))&&!LanguageManager.translate("pickListNoSelrct").equals(getInitialValue())){
						 setIsChangeValue(true);	
					 }
					 else if(!("".equals(string))&&!(LanguageManager.translate("pickListNoSelrct").equals(string))&&!String.valueOf(_propMap.get(string)).equals(getInitialValue())){
						 setIsChangeValue(true);						 
					 }
					else{
						setIsChangeValue(false);
					 }
				}
		    	else{
					setIsChangeValue(false);
				}
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }
		});  
		_spinner.setSelection(0);
		_spinner.setBackgroundColor(Color.WHITE);
		_optionSpinnerAdapter.add(LanguageManager.translate("pickListNoSelrct"));
		_propMap.put(LanguageManager.translate("pickListNoSelrct"), "-1");
		for (PickListEntry listEntry : _listEntries) {
			_optionSpinnerAdapter.add(listEntry.getLabel());
			// Labels are map keys, so with duplicate labels the later entry's value wins in
			// _propMap while getPosition still finds the first row.
			_propMap.put(listEntry.getLabel(), String.valueOf(listEntry.getValue()));
		}
		
		// Grow the row height when the label wraps over several lines
		if(value!=null&&!("".equals(value)))
		{
			// Runs only when the hint passed in as value is non-empty. The row count is the
			// label's byte length divided by 15 when read-only or 21 when editable, rounded up;
			// e.g. a 40-byte editable label gives 40/21+1 = 2 rows, so the height becomes 60 dp in
			// pixels.
			int strLong=_fieldLabel.getBytes().length;
			int row=0;
			if(getReadonly())
			{
				
				if(strLong%15==0)
				{
					row=strLong/15;
				}
				else {
					row=strLong/15+1;
				}
				
			}
			else {
				if(strLong%21==0)
				{
					row=strLong/21;
				}
				else {
					row=strLong/21+1;
				}
			}
			 int xiasanjiaoheight=DensityUtils.dpToPx(context, 30*row);
			 
			 _spinner.setLayoutParams(RIGHT_haveImgLayoutParams);
			 // A single row keeps the default layout height; only a wrapped label forces an
			 // explicit height.
			 if(row>1)
			 {
				 LinearLayout.LayoutParams imgPO = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, xiasanjiaoheight);
				 _layout.setLayoutParams(imgPO);
			 }
		}
		
		if (readOnly) {
			_spinner.setEnabled(false);
		}else {
			_spinner.setEnabled(true);
		}
	}
	@Override
	public void requestFocus() {
	}

	@Override
	public String getValue() {
		String value = _propMap.get(_optionSpinnerAdapter.getItem(_spinner.getSelectedItemPosition()));
		setValueForDisplay(_optionSpinnerAdapter.getItem(_spinner.getSelectedItemPosition()));
		// Only the placeholder maps to "-1", which is returned as an empty string; getValue also
		// refreshes the display value as a side effect.
		return "-1".equals(value) ? "":value;
	}

	@Override
	public void setValue(String value) {
		if (getReadonly()) {
			_spinner.setEnabled(false);
		}else {
			_spinner.setEnabled(true);
		}
		String lookupValue = value;
		// Null or empty selects the placeholder row and the "-1" lookup.
		if("".equals(value)||value==null){
			lookupValue = "-1";
			_spinner.setSelection(0);
			setValueForDisplay(LanguageManager.translate("pickListNoSelrct"));
			// Here only an empty string can set the flag, and only when the initial value is not
			// empty as well; null always clears it.
			setIsChangeValue(value!=null&&!value.equals(getInitialValue()));
		}
		for (PickListEntry listEntry : _listEntries) {
			// lookupValue must parse as a decimal int, or Integer.valueOf throws
			// NumberFormatException; when no entry matches, the spinner keeps its current row.
			if(listEntry.getValue() == Integer.valueOf(lookupValue).intValue()){
				_spinner.setSelection(_optionSpinnerAdapter.getPosition(listEntry.getLabel()));
				setValueForDisplay(listEntry.getLabel());
				if(value!=null&&!value.equals(getInitialValue())){
					setIsChangeValue(true);
				}
				else{
					setIsChangeValue(false);
				}
				break;  
			}else{
				continue;
			}
		}
		
	}

	/**
	 * Set the value by its label.
	 * valueLabel may be empty value.
	 * @param valueLabel
	 */
	public void setValueForLabel(String valueLabel){
		if (getReadonly()) {
			_spinner.setEnabled(false);
		}else {
			_spinner.setEnabled(true);
		}
		
		// A blank or unmatched label falls back to the placeholder row and "-1", so with an empty
		// initial value that fallback still marks the field as changed.
		String value = "-1";
		String label = LanguageManager.translate("pickListNoSelrct");
		if(!StringUtils2.isBlank(valueLabel)){
			for (PickListEntry listEntry : _listEntries) {
				if(valueLabel.equals(listEntry.getLabel())){
					value = "" + listEntry.getValue();
					label = listEntry.getLabel();
					break;  
				}
			}
		}
		
		_spinner.setSelection(_optionSpinnerAdapter.getPosition(label));
		setValueForDisplay(label);
		if(value!=null&&!value.equals(getInitialValue())){
			setIsChangeValue(true);
		}
		else{
			setIsChangeValue(false);
		}		
	}
	
	@Override
	public void setHint(String hint) {

	}

	public interface OnReselectClick{
		public void isReselect();
	}

}
