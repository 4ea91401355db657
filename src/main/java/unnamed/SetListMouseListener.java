package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 * Shows the set menu (new, open, duplicate, delete) on the set list.
 */
final class SetListMouseListener extends MouseAdapter {
    private final SetupFrame owner;
    private final Action duplicateAction;
    private final Action deleteAction;

    SetListMouseListener(final SetupFrame owner, final Action duplicateAction, final Action deleteAction) {
        this.owner = owner;
        this.duplicateAction = duplicateAction;
        this.deleteAction = deleteAction;
    }

    @Override
    public final void mousePressed(final MouseEvent e) {
        this.showMenu(e);
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
        this.showMenu(e);
    }

    private void showMenu(final MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        final int index = this.owner.profileList.locationToIndex(e.getPoint());
        if (index != -1) {
            this.owner.profileList.setSelectedIndex(index);
        }
        final boolean unlocked = this.owner.currentEntry != null && !this.owner.currentEntry.locked;
        this.duplicateAction.setEnabled(this.owner.currentEntry != null);
        this.deleteAction.setEnabled(unlocked);
        this.owner.popupMenu.show(this.owner.profileList, e.getX(), e.getY());
    }
}
