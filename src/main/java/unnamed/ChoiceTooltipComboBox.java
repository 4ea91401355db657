package unnamed;

import javax.swing.JComboBox;

/**
 * A combo box that shows the translated label of the selected item in its tool tip.
 */
public final class ChoiceTooltipComboBox extends JComboBox {

    public ChoiceTooltipComboBox(ChoiceModel model) {
        super(model);

        // Wraps the default renderer, so it must run after super(model).
        setRenderer(new TooltipRenderer(getRenderer()));
    }

    /* (non-Javadoc)
     * @see javax.swing.JComboBox#setSelectedItem(java.lang.Object)
     */
    @Override
	public final void setSelectedItem(Object item) {
        super.setSelectedItem(item);
        // The tooltip follows the selection and null clears it. Non-null items must be ChoiceItem,
        // or the cast throws.
        this.setToolTipText((item == null) ? null : Messages.translate(((ChoiceItem) item).label));
    }
}
