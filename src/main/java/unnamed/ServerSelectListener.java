/*
 * Item listener that, on any state change of its item, queues selection of its profile in the
 * shared main frame on the event thread.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

final class ServerSelectListener implements ItemListener {

	Profile entry;

	ServerSelectListener(Profile entry) {
		this.entry = entry;
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		SwingUtilities.invokeLater(new ServerSelectRunnable(this));
	}
}
