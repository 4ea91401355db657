package unnamed;

/**
 * A choice entry with a second message, the tooltip that ChoiceTooltipComboBox shows for the chosen
 * entry.
 */
public final class ChoiceItem extends IndexedChoiceOption {

    /** The message id of the tooltip. */
    public final int label;

    public ChoiceItem(final int value, final int textId, final int label) {
        super(value, textId);
        this.label = label;
    }
}
