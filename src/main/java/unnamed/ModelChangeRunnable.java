package unnamed;

/**
 * Opens the surf-set editor of the current surf set (one at a time); its button is enabled again
 * when the editor closes (MainFrame.onConnectionClosed).
 */
final class ModelChangeRunnable implements Runnable {

	private final MainFrame owner;

	ModelChangeRunnable(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		final MainFrame owner = this.owner;
		if (owner.auxWindow == null) {
			owner.stopAction.setEnabled(false);
			owner.updateTray();
			owner.auxWindow = new AppHost(owner.frame, owner.getLayoutStore());
		}
		owner.auxWindow.open(0);
	}
}
