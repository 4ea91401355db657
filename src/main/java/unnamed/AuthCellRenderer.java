package unnamed;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the authentication table; passwords are shown as stars.
 */
final class AuthCellRenderer extends DefaultTableCellRenderer {
    /** The metrics of the table font, for sizing the columns to their content. */
    static FontMetrics fontMetrics;

    AuthCellRenderer() {
        fontMetrics = this.getFontMetrics(this.getFont());
    }

    @Override
    public final Component getTableCellRendererComponent(final JTable table, Object value, final boolean selected, final boolean focused, final int row, final int column) {
        if (column == 3 && value != null) {
            value = "*".repeat(value.toString().length());
        }
        return super.getTableCellRendererComponent(table, value, selected, focused, row, column);
    }
}
