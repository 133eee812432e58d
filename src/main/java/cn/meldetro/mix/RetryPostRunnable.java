/*
 * Posted with a delay by the open task; it resubmits that task without resetting its retry count.
 */
package cn.meldetro.mix;

final class RetryPostRunnable implements Runnable {
	RetryPostRunnable(CameraOpenRetryTask cameraOpenRetryTask) {
		task = cameraOpenRetryTask;
	}

	private CameraOpenRetryTask task;

	public final void run() {
		task.executeBaseTask();
	}
}
