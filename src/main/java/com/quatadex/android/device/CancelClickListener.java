/*
 * Click handler that only cancels the dialog held by the shared AlertHolder and changes no
 * settings.
 */
package com.quatadex.android.device;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	CancelClickListener(final AlertHolder aAlertHolder) {
		super();
		holder = aAlertHolder;
	};
	final AlertHolder holder;

	@Override
	public void onClick(View view) {
		holder.dialog.cancel();
	}

}
