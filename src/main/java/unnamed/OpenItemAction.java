/*
 * A popup menu action that finds the table which opened the menu, reads that table's selected item
 * and schedules OpenLinkTask to open the item's URL.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class OpenItemAction extends AbstractAction {
	final BookmarkTreeFrame owner;
	
	OpenItemAction(BookmarkTreeFrame boss, String label) {
		super(label);
		owner = boss;
	}
	
	public final void actionPerformed(ActionEvent e) {
		// Walks from the menu item to its popup menu, then to the invoker, which is one of the two
		// tables.
		JTable table = (JTable)((JPopupMenu)((JMenuItem)e.getSource()).getParent()).getInvoker();
		BookmarkTableModel model = (BookmarkTableModel)table.getModel();
		FetchTask item = (FetchTask)model.getItem(table.getSelectedRow());
		Url url = item.request.url;
		// Opening is deferred with invokeLater until this event finishes.
		SwingUtilities.invokeLater(new OpenLinkTask(this, url));
	}
}
