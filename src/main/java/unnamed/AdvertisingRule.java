package unnamed;

/**
 * A URL filter rule "sub.domain.top/path/file[ suffix]", each part a pattern in which '*' stands
 * for any text: "*.domain.*" is any page of a domain, a folder part "/x/" with stars around x any
 * folder holding x. The three columns of the rule tables are the host part (name), the folder part
 * with its slashes (value) and the file part (comment); what follows the first blank (a content
 * type, kept with its blank) is the suffix. A missing part matches anything.
 */
public class AdvertisingRule extends Row {

	public AdvertisingRule(final String pattern) {
		String text = pattern == null ? "" : pattern.trim();
		int i = 0;
		while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		if (i < text.length()) {
			this.suffix = text.substring(i);
			text = text.substring(0, i);
		}
		final int slash = text.indexOf('/');
		if (slash == -1) {
			this.name = text;
		} else {
			final int last = text.lastIndexOf('/');
			this.name = text.substring(0, slash);
			this.value = text.substring(slash, last + 1);
			this.comment = text.substring(last + 1);
		}
	}

	/** @return whether the rule has a host part */
	public final boolean isValid() {
		return this.name != null && !this.name.isEmpty();
	}

	/** @return the rule as text, null for an empty rule */
	public final String getPattern() {
		if (!isValid()) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(60).append(this.name);
		if (this.value != null) {
			sb.append(this.value).append(this.comment == null ? "" : this.comment);
		}
		return this.suffix == null ? sb.toString() : sb.append(this.suffix).toString();
	}

	/** A folder part gets its enclosing slashes. */
	@Override
	public final void setValue(final String value) {
		String s = value == null ? "" : value.trim();
		if (!s.isEmpty()) {
			s = (s.charAt(0) == '/' ? "" : "/") + s + (s.endsWith("/") ? "" : "/");
		}
		this.value = s.isEmpty() ? null : s;
	}

	/** @return whether the URL's host, folder and file match the rule */
	public final boolean matches(final Url url) {
		final String[] parts = this.name.split("\\.", -1);
		final boolean host = parts.length == 3
				? matches(parts[0], url.getSubdomain()) && matches(parts[1], url.domain) && matches(parts[2], url.getTld())
				: matches(this.name, url.host);
		final String path = url.getPath();
		return host && (matches(this.value, path) || this.value != null && matches(this.value.replace("/*/", "/"), path))
				&& matches(this.comment, url.getFile());
	}

	/**
	 * @return whether text fits the pattern ('*' = any text, case ignored); an empty pattern fits
	 *         anything, a missing text counts as empty
	 */
	public static boolean matches(final String pattern, final String text) {
		if (pattern == null || pattern.isEmpty()) {
			return true;
		}
		final String p = pattern.toLowerCase();
		final String t = text == null ? "" : text.toLowerCase();
		int pi = 0, ti = 0, star = -1, mark = 0;
		while (ti < t.length()) {
			if (pi < p.length() && p.charAt(pi) == '*') {
				star = pi++;
				mark = ti;
			} else if (pi < p.length() && p.charAt(pi) == t.charAt(ti)) {
				pi++;
				ti++;
			} else if (star != -1) {
				pi = star + 1;
				ti = ++mark;
			} else {
				return false;
			}
		}
		while (pi < p.length() && p.charAt(pi) == '*') {
			pi++;
		}
		return pi == p.length();
	}

	/** Appends the host part for a page (HTML-escaped). */
	public final void appendFirstCell(final StringBuilder sb) {
		appendEscaped(sb, this.name);
	}

	public final void appendSecondCell(final StringBuilder sb) {
		appendEscaped(sb, this.value);
	}

	public final void appendThirdCell(final StringBuilder sb) {
		appendEscaped(sb, this.comment);
	}

	private static void appendEscaped(final StringBuilder sb, final String text) {
		if (text != null) {
			sb.append(HtmlUtil.escapeHtml(text));
		}
	}
}
