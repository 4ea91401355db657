package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The convert tool: brings the stored sets of the data folder to the current file formats. Each
 * set is read by its reader, which takes over the keys of older versions (SurfSetFile: surf sets of
 * version 1 with their old filter, session and prefetch keys; SetCodec: the old filter, cookie and
 * login keys of mirror and update sets), and is written back in the current version.
 */
public final class Updater {

	private static final String SURF_SET_HEADER = "MM3-WebAssistant SurfSet ";

	/** The set files found by prepare. */
	private final List<File> files = new ArrayList<File>();
	private int converted;

	/**
	 * @param args the command line (the tool takes no options of its own)
	 */
	public final void configure(final Arguments args) {
		this.files.clear();
		this.converted = 0;
	}

	/** Collects the surf sets and the mirror and update sets. */
	public final void prepare() {
		collect(SurfSetFile.surfSetDir, ".surfSet");
		collect(new File(Config2.instance.baseDir, "config/mirror/"), ".mirror");
		collect(new File(Config2.instance.baseDir, "config/update/"), ".update");
	}

	private void collect(final File dir, final String extension) {
		final File[] list = dir.listFiles();
		if (list != null) {
			Arrays.sort(list);
			for (final File file : list) {
				if (file.isFile() && file.getName().endsWith(extension)) {
					this.files.add(file);
				}
			}
		}
	}

	/** Reads each set and writes it in the current format. */
	public final void process() {
		for (final File file : this.files) {
			final String name = file.getName();
			if (name.endsWith(".surfSet")) {
				final SurfSetFile reader = new SurfSetFile();
				final Profile profile = new Profile(name.substring(0, name.length() - 8));
				if (reader.check(file.getParentFile(), name, SURF_SET_HEADER, 2, profile) != -1) {
					reader.saveSurfSet(profile);
					this.converted++;
				}
			} else {
				// Stored passwords stay as they are: without the master password's key they are
				// read and written unchanged.
				final SetCodec codec = name.endsWith(".mirror") ? new ExportSource(null) : new FilterCodec(null);
				final SurfSettings settings = codec.load(name);
				if (codec.version != -1) {
					codec.save(settings);
					this.converted++;
				}
			}
		}
	}

	/** Reports the number of converted sets. */
	public final void finish() {
		System.out.println(new StringBuilder(60).append(LocalizedLabels.convert[Config2.instance.languageIndex]).append(": ")
				.append(this.converted).append('/').append(this.files.size()).toString());
	}
}
