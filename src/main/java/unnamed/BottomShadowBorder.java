/*
 * Paints a two-pixel band along a component's bottom edge, a shadow-coloured line above a white
 * one, and reports insets that reserve exactly those two rows.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/** This is a border that draws a shadow under the bottom. */
public final class BottomShadowBorder extends AbstractBorder
{
    private static final Color shadowColor = new Color(0x808080);


    @Override
    public final void paintBorder(Component component, Graphics g,
                                  int x, int y, int width, int height)
    {
        // Saved here and restored at the end so later painting on the same Graphics keeps its
        // colour.
        Color oldColor = g.getColor();

        g.setColor(shadowColor);
        // For a border at y 0 with height 30, this line is row 28 and the white one row 29, the
        // two rows the bottom inset of 2 reserves.
        g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);

        g.setColor(Color.WHITE);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);

        g.setColor(oldColor);
    }


    @Override
    public final Insets getBorderInsets(Component c)
    {
        return new Insets(0, 0, 2, 0);
    }


    @Override
    public final Insets getBorderInsets(Component c, Insets insets)
    {
        insets.top    = 0;
        insets.left   = 0;
        insets.bottom = 2;
        insets.right  = 0;
        return insets;
    }
}
