/*
 * A platform Dialog that asks whether to delete a screenshot. It reuses the generic layout with
 * its title hidden. The negative button only dismisses the dialog. The positive button gets the
 * caller's listener.
 */
package com.quatadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quatadex.android.R;

public class DeleteScreenshotDialog extends Dialog implements View.OnClickListener {

    Button positiveButton;
    Button negativeButton;

    /**
     * Read once in onCreate, so it must be set before the dialog is first created or the button
     * will not receive it.
     */
    View.OnClickListener positiveListener;

    public DeleteScreenshotDialog(Context context) {
        super(context);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Wired only to the negative button.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be removed before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own drawable set how the dialog looks.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.quatadex_dialog_generic);
        View title = findViewById(R.id.quatadex_generic_dialog_title);
        title.setVisibility(View.GONE);
        TextView body = (TextView) findViewById(R.id.quatadex_generic_dialog_body);
        body.setText(R.string.quatadex_delete_screenshot_title);

        negativeButton = (Button) findViewById(R.id.quatadex_generic_dialog_negative_btn);
        negativeButton.setText(R.string.quatadex_delete_screenshot_negative);
        negativeButton.setOnClickListener(this);

        positiveButton = (Button) findViewById(R.id.quatadex_generic_dialog_positive_btn);
        positiveButton.setText(R.string.quatadex_delete_screenshot_positive);
        // Only the caller's listener is attached here. The dialog stays open unless that listener
        // dismisses it, and with no listener set the button does nothing.
        positiveButton.setOnClickListener(positiveListener);
        setCancelable(true);
    }


}
