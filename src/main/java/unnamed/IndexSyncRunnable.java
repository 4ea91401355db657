/*
 * Does the same selection as IndexSyncItemRunnable, but reads the value and the combo from an
 * IndexSyncTask.
 */
package unnamed;

final class IndexSyncRunnable implements Runnable {

	private IndexSyncTask task;

	IndexSyncRunnable(IndexSyncTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.combo.setSelectedIndex(((ChoiceModel) task.combo.getModel()).indexOf(new DateValue(task.value, 0)));
		task.combo.repaint();
	}
}
