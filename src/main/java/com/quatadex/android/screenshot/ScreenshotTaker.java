/*
 * Captures all current window views, temporarily swapping views that cannot be drawn normally for
 * wrapper views. takeScreenshot registers the target file as a ReportManager attachment and
 * prepares GL capture for each GLSurfaceView. It then replaces WrappableViews with ViewWrappers,
 * runs the texture hook and inserts GlViewWrappers. Next it draws the windows through
 * ScreenshotCapture and undoes the swaps before passing the file path to the callback. glWrappers
 * is filled when GL capture is prepared, read when GL wrappers are inserted and emptied at the
 * end.
 */
package com.quatadex.android.screenshot;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.android.client.Callback;
import com.quatadex.android.device.AppUtils;
import com.quatadex.android.device.FileExtensions;
import com.quatadex.android.activity.tracking.WindowInspector;
import com.quatadex.android.logging.Logger;
import com.quatadex.android.report.ReportManager;
import com.quatadex.android.ui.util.GlViewWrapper;
import com.quatadex.android.ui.util.ViewWrapper;
import com.quatadex.android.ui.util.WrappableView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL;

public class ScreenshotTaker {
    private static final String TAG = ScreenshotTaker.class.getSimpleName();

    private Paint borderPaint;
    private Paint textPaint;

    final Context context;

    /**
     * Maps each GLSurfaceView found in the current pass to its GlScreenshotCapture;
     * prepareGlWrappers must fill it before wrapGlSurfaces reads it.
     */
    private Map glWrappers = new HashMap();

    private Map layoutOverlays = new HashMap();
    private Map glOverlays = new HashMap();

    /**
     * Source of the window views; the last one in its list is treated as the root for all
     * wrapping.
     */
    WindowInspector viewFinder;

