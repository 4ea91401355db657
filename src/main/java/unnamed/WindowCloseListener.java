/*
 * On a window-close request, sets the frame's selectedIndex to -1 and then runs saveAndClose to
 * save settings and dispose.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
	private BookmarkTreeFrame owner;
	
	WindowCloseListener(BookmarkTreeFrame boss) {
		owner = boss;
	}
	
	public final void windowClosing(WindowEvent e) {
		owner.selectedIndex = -1;
		owner.saveAndClose();
	}
}
