package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Adds an empty cookie rule and starts editing its host.
 */
final class AddCookieAction extends AbstractAction {
    private final SetupFrame owner;

    AddCookieAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.owner.cookieModel.getEntries().add(new CodedEntry(null));
        this.owner.cookieModel.fireTableDataChanged();
        final int row = this.owner.cookieModel.getRowCount() - 1;
        this.owner.headersTable.setRowSelectionInterval(row, row);
        this.owner.headersTable.editCellAt(row, 1);
    }
}
