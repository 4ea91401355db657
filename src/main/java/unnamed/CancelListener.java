package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class CancelListener implements ActionListener {
    private MainWindow2 window;

    CancelListener(MainWindow2 window) {
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Like a window close: frames ask before quitting; dialogs close directly.
        this.window.close(this.window.frame instanceof JFrame);
    }
}
