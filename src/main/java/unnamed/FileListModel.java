package unnamed;

import java.util.Comparator;
import java.util.List;

/**
 * The known Cache-Archive folders that the surf set does not use (FileListEntry), kept sorted.
 */
public final class FileListModel extends ListModelBase {
	private final List items;
	private final Comparator comparator;

	public FileListModel(final List items, final Comparator comparator) {
		this.items = items;
		this.comparator = comparator;
	}

	/**
	 * Inserts an entry in order.
	 *
	 * @return its index, -1 when its folder is listed already
	 */
	public final int addEntry(final FileListEntry entry) {
		int index = 0;
		while (index < this.items.size()) {
			final int order = this.comparator.compare(this.items.get(index), entry);
			if (order == 0) {
				return -1;
			}
			if (order > 0) {
				break;
			}
			index++;
		}
		this.items.add(index, entry);
		fireIntervalAdded(index, index);
		return index;
	}

	public final void removeAt(final int index) {
		this.items.remove(index);
		fireIntervalRemoved(index, index);
	}

	public final void clear() {
		final int size = this.items.size();
		if (size > 0) {
			this.items.clear();
			fireIntervalRemoved(0, size - 1);
		}
	}

	public final List getItems() {
		return this.items;
	}

	@Override
	public final int getSize() {
		return this.items.size();
	}

	@Override
	public final Object getElementAt(final int index) {
		return this.items.get(index);
	}
}
