package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Asks for a name and adds a copy of the current set under it.
 */
final class DuplicateSetAction extends AbstractAction {
    private final SetupFrame owner;

    DuplicateSetAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final String name = this.owner.askText(this.owner.currentEntry.name, 1024, 1030, 1018);
        if (name == null || name.isEmpty() || this.owner.listModel.indexOfName(name) != -1) {
            return;
        }
        this.owner.saveFields();
        final SurfSettings copy = this.owner.copySettings();
        copy.name = name;
        this.owner.getCodec().save(copy);
        this.owner.listModel.addSettings(copy);
        this.owner.profileList.setSelectedIndex(this.owner.listModel.indexOfName(name));
    }
}
