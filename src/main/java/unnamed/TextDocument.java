package unnamed;

import javax.swing.text.PlainDocument;

/** Document of a single-line text field; line breaks pasted into it become spaces. */
final class TextDocument extends PlainDocument {

    TextDocument() {
        putProperty("filterNewlines", Boolean.TRUE);
    }
}
