package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Skip: the links found next are shown in the link chooser, whatever the set's link mode.
 */
final class SkipListener implements ActionListener {
    private final SiteDownloader owner;

    SkipListener(final SiteDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.owner.skipPending = true;
        SiteDownloader.setButtonEnabled(this.owner.skipButton, false);
    }
}
