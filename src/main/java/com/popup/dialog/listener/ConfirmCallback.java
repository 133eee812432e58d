package com.popup.dialog.listener;

/** A button of a confirm popup was pressed. */
public interface ConfirmCallback {

	void onButtonClick();
}
