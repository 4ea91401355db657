/*
 * Holds one excerpt piece: a text fragment, an optional link target and title, and a flag for the
 * link's CSS class. Equality and hash code depend on the text alone, so a hash-based set keeps one
 * piece per text, whatever its href or title.
 */
package unnamed;

final class Excerpt {
    String text = null;
    String href = null;
    boolean classLink = false;
    String title;


    Excerpt() {
        super();
    } // Excerpt


    Excerpt(String text) {
        this.text = text;
    } // Excerpt


    /**
     * Joins fragments with a single space, and the first call just stores the text; e.g. "foo"
     * then "bar" gives "foo bar".
     */
    public final void appendText(String text) {
        if (this.text == null) {
            this.text = text;
        } else {
            this.text += ' ' + text;
        } // else
    } // appendText


    /**
     * The check is against the whole accumulated title, so "A", then "B", then "A" yields "A B A".
     */
    public final void appendTitle(String title) {
        if (this.title == null) {
            this.title = title;
        } // if
        else if (!this.title.equals(title)) {
            // gleichen Titel nicht doppelt anhaengen
            this.title += ' ' + title;
        } // else if
    } // appendTitle


    /**
     * Only text takes part, which matches equals, so pieces that differ only in href or title are
     * treated as duplicates.
     */
    @Override
    public final int hashCode() {
        return text == null ? 0 : text.hashCode();
    } // hashCode


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } // if

        if (obj == null) {
            return false;
        } // if

        if (getClass() != obj.getClass()) {
            return false;
        } // if
        else {
            Excerpt that = (Excerpt) obj;

            if (text == null) {
                if (that.text != null) {
                    return false;
                } // if
            } else if (!text.equals(that.text)) {
                return false;
            } // else if
        } // else
        return true;
    } // equals


} // class Excerpt
