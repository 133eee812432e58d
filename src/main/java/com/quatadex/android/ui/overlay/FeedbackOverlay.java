/*
 * A feedback version of the editor, built from the quatadex_feedback_editor layout with pen, text
 * and eraser buttons. The text button opens a focusable popup for title, message and contact, and
 * the getters read those fields. The popup's size is fixed from the screen size at setup. While it
 * is shown, the activity window is dimmed; DismissResetListener undoes the dimming and the button
 * selection. The contact field is prefilled from the QuataDexFeedback shared preferences.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.quatadex.android.R;

public class FeedbackOverlay extends EditorOverlay {

    public ImageButton feedbackPencilButton;
    public ImageButton textButton;
    public ImageButton eraserButton;

    public PopupWindow reportPopup;
    public EditText titleField;
    public EditText messageField;
    public EditText contactField;

    /**
     * Set by setupReportPopup during the super constructor. These fields have no initializer, so
     * the values survive once super returns; adding an initializer would reset them to that value.
     */
    private int popupWidth;
    private int popupHeight;
    private Activity activity;

    public FeedbackOverlay(Activity activity) {
        super(activity);
        // Assigned only after super() returns, so initViews uses its parameter, while onClick
        // relies on this field.
        this.activity = activity;
    }

    @Override
    public String getTitle() {
        // titleField is created by setupReportPopup during construction, so it is set by the time
        // this can be called.
        return titleField.getText().toString();
    }

    /**
     * Replaces the base setup entirely, so the base pencilButton and sprayButton stay unassigned;
     * this class uses feedbackPencilButton.
     */
    @Override
    public void initViews(final Activity activity) {
        editorView = ((LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quatadex_feedback_editor, null);

        overlayView = (OverlayView) editorView.findViewById(R.id.quatadex_feedback_overlay);
        overlayView.setOverlayLayout(this);
        headerView = editorView.findViewById(R.id.quatadex_feedback_overlay_header);

        toolbarView = editorView.findViewById(R.id.quatadex_feedback_overlay_toolbar);
        feedbackPencilButton = (ImageButton) editorView.findViewById(R.id.quatadex_feedback_overlay_pencil);
        feedbackPencilButton.setOnClickListener(this);
        feedbackPencilButton.setSelected(true);
        drawMode = DrawMode.PEN;
        textButton = (ImageButton) editorView.findViewById(R.id.quatadex_feedback_overlay_text);
        textButton.setOnClickListener(this);

        eraserButton = (ImageButton) editorView.findViewById(R.id.quatadex_feedback_overlay_eraser);
        eraserButton.setOnClickListener(this);

        reportButton = editorView.findViewById(R.id.quatadex_feedback_overlay_report);
        deleteButton = editorView.findViewById(R.id.quatadex_feedback_overlay_cancel);
        setupReportPopup(activity);
        handler = new Handler(Looper.getMainLooper());
    }

    public void showReportPopup(Activity activity, boolean titleError, boolean messageError) {
        // Hints are only turned red here; nothing in this method resets their color.
        if (titleError) {
            titleField.setHintTextColor(Color.RED);
        }

        if (messageError) {
            messageField.setHintTextColor(Color.RED);
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity while the popup is open.
        params.alpha = 0.4f;
        activity.getWindow().setAttributes(params);

        // Centers the popup horizontally: with a screen 1080 pixels wide and popupWidth 984, the x
        // offset is (1080 - 984) / 2 = 48. The 48 vertical offset is in pixels below the header.
        reportPopup.showAsDropDown(headerView, (metrics.widthPixels - popupWidth) / 2, 48);
    }

    @Override
    public String getMessage() {
        return messageField.getText().toString();
    }

    @Override
    public String getContact() {
        return contactField.getText().toString();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.quatadex_feedback_overlay_eraser) {
            clear();
        } else if (id == R.id.quatadex_feedback_overlay_pencil) {
            // Choosing the pencil does not deselect the text button.
            feedbackPencilButton.setSelected(true);
            drawMode = DrawMode.PEN;
        } else if (id == R.id.quatadex_feedback_overlay_text) {
            // Text mode leaves drawMode unchanged and only opens the popup.
            feedbackPencilButton.setSelected(false);
            textButton.setSelected(true);
            showReportPopup(activity, false, false);
        }
    }

    private void restoreContact(Activity activity) {
        // A missing key yields an empty string, and the field then keeps its layout text.
        String contact = activity.getApplicationContext().getSharedPreferences(
                "QuataDexFeedback", Context.MODE_PRIVATE).getString("Contact", "");
        if (!TextUtils.isEmpty(contact)) {
            contactField.setText(contact);
        }
    }

    private void setupReportPopup(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;
        // Based on the shorter screen side minus 96 pixels, so the size is the same in either
        // orientation. For a 1080x1920 screen this gives width 984 and height 984 * 2 / 3 = 656.
        popupWidth = (isLandscape ? metrics.heightPixels : metrics.widthPixels) - 96;
        popupHeight = (popupWidth * 2) / 3;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.quatadex_feedback_description, null);

        // The last argument makes the popup focusable, so its text fields can take keyboard input.
        reportPopup = new PopupWindow(layout, popupWidth, popupHeight, true);
        titleField = (EditText) layout.findViewById(R.id.quatadex_report_title);
        messageField = (EditText) layout.findViewById(R.id.quatadex_report_message_edit);
        contactField = (EditText) layout.findViewById(R.id.quatadex_report_contact_edit);

        // Needs contactField, so it must run after the findViewById calls above.
        restoreContact(activity);
        reportPopup.setTouchable(true);
        reportPopup.setFocusable(true);
        reportPopup.setBackgroundDrawable(new BitmapDrawable());

        // Undoes the window dimming and the button selection whenever the popup closes.
        reportPopup.setOnDismissListener(new DismissResetListener(this, activity));
    }
}
