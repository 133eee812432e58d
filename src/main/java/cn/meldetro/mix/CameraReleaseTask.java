package cn.meldetro.mix;

final class CameraReleaseTask extends BackgroundTask {
	private CameraReleaseTask(CameraActivity activity4) {
		super(activity4, (byte) 0);
		this.activity4 = activity4;
	}

	CameraReleaseTask(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity4;

	/**
	 * Release is queued on the same executor, so it never overlaps an open or capture.
	 */
	public final void run() {
		CameraActivity.releaseCamera(activity4);
	}
}
