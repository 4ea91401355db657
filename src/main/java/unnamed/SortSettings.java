package unnamed;

/**
 * Request values of the sort orders of the update page: by domain and new text, by new text,
 * by name.
 */
final class SortSettings {

	static final String[] ZENSUS_PARAMS = {"path", "hit", "name"};

	private SortSettings() {
	}
}
