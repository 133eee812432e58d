/*
 * Capture flags holder whose change callback, when given true, queues the release task on the
 * executor, behind any pending camera work.
 */
package cn.meldetro.mix;

public final class CaptureStateController extends CaptureStateBase {

	private CaptureStateController(CameraActivity camera) {
		super();
		activity = camera;
	}

	CaptureStateController(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity;

	public final void onFlagChanged(boolean flag) {
		if (flag)
			activity.releaseTask.executeTask();
	}

}
