package unnamed;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document of a required entry (the e-mail of the registration form, marked "*").
 */
final class ChangeTracker extends PlainDocument {

	/**
	 * True once the document holds something other than blanks.
	 */
	final boolean isChanged() {
		try {
			return !this.getText(0, this.getLength()).trim().isEmpty();
		} catch (final BadLocationException e) {
			return false;
		}
	}
}
