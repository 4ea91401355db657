package unnamed;

/**
 * Tabbed settings page made of three sub pages.
 */
public final class MainSettingsPanel extends CompositePage implements Archivable {

    MainSettingsPanel(AppContext context) {
    	super(context);
        // Each sub page gets this panel as owner. Their array positions are the sub page indexes.
        pages = new Page[] {new SortedTablePanel(this),
                               new ListEditorPanel(this),
                               new SortedListPanel(this)};
    }

    /* (non-Javadoc)
	 * @see CompositePage#getTabNames()
	 */
    @Override
	public final String[] getTabNames() { return LocalizedLabels.filter; }

    /* (non-Javadoc)
     * @see CompositePage#getTitleKey()
     */
    @Override
    public final int getTitleKey() { return 907; }

    /* (non-Javadoc)
     * @see CompositePage#getHelpKey()
     */
    @Override
    public final int getHelpKey() { return 907; }

    /* (non-Javadoc)
     * @see CompositePage#getDefaultIndex()
     */
    @Override
    public final int getDefaultIndex() { return -1; }

    /* (non-Javadoc)
     * @see CompositePage#getTitle()
     */
    @Override
    public final String getTitle() {
        // Message 906 is formatted with the context string for LocalizedLabels.convert. The second
        // getString argument is null.
        return Messages.translate(906,
                                               context.getString(LocalizedLabels.convert, null));
    }
}
