package unnamed;

import java.io.File;

/**
 * Word suggestions for the browser's search box: the indexed words that start with the text
 * typed, in the OpenSearch suggestions format ["text",["word",...]].
 */
public final class SuggestionFinder {

	/** Most words suggested. */
	private static final int MAX = 10;

	public static String suggest(final String text) {
		String prefix = text.trim().toLowerCase();
		StringBuilder json = new StringBuilder(200).append("[\"").append(escape(text)).append("\",[");
		File root = QueryBuilder.findArchive(null);
		QueryBuilder index = new QueryBuilder();
		if (root != null && index.open(root)) {
			int count = 0;
			for (int i = index.lowerBound(prefix), n = index.wordCount(); i < n && count < MAX; i++) {
				String word = index.wordAt(i);
				if (!word.startsWith(prefix)) {
					break;
				}
				json.append(count++ > 0 ? ",\"" : "\"").append(escape(word)).append('"');
			}
		}
		return json.append("]]").toString();
	}

	private static String escape(final String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
