package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Switches the editor to the set chosen in the list; the set shown so far is saved first.
 */
final class SetSelectionListener implements ListSelectionListener {
    private final SetupFrame owner;

    SetSelectionListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void valueChanged(final ListSelectionEvent e) {
        final SurfSettings selected = (SurfSettings) this.owner.profileList.getSelectedValue();
        if (e.getValueIsAdjusting() || !this.owner.initialized || selected == null || selected == this.owner.currentEntry) {
            return;
        }
        if (this.owner.currentEntry != null) {
            this.owner.saveFields();
            this.owner.getCodec().save(this.owner.currentEntry);
        }
        this.owner.currentEntry = selected;
        this.owner.initialized = false;
        this.owner.loadFields();
        this.owner.initialized = true;
    }
}
