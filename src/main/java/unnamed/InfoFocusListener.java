package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Shows the help text of the focused component in the frame's info pane.
 */
final class InfoFocusListener extends FocusAdapter {
    private final SetupFrame owner;

    InfoFocusListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void focusGained(final FocusEvent e) {
        this.owner.updateHelp(e.getComponent());
    }
}
