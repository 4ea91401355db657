package unnamed;

/**
 * One applied setting for the settings table of the config page: whether the value changed
 * (shown as a header cell), the current value and the values it may take (null when free).
 */
public final class ConfigEntry {
    public final boolean isHeader;
    public final String current;
    public String[] options;

    public ConfigEntry(boolean changed, String value) {
        this.isHeader = changed;
        this.current = value;
    }
}
