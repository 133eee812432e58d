/*
 * Implements update with an empty body, so callers can hold this listener instead of null.
 */
package com.quatadex.android.dialog;

/* package */final class NoOpDialogListener implements LoginDialogListener {
    @Override
    public void update(CharSequence titleText, CharSequence messageText) {
    }
}