    public ScreenshotTaker(Context context) {
        this.context = context;

        borderPaint = new Paint();
        borderPaint.setARGB(128, 0, 0, 0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setLinearText(true);
        textPaint.setARGB(128, 64, 64, 64);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextSize(24);

        this.viewFinder = new WindowInspector(context);
    }

    /**
     * Inserts a GlViewWrapper at the GL view's index without removing the GL view, which moves one
     * place later. The wrapper gets the view's bounds and the capture object stored in glWrappers,
     * or null if none was prepared for this view.
     */
    private void wrapGlView(GLSurfaceView glView) {
        GlViewWrapper glViewWrapper = new GlViewWrapper(glView.getContext());
        glViewWrapper.layout(glView.getLeft(), glView.getTop(), glView.getRight(), glView.getBottom());
        ViewGroup parent = (ViewGroup) glView.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.equals(glView)) {
                glViewWrapper.setGlView(glView);
                glViewWrapper.setWrapper((GlScreenshotCapture) glWrappers.get(glView));
                parent.addView(glViewWrapper, i);
                break;
            }
        }
    }

    /**
     * Puts the wrapped view back at the wrapper's index, reversing wrapView; if the wrapper is not
     * among its parent's children, nothing changes.
     */
    private void unwrapView(ViewWrapper glViewWrapper) {

        ViewGroup parent = (ViewGroup) glViewWrapper.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.equals(glViewWrapper)) {
                parent.removeView(glViewWrapper);
                parent.addView((View) glViewWrapper.getView(), i);
                break;
            }
        }
    }

    /**
     * Removes only the wrapper, since wrapGlView left the GL view in the parent, and makes the GL
     * view visible again.
     */
    private void restoreGlView(GlViewWrapper glViewWrapper) {
        ViewGroup parent = (ViewGroup) glViewWrapper.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.equals(glViewWrapper)) {
                parent.removeView(glViewWrapper);

                glViewWrapper.getGlView().setVisibility(View.VISIBLE);

                break;
            }
        }
    }

    /**
     * Replaces the view with a ViewWrapper at the same child index, so sibling order and the
     * view's bounds are kept while it is captured.
     */
    private void wrapView(WrappableView layoutOverlay) {
        View target = (View) layoutOverlay;
        ViewWrapper viewWrapper = new ViewWrapper(target.getContext());

        viewWrapper.layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.equals(target)) {
                parent.removeView(target);
                viewWrapper.setView((WrappableView) target);
                parent.addView(viewWrapper, i);
                break;
            }
        }
    }


    /**
     * Installs a GlScreenshotCapture as the view's GL wrapper and also wraps the GL object already
     * created, which is reached through the private field. If that field is missing or
     * inaccessible, the stack trace is printed and the wrapper is left without it.
     */
    private void prepareGlCache(GLSurfaceView glView) {
        Logger.verbose(TAG, "Layout pass -- preparing cache for OpenGL screenshots" + " (GLSurfaceView id=" + glView.getId() + ")");

        GlScreenshotCapture wrapper = new GlScreenshotCapture(glView);
        glView.setGLWrapper(wrapper);

        glWrappers.put(glView, wrapper);

        // The GL instance is held in a private field of GLSurfaceView
        try {
            Field glField = glView.getClass().getDeclaredField("gl");
            glField.setAccessible(true);
            GL gl = (GL) glField.get(glView);
            wrapper.wrap(gl);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // A layout pass is requested unless one is already pending.
        if (!glView.isLayoutRequested()) {
            glView.requestLayout();
        }

        Logger.verbose(TAG, "Waiting for layout pass to prepare cache for OpenGL screenshots...");
    }

    /**
     * Resets glWrappers and prepares each GLSurfaceView found under the root; returns whether any
     * were found.
     */
    private boolean prepareGlWrappers(View root) {

        glWrappers.clear();

        View glRoot = root;

        Class glClass = GLSurfaceView.class;

        List foundViews = AppUtils.findViewsOfType(glRoot, glClass);

        for (Object foundView : foundViews) {
            GLSurfaceView glView = (GLSurfaceView) foundView;

            prepareGlCache(glView);
        }

        return !foundViews.isEmpty();
    }

    private void wrapCustomViews(View rootView) {
        layoutOverlays.clear();

        View layoutRoot = rootView;

        Class glClass = WrappableView.class;

        List foundViews = AppUtils.findViewsOfType(layoutRoot, glClass);

        for (Object foundView : foundViews) {
            wrapView((WrappableView) foundView);
        }
    }

    private boolean wrapGlSurfaces(View root) {

        glOverlays.clear();

        View glRoot = root;

        Class glClass = GLSurfaceView.class;

        List foundViews = AppUtils.findViewsOfType(glRoot, glClass);

        for (Object foundView : foundViews) {
            GLSurfaceView glView = (GLSurfaceView) foundView;

            wrapGlView(glView);
        }

        return !foundViews.isEmpty();
    }

    private void unwrapViews(View rootView) {
        layoutOverlays.clear();

        View layoutRoot = rootView;

        Class glClass = ViewWrapper.class;

        List foundViews = AppUtils.findViewsOfType(layoutRoot, glClass);

        for (Object foundView : foundViews) {
            unwrapView((ViewWrapper) foundView);
        }
    }

    private void restoreGlViews(View rootView) {

        glOverlays.clear();

        View glRoot = rootView;

        Class glClass = GlViewWrapper.class;

        List foundViews = AppUtils.findViewsOfType(glRoot, glClass);

        for (Object foundView : foundViews) {
            restoreGlView((GlViewWrapper) foundView);
        }
    }


    /**
     * Detaches the capture wrappers from the GL views and forgets them; takeScreenshot calls it
     * after the views are restored.
     */
    public void clearGlWrappers() {
        for (Object o : glWrappers.keySet()) {
            GLSurfaceView view = (GLSurfaceView) o;
            view.setGLWrapper(null);
        }
        glWrappers.clear();
    }

    /**
     * Hook that does nothing here; TextureScreenshotTaker overrides it to wrap TextureViews before
     * capture.
     */
    void prepareTextureViews(View rootView) {

    }

    public void takeScreenshot(Callback callback) {

        List views = viewFinder.getWindowViews();
        // With no window views, no file, attachment or callback is produced.
        if (!views.isEmpty()) {
            View rootView = (View) views.get(views.size() - 1);

            String screenshotFileName = FileExtensions.generateName("QuataDex_screen_", ".png");
            File file = new File(context.getFilesDir(), screenshotFileName);

            // The attachment is registered before drawing, while the file itself is written later
            // on the ScreenshotCapture executor.
            ReportManager.Attachment screenshot = new ReportManager.Attachment();
            screenshot.path = file.getAbsolutePath();
            ReportManager.getInstance().attachments.add(screenshot);

            // prepareGlWrappers must run before wrapGlSurfaces, which looks up the capture objects
            // it stored.
            prepareGlWrappers(rootView);
            wrapCustomViews(rootView);
            prepareTextureViews(rootView);
            wrapGlSurfaces(rootView);

            ScreenshotCapture.capture(views, context, file);

            // Restoring happens right after capture returns; the bitmap is already drawn, so only
            // the queued save is still pending.
            restoreGlViews(rootView);
            unwrapViews(rootView);
            restoreTextureViews(rootView);

            clearGlWrappers();
            callback.onResult(file.getAbsolutePath());
        }

    }

    /**
     * Counterpart of prepareTextureViews, also empty here and overridden by
     * TextureScreenshotTaker.
     */
    void restoreTextureViews(View rootView) {

    }


}
