package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens a link of the link chooser's info text in the browser.
 */
final class LinkListener implements HyperlinkListener {

    @Override
    public final void hyperlinkUpdate(final HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            Config2.instance.open(e.getDescription());
        }
    }
}
