/*
 * Base for camera tasks: executeTask submits a wrapper, not the task itself, to the activity's
 * one-thread executor, so any exception closes the camera.
 */
package cn.meldetro.mix;

abstract class BackgroundTask implements Runnable {
	private BackgroundTask(CameraActivity camera) {
		task = new BackgroundTaskRunner(this);
		activity = camera;
	}

	BackgroundTask(CameraActivity camera, byte byte0) {
		this(camera);
	}

	final CameraActivity activity;
	private Runnable task;

	public void executeTask() {
		activity.executor.execute(task);
	}
}
