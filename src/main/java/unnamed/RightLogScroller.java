package unnamed;

/**
 * Scrolls the right log pane of the main window to its end, after the text was appended.
 */
final class RightLogScroller implements Runnable {

	private final MainFrame owner;

	RightLogScroller(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.rightLogArea.setCaretPosition(this.owner.rightLogArea.getDocument().getLength());
	}
}
