/*
 * Callback that receives a pair of text values, with a shared listener that does nothing.
 */
package com.quatadex.android.dialog;

public interface LoginDialogListener {

    void update(CharSequence titleText, CharSequence messageText);

    public static final LoginDialogListener NO_OP = new NoOpDialogListener();

}
