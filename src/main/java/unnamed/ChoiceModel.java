package unnamed;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo model over a fixed array of entries (choice entries or interval values; null entries are
 * separators: given null, the model keeps its selection). The first constructor argument is the
 * value to select: the choice entry with that value, or the first entry when no choice entry has it.
 */
public final class ChoiceModel extends AbstractListModel implements ComboBoxModel {

    private final Object[] items;
    private Object selected;

    public ChoiceModel(final int value, final Object[] items) {
        this.items = items;
        this.selected = items.length > 0 ? items[0] : null;
        selectValue(value);
    }

    @Override
    public int getSize() {
        return this.items.length;
    }

    @Override
    public Object getElementAt(final int index) {
        return this.items[index];
    }

    @Override
    public Object getSelectedItem() {
        return this.selected;
    }

    @Override
    public void setSelectedItem(final Object item) {
        if (item != null && this.selected != item) {
            this.selected = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    /** Index of the entry equal to the given one (same value), or -1. */
    public int indexOf(final Object item) {
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != null && this.items[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the choice entry with the given value; nothing changes when there is none. */
    public void selectValue(final int value) {
        for (final Object item : this.items) {
            if (item instanceof ChoiceOption && ((ChoiceOption) item).hasValue(value)) {
                setSelectedItem(item);
                return;
            }
        }
    }
}
