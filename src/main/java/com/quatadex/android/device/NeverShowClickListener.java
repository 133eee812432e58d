/*
 * Click handler that saves the preference to stop showing the dialog for the holder's context,
 * then cancels the dialog.
 */
package com.quatadex.android.device;

import android.view.View;

import com.quatadex.android.Prefs;

class NeverShowClickListener implements View.OnClickListener {
	NeverShowClickListener(final AlertHolder aAlertHolder) {
		super();
		holder = aAlertHolder;
	};
	final AlertHolder holder;

	@Override
	public void onClick(View view) {
		Prefs.setShowDialog(holder.context, false);
		holder.dialog.cancel();
	}

}
