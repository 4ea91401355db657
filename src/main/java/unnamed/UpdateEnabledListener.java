/*
 * Toggles the delete-old option of the current update entry from the check box, then refreshes
 * which panel fields are enabled.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateEnabledListener implements ActionListener {

    private UpdatePanel owner;

    UpdateEnabledListener(UpdatePanel owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        // The box is inverted: checked means deleteOld is false, which matches how loadFields sets
        // it.
        final boolean enabled = !owner.enabledBox.isSelected();
        ((UpdateOptions) owner.currentEntry).deleteOld = enabled;
        owner.updateFieldStates(true);
    }

}
