/*
 * Hosts a single FileFragment inside the container R.id.file_fl.
 */
package com.velnorel.android.activity.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;

public class FileActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_file);
		// This places a FileFragment in the container each time the activity is
		// created.
		showFileFragment();
	}

	private void showFileFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		transaction.replace(R.id.file_fl, new FileFragment());

		// Commits even if the activity state has already been saved; in that case the replacement
		// can be lost when the state is restored.
		transaction.commitAllowingStateLoss();
	}

}
