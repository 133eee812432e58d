package cn.meldetro.mix;

final class CapturePhotoTask extends BackgroundTask {

	private CapturePhotoTask(CameraActivity camera) {
		super(camera, (byte) 0);
		activity5 = camera;
	}

	CapturePhotoTask(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity5;

	/**
	 * A null shutter callback is passed when muted, so onShutter is not used then.
	 */
	public final void run() {
		if (activity5.camera != null)
			activity5.camera.takePicture(activity5.camSound.muted ? null
					: activity5.camSound, null, activity5);
	}
}
