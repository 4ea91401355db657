package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;

/**
 * Shows the status help of a combo while the mouse is over its arrow button.
 */
final class ComboMouseListener extends MouseAdapter {

	private final MainFrame owner;

	private final JComboBox combo;

	ComboMouseListener(final MainFrame owner, final JComboBox combo) {
		this.owner = owner;
		this.combo = combo;
	}

	@Override
	public final void mouseEntered(final MouseEvent event) {
		this.owner.updateStatusHelp(this.combo);
	}

	@Override
	public final void mouseExited(final MouseEvent event) {
		this.owner.mouseExited(event);
	}
}
