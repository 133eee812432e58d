/*
 * Posted to the UI thread after a release so onCameraStopped runs there.
 */
package cn.meldetro.mix;

final class CameraStoppedRunner
		implements Runnable
{
	CameraStoppedRunner(CameraActivity activity)
	{
		this.activity = activity;
	}

	private CameraActivity activity;

	public final void run()
	{
		activity.onCameraStopped();
	}
}
