package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * The panel that holds the components of one option page. It follows the width of the scroll
 * pane that shows it while that is wide enough for it, else it scrolls sideways; a page that does
 * not scroll itself also follows its height, so a table in it fills the page.
 */
public final class ContentPanel extends JPanel implements Scrollable {

    private final boolean scrollable;

    /** A section of the options dialog; a section that is not in use is disabled. */
    public ContentPanel(final boolean scrollable, final boolean enabled) {
        this.scrollable = scrollable;
        setEnabled(enabled);
    }

    /** A page of the surf-set editor with the given title (its accessible name). */
    public ContentPanel(final boolean scrollable, final String title) {
        this.scrollable = scrollable;
        getAccessibleContext().setAccessibleName(title);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(final Rectangle visible, final int orientation, final int direction) {
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(final Rectangle visible, final int orientation, final int direction) {
        return orientation == javax.swing.SwingConstants.VERTICAL ? visible.height : visible.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return getParent() instanceof JViewport
                && getParent().getWidth() >= getPreferredSize().width;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return !this.scrollable;
    }
}
