/*
 * When run, selects the task's profile in the task's main frame.
 */
package unnamed;

final class ServerLoadRunnable implements Runnable {

	private ServerLoadTask task;

	ServerLoadRunnable(ServerLoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.owner.selectProfile(task.entry);
	}
}
