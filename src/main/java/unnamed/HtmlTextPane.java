package unnamed;

import javax.swing.JTextPane;

/**
 * A text pane for the info texts: the text wraps at the width it is given.
 */
final class HtmlTextPane extends JTextPane {

    @Override
    public final boolean getScrollableTracksViewportWidth() {
        return true;
    }
}
