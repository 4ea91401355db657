package unnamed;

import com.apple.eawt.Application;

/**
 * The Mac application menu (About, Preferences) and the window that handles its items.
 */
public final class MacApplication {

	public static final Application application = Application.getApplication();

	private static final MacApplication instance = new MacApplication();

	/** The main window, once it is open. */
	public Object handler;

	private MacApplication() {
	}

	public static MacApplication getInstance() {
		return MacApplication.instance;
	}
}
