package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text of a cookie name: no white space and none of the separators '=', ';' and ','.
 */
final class CookieNameDocument extends PlainDocument {

    @Override
    public final void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
        if (text != null) {
            super.insertString(offset, text.replaceAll("[\\s=;,]", ""), attributes);
        }
    }
}
