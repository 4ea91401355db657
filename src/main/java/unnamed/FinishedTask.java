package unnamed;

/**
 * After a run that kept the logins entered: saves the set with them and shows them in the editor.
 */
final class FinishedTask implements Runnable {
    private final SiteDownloader owner;

    FinishedTask(final SiteDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final SetupFrame app = this.owner.app;
        app.getCodec().save(this.owner.config);
        if (app.currentEntry == this.owner.config) {
            app.headerModel.fireTableDataChanged();
        }
    }
}
