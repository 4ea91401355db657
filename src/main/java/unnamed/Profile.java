/*
 * Keeps one named set of proxy, rule and display settings in public fields, with some fields
 * derived from others. updateTtl, updateProxyActive, updateStyle and updateHtmlPrefix each rebuild
 * one derived field; the constructor and refreshAll call them, so code that edits an input field
 * directly must call the matching method afterwards. The endpoint setters build per-protocol
 * ProxyEndpoint objects and push credentials into them, while setPacEnabled, setRuleEnabled and
 * setPacLoaded reparse string lists into rule arrays through shared parser instances. compilePac
 * loads a PAC script from a path or over HTTP, caches its text and compiles it with helper
 * functions on a JavaScript engine kept on the profile.
 */
package unnamed;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.script.Compilable;
import javax.script.ScriptEngineManager;

public final class Profile implements Archivable, Cloneable {
   public String name;
   public boolean manualMode;
   public long ttlPrimary;
   public long ttlSecondary;
   /**
    * Set by updateTtl to the smaller of ttlPrimary and ttlSecondary; with both at their default 1
    * it is 1.
    */
   public long ttl;
   public boolean dirty;
   public boolean locked;
   public File[] directories;
   public File[] pendingDirectories;
   public boolean manualEnabled;
   public boolean autoEnabled;
   public int styleIndex;
   public String highlightStyle;
   /**
    * Set by updateProxyActive from manualMode, manualEnabled and autoEnabled.
    */
   public boolean proxyActive;
   /**
    * Set by updateStyle; holds CSS text, not an index.
    */
   public String activeStyle;
   public boolean cacheValid;
   public int normalStyleIndex;
   public String normalStyle;
   /**
    * Set by updateHtmlPrefix: an opening span tag only, with no closing tag.
    */
   public String htmlPrefix;
   /**
    * hostEnabled, hostMode, hostInputs and hostResolved are parallel four-slot arrays that
    * resolveHosts reads and writes together by index.
    */
   public boolean[] hostEnabled;
   public int[] hostMode;
   public String[] hostInputs;
   public String[] hostResolved;
   public int socksMode;
   public int socksPort;
   public boolean localBypass;
   public boolean domainBypass;
   public boolean ipBypass;
   public boolean dnsBypass;
   public boolean useSystemRules;
   public boolean sendHeaders;
   public boolean cacheRefreshed;
   public boolean ruleEnabled;
   public String[] ruleStrings;
   /**
    * Built by setRuleEnabled: slot 0 holds entries with code 2, slot 1 the rest; either slot, or
    * the whole array, can be null.
    */
   public CodedEntry[][] ruleGroups;
   /**
    * 0 when useSystemRules is off, 1 when rules are not grouped, 2 once setRuleEnabled has built
    * ruleGroups.
    */
   public int ruleMode;
   public boolean pacEnabled;
   public String[] pacSources;
   public AdvertisingRule[] pacScripts;
   public boolean pacLoaded;
   public String[] proxyHosts;
   public ProxyRule[] proxyRules;
   public boolean rulesLoaded;
   public String[] exceptions;
   public AdvertisingRule[] exceptionRules;
   public boolean forceReload;
   public String pacUrl;
   /**
    * Cached PAC text; compilePac loads the script only while this is null and clears it again when
    * compilation fails.
    */
   public String pacScript;
   /**
    * Created on the first compile and reused afterwards; clone copies this reference, so copies
    * share one engine.
    */
   private Compilable scriptEngine;
   public boolean httpEnabled;
   public String httpHost;
   public int httpPort;
   public boolean httpAuth;
   public String httpUser;
   public String httpPassword;
   public boolean httpFallback;
   public String fallbackHost;
   public String fallbackPort;
   public String httpDomain;
   public String httpWorkstation;
   /**
    * Non-null only if httpEnabled was true at the last setEndpoint call for kind 0; the HTTPS and
    * FTP endpoints follow the same rule for kinds 1 and 2.
    */
   public ProxyEndpoint httpEndpoint;
   public boolean httpsEnabled;
   public String httpsHost;
   public int httpsPort;
   public boolean httpsAuth;
   public String httpsUser;
   public String httpsPassword;
   public boolean httpsFallback;
   public String httpsFallbackHost;
   public String httpsFallbackPort;
   public String httpsDomain;
   public String httpsWorkstation;
   public ProxyEndpoint httpsEndpoint;
   public boolean ftpEnabled;
   public String ftpHost;
   public int ftpPort;
   public boolean ftpAuth;
   public String ftpUser;
   public String ftpPassword;
   public ProxyEndpoint ftpEndpoint;
   public boolean ftpSecure;
   public boolean nameValid;
   public int sortMode;
   public String appName;
   public boolean autoRefresh;
   public boolean autoSave;
   public boolean syncEnabled;
   public int reloadCount;
   public String comment;

