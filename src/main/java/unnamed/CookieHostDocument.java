package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text of a cookie host pattern: no white space.
 */
final class CookieHostDocument extends PlainDocument {

    @Override
    public final void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
        if (text != null) {
            super.insertString(offset, text.replaceAll("\\s", ""), attributes);
        }
    }
}
