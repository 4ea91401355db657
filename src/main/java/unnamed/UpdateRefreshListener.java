/*
 * Re-evaluates field enabling when the daily or weekly box toggles, so each text field follows its
 * box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateRefreshListener implements ActionListener {

    private UpdatePanel owner;

    UpdateRefreshListener(UpdatePanel owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.updateFieldStates(true);
    }

}
