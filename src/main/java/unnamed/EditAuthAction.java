package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Starts editing the URL of the selected authentication entry.
 */
final class EditAuthAction extends AbstractAction {
    private final SetupFrame owner;

    EditAuthAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final int row = this.owner.headerTable.getSelectedRow();
        if (row != -1) {
            this.owner.headerTable.editCellAt(row, 1);
        }
    }
}
