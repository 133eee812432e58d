/*
 * Builds an address field with live suggestions from the map SDK's suggestion search and a
 * geocoder that turns a chosen suggestion into coordinates. Typing sends each non-empty text as a
 * suggestion request; onGetSuggestionResult swaps in a fresh adapter of address and city entries;
 * picking one builds a full address, clears the stored coordinates and asks the geocoder, whose
 * onGetGeoCodeResult writes "longitude,latitude" into a hidden text view. getValue then joins the
 * visible address with those coordinates. A second hidden text view keeps whatever setValue was
 * given.
 */
package com.velnorel.android.layout.components.customizable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class LocationComponent extends MobileBaseLayoutComponent implements
		OnGetGeoCoderResultListener,
		OnGetSuggestionResultListener {

	/**
	 * Static, so every instance shares it and each construction through the longer constructor
	 * overwrites it with its own entity name.
	 */
	private static String _locationEntity;

	private LinearLayout _locationShowLay;
	private AutoCompleteTextView _locationEdit;
	private ImageView _locationUploadImg;

	/**
	 * Hidden text views: the first keeps the value given to setValue, the second the
	 * "longitude,latitude" text of the last successful geocode.
	 */
	private TextView _inputSaveField;
	private TextView _inputLatLngField;

	private SimpleAdapter sugAdapter = null;
	private SuggestionSearch mSuggestionSearch = null;
	private GeoCoder mSearch = null;

	/**
	 * Backing list for the suggestion adapter; onGetSuggestionResult replaces it with a new list
	 * on each result.
	 */
	private ArrayList<HashMap<String, String>> suggest = new ArrayList<HashMap<String, String>>();

	private Context _context;

	public LocationComponent(Context context,
							 String entityName, String fieldName,
							 String labelSource, Boolean isDisabled, Boolean isHidden) {
		super(context, entityName, fieldName, labelSource, isDisabled, isHidden);
	}

	public LocationComponent(Context context,
							 String entityName, String fieldName,
							 String labelSource, Boolean isHidden, Boolean isDisabled,
							 Boolean isRequired,String pageStatus) {
		super(context, entityName, fieldName, labelSource, isDisabled, isRequired, pageStatus);

		_locationEntity = entityName;
		_context = context;

		// 初始化搜索模块，注册事件监听
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// Listeners are attached during this call, but the hidden views they write to are created
		// further down; the listeners run only on later input.
		initChildrenView(context, entityName, isDisabled, isHidden, labelSource);

		_layout.addView(_labelText);
		_layout.addView(_locationShowLay);

		// A disabled field stays selectable but cannot be edited: the key listener is removed, the
		// keyboard is hidden, and setShowSoftInputOnFocus(false) is called through reflection so
		// focusing does not reopen it. If reflection fails the error is only printed.
		if (isDisabled) {
			_locationUploadImg.setVisibility(View.GONE);
			_locationEdit.setKeyListener(null);
			_locationEdit.setTextIsSelectable(true);
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_locationEdit.getWindowToken(), 0);
			try {
				Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(_locationEdit, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		_inputSaveField = new TextView(context);
		_inputSaveField.setVisibility(View.GONE);

		_inputLatLngField = new TextView(context);
		_inputLatLngField.setVisibility(View.GONE);

		_layout.addView(_inputSaveField);
		_layout.addView(_inputLatLngField);
	}

	private void initChildrenView(Context context, String entityName, Boolean isDisabled,
								   boolean isHidden, String labelSource) {

		buildFieldLabelTV(context);

		// Inflated without a parent; the constructor adds _locationShowLay to _layout after this
		// returns, keeping the layout params set here.
		_locationShowLay = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.location_input_field_layout, null);
		_locationEdit = (AutoCompleteTextView) _locationShowLay.findViewById(R.id.location_input_field_edt);
		_locationEdit.setTextColor(context.getResources().getColor(
				R.color.customizable_layout_value_color));
		_locationEdit.setHintTextColor(context.getResources().getColor(
				R.color.customizable_layout_hint_color));
		if (getRequired()) {
			_locationEdit.setHint(LanguageManager.translate("pleaseSelect")+"（"+LanguageManager.translate("mustfill")+"）");
		} else {
			_locationEdit.setHint(LanguageManager.translate("pleaseSelect"));
		}

		_locationUploadImg = (ImageView) _locationShowLay.findViewById(R.id.location_input_field_img);

		_locationShowLay.setLayoutParams(RIGHT_defaultLayoutParams);
		_locationShowLay.setBackgroundColor(Color.WHITE);

		// 横向布局,如果宽度不够字限标题长度改变高度后，输入框顶部下移
		if(labelSource != null && !"".equals(labelSource)){
			int length = _fieldLabel.getBytes().length;
			int lengthText;
			if(getReadonly()){
				if(length%15==0){
					lengthText=length/15;
				}else{
					lengthText=length/15+1;
				}
			}else{
				if(length%21==0){
					lengthText=length/21;
				}else{
					lengthText=length/21+1;
				}
			}
			int height = DensityUtils.toPixels(context,lengthText*30);
			if(!getReadonly()){
				_locationShowLay.setLayoutParams(RIGHT_defaultLayoutParams);
			}else{
				_locationShowLay.setLayoutParams(RIGHT_haveImgLayoutParams);
			}
			if(lengthText>1){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,height);
				_layout.setLayoutParams(layoutParams);
			}
		}

		if(!isDisabled){
			// The list is empty at this point, so the ItemTitle and ItemText keys show nothing
			// yet; onGetSuggestionResult replaces this adapter with one keyed by ItemAddress and
			// ItemCity.
			sugAdapter = new SimpleAdapter(context, suggest,
					R.layout.location_suggestion_item_1line,
					new String[] { "ItemTitle", "ItemText" },
					new int[] { R.id.location_suggestion_text1,
							R.id.location_suggestion_text2 });
			_locationEdit.setAdapter(sugAdapter);
			// 设置自动补完的字符阈值，即搜索框中输入多少个字时会出现搜索提示词
			_locationEdit.setThreshold(1);

			// 当输入关键字变化时，动态更新建议列表
			_locationEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					/*
					 *使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
					 */
					// A typed edit drops the coordinates of an earlier pick.
					if (_locationEdit.hasFocus()) {
						_inputLatLngField.setText("");
					}
					// Each non-empty change, typed or set in code, sends a request limited to a
					// fixed city; the answer comes back through onGetSuggestionResult.
					if (s.length() > 0) {
						mSuggestionSearch
								.requestSuggestion((new SuggestionSearchOption())
										.keyword(s.toString()).city("上海"));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Sets the changed flag when the text differs from the initial value and
					// clears it otherwise.
					if (s.toString() != null && !s.toString().equals(getInitialValue())) {
						setIsChangeValue(true);
					} else {
						setIsChangeValue(false);
					}
				}
			});

			/**
			 * 当用户点击某一个建议后，通过地址详情检索具体的坐标，检索回调在onGetGeoCodeResult(GeoCodeResult result)中实现。
			 */
			_locationEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> hashMap = (HashMap<String, String>) parent.getItemAtPosition(position);
					// ItemCity is "city-district", "city" or empty. With a dash, each part missing
					// from the address is prefixed, district first and the city in front of it,
					// and only the city goes to the geocoder: city "C", district "D" and address
					// "Road 1" become "CDRoad 1" with city "C". A plain city is always prefixed;
					// an empty one leaves the address as is.
					String cityNameStr = hashMap.get("ItemCity");
					String address = hashMap.get("ItemAddress");
					if(cityNameStr.contains("-")){
						String[] split = cityNameStr.split("-");
						if(!address.contains(split[1])){
							address = split[1]+address;
						}
						if(!address.contains(split[0])){
							address = split[0]+address;
						}
						cityNameStr = split[0];
					}else if(cityNameStr != null && !"".equals(cityNameStr)){
						address = cityNameStr+address;
					}else{
						cityNameStr="";
					}
					// Clears the stored value and coordinates before the new address is geocoded;
					// setting the text also fires the TextWatcher, which requests new suggestions.
					_inputSaveField.setText("");
					_inputLatLngField.setText("");
					_locationEdit.setText(address);
					// Geo搜索
					mSearch.geocode(new GeoCodeOption().city(
							cityNameStr).address(address));
				}
			});
		}
	}

	// 获取定位实体
	public String getLocationEntity() {
		return _locationEntity;
	}

	// 得到值
	@Override
	public String getValue() {
		// Coordinates are appended only when both address and coordinates are non-empty: dashes
		// are removed from the address and FileTransfer.dollarSeparator joins the two, so "A-B
		// Road" with "lng,lat" gives "AB Road", the separator, then "lng,lat". With either empty
		// the raw address comes back, dashes kept.
		String resStr;
		String addr = _locationEdit.getText().toString();
		String latng = _inputLatLngField.getText().toString();
		if(latng != null && !"".equals(latng) && addr != null && !"".equals(addr)) {
			addr = addr.replace("-","");
			resStr = addr+ FileTransfer.dollarSeparator + latng;
		} else {
			resStr = addr;
		}
		return resStr;
	}

	// 设置值
	@Override
	public void setValue(String value) {
		// Writes only the hidden save field and leaves the visible text and the changed flag
		// untouched; setInputValue sets the visible text.
		_inputSaveField.setText(value);
	}

	// 获取输入框值
	public String getInputValue() {
		return _locationEdit.getText().toString();
	}

	// 设置输入框值
	public void setInputValue(String value) {
		// Setting the text runs the TextWatcher, which requests suggestions and clears the
		// coordinates only if the box has focus.
		this._locationEdit.setText(value);

		if (value != null && !value.equals(getInitialValue())) {
			setIsChangeValue(true);
		} else {
			setIsChangeValue(false);
		}
	}

	// 获取输入框
	public EditText getEditText() {
		return _locationEdit;
	}

	// 获取保存项
	public TextView getInputSaveField() {
		return _inputSaveField;
	}

	// 设置经纬度
	public void setInputLatLngValue(String value) {
		// getValue appends this text unchanged after the separator, the same slot
		// onGetGeoCodeResult fills with "longitude,latitude".
		_inputLatLngField.setText(value);
	}

	// 获取经纬度TV
	public TextView getInputLatLngField() {
		return _inputLatLngField;
	}

	// 获取上传图片
	public ImageView getLocationUploadImg() {
		return _locationUploadImg;
	}

	// 设置提示语
	@Override
	public void setHint(String value) {
		_locationEdit.setHint(value);
	}

	@Override
	public void requestFocus() {
	}

	// 获取建议列表
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null result or null list leaves the current suggestions in place.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		suggest = new ArrayList<HashMap<String, String>>();
		// Entries without a key are dropped; ItemCity becomes "city-district", "city", "district"
		// or empty depending on which parts are present, the form the item click handler splits on
		// "-".
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			String cityName = "";
			HashMap<String, String> map = new HashMap<String, String>();
			if (info.key != null) {
				if(info.district != null && !"".equals(info.district)){
					cityName = info.district;
				}
				if(info.city!=null && !"".equals(info.city)){
					if(!"".equals(cityName)){
						cityName = info.city+"-"+cityName;
					}else {
						cityName = info.city;
					}
				}
				map.put("ItemAddress", info.key);
				map.put("ItemCity", cityName);
				suggest.add(map);
			}
		}

		// A new adapter is built because suggest now refers to a new list that the old adapter
		// does not hold.
		sugAdapter = new SimpleAdapter(_context, suggest,
				R.layout.location_suggestion_item_1line,
				new String[] { "ItemAddress", "ItemCity" },
				new int[] { R.id.location_suggestion_text1,
						R.id.location_suggestion_text2 });
		_locationEdit.setAdapter(sugAdapter);
		sugAdapter.notifyDataSetChanged();
	}

	// 地理编码结果，保存经纬度
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		// The order is longitude first, then latitude. %f uses the default locale, so the decimal
		// separator can change with locale. The coordinates are cleared before each geocode, so a
		// failed one leaves them empty.
		String latLng = String.format("%f,%f", result.getLocation().longitude, result.getLocation().latitude);
		_inputLatLngField.setText(latLng);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
}
