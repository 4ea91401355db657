package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The sets of an editor, sorted by name without regard to case.
 */
final class SettingsListModel extends AbstractListModel {
    private final List<SurfSettings> sets = new ArrayList<>();

    final int indexOfName(final String name) {
        for (int i = this.sets.size(); i-- > 0;) {
            if (this.sets.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the set in its place by name; a set of the same name is replaced.
     */
    final void addSettings(final SurfSettings settings) {
        final int old = this.indexOfName(settings.name);
        if (old != -1) {
            this.sets.set(old, settings);
            this.fireContentsChanged(this, old, old);
            return;
        }
        int i = 0;
        while (i < this.sets.size() && this.sets.get(i).name.compareToIgnoreCase(settings.name) < 0) {
            ++i;
        }
        this.sets.add(i, settings);
        this.fireIntervalAdded(this, i, i);
    }

    final void removeSettings(final int index) {
        this.sets.remove(index);
        this.fireIntervalRemoved(this, index, index);
    }

    final SurfSettings getSettings(final int index) {
        return this.sets.get(index);
    }

    @Override
    public final int getSize() {
        return this.sets.size();
    }

    @Override
    public final Object getElementAt(final int index) {
        return this.sets.get(index);
    }
}
