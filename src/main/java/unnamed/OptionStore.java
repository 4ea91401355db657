package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The option file of the global settings (ProxySettings): "<config dir>/MM3-WebAssistant.option",
 * header "MM3-WebAssistant Option " version 6, one "key=value" line per option (see KEYS). The
 * same keys are read from a "-resource" file, from "-key value" on the command line and from the
 * settings page of the proxy.
 */
public final class OptionStore extends ConfigFile {

    /** Folder of the option, registration, window-state and ini files. */
    public static final File configDir = new File(Config2.instance.reportDir, "config/");

    static final String NAME = "MM3-WebAssistant.option";
    static final String HEADER = "MM3-WebAssistant Option ";
    static final int VERSION = 6;

    /** Option key and the ProxySettings field it holds. */
    static final String[][] KEYS = {
        { "host", "host" }, { "port", "port" }, { "sslPort", "sslPort" }, { "accessMode", "accessMode" },
        { "statusUrl", "statusUrl" }, { "updateUrl", "updateUrl" },
        { "language", "languageIndex" }, { "fontSize", "fontSize" },
        { "isTrayIcon", "autoStart" }, { "isTrayMinimize", "keepAlive" },
        { "isDisplayProtocol", "showLogPanels" }, { "isLogBrowser", "showLeftLog" },
        { "isLogPrefetch", "showMiddleLog" }, { "isLogError", "showRightLog" },
        { "isDisplayStatistic", "showInfoPanel" }, { "isClientServerFrame", "showBrowserServerLog" },
        { "browser", "overrideUrl" }, { "homePage", "homeUrl" }, { "isHomePage", "showHomePage" },
        { "isAutoUpdate", "autoUpdate" }, { "updateFrequency", "updateFrequency" },
        { "pageIndex", "pageIndex" },
        { "appPath", "appPath" }, { "helpUrl", "helpUrl" },
        { "domainPrefix", "domainPrefix" }, { "domainSuffix", "domainSuffix" }, { "shortDomain", "shortDomain" },
        { "fullDomain", "fullDomain" }, { "theme", "themeName" },
        { "isConfirmExit", "confirmExit" }, { "isIgnoreErrors", "ignoreErrors" },
        { "maxConnections", "maxConnections" },
        { "groupThreshold", "groupThreshold" }, { "listingThreshold", "listingThreshold" },
        { "hitsPerPage", "hitsPerPage" }, { "excerptWidth", "excerptWidth" },
        { "sortIndex", "sortIndex" }, { "viewIndex", "viewIndex" }, { "sortMode", "sortMode" },
        { "viewMode", "viewMode" }, { "hit", "hit" },
        { "isSubdirectories", "subdirectories" }, { "isDirectoryIcons", "directoryIcons" },
        { "isShowReload", "showReload" }, { "isShowDates", "showDates" },
        { "isPopups", "showPopups" },
        { "lineSpacing", "lineSpacing" }, { "isHighlight", "highlightMatches" },
        { "highlightStyle", "highlightStyle" },
        { "isHistoryOnline", "historyOnline" }, { "isHistoryOffline", "historyOffline" },
        { "isHistoryFileNotFound", "historyFileNotFound" },
        { "isHistoryOfflineFormPost", "historyOfflineFormPost" },
        { "isHistoryOfflineFormGet", "historyOfflineFormGet" },
        { "logRotation", "logRotation" }, { "threadCount", "threadCount" },
        { "isStripSounds", "stripSounds" },
        { "isProxyUrlAllowed", "proxyUrlAllowed" },
    };

    /** An option file of the oldest format that was found (see LegacyImporter). */
    public File legacyFile;

    /**
     * Loads the options of dir/name when its header and version fit (target null: the settings).
     *
     * @return the version of the file, -1 when nothing was loaded
     */
    public final int loadVersion(final File dir, final String name, final String header, final int version,
            final ProxySettings target) {
        final int loaded = this.check(dir, name, header, version, target);
        if (loaded == -1 && this.legacyFile == null) {
            final File legacy = new File(Config2.instance.cacheFile, LegacyImporter.NAME);
            if (legacy.isFile()) {
                this.legacyFile = legacy;
            }
        }
        return loaded;
    }

