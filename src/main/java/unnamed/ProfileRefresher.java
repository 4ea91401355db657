package unnamed;

/**
 * The help button of the status bar, run after its click: the help page of the control the
 * status bar describes.
 */
final class ProfileRefresher implements Runnable {

	private final MainFrame owner;

	ProfileRefresher(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		HelpAction.open(this.owner);
	}
}
