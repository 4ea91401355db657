/*
 * Selects the listener's profile in the main frame shared through TrayBase.
 */
package unnamed;

final class ServerSelectRunnable implements Runnable {

	private ServerSelectListener listener;

	ServerSelectRunnable(ServerSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		TrayBase.mainFrame.selectProfile(listener.entry);
	}
}