    /** Writes the option file. */
    public final void save(final ProxySettings settings) {
        this.save(OptionStore.configDir, OptionStore.NAME, OptionStore.HEADER, OptionStore.VERSION, settings);
    }

    /** Loads the options of the given option file (the -resource option). */
    public final void loadResource(final String path, final ProxySettings target) {
        final File file = new File(path).getAbsoluteFile();
        this.check(file.getParentFile(), file.getName(), OptionStore.HEADER, OptionStore.VERSION, target);
    }

    /** Sets the options named in the arguments ("-port 8081"). */
    public final void loadFromArguments(final Arguments args, final ProxySettings target) {
        OptionStore.applyArgs(args, null, target);
    }

    @Override
    public final void load(final Arguments args, final Object target) {
        OptionStore.applyArgs(args, null, (target != null) ? (ProxySettings) target : Config2.instance);
    }

    /**
     * Sets the options named in the arguments; each one read is noted in the map (key to
     * ConfigEntry) when one is given.
     */
    public static void applyArgs(final Arguments args, final Map map, final ProxySettings target) {
        try {
            for (String[] key : OptionStore.KEYS) {
                if (!args.has(key[0])) {
                    continue;
                }
                final Field field = ProxySettings.class.getField(key[1]);
                final Class<?> type = field.getType();
                if (type == boolean.class) {
                    // a name without value ("-isHomePage") switches the option on
                    final boolean value = args.getString(key[0]) == null
                            || ConfigFile.read(args, map, key[0], field.getBoolean(target));
                    field.setBoolean(target, value);
                }
                else if (type == int.class) {
                    field.setInt(target, ConfigFile.read(args, map, key[0], field.getInt(target)));
                }
                else {
                    field.set(target, ConfigFile.read(args, map, key[0], (String) field.get(target)));
                }
            }
            if (args.has("accessRanges")) {
                target.allowedRanges = OptionStore.readRanges(args.getString("accessRanges"));
            }
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Reads the address ranges "a.b.c.d-e.f.g.h", one a line; a bad line is left out. */
    static AddressEntry[] readRanges(final String value) {
        final List<AddressEntry> ranges = new ArrayList<AddressEntry>();
        for (String line : ConfigFile.split(value)) {
            final String[] parts = line.split("[-.]");
            if (parts.length != 8) {
                continue;
            }
            final int[] octets = new int[8];
            try {
                for (int j = 0; j < 8; j++) {
                    octets[j] = Integer.parseInt(parts[j].trim());
                }
            }
            catch (NumberFormatException ex) {
                continue;
            }
            final AddressEntry range = new AddressEntry();
            range.setAddressOctets(new int[] { octets[0], octets[1], octets[2], octets[3] });
            range.setPortOctets(new int[] { octets[4], octets[5], octets[6], octets[7] });
            ranges.add(range);
        }
        return ranges.isEmpty() ? null : ranges.toArray(new AddressEntry[0]);
    }

    /** True when the map holds every one of the keys. */
    public static boolean containsAll(final Map map, final String[] keys) {
        for (String key : keys) {
            if (!map.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected final void write(final StringBuilder out, final Object target) {
        try {
            for (String[] key : OptionStore.KEYS) {
                final Field field = ProxySettings.class.getField(key[1]);
                final Class<?> type = field.getType();
                if (type == boolean.class) {
                    ConfigFile.write(out, key[0], field.getBoolean(target));
                }
                else if (type == int.class) {
                    ConfigFile.write(out, key[0], field.getInt(target));
                }
                else {
                    ConfigFile.write(out, key[0], (String) field.get(target));
                }
            }
            final AddressEntry[] ranges = ((ProxySettings) target).allowedRanges;
            if (ranges != null) {
                final String[] lines = new String[ranges.length];
                for (int i = 0; i < ranges.length; i++) {
                    final AddressEntry r = ranges[i];
                    lines[i] = r.low0 + "." + r.low1 + "." + r.low2 + "." + r.low3 + "-" + r.high0 + "."
                            + r.high1 + "." + r.high2 + "." + r.high3;
                }
                ConfigFile.write(out, "accessRanges", lines);
            }
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
