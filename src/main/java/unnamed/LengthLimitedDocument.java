package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of a number field: it takes digits only, at most five of them (enough for a port).
 * The int constructor puts that number in as the first text.
 */
public final class LengthLimitedDocument extends PlainDocument {

    private static final int MAX_LENGTH = 5;

    public LengthLimitedDocument() {
    }

    public LengthLimitedDocument(final int value) {
        setValue(value);
    }

    @Override
    public void insertString(final int offset, final String text, final AttributeSet attributes)
            throws BadLocationException {
        if (text == null) {
            return;
        }
        for (int i = text.length(); i-- > 0;) {
            if (!Character.isDigit(text.charAt(i))) {
                return;
            }
        }
        if (getLength() + text.length() <= MAX_LENGTH) {
            super.insertString(offset, text, attributes);
        }
    }

    /** The number in the field, or the given default when the field holds none. */
    public int getValue(final int defaultValue) {
        try {
            return Integer.parseInt(getText(0, getLength()));
        }
        catch (Exception ex) {
            return defaultValue;
        }
    }

    /** Replaces the text with the given number. */
    public void setValue(final int value) {
        try {
            replace(0, getLength(), Integer.toString(value), null);
        }
        catch (BadLocationException ex) {
            // cannot happen: the whole text is replaced
        }
    }
}
