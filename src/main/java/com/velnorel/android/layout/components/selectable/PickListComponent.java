/*
 * Shows a pick-list field as a Spinner of labels from a JSON object that maps option ids to
 * labels, sorted by id, with a final entry for adding an option. _propMap maps each label back to
 * its id, so getValue returns the id of the selected label, and setValue selects by id. Choosing
 * the last entry opens a dialog and posts the typed label to the server. On success the returned
 * id and label are inserted just before the add entry. lastPosition remembers the last ordinary
 * choice, so a cancelled or failed add returns the spinner to it.
 */
package com.velnorel.android.layout.components.selectable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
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

/**
 * Dropdown list type widget, and its value is fixed (string type id, such as "11")
 * Inheriting MobileBaseLayoutComponent class, has its own unique properties.
 */
public class PickListComponent extends MobileBaseLayoutComponent {

    protected Spinner _spinner;
    /**
     * Kept for the dialog, resources and toasts used after construction.
     */
    protected Context _context;
    /**
     * Option ids as keys and labels as values; setValue reads it again.
     */
    protected JSONObject _options;
    protected ArrayAdapter<String> _optionSpinnerAdapter;
    /**
     * Label to id, including the add entry mapped to "-9999"; labels added through the dialog are
     * put here too, so with distinct labels its size equals the adapter's item count.
     */
    protected Map<String, String> _propMap;
    /**
     * This listener is called from the gravity listener set in initChildrenView, because a spinner
     * holds one listener at a time.
     */
    protected AdapterView.OnItemSelectedListener _itemSelectedListener = new SpinnerOnItemSelectedListener();
    /**
     * Held so the server callback can dismiss the dialog it came from.
     */
    private AlertDialog _newSpinnerItemDialog;

