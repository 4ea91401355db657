/*
 * Panel whose whole area is painted as a diagonal gradient from white to Colors.background, or as
 * a flat Colors.background fill on displays with fewer than 24 bits per pixel.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public final class GradientPanel extends JPanel {

	/**
	 * Decided once, when the panel is created, from the screen's color depth.
	 */
	private boolean gradientEnabled = getToolkit().getColorModel().getPixelSize() >= 24;

	public GradientPanel() {
		super(new BorderLayout());
	}

	public GradientPanel(LayoutManager layout) {
		super(layout);
	}

	@Override
	protected final void paintComponent(Graphics graphics) {
		int width = getWidth();
		int height = getHeight();
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (gradientEnabled) {
			// The gradient runs from white at the top-left corner to the background color at the
			// bottom-right corner.
			g2.setPaint(new GradientPaint(0.0F, 0.0F, Color.WHITE, (float) width, (float) height, Colors.background));
		} else {
			g2.setColor(Colors.background);
		}

		g2.fillRect(0, 0, width, height);
	}
}
