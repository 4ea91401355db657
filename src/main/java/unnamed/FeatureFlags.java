package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The edition and licence state. It is read from the stored registration (RegistrationInfo) and
 * the evaluation period: a Professional evaluation gives the Professional features until its
 * period ends; a bought licence whose key the vendor has not confirmed, or no registration at
 * all, gives the Private edition.
 * <p>
 * The flags tested with isEnabled/hasFlag (any of the given bits): 1 no registration stored yet
 * (first start), 2 evaluation period over, 4 licence with updates, 8 licence limited in time and
 * still running (the evaluation, its days left shown), 16 licence for an older version (its
 * update right ended before this build).
 */
public final class FeatureFlags {

    /** The one state object (licence check, frame for its dialogs). */
    public static final FeatureFlags instance = new FeatureFlags();

    /** Length of the evaluation period, counted from the register date. */
    static final long EVALUATION_PERIOD = 30L * 86400000L;

    /** Settings that hold the registration server (statusUrl). */
    public static final Config2 config = Config2.instance;

    public static final String productName = "MM3-WebAssistant";
    public static final String homeUrl = "http://www.product.example/";
    /** The build this licence state belongs to. */
    public static final String versionText = "2019/460";
    public static final long buildTime = RegistrationInfo.parseDate("2019.12.31");
    /** Folder of the documentation pages served by the proxy. */
    public static final String localeDir = "documentation";
    /** Default address of the proxy. */
    public static final String proxyHost = "127.0.0.1:8080";
    /** Known text that a master password encrypts for its check. */
    public static final byte[] checkBytes = "MM3-WebAssistant".getBytes(StandardCharsets.US_ASCII);
    public static final boolean mm3 = true;
    public static final boolean customNote = false;
    public static final String customNoteArg = null;

    /** The stored registration. */
    public static RegistrationInfo registration = new RegistrationInfo();
    /** Flag bits, see the class comment. */
    static int flags;
    /** End of the evaluation period (0 without one). */
    public static long expiry;
    /** Edition in force: 4 Professional, else 1 Private. */
    public static int mode = 1;
    /** Name of the edition in force. */
    public static String version = "Private";
    /** "professional" in the Professional edition, else "private". */
    public static String accessMode = "private";
    /** A registration is stored. */
    public static boolean registered;

    // Professional features
    public static boolean full, extended, fullVersion, professional, advanced, toolsEnabled,
            advancedFlag, advancedLayout, advancedProxy, alternateLabels, archiveMenu, autoDownload,
            basicEnabled, extendedEnabled, enabled, editable, historyEnabled, linkedControls,
            manualEnabled, multiSurf, newMenus, offlineEnabled, portSupported, profileMenus,
            proxyAuthFlag, reportMode, rightToLeft, searchEnabled, searchFlag, showNotes,
            showUpdateNotice, socksSupported, surfSetFlag, systemProxySupported, ttlEnabled,
            persistSettings;
    // Private edition
    public static boolean lite, compact, compactLayout, compactMode, hidden, readOnly, restricted,
            disabled;
    /** No edition here replaces the surf sets with the standard one at start. */
    public static boolean resetProfiles;

    /** Window that dialogs of the licence check belong to. */
    Window frame;

    private FeatureFlags() {
    }

    static {
        FeatureFlags.load();
    }

    /** The registration file in the configuration folder. */
    static File registrationFile() {
        return new File(OptionStore.configDir, "MM3-WebAssistant.registration");
    }

    /** True when any of the given flag bits is set. */
    public static boolean isEnabled(final int bits) {
        return (FeatureFlags.flags & bits) != 0;
    }

    public static boolean hasFlag(final int bits) {
        return FeatureFlags.isEnabled(bits);
    }

    public static boolean isFullVersion() {
        return FeatureFlags.mode == 4;
    }

    /** The licence text of the registration. */
    public static String getSummary() {
        return FeatureFlags.registration.getLicense();
    }

    /** A settings file header: the header text, the version and a line end. */
    public static StringBuilder createHeader(final String header, final int version) {
        return new StringBuilder(500).append(header).append(version).append("\r\n");
    }

    /**
     * While no registration is stored (flag 1, a first start), clears it for a new entry (a
     * Professional evaluation keeps its key and date) and stores it. A stored registration, such
     * as the one the registration wizard has just saved, stays.
     */
    public static void reset() {
        if (!FeatureFlags.hasFlag(1)) {
            return;
        }
        FeatureFlags.registration.reset();
        try {
            FeatureFlags.save();
        }
        catch (IOException ex) {
            LittleEndianWriter.logError("registration", ex);
        }
        FeatureFlags.initialize();
    }

    /** Reads the stored registration and sets the flags from it. */
    static void load() {
        final RegistrationInfo info = new RegistrationInfo();
        final File file = FeatureFlags.registrationFile();
        boolean loaded = false;
        try (InputStream in = new FileInputStream(file)) {
            final Properties props = new Properties();
            props.load(in);
            info.setCompany(FeatureFlags.decode(props.getProperty("company")));
            info.salutationCode = "Mrs.".equals(props.getProperty("address")) ? 1 : 0;
            info.setFirstName(FeatureFlags.decode(props.getProperty("firstName")));
            info.setLastName(FeatureFlags.decode(props.getProperty("lastName")));
            info.setEmail(props.getProperty("email"));
            info.languageCode = "de".equals(props.getProperty("language")) ? 1 : 0;
            info.setLicense(props.getProperty("license"));
            info.message = RegistrationInfo.trimToNull(FeatureFlags.decode(props.getProperty("message")));
            info.coupon = RegistrationInfo.trimToNull(FeatureFlags.decode(props.getProperty("coupon")));
            info.setRegisterDate(props.getProperty("registerDate"));
            info.updateDate = RegistrationInfo.parseDate(props.getProperty("updateDate"));
            info.setKey(props.getProperty("key"));
            loaded = true;
        }
        catch (IOException ex) {
            // no registration stored
        }
        FeatureFlags.registration = info;
        FeatureFlags.registered = loaded;
        FeatureFlags.initialize();
    }

