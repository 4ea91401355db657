package unnamed;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The button bar at the bottom of the set editor, set off by a line above it.
 */
final class ButtonBarPanel extends JPanel {

    ButtonBarPanel(final LayoutManager layout) {
        super(layout);
        this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
    }
}
