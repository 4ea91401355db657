package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Starts editing the host of the selected cookie rule.
 */
final class EditCookieAction extends AbstractAction {
    private final SetupFrame owner;

    EditCookieAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final int row = this.owner.headersTable.getSelectedRow();
        if (row != -1) {
            this.owner.headersTable.editCellAt(row, 1);
        }
    }
}