    private static String decode(final String text) {
        try {
            return (text == null) ? null : URLDecoder.decode(text, "UTF-8");
        }
        catch (Exception ex) {
            return text;
        }
    }

    /** Writes the registration to its file. */
    public static void save() throws IOException {
        final File file = FeatureFlags.registrationFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(FeatureFlags.registration.serialize(new StringBuilder(500))
                    .getBytes(StandardCharsets.ISO_8859_1));
        }
        FeatureFlags.registered = true;
    }

    /** Sets the flags and the edition features from the registration in memory. */
    public static void initialize() {
        final RegistrationInfo info = FeatureFlags.registration;
        final boolean evaluation = info.isLicenseLevel(-1);
        FeatureFlags.expiry = evaluation ? info.registerDate + FeatureFlags.EVALUATION_PERIOD : 0L;
        final boolean over = evaluation && System.currentTimeMillis() > FeatureFlags.expiry;
        int bits = 0;
        if (!FeatureFlags.registered) {
            bits |= 1;
        }
        if (over) {
            bits |= 2;
        }
        if (info.withUpdate) {
            bits |= 4;
        }
        if (evaluation && !over) {
            bits |= 8;
        }
        if (!evaluation && info.updateDate > 0 && info.updateDate < FeatureFlags.buildTime) {
            bits |= 16;
        }
        FeatureFlags.flags = bits;
        // Only a running evaluation unlocks the Professional edition here.
        final boolean pro = evaluation && !over && info.isEdition(4);
        FeatureFlags.mode = pro ? 4 : 1;
        FeatureFlags.version = RegistrationInfo.editionName(FeatureFlags.mode);
        FeatureFlags.accessMode = pro ? "professional" : "private";
        FeatureFlags.full = FeatureFlags.extended = FeatureFlags.fullVersion = FeatureFlags.professional =
                FeatureFlags.advanced = FeatureFlags.toolsEnabled = FeatureFlags.advancedFlag =
                FeatureFlags.hidden = FeatureFlags.compactLayout = FeatureFlags.alternateLabels =
                FeatureFlags.archiveMenu = FeatureFlags.autoDownload = FeatureFlags.basicEnabled =
                FeatureFlags.extendedEnabled = FeatureFlags.enabled = FeatureFlags.editable =
                FeatureFlags.historyEnabled = FeatureFlags.linkedControls = FeatureFlags.manualEnabled =
                FeatureFlags.newMenus = FeatureFlags.offlineEnabled =
                FeatureFlags.portSupported = FeatureFlags.profileMenus = FeatureFlags.proxyAuthFlag =
                FeatureFlags.reportMode = FeatureFlags.rightToLeft = FeatureFlags.searchEnabled =
                FeatureFlags.socksSupported = FeatureFlags.surfSetFlag =
                FeatureFlags.systemProxySupported = FeatureFlags.ttlEnabled =
                FeatureFlags.persistSettings = pro;
        FeatureFlags.lite = FeatureFlags.compact = FeatureFlags.advancedLayout = FeatureFlags.compactMode =
                FeatureFlags.advancedProxy = FeatureFlags.showNotes = FeatureFlags.readOnly = FeatureFlags.restricted =
                FeatureFlags.disabled = FeatureFlags.searchFlag = FeatureFlags.multiSurf = !pro;
        // A licence with an update right hears when an offered update lies past that right.
        FeatureFlags.showUpdateNotice = info.updateDate > 0;
    }

    /** Reads the stored registration again (the Refresh of the registration view). */
    public void apply(final Object owner) {
        FeatureFlags.load();
    }

    /** Keeps the window that the dialogs of the licence check belong to. */
    public void attachFrame(final Window window) {
        this.frame = window;
    }

    /**
     * Asks the registration server to confirm the stored key; true only on its answer 200. The
     * answer does not change the edition.
     */
    public boolean check(final Window window) {
        this.attachFrame(window);
        final RegistrationInfo info = FeatureFlags.registration;
        if (!info.hasKey() || FeatureFlags.config.statusUrl == null) {
            return false;
        }
        try {
            return StatusChecker.check(new StringBuilder(FeatureFlags.config.statusUrl)
                    .append(FeatureFlags.config.statusUrl.indexOf('?') == -1 ? '?' : '&')
                    .append("key=").append(UrlEncoder.encode(info.key))
                    .append("&license=").append(UrlEncoder.encode(info.getLicense())).toString()) == 200;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /** The anonymous FTP password: the registered e-mail address, else a fixed one. */
    public String generatedPassword() {
        return FeatureFlags.registration.hasEmail() ? FeatureFlags.registration.getEmail() : "MM3-WebAssistant@";
    }
}
