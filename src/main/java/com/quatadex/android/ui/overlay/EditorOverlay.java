/*
 * Builds the screenshot editor from the quatadex_editor layout: an OverlayView for the screenshot
 * and drawing layer, a header, a toolbar and the pen, spray and eraser buttons. Bitmaps are
 * decoded on a background thread and handed back through the main-looper handler. Clicks switch
 * the draw mode and button selection. Gesture callbacks hide the header and toolbar on touch down
 * and show them again on a fling or tap-up. The constructor calls the overridable initViews, so a
 * subclass's version runs before that subclass's constructor body.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quatadex.android.R;
import com.quatadex.android.ui.util.BaseOverlay;

/**
 * Base screenshot overlay for screenshot editing.
 */
public class EditorOverlay extends BaseOverlay implements View.OnClickListener {

    enum DrawMode {
        PEN,
        SPRAY
    }

    /**
     * Sets the loaded bitmaps from the background thread back onto the UI thread.
     */
    class SetBitmapsTask implements Runnable {
        private Bitmap[] bitmaps;

        public SetBitmapsTask(Bitmap[] bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public void run() {
            overlayView.setScreenshotBitmap(bitmaps[0]);
            overlayView.setOverlayBitmap(bitmaps[1]);

            // Forces a redraw so the new bitmaps appear.
            overlayView.invalidate();
        }
    }
    public View editorView;

    public OverlayView overlayView;
    public View headerView;


    public View toolbarView;


    public View pencilButton;

    public View sprayButton;

    public View reportButton;

    public View deleteButton;


    /**
     * Bound to the main looper whichever thread creates the overlay.
     */
    public Handler handler;
    
    DrawMode drawMode = DrawMode.PEN;
    
    /**
     * The gesture callbacks further down receive the gestures this detector recognizes.
     */
    GestureDetector gestureDetector = new GestureDetector(this);

    public EditorOverlay(Activity activity) {

        // Dispatches to the subclass override when there is one, so subclass field initializers
        // have not run yet at this point.
        initViews(activity);
    }

    /**
     * The base editor has no text fields, so it returns an empty string; FeedbackOverlay returns
     * its field text instead.
     */
    public String getTitle() {
        return "";
    }

    public void initViews(Activity activity) {
        editorView = ((LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quatadex_editor, null);

        overlayView = (OverlayView) editorView.findViewById(R.id.quatadex_overlay);
        // Links the drawing view back to this overlay.
        overlayView.setOverlayLayout(this);
        headerView = editorView.findViewById(R.id.quatadex_overlay_header);
        toolbarView = editorView.findViewById(R.id.quatadex_overlay_toolbar);
        // The eraser is not kept in a field; onClick recognizes it by its id.
        editorView.findViewById(R.id.quatadex_overlay_eraser).setOnClickListener(this);
        pencilButton = editorView.findViewById(R.id.quatadex_overlay_pencil);
        pencilButton.setOnClickListener(this);
        // The pencil starts selected to match the initial PEN mode.
        pencilButton.setSelected(true);
        drawMode = DrawMode.PEN;
        sprayButton = editorView.findViewById(R.id.quatadex_overlay_spray);
        sprayButton.setOnClickListener(this);
        reportButton = editorView.findViewById(R.id.quatadex_overlay_go_report);
        deleteButton = editorView.findViewById(R.id.quatadex_overlay_delete_screenshot);

        handler = new Handler(Looper.getMainLooper());
    }

    public void loadScreenshots(String overlayPath, String imagePath) {
        // The two paths are swapped into the thread's order, screenshot first and overlay second.
        new BitmapLoaderThread(this, imagePath, overlayPath).start();
    }

    public String getMessage() {
        return "";
    }

    public String getContact() {
        return "";
    }

    public View getEditorView() {
        return editorView;
    }

    public Bitmap getOverlayBitmap() {
        return overlayView.overlayBitmap;
    }

    public void clear() {
        overlayView.clear();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Pen and spray always leave exactly one of the two buttons selected.
        if (id == R.id.quatadex_overlay_eraser) {
            clear();
        } else if (id == R.id.quatadex_overlay_pencil) {
            pencilButton.setSelected(true);
            sprayButton.setSelected(false);
            drawMode = DrawMode.PEN;
        } else if (id == R.id.quatadex_overlay_spray) {
            pencilButton.setSelected(false);
            sprayButton.setSelected(true);
            drawMode = DrawMode.SPRAY;
        }
    }


    @Override
    public boolean onDown(MotionEvent event) {
        // The header and toolbar hide as soon as a touch starts, so they don't cover the drawing.
        Animation fadeOut = AnimationUtils.loadAnimation(getEditorView().getContext(),R.anim.quatadex_edit_screeshot_fadeout);
        headerView.startAnimation(fadeOut);
        toolbarView.startAnimation(fadeOut);
        headerView.setVisibility(View.GONE);
        toolbarView.setVisibility(View.GONE);
        // The false result is what GestureDetector reports for the down event.
        return false;
    }


    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // Only runs when the bars are hidden, so a repeated fling does not restart the fade-in.
        if (headerView.getVisibility() == View.GONE) {
            Animation fadeIn = AnimationUtils.loadAnimation(getEditorView().getContext(),R.anim.quatadex_edit_screeshot_fadein);
            headerView.startAnimation(fadeIn);
            toolbarView.startAnimation(fadeIn);
            headerView.setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.VISIBLE);
        }
        return false;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Same reveal as a fling, so a plain tap also brings the bars back.
        if (headerView.getVisibility() == View.GONE) {
            Animation fadeIn = AnimationUtils.loadAnimation(getEditorView().getContext(),R.anim.quatadex_edit_screeshot_fadein);
            headerView.startAnimation(fadeIn);
            toolbarView.startAnimation(fadeIn);
            headerView.setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
