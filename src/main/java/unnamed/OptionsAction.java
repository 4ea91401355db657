package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Opens the options dialog (main window button and tray item). */
final class OptionsAction extends AbstractAction {

    private final MainFrame owner;

    OptionsAction(final MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        this.owner.showDialog(0);
    }
}
