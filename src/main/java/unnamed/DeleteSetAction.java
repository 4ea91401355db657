package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Deletes the current set and its file after asking; the last set is replaced by a new default set.
 */
final class DeleteSetAction extends AbstractAction {
    private final SetupFrame owner;

    DeleteSetAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final SurfSettings settings = this.owner.currentEntry;
        if (settings == null || JOptionPane.showConfirmDialog(this.owner, Messages.get(1029, settings.name), Messages.get(1028), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        new File(new File(SetupFrame.config.baseDir, this.owner.folderName), settings.name + this.owner.subtitle).delete();
        this.owner.currentEntry = null;
        this.owner.listModel.removeSettings(this.owner.listModel.indexOfName(settings.name));
        if (this.owner.listModel.getSize() == 0) {
            this.owner.listModel.addSettings(this.owner.createSettings());
        }
        this.owner.profileList.clearSelection();
        this.owner.profileList.setSelectedIndex(0);
    }
}
