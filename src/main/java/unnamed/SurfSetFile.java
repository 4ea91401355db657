/*
 * Reads and writes one browsing profile ("surf set") as a key/value settings file, named after the
 * profile, in the surfSet directory under the report directory. loadSurfSet first handles the
 * list-valued keys: cache directories, highlight style and the filter lists. Where needed it turns
 * legacy filter keys into named filter sets. It then passes the same arguments to
 * loadSurfSettings, which reads the scalar options in a fixed order so that the profile's
 * dependent methods see finished values. write emits the same keys grouped under commented section
 * headers. The DES cipher and key built in the constructor are shared by every password read and
 * write.
 */
package unnamed;

import java.io.File;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class SurfSetFile extends ConfigFile implements Archivable {
	private final static Config2 config = Config2.instance;
	public final static File surfSetDir = new File(config.reportDir, "config/surfSet/");
	/**
	 * If any constructor step throws, the exception is swallowed, and whichever of these two was
	 * not yet assigned stays null; that null is then what the password reads and writes receive.
	 */
	private Cipher cipher;
	private Key desKey;

	public SurfSetFile() {
		cipher = null;
		desKey = null;
		try {
			byte[] mb = "CHANGEME".getBytes("US-ASCII");
			cipher = Cipher.getInstance("DES");
			// DESKeySpec takes the first eight bytes of the array as key material.
			desKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(mb));
		} catch (Exception ex) {
			//ignore
		}
	}

	public final void saveSurfSet(final Profile profile) {
		// The file name comes from the profile name, so profile "home" is saved as home.surfSet in
		// surfSetDir, with format version 2 and the header text passed to save.
		save(surfSetDir, new StringBuilder(20).append(profile.name).append(".surfSet").toString(), "MM3-WebAssistant SurfSet ", 2, profile);
	}

	public final void loadSurfSet(final Arguments args, final Profile profile) {
		// A null profile loads nothing.
		if (profile == null) {
			return;
		}

		// The directory list is rebuilt when the key is present or when the profile has none yet,
		// so such a profile ends with at least one directory.
		if (args.has("cacheActive") || profile.directories == null) {
			String[] dirs = split(args.getString("cacheActive"));
			// LinkedHashSet keeps first-seen order and drops entries that resolve to the same path
			// string, e.g. entries ".", "logs", "logs" give the base directory, then one resolved
			// logs path.
			Set files = new LinkedHashSet();
			int count = dirs.length;
			new ArchiveFiles();
			File baseDir = Config2.instance.reportDir;
			for (int i = 0; i < count; i++) {
				// "." stands for config.baseDir; every other entry is resolved against the report
				// directory.
				files.add(".".equals(dirs[i]) ? config.baseDir.toString() : ArchiveFiles.resolve(baseDir, dirs[i]).toString());
			}

			int size;
			// An empty list falls back to the base directory alone.
			if ((size = files.size()) == 0) {
				profile.directories = (new File[]{config.baseDir});
			} else {
				profile.directories = new File[size];
				int i = 0;
				for (String path : (Set<String>) files) {
					profile.directories[i++] = new File(path);
				}
			}
		}
		if (args.has("localLinkManual")) {
			String s;
			int idx;
			// The value is trimmed, and a non-empty value gets a trailing semicolon if it lacks
			// one, e.g. "color:red" becomes "color:red;". A present but null or blank value resets
			// to the default highlight style.
			if ((s = args.getString("localLinkManual", null)) != null && (idx = (s = s.trim()).length()) > 0) {
				if (s.lastIndexOf(';') != idx - 1) {
					s = new StringBuilder(idx + 1).append(s).append(';').toString();
				}
			} else {
				s = "background-color:#9c6;text-decoration:underline;cursor:crosshair;";
			}
			profile.highlightStyle = s;
		}
		copyKey(args, "isGZip", "isZip");
		if (args.has("archivalFilter")) {
			profile.ruleStrings = split(args.getString("archivalFilter"));
			// An empty list is stored as null rather than a zero-length array; otherwise it is
			// kept sorted.
			if (profile.ruleStrings.length == 0) {
				profile.ruleStrings = null;
			} else {
				Arrays.sort(profile.ruleStrings);
			}
		}

		String[] list;
		// Precedence is advertisingFilter, then urlFilter, then the legacy filter keys converted
		// by loadUrlFilter; if none apply, the previous pacSources are kept and only normalised
		// below.
		if (args.has("advertisingFilter")) {
			profile.pacSources = split(args.getString("advertisingFilter"));
		} else if (args.has("urlFilter")) {
			profile.pacSources = split(args.getString("urlFilter"));
		} else if ((list = loadUrlFilter(args, profile)) != null) {
			profile.pacSources = list;
		}
		// Same normalisation as the other lists: empty becomes null, anything else is sorted.
		if (profile.pacSources == null || profile.pacSources.length == 0) {
			profile.pacSources = null;
		} else {
			Arrays.sort(profile.pacSources);
		}

		// For version 1 files the list is built from legacy host groups by loadSessionFilter,
		// which always returns at least the "session" entry; later versions store the list
		// directly.
		if (version == 1) {
			profile.proxyHosts = loadSessionFilter(args, profile);
		} else if (args.has("sessionFilter")) {
			profile.proxyHosts = split(args.getString("sessionFilter"));
		}
		if (profile.proxyHosts == null || profile.proxyHosts.length == 0) {
			profile.proxyHosts = null;
		} else {
			Arrays.sort(profile.proxyHosts);
		}

		copyKey(args, "isSessionFilter", "isSession");
		if (args.has("markFilter")) {
			profile.exceptions = split(args.getString("markFilter"));
			if (profile.exceptions.length == 0) {
				profile.exceptions = null;
			} else {
				Arrays.sort(profile.exceptions);
			}
		}

		copyKey(args, "isUserAgentChange", "isUserAgentAdd");
		copyKey(args, "prefetchDepth", "frettDepth");
		copyKey(args, "prefetchFollow", "frettFollow");
		copyKey(args, "isPrefetchLinkAll", "isFrettLinkAll");
		copyKey(args, "isPrefetchLinkImg", "isFrettLinkImg");
		copyKey(args, "isPrefetchLinkPdf", "isFrettLinkPdf");
		copyKey(args, "isPrefetchLinkZip", "isFrettLinkZip");
		// Scalar settings are read last, after the lists above are in place, with a fresh empty
		// map each call.
		loadSurfSettings(args, new HashMap(), profile);
	}

	/**
	 * Each read gets the current profile field as its fallback, and the assignments run in order
	 * so that later profile calls (resolveHosts, the endpoint setters, validateName, refreshAll)
	 * see every value they depend on.
	 */
	public final void loadSurfSettings(final Arguments args, Map map, final Profile profile) {
		profile.manualMode = read(args, map, "isOnline", profile.manualMode);
		profile.ttlPrimary = read(args, map, "htmlReloadTime", timeUnits, timeUnitValues, profile.ttlPrimary);
		profile.ttlSecondary = read(args, map, "gifReloadTime", timeUnits, timeUnitValues, profile.ttlSecondary);
		profile.dirty = read(args, map, "isHtmlReloadSize", profile.dirty);
		profile.locked = read(args, map, "isGifReloadSize", profile.locked);
		profile.manualEnabled = read(args, map, "isLocalLinkOffline", profile.manualEnabled);
		profile.autoEnabled = read(args, map, "isLocalLinkOnline", profile.autoEnabled);
		profile.styleIndex = read(args, map, "localLinkMark", localLinkMarkValues, profile.styleIndex);
		profile.cacheValid = read(args, map, "isChangeText", profile.cacheValid);
		profile.normalStyleIndex = read(args, map, "changeTextMark", changeTextMarkValues, profile.normalStyleIndex);
		profile.normalStyle = read(args, map, "changeTextManual", profile.normalStyle);
		// The four host slots are read from index 3 down to 0, and resolveHosts runs only after
		// all four are set.
		int i = 4;
		while (i-- > 0) {
			profile.hostEnabled[i] = read(args, map, hostKeys[i], profile.hostEnabled[i]);
			profile.hostMode[i] = read(args, map, hostModeKeys[i], hostModeValues, profile.hostMode[i]);
			profile.hostInputs[i] = read(args, map, hostInputKeys[i], profile.hostInputs[i]);
		}

		profile.resolveHosts();
		profile.socksMode = read(args, map, "prefetchDepth", prefetchDepthValues, profile.socksMode);
		profile.socksPort = read(args, map, "prefetchFollow", prefetchFollowValues, profile.socksPort);
		profile.localBypass = read(args, map, "isPrefetchLinkAll", profile.localBypass);
		profile.ipBypass = read(args, map, "isPrefetchLinkPdf", profile.ipBypass);
		profile.domainBypass = read(args, map, "isPrefetchLinkImg", profile.domainBypass);
		profile.dnsBypass = read(args, map, "isPrefetchLinkZip", profile.dnsBypass);
		profile.useSystemRules = read(args, map, "isStore", profile.useSystemRules);
		profile.sendHeaders = read(args, map, "isGZip", profile.sendHeaders);
		profile.cacheRefreshed = read(args, map, "isStopBrowserDeletFile", profile.cacheRefreshed);
		profile.setRuleEnabled(read(args, map, "isArchivalFilter", profile.ruleEnabled));
		profile.setPacEnabled(read(args, map, "isAdvertisingFilter", profile.pacEnabled));
		profile.setPacLoaded(read(args, map, "isSessionFilter", profile.pacLoaded));
		profile.rulesLoaded = read(args, map, "isMark", profile.rulesLoaded);
		// exceptionRules is cleared first and rebuilt from the mark-filter list only when isMark
		// is on, so switching it off drops earlier compiled rules.
		profile.exceptionRules = null;
		if (profile.rulesLoaded) {
			profile.exceptionRules = (AdvertisingRule[]) MarkFilters.store.toRules(profile.exceptions);
		}
		// isProxyURL counts only when config.proxyUrlAllowed is set, otherwise it is forced to
		// false; pacScript is always cleared.
		profile.forceReload = (config.proxyUrlAllowed) ? read(args, map, "isProxyURL", profile.forceReload) : false;
		profile.pacUrl = read(args, map, "proxyURL", profile.pacUrl);
		profile.pacScript = null;
		// Slot 0 takes the HTTP settings; both passwords go through readSecret with the shared
		// cipher and key.
		profile.setEndpoint(0, read(args, map, "isProxyHttp", profile.httpEnabled), read(args, map, "proxyHttpHost", profile.httpHost), read(args, map, "proxyHttpPort", profile.httpPort), read(args, map, "isProxyHttpBasic", profile.httpAuth), read(args, map, "proxyHttpBasicUser", profile.httpUser), readSecret(args, map, "proxyHttpBasicPassword", profile.httpPassword, cipher, desKey), read(args, map, "isProxyHttpNtlm", profile.httpFallback), read(args, map, "proxyHttpNtlmUser", profile.fallbackHost), readSecret(args, map, "proxyHttpNtlmPassword", profile.fallbackPort, cipher, desKey), read(args, map, "proxyHttpNtlmDomain", profile.httpDomain), read(args, map, "proxyHttpNtlmWorkstation", profile.httpWorkstation));
		profile.setEndpoint(1, read(args, map, "isProxyHttps", profile.httpsEnabled), read(args, map, "proxyHttpsHost", profile.httpsHost), read(args, map, "proxyHttpsPort", profile.httpsPort), read(args, map, "isProxyHttpsBasic", profile.httpsAuth), read(args, map, "proxyHttpsBasicUser", profile.httpsUser), readSecret(args, map, "proxyHttpsBasicPassword", profile.httpsPassword, cipher, desKey), read(args, map, "isProxyHttpsNtlm", profile.httpsFallback), read(args, map, "proxyHttpsNtlmUser", profile.httpsFallbackHost), readSecret(args, map, "proxyHttpsNtlmPassword", profile.httpsFallbackPort, cipher, desKey), read(args, map, "proxyHttpsNtlmDomain", profile.httpsDomain), read(args, map, "proxyHttpsNtlmWorkstation", profile.httpsWorkstation));
		// The profile has no FTP NTLM fields, so those arguments are read with fixed defaults of
		// false and null.
		profile.setEndpoint(2, read(args, map, "isProxyFtp", profile.ftpEnabled), read(args, map, "proxyFtpHost", profile.ftpHost), read(args, map, "proxyFtpPort", profile.ftpPort), read(args, map, "isProxyFtpBasic", profile.ftpAuth), read(args, map, "proxyFtpBasicUser", profile.ftpUser), readSecret(args, map, "proxyFtpBasicPassword", profile.ftpPassword, cipher, desKey), read(args, map, "isProxyFtpNtlm", false), read(args, map, "proxyFtpNtlmUser", null), readSecret(args, map, "proxyFtpNtlmPassword", null, cipher, desKey), read(args, map, "proxyFtpNtlmWorkstation", null), read(args, map, "proxyFtpNtlmDomain", null));
		// This check comes after the three setEndpoint calls so it sees the enabled flags as they
		// then stand: forceReload is cleared when any of HTTP, HTTPS or FTP is enabled.
		if (profile.forceReload && (profile.httpEnabled || profile.httpsEnabled || profile.ftpEnabled)) {
			profile.forceReload = false;
		}
		profile.ftpSecure = read(args, map, "isRefererOnlyInDomain", profile.ftpSecure);
		profile.nameValid = read(args, map, "isUserAgentChange", profile.nameValid);
		profile.sortMode = read(args, map, "userAgentMode", userAgentModeValues, profile.sortMode);
		profile.appName = read(args, map, "userAgentManual", profile.appName);
		// validateName runs only after userAgentManual has been read into appName.
		profile.validateName();
		profile.autoSave = read(args, map, "isCookieFromServer", profile.autoSave);
		profile.autoRefresh = read(args, map, "isCookieToServer", profile.autoRefresh);
		profile.syncEnabled = read(args, map, "isHttps", profile.syncEnabled);
		profile.reloadCount = read(args, map, "ftpPassword", ftpPasswordValues, profile.reloadCount);
		profile.comment = read(args, map, "ftpPasswordManual", profile.comment);
		// refreshAll comes last, once every field has been assigned.
		profile.refreshAll();
	}


	private static String[] loadUrlFilter(final Arguments args, final Profile profile) {
		List rules = new ArrayList();
		if (args.has("filterDomain")) {
			String[] domains = split(args.getString("filterDomain"));
			int i = domains.length;
			while (i-- > 0) {
				rules.add(new AdvertisingRule(new StringBuilder("*.").append(domains[i]).append(".*").toString()));
			}

		}
		if (args.has("filterSubDomain")) {
			String[] subdomains = split(args.getString("filterSubDomain"));
			int i = subdomains.length;
			while (i-- > 0) {
				rules.add(new AdvertisingRule(subdomains[i] + ".*.*"));
			}

		}
		if (args.has("filterDir")) {
			String[] dirs = split(args.getString("filterDir"));
			int i = dirs.length;
			while (i-- > 0) {
				rules.add(new AdvertisingRule(new StringBuilder("*.*.*/*").append(dirs[i]).append("*/").toString()));
			}

		}
		if (args.has("filterFile")) {
			String[] files = split(args.getString("filterFile"));
			int i = files.length;
			while (i-- > 0) {
				rules.add(new AdvertisingRule(new StringBuilder("*.*.*/*/").append(files[i]).toString()));
			}

		}
		if (rules.size() > 0) {
			if (rules.size() > 0) {
				FilterStore pacStore = AdvertisingCodec.store;
				int i = 1;
				String name = profile.name;
				// append a counter until the name is not taken yet
				while (pacStore.get(name) != null) {
					// The counter is appended to the current name, so suffixes build up: if "home"
					// is taken, the next try is "home[1]", then "home[1][2]".
					name = new StringBuilder(20).append(name).append('[').append(i++).append(']').toString();
				}
				pacStore.put(name, rules);
				(new FilterSet("config/filter/url/", "URL")).saveFilters(name, (List) rules);
				copyKey(args, "isAdvertisingFilter", "isFilter");
				return new String[]{name};
			}
		}
		return null;
	}

	/**
	 * Each legacy entry is a group of hosts split on spaces, commas or tabs; hosts are trimmed,
	 * lower-cased and deduplicated. The first host is paired with each other host in a ProxyRule,
	 * with 4 as the middle argument. For example, "Site.com cdn.net,ads.net" gives "*.site.com.*"
	 * with "*ads.net*", then with "*cdn.net*". Groups with fewer than two distinct hosts add
	 * nothing.
	 */
	private static String[] loadSessionFilter(final Arguments args, final Profile profile) {
		FilterStore hostsStore = ProxyRuleParser.store;
		String sessionName = null;
		if (args.has("sessionFilter")) {
			List rules = new ArrayList();
			String list = args.getString("sessionFilter");
			String[] arr = split(list);
			int i = arr.length;
			while (i-- > 0) {
				StringTokenizer tokenizer;
				List proxyHosts = new ArrayList();
				tokenizer = new StringTokenizer(arr[i], " ,\t", false);
				while (tokenizer.hasMoreTokens()) {
					String proxyHost;
					if ((proxyHost = tokenizer.nextToken().trim().toLowerCase()).length() > 0 && !proxyHosts.contains(proxyHost)) {
						proxyHosts.add(proxyHost);
					}
				}

				int j = proxyHosts.size();
				if (j >= 2) {
					while (j-- > 1) {
						rules.add(new ProxyRule(new StringBuilder("*.").append((String) proxyHosts.get(0)).append(".*").toString(), 4, new StringBuilder("*").append((String) proxyHosts.get(j)).append("*").toString()));
					}

				}
			}

			if (!rules.isEmpty()) {
				sessionName = profile.name;
				int n = 1;
				while (hostsStore.get(sessionName) != null) {
					// Unlike loadUrlFilter, the suffix replaces the previous one rather than
					// accumulating: "home[1]", "home[2]", and so on.
					sessionName = profile.name + "[" + n++ + "]";
				}
				hostsStore.put(sessionName, rules);
				(new SessionFilterStore()).save(sessionName, (List) rules);
			}
		}
		// "session" is always returned, followed by the new set's name only when rules were saved.
		if (sessionName == null) {
			return new String[]{"session"};
		}
		return new String[]{"session", sessionName};
	}

	@Override
	public final void load(final Arguments args, final Object archive) {
		// The archive object is cast to Profile, and loadSurfSet returns at once if it is null.
		loadSurfSet(args, (Profile) archive);
	}

	@Override
	protected final void write(final StringBuilder out, final Object object) {
		Profile profile;
		// A null profile writes nothing; the first line written is a comment holding the profile
		// name.
		if ((profile = (Profile) object) != null) {
			boolean x = FeatureFlags.advancedFlag;
			out.append('#').append(profile.name).append("\r\n");
			out.append("\r\n#surf mode\r\n");
			write(out, "isOnline", profile.manualMode);
			write(out, "htmlReloadTime", profile.ttlPrimary, timeUnitValues, timeUnits);
			write(out, "isHtmlReloadSize", profile.dirty);
			write(out, "gifReloadTime", profile.ttlSecondary, timeUnitValues, timeUnits);
			write(out, "isGifReloadSize", profile.locked);
			out.append("\r\n#cache archive\r\n");
			// Pending directories, when set, are saved in place of the current ones.
			write(out, "cacheActive", (profile.pendingDirectories == null) ? profile.directories : profile.pendingDirectories);
			out.append("\r\n#links\r\n");
			write(out, "isLocalLinkOffline", profile.manualEnabled);
			write(out, "isLocalLinkOnline", profile.autoEnabled);
			write(out, "localLinkMark", profile.styleIndex, localLinkMarkValues);
			write(out, "localLinkManual", profile.highlightStyle);
			out.append("\r\n#difference\r\n");
			write(out, "isChangeText", profile.cacheValid);
			write(out, "changeTextMark", profile.normalStyleIndex, changeTextMarkValues);
			write(out, "changeTextManual", profile.normalStyle);
			out.append("\r\n#\r\n");
			for (int i = 4; i-- > 0; ) {
				write(out, hostKeys[i], profile.hostEnabled[i]);
				write(out, hostModeKeys[i], profile.hostMode[i], hostModeValues);
				write(out, hostInputKeys[i], profile.hostInputs[i]);
			}
			out.append("\r\n#Prefetch\r\n");
			write(out, "prefetchDepth", profile.socksMode);
			write(out, "prefetchFollow", profile.socksPort, prefetchFollowValues);
			write(out, "isPrefetchLinkAll", profile.localBypass);
			write(out, "isPrefetchLinkPdf", profile.ipBypass);
			write(out, "isPrefetchLinkImg", profile.domainBypass);
			write(out, "isPrefetchLinkZip", profile.dnsBypass);
			out.append("\r\n#Archival filter\r\n");
			write(out, "isStore", profile.useSystemRules);
			write(out, "isGZip", profile.sendHeaders);
			write(out, "isStopBrowserDeletFile", profile.cacheRefreshed);
			write(out, "isArchivalFilter", profile.ruleEnabled);
			write(out, "archivalFilter", profile.ruleStrings);
			out.append("\r\n");
			out.append("\r\n#Advertising filter\r\n");
			// isAdvertisingFilter here and isHttps below are written only when
			// FeatureFlags.advancedFlag is on.
			if (x) {
				write(out, "isAdvertisingFilter", profile.pacEnabled);
			}
			write(out, "advertisingFilter", profile.pacSources);
			out.append("\r\n");
			out.append("\r\n#Session filter\r\n");
			write(out, "isSessionFilter", profile.pacLoaded);
			write(out, "sessionFilter", profile.proxyHosts);
			out.append("\r\n");
			out.append("\r\n#Mark filter\r\n");
			write(out, "isMark", profile.rulesLoaded);
			write(out, "markFilter", profile.exceptions);
			out.append("\r\n");
			out.append("\r\n#HTTP protocol\r\n");
			write(out, "isProxyURL", profile.forceReload);
			write(out, "proxyURL", profile.pacUrl);
			out.append("\r\n");
			write(out, "isProxyHttp", profile.httpEnabled);
			write(out, "proxyHttpHost", profile.httpHost);
			write(out, "proxyHttpPort", profile.httpPort);
			out.append("\r\n");
			// Each auth flag is saved as true only when FeatureFlags.proxyAuthFlag is on and the
			// profile flag is set.
			write(out, "isProxyHttpBasic", FeatureFlags.proxyAuthFlag && profile.httpAuth);
			write(out, "proxyHttpBasicUser", profile.httpUser);
			// Passwords are written through the same cipher and key used by readSecret on load.
			write(out, "proxyHttpBasicPassword", profile.httpPassword, cipher, desKey);
			out.append("\r\n");
			write(out, "isProxyHttpNtlm", FeatureFlags.proxyAuthFlag && profile.httpFallback);
			write(out, "proxyHttpNtlmUser", profile.fallbackHost);
			write(out, "proxyHttpNtlmPassword", profile.fallbackPort, cipher, desKey);
			write(out, "proxyHttpNtlmWorkstation", profile.httpWorkstation);
			write(out, "proxyHttpNtlmDomain", profile.httpDomain);
			out.append("\r\n");
			write(out, "isProxyHttps", profile.httpsEnabled);
			write(out, "proxyHttpsHost", profile.httpsHost);
			write(out, "proxyHttpsPort", profile.httpsPort);
			out.append("\r\n");
			write(out, "isProxyHttpsBasic", FeatureFlags.proxyAuthFlag && profile.httpsAuth);
			write(out, "proxyHttpsBasicUser", profile.httpsUser);
			write(out, "proxyHttpsBasicPassword", profile.httpsPassword, cipher, desKey);
			out.append("\r\n");
			write(out, "isProxyHttpsNtlm", FeatureFlags.proxyAuthFlag && profile.httpsFallback);
			write(out, "proxyHttpsNtlmUser", profile.httpsFallbackHost);
			write(out, "proxyHttpsNtlmPassword", profile.httpsFallbackPort, cipher, desKey);
			write(out, "proxyHttpsNtlmWorkstation", profile.httpsWorkstation);
			write(out, "proxyHttpsNtlmDomain", profile.httpsDomain);
			out.append("\r\n");
			write(out, "isProxyFtp", profile.ftpEnabled);
			write(out, "proxyFtpHost", profile.ftpHost);
			write(out, "proxyFtpPort", profile.ftpPort);
			out.append("\r\n");
			write(out, "isProxyFtpBasic", FeatureFlags.proxyAuthFlag && profile.ftpAuth);
			write(out, "proxyFtpBasicUser", profile.ftpUser);
			write(out, "proxyFtpBasicPassword", profile.ftpPassword, cipher, desKey);
			out.append("\r\n");
			// The FTP NTLM keys are always written as false and null, matching the fixed defaults
			// read back in loadSurfSettings.
			write(out, "isProxyFtpNtlm", false);
			write(out, "proxyFtpNtlmUser", (Object) null);
			write(out, "proxyFtpNtlmPassword", null, cipher, desKey);
			write(out, "proxyFtpNtlmWorkstation", (Object) null);
			write(out, "proxyFtpNtlmDomain", (Object) null);
			out.append("\r\n");
			out.append("\r\n#HTTP protocol\r\n");
			write(out, "isRefererOnlyInDomain", profile.ftpSecure);
			out.append("\r\n");
			write(out, "isUserAgentChange", profile.nameValid);
			write(out, "userAgentMode", profile.sortMode, userAgentModeValues);
			write(out, "userAgentManual", profile.appName);
			out.append("\r\n");
			write(out, "isCookieToServer", profile.autoRefresh);
			write(out, "isCookieFromServer", profile.autoSave);
			out.append("\r\n#HTTPS protocol\r\n");
			if (x) {
				write(out, "isHttps", profile.syncEnabled);
			}
			out.append("\r\n#FTP protocol\r\n");
			write(out, "ftpPassword", profile.reloadCount, ftpPasswordValues);
			write(out, "ftpPasswordManual", profile.comment);
		}
	}
}
