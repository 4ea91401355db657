/*
 * Orders coded entries by code ascending, then by name, suffix and value, so codes 2 and 5 give -3
 * and 2 sorts first.
 */
package unnamed;

final class CodeAscComparator
extends RowComparator {

	@Override
	public final int compare(Row r1, Row r2) {
		CodedEntry e1 = (CodedEntry)r1;
		CodedEntry e2 = (CodedEntry)r2;
		int l;
		if((l = e1.code - e2.code) != 0)
			return l;
		if((l = compareByName(e1, e2)) != 0)
			return l;
		if((l = compareStrings(e1.suffix, e2.suffix)) != 0)
			return l;
		return compareByValue(e1, e2);
	}
}
