package unnamed;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A toggle button in the flat look of the main window (see FlatToggleButtonUI).
 */
final class FlatToggleButton extends JToggleButton {

	FlatToggleButton(final ImageIcon icon, final boolean selected) {
		super(icon, selected);
		setFocusPainted(false);
	}

	FlatToggleButton(final Action action) {
		super(action);
		setFocusPainted(false);
	}
}
