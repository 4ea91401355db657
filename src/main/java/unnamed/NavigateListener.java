/*
 * Passes the current page's getPageIndex to controller.showPage; indexes of -2 or lower, which
 * several pages return, leave the wizard unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NavigateListener implements ActionListener {
    private MainWindow2 window;

    NavigateListener(MainWindow2 window) {
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        int pageId;
        if ((pageId = this.window.currentPage.getPageIndex()) > -2) {
            this.window.controller.showPage(pageId);
        }
    }
}
