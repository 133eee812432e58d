/*
 * Executor task that takes a picture, passing the shutter callback only when not muted; the
 * activity receives the JPEG data in onPictureTaken.
 */
package cn.meldetro.mix;

final class CapturePhotoTask extends BackgroundTask {

	private CapturePhotoTask(CameraActivity camera) {
		super(camera, (byte) 0);
		activity = camera;
	}

	CapturePhotoTask(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity;

	public final void run() {
		if (activity.camera != null)
			activity.camera.takePicture(activity.camSound.muted ? null
					: activity.camSound, null, activity);
	}
}
