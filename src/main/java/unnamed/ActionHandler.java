package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Action listener that either closes the controller or advances its page navigator.
 */
final class ActionHandler implements ActionListener {

    private MainWindow2 controller;

    ActionHandler(MainWindow2 controller) { this.controller = controller; }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
	public final void actionPerformed(ActionEvent event) {
    	int pageId;
        // Next page id 1 closes the controller's window; any id of -1 or above is passed to
        // advance, and lower ids do nothing.
        if ((pageId = controller.currentPage.getNextPageId()) == 1) {
        	controller.close(controller.frame instanceof JFrame);
        } else if (pageId > -2){
        	controller.controller.advance(pageId);
        }
    }
}
