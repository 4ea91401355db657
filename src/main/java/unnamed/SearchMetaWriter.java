package unnamed;

import java.io.File;

/**
 * Reads and writes the settings of the search indexer (SearchSettings) as config/search.meta in
 * the data folder.
 */
public final class SearchMetaWriter extends AbstractFilter {

	/** The folder of search.meta. */
	public static final File kind = new File(Config2.instance.reportDir, "config/");

	/** Writes the settings as dir/name. */
	public final void write(final File dir, final String name, final String header, final int ver, final Object settings) {
		saveFile(dir, name, header, ver, settings);
	}

	@Override
	public final void load(final ConfigListener source, final Object target) {
		final SearchSettings settings = (SearchSettings) target;
		if (source.has("directory")) {
			settings.directory = new File(source.getString("directory", ""));
		}
		settings.order = parseOption(source.getString("order", null), orderOptions, settings.order);
		if (source.has("frame")) {
			final Bounds b = new Bounds(source.getString("frame", null), 20, 20, 700, 500);
			settings.type = new FrameRect(b.x, b.y, b.width, b.height);
		}
	}

	@Override
	protected final void writeContent(final StringBuilder out, final Object target) {
		final SearchSettings settings = (SearchSettings) target;
		if (settings.directory != null) {
			writeString(out, "directory", settings.directory.toString());
		}
		writeOption(out, "order", settings.order, orderOptions);
		writeBounds(out, "frame", settings.type);
	}

	private static final String[] orderOptions = {"ascending", "descending"};
}
