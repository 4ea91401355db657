/*
 * Orders proxy rules by code, name and suffix, each descending, by swapping the operands.
 */
package unnamed;

final class DetailDescComparator
extends RowComparator {

	@Override
	public final int compare(Row r1, Row r2) {
		ProxyRule r  = (ProxyRule)r1;
		ProxyRule s  = (ProxyRule)r2;
		int       l;
		if((l = s.code - r.code) != 0)
			return l;
		if((l = compareByName(s, r)) != 0)
			return l;
		return compareStrings(s.suffix, r.suffix);
	}
}
