/*
 * Builds an address input with autocomplete and attaches longitude/latitude to the chosen address.
 * Typed text goes to the Baidu suggestion search, and its results become rows of the dropdown
 * adapter. When another map provider is enabled, the rows instead come from an Address list passed
 * to setSuggestLocation. Picking a row rewrites the text as a full address and fills the hidden
 * coordinate view, either from the Baidu geocode callback or straight from the row. getValue then
 * joins the address text and those coordinates, so the coordinates must be written after the text,
 * because editing a focused field clears them.
 */
package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.location.Address;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.CustomizableLayoutField;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import x4.LocaleStrings;

import x4.ImageUrlBuilder;

import z4.LocationUtil;

public class NewLocationComponent extends NewBaseLayoutComponent implements
		OnGetSuggestionResultListener, OnGetGeoCoderResultListener {
	/**
	 * Both Baidu objects stay null when another map provider is enabled; every use of them is
	 * guarded by isBaiDuMap.
	 */
	private SuggestionSearch mSuggestionSearch = null; 
	private GeoCoder mSearch = null; 
	private boolean isBaiDuMap = true;   //是否使用百度地图
	private TextView _inputLatLngField;//隐藏地址的经纬度
	/**
	 * Written only by setValue and cleared when a row is picked; getValue does not read it.
	 */
	private TextView _inputSaveField; //真实数据保存域
	private LocationUtil locationUtil;
	private AutoCompleteTextView _locationEdit;
	private SimpleAdapter sugAdapter = null;
	/**
	 * Rows backing the dropdown, keyed ItemAddress, ItemCity and ItemLocation; each new result set
	 * replaces the list object rather than clearing it.
	 */
	private ArrayList<HashMap<String, String>> suggest = new ArrayList<HashMap<String, String>>();
	
	public NewLocationComponent(Context context,
			CustomizableLayoutField layoutField, Cell cellObject,
			String pageStatus, String entityName, boolean readonlyStatus) {
		super(context, layoutField, cellObject, pageStatus, entityName,
				readonlyStatus);
		//应用设置为不使用百度地图时不实例化百度检索，否则实例化
		if(WiseApplication.getInstance()!=null){
		    if(WiseApplication.isOtherMapEnabled()){
		    	isBaiDuMap=false;
		    }else{
		    	isBaiDuMap = true;
		    	mSuggestionSearch = SuggestionSearch.newInstance();
				mSuggestionSearch.setOnGetSuggestionResultListener(this); 
		    	mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(this);
		    }
		}else{
			isBaiDuMap = true;
			mSuggestionSearch = SuggestionSearch.newInstance();
			mSuggestionSearch.setOnGetSuggestionResultListener(this); 
		    mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
		}
		// Runs after the search objects exist, because the listeners registered there call them.
		initChildrenView();
	}

	private void initChildrenView() {
		initFieldLabel(R.id.location_container_line_color,
				R.id.location_field_label_tv);
		_inputSaveField = (TextView) _componentView.findViewById(R.id.location_input_tv);
		_inputLatLngField = (TextView) _componentView.findViewById(R.id.location_input_latlng_tv);
		_locationEdit = (AutoCompleteTextView) _componentView
				.findViewById(R.id.location_auto_edit);
		_defaultIV = (ImageView) _componentView
				.findViewById(R.id.location_default_upload_iv);
		// Hint priority is conditionally required first, then required, then the plain hint.
		if(_conditionRequired){
			_locationEdit.setHint(LocaleStrings.getString("pleaseSelect(conditionrequired)"));
         } else if (_required) {
			_locationEdit.setHint(LocaleStrings
					.getString("pleaseSelectMustFill"));
		} else {
			_locationEdit.setHint(LocaleStrings.getString("pleaseSelect"));
		}
		
		// Editable mode wires the search, the text watcher and row picking; read-only mode only
		// blocks input.
		if (_readonlyStatus == false) {
			if(isBaiDuMap){
				 // Placeholder adapter over the still empty list; every suggestion result replaces
				 // it with an adapter keyed by ItemAddress and ItemCity.
				 sugAdapter = new SimpleAdapter(_context, suggest,
						R.layout.two_line_list_item,
						new String[] { "ItemTitle", "ItemText", "ItemLocation" },
						new int[] { R.id.text1, R.id.text2, R.id.text3 });
				_locationEdit.setAdapter(sugAdapter);
				// A threshold of 1 opens the dropdown after the first typed character.
				_locationEdit.setThreshold(1);
			}
			_locationEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Only edits made while the field is focused drop the old coordinates, so a
					// setText while unfocused keeps them.
					if (_locationEdit.hasFocus()) {
						_inputLatLngField.setText("");
					}
					if (s.length() > 0) {
						if(isBaiDuMap){
							// Each non-empty change sends a new request limited to a fixed city;
							// the answers arrive in onGetSuggestionResult.
							mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())  
			                        .keyword(s.toString()).city("上海"));
						}
					}
                }

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The change flag is compared with _initialValue on every edit, including
					// edits made by setText, before the inherited
					// setLayoutRuleInputAfterDataChanged runs.
					if (s.toString() == null || s.toString().equals(_initialValue)) {
						setIsChangeValue(false);
					}else {
						setIsChangeValue(true);
					}
					setLayoutRuleInputAfterDataChanged();
				}
			});
			
            _locationEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				/**
				 * Parameters:
				 * parent The AdapterView where the click happened.
				 * view The view within the AdapterView that was clicked (this will be a view provided by the adapter)
				 * position The position of the view in the adapter. id The row id of the item that was clicked.
				 */

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rebuilds a full address from the row. For ItemCity "CityA-DistB" and
					// ItemAddress "Road 1", the district is prefixed to give "DistBRoad 1", then
					// the city to give "CityADistBRoad 1". A prefix already contained in the
					// address is not added again.
					HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
					String addressStr = item.get("ItemCity") == null ? "" : item.get("ItemCity");
					String address = item.get("ItemAddress");
					String city = "";
					if (addressStr.contains("-")) {
						// Only the first two parts of the split are used.
						String array[] = addressStr.split("-");
						city = array[0];
						String street = array[1];
						if (!address.contains(street)) {
							address = street + address;
						}
						if (!address.contains(city)) {
							address = city + address;
						}
					}else {
						// An empty "ItemCity" leaves both city and address as they are; a null
						// one, which setSuggestLocation can store from getLocality, is treated as
						// empty.
						if(!"".equals(addressStr)){
					    	city = addressStr;
					    	address = city+address;
					    }
					}
					// Both hidden fields are cleared before the new text is set, so no coordinates
					// from an earlier pick remain.
					_inputSaveField.setText("");
					_inputLatLngField.setText("");
					// This setText runs the watcher, which may clear the coordinates and fire
					// another suggestion request, so the coordinates are filled only after it.
					_locationEdit.setText(address);
					if(isBaiDuMap){
						// Coordinates arrive later in onGetGeoCodeResult; city is empty when
						// ItemCity was empty.
						mSearch.geocode(new GeoCodeOption()
						   .city(city).address(address));
					}else{
						// Rows from setSuggestLocation already carry "longitude,latitude".
						String location = item.get("ItemLocation");
						_inputLatLngField.setText(location);
					}
				}
			});if (_isDistinguish) {
				// The background goes on the inner container when _isDistinguish is set, otherwise
				// on the whole main layout.
				LinearLayout linearLayout = (LinearLayout) _componentView
						.findViewById(R.id.location_container);
				linearLayout.setBackgroundResource(R.drawable.text_view);
			}else {
				_mainLayout.setBackgroundResource(R.drawable.text_view);
			}
			_locationEdit.setBackgroundResource(R.drawable.text_view);
		}else {
			_defaultIV.setVisibility(View.GONE);
			// Removing the key listener stops typing, while the text stays selectable.
			_locationEdit.setKeyListener(null); 
			_locationEdit.setTextIsSelectable(true);  
			InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		    imm.hideSoftInputFromWindow(_locationEdit.getWindowToken(), 0);  
		    
              // setShowSoftInputOnFocus is called by reflection so that focusing the field does
              // not open the keyboard. If the lookup or the call throws, only the stack trace is
              // printed and the keyboard may still show.
              Class<EditText> cls = EditText.class;
              Method setShowSoftInputOnFocus; 
        	   try {
        		   setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            	   setShowSoftInputOnFocus.setAccessible(true);
            	   setShowSoftInputOnFocus.invoke(_locationEdit, false);
        	   } catch (Exception e) {
        		   e.printStackTrace();
        	   }  
		}
	}

	/**
	 * Does nothing here; the editable or read-only state is set once in initChildrenView.
	 */
	@Override
	public void setRequiredOrReadOnlyOrEditable(boolean isDistinguish,
			boolean isPage, boolean change, boolean isRquired) {

	}
	@Override
	public void requestFocus() {
	}
	@Override
	public void setHint(String hint) {
		_locationEdit.setHint(hint);
	}
    public String getLocationEntity() {
		return _entityName;
	}
	@Override
	public String getValue() {
		// With both values present, the result is the address with every '-' removed, then
		// ImageUrlBuilder.SEPARATOR, then the coordinates. For example, "A-B" with "121.5,31.2"
		// gives "AB", the separator and "121.5,31.2". Otherwise the plain text is returned.
		String address =_locationEdit.getText().toString();
		String latlng = _inputLatLngField.getText().toString();
		if(latlng != null && ! "".equals(latlng) && address != null && ! "".equals(address)){
			address = address.replace("-", "") + ImageUrlBuilder.SEPARATOR  + latlng;
		}
		return address;
	}
	
	@Override
	public void setValue(String inputValue) {
		// Stores into the hidden save field only; the visible text is set through setInputValue.
		_inputSaveField.setText(inputValue);
	}
	public void setInputValue(String value) {
		// The watcher also runs on this setText, so the change flag is set twice; the check here
		// also accepts null.
		_locationEdit.setText(value);
		if (value == null || value.equals(_initialValue)) {
			setIsChangeValue(false);
		}else {
			setIsChangeValue(true);
		}
		// Text is black only when the page is not READONLYPAGE and this field is read-only; it is
		// dimgray otherwise.
		if (!("READONLYPAGE".equals(this._pageStatus)) && _readonlyStatus == true) {
			_locationEdit.setTextColor(_context.getResources().getColor(
					R.color.black_text_color));
		} else {
			_locationEdit.setTextColor(_context.getResources().getColor(
					R.color.dimgray_text_color));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		// A null or failed result leaves the coordinate view as it was, which the row pick had
		// already cleared.
		if (geoCodeResult == null
				|| geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
		} else {
			// Longitude comes first, then latitude, each with six decimals, in the same order
			// setSuggestLocation uses.
			String location = String.format("%f,%f", geoCodeResult.getLocation().longitude, geoCodeResult.getLocation().latitude);
			_inputLatLngField.setText(location);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
	

	@Override
	public void onGetSuggestionResult(SuggestionResult suggestionResult) {
		// A null result or a null list keeps the previous dropdown rows.
		if (suggestionResult == null
				|| suggestionResult.getAllSuggestions() == null) {
		} else {
			suggest = new ArrayList<HashMap<String, String>>();
			for (SuggestionResult.SuggestionInfo info : suggestionResult
					.getAllSuggestions()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Entries without a key are skipped.
				if (info.key != null) {
					String street = "";
					if(info.district!= null && ! "".equals(info.district)){
						street = info.district;
					}
					// ItemCity becomes "city-district" when both are present, the city alone when
					// there is no district, or the district alone when there is no city;
					// onItemClick splits it on '-'.
					String city = street;
				    if(info.city!= null && ! "".equals(info.city)){
				    	if(! "".equals(street)){
				    		city = info.city + "-" + street;
				    	}else{
				    		city =info.city;
				    	}
				    }
					
					map.put("ItemAddress", info.key);
					map.put("ItemCity", city);
					map.put("ItemLocation", "");		//不用百度获取经纬度，LatLng需要另外提供
					suggest.add(map);
				}
			}
			// A new adapter is set because suggest now refers to a new list that the old adapter
			// does not see.
			sugAdapter = new SimpleAdapter(_context, suggest,
					R.layout.two_line_list_item, new String[] { "ItemAddress",
							"ItemCity", "ItemLocation" }, new int[] {
							R.id.text1, R.id.text2, R.id.text3 });
			_locationEdit.setAdapter(sugAdapter);
			sugAdapter.notifyDataSetChanged();
		}
	}
	
	//setSuggest方法将其他地图搜索到的地址放入时候 调用
	public void setSuggestLocation(List<Address> addressList){
		// Each row carries the first address line, the locality, and "longitude,latitude" built by
		// string concatenation, such as "121.5,31.2"; an empty list empties the dropdown.
		suggest = new ArrayList<HashMap<String, String>>();
		for (Address d : addressList) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemAddress", d.getAddressLine(0));
			map.put("ItemCity", d.getLocality());
			String location = d.getLongitude() + "," + d.getLatitude();
			map.put("ItemLocation", location);

			suggest.add(map);
		}
		sugAdapter = new SimpleAdapter(_context, suggest,
				R.layout.two_line_list_item, new String[] { "ItemAddress",
						"ItemCity", "ItemLocation" }, new int[] { R.id.text1,
						R.id.text2, R.id.text3 });
		_locationEdit.setAdapter(sugAdapter);
		sugAdapter.notifyDataSetChanged();
	}
	
	public void setLocationUtil(LocationUtil locationUtil) {
		this.locationUtil = locationUtil;
	}

	public EditText getEditText(){
		return this._locationEdit;
	}
	
	public String getInputValue() {
		return _locationEdit.getText().toString();
	}
	
	/**
	 * Sets the coordinates that getValue appends to the address.
	 */
	public void setInputLatLngValue(String value) {
		_inputLatLngField.setText(value);
	}
	public ImageView getLocationUploadImg() {
		return _defaultIV;
	}
	public TextView getInputLatLngField() {
		return _inputLatLngField;
	}

	public TextView getInputSaveField() {
		return _inputSaveField;
	}

	
}
