package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The log window's box "follow the log": kept in the tool's window state.
 */
final class SkipToggleListener implements ActionListener {
    private final SiteDownloader owner;

    SkipToggleListener(final SiteDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.owner.app.profile.reportAutoScroll = this.owner.checkBox.isSelected();
    }
}
