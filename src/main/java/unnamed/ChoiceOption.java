package unnamed;

/**
 * An entry of a choice combo: a numeric value that is stored in the settings. Subclasses give
 * the text that the combo shows.
 */
public class ChoiceOption {

    /** The value stored in the settings when this entry is chosen. */
    public final int value;

    public ChoiceOption(final int value) {
        this.value = value;
    }

    /** Tells whether this entry stands for the given value. */
    public final boolean hasValue(final int value) {
        return this.value == value;
    }
}
