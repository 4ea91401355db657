/*
 * Runnable that can run on any thread: running it queues IndexSyncRunnable on the event thread,
 * which selects value in combo.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public final class IndexSyncTask implements Runnable {

	long value;
	JComboBox combo;

	public IndexSyncTask(long value, JComboBox combo) {
		this.value = value;
		this.combo = combo;
	}

	@Override
	public final void run() {
		SwingUtilities.invokeLater(new IndexSyncRunnable(this));
	}
}
