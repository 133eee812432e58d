/*
 * Opens a new record of the e__SalesOrder entity as soon as the screen is created, passing null
 * for the three remaining data arguments.
 */
package com.velnorel.android.activity.test;

import android.os.Bundle;

import com.velnorel.android.activity.CustomizableLayoutActivity;

public class TestCustomizableLayoutActivity extends CustomizableLayoutActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		openNewRecordWithData(this,"e__SalesOrder",null,null,null);
	}
}
