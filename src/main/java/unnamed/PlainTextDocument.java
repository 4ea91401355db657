package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * One line of text: line breaks and other control characters are dropped.
 */
final class PlainTextDocument extends PlainDocument {

    @Override
    public final void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
        if (text != null) {
            super.insertString(offset, text.replaceAll("\\p{Cntrl}", ""), attributes);
        }
    }
}
