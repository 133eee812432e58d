package com.velnorel.android.activity.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * The tasks: the events list (EventListInformationFragment) of the activity records of the task type
 * (system type 4), under the title of tasks; the "Task" menu opens it, as "Fresh" opens FeedListFragment.
 * Its + opens the task form (system type 4), as the other screens that create tasks do.
 */
public class TaskListFragment extends EventListInformationFragment {

	@Override
	protected void onExtraViewCreated(View rootView, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		showTitle(LanguageManager.translate("activityTypeTask"));
		setCriteria(" (systemTypeCode = 4) ");
	}

	@Override
	protected void onListReady() {
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!canCreate) {
					ToastUtils.showToast(getActivity(),
							LanguageManager.translate("noPrivilegeOperation"));
				} else {
					openAddEvent(4, LanguageManager.translate("activityTypeTask"));
				}
			}
		});
	}
}
