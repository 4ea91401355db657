/*
 * Selects the entry in the listener's combo that matches a DateValue of the listener's value and
 * 0, then repaints the combo.
 */
package unnamed;

final class IndexSyncItemRunnable implements Runnable {

	private IndexSyncListener listener;

	IndexSyncItemRunnable(IndexSyncListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.combo.setSelectedIndex(((ChoiceModel) listener.combo.getModel()).indexOf(new DateValue(listener.value, 0)));
		listener.combo.repaint();
	}
}
