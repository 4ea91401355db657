package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * Flat look of the toggle buttons: no face; a selected or pressed button is shaded, and a frame
 * shows under the mouse. One instance serves all of them.
 */
final class FlatToggleButtonUI extends BasicToggleButtonUI {

	private static final Color SHADE = new Color(0, 0, 0, 32);

	@Override
	public final void paint(final Graphics g, final JComponent c) {
		final AbstractButton button = (AbstractButton) c;
		final ButtonModel model = button.getModel();
		if (model.isSelected() || model.isPressed()) {
			g.setColor(FlatToggleButtonUI.SHADE);
			g.fillRect(0, 0, c.getWidth(), c.getHeight());
		}
		if (model.isRollover() && button.isEnabled()) {
			g.setColor(Color.GRAY);
			g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
		}
		super.paint(g, c);
	}

	@Override
	protected final void paintButtonPressed(final Graphics g, final AbstractButton b) {
		// shaded in paint
	}
}
