package unnamed;

import java.util.List;

/**
 * Turns the names of the filter sets a surf set uses into their rules; the sets are kept in a
 * FilterStore. This one serves the advertising filter (URL sets, config/filter/url/).
 */
public class AdvertisingCodec {
	public static final FilterStore store = new FilterStore("config/filter/url/", name -> new FilterSet("config/filter/url/", "URL").loadFilters(name), new AdvertisingRule[0]);
	public static final AdvertisingCodec instance = new AdvertisingCodec(store);
	private final FilterStore sets;
	/** the names of the sets to choose from */
	public String[] labels;
	/** whether only the set "default" may be chosen */
	boolean defaultOnly;

	AdvertisingCodec(final FilterStore sets) {
		this.sets = sets;
		this.labels = sets.names();
	}

	/** @return the rules of the named sets in one array, null when there are none */
	public final Object parse(final String[] names) {
		return names == null ? null : this.sets.toRules(names);
	}

	/** Offers only the set "default" (true) or all sets (false). */
	public final void setDefault(final boolean only) {
		this.defaultOnly = only;
		this.labels = only ? new String[]{"default"} : this.sets.names();
	}

	/** @return the rules of the chosen set(s) as table rows */
	public final List toRows(final Object selection) {
		return this.sets.toRows(selection);
	}
}
