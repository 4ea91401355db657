package unnamed;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Cache-Archive folder of the surf set with a radio button that marks the primary one.
 */
public final class FileTableRenderer extends JRadioButton implements TableCellRenderer {

	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final TableRow tableRow = (TableRow) ((FileTableModel) table.getModel()).getRow(row);
		setText(tableRow.file.toString());
		setSelected(tableRow.selected);
		setEnabled(table.isEnabled());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return this;
	}
}
