package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoManager;

/**
 * Redoes the last undone edit of a text component (Ctrl-Y).
 */
final class RedoAction extends AbstractAction {
    private final UndoManager undoManager;

    RedoAction(final String name, final UndoManager undoManager) {
        super(name);
        this.undoManager = undoManager;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (this.undoManager.canRedo()) {
            this.undoManager.redo();
        }
    }
}
