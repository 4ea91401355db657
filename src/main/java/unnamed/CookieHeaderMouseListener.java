package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * A click on a column header of the cookie table sorts by that column; a second click reverses.
 */
final class CookieHeaderMouseListener extends MouseAdapter {
    private final SetupFrame owner;

    CookieHeaderMouseListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
        final int column = ((JTableHeader) e.getComponent()).columnAtPoint(e.getPoint());
        if (column == -1 || !this.owner.headersTable.isEnabled()) {
            return;
        }
        this.owner.ascending = column != this.owner.selectedRow || !this.owner.ascending;
        this.owner.selectedRow = column;
        this.owner.cookieModel.sort(column, this.owner.ascending);
    }
}
