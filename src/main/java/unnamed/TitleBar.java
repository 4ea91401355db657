/*
 * Title strip that paints a background and one line of bold black text. setText stores the text
 * and repaints, and the public showTopLine field adds a line along the top edge. At 24 bits per
 * pixel or more the background is a diagonal gradient; otherwise it is flat gray with black and
 * gray lines.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Component that displays the title row
 */
public final class TitleBar extends JComponent
{
    private Font titleFont = new Font("Hevetica", Font.BOLD, 16);
    private String text;
    /**
     * Read only in paintComponent, so a change appears after the next repaint.
     */
    public boolean showTopLine = false;  // do we need top line on this page
    private boolean trueColor; //True color on this system?

    TitleBar() {
        setPreferredSize(new Dimension(200,40));
        trueColor = (getToolkit().getColorModel().getPixelSize()>=24);
    }

    public final void setText(String text) {
        this.text = text;
        repaint();
    }

    @Override
    public final void paintComponent(Graphics g) {
        int right = (int)super.getWidth();
        Graphics2D g2 = (Graphics2D) g;

        //Render gradient background or plain color if we have low color depth
        if (trueColor) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The gradient runs from white at the lower left to beige at the upper right over a
            // fixed height of 40 pixels.
            g2.setPaint(new GradientPaint(0,40,Color.WHITE,right,0,new Color(236,233,216)));
            g2.fillRect(0,0,right,40);

            //Split line
            if (showTopLine) {
                // drawLine uses the current gradient paint, so the top line fades from black to
                // darker beige.
                g2.setPaint(new GradientPaint(0,0,new Color(0,0,0),right,0,new Color(236,233,216).darker()));
                g.drawLine(0, 0, right, 0);
            }
            g2.setPaint(new GradientPaint(0,0,new Color(236,233,216),right,0,new Color(236,233,216).darker()));
            g.drawLine(0, 38, right, 38);
            g.setColor(Color.WHITE);
            g.drawLine(0, 39, right, 39);
        } else {
            g.setColor(new Color(204, 204, 204));
            g.fillRect(0, 0, right, 40);
            if (showTopLine) {
                g.setColor(Color.BLACK);
                g.drawLine(0, 0, right, 0);
            }
            g.setColor(Color.GRAY);
            g.drawLine(0, 38, right, 38);
            g.setColor(Color.WHITE);
            g.drawLine(0, 39, right, 39);
        }

        // Draw text
        if (text != null) {
            // With no text, only the background and lines are painted.
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(titleFont);
            g.setColor(Color.BLACK);
            g.drawString(text, 10, 25);
        }

    }
}
