/*
 * Options page that groups the four child panels listed in its constructor, in that order, and
 * supplies its own keyword list, title and description ids, and sort order 839.
 */
package unnamed;

final class MainOptionsPage extends CompositePage implements Loadable {

    public MainOptionsPage(AppContext host) {
        super(host);
        pages = new Page[]{new ProxyOptionsPanel(this), new GeneralOptionsPanel(this), new CommentOptionsPanel(this), new WebAssistantOptionsPanel(this)};
    }

    @Override
    public final String[] getKeywords() {
        return LocalizedLabels.protocol;
    }

    @Override
    public final int getTitleId() {
        return 841;
    }

    @Override
    public final int getDescriptionId() {
        return 840;
    }

    @Override
    public final int getSortOrder() {
        return 839;
    }
}
