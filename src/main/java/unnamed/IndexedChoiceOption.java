package unnamed;

/**
 * A choice entry whose text is a message: the combo shows the text of the given id in the
 * current language.
 */
public class IndexedChoiceOption extends ChoiceOption {

    /** The message id of the shown text. */
    public final int textId;

    public IndexedChoiceOption(final int value, final int textId) {
        super(value);
        this.textId = textId;
    }

    @Override
    public String toString() {
        return Messages.get(this.textId);
    }
}
