/*
 * On any action, asks the shared main frame to save its state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitListener implements ActionListener {

	@Override
	public final void actionPerformed(ActionEvent event) {
		TrayBase.mainFrame.saveState();
	}
}
