package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the cells of a rule table, every other row in the stripe colour; the first columns (the
 * code column) are centred. It keeps the metrics of its font, by which the pages fit the column
 * widths.
 */
public final class StyledCellRenderer extends DefaultTableCellRenderer {
	/** font metrics of the table text, null until a cell was shown */
	public static FontMetrics fontMetrics;
	private final int centered;
	private final Color stripe;

	/**
	 * @param centered number of leading columns shown centred
	 * @param stripe   background of the odd rows
	 */
	public StyledCellRenderer(final int centered, final Color stripe) {
		this.centered = centered;
		this.stripe = stripe;
	}

	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		fontMetrics = getFontMetrics(table.getFont());
		setHorizontalAlignment(column < this.centered ? SwingConstants.CENTER : SwingConstants.LEADING);
		setEnabled(table.isEnabled());
		if (!isSelected) {
			setBackground(row % 2 == 1 && table.isEnabled() ? this.stripe : table.getBackground());
		}
		return this;
	}
}
