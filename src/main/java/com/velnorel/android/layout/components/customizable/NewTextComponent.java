/*
 * A single-line text field for a customizable form layout, wrapping an EditText whose keyboard,
 * length limit, touch behaviour and validation depend on the field type, the cell type, the entity
 * name and the field name. The constructor runs initChildrenView. In editable mode that method
 * calls setFieldType, which attaches a focus-loss validator and a TextWatcher that trims decimal
 * input. In read-only mode it makes the text selectable without a keyboard instead. Later calls to
 * setHint, setValue and setRequiredOrReadOnlyOrEditable adjust this state, and _isReadable, set by
 * setHint, decides whether setValue writes any text.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.SelectAccountFromBusinessInfoActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.model.CustomizableLayoutField;

import colors.ColorUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.PickerUtil;
import utils.StringUtil;
import utils.ToastUtil;

import locale.LocaleStrings;

public class NewTextComponent extends NewBaseLayoutComponent {

	public EditText _fieldInputTV;
	/**
	 * Starts true and is cleared only by setHint when the hint carries the permission marker.
	 * While false, setValue leaves the text untouched and isReadable reports false.
	 */
	private boolean _isReadable = true;
	/**
	 * For read-only fields, true gives selectable text with no keyboard and false gives a
	 * disabled, unfocusable field. It keeps its declared value.
	 */
	private boolean _isCopyData = true;

	public NewTextComponent(final Context context,
			final CustomizableLayoutField field, final Cell cell,
			final String pageStatus, final String entityName,
			final boolean isDistinguish) {
		// The base constructor runs first because initChildrenView reads _componentView,
		// _readonlyStatus, _fieldType and _cell from it.
		super(context, field, cell, pageStatus, entityName, isDistinguish);

		initChildrenView();

		// Uses the same condition as initChildrenView, so the business-info icon appears only for
		// an editable account name.
		if (!_readonlyStatus) {
			if (_entityName.equals("Account") && _fieldName.equals("accountName") && WiseApplication.isBusinessInfoEnabled()) {
				_icIV.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initChildrenView() {
		initFieldLabel(R.id.fieldSingleTxtTV, R.id.fieldSingleTxtRequiredTV);
		_fieldInputTV = (EditText) _componentView.findViewById(R.id.fieldSingleTxtET);
		_icIV = (ImageView) _componentView.findViewById(R.id.fieldIcIV);
		_defaultIV = (ImageView) _componentView.findViewById(R.id.textfield_defaultIV);
		_suffixTV = (TextView) _componentView.findViewById(R.id.suffixTV);

		// Number and percent fields get a signed integer keyboard when the cell type is "int", and
		// a signed decimal keyboard otherwise. The suffix view appears only for a non-empty
		// suffix.
		if ("Number".equalsIgnoreCase(_fieldType) || "percent".equalsIgnoreCase(_fieldType)) {
			if ("int".equalsIgnoreCase(_cell.getType())) {
				_fieldInputTV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			} else {
				_fieldInputTV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			}
			String suffix = getCell().getNumberSuffix();
			if (!StringUtil.isEmpty(suffix)) {
				_suffixTV.setVisibility(View.VISIBLE);
				_suffixTV.setText(suffix);
			}
		} else if ("Money".equalsIgnoreCase(_fieldType)) {
			_fieldInputTV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			String suffix = getCell().getNumberSuffix();
			if (!StringUtil.isEmpty(suffix)) {
				_suffixTV.setVisibility(View.VISIBLE);
				_suffixTV.setText(suffix);
			}
		}

		if (!_readonlyStatus) {
			// setFieldType changes the input type only for phone, mobilephone, qq, url and email,
			// so the numeric keyboards chosen above stay in place.
			setFieldType();
			
			// On ACTION_DOWN the input type becomes TYPE_NULL so the soft keyboard is not used,
			// and the city picker writes into the field. Returning false lets the EditText still
			// handle the touch.
			if ((_entityName.equals("Account") || _entityName.equals("Contact")) && _fieldName.equals("city")) {
				_fieldInputTV.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							_fieldInputTV.setInputType(InputType.TYPE_NULL);
							PickerUtil.showCityPicker(v.getContext(), _fieldInputTV, null);
						}
						return false;
					}
				});
			}
			
			// Sends the current text to the tag selector with request code 2004. The cast requires
			// the component to be built with an Activity context.
			if ((_entityName.equals("Account") || _entityName.equals("Contact")) && _fieldName.equals("tags")) {
				_fieldInputTV.setOnTouchListener(new View.OnTouchListener() {

				@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							_fieldInputTV.setInputType(InputType.TYPE_NULL);
							Intent details = new Intent(_context,SelectTagActivity.class);
							details.putExtra("tags", getValue());
							details.putExtra("entityName", _entityName);
							((Activity) _context).startActivityForResult(details, 2004);
						}

						return false;
					}
				});
			}
			
			// The repeat icon always shows for an editable account name. The touch handler that
			// opens the business-info selection (request code 2018) is added only when business
			// info is enabled.
			if (_entityName.equals("Account") && _fieldName.equals("accountName")) {
				_defaultIV.setVisibility(View.VISIBLE);
				_defaultIV.setImageResource(R.drawable.repeat_cus);
				if (WiseApplication.isBusinessInfoEnabled()) {
					_icIV.setVisibility(View.VISIBLE);
					_fieldInputTV.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								_fieldInputTV.setInputType(InputType.TYPE_NULL);
								Intent details = new Intent(_context, SelectAccountFromBusinessInfoActivity.class);
								details.putExtra("accountName", getValue());
								details.putExtra("entityName", _entityName);
								((Activity) _context).startActivityForResult(details, 2018);
							}

							return false;
						}
					});
				}
			}
		
			// Distinguished fields grey only the inner text layout. Other fields grey the whole
			// main layout.
			if (_isDistinguish) {
				LinearLayout fieldTxtLayout = (LinearLayout) _componentView.findViewById(R.id.fieldTxtLayout);
				fieldTxtLayout.setBackgroundResource(R.color.light_grey);
			} else {
				_mainLayout.setBackgroundResource(R.color.light_grey);
			}
			_fieldInputTV.setBackgroundResource(R.color.light_grey);
		} else {
			// Removing the key listener blocks typing but keeps selection, so the value can still
			// be copied. A failure of the reflective call is printed and ignored, and the field
			// still displays.
			if (_isCopyData) {
				_fieldInputTV.setKeyListener(null);
				_fieldInputTV.setTextIsSelectable(true);
				InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_fieldInputTV.getWindowToken(), 0);
				try {
					Method setShowSoftInputOnFocus = EditText.class
							.getMethod("setShowSoftInputOnFocus", boolean.class);
					setShowSoftInputOnFocus.setAccessible(true);
					setShowSoftInputOnFocus.invoke(_fieldInputTV, false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				_fieldInputTV.setEnabled(false);
				_fieldInputTV.setFocusable(false);
			}


		}



		// Priority is condition-required, then required, then the plain prompt. setHint and
		// setRequiredOrReadOnlyOrEditable may overwrite this hint later.
		if (_conditionRequired) {
			_fieldInputTV.setHint(LocaleStrings.get("pleaseEnter(conditionrequired)"));
		} else {
			if (_required) {
				_fieldInputTV.setHint(LocaleStrings.get("pleaseInputMustFill"));
			} else {
				_fieldInputTV.setHint(LocaleStrings.get("pleaseInput"));
			}
		}
	}

	/**
	 * Eleven digits starting with 1. For example, "13812345678" matches and "1381234567" (ten
	 * digits) fails.
	 */
	public static final String MOBILE_PHONE_REGEXP = "^(1[0-9])\\d{9}$";
	public static final String FIXED_PHONE_REGEXP = "^((\\([0-9]{1,6}\\))?(0[0-9]{2,3}\\-)?([2-9][0-9]{6,7})+(\\-[0-9]{1,5})?$)|(^400(-)?[0-9]{7,8})|(^800(-)?[0-9]{7,8})|((0[1-9][0-9])[\\/*0-9]{8}$)";
	/**
	 * Five to twelve digits with no leading zero. String.matches requires the whole text to fit,
	 * even without anchors.
	 */
	private static final String QQ_NUMBER_REG = "[1-9][0-9]{4,11}";
	private static final String URL_REG = "((http|ftp|https|ftps):\\/\\/)?"
			+ "(([a-zA-Z0-9\\._-]+\\.(com|cn|net|co|cc|org|name|info|tv|so|asia|software|lawyer|me|biz|mobi|link|wang|site|online|website|live|tech|video|trade|science|wiki|vip|store|xin|game|mom|work|pub|club|ren|shop|ltd|news))"
			+ "|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))" + "(:[0-9]{1,5})*"
			+ "(\\/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?";
	public static final String EMAIL_REGEXP = "^[A-Za-z0-9]+([-_.%]+[A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$";
	/**
	 * Called from initChildrenView and from setRequiredOrReadOnlyOrEditable. Each call replaces
	 * the focus listener and registers one more TextWatcher, because watchers accumulate on an
	 * EditText.
	 */
	private void setFieldType() {
		if (!"".equals(_fieldType)) {
			if ("phone".equalsIgnoreCase(_fieldType)) {
				_fieldInputTV.setInputType(InputType.TYPE_CLASS_PHONE);
				InputFilter[] filters = new InputFilter[1];
				// Phone input is capped at 20 characters. Mobile input is capped at 11, the exact
				// length MOBILE_PHONE_REGEXP accepts.
				filters[0] = new InputFilter.LengthFilter(20);
				_fieldInputTV.setFilters(filters);
			} else if ("mobilephone".equalsIgnoreCase(_fieldType)) {
				_fieldInputTV.setInputType(InputType.TYPE_CLASS_PHONE);
				InputFilter[] filters = new InputFilter[1];
				filters[0] = new InputFilter.LengthFilter(11);
				_fieldInputTV.setFilters(filters);
			}else if("qq".equalsIgnoreCase(_fieldType)){
				_fieldInputTV.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if("url".equalsIgnoreCase(_fieldType)){
				_fieldInputTV.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			} else if("email".equalsIgnoreCase(_fieldType)){
				_fieldInputTV.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
		}

		_fieldInputTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks run only when focus leaves the field and only show a toast; the text is
				// never changed. Empty text also triggers the toast for every checked type, since
				// no pattern matches an empty string.
				if (!hasFocus) {
					String number = _fieldInputTV.getText().toString();
					if ("phone".equalsIgnoreCase(_fieldType)) {
						if (!(number.matches(MOBILE_PHONE_REGEXP)
								|| number.matches(FIXED_PHONE_REGEXP))) {
							ToastUtil.show(_context, LocaleStrings.get("enterTheCorrectPhoneNumber"));
						}
					} else if ("mobilephone".equalsIgnoreCase(_fieldType)) {
						// Text containing '*' is accepted as a masked stored value.
						if (!number.contains("*") && !number.matches(MOBILE_PHONE_REGEXP)) {
							ToastUtil.show(_context, LocaleStrings.get("enterTheCorrectMobilephoneNumber"));
						}
					}else if("qq".equalsIgnoreCase(_fieldType)){
						// 允许输入QQ号码等打*
						if (!number.contains("*") && !number.matches(QQ_NUMBER_REG)) {
							ToastUtil.show(_context, LocaleStrings.get("enterTheCorrectQQNumber"));
						}
					}else if("url".equalsIgnoreCase(_fieldType)){
						if (!number.matches(URL_REG)) {
							ToastUtil.show(_context, LocaleStrings.get("enterTheCorrectUrl"));
						}
					}else if("email".equalsIgnoreCase(_fieldType)){
						// Email允许存储时使用*号加密显示
						if (!number.contains("*") && !number.matches(EMAIL_REGEXP)) {
							ToastUtil.show(_context, LocaleStrings.get("enterTheCorrectEmail"));
						}
					}

				}
			}
		});

		_fieldInputTV.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String txt = editable.toString();
				// The change flag compares the whole text with _initialValue on every edit, so
				// typing a value back to its original clears the flag.
				if (txt != null && !txt.equals(_initialValue)) {
					setIsChangeValue(true);
				} else {
					setIsChangeValue(false);
				}
				
				// The normalization keys on the cell type, not _fieldType, so "int" cells skip it.
				if ("decimal".equalsIgnoreCase(_cell.getType()) || "money".equalsIgnoreCase(_cell.getType()) || "percent".equalsIgnoreCase(_cell.getType())) {
					if (StringUtil.isEmpty(txt)) {
						setLayoutRuleInputAfterDataChanged();
						return;
					}

					// Edits to the Editable re-enter afterTextChanged, so each branch returns and
					// lets the nested call finish. For example, "05" becomes "5", while "0.5" is
					// kept.
					if (editable.length() > 1 && editable.charAt(0) == '0'
							&& editable.charAt(1) != '.') {
						editable.delete(0, 1);
						setLayoutRuleInputAfterDataChanged();
						return;
					}

					// A lone "." becomes "0.".
					if (txt.equals(".") ) {
						editable.insert(0, "0");
						setLayoutRuleInputAfterDataChanged();
						return;
					}

					// With precision 2 the pattern is ^[0-9]+(\.[0-9]{0,2})?$, so typing "1.234"
					// fails and the last character is removed, leaving "1.23". Only unsigned
					// digits and one dot pass. txt still holds the text from before the
					// trailing-dot removal; for precision 0, "5." still matches the pattern, so it
					// loses only its dot.
					int precision = _cell.getPrecision();
					int decimal = precision;
					if (decimal == 0 && editable.charAt(editable.length() - 1) == '.') {	//保留0位，最后一位需手动删除
						editable.delete(editable.length() - 1, editable.length());
					}
					

					String fieldFormat = "^[0-9]+(\\.[0-9]{0," + decimal + "})?$";
					Pattern patern = Pattern.compile(fieldFormat);
					if (patern != null) {
						Matcher m1 = patern.matcher(txt);
						if (!m1.matches() && editable.length() > 0) {
							editable.delete(editable.length() - 1, editable.length());
						}
					}

					// Every path ends by notifying the layout rules, including the early returns
					// above.
					setLayoutRuleInputAfterDataChanged();
				} else {
					setLayoutRuleInputAfterDataChanged();
				}
			}
		});
	}

	@Override
	public boolean bindOnGetFocusListener(final OnGetFocusListener getFocusListener) {
		// Binds only for editable fields with a listener. It replaces any city, tag or
		// account-name touch handler set in initChildrenView. Returns true when bound.
		if (getFocusListener != null && !_readonlyStatus) {
			_fieldInputTV.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					getFocusListener.onFocus(_fieldInputTV, _fieldName);
					return false;
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Applies the same rules as the focus-loss check but returns the message instead of showing
	 * it. Returns "" when the text is valid or the type is not checked.
	 */
	public String checkLinkedFieldValue() {
		String txt = getValue();
		if ("phone".equalsIgnoreCase(_fieldType)) {
			if (!(txt.matches(MOBILE_PHONE_REGEXP) || txt
					.matches(FIXED_PHONE_REGEXP))) {
				return LocaleStrings.get("enterTheCorrectPhoneNumber");
			}
		} else if ("mobilephone".equalsIgnoreCase(_fieldType)) {
			if (!txt.contains("*") && !txt.matches(MOBILE_PHONE_REGEXP)) {
				return LocaleStrings.get("enterTheCorrectMobilephoneNumber");
			}
		}else if("qq".equalsIgnoreCase(_fieldType)){

			if (!txt.contains("*") && !txt.matches(QQ_NUMBER_REG)) {
				return LocaleStrings.get("enterTheCorrectQQNumber");
			}

		}else if("url".equalsIgnoreCase(_fieldType)){
			if (!txt.matches(URL_REG)) {
				return LocaleStrings.get("enterTheCorrectUrl");
			}

		}else if("email".equalsIgnoreCase(_fieldType)){
			if (!txt.contains("*") && !txt.matches(EMAIL_REGEXP)) {
				return LocaleStrings.get("enterTheCorrectEmail");
			}
		}
		return "";
	}

	@Override
	public String getValue() {
		// Returns the raw text, which on a READONLYPAGE percent field includes the "%" added by
		// setValue.
		return _fieldInputTV.getText().toString();
	}
	
	@Override
	public void requestFocus() {
		if (!_readonlyStatus) {
			_fieldInputTV.requestFocus();
			// Puts the cursor after the last character.
			_fieldInputTV.setSelection(_fieldInputTV.getText().length());
		}
	}
	
	@Override
	public void setHint(String hint) {
		// The marker hint must start with "isReadable" and contain the localized no-permission
		// text. Only that text is then shown, and later values are hidden.
		if (hint.startsWith("isReadable")
				&& hint.contains(LocaleStrings.get("noVisibleWithinThePermission"))) {// 添加判断是否有权限的标记
			 _isReadable = false;
			 _fieldInputTV.setHint(LocaleStrings.get("noVisibleWithinThePermission"));
		} else {
			if (_readonlyStatus) {
				_fieldInputTV.setEnabled(false);
			}
			_fieldInputTV.setHint(hint);
		}
	}

	@Override
	public void setValue(String value) {
		if (_isReadable) {
			// The "%" is appended only when the page status is READONLYPAGE and the cell type is
			// exactly "percent" (case-sensitive).
			if ("READONLYPAGE".equals(_pageStatus) && "percent".equals(_cell.getType())) {
				_fieldInputTV.setText(value + "%");
			} else {
				_fieldInputTV.setText(value);
			}			
		}
		
		// The change flag is updated even when _isReadable blocked the text write. A null value
		// clears it.
		if (value != null && !value.equals(_initialValue)) {
			setIsChangeValue(true);
		} else {
			setIsChangeValue(false);
		}
		
		// Text is black on READONLYPAGE pages or when editable. A read-only field on any other
		// page is disabled and greyed.
		if (("READONLYPAGE".equals(_pageStatus) || !_readonlyStatus)) {
			_fieldInputTV.setTextColor(_context.getResources().getColor(R.color.wise_black));
		} else {
			_fieldInputTV.setEnabled(false);
			_fieldInputTV.setTextColor(_context.getResources().getColor(R.color.wise_grey));
		}
	}

    /**
     * 子类实现该方法，当用户联动字段格式时会调用
	 * @param required
     * @param readOnly
     * @param autoCreate
     * @param filled
     */
	@Override
	public void setRequiredOrReadOnlyOrEditable(
			boolean required, boolean readOnly, boolean autoCreate, boolean filled) {
		// Locks the field when autoCreate and filled, or readOnly and not filled. For example,
		// readOnly=true with filled=true reaches the editable branch. When neither flag is set,
		// editability is left as it was.
		if (autoCreate || readOnly) {
			if ((autoCreate && filled) || (readOnly && !filled)) { //自动生成并且已经填写了，或者只读并且是没有填写的，
				_fieldInputTV.setFocusableInTouchMode(false);
				_fieldInputTV.setEnabled(false);
				_fieldInputTV.setFocusable(false);
				_fieldInputTV.setHint(LocaleStrings.get("autoCreateAfterSave"));
				InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_fieldInputTV.getWindowToken(), 0);
				try {
					Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
					method.setAccessible(true);
					method.invoke(_fieldInputTV, false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Re-runs setFieldType and enables the field. It hides the keyboard now, but lets
				// it appear again on the next focus.
				setFieldType();
				_fieldInputTV.setFocusableInTouchMode(true);
				_fieldInputTV.setEnabled(true);
				_fieldInputTV.setFocusable(true);
				_fieldInputTV.requestFocus();
				_fieldInputTV.setHint(LocaleStrings.get("pleaseInput"));
				InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_fieldInputTV.getWindowToken(), 0);
				try {
				 	Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
					method.setAccessible(true);
			    	method.invoke(_fieldInputTV, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// For a required field, setRequired receives !filled, and the label turns red while the
		// field is unfilled.
		if (required) {
			setRequired(!filled);
			if (!filled) {
				_fieldInputTV.setHint(LocaleStrings.get("pleaseInputMustFill"));
				_labelTV.setTextColor(Color.RED);
			} else {
				_fieldInputTV.setHint(LocaleStrings.get("pleaseInput"));
				_labelTV.setTextColor(ColorUtils.getColor(_context, R.color.text_label_color));
			}
		}
	}

	/**
	 * Exposes the business-info icon so callers can attach their own handling.
	 */
	public ImageView getBusinessImg() {
		return _icIV;
	}

	public EditText getEditText() {
		return _fieldInputTV;
	}

	public ImageView getRepeatIcon() {
		return _defaultIV;
	}

	
	/**
	 * False once setHint has received the permission marker.
	 */
	public boolean isReadable() {
		return _isReadable;
	}
}
