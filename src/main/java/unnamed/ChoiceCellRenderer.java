package unnamed;

import java.awt.FontMetrics;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cookie and rule tables: the choice column shows its choice's label, the others their
 * text.
 */
final class ChoiceCellRenderer extends DefaultTableCellRenderer {
    /** The metrics of the table font, for sizing the columns to their content. */
    static FontMetrics fontMetrics;

    /**
     * @param choiceColumns the number of leading columns that hold choices
     * @param choices the choices of those columns
     */
    ChoiceCellRenderer(final int choiceColumns, final ChoiceOption[] choices) {
        fontMetrics = this.getFontMetrics(this.getFont());
    }
}
