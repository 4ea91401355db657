package unnamed;

import java.awt.Rectangle;
import java.io.File;
import java.util.List;

/**
 * A settings file read through sections (ConfigListener/XmlSource) rather than flat keys: the
 * mirror and update set files (SetCodec), their window meta file (MetaSettings) and the archival
 * filter files (ArchivalFilterStore).
 */
public abstract class AbstractFilter extends ConfigFile {

	/**
	 * Loads dir/name into target.
	 *
	 * @return the file's version, -1 when nothing was loaded
	 */
	public final int load(final File dir, final String name, final String header, final int ver, final Object target) {
		return check(dir, name, header, ver, target);
	}

	public abstract void load(ConfigListener source, Object target);

	@Override
	public final void load(final Arguments args, final Object target) {
		load((ConfigListener) args, target);
	}

	protected abstract void writeContent(StringBuilder out, Object target);

	@Override
	protected final void write(final StringBuilder out, final Object target) {
		writeContent(out, target);
	}

	public final void writeString(final StringBuilder out, final String key, final String value) {
		write(out, key, value);
	}

	public final void writeBoolean(final StringBuilder out, final String key, final boolean value) {
		write(out, key, value);
	}

	public final void writeInt(final StringBuilder out, final String key, final int value) {
		write(out, key, value);
	}

	/** Writes options[index]. */
	public final void writeOption(final StringBuilder out, final String key, final int index, final String[] options) {
		write(out, key, index, options);
	}

	/** Writes a window position as "x,y,width,height"; null writes nothing. */
	public final void writeBounds(final StringBuilder out, final String key, final Rectangle bounds) {
		if (bounds != null) {
			write(out, key, new StringBuilder(20).append(bounds.x).append(',').append(bounds.y).append(',').append(bounds.width).append(',').append(bounds.height));
		}
	}

	/** @return the position of value in options (case ignored), def when it is none of them */
	public final int parseOption(final String value, final String[] options, final int def) {
		if (value != null) {
			for (int i = 0; i < options.length; i++) {
				if (options[i].equalsIgnoreCase(value.trim())) {
					return i;
				}
			}
		}
		return def;
	}

	/** @return a value as text, the items of a list one a line */
	public final String toText(final Object value) {
		if (value instanceof List) {
			final StringBuilder sb = new StringBuilder();
			for (final Object item : (List) value) {
				sb.append(sb.length() > 0 ? "\n" : "").append(item);
			}
			return sb.toString();
		}
		return value == null ? null : value.toString();
	}
}