   public Profile() {
      // Delegates with the default name, so every profile made this way starts with the same name
      // until renamed.
      this("Surf Set");
   }

   public Profile(String name) {
      this.manualMode = true;
      this.ttlPrimary = 1L;
      this.ttlSecondary = 1L;
      this.dirty = false;
      this.locked = false;
      this.manualEnabled = true;
      this.autoEnabled = true;
      this.styleIndex = 0;
      this.highlightStyle = "background-color:#9c6;text-decoration:underline;cursor:crosshair;";
      this.cacheValid = true;
      this.normalStyleIndex = 0;
      this.normalStyle = "background-color:#9ce;";
      this.hostEnabled = new boolean[]{true, true, true, true};
      this.hostMode = new int[]{0, 0, 0, 0};
      // Two separate copies of defaultHosts: resolveHosts writes hostResolved in place, so sharing
      // one array with hostInputs would let it overwrite the user's input.
      this.hostInputs = Arrays.asList(defaultHosts).toArray(new String[4]);
      this.hostResolved = Arrays.asList(defaultHosts).toArray(new String[4]);
      this.localBypass = false;
      this.useSystemRules = true;
      this.cacheRefreshed = false;
      this.ruleMode = 1;
      this.pacLoaded = true;
      this.rulesLoaded = true;
      this.forceReload = false;
      this.pacScript = null;
      this.httpEnabled = false;
      this.httpHost = "";
      this.httpPort = 80;
      this.httpAuth = false;
      this.httpUser = this.httpPassword = null;
      this.httpFallback = false;
      this.httpEndpoint = null;
      this.httpsEnabled = false;
      this.httpsHost = "";
      this.httpsPort = 443;
      this.httpsAuth = false;
      this.httpsUser = this.httpsPassword = null;
      this.httpsFallback = false;
      this.httpsEndpoint = null;
      this.ftpEnabled = false;
      this.ftpHost = "";
      this.ftpPort = 21;
      this.ftpAuth = false;
      this.ftpUser = this.ftpPassword = null;
      this.ftpEndpoint = null;
      this.ftpSecure = false;
      this.nameValid = true;
      this.appName = "MM3-WebAssistant";
      this.autoRefresh = true;
      this.autoSave = true;
      this.syncEnabled = true;
      this.reloadCount = 0;
      this.comment = "";
      this.name = name;
      // Derived fields are computed last, after every input has its default, so ttl, proxyActive,
      // activeStyle and htmlPrefix match those defaults.
      Profile profile = this;
      profile.updateTtl();
      profile.updateProxyActive();
      profile.updateStyle();
      profile.updateHtmlPrefix();
   }

   public final void updateProxyActive() {
      // Reduces to manualMode ? autoEnabled : manualEnabled; for example manualMode true with
      // autoEnabled false gives false whatever manualEnabled holds.
      this.proxyActive = !this.manualMode && this.manualEnabled || this.manualMode && this.autoEnabled;
   }

   /**
    * kind 0 is HTTP, 1 HTTPS, 2 FTP; any other kind changes nothing. The endpoint is rebuilt
    * before setEndpointDetails runs because that method pushes credentials only into an endpoint
    * that already exists.
    */
   public final void setEndpoint(int kind, boolean enabled, String host, int port, boolean auth, String user, String password, boolean fallback, String fallbackHost, String fallbackPort, String domain, String workstation) {
      switch(kind) {
         case 0:
            this.httpEnabled = enabled;
            this.httpHost = host;
            this.httpPort = port;
            // A fresh ProxyEndpoint replaces the old one on each call, so credentials on the
            // previous object are not carried over; the setEndpointDetails call at the end
            // reapplies them.
            if (enabled) {
               this.httpEndpoint = new ProxyEndpoint(host, port);
            } else {
               this.httpEndpoint = null;
            }
            break;
         case 1:
            this.httpsEnabled = enabled;
            this.httpsHost = host;
            this.httpsPort = port;
            if (enabled) {
               this.httpsEndpoint = new ProxyEndpoint(host, port);
            } else {
               this.httpsEndpoint = null;
            }
            break;
         case 2:
            this.ftpEnabled = enabled;
            this.ftpHost = host;
            this.ftpPort = port;
            if (enabled) {
               this.ftpEndpoint = new ProxyEndpoint(host, port);
            } else {
               this.ftpEndpoint = null;
            }
      }

      this.setEndpointDetails(kind, auth, user, password, fallback, fallbackHost, fallbackPort, domain, workstation);
   }

