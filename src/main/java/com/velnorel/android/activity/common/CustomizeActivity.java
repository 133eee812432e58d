package com.velnorel.android.activity.common;

import android.os.Bundle;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;
import com.velnorel.android.activity.customizable.GenericListFragment;

/**
 * The list of one customizable entity on its own screen, opened from the menus of the home page and the
 * CRM page: the "entityName" extra names the entity, which the list is given as its argument (as the
 * main menu gives it).
 */
public class CustomizeActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize_activity);
		if (savedInstanceState == null) {
			GenericListFragment fragment = new GenericListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("entityName", getIntent().getStringExtra("entityName"));
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.customize_activity_container, fragment)
					.commit();
		}
	}
}
