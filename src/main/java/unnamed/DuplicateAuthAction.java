package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Adds a copy of each selected authentication entry.
 */
final class DuplicateAuthAction extends AbstractAction {
    private final SetupFrame owner;

    DuplicateAuthAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final int[] rows = this.owner.headerTable.getSelectedRows();
        for (final int row : rows) {
            final AuthEntry entry = (AuthEntry) this.owner.headerModel.getEntries().get(row);
            this.owner.headerModel.getEntries().add(new AuthEntry(entry.login, entry.url, entry.user, entry.password));
        }
        this.owner.headerModel.fireTableDataChanged();
    }
}
