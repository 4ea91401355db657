package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits an HTML text into its nodes: start and end tags, text, and the rest (comments,
 * declarations, the content of script and style elements).
 */
public abstract class TextSource {

	/** Charset of the text being read. */
	protected String charset;

	/** The nodes of the last parsed text. */
	protected HtmlNode[] nodes = new HtmlNode[0];

	/**
	 * The text the subclass collected.
	 */
	public abstract String getText();

	/**
	 * Replaces a charset name Java does not know by the one it stands for, or clears it.
	 */
	protected void fallbackCharset(final String name) {
		String n = name.trim().toLowerCase().replace('_', '-');
		if (n.equals("utf8")) {
			n = "UTF-8";
		} else if (n.equals("latin1") || n.equals("latin-1") || n.equals("iso8859-1")) {
			n = "ISO-8859-1";
		} else if (n.equals("x-sjis") || n.equals("sjis")) {
			n = "Shift_JIS";
		}
		this.charset = Charset.isSupported(n) && !n.equalsIgnoreCase(name) ? n : null;
	}

	/**
	 * Splits the text into {@link #nodes}.
	 */
	public void parseText(final String html) {
		List<HtmlNode> list = new ArrayList<HtmlNode>();
		final int len = html.length();
		int pos = 0;
		int text = 0;
		while (pos < len) {
			int lt = html.indexOf('<', pos);
			if (lt == -1 || lt + 1 >= len) {
				break;
			}
			char c = html.charAt(lt + 1);
			int end;
			HtmlNode node;
			if (html.startsWith("<!--", lt)) {
				end = html.indexOf("-->", lt + 4);
				end = end == -1 ? len : end + 3;
				node = new HtmlNode(4, html.substring(lt, end));
			} else if (c == '!' || c == '?') {
				end = html.indexOf('>', lt);
				end = end == -1 ? len : end + 1;
				node = new HtmlNode(4, html.substring(lt, end));
			} else if (c == '/' || Character.isLetter(c)) {
				end = tagEnd(html, lt);
				node = c == '/' ? new HtmlEndTag(tagName(html, lt + 2), html.substring(lt, end))
						: parseTag(html.substring(lt, end));
			} else {
				pos = lt + 1;
				continue;
			}
			if (lt > text) {
				list.add(new HtmlNode(3, html.substring(text, lt)));
			}
			list.add(node);
			pos = text = end;
			// script and style content is no text
			if (node instanceof HtmlStartTag && (((HtmlStartTag) node).tagId == 23 || ((HtmlStartTag) node).tagId == 24)) {
				String close = "</" + ((HtmlStartTag) node).name;
				int stop = pos;
				while (stop < len && !html.regionMatches(true, stop, close, 0, close.length())) {
					stop++;
				}
				if (stop > pos) {
					list.add(new HtmlNode(4, html.substring(pos, stop)));
				}
				pos = text = stop;
			}
		}
		if (text < len) {
			list.add(new HtmlNode(3, html.substring(text)));
		}
		this.nodes = list.toArray(new HtmlNode[list.size()]);
	}

	/**
	 * The index after the '>' that ends the tag at lt, skipping quoted attribute values.
	 */
	private static int tagEnd(final String html, final int lt) {
		char quote = 0;
		for (int i = lt + 1, len = html.length(); i < len; i++) {
			char c = html.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i + 1;
			}
		}
		return html.length();
	}

	private static String tagName(final String html, final int start) {
		int i = start;
		while (i < html.length() && (Character.isLetterOrDigit(html.charAt(i)) || html.charAt(i) == '-' || html.charAt(i) == ':')) {
			i++;
		}
		return html.substring(start, i).toLowerCase();
	}

	private static HtmlStartTag parseTag(final String source) {
		String name = tagName(source, 1);
		HtmlStartTag tag = new HtmlStartTag(name, source);
		int i = 1 + name.length();
		int len = source.length();
		while (i < len) {
			char c = source.charAt(i);
			if (c <= ' ' || c == '/' || c == '>') {
				i++;
				continue;
			}
			int start = i;
			while (i < len && (c = source.charAt(i)) > ' ' && c != '=' && c != '>' && c != '/') {
				i++;
			}
			String attr = source.substring(start, i).toLowerCase();
			while (i < len && source.charAt(i) <= ' ') {
				i++;
			}
			String value = "";
			if (i < len && source.charAt(i) == '=') {
				i++;
				while (i < len && source.charAt(i) <= ' ') {
					i++;
				}
				if (i < len && ((c = source.charAt(i)) == '"' || c == '\'')) {
					int close = source.indexOf(c, i + 1);
					if (close == -1) {
						close = len;
					}
					value = source.substring(i + 1, close);
					i = close + 1;
				} else {
					start = i;
					while (i < len && (c = source.charAt(i)) > ' ' && c != '>') {
						i++;
					}
					value = source.substring(start, i);
				}
			}
			if (!attr.isEmpty()) {
				tag.addAttribute(attr, value);
			} else {
				i++;
			}
		}
		return tag;
	}
}
