/*
 * Window closing goes through MainWindow2.close, which asks before exiting only when the wizard
 * window is a JFrame.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class CloseListener extends WindowAdapter {
    private MainWindow2 window;

    CloseListener(MainWindow2 window) {
        this.window = window;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        this.window.close(this.window.frame instanceof JFrame);
    }
}
