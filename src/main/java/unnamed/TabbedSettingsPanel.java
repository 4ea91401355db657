/*
 * A composite settings panel that builds four pages, each given this panel as parent, and titles
 * itself with text formatted from settings.fullDomain.
 */
package unnamed;

final class TabbedSettingsPanel extends CompositePanel implements Configurable {
    @Override
    public final String[] getResourceKeys() {
        return LocalizedLabels.navigation;
    }

    @Override
    public final int getTitleKey() {
        return 698;
    }

    @Override
    public final int getHelpKey() {
        return 697;
    }

    public TabbedSettingsPanel(AppContext ctx) {
        super(ctx);
        // The pages are created here, so each page's constructor runs with this panel as its
        // owner.
        pages = new Page[]{new ListOptionsPage(this), new GeneralOptionsPage(this), new SingleOptionPanel(this), new LanguagePanel(this)};
    }

    @Override
    public final int getDefaultIndex() {
        return -1;
    }

    @Override
    public final String getTitle() {
        return Messages.get(696, settings.fullDomain);
    }
}
