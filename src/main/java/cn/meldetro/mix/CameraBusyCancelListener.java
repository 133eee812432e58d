/*
 * Cancel listener for the busy dialog; cancelling the dialog finishes the activity that showed it.
 */
package cn.meldetro.mix;

import android.content.DialogInterface;

final class CameraBusyCancelListener
		implements android.content.DialogInterface.OnCancelListener
{

	CameraBusyCancelListener(CameraBusyDialog cameraBusyDialog)
	{
		dialog = cameraBusyDialog;
	}

	private CameraBusyDialog dialog;

	public final void onCancel(DialogInterface dialog)
	{
		this.dialog.activity.finish();
	}
}
