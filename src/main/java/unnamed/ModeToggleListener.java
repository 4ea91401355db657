/*
 * Switches the language to 0 when isGerman is true and to 1 otherwise, then refreshes the window's
 * texts in the new language.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeToggleListener implements ActionListener {
    private MainWindow2 window;

    ModeToggleListener(MainWindow2 window) {
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Config2 cfg = MainWindow2.appState;
        cfg.setLanguage(cfg.isGerman() ? 0 : 1);
        this.window.refreshTexts();
    }
}
