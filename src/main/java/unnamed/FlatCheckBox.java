package unnamed;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * The surf-mode switch of the main window: a toggle button that shows its state by its icons.
 */
final class FlatCheckBox extends JToggleButton {

	FlatCheckBox(final Action action) {
		super(action);
		setFocusPainted(false);
	}
}
