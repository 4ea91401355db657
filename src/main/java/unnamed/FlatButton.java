package unnamed;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button without a face: its border shows only under the mouse, with the focus or pressed.
 */
final class FlatButton extends JButton {

	FlatButton(final Icon icon, final byte style) {
		this(icon, 2, style);
	}

	/** gap: the space around the icon in pixels. */
	FlatButton(final Icon icon, final int gap, final byte style) {
		super(icon);
		flat(this, gap);
	}

	FlatButton(final Action action) {
		super(action);
		flat(this, 2);
	}

	private static void flat(final JButton button, final int gap) {
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.setMargin(new Insets(gap, gap, gap, gap));
	}

	@Override
	protected final void paintBorder(final Graphics g) {
		if (getModel().isRollover() || getModel().isPressed() || hasFocus()) {
			super.paintBorder(g);
		}
	}
}
