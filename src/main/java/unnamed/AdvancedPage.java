/*
 * Groups two settings sections into one composite page, ComboCheckPage first and then StylePage.
 * Each section receives this page as its owner and reaches the shared AppContext through it.
 * getTitle formats a message from three settings values: the proxy address, the documentation root
 * and fullDomain.
 */
package unnamed;

final class AdvancedPage extends CompositePanel
implements Configurable {
    AdvancedPage(AppContext context) {
        super(context);
        pages = new Page[] {new ComboCheckPage(this), new StylePage(this)};
    }

    @Override
    public final String[] getLabelKeys() {
        return LocalizedLabels.search;
    }

    @Override
    public final int getTitleId() {
        return 650;
    }

    @Override
    public final int getDescriptionId() {
        return 649;
    }

    @Override
    public final int getHelpId() {
        return -1;
    }

    @Override
    public final String getTitle() {
        return Messages.format(648, new String[]
            {settings.getProxyAddress(),
                    settings.getDocumentationRoot(),
                    settings.fullDomain});
    }
}
