package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The content panel of the link chooser.
 */
final class WrapPanel extends JPanel {

    WrapPanel() {
        super(new BorderLayout());
    }
}
