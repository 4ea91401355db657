package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * The frame of the header label above a list: a line around it and a little room for the text.
 */
public final class LabelBorder implements Border {

	@Override
	public final void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
		g.setColor(Color.GRAY);
		g.drawRect(x, y, width - 1, height - 1);
	}

	@Override
	public final Insets getBorderInsets(final Component c) {
		return new Insets(2, 4, 2, 4);
	}

	@Override
	public final boolean isBorderOpaque() {
		return false;
	}
}
