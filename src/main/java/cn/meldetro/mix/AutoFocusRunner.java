/*
 * Executor task that starts autofocus on the activity's camera, passing the activity as the
 * callback so onAutoFocus receives the result.
 */
package cn.meldetro.mix;

public final class AutoFocusRunner extends BackgroundTask {
	private AutoFocusRunner(CameraActivity camera) {
		super(camera, (byte) 0);
		activity = camera;
	}

	AutoFocusRunner(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity;

	public final void run() {
		if (activity.camera != null)
			activity.camera.autoFocus(activity);
	}
}
