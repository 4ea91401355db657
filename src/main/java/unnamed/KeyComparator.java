package unnamed;

import java.util.Comparator;

/**
 * Orders names, URLs and keys ignoring case; names that differ only in case keep a fixed order,
 * so sorted maps and sets keep both.
 */
public final class KeyComparator implements Comparator {

	public final int compare(final Object a, final Object b) {
		return compareKeys((String) a, (String) b);
	}

	public final int compareKeys(final String a, final String b) {
		int c = a.compareToIgnoreCase(b);
		return c != 0 ? c : a.compareTo(b);
	}
}
