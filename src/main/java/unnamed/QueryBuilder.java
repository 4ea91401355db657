package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The search page over the index the search indexer writes into
 * {@code <archive>/mm3tools/www.de/WebAssistant/search/}. Numbers there take 4 bytes, low byte
 * first; texts are UTF-8 with a closing 0 byte:
 * <ul>
 * <li>url.db: the URL of each indexed file, then the number of URLs;</li>
 * <li>word.index: for each word, in ascending order, the position of its record in word.db;</li>
 * <li>word.db: the word (lower case), then the position of its list in table.db;</li>
 * <li>table.db: the number of files holding the word, then their positions in url.db.</li>
 * </ul>
 * A query holds words (all must occur; "word*" stands for every word starting so),
 * "site:domain" and "url:prefix".
 */
public final class QueryBuilder {

	/** Folder of the index below an archive. */
	static final String INDEX_PATH = "mm3tools/www.de/WebAssistant/search/";

	private byte[] wordIndex;
	private byte[] wordDb;
	private byte[] table;
	private byte[] urlDb;

	/**
	 * The archive root for the "archiv" key, else the first archive with an index.
	 */
	static File findArchive(final String key) {
		Map index = Config2.instance.searchIndex;
		if (index == null || index.isEmpty()) {
			return null;
		}
		File root = key != null ? (File) index.get(key) : null;
		return root != null ? root : (File) index.values().iterator().next();
	}

