/*
 * Callbacks a panel implements to react when it is shown or hidden.
 */
package com.velnorel.android.activity.statisticanalysis;

public interface PanelStateListener {
    void onShow();

    void onHide();
}
