package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The authentication entries of a set: use (yes, no, disable), URL, user and password.
 */
final class AuthTableModel extends AbstractTableModel {
    private List<AuthEntry> entries = new ArrayList<>();

    final List getEntries() {
        return this.entries;
    }

    final void setEntries(final List entries) {
        this.entries = entries;
        this.fireTableDataChanged();
    }

    final void sort(final int column, final boolean ascending) {
        final Comparator<AuthEntry> byColumn = Comparator.comparing(entry -> String.valueOf(this.valueOf(entry, column)), String.CASE_INSENSITIVE_ORDER);
        this.entries.sort(ascending ? byColumn : byColumn.reversed());
        this.fireTableDataChanged();
    }

    private Object valueOf(final AuthEntry entry, final int column) {
        switch (column) {
            case 0:
                for (final ChoiceOption choice : SetupFrame.headerChoices) {
                    if (choice.value == entry.login) {
                        return choice;
                    }
                }
                return null;
            case 1:
                return entry.url == null ? "" : entry.url;
            case 2:
                return entry.user == null ? "" : entry.user;
            default:
                return entry.password == null ? "" : entry.password;
        }
    }

    @Override
    public final int getRowCount() {
        return this.entries.size();
    }

    @Override
    public final int getColumnCount() {
        return 4;
    }

    @Override
    public final String getColumnName(final int column) {
        return Messages.get(188 + column);
    }

    @Override
    public final Object getValueAt(final int row, final int column) {
        return this.valueOf(this.entries.get(row), column);
    }

    @Override
    public final boolean isCellEditable(final int row, final int column) {
        return true;
    }

    @Override
    public final void setValueAt(final Object value, final int row, final int column) {
        final AuthEntry entry = this.entries.get(row);
        final String text = value == null ? null : value.toString().trim();
        switch (column) {
            case 0:
                if (value instanceof ChoiceOption) {
                    entry.login = ((ChoiceOption) value).value;
                }
                break;
            case 1:
                entry.url = text;
                break;
            case 2:
                entry.user = text;
                break;
            default:
                entry.password = text;
                break;
        }
        this.fireTableCellUpdated(row, column);
    }
}
