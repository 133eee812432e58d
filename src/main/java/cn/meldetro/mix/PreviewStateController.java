package cn.meldetro.mix;

final class PreviewStateController extends PreviewStateBase {
	private PreviewStateController(CameraActivity camera) {
		super();
		activity = camera;
	}

	PreviewStateController(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity;

	/**
	 * Any change to true clears the capture stop request and queues a fresh open with a reset retry count.
	 */
	public final void onFlagChanged(boolean flag) {
		if (flag) {
			activity.muDestroyCamera.setStopRequested(false);
			activity.openTask.executeTask();
		}
	}

}
