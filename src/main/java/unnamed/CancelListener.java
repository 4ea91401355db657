package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
    private MainWindow2 window;

    CancelListener(MainWindow2 window) {
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Escape always asks, even in a dialog, and confirming exits the process.
        this.window.close(true);
    }
}
