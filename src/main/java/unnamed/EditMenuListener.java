package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Shows the cut/copy/paste menu on a text component.
 */
final class EditMenuListener extends MouseAdapter {

    @Override
    public final void mousePressed(final MouseEvent e) {
        this.showMenu(e);
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
        this.showMenu(e);
    }

    private void showMenu(final MouseEvent e) {
        if (!e.isPopupTrigger() || !(e.getComponent() instanceof JTextComponent)) {
            return;
        }
        final JTextComponent text = (JTextComponent) e.getComponent();
        text.requestFocus();
        final JPopupMenu menu = new JPopupMenu();
        menu.add(text.getActionMap().get(DefaultEditorKit.cutAction)).setText(Messages.get(1021));
        menu.add(text.getActionMap().get(DefaultEditorKit.copyAction)).setText(Messages.get(1022));
        menu.add(text.getActionMap().get(DefaultEditorKit.pasteAction)).setText(Messages.get(1023));
        menu.show(text, e.getX(), e.getY());
    }
}
