/*
 * Shows the saved call-record log in a text view and lets the user clear it. onCreate binds the
 * views, then loadLogContent reads the log through CallLogFileUtils on a worker thread. It posts
 * the text back through a Handler made on the calling thread. Clearing goes through
 * CallLogFileUtils and then reloads the same way.
 */
package com.velnorel.android.activity.crm.phone;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;

import com.velnorel.android.utils.CallLogFileUtils;
import com.velnorel.android.utils.ToastUtils;

public class CallRecordSaveLogActivity extends BaseActivity {
	public ImageView backButton;
	public TextView titleText;
	public TextView clearButton;
	public TextView logText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_record_save_log);
		initViews();
		bindListeners();
		loadLogContent();
	}
	
	public final void initViews() {
		backButton = (ImageView) findViewById(2131297132);
		titleText = (TextView) findViewById(2131297135);
		clearButton = (TextView) findViewById(R.id.btn_clear_log);
		logText = (TextView) findViewById(R.id.tv_log_content);
		
		
		titleText.setText("\u901a\u8bdd\u8bb0\u5f55\u4fdd\u5b58\u65e5\u5fd7");
	}

	public final void bindListeners() {
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}
	
	// Reads the log off the main thread and shows it on the main thread
	public final void loadLogContent() {
		// A Handler built with no Looper argument uses the creating thread's Looper, here the main
		// thread, so setText runs there.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The read runs off the main thread so that a large log file does not block the
				// UI.
				final String content = CallLogFileUtils.readLog(CallRecordSaveLogActivity.this);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						logText.setText(content);
					}
				});
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case 2131297132:
			this.finish();
			break;
		case R.id.btn_clear_log:
			CallLogFileUtils.clearLog(this);
			// Reloads after clearing so the view shows whatever readLog now returns, instead of
			// the old text.
			loadLogContent();
			ToastUtils.showToast(this, "\u65e5\u5fd7\u5df2\u6e05\u7a7a");
			break;
		default:
			break;
		}
	}

}
