package unnamed;

import java.util.Comparator;

/**
 * Orders the rows of a rule table by one column; texts ignore case, a missing text comes first.
 */
public abstract class RowComparator implements Comparator<Row> {

	@Override
	public abstract int compare(Row r1, Row r2);

	/**
	 * @param col 0 name, 1 value, 2 comment; any other column orders by name
	 * @return the order of that column, then the others
	 */
	public static RowComparator forColumn(final int col, final boolean asc) {
		return new RowComparator() {
			@Override
			public int compare(final Row r1, final Row r2) {
				final Row a = asc ? r1 : r2;
				final Row b = asc ? r2 : r1;
				int l;
				if (col == 1 && (l = compareByValue(a, b)) != 0 || col == 2 && (l = compareStrings(a.comment, b.comment)) != 0) {
					return l;
				}
				if ((l = compareByName(a, b)) != 0 || (l = compareByValue(a, b)) != 0 || (l = compareStrings(a.comment, b.comment)) != 0) {
					return l;
				}
				return compareStrings(a.suffix, b.suffix);
			}
		};
	}

	public static int compareByName(final Row r1, final Row r2) {
		return compareStrings(r1.name, r2.name);
	}

	public static int compareByValue(final Row r1, final Row r2) {
		return compareStrings(r1.value, r2.value);
	}

	public static int compareStrings(final String s1, final String s2) {
		if (s1 == null || s2 == null) {
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		return s1.compareToIgnoreCase(s2);
	}

	public static int compareInts(final int i1, final int i2) {
		return Integer.compare(i1, i2);
	}
}
