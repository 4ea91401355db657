package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Start-up steps on the data folder: the default configuration and the surf sets.
 */
public final class Launcher {

    /** The default configuration in the application folder. */
    static final String CONFIG_ZIP = "lib/config.zip";

    public Config2 context;

    /** Name of the surf set that was current at the last exit. */
    private String currentName;

    /**
     * Unpacks the default configuration (lib/config.zip of the application folder) into the data
     * folder when that has no config/ folder yet.
     */
    public final void extractConfigZip() {
        this.context.installPath = this.context.cacheFile.getAbsolutePath();
        final File zip = new File(this.context.cacheFile, Launcher.CONFIG_ZIP);
        if (new File(this.context.reportDir, "config").isDirectory() || !zip.isFile()) {
            return;
        }
        try (ZipFile file = new ZipFile(zip)) {
            final Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final File target = new File(this.context.reportDir, entry.getName());
                if (target.exists()) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = file.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    in.transferTo(out);
                }
            }
        }
        catch (Exception ex) {
            LittleEndianWriter.logError("config.zip", ex);
        }
    }

    /** Reads the name of the surf set that was current at the last exit (surfSet.meta). */
    public final void loadProfilesFile() {
        final StringBuilder name = new StringBuilder();
        new SurfSetMetaFile().check(SurfSetMetaFile.surfSetDir, "surfSet.meta", "MM3-WebAssistant SurfSetMeta ", 2, name);
        this.currentName = name.toString();
    }

    /**
     * Loads the surf sets (config/surfSet/*.surfSet of the data folder) and makes the last current
     * one current; without any a standard one is made. In a run with options the options of the
     * current surf set named there are applied to it. Where a registration is stored, the edition's
     * limits apply to all of them; on a first start (flag 1) the wizard decides the edition later.
     */
    public final void loadSurfSets(final AppWindow progress, final Arguments args) {
        final ProfileListModel list = this.context.output;
        final SurfSetFile reader = new SurfSetFile();
        final File[] files = SurfSetFile.surfSetDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                final String name = file.getName();
                if (!file.isFile() || !name.endsWith(".surfSet")) {
                    continue;
                }
                final Profile profile = list.addProfile(null, name.substring(0, name.length() - 8));
                if (reader.check(SurfSetFile.surfSetDir, name, "MM3-WebAssistant SurfSet ", 2, profile) == -1) {
                    list.removeProfile(list.indexOfName(profile.name));
                }
            }
        }
        if (list.getSize() == 0) {
            final Profile standard = list.addProfile(null, "Surf Set");
            standard.directories = new File[] { this.context.baseDir };
            reader.saveSurfSet(standard);
        }
        final int index = list.indexOfName(this.currentName);
        final Profile current = list.getProfile(Math.max(index, 0));
        list.setSelectedItem(current);
        this.context.host2 = current;
        if (!args.isInteractive()) {
            reader.loadSurfSettings(args, null, current);
        }
        // as after a /config load: outside the Professional edition its settings fall back
        if (!FeatureFlags.hasFlag(1)) {
            for (int i = list.getSize(); i-- > 0;) {
                list.getProfile(i).resetDefaults();
            }
        }
    }
}
