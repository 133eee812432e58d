package cn.meldetro.mix;

import android.hardware.Camera;

final class CameraOpenRetryTask extends BackgroundTask {
	private CameraOpenRetryTask(CameraActivity activity3) {
		super(activity3, (byte) 0);
		retryRunnable = new RetryPostRunnable(this);
		this.activity3 = activity3;
	}

	CameraOpenRetryTask(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity3;
	private int retryCount;
	private Runnable retryRunnable;

	/**
	 * A fresh request resets the retry count; retries use executeBaseTask so the count is kept.
	 */
	public final void executeTask() {
		retryCount = 0;
		super.executeTask();
	}

	final void executeBaseTask() {
		super.executeTask();
	}

	public final void run() {
		try {
			activity3.camera = Camera.open();
		} catch (Exception exception) {
		}
		// Up to 20 retries 200 ms apart on the handler, about four seconds, then openCamera runs
		// even when open failed.
		if (activity3.camera == null && retryCount++ < 20) {
			activity3.handler.postDelayed(retryRunnable, 200L);
		} else {
			CameraActivity.openCamera(activity3);
		}
	}
}
