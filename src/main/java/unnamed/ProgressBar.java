package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The progress bar of the update page: setProgress sets the number of steps (0 = idle, empty
 * bar) and starts at none done, pulse marks one more step done. Both may be called from any
 * thread.
 */
final class ProgressBar extends JComponent {

    private volatile int steps;
    private volatile int done;

    ProgressBar() {
        setPreferredSize(new Dimension(100, 12));
    }

    void setProgress(final int steps) {
        this.steps = steps;
        this.done = 0;
        repaint();
    }

    synchronized void pulse() {
        this.done++;
        repaint();
    }

    /** The part done, 0 to 1. */
    double getFraction() {
        final int total = this.steps;
        return total <= 0 ? 0 : Math.min(1.0, (double) this.done / total);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        g.setColor(UIManager.getColor("ProgressBar.foreground"));
        g.fillRect(1, 1, (int) ((getWidth() - 2) * getFraction()), getHeight() - 2);
    }
}
