/*
 * Keeps a single surf-set name in surfSet.meta in the surfSet directory. The caller's
 * StringBuilder carries the name both ways: load appends the trimmed name only when present and
 * non-blank, and write stores it under "name".
 */
package unnamed;

import java.io.File;

public final class SurfSetMetaFile extends ConfigFile {
	public final static File surfSetDir = new File(Config2.instance.reportDir, "config/surfSet/");

	public final void saveMeta(final StringBuilder out) {
		save(surfSetDir, "surfSet.meta", "MM3-WebAssistant SurfSetMeta ", 2, out);
	}

	@Override
	public final void load(final Arguments args, final Object object) {
		StringBuilder out;
		String name;
		if ((out = (StringBuilder) object) != null && (name = args.getString("name", null)) != null && (name = name.trim()).length() > 0) {
			out.append(name);
		}
	}

	@Override
	protected final void write(final StringBuilder out, final Object object) {
		StringBuilder name;
		if ((name = (StringBuilder) object) != null) {
			write(out, "name", name);
		}
	}
}
