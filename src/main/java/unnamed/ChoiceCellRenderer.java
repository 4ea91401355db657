package unnamed;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cookie table: the leading choice columns by their labels, the others as text.
 */
final class ChoiceCellRenderer extends DefaultTableCellRenderer {
    /** The metrics of the table font, for sizing the columns to their content. */
    static FontMetrics fontMetrics;
    private final int choiceColumns;
    private final ChoiceOption[] choices;

    ChoiceCellRenderer(final int choiceColumns, final ChoiceOption[] choices) {
        this.choiceColumns = choiceColumns;
        this.choices = choices;
        fontMetrics = this.getFontMetrics(this.getFont());
    }

    @Override
    public final Component getTableCellRendererComponent(final JTable table, Object value, final boolean selected, final boolean focused, final int row, final int column) {
        if (column < this.choiceColumns && value instanceof Integer) {
            for (final ChoiceOption choice : this.choices) {
                if (choice.value == (Integer) value) {
                    value = choice;
                }
            }
        }
        return super.getTableCellRendererComponent(table, value, selected, focused, row, column);
    }
}
