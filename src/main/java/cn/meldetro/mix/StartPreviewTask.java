/*
 * Executor task that restarts preview after a picture, queued behind the capture on the single
 * worker thread.
 */
package cn.meldetro.mix;

final class StartPreviewTask extends BackgroundTask {

	private StartPreviewTask(CameraActivity camera) {
		super(camera, (byte) 0);
		activity = camera;
	}

	StartPreviewTask(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity;

	public final void run() {
		activity.startPreview();
	}
}
