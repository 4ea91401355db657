/*
 * Borderless window centered on the screen that shows a drawn logo, the word WebAssistant and a
 * growing progress bar. Its width comes from the rendered label width, and each tick() adds one to
 * progress and repaints. All drawing goes to an offscreen image that the first paint builds; later
 * paints only extend the bar in that image and copy the image to the screen. close() disposes both
 * the window and its owner frame.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.Window;

public final class MainWindow extends Window implements AppWindow {

	private static final Color barColor = new Color(0x99, 0x00, 0x00);
	private static final Font labelFont = new Font("Hevetica", 0, 15);
	private int progress;
	private static final Stroke barStroke = new BasicStroke(2, 0, 2);
	/**
	 * Bar pixels per tick: textWidth divided by 15 in integer division, so 15 ticks cover about
	 * the label-plus-padding width.
	 */
	private float pixelsPerUnit;
	private int textWidth;
	private int windowWidth = 130;
	private Image buffer;
	private Graphics2D bufferGraphics;

	public MainWindow() {
		// An AWT Window needs an owner, so a new Frame that is never shown serves as the owner.
		super(new Frame("MM3-WebAssistant"));
		try {
			// If measuring the label fails, a fixed width of 76 pixels is used instead.
			textWidth = getFontMetrics(labelFont).stringWidth("WebAssistant");
		} catch (Exception e) {
			textWidth = 76;
		}
		// Example: a 76-pixel label gives textWidth 108 and a window width of 128. Then 108 / 15
		// gives 7 pixels per tick.
		textWidth += 32;
		windowWidth = 20 + textWidth;
		pixelsPerUnit = (float) (textWidth / 15);
		setSize(windowWidth, 50);
		Dimension screenSize = getToolkit().getScreenSize();
		// Half of the 50-pixel height is 25. A negative position, which a screen smaller than the
		// window produces, is clamped to 0.
		int x = screenSize.width / 2 - windowWidth / 2;
		int y = screenSize.height / 2 - 25;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		setLocation(x, y);

	}

	@Override
	public final void close() {
		dispose();
		// The hidden owner frame too, or it keeps the process alive when no window is left.
		getOwner().dispose();
	}

	@Override
	public final void tick() {
		progress++;
		repaint();
	}

	@Override
	public final void update(Graphics graphics) {
		paint(graphics);
	}

	@Override
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		// On the first paint only, the offscreen buffer is built with the background, two M
		// shapes, extra strokes, the label and the bar stroke.
		if (buffer == null) {
			graphics.setColor(barColor);
			graphics.fillRect(0, 0, windowWidth, 50);
			buffer = createImage(windowWidth, 50);
			bufferGraphics = (Graphics2D) buffer.getGraphics();
			bufferGraphics.setColor(barColor);
			bufferGraphics.fillRect(0, 0, windowWidth, 50);
			bufferGraphics.setColor(Color.WHITE);
			drawLogo(bufferGraphics, 10);
			drawLogo(bufferGraphics, 22);
			Graphics g;
			(g = bufferGraphics).drawLine(26, 10, 32, 10);
			g.drawLine(26, 11, 32, 11);
			g.drawLine(29, 10, 29, 21);
			g.drawLine(30, 10, 30, 21);
			g.drawLine(31, 10, 31, 31);
			g.drawLine(32, 10, 32, 31);
			g.drawLine(24, 20, 32, 20);
			g.drawLine(24, 21, 32, 21);
			g.drawLine(24, 30, 32, 30);
			g.drawLine(24, 31, 32, 31);
			bufferGraphics.setFont(labelFont);
			bufferGraphics.drawString("WebAssistant", 42, 31);
			// The stroke is set last, so only the progress bar is drawn with the 2-pixel stroke.
			bufferGraphics.setStroke(barStroke);
		}

		if (bufferGraphics != null) {
			// The bar starts at x 10. At 7 pixels per tick, progress 5 draws to x 45, and earlier
			// segments stay in the buffer.
			int barLength = (int) (pixelsPerUnit * (float) progress);
			bufferGraphics.drawLine(10, 39, 10 + barLength, 39);
			graphics.drawImage(buffer, 0, 0, this);
		}
	}

	// Draws one "M" glyph of the logo starting at the given top row.
	private static void drawLogo(Graphics graphics, int top) {
		// Columns 12-13 and 16-17 stop 3 pixels down, and the other columns run 9 pixels down.
		int shortBottom = top + 3;
		int longBottom = top + 9;
		graphics.drawLine(10, top, 10, longBottom);
		graphics.drawLine(11, top, 11, longBottom);
		graphics.drawLine(12, top, 12, shortBottom);
		graphics.drawLine(13, top, 13, shortBottom);
		graphics.drawLine(14, top, 14, longBottom);
		graphics.drawLine(15, top, 15, longBottom);
		graphics.drawLine(16, top, 16, shortBottom);
		graphics.drawLine(17, top, 17, shortBottom);
		graphics.drawLine(18, top, 18, longBottom);
		graphics.drawLine(19, top, 19, longBottom);
		graphics.drawLine(20, top, 20, longBottom);
		graphics.drawLine(21, top, 21, longBottom);

	}
}
