/*
 * Mirrors the ascending order by swapping the operands at every step, so codes 5 and 2 give -3 and
 * 5 sorts first.
 */
package unnamed;

final class CodeDescComparator
extends RowComparator {

	@Override
	public final int compare(Row r1, Row r2) {
		CodedEntry e1 = (CodedEntry)r1;
		CodedEntry e2 = (CodedEntry)r2;
		int l;
		if((l = e2.code - e1.code) != 0)
			return l;
		if((l = compareByName(e2, e1)) != 0)
			return l;
		if((l = compareStrings(e2.suffix, e1.suffix)) != 0)
			return l;
		return compareByValue(e2, e1);
	}
}
