/*
 * Orders proxy rules by code ascending, breaking ties by name and then by suffix.
 */
package unnamed;

final class DetailAscComparator
extends RowComparator {

	@Override
	public final int compare(Row r1, Row r2) {
		ProxyRule r  = (ProxyRule)r1;
		ProxyRule s  = (ProxyRule)r2;
		int       l;
		if((l = r.code - s.code) != 0)
			return l;
		if((l = compareByName(r, s)) != 0)
			return l;
		return compareStrings(r.suffix, s.suffix);
	}
}
