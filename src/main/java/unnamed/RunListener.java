package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunListener implements ActionListener {
    private MainWindow2 window;

    RunListener(MainWindow2 window) {
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        String[][] keys;
        // A second key array, when present, is passed as the parameter. keys must hold at least
        // one entry.
        String[] param = (keys = this.window.currentPage.getTranslationKeys()).length > 1 ? keys[1] : null;
        // Until the proxy listener runs (ownsWindow), help comes from the product site, then from the proxy.
        MainWindow2.runLater(!this.window.controller.ownsWindow ? MainWindow2.appState.resolveWebUrl(keys[0], param) : MainWindow2.appState.resolveUrl(keys[0], param));
    }
}
