package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Adds an empty authentication entry and starts editing its URL.
 */
final class AddAuthAction extends AbstractAction {
    private final SetupFrame owner;

    AddAuthAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.owner.headerModel.getEntries().add(new AuthEntry());
        this.owner.headerModel.fireTableDataChanged();
        final int row = this.owner.headerModel.getRowCount() - 1;
        this.owner.headerTable.setRowSelectionInterval(row, row);
        this.owner.headerTable.editCellAt(row, 1);
    }
}
