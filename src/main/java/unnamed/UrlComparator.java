/*
 * Orders map entries by string key, descending, by comparing the second key to the first.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

final class UrlComparator implements Comparator {
	public final int compare(Object a, Object b) {
		Map.Entry e1 = (Map.Entry)a;
		Map.Entry e2 = (Map.Entry)b;
		return ((String)e2.getKey()).compareTo((String)e1.getKey());
	}
}
