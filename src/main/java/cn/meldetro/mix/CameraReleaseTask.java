/*
 * Executor task that runs releaseCamera, so preview stop and release happen on the worker thread
 * in order with other camera tasks.
 */
package cn.meldetro.mix;

final class CameraReleaseTask extends BackgroundTask {
	private CameraReleaseTask(CameraActivity activity) {
		super(activity, (byte) 0);
		this.activity = activity;
	}

	CameraReleaseTask(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity;

	public final void run() {
		CameraActivity.releaseCamera(activity);
	}
}
