/*
 * Hosts a single list fragment picked from the launching intent's entityName: "AccountPool" gets a
 * HighSeasFragment, and any other value, null included, gets an AccountContactNewListFragment. The
 * home filter SQL and name extras are passed on as fragment arguments only when both are present.
 */
package com.velnorel.android.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;

public class CRMActivity extends BaseFragmentActivity {
	private String filterSql;

	private String filterName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm);
		showEntityFragment();
	}

	private void showEntityFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		String entityName = getIntent().getStringExtra("entityName");
		Fragment fragment = null;
		Bundle bundle = null;
		filterSql = getIntent().getStringExtra("homeFilterSql");
		filterName = getIntent().getStringExtra("homeFilterName");

		if (filterSql != null && filterName != null) {
			bundle = new Bundle();
			bundle.putString("homeFilterSql", filterSql);
			bundle.putString("homeFilterName", filterName);
		}

		fragment = createFragment(entityName);
		if (bundle != null)
			fragment.setArguments(bundle);

		ft.replace(R.id.crm_fl, fragment);
		// commitAllowingStateLoss does not throw if the activity's state was already saved, but
		// the transaction may then be lost when the activity is restored.
		ft.commitAllowingStateLoss();
	}

	private Fragment createFragment(String entityName) {
		return "AccountPool".equals(entityName) ? new HighSeasFragment()
				: new AccountContactNewListFragment();
	}
}
