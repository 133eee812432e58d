/*
 * Executor task that calls Camera.open and, while no camera results, reposts itself through the UI
 * handler every 200 ms before it hands off to openCamera.
 */
package cn.meldetro.mix;

import android.hardware.Camera;

final class CameraOpenRetryTask extends BackgroundTask {
	private CameraOpenRetryTask(CameraActivity activity) {
		super(activity, (byte) 0);
		retryRunnable = new RetryPostRunnable(this);
		this.activity = activity;
	}

	CameraOpenRetryTask(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity;
	private int retryCount;
	private Runnable retryRunnable;

	/**
	 * A fresh open resets the retry budget; RetryPostRunnable uses executeBaseTask so the count
	 * keeps growing.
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
			activity.camera = Camera.open();
		} catch (Exception exception) {
		}
		// The post-increment allows 20 retries (counts 0 to 19), so 21 attempts over about 4 s;
		// after that openCamera runs with a null camera and does nothing.
		if (activity.camera == null && retryCount++ < 20) {
			activity.handler.postDelayed(retryRunnable, 200L);
		} else {
			CameraActivity.openCamera(activity);
		}
	}
}