   /**
    * The fields are stored even when the endpoint is null, but they reach an endpoint created
    * later only through another call to this method.
    */
   public final void setEndpointDetails(int kind, boolean auth, String user, String password, boolean fallback, String fallbackHost, String fallbackPort, String domain, String workstation) {
      switch(kind) {
         case 0:
            this.httpAuth = auth;
            this.httpUser = user;
            this.httpPassword = password;
            this.httpFallback = fallback;
            this.fallbackHost = fallbackHost;
            this.fallbackPort = fallbackPort;
            this.httpDomain = domain;
            this.httpWorkstation = workstation;
            ProxyEndpoint httpProxy = this.httpEndpoint;
            if (httpProxy == null) {
               break;
            }

            // Without auth the basic authorization is cleared, so turning auth off takes effect on
            // the live endpoint at once.
            if (auth) {
               httpProxy.setBasicCredentials(user, password);
            } else {
               httpProxy.basicAuthorization = null;
            }

            // fallback decides whether setNtlmCredentials is applied with the fallback host, port,
            // domain and workstation, or the ntlm authorization is cleared.
            if (fallback) {
               httpProxy.setNtlmCredentials(fallbackHost, fallbackPort, domain, workstation);
               break;
            } else {
               httpProxy.ntlmAuthorization = null;
               break;
            }
         case 1:
            this.httpsAuth = auth;
            this.httpsUser = user;
            this.httpsPassword = password;
            this.httpsFallback = fallback;
            this.httpsFallbackHost = fallbackHost;
            this.httpsFallbackPort = fallbackPort;
            this.httpsDomain = domain;
            this.httpsWorkstation = workstation;
            ProxyEndpoint httpsProxy = this.httpsEndpoint;
            if (httpsProxy == null) {
               break;
            }

            if (auth) {
               httpsProxy.setBasicCredentials(user, password);
            } else {
               httpsProxy.basicAuthorization = null;
            }

            if (fallback) {
               httpsProxy.setNtlmCredentials(fallbackHost, fallbackPort, domain, workstation);
               break;
            } else {
               httpsProxy.ntlmAuthorization = null;
               break;
            }
         case 2:
            // For FTP only the auth flag, user and password are stored on the profile, yet the
            // fallback arguments are still applied to the endpoint below.
            this.ftpAuth = auth;
            this.ftpUser = user;
            this.ftpPassword = password;
            ProxyEndpoint ftpProxy = this.ftpEndpoint;
            if (ftpProxy == null) {
               break;
            }

            if (auth) {
               ftpProxy.setBasicCredentials(user, password);
            } else {
               ftpProxy.basicAuthorization = null;
            }

            if (fallback) {
               ftpProxy.setNtlmCredentials(fallbackHost, fallbackPort, domain, workstation);
            } else {
               ftpProxy.ntlmAuthorization = null;
            }
            break;
      }

   }

   public final void validateName() {
      // The assignment inside the condition stores the trimmed name; a null or whitespace-only
      // name becomes "" and marks the name invalid. Nothing here sets nameValid back to true.
      if (this.appName == null || (this.appName = this.appName.trim()).isEmpty()) {
         this.appName = "";
         this.nameValid = false;
      }
   }

   public final void updateStyle() {
      // styleIndex 0 selects the fixed green crosshair style; any other value uses highlightStyle
      // as edited.
      this.activeStyle = this.styleIndex == 0 ? "color:#1fb53b;cursor:crosshair;" : this.highlightStyle;
   }

   public final void updateHtmlPrefix() {
      // With normalStyleIndex 0 this yields <span style="background-color:#9ce;">; otherwise the
      // text of normalStyle is placed between the quotes.
      this.htmlPrefix = (new StringBuilder(50)).append("<span style=\"").append(this.normalStyleIndex == 0 ? "background-color:#9ce;" : this.normalStyle).append("\">").toString();
   }

