package unnamed;

/**
 * Each label is a two-element array with the English text at index 0 and the German text at index
 * 1. A new label needs both entries, and a new language means extending every array.
 */
public interface LocalizedLabels
{
	/**
	* labels
	*/
	static final String[] contact = { "Contact", "Kontakt" };
	/**
	 * The short initializer form here builds the same kind of array as the "new String[] {...}"
	 * form used below.
	 */
	static final String[] licenseAgreement = { "LicenseAgreement", "Lizenzvereinbarung" };
	static final String[] installation = new String[] { "Installation", "Installation" };
	static final String[] online = new String[] { "Online", "Online" };
	static final String[] protocolHttps = new String[] { "ProtocolHttps", "ProtokollHttps" };
	static final String[] edgeChromeOperaCertificate = new String[] { "EdgeChromeOperaCertificate", "EdgeChromeOperaZertifikat" };
	static final String[] internetExplorerWindowsCertificate = new String[] { "InternetExplorerWindowsCertificate", "InternetExplorerWindowsZertifikat" };
	static final String[] safariCertificate = new String[] { "SafariCertificate", "SafariZertifikat" };
	/**
	 * Labels that share text, such as generalSection and generalSetting, are still separate array
	 * objects. Compare their contents with equals, not with ==.
	 */
	static final String[] strongCryptographicKey = new String[] { "strongCryptographicKey", "starkeKryptographischeSchl\ufffdssel" };
	
	
	static final String[] mirror = new String[] { "Mirror", "Spiegeln" };
	
	static final String[] updateEntry = new String[] { "Update", "Update" };
	static final String[] generalSection = new String[] { "General", "Allgemein" };
	static final String[] followingLinks = new String[] { "FollowingLinks", "Linkverfolgung" };
	static final String[] authentication = new String[] { "Authentication", "Authentifizierung" };
	static final String[] browserProxyConfiguration = new String[] { "BrowserProxyConfiguration", "BrowserProxyKonfiguration" };
	static final String[] edgeChromeOperaLanProxyConfiguration = new String[] { "EdgeChromeOperaLanProxyConfiguration", "EdgeChromeOperaLanProxyKonfiguration" };
	static final String[] edgeChromeOperaDialUpProxyConfiguration = new String[] { "EdgeChromeOperaDialUpProxyConfiguration", "EdgeChromeOperaDialUpProxyKonfiguration" };
	static final String[] internetExplorerWindowsLanProxyConfiguration = new String[] { "InternetExplorerWindowsLanProxyConfiguration", "InternetExplorerWindowsLanProxyKonfiguration" };
	static final String[] internetExplorerWindowsDialUpProxyConfiguration = new String[] { "InternetExplorerWindowsDialUpProxyConfiguration", "InternetExplorerWindowsDialUpProxyKonfiguration" };
	static final String[] safariLanProxyConfiguration = new String[] { "SafariLanProxyConfiguration", "SafariLanProxyKonfiguration" };
	static final String[] safariDialUpProxyConfiguration = new String[] { "SafariDialUpProxyConfiguration", "SafariDialUpProxyKonfiguration" };
	static final String[] option = new String[] { "Option", "Optionen" };
	static final String[] generalSetting = new String[] { "General", "Allgemein" };
	static final String[] log = new String[] { "Log", "Protokoll" };
	static final String[] urlHistory = new String[] { "URL-History", "URL-History" };
	static final String[] proxyServer = new String[] { "ProxyServer", "ProxyServer" };
	/**
	 * secureScheme and httpsScheme hold the same text but are distinct arrays, so changing one
	 * leaves the other alone.
	 */
	static final String[] secureScheme = new String[] { "https", "https" };
	static final String[] access = new String[] { "Access", "Zugriffsrechte" };
	static final String[] browser = new String[] { "Browser", "Browser" };
	static final String[] language = new String[] { "Language", "Sprache" };
	static final String[] taskBar = new String[] { "TaskBar", "TaskBar" };
	
	
	static final String[] navigation = new String[] { "Navigation", "Navigation" };
	static final String[] navigationDomain = new String[] { "NavigationDomain", "NavigationDomain" };
	static final String[] navigationDirectory = new String[] { "NavigationDirectory", "NavigationVerzeichnis" };
	static final String[] javaScript = new String[] { "JavaScript", "JavaScript" };
	static final String[] fontSize = new String[] { "FontSize", "Fontgr\ufffd\ufffde" };
	
	static final String[] search = new String[] {"Search", "Suche"};
	static final String[] updateCategory = new String[] {"Update", "Update"};
	static final String[] license = new String[] {"License", "Lizenzverwaltung"};
	static final String[] surfSet = new String[] {"SurfSet", "Surf-Set"};
	static final String[] surfMode = new String[] {"SurfMode", "SurfModus"};
	static final String[] cacheArchive = new String[] {"CacheArchive", "Cache-Archiv"};
	
	static final String[] marker = new String[] {"Marker", "Marker"};
	static final String[] markerLocalLink = new String[] {"MarkerLocalLink", "MarkerLokalLink"};
	static final String[] markerDifference = new String[] {"MarkerDifference", "MarkerVer\ufffdnderungen"};
	static final String[] markerSource = new String[] {"MarkerSource", "MarkerQuelle"};
	
	static final String[] prefetch = new String[] {"Prefetch", "Prefetch"};
	
