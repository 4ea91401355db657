package unnamed;

/**
 * Writes the ranked list of the update page: each changed page with its share of new text and
 * the excerpt of the new text, whose links lead to the archived targets.
 */
public final class HtmlTableRenderer {

	private final StringBuilder html;

	private final String linkSuffix;

	/**
	 * @param rules session rules of the surf set; the links keep the URLs as recorded
	 * @param linkSuffix appended to a replay link: "&amp;file=" and the report's path
	 */
	public HtmlTableRenderer(final StringBuilder html, final ProxyRule[] rules, final String linkSuffix) {
		this.html = html;
		this.linkSuffix = linkSuffix;
	}

	public final void render(final ScoredEntry[] entries) {
		for (ScoredEntry e : entries) {
			this.html.append("<div><a href='");
			if (e.url.hasContent()) {
				this.html.append("http://").append(Config2.instance.fullDomain).append("/?pointer=").append(e.entry.value)
						.append(this.linkSuffix);
			} else {
				this.html.append(HtmlListRenderer.escape(e.url.spec));
			}
			this.html.append('\'');
			if (e.className != null) {
				this.html.append(" class='").append(HtmlListRenderer.escape(e.className)).append('\'');
			}
			this.html.append('>').append(HtmlListRenderer.escape(e.url.spec)).append("</a> <dfn>")
					.append(e.textLength > 0 ? 100 * e.matchedLength / e.textLength : 0).append("%</dfn>");
			if (e.redirect != null) {
				this.html.append(" &gt; ").append(HtmlListRenderer.escape(e.redirect));
			}
			if (e.excerpt != null && !e.excerpt.isEmpty()) {
				this.html.append("<p>").append(e.excerpt).append("</p>");
			}
			this.html.append("</div>\n");
		}
	}
}
