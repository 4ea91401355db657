package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The help button of the link chooser: opens the help on the filter rules.
 */
final class SettingsListener implements ActionListener {
    private final SiteDownloader run;

    SettingsListener(final BookmarkTreeFrame owner, final SiteDownloader run) {
        this.run = run;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.run.app.openHelp(LocalizedLabels.ruleHelpTopics[SetupFrame.config.languageIndex]);
    }
}