	static final String[] filter = new String[] { "Filter", "Filter" };
	static final String[] filterArchival = new String[] { "FilterArchival", "FilterArchivierung" };
	static final String[] filterAdvertising = new String[] { "FilterAdvertising", "FilterWerbung" };
	static final String[] filterSession = new String[] { "FilterSession", "FilterSession" };
	static final String[] protocol = new String[] { "Protocol", "Protokoll" };
	static final String[] proxy = new String[] { "Proxy", "Proxy" };
	
	/**
	* protocols
	*/
	static final String[] httpScheme = new String[] { "http", "http" };
	static final String[] httpsScheme = new String[] { "https", "https" };
	static final String[] ftpScheme = new String[] { "ftp", "ftp" };
	
	/**
	* aliases
	*/
	static final String[] mainMenu = new String[] { "MainMenu", "Hauptmenue" };
	/**
	 * Each alias refers to the same array object as its source, not a copy. Writing an element
	 * through an alias also changes the source label, because final fixes only the reference.
	 */
	static final String[] surfModeAlias = surfMode;
	static final String[] surfSetAlias = surfSet;
	static final String[] optionAlias = option;
	static final String[] prefetchAlias = prefetch;
	static final String[] mirrorAlias = mirror;
	static final String[] filterAdvertisingAlias = filterAdvertising;
	static final String[] filterSessionAlias = filterSession;
	static final String[] logAlias = log;
	
	/**
	 * This has the same text as navigation but is a separate array, so it can be changed without
	 * affecting the navigation label.
	 */
	static final String[] navigationItem = new String[] { "Navigation", "Navigation" };
	
	/**
	 * navigation domain
	 */
	static final String[] domain = new String[] { "Domain", "Domain"};
	static final String[] domainNavigation = new String[] {"DomainNavigation", "DomainNavigation"};
	
	/**
	 * navigation directory
	 */
	static final String[] directory = new String[] { "Directory", "Verzeichnis"};
	static final String[] directoryNavigation = new String[] {"DirectoryNavigation", "VerzeichnisNavigation"};
	
	static final String[] localSitemap = new String[] { "LocalSitemap", "LokaleSitemap" };
	
	/**
	 * This has the same text as filter but is a separate array object.
	 */
	static final String[] filterSetting = new String[] { "Filter", "Filter" };
	
	static final String[] archival = new String[] { "Archival", "Archivierung" };
	static final String[] advertising = new String[] { "Advertising", "Werbung" };
	static final String[] session = new String[] { "Session", "Session" };
	
	static final String[] searchItem = new String[] {"Search", "Suche"};
	
	static final String[] indexing = new String[] {"Indexing", "Indexierung"};
	static final String[] updateLabel = new String[] {"Update", "Update"};
	
	static final String[] convert = new String[] {"Convert", "Konvertieren"};
	
	static final String[] evaluation = new String[] {"Evaluation", "Evaluierung"};
	
	static final String[] evaluationLicense = new String[] {"EvaluationLicense", "EvaluierungsLizenz"};
	
	/**
	 * Help topics of the start-up wizard's pages.
	 */
	static final String[] installationTopic = installation;
	static final String[] indexerTopic = searchItem;
	static final String[] indexerSection = indexing;
	static final String[] updateTopic = updateEntry;
	static final String[] mirrorTopic = mirror;
	static final String[] convertTopic = convert;
	static final String[] noticeTopic = protocolHttps;
	static final String[] noticeSection = strongCryptographicKey;
	static final String[] reviewTopic = browserProxyConfiguration;

	/**
	 * documentation pages and anchors of the built-in pages
	 */
	static final String[] helpPage = new String[] { "Help", "Hilfe" };
	static final String[] startPage = new String[] { "StartPage", "Startseite" };
	static final String[] errorHelpPage = new String[] { "Error", "Fehler" };
	static final String[] rulesPage = new String[] { "Rules", "Regeln" };
	static final String[] detailsAnchor = new String[] { "Details", "Details" };
	static final String[] propertiesAnchor = new String[] { "Properties", "Eigenschaften" };
	static final String[] supportAnchor = new String[] { "Support", "Support" };
	static final String[] protocolAnchor = protocol;
	static final String[] onlineAnchor = online;
	static final String[] historyAnchor = urlHistory;
	static final String[] history = option;
	static final String[] historyItem = option;
	static final String[] historyHint = urlHistory;
	static final String[] update = updateLabel;
	static final String[] authHelpTopics = authentication;
	static final String[] ruleHelpTopics = followingLinks;
	static final String[] edgeChromeOperaLanPage = edgeChromeOperaLanProxyConfiguration;
	static final String[] edgeChromeOperaDialUpPage = edgeChromeOperaDialUpProxyConfiguration;
	static final String[] edgeChromeOperaHttpsPage = edgeChromeOperaCertificate;
	static final String[] internetExplorerLanPage = internetExplorerWindowsLanProxyConfiguration;
	static final String[] internetExplorerDialUpPage = internetExplorerWindowsDialUpProxyConfiguration;
	static final String[] internetExplorerHttpsPage = internetExplorerWindowsCertificate;
	static final String[] safariLanPage = safariLanProxyConfiguration;
	static final String[] safariDialUpPage = safariDialUpProxyConfiguration;
	static final String[] safariHttpsPage = safariCertificate;
}
