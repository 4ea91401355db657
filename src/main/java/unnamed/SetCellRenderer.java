package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows each set of the list by its name, using the list's own renderer.
 */
final class SetCellRenderer implements ListCellRenderer {
    private final ListCellRenderer renderer;

    SetCellRenderer(final ListCellRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean selected, final boolean focused) {
        return this.renderer.getListCellRendererComponent(list, value == null ? "" : ((SurfSettings) value).name, index, selected, focused);
    }
}
