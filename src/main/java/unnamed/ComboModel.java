package unnamed;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo model over int values. It keeps the chosen value in value (also when the value is not
 * in the list, so loading and saving such a value keeps it) and its position in index (-1 when
 * the value is not in the list).
 */
public final class ComboModel extends AbstractListModel implements ComboBoxModel {

    private final int[] values;
    /** The chosen value. */
    public int value;
    /** Position of the chosen value in the list, or -1. */
    public int index = -1;

    public ComboModel(final int[] values, final int value) {
        this.values = values;
        setValue(value);
    }

    /** Chooses the given value. */
    public void setValue(final int value) {
        this.value = value;
        this.index = -1;
        for (int i = 0; i < this.values.length; i++) {
            if (this.values[i] == value) {
                this.index = i;
                break;
            }
        }
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public int getSize() {
        return this.values.length;
    }

    @Override
    public Object getElementAt(final int i) {
        return Integer.valueOf(this.values[i]);
    }

    @Override
    public Object getSelectedItem() {
        return this.index < 0 ? null : Integer.valueOf(this.values[this.index]);
    }

    @Override
    public void setSelectedItem(final Object item) {
        if (item instanceof Integer) {
            setValue(((Integer) item).intValue());
        }
    }
}
