/*
 * Runnable that can run on any thread; it queues selection of entry in owner on the event thread.
 */
package unnamed;

import javax.swing.SwingUtilities;

public final class ServerLoadTask implements Runnable {

	MainFrame owner;
	Profile entry;

	public ServerLoadTask(MainFrame owner, Profile entry) {
		this.owner = owner;
		this.entry = entry;
	}

	@Override
	public final void run() {
		SwingUtilities.invokeLater(new ServerLoadRunnable(this));
	}
}
