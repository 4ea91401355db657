package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The log window's first button: during a run it stops the run; after the run it shows the run's
 * report in the browser.
 */
final class RetryListener implements ActionListener {
    private final SiteDownloader owner;

    RetryListener(final SiteDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (this.owner.state == 1) {
            this.owner.state = 3;
            SiteDownloader.setButtonEnabled(this.owner.retryButton, false);
        }
        else if (this.owner.state == 4) {
            final StringBuilder sb = new StringBuilder(80);
            Config2.instance.appendRoot(sb);
            Config2.instance.open(sb.append(this.owner.source).append(this.owner.config.archiveName).toString());
        }
    }
}
