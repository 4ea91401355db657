package unnamed;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * The menu of the authentication table, as the cookie table has it.
 */
final class AuthTableMouseListener extends CookieTableMouseListener {

    AuthTableMouseListener(final SetupFrame owner, final Action addAction, final Action editAction, final Action duplicateAction, final JPopupMenu menu) {
        super(owner, addAction, editAction, duplicateAction, menu);
    }

    @Override
    final JTable table() {
        return this.owner.headerTable;
    }
}
