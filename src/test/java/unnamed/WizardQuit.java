package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Child program of WizardTest: a first start that presses Escape on the first page and answers
 * the quit question with quit. The program should end with 130; anything else ends with 3.
 */
public final class WizardQuit {

    public static void main(final String[] args) throws Exception {
        final WizardDriver w = new WizardDriver(new File(args[0]));
        w.firstStart();
        w.page(2);
        final JComponent root = ((RootPaneContainer) w.nav.controller.frame).getRootPane();
        SwingUtilities.invokeLater(() -> root.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
                .actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, "")));
        WizardDriver.answer(Messages.get(587));
        Thread.sleep(20000);
        System.exit(3);
    }
}
