/*
 * Non-visual step that, on its first showing, opens the home page if configured and starts an
 * UpdateThread if auto update is on; every showing then advances to page 40.
 */
package unnamed;

public final class CompleteStep implements AppWindow {

    private Config2 app = Config2.instance;
    private PageNavigator owner;
    /**
     * Guards the one-time actions, so a repeated onShow only advances.
     */
    private boolean done = false;

    CompleteStep(PageNavigator store) {
        this.owner = store;
    }

    @Override
    public final void onShow() {
        if (!done) {
            done = true;

            String url = null;
            if (app.showHomePage) {
                // When showHomePage is set but homeUrl is null, a blank page is opened instead.
                url = app.homeUrl != null ? app.homeUrl : "about:blank";
            }

            if (url != null) {
                app.openUrl(url);
            }

            if (app.autoUpdate) {
                new UpdateThread(app.host2).start();
            }
        }

        this.owner.advance(getNextPageId());
    }

    @Override
    public final int getNextPageId() {
        return 40;
    }

    @Override
    public final int getPageIndex() {
        return -2;
    }
}
