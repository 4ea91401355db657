package unnamed;

import javax.swing.JTextPane;

/**
 * The log of a run: read only, long lines are not wrapped.
 */
final class LogPane extends JTextPane {

    LogPane() {
        this.setEditable(false);
    }

    @Override
    public final boolean getScrollableTracksViewportWidth() {
        return this.getUI().getPreferredSize(this).width <= this.getParent().getSize().width;
    }
}
