package unnamed;

/**
 * A piece of an HTML document: 1 start tag, 2 end tag, 3 text, 4 anything else (comment,
 * declaration, script or style content). toString gives the piece as it stands in the source.
 */
public class HtmlNode {

	private final int type;

	private final String source;

	HtmlNode(final int type, final String source) {
		this.type = type;
		this.source = source;
	}

	public final int getType() {
		return this.type;
	}

	@Override
	public final String toString() {
		return this.source;
	}
}
