package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Removes the selected authentication entries; an empty entry stays when none is left.
 */
final class DeleteAuthAction extends AbstractAction {
    private final SetupFrame owner;

    DeleteAuthAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final int[] rows = this.owner.headerTable.getSelectedRows();
        for (int i = rows.length; i-- > 0;) {
            this.owner.headerModel.getEntries().remove(rows[i]);
        }
        if (this.owner.headerModel.getEntries().isEmpty()) {
            this.owner.headerModel.getEntries().add(new AuthEntry());
        }
        this.owner.headerModel.fireTableDataChanged();
    }
}
