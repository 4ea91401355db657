package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Table cell renderer whose cells look disabled while their table is disabled. */
final class CellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean selected,
            final boolean focused, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, selected && table.isEnabled(), focused, row, column);
        setEnabled(table.isEnabled());
        return this;
    }
}
