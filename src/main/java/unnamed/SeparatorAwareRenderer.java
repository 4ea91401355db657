/*
 * Lets a list show separator lines by holding null entries: null values render as one shared
 * horizontal JSeparator and every other value goes to the wrapped renderer.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Supports adding separators {@link JSeparator} to the list by adding nulls.
 */
public final class SeparatorAwareRenderer implements ListCellRenderer {

    private ListCellRenderer delegate;
    /**
     * One static instance is returned for every null entry in every list.
     */
    private final static JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);

    public SeparatorAwareRenderer(ListCellRenderer delegate) {
        this.delegate = delegate;
    }

    /* (non-Javadoc)
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    @Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // Any non-null value that is not a DateValue makes this cast throw ClassCastException.
        DateValue item = (DateValue) value;

        return (item == null) ? separator
                              : delegate.getListCellRendererComponent(list, item, index, isSelected, cellHasFocus);
    }
}
