/*
 * Handles the enable check box on UpstreamProxyPage: it first enables or greys out the host and
 * port fields, then reruns validation so the wizard buttons follow.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxyToggleListener implements ActionListener
{
	private UpstreamProxyPage panel;



	ProxyToggleListener(final UpstreamProxyPage panel)
	{
		this.panel = panel;
	}



	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		this.panel.updateFieldStates();
		this.panel.onChanged();
	}
}
