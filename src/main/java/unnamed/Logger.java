/*
 * Abstract base with info, warn and error methods, one settable shared instance, and the shared
 * config captured when the class loads.
 */
package unnamed;

public abstract class Logger implements AppWindow {

	public static Logger instance = null;
	protected static final Config2 config = Config2.instance;

	public abstract void info(String message);

	public abstract void warn(String message);

	public abstract void error(String message);
}
