package unnamed;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes the folders and files of the directory listing of an archived site. The HTML and text
 * files come in one of three views (0 with title, excerpt and keywords, 1 as a table, 2
 * compact); the other files follow as a plain list.
 */
final class ListingWriter {

	private final StringBuilder out;

	/** Base of the icon URLs. */
	private final String baseUrl;

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private final NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * @param rules session rules of the surf set; the links keep the URLs as recorded
	 */
	ListingWriter(final StringBuilder out, final ProxyRule[] rules, final String baseUrl) {
		this.out = out;
		this.baseUrl = baseUrl;
	}

	/**
	 * The subfolders: folder name on disk to its entry with the decoded name.
	 */
	final void writeDirectories(final Map dirs) {
		this.out.append("<table id='dir' cellpadding='0' cellspacing='0'>\n");
		for (Iterator i = dirs.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			String href = HtmlListRenderer.escape((String) e.getKey()) + '/';
			this.out.append("<tr><th><a href='").append(href).append(Config2.instance.appPath).append("'>ls</a></th><th><a href='")
					.append(href).append("'><img src='").append(this.baseUrl).append("14.png' alt='dir' /></a></th><td><a href='")
					.append(href).append("'>").append(HtmlListRenderer.escape(((FileEntry) e.getValue()).name))
					.append("</a></td></tr>\n");
		}
		this.out.append("</table>\n");
	}

	/** View 0. */
	final void writeFiles(final ListingFileEntry[] files) {
		for (ListingFileEntry f : files) {
			this.out.append("<div>");
			appendLink(f, f.title != null ? f.title : f.name);
			this.out.append("<p>");
			if (f.excerpt != null) {
				this.out.append(HtmlListRenderer.escape(f.excerpt)).append(' ');
			}
			if (f.keywords != null) {
				this.out.append("<i>").append(HtmlListRenderer.escape(f.keywords)).append("</i>");
			}
			this.out.append("</p><pre>").append(HtmlListRenderer.escape(f.name)).append(" <dfn>");
			appendSizeAndDate(f);
			this.out.append("</dfn></pre></div>\n");
		}
	}

	/** View 1. */
	final void writeFilesTable(final ListingFileEntry[] files) {
		this.out.append("<table id='file' cellpadding='0' cellspacing='0'>\n");
		for (ListingFileEntry f : files) {
			appendRow(f, f.title != null ? HtmlListRenderer.escape(f.title) : null);
		}
		this.out.append("</table>\n");
	}

	/** View 2. */
	final void writeFilesCompact(final ListingFileEntry[] files) {
		for (ListingFileEntry f : files) {
			appendLink(f, f.title != null ? f.title : f.name);
			if (f.keywords != null) {
				this.out.append(" <i>").append(HtmlListRenderer.escape(f.keywords)).append("</i>");
			}
			this.out.append(" <dfn>").append(HtmlListRenderer.escape(f.name)).append("</dfn><br />\n");
		}
	}

	/**
	 * The files that are neither HTML nor text.
	 */
	final void writeRemaining(final ListingFileEntry[] files) {
		this.out.append("<table id='line' cellpadding='0' cellspacing='0'>\n");
		for (ListingFileEntry f : files) {
			appendRow(f, f.redirect != null ? "&gt; " + HtmlListRenderer.escape(f.redirect) : null);
		}
		this.out.append("</table>\n");
	}

	private void appendRow(final ListingFileEntry f, final String last) {
		this.out.append("<tr><th><img src='").append(this.baseUrl).append("1.png' alt='' /></th><td>");
		appendLink(f, f.name);
		this.out.append("</td><td>");
		appendSizeAndDate(f);
		this.out.append("</td><td>").append(last != null ? last : "").append("</td></tr>\n");
	}

	private void appendLink(final ListingFileEntry f, final String text) {
		this.out.append("<a href='").append(HtmlListRenderer.escape(f.url != null ? f.url.spec : f.name)).append("'>")
				.append(HtmlListRenderer.escape(text)).append("</a>");
	}

	private void appendSizeAndDate(final ListingFileEntry f) {
		this.out.append(this.numberFormat.format(f.file.length())).append(" Byte, ")
				.append(this.dateFormat.format(new Date(f.file.lastModified())));
	}
}
