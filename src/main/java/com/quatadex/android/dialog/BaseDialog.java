/*
 * Shows a full-screen overlay view straight through the window manager instead of as a platform
 * dialog, with a background layer behind a margined content layout. After show() it listens for
 * foreground and background changes. Going to the background saves state and removes the view, and
 * coming back re-adds it and restores state; both steps run on the handler. When width and height
 * both change, it reopens itself: save, dismiss, re-inflate, show, restore. Subclasses hook in by
 * overriding show, saveState, restoreState, onBack and dismiss. Back and outside taps dismiss
 * unless the two flags are turned off.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.quatadex.android.R;
import com.quatadex.android.activity.tracking.ForegroundObserver;
import com.quatadex.android.activity.tracking.ActivityTracker;
import com.quatadex.android.activity.tracking.WindowInspector;

@SuppressLint("ViewConstructor")
public class BaseDialog extends FrameLayout implements
        ForegroundObserver.ActivityCountListener {

    /**
     * Called only by DismissClickListener on an outside tap, just before dismiss(); calling
     * dismiss() directly never invokes it.
     */
    public PopupWindow.OnDismissListener dismissListener;

    protected WindowManager windowManager;
    /**
     * Created in the constructor with no looper argument, so it posts to the looper of the
     * constructing thread; every show, hide and reopen step runs there.
     */
    Handler handler;
    ActivityTracker stateManager;
    public int layoutRes;

    public final Application app;
    /**
     * Written by HideRunnable and ReopenRunnable from saveState(), and read back by ShowRunnable
     * and ReopenRunnable through restoreState().
     */
    Bundle savedState = new Bundle();
    public boolean dismissOnClickOutside = true;
    public boolean dismissOnBack = true;

    public BaseDialog(Context context, int layoutRes) {
        super(context);
        // layoutRes and app must be assigned before inflateLayout() runs, because it reads both.
        this.layoutRes = layoutRes;
        handler = new Handler();
        app = (Application) context.getApplicationContext();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

        inflateLayout();

        stateManager = new ActivityTracker(context, new WindowInspector(context));
    }

    public void show() {
        WindowInspector inspector = new WindowInspector(getContext());
        // The view is added at once only if an activity window exists. The listener is registered
        // either way, so a later onForeground still adds the view.
        if (inspector.countActivityWindows() >= 1) {
            addToWindow();
        }

        stateManager.addListener(this);
    }

    /**
     * Hook that runs after the view is re-added or re-inflated, with the Bundle from saveState();
     * subclasses restore their widgets here.
     */
    protected void restoreState(Bundle savedState) {
        // no-op
    }

    public void onBack() {
        if (dismissOnBack) {
            dismiss();
        }
    }

    public void dismiss() {
        // Removes the view and unregisters it, so foreground events no longer bring it back.
        removeFromWindow();
        stateManager.removeListener(this);
    }

    /**
     * Each call returns a fresh empty Bundle, which subclasses extend or replace.
     */
    protected Bundle saveState() {
        return new Bundle();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of back is consumed. The key-down goes to super, so onBack fires once
        // per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    void inflateLayout() {
        // Clearing first keeps a re-inflation from ReopenRunnable from stacking a second copy of
        // the layout.
        removeAllViews();

        FrameLayout topLayout = new FrameLayout(app);
        topLayout.setBackgroundResource(R.drawable.quatadex_background);

        LayoutInflater inflater = LayoutInflater.from(app);
        View innerView = inflater.inflate(layoutRes, null);
        // The background layer is added first and fills the frame, so the content view added next
        // is drawn on top of it.
        addView(topLayout);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        int h = (int) app.getResources().getDimension(R.dimen.quatadex_dialog_horizontal_margin);
        int v = (int) app.getResources().getDimension(R.dimen.quatadex_dialog_vertical_margin);
        layoutParams.setMargins(h, v, h, v);
        // The content is centred inside the horizontal and vertical margins from resources. Taps
        // in the margins hit the background layer.
        addView(innerView, layoutParams);

        topLayout.setOnClickListener(new DismissClickListener(this));
        // The empty listener makes the content clickable, so taps on it are consumed and never
        // reach the background's dismiss listener.
        innerView.setOnClickListener(new EmptyClickListener(this));
    }

    void scheduleShow() {
        // The 10 ms delay lets the current size-change pass finish before the reopen tears the
        // view down.
        handler.postDelayed(new ReopenRunnable(this), 10);
    }

    void addToWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(0);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSPARENT;
        try {
            // show() and ShowRunnable can both add the view. The caught exception makes a second
            // add a no-op.
            windowManager.addView(this, params);
        } catch (IllegalStateException ignored) {
            // view already added
        }
    }

    public boolean getDismissOnClickOutside() {
        return dismissOnClickOutside;
    }

    void removeFromWindow() {
        try {
            // The removal is synchronous. If the view is not attached, the exception is swallowed,
            // so dismiss after a background hide does no harm.
            windowManager.removeViewImmediate(this);
        } catch (IllegalArgumentException e) {
        } // view not attached
    }

    @Override
    public void onForeground() {
        // Posted rather than run inline, so the window change happens on the handler's thread.
        handler.post(new ShowRunnable(this));
    }

    @Override
    public void onBackground() {
        handler.post(new HideRunnable(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The first measure has an old size of 0, so it never triggers a reopen.
        if (oldh == 0 || oldw == 0) {
            return;
        } // suppress first event

        // A reopen needs both dimensions to change. For example, 1080x1920 becoming 1920x1080
        // reopens, while 1080x1920 becoming 1080x1200 does not.
        if (w != oldw && h != oldh) {
            scheduleShow();
        }
    }

    /**
     * @param dismissOnBack Indicates whether this dialog should be dismissed when
     *                      the device's back button is pressed.
     */
    public void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }

    /**
     * @param dismissOnClickOutside Indicates whether this dialog should be dismissed
     *                              when somewhere outside the main content view is tapped.
     */
    public void setDismissOnClickOutside(boolean dismissOnClickOutside) {
        this.dismissOnClickOutside = dismissOnClickOutside;
    }

    /**
     * @param dismissListener Lets the caller specify an action to take when the user
     *                        dismisses this dialog. If the user's dismissal action
     *                        is the dialog disappearing implicitly, this method
     *                        will not receive a callback.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

}
