package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the set editor saves the current set and the window state.
 */
final class FrameWindowListener extends WindowAdapter {
    private final SetupFrame owner;

    FrameWindowListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void windowClosing(final WindowEvent e) {
        this.owner.close();
    }
}
