/*
 * Mouse listener for the tree that selects the row under the pointer and shows the given popup
 * menu there when the event is a popup trigger.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class PopupMouseListener extends MouseAdapter {
	private JPopupMenu popupMenu;
	private BookmarkTreeFrame owner;
	
	PopupMouseListener(BookmarkTreeFrame boss, JPopupMenu menu) {
		owner = boss;
		popupMenu = menu;
	}
	
	/**
	 * Both press and release are checked because platforms raise the popup trigger on different
	 * ones.
	 */
	public final void mousePressed(MouseEvent event) {
		showPopup(event);
	}
	
	public final void mouseReleased(MouseEvent event) {
		showPopup(event);
	}
	
	private void showPopup(MouseEvent event) {
		if(event.isPopupTrigger()) {
			int row = owner.tree.getRowForLocation(event.getPoint().x,  event.getPoint().y);
			if(row == -1)
				row = owner.tree.getRowCount();
			// Selects the row before showing the menu so that menu actions work on the clicked
			// row.
			owner.tree.setSelectionRow(row);
			popupMenu.show(owner.tree, event.getX(), event.getY());
		}
	}
}
