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
		Button btn = new Button(this);
		Button btn2 = new Button(this);
		
		// btn2 is added before btn, so "按钮2" appears first in the row.
		ll.addView(btn2);
		ll.addView(btn);
		// The container is added with addContentView rather than setContentView, so nothing
		// replaces any existing content.
		this.addContentView(ll, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		btn.setText("按钮");
		btn2.setText("按钮2");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(params);
		// A fresh params object is made for btn2 instead of reusing the one given to btn, so each
		// view keeps its own layout params.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btn2.setLayoutParams(params);
		
		btn.setOnClickListener(new FirstDialogButtonListener(this));
		btn2.setOnClickListener(new SecondDialogButtonListener(this));

		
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
