package com.velnorel.android.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;

/**
 * The screen that holds one work list on its own, opened from the home page, the statistics and
 * the charts: the "fragment" extra names the list ("EventListInformation" the events,
 * "FeedList" the feed, "Approval" the approvals, "Task" the tasks); the other extras (homeFilterSql,
 * homeFilterName, createdType) are handed to the list as its arguments.
 */
public class MainWorkActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_work_activity);
		if (savedInstanceState == null) {
			Fragment fragment = createFragment(getIntent().getStringExtra("fragment"));
			if (fragment != null) {
				fragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.main_work_activity_container, fragment).commit();
			}
		}
	}

	private Fragment createFragment(String name) {
		if ("EventListInformation".equals(name)) {
			return new EventListInformationFragment();
		} else if ("FeedList".equals(name)) {
			return new FeedListFragment();
		} else if ("Approval".equals(name)) {
			return new ApprovalFragment();
		} else if ("Task".equals(name)) {
			return new TaskListFragment();
		}
		return null;
	}
}
