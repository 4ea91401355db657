package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Document of a short text field (a domain label): at most 63 characters. */
final class ShortTextDocument extends PlainDocument {

    private static final int MAX_LENGTH = 63;

    @Override
    public void insertString(final int offset, final String text, final AttributeSet attributes)
            throws BadLocationException {
        if (text != null && getLength() + text.length() <= MAX_LENGTH) {
            super.insertString(offset, text, attributes);
        }
    }
}