    public PickListComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, JSONObject options) {
        super(context, entityName, fieldName, displayLabel, readonly);
        initChildrenView(context, readonly, options);
        _layout.addView(_labelText);
        _layout.addView(_spinner);
        // Plain mode only: forces the spinner to the row's 40dp height.
        adjustSpinnerLayoutHeight(context, _spinner);
    }

    public PickListComponent(Context context, String entityName, String fieldName, String displayLabel, JSONObject options, Boolean readonly, Map<String, String> fieldsList) {
        super(context, entityName, fieldName, displayLabel, readonly, fieldsList);
        initChildrenView(context, readonly, options);
        // Field-list mode skips the label and keeps the spinner's default height.
        _layout.addView(_fieldSpinner);
        _layout.addView(_spinner);
        _layout.addView(_fieldUpper);
        _layout.addView(_fieldRemover);
    }

    private void initChildrenView(Context context, Boolean readonly, JSONObject options) {
        _context = context;
        _labelText = new TextView(context);
        _labelText.setBackgroundResource(R.drawable.field_label_background);
        _labelText.setTextColor(0xff728196);
        _labelText.setText(_displayLabel);
        _labelText.setLayoutParams(LEFT_defaultLayoutParams);
        /*Spinner field setting, the filling begins*/
        _spinner = new Spinner(context);
        _spinner.setLayoutParams(RIGHT_defaultLayoutParams);
        // Field initializers have run by the time the constructor calls this, so
        // _itemSelectedListener is non-null here; the wrapper set below replaces this listener.
        _spinner.setOnItemSelectedListener(_itemSelectedListener);
        this._options = options;
        // Keys are option ids and values are their labels; names() is null for an empty object,
        // which is treated as an empty list below.
        JSONArray optionNames = _options.names();
        _propMap = new HashMap<>();
        _optionSpinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        _optionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner.setAdapter(_optionSpinnerAdapter);
        // Called while the adapter is still empty; the items are added further down.
        _spinner.setSelection(0);
        _spinner.setBackgroundColor(0xfffcfcfd);
        // The selected view's text is centred vertically before each event is forwarded.
        _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setGravity(Gravity.CENTER_VERTICAL);
                _itemSelectedListener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                _itemSelectedListener.onNothingSelected(parent);
            }
        });
        try {
            // The key list from names() is copied into a list so it can be sorted into a stable
            // order.
            List<String> optionNamesList = optionNames == null ? new ArrayList<String>() : jsonArrayToList(optionNames);
            // The sort compares strings, so ids order lexically: "10" comes before "9". With
            // {"11":"Red","12":"Blue"} the adapter becomes Red, Blue, then the add entry.
            Collections.sort(optionNamesList);
            // Loops once per key, reading each label from options and recording label to id.
            for (int i = 0; i < options.length(); i++) {
                String optionName = optionNamesList.get(i);
                String optionNameLabel = options.getString(optionName);
                _optionSpinnerAdapter.add(optionNameLabel);
                _propMap.put(optionNameLabel, optionName);
            }
            /*finally add the button is used to add the option information*/
            _optionSpinnerAdapter.add(_context.getResources().getString(R.string.add_spinner_item));
            _propMap.put(_context.getResources().getString(R.string.add_spinner_item), "-9999");
        } catch (JSONException e) {
            Log.i("JSON format error: ", e.getMessage());
        }
        // Disabling stops the user from opening the list; setValue applies the same flag again.
        if (readonly) _spinner.setEnabled(false);
        else _spinner.setEnabled(true);
    }

    private void adjustSpinnerTextSize(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Copies each element with getString; an element that getString rejects throws JSONException
     * to the caller.
     */
    private List<String> jsonArrayToList(JSONArray jsonArray) throws JSONException {
        List<String> newList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            newList.add(jsonArray.getString(i));
        }
        return newList;
    }

    @Override
    public String getValue() {
        // Maps the selected label back to its id: Blue at position 1 gives "12", and the add entry
        // gives "-9999".
        String id = _propMap.get(_optionSpinnerAdapter.getItem(_spinner.getSelectedItemPosition()));
        // An id of "-1" is reported as empty.
        if ("-1".equals(id)) return "";
        return id;
    }

    @Override
    public void setValue(String value) {
        try {
            if (_readonly) _spinner.setEnabled(false);
            else _spinner.setEnabled(true);
            // Empty or null input becomes "-1", so the loop matches only an option whose id is
            // "-1"; with no match, the current selection stays.
            if ("".equals(value) || value == null) value = "-1";
            JSONArray optionNames = _options.names();
            // Compares ids as strings in the order names() gives and stops at the first match.
            for (int i = 0; optionNames != null && i < optionNames.length(); i++) {
                String optionName = optionNames.getString(i);
                if (optionName.equals(value)) {
                    String optionNameLabel = _options.getString(optionName);
                    // Selects by the label's position, since the adapter holds labels, not ids.
                    _spinner.setSelection(_optionSpinnerAdapter.getPosition(optionNameLabel));
                    break;
                }
            }
        } catch (JSONException e) {
            // A JSON error leaves the selection as it was and applies the read-only disable again.
            if (_readonly) _spinner.setEnabled(false);
            Log.i("JSON format error: ", e.getMessage());
        }
    }

    /**
     * Internal class, when the last spinner item is chosen it asks for a new option and sends it to the server
     */
    class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Position of the last ordinary item selected, starting at 0.
         */
        private int lastPosition = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The add entry sits at index size minus one of _propMap: with Red, Blue and the add
            // entry the map has 3 entries, so position 2 opens the dialog.
            if ((position + 1) == _propMap.size()) {//shows <add>
                final EditText input = new EditText(_context);
                _newSpinnerItemDialog = new AlertDialog.Builder(_context)
                        .setTitle(R.string.input_spinner_item)
                        .setView(input)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                final String inputText = input.getEditableText().toString();
                                // Empty text, or the add entry's own label, is refused with a
                                // toast and the previous choice is restored, since that label is
                                // kept for the add entry.
                                if ("".equals(inputText) || inputText.equals(_context.getResources().getString(R.string.add_spinner_item))) {
                                    ToastUtils.showToastResource(_context, R.string.input_spinner_item_or_wrong_input);
                                    _spinner.setSelection(lastPosition);
                                } else {
                                    // The request names the entity and field and carries the new
                                    // label; the reply must hold the new id as pickListValue.
                                    RequestParams params = new RequestParams();
                                    params.put("action", "appendPickListEntry");
                                    params.put("entityName", _entityName);
                                    params.put("fieldName", _fieldName);
                                    params.put("fieldLabel", inputText);
                                    HttpUtils.post("mobileApp/appendPickListEntry", params, new WiseResponseHandler() {
                                        @Override
                                        public void onSuccess(String message) {
                                            // On an error reply, the text from
                                            // JsonUtils.getMessage is shown as a toast and the
                                            // selection goes back.
                                            if (JsonUtils.isError(message)) {
                                                ToastUtils.showToast(_context, JsonUtils.getMessage(message, ""));
                                                _spinner.setSelection(lastPosition);
                                            } else {
                                                try {
                                                    JSONObject messageJsonObj = new JSONObject(message);
                                                    String pickListValue = messageJsonObj.getString("pickListValue");
                                                    // If the returned id is already known, nothing is
                                                    // added, and the entry whose label equals the typed
                                                    // text is selected.
                                                    if (_propMap.values().contains(pickListValue)) {
                                                        ToastUtils.showToastResource(_context, R.string.already_exists_item);
                                                        if (!inputText.equals(_context.getResources().getString(R.string.add_spinner_item))) {
                                                            _spinner.setSelection(_optionSpinnerAdapter.getPosition(inputText));
                                                            lastPosition = _optionSpinnerAdapter.getPosition(inputText);
                                                        }
                                                        _newSpinnerItemDialog.dismiss();
                                                    } else {
                                                        // The add entry is removed and added again so that
                                                        // the new label takes its index and the add entry
                                                        // stays last: Red, Blue, add becomes Red, Blue,
                                                        // Green, add.
                                                        _propMap.put(inputText, pickListValue);
                                                        _optionSpinnerAdapter.remove(_context.getResources().getString(R.string.add_spinner_item));
                                                        _optionSpinnerAdapter.add(inputText);
                                                        _optionSpinnerAdapter.add(_context.getResources().getString(R.string.add_spinner_item));
                                                        _optionSpinnerAdapter.notifyDataSetChanged();
                                                        ToastUtils.showToastResource(_context, R.string.add_spinner_item_success);
                                                        _newSpinnerItemDialog.dismiss();
                                                        // The new label now holds the position the add entry
                                                        // had, so the same position selects it and becomes
                                                        // lastPosition.
                                                        _spinner.setSelection(position);
                                                        lastPosition = position;
                                                    }
                                                } catch (JSONException e) {
                                                    // A reply without pickListValue ends here; only the
                                                    // stack trace is printed and the spinner is not
                                                    // touched.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel restores the last ordinary choice, so the add entry is
                                // not left selected.
                                _spinner.setSelection(lastPosition);
                                _newSpinnerItemDialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Closing the dialog without a button also restores the selection.
                                _spinner.setSelection(lastPosition);
                            }
                        }).show();
            } else {
                lastPosition = position;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
