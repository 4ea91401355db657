package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The archival filter sets (config/filter/archival/, CodedEntry rules: 0 disable, 1 store, 2 do
 * not store).
 */
public final class ArchivalCodec extends AdvertisingCodec {
	public static final FilterStore store = new FilterStore("config/filter/archival/", ArchivalCodec::read, new CodedEntry[0]);
	public static final ArchivalCodec instance = new ArchivalCodec();

	private ArchivalCodec() {
		super(store);
	}

	private static List read(final String name) {
		final List rules = new ArrayList();
		new ArchivalFilterStore().load(ArchivalFilterStore.archivalDir, name + ".filter", "MM3-WebAssistant Filter-Archival ", 2, rules);
		return rules;
	}
}
