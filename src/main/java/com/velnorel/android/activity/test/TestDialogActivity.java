package com.velnorel.android.activity.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnorel.android.utils.DialogUtils;

/**
 * Plain activity holding two buttons, each wired to its own dialog listener.
 */
public class TestDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		Button firstButton = new Button(this);
		Button secondButton = new Button(this);
		
		// secondButton is added before firstButton, so "按钮2" appears first in the row.
		ll.addView(secondButton);
		ll.addView(firstButton);
		// The container is added with addContentView rather than setContentView, so nothing
		// replaces any existing content.
		this.addContentView(ll, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		firstButton.setText("按钮");
		secondButton.setText("按钮2");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstButton.setLayoutParams(params);
		// A fresh params object is made for secondButton instead of reusing the one given to firstButton, so each
		// view keeps its own layout params.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		secondButton.setLayoutParams(params);
		
		firstButton.setOnClickListener(new FirstDialogButtonListener(this));
		secondButton.setOnClickListener(new SecondDialogButtonListener(this));

		
	}

	/**
	 * Shows the loading dialog.
	 */
	static class FirstDialogButtonListener implements View.OnClickListener {
		private final Activity activity;

		FirstDialogButtonListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			DialogUtils.showLoading(activity).show();
		}
	}

	/**
	 * Shows the confirm dialog; its sure button closes the screen.
	 */
	static class SecondDialogButtonListener implements View.OnClickListener {
		private final Activity activity;

		SecondDialogButtonListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			DialogUtils.showConfirmDialog(activity, ((Button) v).getText().toString(), null,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							activity.finish();
						}
					}).show();
		}
	}
};
