package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;

/**
 * The global settings (one instance: Config2.instance). The public non-transient fields are the
 * stored options (see OptionStore); the transient ones are state of the running program.
 */
public class ProxySettings implements Cloneable {

    // ---- proxy listeners
    /** Address and port of the HTTP proxy. */
    public String host = "127.0.0.1";
    public int port = 8080;
    /** Port of the HTTPS listener. */
    public int sslPort = 8888;
    /** Who may use the proxy: 0 this computer, 1 the listed addresses, 2 everybody. */
    public int accessMode;
    /** The address ranges of mode 1 (the options page edits one range; more are shown as a list). */
    public AddressEntry[] allowedRanges = {new AddressEntry()};
    /** Registration server (FeatureFlags). */
    public String statusUrl = "http://www.vendor.example/status";
    /** Update descriptor on the update server (UpdateChecker); the package lies beside it. */
    public String updateUrl = "http://www.vendor.example/update/MM3-WebAssistant.update";

    // ---- user interface
    public int languageIndex;
    public int fontSize = 12;
    /** Shows the tray icon; keepAlive hides the window in the tray when it is minimised. */
    public boolean autoStart = true;
    public boolean keepAlive;
    public boolean showLogPanels = true;
    public boolean showLeftLog = true;
    public boolean showMiddleLog = true;
    public boolean showRightLog = true;
    public boolean showInfoPanel = true;
    public boolean showBrowserServerLog;
    /** Browser program (null: the desktop's) and start page. */
    public String overrideUrl;
    public String homeUrl = "about:blank";
    public boolean showHomePage;
    public boolean autoUpdate = true;
    public int updateFrequency;
    public int pageIndex;

    // ---- pages of the proxy
    public String appPath = "WebAssistant";
    public String helpUrl = "http://www.product.example/";
    public String domainPrefix = "www";
    public String domainSuffix = "de";
    public String shortDomain = "de";
    public String fullDomain = "www.de";
    public String themeName = "";
    public boolean confirmExit;
    public boolean ignoreErrors;
    public int maxConnections = 100;
    /** Domains up to which the navigation lists folders (more: names only); groups from which it lists them compactly. */
    public int groupThreshold = 500;
    public int listingThreshold = 200;
    public int hitsPerPage = 50;
    public int excerptWidth = 200;
    public int sortIndex;
    public int viewIndex;
    public int sortMode;
    public int viewMode;
    public int hit = 50;
    public boolean subdirectories = true;
    public boolean directoryIcons = true;
    public boolean showReload = true;
    public boolean showDates = true;
    public boolean showPopups = true;
    public int lineSpacing = 10;
    public boolean highlightMatches = true;
    public String highlightStyle = "background-color:#ff6;";

    // ---- URL history and logging
    public boolean historyOnline = true;
    public boolean historyOffline = true;
    public boolean historyFileNotFound = true;
    public boolean historyOfflineFormPost;
    public boolean historyOfflineFormGet;
    public int logRotation;
    public int threadCount;
    public boolean stripSounds;
    public boolean proxyUrlAllowed = true;

    // ---- state of the running program
    /** The platform can show a tray icon. */
    public transient boolean showTrayIcon;
    public transient boolean supportsScripting;
    /** Windows of the tools open without being shown (a run from the command line). */
    public transient boolean silent;
    public transient boolean infoLogging, errorLogging, warnLogging;
    public transient boolean proxyEnabled, authEnabled, cacheEnabled;
    /** Folder of the application, shown on the start page. */
    public transient String installPath;
    /** Address of this computer (for proxy scripts). */
    public transient String localAddress = "127.0.0.1";
    /** The system's proxy settings can be taken over (java.net.useSystemProxies). */
    public transient boolean systemProxyAvailable = true;

    public ProxySettings() {
        try {
            this.localAddress = InetAddress.getLocalHost().getHostAddress();
        }
        catch (IOException ex) {
            // stays 127.0.0.1
        }
    }

    /** 1 (German) for the language code "de", else 0 (English). */
    public static int languageIndexFor(final String language) {
        return "de".equals(language) ? 1 : 0;
    }

    public final void setLanguage(final int index) {
        this.languageIndex = (index == 1) ? 1 : 0;
    }

    public final boolean isGerman() {
        return this.languageIndex == 1;
    }

    public final void setHitsPerPage(final int hits) {
        this.hitsPerPage = Math.max(1, hits);
    }

