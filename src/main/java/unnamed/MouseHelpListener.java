package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Listener of a row label: shows its help text when the mouse enters it; a click toggles the
 * row's check box and moves the focus to the row's field.
 */
final class MouseHelpListener extends MouseAdapter {
    private final SetupFrame owner;
    private final JComponent field;
    private final JCheckBox checkBox;

    MouseHelpListener(final SetupFrame owner, final JComponent field) {
        this(owner, field, null);
    }

    MouseHelpListener(final SetupFrame owner, final JComponent field, final JCheckBox checkBox) {
        this.owner = owner;
        this.field = field;
        this.checkBox = checkBox;
    }

    @Override
    public final void mouseEntered(final MouseEvent e) {
        this.owner.updateHelp(e.getComponent());
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
        if (this.checkBox != null && this.checkBox.isEnabled()) {
            this.checkBox.doClick();
        }
        if (this.field != null && this.field.isEnabled()) {
            this.field.requestFocus();
        }
    }
}
