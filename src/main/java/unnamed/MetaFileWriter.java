package unnamed;

import java.io.File;
import java.util.Map;

/**
 * Writes meta.txt of a search index: the facts of the run (folder, order, counts) as key=value
 * lines. The proxy takes a cache archive with this file for one with a search index.
 */
public final class MetaFileWriter extends ConfigFile {

	/** Writes the entries of data (a Map) as dir/name. */
	public final void write(final File dir, final String name, final String header, final int ver, final Object data) {
		saveFile(dir, name, header, ver, data);
	}

	@Override
	public final void load(final Arguments args, final Object target) {
		((Map) target).putAll(args.getEntries());
	}

	@Override
	protected final void write(final StringBuilder out, final Object target) {
		for (final Object entry : ((Map) target).entrySet()) {
			write(out, (String) ((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
		}
	}
}
