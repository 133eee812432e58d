package com.quatadex.android.activity.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides access to the Window manager implementation for inspecting details
 * such as the activities that are active and in the foreground.
 *
 */
public class WindowInspector {
    private WindowManager windowManager;

    public WindowInspector(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Count the number of attached, visible Views that are associated with an Activity.
     *
     * @return The number of Views that are associated with Activities
     */
    public int countActivityWindows() {
        int count = 0;
        for (View view : (List<View>) getWindowViews()) {
            // Only windows whose context is an Activity and that are VISIBLE count; dialogs or
            // toasts with another context are skipped.
            if (activityOf(view) != null
                && view.getVisibility() == View.VISIBLE) {
                count++;
            }
        }

        return count;
    }

    public Activity getCurrentActivity() {
        Activity activity = null;
        // Returns the first qualifying window in list order, or null when none is visible.
        for (View view : (List<View>) getWindowViews()) {
            if (activityOf(view) != null
                    && view.getVisibility() == View.VISIBLE) {
                activity = activityOf(view);
                break;
            }
        }

        return activity;
    }

    /**
     * The activity a window belongs to, or null. Since Android 7 an activity's decor view has its
     * own context, so the activity is found under the (themed) context of the content it holds.
     */
    static Activity activityOf(View view) {
        Activity activity = unwrap(view.getContext());
        if (activity == null && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            activity = unwrap(((ViewGroup) view).getChildAt(0).getContext());
        }
        return activity;
    }

    private static Activity unwrap(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public List getWindowViews() {

        // The WindowManager has an abstract interface and specific implementations differ
        // across the Android API.

        Field[] wmClassFields = windowManager.getClass().getDeclaredFields();
        Field globalField = null;
        List viewList = null;
        try {
            for (Field clsField : wmClassFields) {
                // The field name differs between Android versions; the first one found in
                // declaration order is used.
                if ("mGlobal".equals(clsField.getName())) {
                    globalField = windowManager.getClass().getDeclaredField("mGlobal");
                    break;
                } else if ("mWindowManager".equals(clsField.getName())) {
                    globalField = windowManager.getClass().getDeclaredField("mWindowManager");
                    break;
                }
            }
        } catch (NoSuchFieldException e) {

        }

        Object instance = null;

        if (globalField == null) {
            // no wrapped manager, the views are held by the window manager itself
            instance = windowManager;
        } else {
            globalField.setAccessible(true);
            try {
                instance = globalField.get(windowManager);
            } catch (IllegalAccessException e) {
                // A failed read yields an empty list, never null.
                return new ArrayList();
            }
        }
        try {
            Field mViews = instance.getClass().getDeclaredField("mViews");
            mViews.setAccessible(true);
            // Above API 18 the views are held in a List, below that in an array that may be null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                viewList = (List) mViews.get(instance);
            } else {
                View[] views = (View[])mViews.get(instance);
                viewList = (views == null ? new ArrayList() : Arrays.asList(views));
            }

        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Any reflection failure yields an empty list, so callers see zero windows instead of
            // an exception.
            viewList = new ArrayList();
        }

        return viewList;
    }
}
