/*
 * OK-button listener for the busy dialog; pressing OK finishes the activity that showed the
 * dialog.
 */
package cn.meldetro.mix;

import android.content.DialogInterface;

final class CameraBusyOkListener
		implements android.content.DialogInterface.OnClickListener
{

	CameraBusyOkListener(CameraBusyDialog cameraBusyDialog)
	{
		dialog = cameraBusyDialog;
	}

	private CameraBusyDialog dialog;

	public final void onClick(DialogInterface dialog, int id)
	{
		this.dialog.activity.finish();
	}
}
