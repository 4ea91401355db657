package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Wraps a combo's renderer: the list shows the tooltip of the choice entry under selection.
 */
final class TooltipRenderer implements ListCellRenderer {

	private final ListCellRenderer delegate;

	TooltipRenderer(final ListCellRenderer delegate) {
		this.delegate = delegate;
	}

	@Override
	public final Component getListCellRendererComponent(final JList list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus) {
		if (isSelected && value != null) {
			list.setToolTipText(Messages.translate(((ChoiceItem) value).label));
		}
		return this.delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
