package unnamed;

/**
 * Scrolls the middle log pane of the main window to its end, after the text was appended.
 */
final class MiddleLogScroller implements Runnable {

	private final MainFrame owner;

	MiddleLogScroller(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.middleLogArea.setCaretPosition(this.owner.middleLogArea.getDocument().getLength());
	}
}
