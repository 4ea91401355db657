package unnamed;

import javax.swing.JPanel;

/**
 * The panel the wizard pages are built on.
 */
abstract class PanelBase extends JPanel {
}
