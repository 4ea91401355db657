/*
 * Header strip that paints a status line at the left and a brand mark at the right. setStatus
 * stores a state and text, copies the text into the accessible description and repaints.
 * paintComponent draws a gradient background at 24 bits per pixel or more and a flat gray one
 * otherwise. It then draws the status text in black for state -1 and red for other states,
 * followed by the right-aligned brand mark.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Component that displays status and the brand logo
 */
public final class BrandBar extends JPanel
{
    /**
     * -1 is the normal state; any other value paints the status text in red.
     */
    private int state = -1;
    private String text;
    private static final Color brandColor = new Color(153,0,0);
    private Font titleFont = new Font("Hevetica", Font.BOLD, 16);
    private Font brandFont = new Font("Hevetica", 0, 15);
    private boolean trueColor; //True color on this system?

    BrandBar() {
        setPreferredSize(new Dimension(200, 40));
        // Colour depth is read once here, so the background style is fixed for this instance.
        trueColor = (getToolkit().getColorModel().getPixelSize()>=24);
    }

    public final void setStatus(int state, String text) {
        this.state = state;
        this.text = text;
        getAccessibleContext().setAccessibleDescription(text);
        repaint();
    }

    @Override
    public final void paintComponent(Graphics g) {
        int right = (int)super.getWidth();
        Graphics2D g2 = (Graphics2D) g;

        //Render gradient background or plain color if we have low color depth
        if (trueColor) {
            g2.setPaint(new GradientPaint(0,40,Color.WHITE,right,0,new Color(236,233,216)));
            g2.fillRect(0,0,right,40);

            //Split line
            g2.setPaint(new GradientPaint(0,0,new Color(236,233,216),right,0,new Color(236,233,216).darker()));

            // drawLine uses the gradient paint set above, so this line fades from beige to a
            // darker beige.
            g.drawLine(0, 38, right, 38);
            g.setColor(Color.WHITE);
            g.drawLine(0, 39, right, 39);
        } else {
            g.setColor(new Color(204, 204, 204));
            g.fillRect(0, 0, right, 40);
            g.setColor(Color.GRAY);
            g.drawLine(0, 38, right, 38);
            g.setColor(Color.WHITE);
            g.drawLine(0, 39, right, 39);
        }

        // Draw text

        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

         //Width of text so far
        int consumedWidth = 0;

         // Draw status text
        if (text != null) {
            g.setFont(titleFont);

            g.setColor(state == -1 ? Color.BLACK : Color.RED);
            g.drawString(text, 10, 25);

            // The status text starts at x 10, so its right edge is 10 plus its width.
            consumedWidth += 10 + g.getFontMetrics(titleFont).stringWidth(text);
        }

        // find out where the branding info starts (it should end at right margin)
        int brandStart = right-47 - g.getFontMetrics(brandFont).stringWidth("WebAssistant");
        // For example, a width of 400 and a name width of 90 give a start of 263. If the status
        // text already reaches past that point, the brand block starts right after the text
        // instead.
        if (brandStart<consumedWidth)
            brandStart = consumedWidth;

        // draw the logo
        g.setColor(brandColor);
        drawLogo(g, brandStart+10, 10);
        drawLogo(g, brandStart+10, 22);

        // draw the remaining logo strokes
        int t = brandStart+24;
        // Paired lines one pixel apart form two-pixel-wide bars.
        g.drawLine(t+2,  10,  t+8,  10);
        g.drawLine(t+2,  11,  t+8,  11);
        g.drawLine(t+5,  10,  t+5,  21);
        g.drawLine(t+6,  10,  t+6,  21);
        g.drawLine(t+7,  10,  t+7,  31);
        g.drawLine(t+8,  10,  t+8,  31);
        g.drawLine(t,    20,  t+8,  20);
        g.drawLine(t,    21,  t+8,  21);
        g.drawLine(t,    30,  t+8,  30);
        g.drawLine(t,    31,  t+8,  31);

        // draw the name info
        g.setFont(brandFont);
        g.drawString("WebAssistant", brandStart+37, 31);

    }


    /**
     * Draws twelve vertical lines at consecutive x values starting from l, all beginning at t,
     * with lengths 9,9,3,3,9,9,3,3,9,9,9,9. Because l++ is evaluated after the first argument,
     * both ends of each line share the same x.
     */
    private static void drawLogo(Graphics g, int l, int t) {
        g.drawLine(l,   t,   l++, t+9);
        g.drawLine(l,   t,   l++, t+9);
        g.drawLine(l,   t,   l++, t+3);
        g.drawLine(l,   t,   l++, t+3);
        g.drawLine(l,   t,   l++, t+9);
        g.drawLine(l,   t,   l++, t+9);
        g.drawLine(l,   t,   l++, t+3);
        g.drawLine(l,   t,   l++, t+3);
        g.drawLine(l,   t,   l++, t+9);
        g.drawLine(l,   t,   l++, t+9);
        g.drawLine(l,   t,   l++, t+9);
        g.drawLine(l,   t,   l,   t+9);
    }
}
