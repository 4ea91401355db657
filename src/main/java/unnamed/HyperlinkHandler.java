/*
 * Listens on the activation panel's link pane and, only for ACTIVATED events, tells the wizard
 * controller to go to page 6; other event types are ignored.
 */
package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkHandler implements HyperlinkListener
{
	private ActivationPanel panel;



	HyperlinkHandler(final ActivationPanel panel)
	{
		this.panel = panel;
	}



	@Override
	public final void hyperlinkUpdate(final HyperlinkEvent e)
	{
		final HyperlinkEvent.EventType type = e.getEventType();

		if (type == HyperlinkEvent.EventType.ACTIVATED)
			this.panel.wizard.controller.advance(6);
	}
}
