/*
 * Builds a form row that holds a label and an EditText, used for plain, phone, mobilephone, qq,
 * url and email fields. Each constructor runs initChildrenView first, because that creates
 * _fieldInput (and, for editable Account accountName rows, the icon), and only then adds the views
 * to the row. For editable rows, setFieldType picks the input type, attaches validation toasts
 * that run on losing focus, and adds a watcher that marks the value changed compared with its
 * initial value. checkLinkedFieldValue repeats the same checks on demand. Some Account and Contact
 * fields replace typing with pickers or activities whose results return to the hosting Activity.
 */
package com.velnorel.android.layout.components.customizable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.SelectAccountFromBusinessInfoActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.InputPickerUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;

import java.lang.reflect.Method;

/**
 * <li>文本控件属性（普通文本、多行文本、电话、邮箱、等文本都用这个控件）
 *
 */
public class TextComponent extends MobileBaseLayoutComponent {

	/**
	 * Each pattern is applied with String.matches, so it must match the whole text. EMAIL_REGEXP
	 * needs a final part of 2 to 5 letters or digits after the last dot or dash.
	 */
	public static final String EMAIL_REGEXP = "^[A-Za-z0-9]+([-_.%][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$";
	public static final String FIXED_PHONE_REGEXP = "^((0[0-9]{2,3}\\-)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?$)|(^400(-)?[0-9]{7})|(^800(-)?[0-9]{7})|((0[1-9][0-9])[\\/*0-9]{8}$)";
	/**
	 * Exactly 11 digits starting with 1; for example, 13812345678 matches.
	 */
	public static final String MOBILE_PHONE_REGEXP = "^(1[0-9])\\d{9}$";
	/**
	 * Five to twelve digits with no leading zero: 10001 matches, and 01234 does not.
	 */
	private static final String QQ_NUMBER_REG = "[1-9][0-9]{4,11}";
	private static final String URL_REG = "((http|ftp|https|ftps):\\/\\/)?(([a-zA-Z0-9\\._-]+\\.(com|cn|net|co|cc|org|name|info|tv|so|asia|software|lawyer|me|biz|mobi|link|wang|site|online|website|live|tech|video|trade|science|wiki|vip|store|xin|game|mom|work|pub|club|ren|shop|ltd|news))|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,5})*(\\/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?";

	/**
	 *  文本
	 */
	protected EditText _fieldInput;
	/**
	 * Line count for subclasses' setInputStyle. Only the rows constructor sets it; otherwise it
	 * stays 3.
	 */
	protected int rows = 3;

	/**
	 * setHint clears this when the permission marker arrives. While it is false, setValue no
	 * longer writes text.
	 */
	private boolean isReadable  = true;
	/**
	 * Applies only to read-only fields. True keeps the text selectable for copying, and false
	 * disables the input entirely. The rows constructor forces it to false.
	 */
	private boolean _isCopyData = true;

	//字段类型
	private String _fieldType = "";
	/**
	 * Created only for editable Account accountName rows, so getRepeatIcon returns null otherwise.
	 */
	private GoogleIconTextView googleTv;

	/**
	 * Created only by the 7-argument constructor, in offline mode, for editable Account
	 * accountName rows.
	 */
	private ImageView businessImg;
	
	public TextComponent(Context context, String entityName, String fieldLabel, String fieldName, Boolean readonly, Boolean required, Boolean isCopyDataToInput, final String hint) {
		super(context, entityName, fieldLabel, fieldName, readonly, required, hint);
		// Set before initChildrenView, because that method reads the flag to choose read-only
		// behaviour.
		this._isCopyData = isCopyDataToInput;

		initChildrenView(context, readonly, fieldName);
		
		_layout.addView(_labelText);
		_layout.addView(_fieldInput);
	}

