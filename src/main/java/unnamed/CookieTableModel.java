package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The cookie rules of a set: rule type (disable, white, black), host and cookie name.
 */
final class CookieTableModel extends AbstractTableModel {
    private List<CodedEntry> entries = new ArrayList<>();

    final List getEntries() {
        return this.entries;
    }

    final void setEntries(final List entries) {
        this.entries = entries;
        this.fireTableDataChanged();
    }

    final void sort(final int column, final boolean ascending) {
        final Comparator<CodedEntry> byColumn = Comparator.comparing(entry -> this.textAt(entry, column), String.CASE_INSENSITIVE_ORDER);
        this.entries.sort(ascending ? byColumn : byColumn.reversed());
        this.fireTableDataChanged();
    }

    private String textAt(final CodedEntry entry, final int column) {
        final Object value = this.valueOf(entry, column);
        return value == null ? "" : value.toString();
    }

    private Object valueOf(final CodedEntry entry, final int column) {
        switch (column) {
            case 0:
                for (final ChoiceOption choice : SetupFrame.flagChoices) {
                    if (choice.value == entry.code) {
                        return choice;
                    }
                }
                return null;
            case 1:
                return entry.getName();
            default:
                return entry.getValue();
        }
    }

    @Override
    public final int getRowCount() {
        return this.entries.size();
    }

    @Override
    public final int getColumnCount() {
        return 3;
    }

    @Override
    public final String getColumnName(final int column) {
        return Messages.get(196 + column);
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
        final CodedEntry entry = this.entries.get(row);
        switch (column) {
            case 0:
                if (value instanceof ChoiceOption) {
                    entry.code = ((ChoiceOption) value).value;
                }
                break;
            case 1:
                entry.setName(value.toString().trim());
                break;
            default:
                entry.setValue(value.toString().trim());
                break;
        }
        this.fireTableCellUpdated(row, column);
    }
}
