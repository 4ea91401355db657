/*
 * Opens the about dialog with the shared Indexer's file count and a localized label.
 */
package unnamed;

final class ShowAboutDialogTask implements Runnable {
	public final void run() {
		Dialogs.showAbout(
			Indexer.instance.fileCount,
			Indexer.instance.labelFor(
				LocalizedLabels.searchItem,
				LocalizedLabels.indexing)
		);
	}
}
