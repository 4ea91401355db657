package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A start tag with its attributes. Tag ids index {@link #NAMES}: 2 A, 4 BASE, 15 IMG, 18 LINK,
 * 19 META, 23 SCRIPT, 24 STYLE, 25 TITLE; -1 for any other tag.
 */
public final class HtmlStartTag extends HtmlNode {

	static final String[] NAMES = {"html", "head", "a", "area", "base", "body", "br", "div", "embed", "form",
			"frame", "frameset", "hr", "iframe", "layer", "img", "input", "label", "link", "meta", "noscript",
			"object", "p", "script", "style", "title"};

	/** Tag name in lower case. */
	final String name;

	final int tagId;

	private final List<String[]> attributes = new ArrayList<String[]>();

	HtmlStartTag(final String name, final String source) {
		super(1, source);
		this.name = name;
		this.tagId = idOf(name);
	}

	static int idOf(final String name) {
		for (int i = NAMES.length; i-- > 0;) {
			if (NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	final void addAttribute(final String name, final String value) {
		this.attributes.add(new String[] {name, value});
	}

	public final boolean hasFlag(final int id) {
		return this.tagId == id;
	}

	/**
	 * The value of an attribute as written (without quotes), "" for one without a value, null
	 * when the tag has none of that name.
	 */
	public final String getAttribute(final String name) {
		for (String[] a : this.attributes) {
			if (a[0].equalsIgnoreCase(name)) {
				return a[1];
			}
		}
		return null;
	}
}
