package unnamed;

/**
 * A set of the mirror tool: the common set values and the mirror tab's own fields.
 */
public final class MirrorConfig extends SurfSettings {
    public boolean matchEnabled;
    public int matchText;
    public boolean blackEnabled;
    public int blackText;
    public boolean whiteEnabled;
    public int whiteText;
    public boolean disableEnabled;
    public int disableText;
    public boolean modeEnabled;
    /** The entry of the mode list: -1 none, 0 or 1. */
    public int modeIndex;
}
