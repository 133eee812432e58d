/*
 * Posted to the UI thread after a successful open so onCameraOpened runs there.
 */
package cn.meldetro.mix;

final class CameraStartedRunner
		implements Runnable
{
	CameraStartedRunner(CameraActivity activity)
	{
		this.activity =activity;
	}

	private CameraActivity activity;

	public final void run()
	{
		activity.onCameraOpened();
	}
}
