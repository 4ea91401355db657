package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * The named filter sets of one kind: each set is a list of rules kept in the file
 * "<reportDir>/<folder><name>.filter", read when first asked for.
 */
public final class FilterStore {
	private final String folder;
	private final Function<String, List> reader;
	private final Object[] arrayType;
	private final Map<String, List> sets = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * @param folder    the sets' folder below the report folder, e.g. "config/filter/url/"
	 * @param reader    reads the rules of a set by name
	 * @param arrayType an empty array of the rule type that toRules returns
	 */
	public FilterStore(final String folder, final Function<String, List> reader, final Object[] arrayType) {
		this.folder = folder;
		this.reader = reader;
		this.arrayType = arrayType;
	}

	/** @return the rules of a set, null when there is no such set */
	public final synchronized Object get(final String name) {
		List rules = this.sets.get(name);
		if (rules == null && name != null && new File(new File(Config2.instance.reportDir, this.folder), name + ".filter").isFile()) {
			this.sets.put(name, rules = this.reader.apply(name));
		}
		return rules;
	}

	public final synchronized void put(final String name, final List rules) {
		this.sets.put(name, rules);
	}

	/** @return the names of all sets, sorted */
	public final synchronized String[] names() {
		final TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		names.addAll(this.sets.keySet());
		final String[] files = new File(Config2.instance.reportDir, this.folder).list();
		if (files != null) {
			for (final String file : files) {
				if (file.endsWith(".filter")) {
					names.add(file.substring(0, file.length() - 7));
				}
			}
		}
		return names.toArray(new String[0]);
	}

	/** @return the rules of the named sets in one array, null when they hold none */
	public final Object[] toRules(final String[] names) {
		final List all = toRows(names);
		return all.isEmpty() ? null : all.toArray(this.arrayType);
	}

	/** @return the rules of a set name or of an array of names, as a new list */
	public final List toRows(final Object selection) {
		final List all = new ArrayList();
		if (selection instanceof String) {
			final List rules = (List) get((String) selection);
			if (rules != null) {
				all.addAll(rules);
			}
		} else if (selection instanceof String[]) {
			for (final String name : (String[]) selection) {
				all.addAll(toRows(name));
			}
		}
		return all;
	}
}
