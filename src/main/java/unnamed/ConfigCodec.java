package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the text of the settings files: "key=value" lines, "#" comments, multi-line
 * values "key=[" ... "]" (one item a line) and sections "[name" ... "]" that nest. Keys and values
 * are trimmed; a key given twice keeps all its values.
 */
public final class ConfigCodec {

	/** @return the parsed text; a read error ends it where it stands */
	public final XmlSource read(final BufferedReader in, final int level) {
		final XmlSource root = new XmlSource(level);
		final Deque<XmlSource> open = new ArrayDeque<>();
		XmlSource section = root;
		try {
			String line;
			while ((line = in.readLine()) != null) {
				final String s = line.trim();
				if (s.isEmpty() || s.charAt(0) == '#') {
					continue;
				}
				if ("]".equals(s)) {
					if (!open.isEmpty()) {
						section = open.pop();
					}
				} else if (s.charAt(0) == '[') {
					final XmlSource child = new XmlSource(section.level + 1);
					section.add(s.substring(1).trim(), child);
					open.push(section);
					section = child;
				} else {
					final int eq = s.indexOf('=');
					if (eq > 0) {
						String value = s.substring(eq + 1).trim();
						if ("[".equals(value)) {
							final StringBuilder lines = new StringBuilder();
							String item;
							while ((line = in.readLine()) != null && !"]".equals(item = line.trim())) {
								if (!item.isEmpty()) {
									lines.append(lines.length() > 0 ? "\n" : "").append(item);
								}
							}
							value = lines.toString();
						}
						section.add(s.substring(0, eq).trim(), value);
					}
				}
			}
		} catch (IOException ex) {
			// keep what was read
		}
		return root;
	}

	/** Writes a parsed tree back as text that read gives back. */
	public final void write(final XmlSource source, final Writer out) throws IOException {
		write(source, out, "");
		out.flush();
	}

	private void write(final XmlSource source, final Writer out, final String indent) throws IOException {
		for (final Map.Entry<String, Object> entry : source.getEntries().entrySet()) {
			if (entry.getValue() instanceof List) {
				for (final Object value : (List) entry.getValue()) {
					write(entry.getKey(), value, out, indent);
				}
			} else {
				write(entry.getKey(), entry.getValue(), out, indent);
			}
		}
	}

	private void write(final String key, final Object value, final Writer out, final String indent) throws IOException {
		if (value instanceof XmlSource) {
			out.write(indent + "[" + key + "\r\n");
			write((XmlSource) value, out, indent + " ");
			out.write(indent + "]\r\n");
		} else if (value.toString().indexOf('\n') == -1) {
			out.write(indent + key + "=" + value + "\r\n");
		} else {
			out.write(indent + key + "=[\r\n");
			for (final String line : value.toString().split("\n")) {
				out.write(indent + " " + line + "\r\n");
			}
			out.write(indent + "]\r\n");
		}
	}
}
