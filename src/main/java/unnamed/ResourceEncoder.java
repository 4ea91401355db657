package unnamed;

/**
 * Replaces a character in a text, e.g. a quote that would end an HTML attribute.
 */
public final class ResourceEncoder {

	private ResourceEncoder() {
	}

	public static String encode(final String text, final char c, final String replacement) {
		return text.indexOf(c) == -1 ? text : text.replace(String.valueOf(c), replacement);
	}
}
