package com.quatadex.android.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatadex.android.Core;
import com.quatadex.android.R;
import com.quatadex.android.activity.tracking.WindowInspector;
import com.quatadex.android.logging.Logger;

import java.util.List;

public class AlertHolder
        implements SessionManager.ShakeListener {
    final Context context;
    WindowInspector activityHolder;
    public static final String TAG = AlertHolder.class.getSimpleName();
    AlertDialog dialog;

    public AlertHolder(Context context) {
        this.context = context;
        activityHolder = new WindowInspector(context);
    }

    @Override
    public boolean onShake() {
        if (!Core.Config.isInteractive()) {
            Log.w("QuataDex", "onDeviceShaken used in silent mode and was ignored");
            return false;
        }
        List<View> vs = activityHolder.getWindowViews();
        if (vs.size() == 0) {
            return false;
        }
        View v = vs.get(vs.size() - 1);
        if (v.getVisibility() == View.INVISIBLE) {
            return false;
        } else {
            Logger.verbose(TAG, "Device shake detected -- opening window for reporting problems");
            showDialog();
            return true;
        }
    }

    private void showDialog() {
        Activity topActivity = activityHolder.getCurrentActivity();
        if (topActivity != null) {
            try {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
            } finally {
                dialog = null;
            }
            TouchFeedbackListener mTouchFeedbackListener = new TouchFeedbackListener();
            dialog = new AlertDialog.Builder(topActivity).create();
            LayoutInflater m_LayoutInflater = (LayoutInflater) topActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = m_LayoutInflater.inflate(R.layout.quatadex_feedback_options, null);
            ((TextView) view.findViewById(R.id.quatadex_feedback_title_tv)).getPaint().setFakeBoldText(true);

            Button feedbackBtn = (Button) view.findViewById(R.id.quatadex_feedback_start_btn);
            feedbackBtn.setOnClickListener(new DisableClickListener(this));
            feedbackBtn.setOnTouchListener(mTouchFeedbackListener);
            Button problemBtn = (Button) view.findViewById(R.id.quatadex_problem_start_btn);
            problemBtn.setOnClickListener(new EnableClickListener(this));
            problemBtn.setOnTouchListener(mTouchFeedbackListener);
            Button cancelBtn = (Button) view.findViewById(R.id.quatadex_report_cancel_btn);
            if (!Core.Config.cancelOptionVisible) {
                cancelBtn.setVisibility(View.GONE);
                view.findViewById(R.id.quatadex_report_cancel_divider_ll).setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
                view.findViewById(R.id.quatadex_report_cancel_divider_ll).setVisibility(View.VISIBLE);
            }
            cancelBtn.setOnClickListener(new NeverShowClickListener(this));
            cancelBtn.setOnTouchListener(mTouchFeedbackListener);
            Button endBtn = (Button) view.findViewById(R.id.quatadex_report_end_btn);
            endBtn.setOnClickListener(new CancelClickListener(this));
            endBtn.setOnTouchListener(mTouchFeedbackListener);
            dialog.show();
            dialog.getWindow().setContentView(view);
        }
    }

    class TouchFeedbackListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((Button) v).setTypeface(null,Typeface.BOLD);
                    break;
                case MotionEvent.ACTION_UP:
                    ((Button) v).setTypeface(null,Typeface.NORMAL);
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
