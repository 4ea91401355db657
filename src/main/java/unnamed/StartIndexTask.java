package unnamed;

/**
 * Disables the controls, resets the state and starts a new indexing thread.
 */
final class StartIndexTask implements Runnable {
	StartIndexTask(StartIndexListener l) {
		listener = l;
	}

	public final void run() {
		Indexer frame = listener.frame;
		// Turned off before the thread starts; every exit of SearchIndexer.run calls
		// setBusy(true).
		frame.setBusy(false);
		frame.resetState();
		(new SearchIndexer(frame)).start();
	}

	private StartIndexListener	listener;
}
