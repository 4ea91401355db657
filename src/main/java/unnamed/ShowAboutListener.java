/*
 * Answers an action by queuing a ShowAboutDialogTask on the Swing event thread instead of opening
 * the dialog directly.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Shows the about dialog.
 */
final class ShowAboutListener implements ActionListener {
	public final void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(new ShowAboutDialogTask());
	}
}
