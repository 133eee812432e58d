/*
 * Executor wrapper that runs its task and, if the task throws, calls closeCamera, which blocks
 * reopening and posts the busy dialog.
 */
package cn.meldetro.mix;

final class BackgroundTaskRunner implements Runnable {
	BackgroundTaskRunner(BackgroundTask task) {
		this.task = task;
	}

	private BackgroundTask task;

	public final void run() {
		try {
			task.run();
		} catch (Exception exception) {
			task.activity.closeCamera();
		}
	}
}
