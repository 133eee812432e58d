package com.quatadex.android.ui.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the screenshot editor overlays: it receives the drawing surface's gestures. Gestures a
 * subclass does not handle are left to the surface (false).
 */
public abstract class BaseOverlay implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
