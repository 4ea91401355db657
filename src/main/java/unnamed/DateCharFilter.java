package unnamed;

/**
 * A string filter that skips all chars except formatting chars of
 * a (mirror) date-time string.
 */
public final class DateCharFilter extends StringFilter {
	@Override
	public final String filter (String rawText) {
		if (rawText == null) {
			return null;
		}
		final int ln = rawText.length();
		final StringBuilder sb = new StringBuilder(ln);
		for (int i = 0; i < ln; i++) {
			char ch;
			// Digits always pass; any other char is kept only if it appears in "y.Mdw h:m".
			if ((ch = rawText.charAt(i)) > '9' || ch < '0') {
				if ("y.Mdw h:m".indexOf(ch) == -1) {
					continue;
				}
			}
			sb.append(ch);
		}
		final String chars;
		// Text with no kept chars yields null, the same as null input.
		if ((chars = sb.toString()).isEmpty()) {
			return null;
		}
		return chars;
	}
}
