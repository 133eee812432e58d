/*
 * Renders a list of window views into one screen-sized ARGB_8888 bitmap and writes it as a PNG on
 * a background thread. capture reads the display size and draws each view at an offset derived
 * from its window gravity. It then queues a SaveTask on the shared single-thread executor and
 * returns at once, so the file may not exist yet when the caller gets the result. SaveTask writes
 * the file and then passes its absolute path to the ReportManager listeners.
 */
package com.quatadex.android.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.quatadex.android.report.ReportManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenshotCapture implements Serializable {

    /**
     * Shared by all captures; with one thread, saves run one at a time in the order they were
     * queued.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Display size in pixels at capture time, copied from the default display metrics.
	 */
	int width, height;

	public File file;
    /**
	 * Draws the given views onto a screen-sized bitmap and saves it to the
	 * given file on a background thread.
	 * 
	 * @param views
	 *            The list of views to take the screenshot of
	 * @param ctx
	 *            The current context
	 * @param file
	 *            The file the screenshot is written to
	 * @return The Screenshot representing the file that was created.
	 */
	public static ScreenshotCapture capture(final List views, Context ctx, File file) {

		WindowManager wm = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		ScreenshotCapture capture = new ScreenshotCapture();
		capture.width = screenWidth;
		capture.height = screenHeight;
		capture.file = file;

		try {
            Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            /**
             * Draw each view onto the canvas in list order, offset according
             * to the gravity of its window; centered windows get a dimmed
             * background drawn below them
             */
            for (Object viewObject : views) {

                View view = (View) viewObject;
                // save and restore around each view keep one window's translation from carrying
                // over to the next.
                canvas.save();
                WindowManager.LayoutParams layoutParams = null;
                // A view whose layout params are not WindowManager.LayoutParams leaves
                // layoutParams null and is drawn at the origin.
                try {
                    layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
                    int gravity = layoutParams.gravity;
                } catch (ClassCastException ignored) {
                }

                if (layoutParams == null) {
                    canvas.translate(0, 0);
                } else if (layoutParams.gravity == Gravity.CENTER) {
                    // Centers the view: for a 1000x800 view on a 1080x1920 screen, translationX =
                    // (1000-1080)/2 = -40 and translationY = (800-1920)/2 = -560, so the canvas
                    // moves by (40, 560).
                    int translationX = (view.getMeasuredWidth() - screenWidth) / 2;
                    int translationY = (view.getMeasuredHeight() - screenHeight) / 2;

                    // The dim background is drawn before translating, so it covers the whole
                    // screen beneath the centered window.
                    Drawable drawable = ctx.getResources().getDrawable(android.R.drawable.screen_background_dark_transparent);
                    drawable.setBounds(new Rect(0, 0, screenWidth, screenHeight));
                    drawable.draw(canvas);
                    canvas.translate(-translationX, -translationY);
                } else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
                    int translationX = (view.getMeasuredWidth() - screenWidth) / 2;
                    view.getMeasuredHeight();

                    // Bottom-anchored window lifted by its y offset: a 200 px tall view with y =
                    // 100 on a 1920 px screen is drawn from 1920 - 200 - 100 = 1620.
                    canvas.translate(-translationX, screenHeight - view.getMeasuredHeight() - layoutParams.y);
                } else if (layoutParams.gravity == (Gravity.LEFT | Gravity.TOP | Gravity.DISPLAY_CLIP_VERTICAL)) {
                    // Top-left windows are placed at their own x and y.
                    canvas.translate(layoutParams.x, layoutParams.y);
                } else {
                    canvas.translate(0, 0);
                }
                view.draw(canvas);
                canvas.restore();
            }

            executor.execute(new SaveTask(bitmap, file));
        }catch (OutOfMemoryError error) {
            Log.d("Screenshot", "Not enough memory to create bitmap");
        }
		return capture;
	}

    static class SaveTask implements Runnable {

        private Bitmap bitmap;
        private File file;

        public SaveTask(Bitmap bitmap, File file) {
            this.bitmap = bitmap;
            this.file = file;
        }

        @Override
        public void run() {
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality value has no effect; listeners are notified only
                // after compress returns without a missing-file error.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                ReportManager.getInstance().notifyListeners(file.getAbsolutePath());
            } catch (FileNotFoundException e1) {
                Log.d("Screenshot", "File for screenshot doesn't exist");
            } finally {
                // fOut stays null when the file could not be opened, so close is attempted only on
                // a stream that was created.
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
