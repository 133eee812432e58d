package com.velnorel.android.widget.quickaction;

/** The popup lists of QuickActionPopup2, as the record screens name them. */
public class QuickActionMenu extends QuickActionPopup2 {
}
