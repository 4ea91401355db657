/*
 * Selects the finish option of its ResultPanel when any link in the message pane is activated,
 * which routes the panel to page 16; hover events are ignored.
 */
package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkSelector implements HyperlinkListener {

    private ResultPanel panel;

    HyperlinkSelector(ResultPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            this.panel.finishOption.setSelected(true);
        }
    }
}
