package unnamed;

/**
 * Reads the text, title and meta keywords of a cached HTML page for the excerpts of result
 * lists.
 */
public final class TextExtractor extends MetaTextExtractor {

	private static final String[] ENTITIES = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'",
			"nbsp", " ", "copy", "\u00a9", "reg", "\u00ae", "euro", "\u20ac", "auml", "\u00e4", "ouml", "\u00f6",
			"uuml", "\u00fc", "Auml", "\u00c4", "Ouml", "\u00d6", "Uuml", "\u00dc", "szlig", "\u00df",
			"eacute", "\u00e9", "egrave", "\u00e8", "agrave", "\u00e0", "ccedil", "\u00e7", "hellip", "\u2026",
			"ndash", "\u2013", "mdash", "\u2014", "laquo", "\u00ab", "raquo", "\u00bb", "bull", "\u2022",
			"middot", "\u00b7"};

	/** True while no body text is wanted, only title and keywords. */
	boolean plainMode;

	/** The meta keywords of the last page read, or null. */
	String keywords;

	/** The title of the last page read, or null. */
	String titleText;

	public TextExtractor() {
		super(false);
	}

	@Override
	protected final boolean isTrimmed() {
		return true;
	}

	/**
	 * Text of the page as read: entities decoded, white space runs made one space; null when
	 * nothing is left.
	 */
	@Override
	protected final String resolveUrl(final String text) {
		if (text == null) {
			return null;
		}
		String s = decode(text).replaceAll("\\s+", " ").trim();
		return s.isEmpty() ? null : s;
	}

	/**
	 * The body text of the page parsed last (null in plain mode); sets the title and keywords.
	 */
	final String getBodyText() {
		this.titleText = this.title;
		this.keywords = null;
		for (HtmlNode node : this.nodes) {
			if (node instanceof HtmlStartTag && ((HtmlStartTag) node).hasFlag(19)
					&& "keywords".equalsIgnoreCase(((HtmlStartTag) node).getAttribute("name"))) {
				this.keywords = resolveUrl(((HtmlStartTag) node).getAttribute("content"));
			}
		}
		return this.plainMode ? null : getText();
	}

	/**
	 * A text with its markup removed and its entities decoded.
	 */
	final String unescape(final String text) {
		return resolveUrl(text.replaceAll("<[^>]*>", " "));
	}

	private static String decode(final String text) {
		int amp = text.indexOf('&');
		if (amp == -1) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int last = 0;
		for (; amp != -1; amp = text.indexOf('&', amp + 1)) {
			int semi = text.indexOf(';', amp);
			if (semi == -1 || semi - amp > 10) {
				continue;
			}
			String name = text.substring(amp + 1, semi);
			String value = null;
			try {
				if (name.startsWith("#x") || name.startsWith("#X")) {
					value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
				} else if (name.startsWith("#")) {
					value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
				} else {
					for (int i = 0; i < ENTITIES.length; i += 2) {
						if (ENTITIES[i].equals(name)) {
							value = ENTITIES[i + 1];
							break;
						}
					}
				}
			} catch (Exception e) {
				value = null;
			}
			if (value != null) {
				sb.append(text, last, amp).append(value);
				last = semi + 1;
				amp = semi;
			}
		}
		return sb.append(text.substring(last)).toString();
	}
}
