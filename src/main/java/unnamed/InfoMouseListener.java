package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the help text of the component under the mouse in the frame's info pane.
 */
final class InfoMouseListener extends MouseAdapter {
    private final SetupFrame owner;

    InfoMouseListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseEntered(final MouseEvent e) {
        this.owner.updateHelp(e.getComponent());
    }
}
