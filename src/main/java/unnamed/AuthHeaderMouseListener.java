package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * A click on a column header of the authentication table sorts by that column; a second click
 * reverses.
 */
final class AuthHeaderMouseListener extends MouseAdapter {
    private final SetupFrame owner;

    AuthHeaderMouseListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
        final int column = ((JTableHeader) e.getComponent()).columnAtPoint(e.getPoint());
        if (column == -1 || !this.owner.headerTable.isEnabled()) {
            return;
        }
        this.owner.headerAscending = column != this.owner.headerRow || !this.owner.headerAscending;
        this.owner.headerRow = column;
        this.owner.headerModel.sort(column, this.owner.headerAscending);
    }
}