   public final void resolveHosts() {
      // Walks slots 3 down to 0, so each of the four host arrays must have at least four elements.
      int index = 4;

      while(index-- > 0) {
         String trimmed;
         if (!this.hostEnabled[index]) {
            this.hostResolved[index] = null;
         } else if (this.hostMode[index] == 0) {
            this.hostResolved[index] = defaultHosts[index];
         } else {
            String input = this.hostInputs[index];
            this.hostResolved[index] = input != null && (trimmed = input.trim()).length() > 0 ? trimmed : null;
         }
      }

   }

   public final void updateTtl() {
      // Keeps the smaller value: ttlPrimary 5 and ttlSecondary 3 give ttl 3.
      this.ttl = this.ttlPrimary < this.ttlSecondary ? this.ttlPrimary : this.ttlSecondary;
   }

   public final void normalizeDirectories() {
      // A null directory list is left alone; otherwise each entry must be non-null.
      if (this.directories != null) {
         int index = this.directories.length;

         while(index-- > 0) {
            String path = this.directories[index].toString();
            int length = path.length();
            char last = path.charAt(length - 1);
            // make sure every directory ends with a separator
            if (last != '/' && last != '\\' && last != File.separatorChar) {
               // Only the array slot is replaced; a path already ending in '/' or '\' keeps its
               // File object whatever the platform separator is.
               this.directories[index] = new File((new StringBuilder(length + 1)).append(path).append(File.separatorChar).toString());
            }
         }
      }

   }

   public final void refreshAll() {
      // Directories are normalized before the derived fields are rebuilt; the order of the update
      // calls does not matter because each reads only input fields.
      this.normalizeDirectories();
      this.updateTtl();
      this.updateProxyActive();
      this.updateStyle();
      this.updateHtmlPrefix();
   }

   public final void setPacEnabled(boolean enabled) {
      this.pacEnabled = enabled;
      // The old parsed scripts are dropped first, so disabling leaves pacScripts null and enabling
      // always reparses pacSources.
      this.pacScripts = null;
      if (enabled) {
         this.pacScripts = (AdvertisingRule[])AdvertisingCodec.instance.parse(this.pacSources);
      }

   }

   public final void setRuleEnabled(boolean enabled) {
      this.ruleEnabled = enabled;
      // ruleMode starts at 1 when system rules are used and 0 otherwise; only a successful parse
      // below raises it to 2.
      this.ruleMode = this.useSystemRules ? 1 : 0;
      this.ruleGroups = null;
      // ruleGroups was cleared above, so disabling rules or turning system rules off always leaves
      // it null.
      if (enabled && this.useSystemRules) {
         CodedEntry[] entries;
         if ((entries = (CodedEntry[])ArchivalCodec.instance.parse(this.ruleStrings)) != null) {
            // Both lists are sized for the worst case, where every entry falls into one group.
            int count = entries.length;
            List primary = new ArrayList(count);
            List others = new ArrayList(count);

            // entries with code 2 form the first group, all others the second
            while(count-- > 0) {
               // Iterating from the end reverses the order within each group: entries [a, b, c]
               // with codes 2, 1, 2 give group 0 as [c, a] and group 1 as [b].
               if (entries[count].code == 2) {
                  primary.add(entries[count]);
               } else {
                  others.add(entries[count]);
               }
            }

            this.ruleGroups = new CodedEntry[2][];
            CodedEntry[][] groups = this.ruleGroups;
            CodedEntry[] group;
            int size;
            // An empty group is stored as null, not as a zero-length array, so readers must check
            // each slot.
            if ((size = primary.size()) > 0) {
               group = new CodedEntry[size];
               primary.toArray(group);
            } else {
               group = null;
            }

            groups[0] = group;
            groups = this.ruleGroups;
            if ((size = others.size()) > 0) {
               group = new CodedEntry[size];
               others.toArray(group);
            } else {
               group = null;
            }

            groups[1] = group;
            this.ruleMode = 2;
         } else {
            // A null parse result keeps ruleMode 1 and ruleGroups null even though rules are
            // enabled.
            this.ruleMode = 1;
         }
      }

   }

