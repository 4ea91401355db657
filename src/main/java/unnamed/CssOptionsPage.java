/*
 * Options page that holds a single CssAdvancedPage child, supplies its keywords, title and
 * description ids and sort order -1, and builds a help text.
 */
package unnamed;

final class CssOptionsPage extends CompositePage implements Loadable {

    public CssOptionsPage(AppContext host) {
        super(host);
        pages = new Page[]{
                new CssAdvancedPage(this)
        };
    }

    @Override
    public final String[] getKeywords() {
        return LocalizedLabels.prefetch;
    }

    @Override
    public final int getTitleId() {
        return 925;
    }

    @Override
    public final int getDescriptionId() {
        return 924;
    }

    @Override
    public final int getSortOrder() {
        return -1;
    }

    @Override
    public final String getHelpText() {
        // Messages 923, 755 and 908 are joined with HTML breaks and bold, and 908 is formatted
        // with the resolved mirror URL.
        return Messages.get(923) + "<br><br><b>" + Messages.get(755) + "</b><br>" + Messages.format(908, fileStore.resolveUrl(LocalizedLabels.mirror, null));
    }
}
