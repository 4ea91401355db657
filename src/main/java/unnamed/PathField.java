package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document for a one-line entry that is stored as a line of a settings file: control
 * characters (line breaks, tabs) are dropped on entry.
 */
final class PathField extends PlainDocument {

	@Override
	public final void insertString(final int offset, final String text, final AttributeSet attributes)
			throws BadLocationException {
		if (text != null) {
			super.insertString(offset, text.replaceAll("\\p{Cntrl}", ""), attributes);
		}
	}
}
