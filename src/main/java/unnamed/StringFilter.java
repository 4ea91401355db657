package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that lets only the characters through that filter keeps.
 */
public abstract class StringFilter extends PlainDocument {

	/** @return the characters of text to insert, null for none */
	public abstract String filter(String text);

	@Override
	public final void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
		final String kept = filter(text);
		if (kept != null) {
			super.insertString(offset, kept, attributes);
		}
	}
}
