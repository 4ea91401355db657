/*
 * Answers an action by queuing a StartIndexTask on the Swing event thread; the task reads the
 * frame from this listener's field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Starts the indexing on the event dispatch thread.
 */
final class StartIndexListener implements ActionListener {
	StartIndexListener(Indexer frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(new StartIndexTask(this));
	}

	final Indexer frame;
}
