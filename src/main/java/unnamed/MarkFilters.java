package unnamed;

/**
 * The mark filter sets (config/filter/mark/, AdvertisingRule rules).
 */
public final class MarkFilters {
	public static final FilterStore store = new FilterStore("config/filter/mark/", name -> new FilterSet("config/filter/mark/", "Mark").loadFilters(name), new AdvertisingRule[0]);

	private MarkFilters() {
	}
}
