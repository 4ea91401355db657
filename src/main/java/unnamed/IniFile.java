package unnamed;

import java.io.File;

/**
 * "MM3-WebAssistant.ini" in the configuration folder: mode 1 when the strong cipher check of the
 * HTTPS pages passed, 2 when the user chose to go on without it.
 */
public final class IniFile extends ConfigFile {

    /** The folder of the file. */
    public static final File section = OptionStore.configDir;

    public int mode;

    /** Loads the file; see ConfigFile.check. */
    public final int create(final File dir, final String name, final String header, final int ver, final Object target) {
        return this.check(dir, name, header, ver, (target != null) ? target : this);
    }

    public final void save() {
        this.save(IniFile.section, "MM3-WebAssistant.ini", "MM3-WebAssistant ini ", 1, this);
    }

    @Override
    public final void load(final Arguments args, final Object target) {
        ((IniFile) target).mode = ConfigFile.read(args, null, "mode", ((IniFile) target).mode);
    }

    @Override
    protected final void write(final StringBuilder out, final Object target) {
        ConfigFile.write(out, "mode", ((IniFile) target).mode);
    }
}
