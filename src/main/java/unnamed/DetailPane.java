package unnamed;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The link chooser's view of the filter that applies to the found links: its match, black, white
 * and disable rules.
 */
final class DetailPane {
    final JTextArea view = new JTextArea(5, 40);
    /** The filter shown, to which the chooser's menus add rules. */
    LogFilter filter;
    private final JScrollPane component;

    DetailPane(final BookmarkTreeFrame owner) {
        this.view.setEditable(false);
        this.view.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
        this.component = new JScrollPane(this.view);
        this.component.getViewport().setBackground(Color.WHITE);
    }

    final void setFilter(final LogFilter filter) {
        this.filter = filter;
        final StringBuilder sb = new StringBuilder(500);
        if (filter != null) {
            filter.describe(sb);
        }
        this.view.setText(sb.toString().replace("\r\n", "\n").trim());
        this.view.setCaretPosition(0);
    }

    final JComponent getComponent() {
        return this.component;
    }
}
