package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a known Cache-Archive folder; folders that surf sets use are shown in bold.
 */
public final class FileListRenderer extends DefaultListCellRenderer {

	@Override
	public final Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setFont(list.getFont().deriveFont(((FileListEntry) value).selected ? Font.BOLD : Font.PLAIN));
		return this;
	}
}
