/*
 * Defers each button click by queuing a DialogLaunchTask with SwingUtilities.invokeLater. The
 * listener passes itself so the task can reach the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class ButtonClickListener implements ActionListener {
    final ActionButtonPanel panel;

    ButtonClickListener(ActionButtonPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        SwingUtilities.invokeLater(new DialogLaunchTask(this));
    }
}
