package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the check column of the filter-set lists as a check box.
 */
public final class IconRenderer extends JCheckBox implements TableCellRenderer {

	public IconRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(false);
	}

	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		setSelected(Boolean.TRUE.equals(value));
		setEnabled(table.isEnabled());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}
}
