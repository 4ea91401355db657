package unnamed;

import javax.swing.AbstractListModel;

/**
 * A list model whose subclasses report changes by index range only.
 */
public abstract class ListModelBase extends AbstractListModel {

	protected final void fireIntervalAdded(final int first, final int last) {
		fireIntervalAdded(this, first, last);
	}

	protected final void fireIntervalRemoved(final int first, final int last) {
		fireIntervalRemoved(this, first, last);
	}

	protected final void fireContentsChanged(final int first, final int last) {
		fireContentsChanged(this, first, last);
	}
}
