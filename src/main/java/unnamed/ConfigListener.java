package unnamed;

/**
 * A read/write view of one section of a parsed settings file (see XmlSource).
 */
public interface ConfigListener {
	boolean has(String key);

	String getString(String key, String def);

	void setString(String key, String value);

	int getInt(String key, int def);

	boolean getBoolean(String key, boolean def);
}