	public TextComponent(Context context, String entityName, String fieldLabel, String fieldName, Boolean readonly, Boolean required, final String hint) {
		super(context, entityName, fieldLabel, fieldName, readonly, required, hint);

		initChildrenView(context, readonly, fieldName );

		_layout.addView(_labelText);
		_layout.addView(_fieldInput);
		// This matches the condition under which initChildrenView created googleTv, so googleTv is
		// non-null here. In offline mode the business search image goes first, matching the
		// two-icon weights already set on the input.
		if(!readonly && _entityName.equals("Account") && _fieldName.equals("accountName")){		
			// 名片搜索图标
			if(WiseApplication.isOfflineMode()){
				businessImg = new ImageView(context);
				LinearLayout.LayoutParams roundImgParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 22), DensityUtils.dpToPx(context, 22));
				roundImgParams.setMargins(10, 10, 10, 10);
				businessImg.setLayoutParams(roundImgParams);
				businessImg.setImageResource(R.drawable.account_home_page_activity_business_info_search);
				
			    _layout.addView(businessImg);
			}
			_layout.addView(googleTv);
		}
	}

	public TextComponent(Context context, String entityName, String fieldLabel, String fieldName, int rows, Boolean readonly, Boolean required, final String hintText) {
		super(context, entityName, fieldLabel, fieldName, readonly, required, hintText);

		this.rows = rows;
		this._isCopyData = false;

		// A null field name skips the label-length row sizing in initChildrenView, leaving the
		// height to setInputStyle. setInputStyle runs after the input exists but before it is
		// added to the row.
		initChildrenView(context, readonly, null);
		setInputStyle(context, _fieldInput);

		_layout.addView(_labelText);
		_layout.addView(_fieldInput);
	}
	
	public TextComponent(Context context, String entityName, String fieldLabel, String fieldName, String fieldType, Boolean readonly, Boolean required, final String hint) {
		super(context, entityName, fieldLabel, fieldName, readonly, required, hint);

		// Set before initChildrenView so that setFieldType sees it. The other constructors leave
		// it empty, so their inputs get no type restriction, though the focus and text listeners
		// are still attached.
		this._fieldType = fieldType;

		initChildrenView(context, readonly, fieldName);

		_layout.addView(_labelText);
		_layout.addView(_fieldInput);
		if(!readonly && _entityName.equals("Account") && _fieldName.equals("accountName")){			
			_layout.addView(googleTv);
		}
	}

	/**
	 * Hook for subclasses. It runs from the rows constructor during base construction, so an
	 * override cannot rely on its own class's instance fields being initialized yet.
	 */
	protected void setInputStyle(Context context, EditText inputEditText) {

	}

	private void initChildrenView(Context context, Boolean readonly, String fieldName) {
		buildFieldLabelTV(context);

		//text input
		_fieldInput = new EditText(context);
		_fieldInput.setGravity(Gravity.CENTER_VERTICAL);
		_fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);

		//设置软键盘右侧图标
		_fieldInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Single line by default; multi-line subclasses undo this in setInputStyle.
		_fieldInput.setSingleLine(true);

		if (!getReadonly()) {
			setFieldType();
		}

		_fieldInput.setBackgroundColor(Color.WHITE);
		_fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		_fieldInput.setTextColor(context.getResources().getColor(R.color.customizable_layout_value_color));
		_fieldInput.setHintTextColor(context.getResources().getColor(R.color.customizable_layout_hint_color));

		//hintText
		if (getRequired()) {
			_fieldInput.setHint(LanguageManager.translate("pleaseInput")+"（"+LanguageManager.translate("mustfill")+"）");
		} else {
			_fieldInput.setHint(LanguageManager.translate("pleaseInput"));
		}

		if(fieldName == null || "".equals(fieldName)){

		}else{
			// The row count comes from the label's byte length in the default charset: 15 bytes
			// per line when read-only and 21 when editable, rounded up. For example, an 18-byte
			// label gives 2 rows read-only and 1 row editable. This local rows shadows the field,
			// which stays unchanged.
			int strLength = _fieldLabel.getBytes().length;
			int rows = 1; //默认行数
			if(getReadonly()){

				if(strLength % 15 == 0){
					rows = strLength/15;
				}else{
					rows = (strLength / 15) + 1;
				}
			}else{
				if(strLength % 21 == 0){
					rows = strLength/21;
				}else{
					rows = (strLength / 21) + 1;
				}
			}

			//重置高度
			int layoutHeight = DensityUtils.dpToPx(context, rows * 30);
			int imgSize = DensityUtils.dpToPx(context, 40) * rows;
			
			if (!getReadonly()) {
				_fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);;
			}else{
				_fieldInput.setLayoutParams(RIGHT_haveImgLayoutParams);
			}
			

			// Only labels that need more than one row resize the outer row to rows times 30dp.
			if(rows > 1){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
				_layout.setLayoutParams(layoutParams);
				_fieldInput.setMaxLines(rows);
				_fieldInput.setGravity(Gravity.CENTER_VERTICAL);
			}
		}

		if(readonly){
			// Copy mode keeps the field selectable but removes its key listener and suppresses the
			// soft keyboard. A failure of the reflective call is only printed.
			if (_isCopyData) {
				_fieldInput.setKeyListener(null);
				_fieldInput.setTextIsSelectable(true);

				//关闭软键盘
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_fieldInput.getWindowToken(), 0); 

				try {
					Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
					method.setAccessible(true);
					method.invoke(_fieldInput, false); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// Without copy mode, the read-only field is disabled and cannot take focus.
				_fieldInput.setEnabled(false);
				_fieldInput.setFocusable(false);
			}

		} else {
			if(_entityName.equals("Account") || _entityName.equals("Contact")){
				if(_fieldName.equals("city")){
					// On ACTION_DOWN this clears the input type, then opens the address picker
					// with this field. Returning false still lets the EditText process the touch.
					_fieldInput.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								_fieldInput.setInputType(InputType.TYPE_NULL);
								InputPickerUtils.showAddressPicker(v.getContext(), _fieldInput, null);
							}
							return false;
						}
					});
				}
				if(_fieldName.equals("tags")){
					_fieldInput.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								_fieldInput.setInputType(InputType.TYPE_NULL);
								// The context must be an Activity, because it is cast to start
								// SelectTagActivity. The current value is sent as tags, and the
								// result returns under request code 2004.
								Intent intent = new Intent(context, SelectTagActivity.class);
								intent.putExtra("tags", getValue());
								intent.putExtra("entityName", _entityName);
								((Activity)context).startActivityForResult(intent, 2004);
							}
							return false;
						}
					});
					
				}
			}

			if(_entityName.equals("Account") && _fieldName.equals("accountName")){
				googleTv =new GoogleIconTextView(context); 
			    googleTv.setIconValue("E040"); 
			    LinearLayout.LayoutParams googleLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				googleLayoutParams.setMargins(10, 10, 10, 10);
				googleTv.setLayoutParams(googleLayoutParams);
				googleTv.setTextSize(22);
				googleTv.setTextColor(Color.parseColor("#8F8F8F"));

				// In offline mode the input shrinks to leave room for two icons (business image
				// plus this one); otherwise it leaves room for one.
				if(WiseApplication.isOfflineMode()){
				    _fieldInput.setLayoutParams(RIGHT_haveTwoImgLayoutParams);
				    
				}else{
					_fieldInput.setLayoutParams(RIGHT_haveImgLayoutParams);
				}
				if(!readonly && WiseApplication.isOfflineMode()){
					// This opens the business-info account search with the typed name, and the
					// result returns under request code 2018. The context must be an Activity here
					// as well.
					_fieldInput.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								_fieldInput.setInputType(InputType.TYPE_NULL);
								Intent intent = new Intent(context, SelectAccountFromBusinessInfoActivity.class);
								intent.putExtra("accountName", getValue());
								intent.putExtra("entityName", _entityName);
								((Activity)context).startActivityForResult(intent, 2018);
							}
							return false;
						}
					});
				}
			}
		}
	}
	
	private void setFieldType() {
		if (!"".equals(_fieldType)) {
			if ("phone".equalsIgnoreCase(_fieldType)) {
				_fieldInput.setInputType(InputType.TYPE_CLASS_PHONE);
				// Phone allows up to 20 characters and mobilephone 11. setFilters replaces any
				// earlier filters.
				_fieldInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			} else if ("mobilephone".equalsIgnoreCase(_fieldType)) {
				_fieldInput.setInputType(InputType.TYPE_CLASS_PHONE);
				_fieldInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			} else if ("qq".equalsIgnoreCase(_fieldType)) {
				_fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("url".equalsIgnoreCase(_fieldType)) {
				_fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			} else if ("email".equalsIgnoreCase(_fieldType)) {
				_fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
		}

		// On losing focus, the text is checked against the pattern for its type, and a toast
		// appears on mismatch. An empty field fails every pattern, so leaving a typed field blank
		// also shows the toast.
		_fieldInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String text = _fieldInput.getText().toString();
					if ("phone".equalsIgnoreCase(_fieldType)) {
						if(!text.toString().matches(MOBILE_PHONE_REGEXP) && !text.toString().matches(FIXED_PHONE_REGEXP)){
							ToastUtils.showToast(_context, LanguageManager.translate("enterTheCorrectPhoneNumber"));
						}
					} else if ("mobilephone".equalsIgnoreCase(_fieldType)) {
						if(!text.toString().matches(MOBILE_PHONE_REGEXP)){
							ToastUtils.showToast(_context, LanguageManager.translate("enterTheCorrectMobilephoneNumber"));
						}	
					} else if ("qq".equalsIgnoreCase(_fieldType)) {
						if(!text.toString().matches(QQ_NUMBER_REG)){
							ToastUtils.showToast(_context, LanguageManager.translate("enterTheCorrectQQNumber"));
						}	
					} else if ("url".equalsIgnoreCase(_fieldType)) {
						if(!text.toString().matches(URL_REG)){
							ToastUtils.showToast(_context, LanguageManager.translate("enterTheCorrectUrl"));
						}	
					} else if ("email".equalsIgnoreCase(_fieldType)) {
						if(!text.toString().matches(EMAIL_REGEXP)){
							ToastUtils.showToast(_context, LanguageManager.translate("enterTheCorrectEmail"));
						}	
					} 	
				} 

			}
		});

		// 文本变化的监听
		_fieldInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String text = editable.toString();
				// Marks the row changed whenever the text differs from getInitialValue, and clears
				// the mark when the text is typed back to it.
				if(text != null && !text.equals(getInitialValue())){
					// 说明值改变了，更新控件信息的状态
					setIsChangeValue(true);
				} else {
					setIsChangeValue(false);
				}
			}
		});
	}
	
	/**
	 * 校验控件的数据是否合法，返回空字符串则为合法；否则返回提示信息
	 */
	public String checkLinkedFieldValue() {
		String message = "";
		String text = getValue();
		// Runs the same checks as the focus listener but returns the message instead. An empty or
		// unknown _fieldType returns an empty string, and an empty value returns the message for
		// any typed field.
		if ("phone".equalsIgnoreCase(_fieldType)) {
			// Either form is accepted; for example, 13812345678 passes as a mobile number, and
			// 400-1234567 passes through the 400 branch of the fixed pattern.
			if(!text.toString().matches(MOBILE_PHONE_REGEXP) && !text.toString().matches(FIXED_PHONE_REGEXP)){
				message = LanguageManager.translate("enterTheCorrectPhoneNumber");
			}
		} else if ("mobilephone".equalsIgnoreCase(_fieldType)) {
			if(!text.toString().matches(MOBILE_PHONE_REGEXP)){
				message = LanguageManager.translate("enterTheCorrectMobilephoneNumber");
			}	
		} else if ("qq".equalsIgnoreCase(_fieldType)) {
			if(!text.toString().matches(QQ_NUMBER_REG)){
				message = LanguageManager.translate("enterTheCorrectQQNumber");
			}	
		} else if ("url".equalsIgnoreCase(_fieldType)) {
			if(!text.toString().matches(URL_REG)){
				message = LanguageManager.translate("enterTheCorrectUrl");
			}	
		} else if ("email".equalsIgnoreCase(_fieldType)) {
			if(!text.toString().matches(EMAIL_REGEXP)){
				message = LanguageManager.translate("enterTheCorrectEmail");
			}	
		} 
		
		return message;
	}
	

	@Override
	public void requestFocus() {
		if (!getReadonly()) {
			_fieldInput.requestFocus();
			// Only editable fields take focus, and the cursor moves to the end of the current
			// text.
			_fieldInput.setSelection(_fieldInput.getText().length()); //光标移动到文本末尾
		}
	}

	@Override
	public boolean bindOnGetFocusListener(final OnGetFocusListener getFocusListener) {
		boolean bindStatus = false;

		if (getFocusListener != null && !getReadonly()) {
			// Replaces any earlier touch listener, such as the city or tags picker, and fires on
			// every touch event, not only presses. The method returns true only when a listener
			// was bound to an editable field.
			_fieldInput.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					getFocusListener.onFocus(_fieldInput, _fieldName);

					return false;
				}
			});

			bindStatus = true;
		}

		return bindStatus;
	}

	/**
	 * <li>获取控件的值
	 */
	@Override
	public String getValue() {
		return _fieldInput.getText().toString();
	}

	@Override
	public void setValue(String text) {
		// The change flag is updated even when isReadable blocks the write. A null text counts as
		// unchanged.
		if (isReadable) {
			_fieldInput.setText(text);
		}
		//标记值是否改变
		if(text != null && !text.equals(getInitialValue())){
			// 说明值改变了，更新控件信息的状态
			setIsChangeValue(true);
		} else {
			setIsChangeValue(false);
		}
	}

	public EditText getEditText() {
		return _fieldInput;
	}
	
	public boolean isReadable() {
		return isReadable;
	}

	@Override
	public void setHint(String hintText) {
		// hintText must not be null. A hint that starts with isReadable and contains the
		// translated no-permission text hides the value: the field shows only that message, and
		// later setValue calls write nothing.
		if(hintText.startsWith("isReadable") && hintText.contains(LanguageManager.translate("noVisibleWithinThePermission"))){
			isReadable = false;
			_fieldInput.setHint(LanguageManager.translate("noVisibleWithinThePermission"));
		}else{
			_fieldInput.setHint(hintText);
		}
	}

	/**
	 * Null unless the row is an editable Account accountName.
	 */
	public GoogleIconTextView getRepeatIcon() {
		return googleTv;
	}

	public ImageView getBusinessImg() {
		return businessImg;
	}
	
}
