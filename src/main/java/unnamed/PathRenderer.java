package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a link of the link chooser without the folder shown above the table, and the outcome of
 * the filter rules for it: green for a white rule, grey for a black one.
 */
final class PathRenderer extends DefaultTableCellRenderer {
    /** The length of the folder prefix left out of the links. */
    int prefixLength;

    @Override
    public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean selected, final boolean focused, final int row, final int column) {
        final FetchTask item = (FetchTask) value;
        String text;
        if (column == 0) {
            text = item.request.url.spec;
            text = this.prefixLength < text.length() ? text.substring(this.prefixLength) : text;
        }
        else {
            text = item.isWhitelisted() ? Messages.get(118) : item.isBlacklisted() ? Messages.get(117) : "";
        }
        super.getTableCellRendererComponent(table, text, selected, focused, row, column);
        if (!selected) {
            this.setForeground(item.isWhitelisted() ? new Color(0, 128, 0) : item.isBlacklisted() ? Color.GRAY : Color.BLACK);
        }
        return this;
    }
}
