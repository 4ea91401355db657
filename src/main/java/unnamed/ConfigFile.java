package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * A settings file: the first line is the header followed by the format version ("MM3-WebAssistant
 * SurfSet 2"), then CRLF lines "key=value", "#" comments, multi-line values "key=[" ... "]" and
 * sections "[name" ... "]" (see ConfigCodec). Subclasses read the parsed keys in load and write
 * their keys in write. Booleans are "yes"/"no", lists are multi-line values.
 */
public abstract class ConfigFile {
	/** format version of the file last loaded, -1 when none */
	public int version = -1;

	/**
	 * Loads dir/name into target when its first line starts with header and its version is at most
	 * ver.
	 *
	 * @return the file's version, -1 when nothing was loaded
	 */
	public final int check(final File dir, final String name, final String header, final int ver, final Object target) {
		this.version = -1;
		final File file = new File(dir, name);
		if (!file.isFile()) {
			return -1;
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			final String line = in.readLine();
			if (line == null || !line.startsWith(header)) {
				return -1;
			}
			final int v = Integer.parseInt(line.substring(header.length()).trim());
			if (v > ver) {
				return -1;
			}
			this.version = v;
			load(new ConfigCodec().read(in, 1), target);
			return v;
		} catch (Exception ex) {
			return -1;
		}
	}

	/** Writes target as dir/name with the given header and version. */
	public final void save(final File dir, final String name, final String header, final int ver, final Object target) {
		saveFile(dir, name, header, ver, target);
	}

	/** Reads the keys of a loaded file (or of a query) into target. */
	public abstract void load(Arguments args, Object target);

	/** Appends the keys of target. */
	protected abstract void write(StringBuilder out, Object target);

	/** @return the bytes of dir/name, null when it can't be read */
	public final byte[] readFile(final File dir, final String name) {
		try (FileInputStream in = new FileInputStream(new File(dir, name))) {
			return in.readAllBytes();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Writes target as dir/name (creating dir).
	 *
	 * @return the bytes written, null on failure
	 */
	public final byte[] saveFile(final File dir, final String name, final String header, final int ver, final Object target) {
		final StringBuilder out = new StringBuilder(2000).append(header).append(ver).append("\r\n");
		write(out, target);
		final byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		dir.mkdirs();
		try (FileOutputStream os = new FileOutputStream(new File(dir, name))) {
			os.write(bytes);
			return bytes;
		} catch (Exception ex) {
			return null;
		}
	}

	/** Keeps the former content of a file just written as dir/id.bak when it differs. */
	public final void archive(final File dir, final String id, final byte[] newBytes, final byte[] oldBytes) {
		if (oldBytes != null && newBytes != null && !Arrays.equals(oldBytes, newBytes)) {
			try (FileOutputStream os = new FileOutputStream(new File(dir, id + ".bak"))) {
				os.write(oldBytes);
			} catch (Exception ex) {
				// the new file stands without a backup
			}
		}
	}

	/** @return the non-empty trimmed lines of a multi-line value, an empty array for null */
	public static String[] split(final String value) {
		final List<String> list = new ArrayList<>();
		if (value != null) {
			for (final String line : value.split("\n")) {
				final String s = line.trim();
				if (!s.isEmpty()) {
					list.add(s);
				}
			}
		}
		return list.toArray(new String[0]);
	}

	/** Gives an old key's value to its new name when the new one is absent. */
	public static void copyKey(final Arguments args, final String newKey, final String oldKey) {
		final XmlSource source = (XmlSource) args;
		if (!source.has(newKey) && source.has(oldKey)) {
			source.setString(newKey, source.getString(oldKey, null));
		}
	}

	// ---------------------------------------------------------------- writing

	public static void write(final StringBuilder out, final String key, final boolean value) {
		out.append(key).append('=').append(value ? "yes" : "no").append("\r\n");
	}

	public static void write(final StringBuilder out, final String key, final int value) {
		out.append(key).append('=').append(value).append("\r\n");
	}

	/** A null value writes nothing; a value with line breaks becomes a multi-line value. */
	public static void write(final StringBuilder out, final String key, final String value) {
		if (value == null) {
			return;
		}
		if (value.indexOf('\n') == -1) {
			out.append(key).append('=').append(value).append("\r\n");
		} else {
			write(out, key, split(value));
		}
	}

	public static void write(final StringBuilder out, final String key, final StringBuilder value) {
		write(out, key, value == null ? null : value.toString());
	}

	public static void write(final StringBuilder out, final String key, final Object value) {
		write(out, key, value == null ? null : value.toString());
	}

	/** One line per element; null writes nothing. */
	public static void write(final StringBuilder out, final String key, final String[] values) {
		if (values == null) {
			return;
		}
		out.append(key).append("=[\r\n");
		for (final String value : values) {
			out.append(' ').append(value).append("\r\n");
		}
		out.append("]\r\n");
	}

	/** One path per line; the Cache-Archive base folder is written as ".". */
	public static void write(final StringBuilder out, final String key, final File[] files) {
		if (files == null) {
			return;
		}
		final String[] values = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			values[i] = files[i].equals(Config2.instance.baseDir) ? "." : files[i].toString();
		}
		write(out, key, values);
	}

	/** Writes values[index]. */
	public static void write(final StringBuilder out, final String key, final int index, final String[] values) {
		write(out, key, index >= 0 && index < values.length ? values[index] : values[0]);
	}

	/** Writes a duration as a number with the largest unit that divides it, e.g. 3600000 as "1h". */
	public static void write(final StringBuilder out, final String key, final long value, final long[] unitValues, final String[] units) {
		int i = 0;
		while (i < unitValues.length - 1 && (value == 0 || value % unitValues[i] != 0)) {
			i++;
		}
		out.append(key).append('=').append(value / unitValues[i]).append(units[i]).append("\r\n");
	}

	/** Writes a secret DES-encrypted and Base64-encoded; null writes nothing. */
	public static void write(final StringBuilder out, final String key, final String secret, final Cipher cipher, final Key key2) {
		if (secret == null || cipher == null) {
			return;
		}
		try {
			synchronized (cipher) {
				cipher.init(Cipher.ENCRYPT_MODE, key2);
				write(out, key, Base64.getEncoder().encodeToString(cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8))));
			}
		} catch (Exception ex) {
			// the secret is not stored
		}
	}

	// ---------------------------------------------------------------- reading

	/** Notes an applied value in map (key to ConfigEntry), when a map is given. */
	private static void note(final Map map, final String key, final boolean changed, final String value, final String[] options) {
		if (map != null) {
			final ConfigEntry entry = new ConfigEntry(changed, value);
			entry.options = options;
			map.put(key, entry);
		}
	}

	public static boolean read(final Arguments args, final Map map, final String key, final boolean def) {
		if (!args.has(key)) {
			return def;
		}
		final String s = args.getString(key, "").trim();
		final boolean value = "yes".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || (!"no".equalsIgnoreCase(s) && !"false".equalsIgnoreCase(s) && def);
		note(map, key, value != def, value ? "yes" : "no", new String[]{"yes", "no"});
		return value;
	}

	public static int read(final Arguments args, final Map map, final String key, final int def) {
		if (!args.has(key)) {
			return def;
		}
		int value;
		try {
			value = Integer.parseInt(args.getString(key, "").trim());
		} catch (Exception ex) {
			value = def;
		}
		note(map, key, value != def, Integer.toString(value), null);
		return value;
	}

	public static String read(final Arguments args, final Map map, final String key, final String def) {
		if (!args.has(key)) {
			return def;
		}
		final String value = args.getString(key, def);
		note(map, key, value == null ? def != null : !value.equals(def), value, null);
		return value;
	}

	/** @return the position of the value in values, def when it is none of them */
	public static int read(final Arguments args, final Map map, final String key, final String[] values, final int def) {
		if (!args.has(key)) {
			return def;
		}
		final String s = args.getString(key, "").trim();
		int value = values.length;
		while (value-- > 0 && !values[value].equalsIgnoreCase(s)) {
		}
		if (value < 0) {
			value = def;
		}
		note(map, key, value != def, values[value >= 0 && value < values.length ? value : 0], values);
		return value;
	}

	/** Reads a duration such as "30m": a number followed by one of units (no unit = the last one). */
	public static long read(final Arguments args, final Map map, final String key, final String[] units, final long[] unitValues, final long def) {
		if (!args.has(key)) {
			return def;
		}
		final String s = args.getString(key, "").trim();
		long value = def;
		int end = s.length();
		while (end > 0 && !Character.isDigit(s.charAt(end - 1))) {
			end--;
		}
		final String unit = s.substring(end);
		for (int i = units.length; i-- > 0; ) {
			if (units[i].equals(unit)) {
				try {
					value = Long.parseLong(s.substring(0, end)) * unitValues[i];
				} catch (Exception ex) {
					value = def;
				}
				break;
			}
		}
		note(map, key, value != def, s, null);
		return value;
	}

	/** Reads a secret written by write(out, key, secret, cipher, key). */
	public static String readSecret(final Arguments args, final Map map, final String key, final String def, final Cipher cipher, final Key key2) {
		final String s;
		if (!args.has(key) || (s = args.getString(key, null)) == null || cipher == null) {
			return def;
		}
		try {
			synchronized (cipher) {
				cipher.init(Cipher.DECRYPT_MODE, key2);
				return new String(cipher.doFinal(Base64.getDecoder().decode(s.trim())), StandardCharsets.UTF_8);
			}
		} catch (Exception ex) {
			return def;
		}
	}
}
