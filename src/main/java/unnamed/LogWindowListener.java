package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the log window stops a run that is still going and keeps the window's bounds.
 */
final class LogWindowListener extends WindowAdapter {
    private final SiteDownloader owner;

    LogWindowListener(final SiteDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void windowClosing(final WindowEvent e) {
        if (this.owner.state == 1) {
            this.owner.state = 3;
        }
        this.owner.app.profile.frameReport.setBounds(this.owner.frame.getBounds());
        this.owner.frame.dispose();
    }
}
