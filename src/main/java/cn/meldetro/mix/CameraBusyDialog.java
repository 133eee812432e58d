/*
 * UI-thread runnable that shows a fixed-text alert dialog; pressing OK or cancelling it finishes
 * the activity, so the screen closes after any camera failure.
 */
package cn.meldetro.mix;

final class CameraBusyDialog implements Runnable {
	CameraBusyDialog(CameraActivity activity) {
		this.activity = activity;
	}

	CameraActivity activity;

	public final void run() {
		(new android.app.AlertDialog.Builder(activity)).setTitle("警告").setMessage(
				"相机被占用").setPositiveButton(android.R.string.ok, new CameraBusyOkListener(
				this)).setOnCancelListener(new CameraBusyCancelListener(this))
				.show();
	}
}
