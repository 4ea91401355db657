package unnamed;

/**
 * Opens the help page of the tool at the section of the given tab.
 */
final class ShowHelpTask implements Runnable {
    private final SetupFrame owner;
    private final String section;

    ShowHelpTask(final SetupFrame owner, final String section) {
        this.owner = owner;
        this.section = section;
    }

    @Override
    public final void run() {
        SetupFrame.config.open(SetupFrame.config.resolveWebUrl(this.owner.fileTypes, this.section == null ? null : new String[] { this.section, this.section }));
    }
}