	/**
	 * Reads the word files of the archive's index; false when there are none.
	 */
	final boolean open(final File root) {
		try {
			File dir = new File(root, INDEX_PATH);
			this.wordIndex = Files.readAllBytes(new File(dir, "word.index").toPath());
			this.wordDb = Files.readAllBytes(new File(dir, "word.db").toPath());
			this.table = Files.readAllBytes(new File(dir, "table.db").toPath());
			this.urlDb = Files.readAllBytes(new File(dir, "url.db").toPath());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static int readInt(final byte[] data, final int pos) {
		return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
	}

	static String readString(final byte[] data, final int pos) {
		int end = pos;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, pos, end - pos, StandardCharsets.UTF_8);
	}

	final int wordCount() {
		return this.wordIndex.length / 4;
	}

	final String wordAt(final int i) {
		return readString(this.wordDb, readInt(this.wordIndex, 4 * i));
	}

	/**
	 * The index of the first word not less than the text.
	 */
	final int lowerBound(final String text) {
		int lo = 0;
		int hi = wordCount();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (wordAt(mid).compareTo(text) < 0) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		return lo;
	}

	/**
	 * The url.db positions of the files holding the word, or every word with that start.
	 */
	private TreeSet<Integer> find(final String word, final boolean prefix) {
		TreeSet<Integer> found = new TreeSet<Integer>();
		for (int i = lowerBound(word), n = wordCount(); i < n; i++) {
			String w = wordAt(i);
			if (prefix ? !w.startsWith(word) : !w.equals(word)) {
				break;
			}
			int at = readInt(this.wordDb, readInt(this.wordIndex, 4 * i) + w.getBytes(StandardCharsets.UTF_8).length + 1);
			for (int k = 0, count = readInt(this.table, at); k < count; k++) {
				found.add(readInt(this.table, at + 4 + 4 * k));
			}
		}
		return found;
	}

	/**
	 * The result page for the query "q" in the archive "archiv", from hit "start".
	 */
	public final String build(final Arguments args) {
		String q = args.getString("q", "").trim();
		File root = findArchive(args.getString("archiv", null));
		int start = Math.max(0, args.getInt("start", 0));
		int hits = Config2.instance.lineSpacing > 0 ? Config2.instance.lineSpacing : 10;
		List<String> words = new ArrayList<String>();
		String site = null;
		String prefix = null;
		TreeSet<Integer> result = null;
		boolean ready = root != null && open(root);
		for (String term : q.split("\\s+")) {
			if (term.startsWith("site:")) {
				site = term.substring(5).toLowerCase();
			} else if (term.startsWith("url:")) {
				prefix = term.substring(4);
			} else if (!term.isEmpty() && ready) {
				boolean any = term.endsWith("*");
				String word = term.replace("*", "").toLowerCase();
				if (word.isEmpty()) {
					continue;
				}
				words.add(word);
				TreeSet<Integer> found = find(word, any);
				if (result == null) {
					result = found;
				} else {
					result.retainAll(found);
				}
			}
		}
		List<String> urls = new ArrayList<String>();
		if (result != null) {
			for (Iterator<Integer> i = result.iterator(); i.hasNext();) {
				String url = readString(this.urlDb, i.next());
				if ((prefix == null || url.startsWith(prefix)) && (site == null || site.equals(new Url(url).domain))) {
					urls.add(url);
				}
			}
		}
		StringBuilder html = new StringBuilder(10000).append("<!doctype html>\n<html><head><meta charset='utf-8'/>"
				+ "<meta name='viewport' content='width=device-width,initial-scale=1'/>\n");
		HtmlUtil.appendHead(html, HtmlListRenderer.escape(Messages.get(650) + (q.isEmpty() ? "" : ": " + q)), '5', null, Messages.get(650), "/");
		html.append("<form action='/search/' method='get' accept-charset='UTF-8'><table id='headline' width='100%'><tr><td>"
				+ "<input name='q' type='text' size='40' value='").append(HtmlListRenderer.escape(q)).append("' />");
		if (root != null) {
			html.append("<input type='hidden' name='archiv' value='").append(HtmlListRenderer.escape(args.getString("archiv", ""))).append("' />");
		}
		html.append("<input type='submit' value='").append(Messages.get(62)).append("' title='").append(Messages.get(61))
				.append("' /></td></tr></table></form>\n<table id='statusbar' width='100%'><tr><td>")
				.append(root != null ? HtmlListRenderer.escape(root.toString()) : "").append("</td><td align='right'>");
		int end = Math.min(urls.size(), start + hits);
		if (start >= urls.size()) {
			start = 0;
			end = Math.min(urls.size(), hits);
		}
		if (!urls.isEmpty()) {
			html.append(Messages.format(1087, new String[] {start + 1 + "-" + end, Integer.toString(urls.size())}));
		}
		html.append("</td></tr></table>\n<div id='word'>");
		if (urls.isEmpty()) {
			html.append(q.isEmpty() ? "" : Messages.get(81));
		}
		ResultProcessor processor = new ResultProcessor();
		for (int i = start; i < end; i++) {
			FileResult r = processor.fetchArchive(urls.get(i), new File[] {root}, Config2.instance.host2.proxyRules);
			html.append("<div><a href='").append(HtmlListRenderer.escape(urls.get(i))).append("'>")
					.append(HtmlListRenderer.escape(r.title != null ? r.title : urls.get(i))).append("</a><p>")
					.append(excerpt(r.excerpt, words));
			if (r.keywords != null) {
				html.append(" <i>").append(HtmlListRenderer.escape(r.keywords)).append("</i>");
			}
			html.append("</p><pre>").append(HtmlListRenderer.escape(urls.get(i))).append("</pre></div>\n");
		}
		html.append("</div>");
		if (urls.size() > hits) {
			html.append("<center>");
			for (int s = 0, page = 1; s < urls.size(); s += hits, page++) {
				if (s == start) {
					html.append(page).append(' ');
				} else {
					html.append("<a href='/search/?q=").append(HtmlListRenderer.escape(encode(q))).append("&amp;archiv=")
							.append(HtmlListRenderer.escape(encode(args.getString("archiv", "")))).append("&amp;start=").append(s)
							.append("'>").append(page).append("</a> ");
				}
			}
			html.append("</center>");
		}
		html.append("</main>\n");
		HtmlUtil.appendFooter(html, "/", "/");
		return html.toString();
	}

	/**
	 * The part of the text around the first word found, the words marked when highlighting is
	 * on.
	 */
	private static String excerpt(final String text, final List<String> words) {
		if (text == null) {
			return "";
		}
		int width = Config2.instance.excerptWidth > 0 ? Config2.instance.excerptWidth : 200;
		String lower = text.toLowerCase();
		int at = -1;
		for (String w : words) {
			int p = lower.indexOf(w);
			if (p != -1 && (at == -1 || p < at)) {
				at = p;
			}
		}
		int from = Math.max(0, at - width / 4);
		int space = text.lastIndexOf(' ', from);
		from = at > width / 4 && space != -1 ? space + 1 : from;
		String part = text.substring(from, Math.min(text.length(), from + width));
		String html = HtmlListRenderer.escape(part);
		if (Config2.instance.highlightMatches) {
			StringBuilder alt = new StringBuilder();
			for (String w : words) {
				alt.append(alt.length() > 0 ? "|" : "").append(java.util.regex.Pattern.quote(w));
			}
			if (alt.length() > 0) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?iu)" + alt).matcher(part);
				StringBuilder marked = new StringBuilder();
				int last = 0;
				while (m.find()) {
					marked.append(HtmlListRenderer.escape(part.substring(last, m.start()))).append("<span style='")
							.append(Config2.instance.highlightStyle).append("'>").append(HtmlListRenderer.escape(m.group()))
							.append("</span>");
					last = m.end();
				}
				html = marked.append(HtmlListRenderer.escape(part.substring(last))).toString();
			}
		}
		return (from > 0 ? "... " : "") + html + (from + width < text.length() ? " ..." : "");
	}

	private static String encode(final String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
