/*
 * Non-visual step that advances at once: to page 40 when the navigator has a window, otherwise to
 * page 17.
 */
package unnamed;

public final class ResultStep implements AppWindow {

    private PageNavigator owner;

    ResultStep(PageNavigator store) {
        Config2 app = Config2.instance;

        this.owner = store;
    }

    @Override
    public final void onShow() {
        owner.advance(getNextPageId());
    }

    @Override
    public final int getNextPageId() {
        if (owner.window != null) {
            return 40;
        }

        return 17;
    }

    @Override
    public final int getPageIndex() {
        return -2;
    }
}
