package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon of the prefetch reset button: one bar per link level the current surf set prefetches (up to
 * three), filled while downloads are queued.
 */
final class ResetIcon implements Icon {

	@Override
	public final void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		final Profile profile = Config2.instance.host2;
		final int levels = profile == null ? 0 : Math.min(3, profile.socksMode);
		final boolean busy = !TaskQueue.instance.tasks.isEmpty() || TaskQueue.instance.activeCount > 0;
		g.setColor(c != null && !c.isEnabled() ? Color.LIGHT_GRAY : Color.DARK_GRAY);
		g.drawRect(x, y, 15, 15);
		for (int i = 0; i < levels; i++) {
			final int top = y + 11 - 4 * i;
			if (busy) {
				g.fillRect(x + 3, top, 10, 2);
			}
			else {
				g.drawRect(x + 3, top, 9, 1);
			}
		}
	}

	@Override
	public final int getIconWidth() {
		return 16;
	}

	@Override
	public final int getIconHeight() {
		return 16;
	}
}
