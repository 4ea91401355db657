/*
 * Keeps the current update entry in step when the profile selection changes, once the owner has
 * been initialized.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateSelectionListener implements ActionListener {

    private UpdatePanel owner;

    UpdateSelectionListener(UpdatePanel owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        if (this.owner.initialized) {
            Profile profile = (Profile) SetupFrame.config.output.getSelectedItem();
            ((UpdateOptions) this.owner.currentEntry).profileName = profile.toString();
            ((UpdateOptions) this.owner.currentEntry).archiveSuffix = this.owner.targetField.getText();
            this.owner.showPathPreview(profile);
        }
    }

}
