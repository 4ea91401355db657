package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the proxy's settings page of the chosen surf set in the browser.
 */
final class BrowseActionListener implements ActionListener {
    private final SetupFrame owner;

    BrowseActionListener(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final StringBuilder sb = new StringBuilder(80);
        SetupFrame.config.appendRoot(sb);
        sb.append("/config?surfSet=").append(java.net.URLEncoder.encode(this.owner.setCombo.getSelectedItem().toString(), java.nio.charset.StandardCharsets.UTF_8));
        SetupFrame.config.open(sb.toString());
    }
}
