/*
 * Shows a list whose rows come from a LayoutableListViewAdapter built from the
 * jsonschema/layoutable_listview.json path.
 */
package com.velnorel.android.activity.test;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.LayoutableListViewAdapter;

public class TestLayoutableListViewActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layoutable_listview);
		
		listView=(ListView)this.findViewById(R.id.listview);
		
		LayoutableListViewAdapter adapter = new LayoutableListViewAdapter(this, "jsonschema/layoutable_listview.json");
		listView.setAdapter(adapter);
	}
	
	/**
	 * No menu items are added; returning true still lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
}
