package unnamed;

/**
 * Texts of the rule codes of the archival filter: 0 disabled, 1 store, 2 do not store.
 */
public final class ArchivalLabels {
	public static final String[] names = {Messages.get(892), Messages.get(891), Messages.get(890)};

	private ArchivalLabels() {
	}
}
