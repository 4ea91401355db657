/*
 * Orders proxy rules by priority ascending through compareInts, then by name and suffix.
 */
package unnamed;

final class DetailSerialAscComparator
extends RowComparator {

	@Override
	public final int compare(Row r1, Row r2) {
		ProxyRule r  = (ProxyRule)r1;
		ProxyRule s  = (ProxyRule)r2;
		int       l;
		if((l = compareInts(r.priority, s.priority)) != 0)
			return l;
		if((l = compareByName(r, s)) != 0)
			return l;
		return compareStrings(r.suffix, s.suffix);
	}
}
