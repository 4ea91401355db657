package unnamed;

import javax.swing.JProgressBar;

/**
 * Shows the time an indexing run has taken in its progress bar, once a second, until stopped.
 */
public final class ProgressUpdater extends Thread {

	private final JProgressBar bar;
	private final long start = System.currentTimeMillis();
	public volatile boolean stopped;

	public ProgressUpdater(final JProgressBar bar) {
		this.bar = bar;
		setDaemon(true);
	}

	@Override
	public final void run() {
		while (!this.stopped) {
			final long seconds = (System.currentTimeMillis() - this.start) / 1000;
			this.bar.setString(String.format("%d:%02d", seconds / 60, seconds % 60));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
