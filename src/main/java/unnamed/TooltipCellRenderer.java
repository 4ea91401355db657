/*
 * Wraps another list cell renderer. When a row is selected, it sets the list's tooltip to a
 * message chosen by the row, then passes all arguments unchanged to the wrapped renderer.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

final class TooltipCellRenderer implements ListCellRenderer {

	private ListCellRenderer delegate;

	public TooltipCellRenderer(ListCellRenderer delegate) {
		this.delegate = delegate;
	}

	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The values must be Integers, because any other type fails this cast.
		Integer number = (Integer) value;
		boolean hasFocus = cellHasFocus;
		boolean selected = isSelected;
		int row = index;
		Integer item = number;
		JList target = list;
		TooltipCellRenderer renderer = this;
		// Only the selected row sets the tooltip. As in the combo itself, rows past 1 are
		// formatted with the value.
		if (selected) {
			String tooltip;
			switch (row) {
				case 0:
					tooltip = Messages.get(0x41C);
					break;
				case 1:
					tooltip = Messages.get(0x41A);
					break;
				default:
					// Example: a selected row 3 that holds 15 passes "15" as the message argument.
					tooltip = Messages.get(0x418, String.valueOf(item));
			}

			target.setToolTipText(tooltip);
		}

		// Rows that are not selected leave the list's previous tooltip in place.
		return renderer.delegate.getListCellRendererComponent(target, item, row, selected, hasFocus);
	}
}
