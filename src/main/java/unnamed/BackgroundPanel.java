package unnamed;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The white ground of the tabs when the native look is off.
 */
final class BackgroundPanel extends JPanel {

    BackgroundPanel(final LayoutManager layout) {
        super(layout);
        this.setBackground(Color.WHITE);
    }
}
