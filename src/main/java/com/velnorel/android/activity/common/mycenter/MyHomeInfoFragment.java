package com.velnorel.android.activity.common.mycenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.widget.DragTopLayout;

import java.util.Map;

/**
 * The "base info" page of a user's home page: the user's profile fields, one "label: value" row
 * each, from the profile the home page loaded.
 */
public class MyHomeInfoFragment extends Fragment {

	private DynamicListViewJsonEntity profileData;
	private DragTopLayout dragLayout;
	private LinearLayout fieldsLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_home_info_fragment, container, false);
		fieldsLayout = (LinearLayout) view.findViewById(R.id.my_home_info_fragment_fields);
		final ScrollView scrollView = (ScrollView) view.findViewById(R.id.my_home_info_fragment_scroll);
		scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				if (dragLayout != null) {
					dragLayout.setIntercept(scrollY == 0);
				}
			}
		});
		showProfile();
		return view;
	}

	public void setProfileData(DynamicListViewJsonEntity profileData) {
		this.profileData = profileData;
		showProfile();
	}

	public void setDragLayout(DragTopLayout dragLayout) {
		this.dragLayout = dragLayout;
	}

	private void showProfile() {
		if (fieldsLayout == null || profileData == null || profileData.getData() == null
				|| profileData.getData().isEmpty()) {
			return;
		}
		fieldsLayout.removeAllViews();
		Map<String, String> data = profileData.getData().get(0);
		if (profileData.getFieldList() != null && !profileData.getFieldList().isEmpty()) {
			for (ListViewField field : profileData.getFieldList()) {
				addRow(field.getDisplayLabel(), data.get(field.getFieldName()));
			}
		} else {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				addRow(entry.getKey(), entry.getValue());
			}
		}
	}

	private void addRow(String label, String value) {
		TextView row = new TextView(getActivity());
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setText(label + ": " + (value == null ? "" : value));
		fieldsLayout.addView(row);
	}
}