   /**
    * Returns null when loading or compiling fails. Loading is skipped while pacScript is cached,
    * so a changed pacUrl takes effect only after pacScript is cleared.
    */
   public final ProxyScriptEvaluator compilePac() {
      try {
         if (this.pacScript == null) {
            Url url;
            // isProtocol(3) selects reading the script from the file system; any other URL is
            // fetched with an HTTP request.
            if ((url = new Url(this.pacUrl)).isProtocol(3)) {
               String host;
               String path;
               // A host other than localhost turns the request URI into a UNC-style path, so host
               // srv with URI /pac/proxy.pac gives \\srv/pac/proxy.pac; no host, or localhost,
               // uses the URI alone.
               if ((host = url.host) != null && !"localhost".equals(host)) {
                  path = (new StringBuilder("\\\\")).append(host).append(url.getRequestUri()).toString();
               } else {
                  path = url.getRequestUri();
               }

               File file = new File(path);
               try (FileReader reader = new FileReader(file)) {
                  // Reading stops at end of stream or once file.length() characters have been
                  // read, in chunks of 16384 characters.
                  int remaining = (int)file.length();
                  StringBuilder builder = new StringBuilder(16384);
                  char[] buffer = new char[16384];

                  int read;
                  for(; remaining > 0 && (read = reader.read(buffer, 0, 16384)) != -1; remaining -= read) {
                     builder.append(buffer, 0, read);
                  }

                  this.pacScript = builder.toString();
               }
            } else {
               // The no-cache headers and Connection: close ask for a fresh copy on a single-use
               // connection; the client receives this profile in execute and then returns the body
               // as text.
               DirectFtpClient client = new DirectFtpClient();
               HttpRequest request;
               (request = new HttpRequest(1, url)).setHeader("Accept", (Object)"*/*");
               request.setHeader("Cache-Control", (Object)"no-cache");
               request.setHeader("Pragma", (Object)"no-cache");
               request.setConnection("close");
               client.execute(null, request, this);
               this.pacScript = client.retrieveText().toString();
            }
         }
      } catch (Exception e) {
         // Any failure while loading, such as an unreadable file or a failed request, returns null
         // and leaves pacScript null, so the next call tries again.
         return null;
      }

      try {
         // getEngineByName returns null when no JavaScript engine is available; compile then
         // throws and the catch below returns null.
         if (this.scriptEngine == null) {
            this.scriptEngine = (Compilable)(new ScriptEngineManager()).getEngineByName("JavaScript");
         }

         Compilable engine = this.scriptEngine;
         // myIpAddress is fixed from Config2.instance.localAddress when this source is built, so a
         // later change to that address needs a new compile. The source ends by calling
         // FindProxyForURL(mm3URL, mm3Host), whose value becomes the compiled script's result.
         String script = this.pacScript;
         // the standard PAC helper functions are defined ahead of the loaded script
         String source = "load('nashorn:mozilla_compat.js');\nvar mm3ULR;\nvar mm3Host;\nfunction isPlainHostName(host){return host.indexOf('.')==-1;}\nfunction dnsDomainIs(host, domain){return (host.length >= domain.length &&  host.substring(host.length - domain.length) == domain);}\nfunction localHostOrDomainIs(host, hostdom){return (host == hostdom) || (hostdom.lastIndexOf(host+'.', 0) == 0);}\nfunction dnsDomainLevels(host){return host.split('.').length-1;}\nfunction dnsResolve(host){try{return ''+java.net.InetAddress.getByName(host).getHostAddress();}catch(e){return null;}}\nfunction isResolvable(host){return dnsResolve(host) != null;}\nfunction convert_addr(ipchars){\nvar bytes = ipchars.split('.');\nreturn ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) <<  8) | (bytes[3] & 0xff);}\nfunction isInNet(ipaddr, pattern, mask){var test = /^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$/.exec(ipaddr);\nif(test==null){\nipaddr=dnsResolve(ipaddr);\nif(ipaddr==null) return false;\n}\nelse if(test[1]>255 || test[2]>255 || test[3] > 255 || test[4] > 255) return false;\nvar host= convert_addr(ipaddr);\npattern= convert_addr(pattern);\nmask= convert_addr(mask);\nreturn ((host & mask) == (pattern & mask));\n}\nfunction myIpAddress(){return '" + Config2.instance.localAddress + "';}\nfunction shExpMatch(url, pattern){pattern = pattern.replace(/\\./g, '\\\\.');\npattern = pattern.replace(/\\*/g, '.*');\npattern = pattern.replace(/\\?/g, '.');\nvar newRe = new RegExp('^'+pattern+'$');\nreturn newRe.test(url);\n}\nvar wdays = new Array('SUN', 'MON', 'TUE', 'WED', 'THU', 'FRI', 'SAT');\nfunction weekdayRange(){function getDay(weekday){\nfor(var i=7; i-->0;) if(weekday==wdays[i]) return i;\nreturn -1;\n}\nvar argc = arguments.length;\nif(argc<1) return false;\nvar date = new Date();\nvar wday;\nif(arguments[argc-1] == 'GMT'){\nargc--;\nwday = date.getUTCDay();\n}else wday = date.getDay();\nvar wd1 = getDay(arguments[0]);\nvar wd2 = (argc == 2) ? getDay(arguments[1]) : wd1;\nprint(wday+' '+wd1+'-'+wd2);\nif(wd1 == -1 || wd2 == -1) return false;\nif (wd1 > wd2) wd2 = wd2 + 7;if (wd1 > wday) wday = wday + 7;return (wd1 <= wday && wday <= wd2);}var monthes = new Array('JAN', 'FEB', 'MAR', 'APR', 'MAY', 'JUN', 'JUL', 'AUG', 'SEP', 'OCT', 'NOV', 'DEC');\nfunction dateRange(){\nvar argc=arguments.length;\nif(argc<1) return false;\nvar isGMT=(arguments[argc-1]=='GMT');\nvar day, month, year;\nvar now = new Date();\nif(isGMT){\nargc--;\nyear =now.getUTCFullYear();\nmonth=now.getUTCMonth();\nday  =now.getUTCDate();\n}else{year =now.getFullYear();\nmonth=now.getMonth();\nday  =now.getDate();\n}\nnow = new Date(year,month,day, 0, 0, 0);\nfunction getMonth(name){\nfor(var i=12; i-->0;) if(name==monthes[i]) return i;\nreturn -1;\n}\nfunction parse(date, a) {\nvar tmp = parseInt(a);\nif(isNaN(tmp))   date.setMonth(getMonth(a));\nelse if(tmp<=31) date.setDate(tmp);\nelse             date.setYear(tmp);\n}\nfunction parse2(a) {\nvar tmp = parseInt(a);\nif(isNaN(tmp))   return 2;\nelse if(tmp<=31) return 1;\nelse             return 3;\n}\nvar date1 = new Date(year,month,day, 0, 0, 0);\nvar date2 = new Date(year,month,day, 23, 59, 59);\nswitch(argc){\ncase 1:\nparse(date1, arguments[0]);parse(date2, arguments[0]);break;case 2:\nif(parse2(arguments[0])==parse2(arguments[1])){\nparse(date1, arguments[0]);parse(date2, arguments[1]);}\nelse{\nparse(date1, arguments[0]);parse(date1, arguments[1]);parse(date2, arguments[0]);parse(date2, arguments[1]);}\nbreak;case 3:\nparse(date1, arguments[0]);parse(date1, arguments[1]);parse(date1, arguments[2]);parse(date2, arguments[0]);parse(date2, arguments[1]);parse(date2, arguments[2]);break;case 4:\nparse(date1, arguments[0]);parse(date1, arguments[1]);parse(date2, arguments[2]);parse(date2, arguments[3]);break;case 6:\nparse(date1, arguments[0]);parse(date1, arguments[1]);parse(date1, arguments[2]);parse(date2, arguments[3]);parse(date2, arguments[4]);parse(date2, arguments[5]);break;}\nreturn (date1<=now) && (now<=date2);\n}\nfunction timeRange(){\nvar argc=arguments.length;\nif(argc<1) return false;\nvar isGMT=arguments[argc-1]=='GMT';\nvar now=new Date();\nvar hour;if(isGMT){\nargc--;\nhour=now.getUTCHours();\n}\nelse hour=now.getHours();\nvar date1=new Date();\nvar date2=new Date();\nswitch(argc){\ncase 1: return hour==arguments[0];\ncase 2: return (arguments[0]<=hour) && (hour<=arguments[1]);\ncase 6:\ndate1.setSeconds(arguments[2]);\ndate2.setSeconds(arguments[5]);\ncase 4:\nvar middle = argc >> 1;\ndate1.setHours(arguments[0]);\ndate1.setMinutes(arguments[1]);\ndate2.setHours(arguments[middle]);\ndate2.setMinutes(arguments[middle + 1]);\nif(middle == 2) date2.setSeconds(59);\nbreak;\ndefault: throw 'timeRange: bad number of arguments'\n}\nif(isGMT){\nnow.setFullYear(now.getUTCFullYear());\nnow.setMonth   (now.getUTCMonth());\nnow.setDate    (now.getUTCDate());\nnow.setHours   (now.getUTCHours());\nnow.setMinutes (now.getUTCMinutes());\nnow.setSeconds (now.getUTCSeconds());\n}\nreturn (date1<=now) && (now<=date2);\n}\n" + script + "\nFindProxyForURL(mm3URL, mm3Host);";
         // Each call compiles again and returns a new evaluator; only the script text and the
         // engine are cached.
         return new ProxyScriptEvaluator(engine.compile(source));
      } catch (Exception e) {
         // A script that fails to compile is discarded, so the next call loads it again.
         this.pacScript = null;
         return null;
      }
   }

