package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoManager;

/**
 * Undoes the last edit of a text component (Ctrl-Z).
 */
final class UndoAction extends AbstractAction {
    private final UndoManager undoManager;

    UndoAction(final String name, final UndoManager undoManager) {
        super(name);
        this.undoManager = undoManager;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (this.undoManager.canUndo()) {
            this.undoManager.undo();
        }
    }
}
