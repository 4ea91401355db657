package unnamed;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The radio button that marks the primary Cache-Archive folder of the surf set.
 */
public final class FileTableRenderer extends JRadioButton implements TableCellRenderer {

	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		setSelected((Boolean) value);
		setEnabled(table.isEnabled());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return this;
	}
}
