package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a parsed settings file (ConfigCodec): keys in file order, each holding a String, a
 * nested XmlSource ("[name" ... "]") or, when the key occurs more than once, a List of those.
 */
public class XmlSource extends Arguments implements ConfigListener {
	/** nesting depth given by the parser */
	public final int level;

	public XmlSource(final int level) {
		this.level = level;
	}

	/** Appends a value; a key given twice holds a List. */
	public final void add(final String key, final Object value) {
		final Object old = this.entries.get(key);
		if (old == null) {
			this.entries.put(key, value);
		} else if (old instanceof List) {
			((List) old).add(value);
		} else {
			final List list = new ArrayList();
			list.add(old);
			list.add(value);
			this.entries.put(key, list);
		}
	}

	/** @return a String, an XmlSource, a List of those, or null */
	public final Object get(final String key) {
		return this.entries.get(key);
	}

	public final Object getValue(final String key, final Object def) {
		final Object value = this.entries.get(key);
		return value == null ? def : value;
	}

	/** @return the values of a key as a List (one value gives a list of one), null when absent */
	public final List getList(final String key) {
		final Object value = this.entries.get(key);
		if (value == null || value instanceof List) {
			return (List) value;
		}
		final List list = new ArrayList(1);
		list.add(value);
		return list;
	}

	@Override
	public final void setString(final String key, final String value) {
		setParam(key, value);
	}
}
