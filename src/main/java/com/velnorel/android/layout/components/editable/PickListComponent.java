/*
 * Shows a picklist field as a label (or the base field spinner) beside a Spinner whose entries
 * come from a JSON object of option key to display label. Keys are sorted, each label is added to
 * the adapter, and _propMap maps each label back to its key. getValue turns the selected label
 * into a key, and setValue turns a key into a label position. The constructors that go through
 * initChildrenView also append a final add-item entry. Choosing that entry opens a dialog that
 * posts the new label to the server and, on success, inserts the returned key and label just
 * before that entry.
 */
package com.velnorel.android.layout.components.editable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.model.LayoutField;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickListComponent extends MobileBaseLayoutComponent {

	/**
	 * Option key to display label as passed in; setValue scans its names again on every call.
	 */
	protected JSONObject _options;
	protected ArrayAdapter<String> _optionSpinnerAdapter;
	protected Spinner _spinner;
	protected Context _context;
	/**
	 * Reverse lookup from display label to option key, including the add-item label; the listener
	 * compares its size with the selected position to recognise the last entry, so labels and
	 * adapter entries must stay one to one.
	 */
	protected Map<String, String> _propMap;
	/**
	 * Created with the object so initChildrenView can attach it; the constructor taking options
	 * and derivatives never attaches it.
	 */
	protected OnItemSelectedListener _itemSelectedListener = new SpinnerOnItemSelectedListener();
	/**
	 * Kept in a field so the server callback and the cancel button, which run after show() has
	 * returned, can dismiss the same dialog.
	 */
	private AlertDialog _newSpinnerItemDialog;

	public PickListComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly) {
		super(context, entityName, fieldName, displayLabel, readonly);
	}

	public PickListComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, List<String> entries, Map<String, LayoutField> derivatives) {
		super(context, entityName, fieldName, displayLabel, readonly, entries, derivatives);
	}

	/**
	 * Row holds the label text, the spinner, and the base class's up and remove controls.
	 */
	public PickListComponent(Context context, String entityName, String fieldName, String displayLabel, JSONObject options, Boolean readonly, List<String> entries) {
		super(context, entityName, fieldName, displayLabel, readonly, entries);
		initChildrenView(context, readonly, options);
		_layout.addView(_labelText);
		_layout.addView(_spinner);
		_layout.addView(_fieldUpper);
		_layout.addView(_fieldRemover);
	}

	/**
	 * Same row as above, but with the base class's field spinner in place of the label.
	 */
	public PickListComponent(Context context, String entityName, String fieldName, String displayLabel, JSONObject options, Boolean readonly, Map<String, String> valueMap) {
		super(context, entityName, fieldName, displayLabel, readonly, valueMap);
		initChildrenView(context, readonly, options);
		_layout.addView(_fieldSpinner);
		_layout.addView(_spinner);
		_layout.addView(_fieldUpper);
		_layout.addView(_fieldRemover);
	}

	/**
	 * Chains to the five-argument constructor first so _layout and _displayLabel exist before
	 * initChildrenView runs; this row gets only the label and spinner, without up or remove
	 * controls.
	 */
	public PickListComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, JSONObject options) {
		this(context, entityName, fieldName, displayLabel, readonly);
		initChildrenView(context, readonly, options);
		_layout.addView(_labelText);
		_layout.addView(_spinner);
		this.adjustSpinnerLayoutHeight(context, _spinner);
	}

	/**
	 * Must run after the superclass constructor because it reads _displayLabel and the default
	 * layout params; it also sets _context, which the selection listener uses later.
	 */
	private void initChildrenView(Context context, Boolean readonly, JSONObject options) {
		this._context = context;
		_labelText = new TextView(context);
		_labelText.setBackgroundResource(R.drawable.field_label_background);
		_labelText.setTextColor(-9272938);
		_labelText.setText(_displayLabel);
		_labelText.setLayoutParams(LEFT_defaultLayoutParams);

		_spinner = new Spinner(context); // create spinner
		_spinner.setLayoutParams(RIGHT_defaultLayoutParams);
		_spinner.setOnItemSelectedListener(_itemSelectedListener);

		_options = options;
		JSONArray mapKeys = _options.names();

		_propMap = new HashMap<String, String>();
		_optionSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		_optionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinner.setAdapter(_optionSpinnerAdapter);
		_spinner.setSelection(0);
		_spinner.setBackgroundColor(-197379);

		try {
			// Keys sort as strings, e.g. keys "2", "10", "1" give the spinner order "1", "10",
			// "2"; an empty options object makes names() return null, so the list is empty, the
			// loop runs zero times and only the add-item entry remains.
			List<String> keys = jsonArrayToList(mapKeys);
			Collections.sort(keys);
			for (int i = 0; i < options.length(); i++) {
				String mapKey = keys.get(i);
				String value = options.getString(mapKey);
				this._optionSpinnerAdapter.add(value);
				// If two keys share a label, the map keeps the key that sorts last while the
				// adapter shows the label twice.
				_propMap.put(value, mapKey);
			}
            // the last entry opens a dialog for adding a new item
            _optionSpinnerAdapter.add(_context.getResources().getString(R.string.add_spinner_item));
            // The add-item label is registered in _propMap as well, so the map and the adapter
            // stay the same size, which the listener's position check relies on.
            _propMap.put(_context.getResources().getString(R.string.add_spinner_item), "-9999");
		} catch (JSONException e) {
			Log.i("JSON format error: ", e.getMessage());
		}
		if (readonly) {
			_spinner.setEnabled(false);
		} else {
			_spinner.setEnabled(true);
		}
	}

	/**
	 * A Spinner holds one selection listener, so calling this would replace _itemSelectedListener
	 * and with it the add-item dialog.
	 */
	private void adjustSpinnerTextSize(Spinner spinner) {

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// change text size.
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Builds a bare spinner row with no label, no add-item entry and no selection listener, then
	 * adds only the spinner and the remove control; option loading mirrors initChildrenView.
	 */
	public PickListComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, JSONObject options, List<String> entries, Map<String, LayoutField> derivatives) {
		this(context, entityName, fieldName, displayLabel, readonly, entries, derivatives);

		_spinner = new Spinner(context);
		_spinner.setLayoutParams(RIGHT_defaultLayoutParams);

		_options = options;
		JSONArray mapKeys = _options.names();

		_propMap = new HashMap<String, String>();
		_optionSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		_optionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinner.setAdapter(_optionSpinnerAdapter);
		_spinner.setSelection(0);
		_spinner.setBackgroundColor(-1);
		try {
			List<String> keys = jsonArrayToList(mapKeys);
			Collections.sort(keys);
			for (int i = 0; i < options.length(); i++) {
				String mapKey = keys.get(i);
				String value = options.getString(mapKey);
				this._optionSpinnerAdapter.add(value);
				_propMap.put(value, mapKey);
			}
		} catch (JSONException e) {
			Log.i("JSON format error: ", e.getMessage());
		}

		if (readonly) {
			_spinner.setEnabled(false);
		} else {
			_spinner.setEnabled(true);
		}
		_layout.addView(_spinner);
		_layout.addView(_fieldRemover);
	}

	/**
	 * A null array yields an empty list, which is how an options object with no names ends up with
	 * no entries.
	 */
	private List<String> jsonArrayToList(JSONArray ja) throws JSONException {
		List<String> l = new ArrayList<String>();
		for (int i = 0; ja != null && i < ja.length(); i++) {
			l.add(ja.getString(i));
		}
		return l;
	}

	@Override
	public String getValue() {
		// The option whose key is "-1" reads back as an empty value, the inverse of the mapping in
		// setValue.
		String result = _propMap.get(this._optionSpinnerAdapter.getItem(this._spinner.getSelectedItemPosition()));
		if ("-1".equals(result)) {
			result = "";
		}
		return result;
	}

	@Override
	public void setValue(String value) {
		try {
			if (_readonly) {
				_spinner.setEnabled(false);
			} else {
				_spinner.setEnabled(true);
			}
			// Empty or null becomes "-1", so clearing the value selects the option keyed "-1" if
			// there is one.
			if ("".equals(value) || value == null) {
				value = "-1";
			}
			JSONArray mapKeys = _options.names();
			// Only an exact key match changes the selection; an unknown key leaves the current
			// item selected.
			for (int i = 0; mapKeys != null && i < mapKeys.length(); i++) {
				String mapKey = mapKeys.getString(i);
				if (mapKey.equals(value)) {
					String result = _options.getString(mapKey);
					_spinner.setSelection(_optionSpinnerAdapter.getPosition(result));
					break;
				}

			}
		} catch (JSONException e) {
			if (_readonly) {
				_spinner.setEnabled(false);
			}

			Log.i("JSON format error: ", e.getMessage());
		}
	}

	/**
	 * lastPosition starts at 0 and records the last ordinary selection, the position to return to
	 * when adding an item fails or is abandoned.
	 */
	class SpinnerOnItemSelectedListener implements OnItemSelectedListener {

		private int lastPosition = 0;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
			// change text size.
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// the last entry is the "add item" entry
			if (position + 1 == _propMap.size()) {
				// With n options plus the add entry, _propMap holds n + 1 entries and the add
				// entry sits at position n; for example, three options put it at position 3, and 3
				// + 1 equals the map size.
				final EditText input = new EditText(_context);
				_newSpinnerItemDialog = new AlertDialog.Builder(_context).setTitle(R.string.input_spinner_item).setView(input)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String newItem = input.getEditableText().toString();
								// Empty text and the add-item label itself are rejected, and the
								// spinner returns to the last choice.
								if (newItem.equals("") || newItem.equals(_context.getResources().getString(R.string.add_spinner_item))) {
									ToastUtils.showToastResource(_context, R.string.input_spinner_item_or_wrong_input);
									_spinner.setSelection(lastPosition);
									return;
								} else {
									// The server gets the entity, the field and the typed label;
									// the pickListValue in its reply becomes the key of the new
									// entry.
									RequestParams reqParams = new RequestParams();
									reqParams.put("action", "appendPickListEntry");
									reqParams.put("entityName", _entityName);
									reqParams.put("fieldName", _fieldName);
									reqParams.put("fieldLabel", newItem);
									HttpUtils.post("mobileApp/appendPickListEntry", reqParams, new WiseResponseHandler() {
										@Override
										public void onSuccess(String response) {
											if (JsonUtils.hasError(response)) {
												ToastUtils.showToast(_context, JsonUtils.getErrorMessage(response, ""));
												_spinner.setSelection(lastPosition);
												return;
											} else {
												try {
													JSONObject resObject = new JSONObject(response);
													String newItemValue = resObject.getString("pickListValue");
													// Compares the returned key against existing keys,
													// not labels.
													if (!_propMap.values().contains(newItemValue)) {
														_propMap.put(newItem, newItemValue);
														// Removing and re-adding keeps the add entry last;
														// with three options the new label takes position 3
														// and the add entry moves to 4, so selecting
														// position, where the add entry was, now selects the
														// new item.
														_optionSpinnerAdapter.remove(_context.getResources().getString(R.string.add_spinner_item));
														_optionSpinnerAdapter.add(newItem);
														_optionSpinnerAdapter.add(_context.getResources().getString(R.string.add_spinner_item));
														_optionSpinnerAdapter.notifyDataSetChanged();
														ToastUtils.showToastResource(_context, R.string.add_spinner_item_success);
														_newSpinnerItemDialog.dismiss();
														_spinner.setSelection(position);
														lastPosition = position;
													} else {
														// The key already exists, so the entry carrying the
														// typed label is selected instead of a new one being
														// added.
														ToastUtils.showToastResource(_context, R.string.already_exists_item);
														if (newItem.equals(_context.getResources().getString(R.string.add_spinner_item))) {
														} else {
															_spinner.setSelection(_optionSpinnerAdapter.getPosition(newItem));
															lastPosition = _optionSpinnerAdapter.getPosition(newItem);
														}
														_newSpinnerItemDialog.dismiss();
													}
												} catch (JSONException e) {
													// On a parse failure no selection is made, so the
													// spinner stays on the add-item entry.
													e.printStackTrace();
												}
											}
										}
									});
								}
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The cancel button restores the last ordinary selection before
								// closing the dialog.
								_spinner.setSelection(lastPosition);
								_newSpinnerItemDialog.dismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Closing the dialog without a button also goes back to the
								// previous item.
								_spinner.setSelection(lastPosition);
							}
						}).show();
			} else {
				// Only ordinary entries update lastPosition, so the add entry is never stored as a
				// return target.
				lastPosition = position;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}
}
