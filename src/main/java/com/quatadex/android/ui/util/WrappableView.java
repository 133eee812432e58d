package com.quatadex.android.ui.util;

/**
 * A custom view of the host app that the screenshot taker wraps in a ViewWrapper while it draws
 * the screen.
 */
public interface WrappableView {
}
