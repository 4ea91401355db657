package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Removes the selected cookie rules; an empty rule stays when none is left.
 */
final class DeleteCookieAction extends AbstractAction {
    private final SetupFrame owner;

    DeleteCookieAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final int[] rows = this.owner.headersTable.getSelectedRows();
        for (int i = rows.length; i-- > 0;) {
            this.owner.cookieModel.getEntries().remove(rows[i]);
        }
        if (this.owner.cookieModel.getEntries().isEmpty()) {
            this.owner.cookieModel.getEntries().add(new CodedEntry(null));
        }
        this.owner.cookieModel.fireTableDataChanged();
    }
}
