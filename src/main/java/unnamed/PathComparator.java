/*
 * Orders map entries by string key, in reverse KeyComparator order, by passing the second entry's
 * key first.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

final class PathComparator implements Comparator {
	public final int compare(Object a, Object b) {
		Map.Entry e1 = (Map.Entry)a;
		Map.Entry e2 = (Map.Entry)b;
		return nameComparator.compare(
			(String)e2.getKey(),
			(String)e1.getKey());
	}

	private KeyComparator nameComparator = new KeyComparator();
}
