package unnamed;

/**
 * An end tag such as &lt;/a&gt;; its id is the one of the start tag of that name.
 */
public final class HtmlEndTag extends HtmlNode {

	final int tagId;

	HtmlEndTag(final String name, final String source) {
		super(2, source);
		this.tagId = HtmlStartTag.idOf(name);
	}

	public final boolean hasFlag(final int id) {
		return this.tagId == id;
	}
}
