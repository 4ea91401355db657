package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards a single click to the run button.
 */
final class ClickForwarder extends MouseAdapter {

    private MainWindow2 controller;

    ClickForwarder(MainWindow2 controller) { this.controller = controller; }

    /* (non-Javadoc)
     * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
	public final void mouseClicked(MouseEvent event) {
        // Only single clicks press the run button, so the second event of a double click, with
        // count 2, is ignored.
        if (event.getClickCount() == 1) {
            controller.runButton.doClick();
        }
    }
}
