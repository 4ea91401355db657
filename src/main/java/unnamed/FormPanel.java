package unnamed;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel laid out by the given layout, such as the wizard's button row.
 */
final class FormPanel extends JPanel {

	FormPanel(final LayoutManager layout) {
		super(layout);
	}
}
