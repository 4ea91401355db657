/*
 * Reverses the priority order by passing the operands swapped, with name and suffix as descending
 * tie-breakers.
 */
package unnamed;

final class DetailSerialDescComparator
extends RowComparator {

	@Override
	public final int compare(Row r1, Row r2) {
		ProxyRule r  = (ProxyRule)r1;
		ProxyRule s  = (ProxyRule)r2;
		int       l;
		if((l = compareInts(s.priority, r.priority)) != 0)
			return l;
		if((l = compareByName(s, r)) != 0)
			return l;
		return compareStrings(s.suffix, r.suffix);
	}
}
