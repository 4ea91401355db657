package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Leaving a tab takes over the values being edited there, so the other tabs see them.
 */
final class TabChangeListener implements ChangeListener {
    private final SetupFrame owner;

    TabChangeListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(final ChangeEvent e) {
        if (this.owner.initialized && this.owner.currentEntry != null) {
            this.owner.saveFields();
        }
    }
}