   public final void setPacLoaded(boolean loaded) {
      // proxyRules is cleared first; when loaded is true, the shared ProxyRuleParser rebuilds it
      // from proxyHosts.
      this.pacLoaded = loaded;
      this.proxyRules = null;
      if (loaded) {
         this.proxyRules = (ProxyRule[])ProxyRuleParser.instance.parse(this.proxyHosts);
      }

   }

   public final void applyPendingDirectories() {
      // Moves the staged list into place and clears the stage, so a second call does nothing until
      // pendingDirectories is set again.
      if (this.pendingDirectories != null) {
         this.directories = this.pendingDirectories;
         this.pendingDirectories = null;
      }

   }

   /**
    * Matches with File.equals, scanning from the last entry; directories must be non-null.
    */
   public final boolean containsDirectory(File file) {
      int index = this.directories.length;

      do {
         if (index-- <= 0) {
            return false;
         }
      } while(!this.directories[index].equals(file));

      return true;
   }

   public final void resetDefaults() {
      // When extendedEnabled is set nothing is reset; basicEnabled only protects ttlPrimary,
      // ttlSecondary, dirty and locked.
      boolean extendedEnabled = FeatureFlags.extendedEnabled;
      boolean basicEnabled = FeatureFlags.basicEnabled;
      if (!extendedEnabled) {
         if (!basicEnabled) {
            // ttl itself is not recomputed here; updateTtl or refreshAll must run afterwards.
            this.ttlPrimary = this.ttlSecondary = 1L;
            this.dirty = false;
            this.locked = false;
         }

         this.syncEnabled = false;
         this.forceReload = false;
         this.socksMode = 0;
         this.sendHeaders = false;
         // The shared codecs switch to their defaults before the source lists become {"default"}.
         // setPacEnabled(false) then drops the PAC scripts, and setPacLoaded with the current flag
         // reparses proxyHosts only if pacLoaded is already true.
         AdvertisingCodec.instance.setDefault(true);
         this.pacSources = new String[]{"default"};
         this.setPacEnabled(false);
         ProxyRuleParser.instance.setDefault(true);
         this.proxyHosts = new String[]{"default"};
         this.setPacLoaded(this.pacLoaded);
      }
   }

   @Override
   protected final Object clone() {
      Object copy;
      try {
         // super.clone copies every field by reference; apart from the arrays copied below,
         // objects such as the endpoints, rule arrays and script engine stay shared with the
         // template.
         copy = super.clone();
         // the arrays whose elements are written in place are not shared with the template
         Profile profile = (Profile)copy;
         profile.hostEnabled = this.hostEnabled.clone();
         profile.hostMode = this.hostMode.clone();
         profile.hostInputs = this.hostInputs.clone();
         profile.hostResolved = this.hostResolved.clone();
         profile.directories = this.directories == null ? null : this.directories.clone();
      } catch (Exception e) {
         // A failure, for example a null host array, yields a default profile instead; addProfile
         // sets the name on the result either way.
         copy = new Profile();
      }

      return copy;
   }

   @Override
   public final int hashCode() {
      // Hashing and equality use only the name and are case-sensitive, while ProfileListModel
      // chooses names that also differ when case is ignored.
      return this.name.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      // Compares the name with other.toString(), so any object whose toString equals the name, a
      // plain String included, counts as equal.
      return other != null && this.name.equals(other.toString());
   }

   @Override
   public final String toString() {
      return this.name;
   }
}
