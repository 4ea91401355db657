package unnamed;

/**
 * starts the dialog after the panel is completely initialized
 */
final class DialogOpener implements Runnable {
	private MirrorPanel panel;

	/**
	 * @param panel the mirror panel
	 */
	DialogOpener (final MirrorPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run () {
		// Reads currentEntry when run, not when queued.
		final MirrorDialog dlg = new MirrorDialog(panel, (MirrorConfig) panel.currentEntry);
		dlg.frame.setVisible(true);
		// Started only after the window is visible.
		dlg.start();
	}
}
