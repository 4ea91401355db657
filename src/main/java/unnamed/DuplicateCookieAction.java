package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Adds a copy of each selected cookie rule.
 */
final class DuplicateCookieAction extends AbstractAction {
    private final SetupFrame owner;

    DuplicateCookieAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final int[] rows = this.owner.headersTable.getSelectedRows();
        for (final int row : rows) {
            final CodedEntry entry = (CodedEntry) this.owner.cookieModel.getEntries().get(row);
            final CodedEntry copy = new CodedEntry(null);
            copy.code = entry.code;
            copy.setName(entry.getName());
            copy.setValue(entry.getValue());
            this.owner.cookieModel.getEntries().add(copy);
        }
        this.owner.cookieModel.fireTableDataChanged();
    }
}
