package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text of the master password: printable ASCII only, since the key is made from its ASCII bytes.
 */
final class PasswordDocument extends PlainDocument {

    @Override
    public final void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
        if (text != null) {
            super.insertString(offset, text.replaceAll("[^\\x21-\\x7e]", ""), attributes);
        }
    }
}
