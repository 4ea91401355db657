package unnamed;

import java.io.File;

/**
 * The window state file "MM3-WebAssistant.gui" ("MM3-WebAssistant Gui " version 1) of the main
 * window: its location (x, y) and the bounds of the surf-set editor (xBounds) and the options
 * dialog (yBounds) as "x,y,width,height".
 */
public final class SettingsStore extends ConfigFile {

    /** The folder of the file. */
    public static final File ROOT = OptionStore.configDir;

    /** Loads the file into the Position; see ConfigFile.check. */
    public final int load(final File dir, final String name, final String header, final int ver, final Object target) {
        return this.check(dir, name, header, ver, target);
    }

    public final void save(final Object position) {
        this.save(SettingsStore.ROOT, "MM3-WebAssistant.gui", "MM3-WebAssistant Gui ", 1, position);
    }

    @Override
    public final void load(final Arguments args, final Object target) {
        final Position position = (Position) target;
        position.x = ConfigFile.read(args, null, "x", position.x);
        position.y = ConfigFile.read(args, null, "y", position.y);
        SettingsStore.readBounds(args, "xBounds", position.xBounds);
        SettingsStore.readBounds(args, "yBounds", position.yBounds);
    }

    /** Reads "x,y,width,height"; a bad value leaves the bounds. */
    private static void readBounds(final Arguments args, final String key, final FrameRect bounds) {
        final String[] parts = args.getString(key, "").split(",");
        if (parts.length == 4) {
            try {
                bounds.setBounds(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
            }
            catch (NumberFormatException ex) {
                // keeps the former bounds
            }
        }
    }

    @Override
    protected final void write(final StringBuilder out, final Object target) {
        final Position position = (Position) target;
        ConfigFile.write(out, "x", position.x);
        ConfigFile.write(out, "y", position.y);
        SettingsStore.writeBounds(out, "xBounds", position.xBounds);
        SettingsStore.writeBounds(out, "yBounds", position.yBounds);
    }

    private static void writeBounds(final StringBuilder out, final String key, final FrameRect b) {
        ConfigFile.write(out, key, b.x + "," + b.y + "," + b.width + "," + b.height);
    }
}
