package unnamed;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Read-only HTML text of a wizard page, drawn on the page's background. An activated link that
 * holds a URL opens in the browser; other links (such as the buy link of the licence page) are
 * left to the page's own listener.
 */
final class HelpPane extends JEditorPane implements HyperlinkListener {

	HelpPane() {
		this(-1);
	}

	/**
	 * @param descriptionId text id of the accessible description; negative ids set none
	 */
	HelpPane(final int descriptionId) {
		super("text/html", "");
		this.setEditable(false);
		this.setOpaque(false);
		if (descriptionId >= 0) {
			this.getAccessibleContext().setAccessibleDescription(Messages.get(descriptionId));
		}
		this.addHyperlinkListener(this);
	}

	@Override
	public final void hyperlinkUpdate(final HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
			MainWindow2.runLater(e.getURL().toString());
		}
	}
}
