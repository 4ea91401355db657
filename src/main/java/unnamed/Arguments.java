package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named options or parameters in their given order (command line, query string, set file). A
 * value is a String, null for a name without value, or a List of Strings for a name given more
 * than once.
 */
public class Arguments {

    protected final Map<String, Object> entries;

    public Arguments() {
        this.entries = new LinkedHashMap<String, Object>();
    }

    /** An empty set with room for the given number of names. */
    public Arguments(final int size) {
        this.entries = new LinkedHashMap<String, Object>(Math.max(16, size));
    }

    public final Map<String, Object> getEntries() {
        return this.entries;
    }

    public final int size() {
        return this.entries.size();
    }

    public final boolean isEmpty() {
        return this.entries.isEmpty();
    }

    /** A run is interactive when no options are left to apply to the settings. */
    public final boolean isInteractive() {
        return this.entries.isEmpty();
    }

    public final boolean has(final String name) {
        return this.entries.containsKey(name);
    }

    public final boolean hasOption(final String name) {
        return this.has(name);
    }

    public final boolean hasParam(final String name) {
        return this.has(name);
    }

    public final boolean hasFlag(final String name) {
        return this.has(name);
    }

    public final boolean isMode(final String name) {
        return this.has(name);
    }

    /** The (first) value of the name, or the default when it is absent or has no value. */
    public final String getString(final String name, final String def) {
        Object value = this.entries.get(name);
        if (value instanceof List) {
            final List<?> list = (List<?>) value;
            value = list.isEmpty() ? null : list.get(0);
        }
        return (value != null) ? value.toString() : def;
    }

    public final String getString(final String name) {
        return this.getString(name, null);
    }

    public final String getOption(final String name, final String def) {
        return this.getString(name, def);
    }

    public final String getParam(final String name, final String def) {
        return this.getString(name, def);
    }

    /** "yes", "true", "on" and "1" are true, "no", "false", "off" and "0" false. */
    public final boolean getBoolean(final String name, final boolean def) {
        final String value = this.getString(name, null);
        if (value != null) {
            final String v = value.trim().toLowerCase();
            if (v.equals("yes") || v.equals("true") || v.equals("on") || v.equals("1")) {
                return true;
            }
            if (v.equals("no") || v.equals("false") || v.equals("off") || v.equals("0")) {
                return false;
            }
        }
        return def;
    }

    public final boolean getParam(final String name, final boolean def) {
        return this.getBoolean(name, def);
    }

    public final int getInt(final String name, final int def) {
        try {
            return Integer.parseInt(this.getString(name, "").trim());
        }
        catch (NumberFormatException ex) {
            return def;
        }
    }

    public final long getLong(final String name, final long def) {
        try {
            return Long.parseLong(this.getString(name, "").trim());
        }
        catch (NumberFormatException ex) {
            return def;
        }
    }

    /** Sets the only value of the name. */
    public final void setOption(final String name, final String value) {
        this.entries.put(name, value);
    }

    public final void setParam(final String name, final String value) {
        this.entries.put(name, value);
    }

    public final void setParam(final String name, final boolean value) {
        this.entries.put(name, value ? "yes" : "no");
    }

    /** Adds a value to the name; a second value turns its values into a list. */
    @SuppressWarnings("unchecked")
    public final void addParam(final String name, final String value) {
        if (!this.entries.containsKey(name)) {
            this.entries.put(name, value);
            return;
        }
        final Object old = this.entries.get(name);
        final List<String> list;
        if (old instanceof List) {
            list = (List<String>) old;
        }
        else {
            list = new ArrayList<String>(4);
            list.add((String) old);
            this.entries.put(name, list);
        }
        list.add(value);
    }

    public final void removeOption(final String name) {
        this.entries.remove(name);
    }

    public final void removeParam(final String name) {
        this.entries.remove(name);
    }

    @Override
    public String toString() {
        return this.entries.toString();
    }
}
