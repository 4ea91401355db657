/*
 * Runs on the Swing event thread. It disables the panel's open button and then opens a
 * PageNavigator over the settings dialog's parent window.
 */
package unnamed;

import java.awt.Window;

final class DialogLaunchTask implements Runnable {
    private ButtonClickListener clickListener;

    DialogLaunchTask(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        // disable the open button
        ComponentFactory.setEnabled(clickListener.panel.openButton, false);

        // The cast requires the dialog's parent to be a Window; any other parent throws
        // ClassCastException.
        new PageNavigator(
                        (Window)clickListener.panel.owner.dialog.getParent(),
                        18, clickListener.panel);
    }
}
