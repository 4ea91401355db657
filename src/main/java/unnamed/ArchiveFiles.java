package unnamed;

import java.io.File;

/**
 * Names of archive folders as the settings and reports store them: relative to a base folder
 * when inside it, else absolute.
 */
public final class ArchiveFiles {

	/**
	 * The folder a stored name stands for, or null for an empty name. "." is the base itself.
	 */
	public static File resolve(final File base, final String name) {
		String n = name.trim();
		if (n.isEmpty()) {
			return null;
		}
		if (".".equals(n)) {
			return base;
		}
		File f = new File(n);
		return f.isAbsolute() ? f : new File(base, n);
	}

	/**
	 * The name to store for a folder: its path below the base with '/' separators, "." for the
	 * base, else the absolute path.
	 */
	public static String resolve(final File base, final File target) {
		String b = base.getAbsolutePath();
		String t = target.getAbsolutePath();
		if (t.equals(b)) {
			return ".";
		}
		if (!b.endsWith(File.separator)) {
			b += File.separator;
		}
		return t.startsWith(b) ? t.substring(b.length()).replace(File.separatorChar, '/') : t;
	}
}
