/*
 * Non-visual step that starts an InitThread at most once, and only when the navigator is embedded.
 * It then posts the move to the next page onto the event thread: page 29 when slot 18 holds a
 * page, otherwise page 37.
 */
package unnamed;

import javax.swing.SwingUtilities;

public final class FinishStep implements AppWindow {

    PageNavigator owner;
    private boolean started = false;

    FinishStep(PageNavigator store) {
        this.owner = store;
        // Starts out true when not embedded, so in that case InitThread is never started from
        // here.
        started = !owner.embedded;
    }

    @Override
    public final void onShow() {
        if (!started) {
            started = true;
            new InitThread().start();
        }

        // The advance is posted rather than done directly, so it runs after the current event has
        // finished.
        SwingUtilities.invokeLater(new StepRunnable(this));
    }

    @Override
    public final int getNextPageId() {
        if (owner.pages[18] != null) {
            return 29;
        }

        return 37;
    }

    @Override
    public final int getPageIndex() {
        return -2;
    }
}
