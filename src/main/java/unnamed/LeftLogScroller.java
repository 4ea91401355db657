package unnamed;

/**
 * Scrolls the left log pane of the main window to its end, after the text was appended.
 */
final class LeftLogScroller implements Runnable {

	private final MainFrame owner;

	LeftLogScroller(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.leftLogArea.setCaretPosition(this.owner.leftLogArea.getDocument().getLength());
	}
}
