package unnamed;

/**
 * Facts about the system the program runs on.
 */
public final class Platform {

    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    public static final boolean isMac = Platform.OS.startsWith("mac");
    public static final boolean isWindows = Platform.OS.startsWith("windows");
    /** The system look is used for the tool windows (on the Mac). */
    public static final boolean nativeLook = Platform.isMac;
    /** Set with -Dmm3.debug=true: the start prints its progress window's state. */
    public static final boolean debug = Boolean.getBoolean("mm3.debug");

    private Platform() {
    }
}
