/*
 * Click handler that cancels the held dialog, then sets the DialogManager for the holder's context
 * to enabled; the counterpart of DisableClickListener.
 */
package com.quatadex.android.device;

import android.view.View;

import com.quatadex.android.dialog.DialogManager;

class EnableClickListener implements View.OnClickListener {
	EnableClickListener(final AlertHolder aAlertHolder) {
		super();
		holder = aAlertHolder;
	};
	final AlertHolder holder;

	@Override
	public void onClick(View view) {
		holder.dialog.cancel();
		DialogManager.getInstance(holder.context).setEnabled(true);
	}

}
