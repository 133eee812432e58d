package com.velnorel.android.utils;

/**
 * The confirm action of a dialog made by {@link DialogHelper}.
 */
public interface ActionCallback {
    void onConfirm();
}
