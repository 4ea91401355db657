package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Asks for a name and adds a new set with the default values.
 */
final class NewSetAction extends AbstractAction {
    private final SetupFrame owner;

    NewSetAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final String name = this.owner.askText("", 1032, 1030, 1018);
        if (name == null || name.isEmpty()) {
            return;
        }
        if (this.owner.listModel.indexOfName(name) == -1) {
            final SurfSettings settings = this.owner.createSettings();
            settings.name = name;
            this.owner.getCodec().save(settings);
            this.owner.listModel.addSettings(settings);
        }
        this.owner.profileList.setSelectedIndex(this.owner.listModel.indexOfName(name));
    }
}
