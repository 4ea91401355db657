/*
 * Non-editable combo over a ComboModel of int values. Its tooltip follows the selection, and its
 * renderer is wrapped in TooltipCellRenderer to give per-row tooltips.
 */
package unnamed;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public final class TooltipComboBox extends JComboBox {

	public TooltipComboBox(int[] values) {
		super(new ComboModel(values, 0));
		setRenderer(new TooltipCellRenderer(getRenderer()));
		setSize(10, 10);
		// The drop-down shows every value without scrolling.
		setMaximumRowCount(values.length);
		setEditable(false);
		setOpaque(false);
		setToolTipText("");
	}

	@Override
	public final void setSelectedItem(Object item) {
		String tooltip;
		super.setSelectedItem(item);
		// Clearing the selection with null also clears the tooltip.
		if (item == null) {
			tooltip = "";
		} else {
			ComboBoxModel model = getModel();
			// The message is chosen by position: one for the first element, one for the second,
			// and one formatted with the item for any other.
			if (item.equals(model.getElementAt(0))) {
				tooltip = Messages.get(0x41C);
			} else if (item.equals(model.getElementAt(1)))
				tooltip = Messages.get(0x41A);
			else {
				tooltip = Messages.get(0x418, item);
			}
		}
		setToolTipText(tooltip);
	}
}