    /** Builds fullDomain from prefix and suffix (blank parts get their defaults). */
    public final void normalizeDomain() {
        this.domainPrefix = (this.domainPrefix == null || this.domainPrefix.trim().isEmpty()) ? "www"
                : this.domainPrefix.trim().toLowerCase();
        this.domainSuffix = (this.domainSuffix == null || this.domainSuffix.trim().isEmpty()) ? "de"
                : this.domainSuffix.trim().toLowerCase();
        this.shortDomain = (this.shortDomain == null) ? "" : this.shortDomain.trim().toLowerCase();
        this.fullDomain = this.domainPrefix + '.' + this.domainSuffix;
    }

    // ---- addresses

    /** "host:port" of the proxy. */
    public final String getProxyAddress() {
        return this.host + ':' + this.port;
    }

    public final StringBuilder appendHost(final StringBuilder sb) {
        return sb.append(this.host).append(':').append(this.port);
    }

    public final StringBuilder appendAddress(final StringBuilder sb) {
        return this.appendHost(sb);
    }

    /** "http://host:port" of the proxy. */
    public final StringBuilder appendRoot(final StringBuilder sb) {
        return this.appendHost(sb.append("http://"));
    }

    public final String getSiteHost() {
        return "www.product.example";
    }

    public final String getWebsiteHost() {
        return "www.vendor.example";
    }

    public final String getSupportEmail() {
        return "support@vendor.example";
    }

    public final String getProductId() {
        return FeatureFlags.productName;
    }

    /** The language for the Accept-Language header of the program's own requests. */
    public final String getAcceptLanguage() {
        return this.isGerman() ? "de,en;q=0.5" : "en,de;q=0.5";
    }

    public final StringBuilder appendVersion(final StringBuilder sb) {
        return sb.append("MM3-WebAssistant ").append(FeatureFlags.version).append(" 2019/460");
    }

    /** The folder the data (config/, report/) is kept in. */
    public final String getBasePath() {
        return String.valueOf(Config2.instance.reportDir);
    }

    // ---- documentation

    /** The folder of the documentation as served by the proxy. */
    public final String getDocumentationRoot() {
        return this.appendRoot(new StringBuilder(60)).append("/documentation/").toString();
    }

    /**
     * The documentation page (name per language) with the anchor (per language, may be null), as
     * served by the proxy.
     */
    public final String resolveUrl(final String[] page, final String[] anchor) {
        return this.appendLocalUrl(new StringBuilder(100), page, anchor).toString();
    }

    public final StringBuilder appendLocalUrl(final StringBuilder sb, final String[] page, final String[] anchor) {
        return this.appendPage(this.appendRoot(sb).append("/documentation"), page, anchor);
    }

    /** The documentation page on the product site. */
    public final String resolveWebUrl(final String[] page, final String[] anchor) {
        return this.appendPage(new StringBuilder(100).append("http://").append(this.getSiteHost()), page, anchor)
                .toString();
    }

    private StringBuilder appendPage(final StringBuilder sb, final String[] page, final String[] anchor) {
        final int lang = this.isGerman() ? 1 : 0;
        sb.append(lang == 1 ? "/de/" : "/en/").append(page[lang]).append(".html");
        if (anchor != null) {
            sb.append('#').append(anchor[lang]);
        }
        return sb;
    }

    // ---- browser

    /**
     * Shows the page in the browser named in the settings (overrideUrl), else in the desktop's.
     */
    public final void openUrl(final String url) {
        try {
            if (this.overrideUrl != null && !this.overrideUrl.trim().isEmpty()) {
                new ProcessBuilder(this.overrideUrl.trim(), url).inheritIO().start();
            }
            else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
            else {
                System.err.println("no browser for " + url);
            }
        }
        catch (Exception ex) {
            System.err.println("browser: " + LittleEndianWriter.describe(ex));
        }
    }

    public final void open(final String url) {
        this.openUrl(url);
    }

    public final void open(final Url url) {
        this.openUrl(url.toString());
    }

    /** A copy of the settings (the options dialog checks its pages against one). */
    public final ProxySettings copy() {
        try {
            return (ProxySettings) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Writes the option file and the file of the current surf set. */
    public final void save() {
        try {
            new OptionStore().save(this);
            if (Config2.instance.host2 != null) {
                new SurfSetFile().saveSurfSet(Config2.instance.host2);
            }
        }
        catch (Exception ex) {
            LittleEndianWriter.logError("options", ex);
        }
    }
}
