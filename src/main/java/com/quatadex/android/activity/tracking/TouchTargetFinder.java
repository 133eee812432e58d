/*
 * Finds the leaf view under a completed tap. A down event stores its raw coordinates. An up event
 * then searches the activity's decor view depth-first for a non-group view that holds both the
 * stored down point and the up point. The down point lives on the shared instance from
 * getInstance, so the down event must reach this object before the up event of the same gesture.
 */
package com.quatadex.android.activity.tracking;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TouchTargetFinder {

    private static TouchTargetFinder instance = null;
    private float downX;
    private float downY;

    private TouchTargetFinder() {

    }

    private View findViewAt(View view, float x, float y) {
        View touchedView = null;

        // A press that ends outside the view it started in makes this test fail, and the method
        // returns null.
        if (isPointInView(view, x, y) && isPointInView(view, downX, downY)) {
            if (view instanceof ViewGroup) {
                // a group only yields a hit through one of its children
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children are tried in index order, and the first one that yields a hit wins.
                    touchedView = findViewAt(((ViewGroup) view).getChildAt(i), x, y);
                    if (touchedView != null) {
                        break;
                    }
                }
            } else {
                touchedView = view;
            }
        }

        return touchedView;
    }

    public static TouchTargetFinder getInstance() {
        if (instance == null) {
            instance = new TouchTargetFinder();
        }

        return instance;
    }

    private boolean isPointInView(View view, float x, float y) {
        int[] coordinates = new int[2];
        view.getLocationInWindow(coordinates);

        // Both edges are inclusive, so a view at x 0 with width 100 matches any x from 0 to 100.
        if ((x >= coordinates[0] && x <= coordinates[0] + view.getWidth())
                && (y >= coordinates[1] && y <= coordinates[1] + view.getHeight())) {
            return true;
        } else {
            return false;
        }
    }

    public View findTouchedView(Activity activity, MotionEvent event) {
        View touchedView = null;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Events other than down and up, such as moves, fall through and return null.
            touchedView = findViewAt(activity.getWindow().getDecorView(), event.getRawX(), event.getRawY());
        }

        return touchedView;
    }
}
