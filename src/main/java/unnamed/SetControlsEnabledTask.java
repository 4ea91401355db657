/*
 * When run, sets the enabled state fixed at construction on the frame's start, stop, about, exit
 * and browse buttons together.
 */
package unnamed;

final class SetControlsEnabledTask implements Runnable {
	SetControlsEnabledTask(Indexer frame, boolean enabled) {
		this.frame = frame;
		this.enabled = enabled;
	}

	public final void run() {
		frame.startButton.setEnabled(enabled);
		frame.stopButton.setEnabled(enabled);
		frame.aboutButton.setEnabled(enabled);
		frame.exitButton.setEnabled(enabled);
		frame.browseButton.setEnabled(enabled);
	}

	private Indexer	frame;
	private boolean	enabled;
}
