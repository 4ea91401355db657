/*
 * Paints a one-pixel black line along the top edge and a two-pixel band at the bottom, a
 * shadow-coloured line above a white one. The insets reserve exactly those pixels: 1 at the top
 * and 2 at the bottom.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/** This is a border that draws a dark line at the top and a shadow under the bottom. */
public final class TopShadowBorder extends AbstractBorder
{
    private static final Color shadowColor = new Color(0x808080);


    @Override
    public final void paintBorder (final Component component,
                                   final Graphics g,
                                   final int x,
                                   final int y,
                                   final int width,
                                   final int height)
    {
        // Restored at the end so later painting on the same Graphics keeps its colour.
        final Color oldColor = g.getColor();

        g.setColor(Color.BLACK);
        g.drawLine(x, y, x + width-1, y);

        g.setColor(shadowColor);
        // With y 0 and height 20, the three lines fall on rows 0, 18 and 19.
        g.drawLine(x, y + height - 2, x + width-1, y + height - 2);

        g.setColor(Color.WHITE);
        g.drawLine(x, y + height - 1, x + width-1, y + height - 1);

        g.setColor(oldColor);
    }


    @Override
    public final Insets getBorderInsets(Component c)
    {
        return new Insets(1, 0, 2, 0);
    }


    @Override
    public final Insets getBorderInsets(Component c, Insets insets)
    {
        insets.top    = 1;
        insets.left   = 0;
        insets.bottom = 2;
        insets.right  = 0;
        return insets;
    }
}
