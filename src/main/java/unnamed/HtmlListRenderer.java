package unnamed;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the entries of a report page in one of four views: 0 with title, excerpt and keywords,
 * 1 as a table with size and date, 2 compact with title and keywords, 3 the URLs only. A
 * request with a body (POST) is linked through the proxy's own host, which replays it from the
 * report.
 */
public final class HtmlListRenderer {

	private final StringBuilder html;

	/** Appended to a replay link: "&amp;file=" and the report's path below report/. */
	private final String linkSuffix;

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private final NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * @param rules session rules of the surf set; the links keep the URLs as recorded
	 */
	public HtmlListRenderer(final StringBuilder html, final ProxyRule[] rules, final String linkSuffix) {
		this.html = html;
		this.linkSuffix = linkSuffix;
	}

	/** View 0. */
	public final void renderDefault(final ResultEntry[] entries) {
		for (ResultEntry e : entries) {
			this.html.append("<div>");
			appendLink(e, e.title != null ? e.title : e.url.spec);
			if (e.redirect != null) {
				this.html.append(" &gt; ").append(escape(e.redirect));
			}
			this.html.append("<p>");
			if (e.excerpt != null) {
				this.html.append(escape(e.excerpt)).append(' ');
			}
			if (e.keywords != null) {
				this.html.append("<i>").append(escape(e.keywords)).append("</i>");
			}
			this.html.append("</p><pre>").append(escape(e.url.spec));
			appendFileInfo(e);
			this.html.append("</pre></div>\n");
		}
	}

	/** View 1. */
	public final void renderList(final ResultEntry[] entries) {
		this.html.append("<table id='file' cellpadding='0' cellspacing='0'>\n");
		for (ResultEntry e : entries) {
			this.html.append("<tr><th><img src='/").append(e.file != null ? 1 : 43).append(".png' alt='' /></th><td>");
			appendLink(e, e.url.spec);
			this.html.append("</td><td>");
			if (e.file != null) {
				this.html.append(this.numberFormat.format(e.file.length())).append("</td><td>")
						.append(this.dateFormat.format(new Date(e.file.lastModified())));
			} else {
				this.html.append("</td><td>");
			}
			this.html.append("</td><td>").append(e.title != null ? escape(e.title) : "").append("</td></tr>\n");
		}
		this.html.append("</table>\n");
	}

	/** View 2. */
	public final void renderTable(final ResultEntry[] entries) {
		for (ResultEntry e : entries) {
			appendLink(e, e.title != null ? e.title : e.url.spec);
			if (e.keywords != null) {
				this.html.append(" <i>").append(escape(e.keywords)).append("</i>");
			}
			this.html.append(" <dfn>").append(escape(e.url.spec)).append("</dfn><br />\n");
		}
	}

	/** View 3. */
	public final void renderDetails(final ResultEntry[] entries) {
		for (ResultEntry e : entries) {
			appendLink(e, e.url.spec);
			this.html.append("<br />\n");
		}
	}

	private void appendLink(final ResultEntry e, final String text) {
		this.html.append("<a href='");
		if (e.url.hasContent()) {
			this.html.append("http://").append(Config2.instance.fullDomain).append("/?pointer=").append(e.entry.value)
					.append(this.linkSuffix);
		} else {
			this.html.append(escape(e.url.spec));
		}
		this.html.append("'");
		if (e.className != null) {
			this.html.append(" class='").append(escape(e.className)).append('\'');
		}
		this.html.append('>').append(escape(text)).append("</a>");
	}

	private void appendFileInfo(final ResultEntry e) {
		if (e instanceof ResultItem && ((ResultItem) e).response != null) {
			HttpResponse r = ((ResultItem) e).response;
			this.html.append(" <dfn>").append(r.statusCode).append(escape(r.getReasonPhrase())).append("</dfn>");
		}
		if (e.file != null) {
			this.html.append(" <dfn>").append(this.numberFormat.format(e.file.length())).append(" Byte, ")
					.append(this.dateFormat.format(new Date(e.file.lastModified()))).append("</dfn>");
		}
	}

	static String escape(final String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}
}
