/*
 * Item listener holding a value and a combo. Each item change queues IndexSyncItemRunnable on the
 * event thread, which selects that value in the combo.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

final class IndexSyncListener implements ItemListener {

	long value;
	JComboBox combo;

	IndexSyncListener(long value, JComboBox combo) {
		this.value = value;
		this.combo = combo;
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		SwingUtilities.invokeLater(new IndexSyncItemRunnable(this));
	}
}
