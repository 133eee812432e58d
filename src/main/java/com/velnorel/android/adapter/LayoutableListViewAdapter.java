/*
 * Builds list rows entirely from a JSON asset that names a sort field, a set of layout rows and an
 * array of data items. The constructor parses the asset once. getView then creates fresh views on
 * each call, adding a grey header letter above the first item of each initial and one horizontal
 * row of label-value pairs per layout row. The header decision relies on getSectionForPosition and
 * getPositionForSection, which both derive the initial from getSortLetters on the sort field.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.utils.AssetUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ThirdPartyInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutableListViewAdapter extends BaseAdapter {
	private Context _context;

	private String _listViewJson;

	// The field values of one item.
	private Map<String, TextView> _valueFieldsMap = new HashMap<String, TextView>();
	/**
	 * Full width with weight 1.0 gives every field in a row an equal share of that row's width.
	 */
	public static final LinearLayout.LayoutParams Field_LayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

	// Build the row by parsing the _layoutRows.
	private JSONArray _layoutRows;
	private String _sortField;
	// Filled with the value of items in data array.
	private List<JSONObject> _listViewData = new ArrayList<JSONObject>();

	public LayoutableListViewAdapter(Context context, String listViewJsonFile) {
		super();
		_context = context;
		_listViewJson = AssetUtils.readAssetAsString(_context,
				listViewJsonFile);

		try {
			JSONObject rootJson = new JSONObject(_listViewJson);
			// A contentType other than LayoutableListViewJsonEntity (in any case) throws.
			// Malformed JSON or a missing key is only printed, which leaves the data list empty so
			// getCount returns 0.
			if (rootJson.has("contentType")
					&& "LayoutableListViewJsonEntity".equalsIgnoreCase(rootJson
							.getString("contentType"))) {
				_sortField = rootJson.getString("sortField");
				_layoutRows = rootJson.getJSONArray("layoutRows");
				JSONArray jsonArray = rootJson.getJSONArray("data");
				_listViewData = JsonUtils.toJsonObjectList(jsonArray);
			} else {
				throw new RuntimeException(
						"The listview json file is incorrect!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {

		return _listViewData.size();
	}

	@Override
	public Object getItem(int position) {
		return _listViewData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored; a new vertical container is built on every call.
		LinearLayout wonder = new LinearLayout(_context);
		wonder.setOrientation(LinearLayout.VERTICAL);

		// Show the head letter.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			LinearLayout headLetterView = new LinearLayout(_context);
			headLetterView.setOrientation(LinearLayout.HORIZONTAL);

			TextView tvLetter = new TextView(_context);
			tvLetter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tvLetter.setBackgroundColor(0xffe0e0e0);
			tvLetter.setText(getSortLetters((JSONObject) getItem(position))
					.substring(0, 1).toUpperCase());
			tvLetter.getPaint().setFakeBoldText(true); // Fake Bold
			tvLetter.setTextSize(16);
			headLetterView.addView(tvLetter);

			wonder.addView(headLetterView);
		}

		// Show the one data row.
		try {
			for (int i = 0; i < _layoutRows.length(); i++) {
				buildOneRow(wonder, _layoutRows.getJSONObject(i), position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return wonder;
	}

	private void buildOneRow(LinearLayout fatherRow, JSONObject layoutRow,
			int position) {
		LinearLayout thisRow = new LinearLayout(_context);
		thisRow.setOrientation(LinearLayout.HORIZONTAL);
		try {
			JSONArray fieldsArray = layoutRow.getJSONArray("fields");
			// Each field entry needs fieldName and displayLabel, and the item must hold that
			// field. A missing key throws before this row is added, so the whole layout row is
			// dropped for that item.
			JSONObject data = (JSONObject) getItem(position);
			for (int i = 0; i < fieldsArray.length(); i++) {
				LinearLayout fieldLinearLayout = new LinearLayout(_context);
				fieldLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				fieldLinearLayout.setLayoutParams(Field_LayoutParams);

				JSONObject fieldObj = fieldsArray.getJSONObject(i);
				String fieldName = fieldObj.getString("fieldName");
				TextView tvFieldName = new TextView(_context);
				tvFieldName.setText(fieldObj.getString("displayLabel") + ": ");
				tvFieldName.setBackgroundColor(0xffcccccc);

				TextView tvFieldValue = new TextView(_context);
				tvFieldValue.setText(data.getString(fieldName));
				tvFieldValue.getPaint().setFakeBoldText(true); // Fake Bold

				// If current field is the sortfield, the display format is
				// different.
				if (fieldName.equalsIgnoreCase(_sortField)) {
					tvFieldName.setText("");
					tvFieldValue.setTextSize(18);
				}

				fieldLinearLayout.addView(tvFieldName);
				fieldLinearLayout.addView(tvFieldValue);
				thisRow.addView(fieldLinearLayout);
			}
			fatherRow.addView(thisRow);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter, for example 66 for "BOB".
		return getSortLetters(_listViewData.get(position)).charAt(0);
	}

	/**
	 * Scans linearly from the top and returns -1 when no item starts with that character.
	 */
	protected int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSortLetters(_listViewData.get(i)).toUpperCase().charAt(0) == section) {
				return i;
			}
		}

		return -1;
	}

	private String getSortLetters(JSONObject jsonObj) {
		// If the item lacks the sort field, the result stays "#".
		String result = "#";
		try {
			String fieldVal = jsonObj.getString(_sortField);
			result = ThirdPartyInit.getInstance().toSortLetters(fieldVal).toUpperCase();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
