package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class WindowVisibilityListener implements ItemListener {

	@Override
	public final void itemStateChanged(ItemEvent event) {
		// An iconified frame (state bit 1) counts as not visible.
		boolean visible;
		if ((visible = TrayBase.mainFrame.frame.isVisible()) && (TrayBase.mainFrame.frame.getExtendedState() & 1) > 0) {
			visible = false;
		}

		// Toggles: a hidden or iconified frame is shown, and a visible one is hidden. The item's
		// own state is ignored.
		TrayBase.mainFrame.setWindowVisible(!visible);
	}
}
