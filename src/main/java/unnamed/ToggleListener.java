package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * The link chooser's OK button: hands the chosen action to the run (plus 4 when it is to be
 * remembered) and closes the chooser.
 */
final class ToggleListener implements ActionListener {
    private final BookmarkTreeFrame owner;
    private final JComboBox actionBox;
    private final JCheckBox rememberBox;

    ToggleListener(final BookmarkTreeFrame owner, final JComboBox actionBox, final JCheckBox rememberBox) {
        this.owner = owner;
        this.actionBox = actionBox;
        this.rememberBox = rememberBox;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.owner.selectedIndex = ((ChoiceOption) this.actionBox.getSelectedItem()).value | (this.rememberBox.isSelected() ? 4 : 0);
        this.owner.saveAndClose();
    }
}
