/*
 * Loads the e__SalesOrder list at creation with the criteria (1=1), which every row meets, and
 * null for the other arguments.
 */
package com.velnorel.android.activity.test;

import android.os.Bundle;

import com.velnorel.android.activity.CustomizableListActivity;

public class TestCustomizableListActivity extends CustomizableListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadList("e__SalesOrder",null,"(1=1)",null,null);
	}
}
