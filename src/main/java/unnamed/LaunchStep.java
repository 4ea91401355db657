/*
 * Non-visual step that starts a LaunchThread once when auto download is on. Otherwise it advances
 * to page 27 or 28, depending on slot 18. errorMessage receives the thread's failure text, which
 * ChoicePanel shows.
 */
package unnamed;

public final class LaunchStep implements AppWindow {

    protected String errorMessage;

    PageNavigator owner;

    boolean started = false;

    LaunchStep(PageNavigator store) {
        this.owner = store;
        // True when not embedded, so in that case the thread is never started and onShow always
        // advances directly.
        started = !owner.embedded;
    }

    @Override
    public final void onShow() {
        if (FeatureFlags.autoDownload && !started) {
            started = true;
            new LaunchThread(this).start();
        } else {
            int target = owner.pages[18] != null ? 27 : 28;
            owner.advance(target);
        }
    }

    @Override
    public final int getNextPageId() {
        return -2;
    }

    @Override
    public final int getPageIndex() {
        return -2;
    }
}
