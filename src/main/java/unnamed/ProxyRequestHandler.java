/*
 * Serves the proxy's own web pages. A request URL is dispatched by its path and last segment to a
 * main page, redirects, a proxy auto-config script, an OpenSearch description, a CA certificate, a
 * configuration page that also changes live settings and the GUI, and browsing of documentation,
 * history, mirror, update and bookmark files kept on disk. handle is the entry point; it reads the
 * session's URL and answers through the session with a page, a file or a redirect, and unmatched
 * requests end in a redirect to the proxy root. Paths built from the request are checked with
 * isInside against their base directory before files are read or deleted. parseQuery turns the
 * query string into decoded arguments plus an isReload flag, which several branch conditions count
 * on.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

public final class ProxyRequestHandler extends ProxyResourceHandler {

    /**
     * Shared configuration singleton, used here for the proxy's own address in redirects and
     * generated scripts and for the mirror and profile listings.
     */
    private static final Config2 settings = Config2.instance;

    /**
     * Passes the request handler to the superclass; every branch below reads the request from, and
     * writes its response through, the inherited session field.
     */
    ProxyRequestHandler(RequestHandler handler) {
        super(handler);
    }

    /**
     * Dispatches a request for the built-in pages of the proxy.
     */
    @SneakyThrows
    public final void handle(boolean ds) {
        // The ds flag is only forwarded to the HTTP proxy help page builder; every other branch
        // depends on the URL alone. The root path is handled first, then sub-paths by prefix, and
        // a root request that yields no content falls through to the redirect at the end.
        final Url url = session.url;
        final String reqPath = url.getPath();
        String fn = url.getFile();
        String content;

        // Root requests: fn is the last path segment, or null for a bare "/".
        if ("/".equals(reqPath)) {
            Arguments args = parseQuery(url.getQuery());
            // parseQuery always adds isReload, so a size of 1 means the query carried no real
            // parameters; "/" without a query shows the main page, while "/?help" has size 2 and
            // goes on to the configuration branch below.
            if (fn == null && args.size() == 1) {
                session.sendHtmlPage(HtmlUtil.buildMainPage());
                return;
            }

            if (fn != null) {
                // redirect known sections to their directory
                if ("documentation".equals(fn) || "search".equals(fn) || "history".equals(fn)
                        || "mirror".equals(fn) || "update".equals(fn) || "httpProxyConfiguration".equals(fn)
                        || "httpsProxyConfiguration".equals(fn)) {
                    // The redirect target ends in a slash so the section's own prefix check
                    // further down, such as "/history/", matches on the next request.
                    final StringBuilder sb = new StringBuilder(200);
                    sb.append("http://");
                    settings.appendAddress(sb);
                    session.sendRedirect(sb.append('/').append(fn).append('/'));
                    return;
                }
                // redirect proxyConfiguration to httpProxyConfiguration
                else if ("proxyConfiguration".equals(fn)) {
                    // proxyConfiguration has no page of its own and is sent to the HTTP variant,
                    // as the "/proxyConfiguration/" prefix is near the end of this method.
                    final StringBuilder sb = new StringBuilder(200);
                    sb.append("http://");
                    settings.appendAddress(sb);
                    session.sendRedirect(sb.append("/httpProxyConfiguration/"));
                    return;
                }
                // proxy auto configuration (pac)
                else if ("proxy.pac".equals(fn)) {
                    // The generated PAC function returns the proxy's own address for every URL and
                    // host, so a browser configured with proxy.pac routes all requests through
                    // this proxy.
                    final StringBuilder sb = new StringBuilder(75);
                    sb.append("function FindProxyForURL(url,host){\nreturn 'PROXY ");
                    settings.appendAddress(sb);
                    sb.append("';\n}");
                    content = sb.toString();
                    // The script is plain ASCII, so the ISO-8859-1 bytes match the charset
                    // declared in the header.
                    session.sendWithStatus(200, content.getBytes("ISO-8859-1"), "application/x-ns-proxy-autoconfig", "ISO-8859-1");
                    return;
                }

                // OpenSearch description
                else if ("searchPlugin.xml".equals(fn)) {
                    // Both URL templates point back at this proxy's "/search/" section:
                    // searchTerms fills q for the result page, with a trailing wildcard, and the
                    // suggestions parameter for the JSON list built in searchResults.
                    final StringBuilder sb = new StringBuilder(1000);
                    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                        "<OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\">\n" +
                        " <ShortName>MM3-WebAssistant</ShortName>\n" +
                        " <Image height='16' width='16' type='image/vnd.microsoft.icon'>http://");
                    settings.appendAddress(sb);
                    sb.append("/favicon.ico</Image>\n" +
                        " <Developer>ExampleDeveloper</Developer>\n" +
                        " <Contact>").append(settings.getProductId()).append("</Contact>\n" +
                        " <InputEncoding>UTF-8</InputEncoding>\n" +
                        " <Url type='text/html' template='http://");
                    settings.appendAddress(sb);
                    sb.append("/search/?q={searchTerms}*' />\n" +
                        " <Url type='application/x-suggestions+json' template='http://");
                    settings.appendAddress(sb);
                    sb.append("/search/?suggestions={searchTerms}' />\n" +
                        " <SyndicationRight>limited</SyndicationRight>\n" +
                        "</OpenSearchDescription>");
                    content = sb.toString();
                    session.sendWithStatus(200, content.getBytes("UTF-8"), "application/opensearchdescription+xml", "UTF-8");
                    return;
                }

                // CA certificate download
                else if ("MM3-WebAssistant.cer".equals(fn)) {
                    // The certificate is read from a fixed place under the report directory; if it
                    // is not a regular file, nothing is sent and the method returns.
                    final File dir = new File(Config2.instance.reportDir, "config/certificate/");
                    File file = new File(dir, "MM3-WebAssistant.cer");
                    if (file.isFile()) {
                        final byte[] body = Files.readAllBytes(file.toPath());
                        // Headers are built by hand so the exact length, the x509 content type and
                        // Connection close go out before the raw bytes.
                        HttpResponse response = new HttpResponse(200);
                        response.setConnection("close");
                        response.setContentLength(body.length);
                        response.setContentType("application/x-x509-ca-cert", null);
                        session.response = response;
                        session.sendHeaders();
                        session.sendBytes(body);
                    }
                    return;
                }

                // split file extension to check reserved file names
                String ext = null;
                // Extension split, e.g. "logo.png" gives ext "png" and fn "logo"; idx > 0 leaves a
                // name starting with a dot, such as ".png", unsplit, and a name without a dot
                // keeps ext null so none of the type checks below match.
                int idx = fn.lastIndexOf('.');
                if (idx > 0) {
                    ext = fn.substring(idx + 1).toLowerCase();
                    fn = fn.substring(0, idx);
                }

                // If serveImage or serveStyle finds nothing, the request is not answered here and
                // continues through the name checks and the configuration test with the extension
                // already removed.
                if ("png".equals(ext)) {
                    // lookup image
                    if (serveImage(fn)) {
                        return;
                    }
                } else if ("css".equals(ext)) {
                    // lookup style
                    if (serveStyle(fn)) {
                        return;
                    }
                } else if ("ico".equals(ext) && "favicon".equals(fn)) {
                    // check for favicon.ico
                    if (AppIcons.favicon != null) {
                        // With no icon loaded, favicon is not answered here and continues like any
                        // other name.
                        session.sendBody(AppIcons.favicon, "image/vnd.microsoft.icon");
                        return;
                    }
                }


                // The surf-set overview needs no query parameters and is answered at once.
                if ("surfSet".equals(fn)) {
                    session.sendHtmlPage(buildSurfSetPage());
                    return;
                }

                // A fixed validator page, when one is set, replaces the interactive form entirely.
                if ("htmlValidator".equals(fn)) {
                    if (HtmlUtil.validatorPage != null) {
                        session.sendHtmlPage(HtmlUtil.validatorPage);
                        return;
                    }
                    // show control to validate html
                    // or show validation result
                    String error = null;
                    String jsonStr = "";
                    String urlStr = url.getQueryWithContent();
                    String charset = "UTF-8";
                    if (urlStr != null) {
                        urlStr = urlDecode(urlStr);
                        if (urlStr.startsWith("url=")) {
                            urlStr = urlStr.substring(4);
                        }
                        urlStr = urlStr.trim();
                        if (urlStr.isEmpty()) {
                            urlStr = null;
                        }
                    }
                    if (urlStr == null) {
                        error = Messages.get(429);
                        urlStr = "http://";
                    } else {
                        try {
                            // Fetches the target through FileChecker with the session's thread
                            // count and cache location, calling check, load and finish in that
                            // order before ok is read.
                            Url url2 = new Url(urlStr);
                            final FileChecker checker = new FileChecker(
                                url2, session.config.threadCount, null, session.config.cacheFile, 0, null);
                            checker.check();
                            checker.load();
                            checker.finish();
                            if (checker.ok) {
                                // Empty error means success; the response header is looked up in a
                                // fresh CacheTracker and its current body is passed through
                                // CacheWriter, the body text becomes the page content and its
                                // charset, if present, replaces UTF-8 for the whole reply.
                                error = "";
                                // load content
                                final CacheTracker tracker = new CacheTracker();
                                tracker.lookup(checker.responseHeader, "close");

                                CacheWriter writer = null;
                                boolean ok = false;
                                try {
                                    writer = new CacheWriter(null);
                                    MessageBody body = tracker.currentBody();

                                    writer.write(body, url2, session.settings);
                                    writer.finish();
                                    writer.close();
                                    jsonStr = body.toString();
                                    if (body.hasCharset()) {
                                        charset = body.charset;
                                    }
                                    ok = true;
                                } catch (Exception e) {
                                }
                                // Any exception in the writing steps leaves ok false, so the fixed
                                // text replaces the content while error stays empty.
                                if (!ok) {
                                    jsonStr = "html is not validate";
                                }
                            } else {
                                // A failed check shows message 428 with a link to the target; both
                                // the link and its text go through escapeHtml because they come
                                // from the request.
                                StringBuilder buffer = new StringBuilder(200);
                                buffer.append(Messages.get(428));
                                buffer.append("<br /><a href='").append(HtmlUtil.escapeHtml(url2.getSpec())).append("'>");
                                buffer.append(HtmlUtil.escapeHtml(urlStr)).append("</a>");
                                error = buffer.toString();
                            }
                        } catch (Exception e) {
                            // Any exception here, including a URL that Url cannot parse, is
                            // reported with the same message as an empty input.
                            error = Messages.get(429);  // invalid url
                        }
                    }

                    // create html object
                    StringBuilder buffer = HtmlUtil.createValidatorStart(
                        charset, error, urlStr);
                    // The body closes main before the footer is appended, as in the other built
                    // pages.
                    buffer.append(jsonStr).append("</main>");
                    HtmlUtil.appendFooter(buffer, "/", "/");

                    byte[] content2;
                    // Encodes with the page charset; an unsupported name falls back to the
                    // platform default and sends no charset, so the header does not claim an
                    // encoding the bytes do not use.
                    try {
                        content2 = buffer.toString().getBytes(charset);
                    } catch (Exception e) {
                        charset = null;
                        content2 = buffer.toString().getBytes();
                    }
                    session.sendWithStatus(200, content2, "text/html", charset);
                    return;
                }
            }
            // typeIdx picks the renderer in the switch further down: 0 for "config", 1 for
            // "firefox", 2 for every other name, null included.
            int typeIdx;
            if ("config".equals(fn)) {
                typeIdx = 0;
            } else if ("firefox".equals(fn)) {
                typeIdx = 1;
            } else {
                typeIdx = 2;
            }
            // The configuration branch always runs for config and firefox, and for other root
            // requests only when real parameters are present; e.g. "/?version" has size 2 and
            // enters, while "/unknown" without a query skips to the final redirect.
            if (typeIdx < 2 || args.size() > 1) {
                if (args.hasParam("exit")) {
                    // The page is sent before the program ends; state is saved first only when the
                    // logger is the main window.
                    session.sendHtmlPage("Exit");
                    // with the main window open, it saves its state and ends the program (130)
                    if (Logger.instance instanceof MainFrame) {
                        ((MainFrame) Logger.instance).saveState();
                    }
                    System.exit(0);
                }
                // content stays null for a gui request, so after the GUI action no page is sent
                // and, the path being "/", the request ends in the redirect to the proxy root.
                content = null;
                String gui;
                if ((gui = args.getParam("gui", null)) != null) {
                    if (Logger.instance instanceof MainFrame) {
                        MainFrame frame = (MainFrame) Logger.instance;
                        // Each known gui value triggers one window action; unknown values, or runs
                        // without a main window, do nothing. The option dialog is scheduled on the
                        // Swing event thread.
                        if ("option".equals(gui)) {
                            SwingUtilities.invokeLater(new TimeoutTask(frame));
                        } else if ("surfSet".equals(gui)) {
                            frame.onModelChanged();
                        } else if ("mainMenu".equals(gui)) {
                            frame.setWindowVisible(true);
                        } else if ("mirror".equals(gui)) {
                            frame.showProgressDialog();
                        }
                    }
                } else if (args.hasParam("version")) {
                    content = HtmlUtil.buildListPage(new StringBuilder(38).append("MM3-WebAssistant ")
                        .append(FeatureFlags.version).append(" 2019/460"));

                } else if (args.hasParam("help")) {
                    // help
                    content = HelpText.get(true);
                } else {
                    // config
                    final RequestHandler session = this.session;

                    // The renderer takes the parsed arguments as prefs; the parameters consumed
                    // here, surfSet and update, are removed so they are not applied again as
                    // options.
                    final ConfigPageRenderer profileStore = new ConfigPageRenderer(args);

                    Map<String, ConfigEntry> props = new LinkedHashMap<>();
                    // frame is null when the session's window is not the main window; changes are
                    // then applied directly instead of through its buttons.
                    MainFrame frame = (session.window instanceof MainFrame) ? (MainFrame) session.window : null;

                    // Surfset
                    if (profileStore.prefs.hasParam("surfSet")) {
                        // is surfset value valid?
                        String surfSet;
                        int id;
                        // A surf set is accepted only when the feature flag is on and the name is
                        // found in the profile list; the entry's flag is true only when the name
                        // differs from the current profile, and a rejected value keeps the current
                        // name with the flag false.
                        if (FeatureFlags.surfSetFlag && (surfSet = profileStore.prefs.getParam("surfSet", null)) != null
                            && (id = ConfigPageRenderer.app.output.indexOfName(surfSet)) >= 0) {
                            // is changed?
                            props.put("surfSet", new ConfigEntry(!surfSet.equals(ConfigPageRenderer.app.host2.name), surfSet));
                            if (frame != null) {
                                frame.selectProfile(ConfigPageRenderer.app.output.getProfile(id));
                            }
                        } else {
                            // keep current surfset
                            props.put("surfSet", new ConfigEntry(false, ConfigPageRenderer.app.host2.name));
                        }
                        profileStore.prefs.removeParam("surfSet");

                    }
                    // From here on state is the current host profile, which the update step, the
                    // option loading and the GUI refresh all change in place.
                    profileStore.state = ConfigPageRenderer.app.host2;

                    // check updated directories in "confirm" mode
                    if (profileStore.prefs.hasParam("update")) {
                        // Pending directories are applied only when some exist: through the pause
                        // button when a main window exists, so the GUI follows the change, and
                        // directly otherwise.
                        if (profileStore.state.pendingDirectories != null) {
                            if (frame != null) {
                                frame.pauseButton.doClick();
                            } else {
                                profileStore.state.applyPendingDirectories();
                            }
                        }
                        profileStore.prefs.removeParam("update");
                    }
                    // load config setting
                    new OptionStore();
                    // Order matters: options and surf-set settings are applied to props and the
                    // profile first, then defaults are reset and the configuration saved, so the
                    // page rendered next shows the stored values.
                    OptionStore.applyArgs(profileStore.prefs, props, ConfigPageRenderer.app);
                    new SurfSetFile().loadSurfSettings(profileStore.prefs, props, profileStore.state);
                    profileStore.state.resetDefaults();
                    ConfigPageRenderer.app.save();

                    // update GUI
                    if (frame != null) {
                        // The GUI is refreshed from the updated profile; the layout is rebuilt
                        // only when props contain all six display and logging keys.
                        frame.enableButton.setSelected(profileStore.state.manualMode);
                        frame.onSettingsChanged(profileStore.state);

                        // update layout
                        if (OptionStore.containsAll(props, new String[]{"isDisplayStatistic", "isDisplayProtocol",
                            "isLogBrowser", "isLogPrefetch", "isLogError", "isClientServerFrame"})
                            && Logger.instance instanceof MainFrame) {
                            ((MainFrame) Logger.instance).layoutComponents();
                        }
                    }
                    // Each view flag keeps its previous value when its parameter is absent, so
                    // expanded sections persist between page loads in this static state.
                    ConfigPageRenderer.archivalExpanded = profileStore.prefs.getParam("viewArchival", ConfigPageRenderer.archivalExpanded);
                    ConfigPageRenderer.advertisingExpanded = profileStore.prefs.getParam("viewAdvertising", ConfigPageRenderer.advertisingExpanded);
                    ConfigPageRenderer.sessionExpanded = profileStore.prefs.getParam("viewSession", ConfigPageRenderer.sessionExpanded);

                    // create html
                    profileStore.buffer = new StringBuilder(16000);
                    // A fresh buffer with the common head and no-cache metadata is shared by all
                    // three renderers, which append the rest of the page.
                    profileStore.buffer.append("<!doctype html>\n<html><head><meta charset='utf-8'/>");
                    profileStore.buffer.append("<meta name='viewport' content='width=device-width,initial-scale=1'/>\n");
                    profileStore.buffer.append("<meta http-equiv='expires' content='0' />");
                    profileStore.buffer.append("<meta http-equiv='cache-control' content='no-cache' />");
                    profileStore.buffer.append("<meta http-equiv='pragma' content='no-cache' />\n");
                    profileStore.buffer.append("<link href='/favicon.ico' rel='shortcut icon' />");

                    switch (typeIdx) {
                        case 0:
                            profileStore.renderPage();
                            break;
                        case 1:
                            profileStore.buildJsConfig();
                            break;
                        default:
                            profileStore.renderConfigTable(props);
                            break;
                    }
                    content = profileStore.buffer.toString();
                    if (args.hasParam("url")) {
                        String spec = url.getQuery();
                        int pos = spec.indexOf("url=");
                        if (pos != -1) {
                            session.sendRedirect(spec.substring(pos + 4));
                            return;
                        }
                    }
                }
                if (content != null) {
                    session.sendHtmlPage(content);
                    return;

                }
            }
        }
        // sub pages
        if (reqPath.startsWith("/documentation/")) {
            // Documentation files live in the cache directory under their request path.
            String file = null;
            // load local html documentation or images
            if ("favicon.ico".equals(fn)) {
                if (AppIcons.favicon != null) {
                    session.sendBody(AppIcons.favicon, "image/vnd.microsoft.icon");
                    return;
                }
            }
            // file is the full request URI, e.g. "/documentation/en/index.html", resolved against
            // the cache directory; isInside rejects any path that lands outside it after canonical
            // resolution, such as one using "..".
            file = url.getRequestUri();
            final File cacheBase = new File(Config2.instance.cacheFile, ".");
            File file2 = new File(Config2.instance.cacheFile, file);
            if (file2.isFile() && isInside(cacheBase, file2)) {
                session.response = session.cacheEntry.lookup(file2, "close");
                // HTML pages are buffered, edited and re-encoded; every other type is streamed
                // unchanged from the cache entry after the headers.
                if (file.endsWith(".html")) {
                    MessageBody body = session.cacheEntry.currentBody();
                    content = body.toString();
                    int i = -1;
                    int idx;
                    // The page language comes from a marker within its first 1500 characters: i is
                    // 0 for English, 1 for German and -1 when neither is found.
                    if ((idx = content.indexOf("en, English")) > 0 && idx < 1500) {
                        i = 0;
                    } else if ((idx = content.indexOf("de, German")) > 0 && idx < 1500) {
                        i = 1;
                    }
                    // insert info bar
                    if (file.indexOf("/" + FeatureFlags.localeDir + "/") == -1 || (i != -1 && (Config2.instance.isGerman() ? i == 0 : i == 1))) {
                        // Reached for pages outside the locale directory, and for pages whose
                        // detected language is the other one than configured, e.g. an English page
                        // while German is configured.
                        StringBuilder sb = new StringBuilder(content.length() + 500);
                        // Splices the style block just before "</head>" and the link right after
                        // "<body>"; i += 6 moves past the six characters of that tag. The page is
                        // expected to contain both tags.
                        idx = content.indexOf("</head>");
                        sb.append(content.substring(0, idx));
                        sb.append("<style type='text/css'>\n"
                            + "#infobar{text-decoration:none;color:#000;background:#ffffe1;display:block}"
                            + "#infobar:hover{background:#f07746;text-decoration:none}"
                            + "#infobar dfn{font-style:normal;font-weight:normal;color:#666;white-space:nowrap}"
                            + "#infobar{padding:.45em .3em .45em 2em;}\n"
                            + "</style>\n");
                        i = content.indexOf("<body>");
                        sb.append(content.substring(idx, i += 6));
                        sb.append("\n<a id='infobar' href='http://").append(Config2.instance.getSiteHost()).append('/');

                        sb.append("Download");
                        // Mode 4 links to a different download page name.
                        if (FeatureFlags.mode == 4) {
                            sb.append("-MM3-WebAssistant-Proxy-Offline-Browser-Professional");
                        }
                        sb.append(".html'>").append(Messages.get(7)).append("</a>\n").append(content.substring(i));
                        content = sb.toString();
                    }
                    // replace 127.0.0.1:8080 with host:port from settings
                    if ("127.0.0.1".equals(Config2.instance.host) && Config2.instance.port == 8080) {
                        // ok
                    } else {
                        if (!"127.0.0.1".equals(Config2.instance.host)) {
                            content = content.replaceAll("127.0.0.1", Config2.instance.host);
                        }
                        if (Config2.instance.port != 8080) {
                            content = content.replaceAll("8080", Integer.toString(Config2.instance.port));
                        }
                    }
                    // Bytes are re-encoded with the page's own charset, defaulting to ISO-8859-1,
                    // and the content length is reset to the new byte count because the edits
                    // changed it.
                    String charSet = body.charset;
                    if (charSet == null) {
                        charSet = "ISO-8859-1";
                    }
                    final byte[] bytes = content.toString().getBytes(charSet);
                    session.response.setContentLength(bytes.length);
                    session.sendHeaders();
                    session.sendBytes(bytes);
                    session.output.flush();

                } else {
                    // send all other types
                    session.sendHeaders();
                    session.cacheEntry.copyTo(session.output);
                }
                return;
            }

            // lookup for restricted files
            if (FeatureFlags.mode == 1 && file.endsWith(".html") && (
                file.indexOf("EdgeChromeOperaLan") != -1 || file.indexOf("EdgeChromeOperaDialUp") != -1)) {
                // A missing file in mode 1 that names an EdgeChromeOpera page is redirected to the
                // matching Internet Explorer page, e.g. ".../EdgeChromeOperaLan.html" becomes
                // ".../InternetExplorerWindowsLan.html".
                content = file.replace("EdgeChromeOpera", "InternetExplorerWindows");
                StringBuilder sb = new StringBuilder(200);
                sb.append("http://");
                Config2.instance.appendAddress(sb);
                sb.append(content);
                session.sendRedirect(sb);
                return;
            }
            // lookup parent directory for index.html
            int idx = file.lastIndexOf('/');
            if (idx != -1) {
                final String indexPath = file.substring(0, idx + 1) + "index.html";
                final File indexFile = new File(Config2.instance.cacheFile, indexPath);
                if (indexFile.isFile() && isInside(cacheBase, indexFile)) {
                    StringBuilder sb = new StringBuilder(200);
                    sb.append("http://");
                    Config2.instance.appendAddress(sb);
                    sb.append(indexPath);
                    session.sendRedirect(sb);
                    return;
                }

            }
            // Anything else goes to the public site; substring(14) removes the 14-character
            // "/documentation" prefix, so "/documentation/x.html" becomes "/x.html". Mode 1 uses
            // http, all other modes https.
            if (FeatureFlags.mode == 1) {
                session.sendRedirect("http://" + Config2.instance.getSiteHost() + file.substring(14));
            } else {
                session.sendRedirect("https://" + Config2.instance.getSiteHost() + file.substring(14));
            }
            return;
        }
        // Browser setup help: each known file name maps to a page id, a bare directory gets 1 and
        // an unknown name stays -1.
        if (reqPath.startsWith("/httpProxyConfiguration/") || reqPath.startsWith("/httpsProxyConfiguration/")) {
          boolean ds0 = ds;
          final Url url2 = url;
          final RequestHandler session = this.session;
          int id = -1;
          fn = url2.getFile();
          if (fn == null) {
              id = 1;
          } else if ("Browser".equals(fn)) {
              id = 2;
          } else if ("Firefox".equals(fn)) {
              id = 3;
          } else if ("OperaClassic".equals(fn)) {
              id = 4;
          } else if ("EdgeChromeOperaLan".equals(fn)) {
              // The EdgeChromeOpera variants number Online as 6 and Offline as 7, while the other
              // families number Offline before Online.
              id = 5;
          } else if ("EdgeChromeOperaDialUpOffline".equals(fn)) {
              id = 7;
          } else if ("EdgeChromeOperaDialUpOnline".equals(fn)) {
              id = 6;
          } else if ("InternetExplorerWindowsLan".equals(fn)) {
              id = 8;
          } else if ("InternetExplorerWindowsDialUpOffline".equals(fn)) {
              id = 9;
          } else if ("InternetExplorerWindowsDialUpOnline".equals(fn)) {
              id = 10;
          } else if ("SafariLan".equals(fn)) {
              id = 11;
          } else if ("SafariDialUpOffline".equals(fn)) {
              id = 12;
          } else if ("SafariDialUpOnline".equals(fn)) {
              id = 13;
          }
          // Both sections share the ids; the https section uses its own builder and the http one
          // also receives ds. An unknown name in either section redirects to the http section
          // root.
          if (url2.isPath("/httpsProxyConfiguration/")) {
              if (id != -1) {
                  content = HtmlUtil.buildHttpsHelpPage(id);
                  session.sendHtmlPage(content);
              } else {
                  session.sendRedirect("/httpProxyConfiguration/");
              }
          } else {

              if (id != -1) {
                  content = HtmlUtil.buildBrowserHelpPage(id, ds0);
                  session.sendHtmlPage(content);
              } else {
                  session.sendRedirect("/httpProxyConfiguration/");
              }
          }
          return;
        }

        // Checked in order: a fixed search page, then the feature flag, which shows error page
        // 650, then the statistic page, then a real search.
        if (reqPath.startsWith("/search/")) {
            if (HtmlUtil.searchPage != null) {
                content = HtmlUtil.searchPage;
            } else if (FeatureFlags.searchFlag) {
                content = HtmlUtil.buildErrorPage(650, LocalizedLabels.searchItem, null, 389, "/");
            } else if ("statistic".equals(fn)) {
                content = buildStatisticPage();
            } else {
                content = searchResults(url);
            }
            session.sendHtmlPage(content);
            return;

        }
        // History browsing under report/history, where reports can be listed, shown, loaded or
        // deleted.
        if (reqPath.startsWith("/history/")) {
          final Url url2 = url;
          final RequestHandler session = this.session;
          if (HtmlUtil.historyPage != null) {
              session.sendHtmlPage(HtmlUtil.historyPage);
              return;
          }
          if (FeatureFlags.disabled) {
              session.sendHtmlPage(HtmlUtil.buildErrorPage(411, LocalizedLabels.historyItem, LocalizedLabels.urlHistory, 392, "/"));
              return;
          }
          // Strips the nine-character "/history/" prefix, e.g. "/history/offline/" leaves
          // "offline/"; a decoding failure keeps the raw text.
          String fn0 = url2.getPath().substring(9);
          try {
              fn0 = URLDecoder.decode(fn0, "UTF-8");
          } catch (Exception e) {
          }
          boolean isLogDir;
          // "" or "offline..." or "online..."
          // redirect invalid directory to "/history/"
          if ("".equals(fn0) || fn0.startsWith("offline") || fn0.startsWith("online")) {
              // Only the root and paths beginning with offline or online are browsable; an empty
              // fn0 marks the root, whose files are the logger's own files rather than files on
              // disk.
              isLogDir = "".equals(fn0);

          } else {
              session.sendRedirect("/history/");

              return;
          }
          OnlineHistoryPage historyPage = new OnlineHistoryPage();
          File root = new File(Config2.instance.reportDir, "report/history/" + fn0);
          final File historyBase = new File(Config2.instance.reportDir, "report/history/");
          // The decoded path is joined to the base and must still resolve inside it.
          if (!isInside(historyBase, root)) {
              session.sendRedirect("/history/");
              return;
          }
          fn = url2.getFile();
          if (fn == null) {

              // With no file name, an existing directory or the root is listed; otherwise the last
              // path segment is dropped before the redirect at the end.
              if (root.isDirectory() || isLogDir) {
                  session.sendHtmlPage(historyPage.listDirectory(fn0, root));
                  return;
              }

              // strip current directory to display history menu
              int idx = fn0.lastIndexOf('/', fn0.length() - 2);
              if (idx > 0) {
                  fn0 = fn0.substring(0, idx + 1);
              } else {
                  fn0 = "";
              }
          } else {
              try {
                  fn = URLDecoder.decode(fn, "UTF-8");
              } catch (Exception e) {
              }
              final String fullName = fn0 + fn;
              File file;
              // At the root, offline, fileNotFound and online select the logger's files; any other
              // name points at the root directory itself, which fails the isFile test and ends in
              // the redirect.
              if (isLogDir) {
                  if ("offline".equals(fn)) {
                      file = ProxyLogger.offlineWorkFile;
                  } else if ("fileNotFound".equals(fn)) {
                      file = ProxyLogger.missingFile;
                  } else if ("online".equals(fn)) {
                      fn0 = "online/";
                      new File(root, "online/");
                      file = ProxyLogger.onlineLogFile;
                  } else {
                      file = root;
                  }
              } else {
                  // A subdirectory name extends fn0 so the closing redirect opens that directory.
                  file = new File(root, fn);
                  if (file.isDirectory()) {
                      fn0 = fullName + "/";
                  }
              }
              Arguments params = parseQuery(url2.getQuery());
              // register offline domain for import dialog
              if (isLogDir && "offline".equals(fn) && params.hasParam("url")) {
                  // Offline URL registration takes the query after its first four characters, i.e.
                  // after a leading "url=", logs it and shows the offline page.
                  String offlineUrl = url2.getQuery().substring(4);
                  ProxyLogger.instance.logOfflineUrl(offlineUrl);
                  session.sendHtmlPage(HtmlUtil.buildOfflinePage(offlineUrl));
                  return;
              }
              // Log files skip the containment test since they are not below the history base; any
              // other file must resolve inside it.
              if (file.isFile() && (isLogDir || isInside(historyBase, file))) {
                  // report deletes the file and then falls through to the redirect, which shows
                  // the listing again.
                  if (params.hasParam("report")) {
                      file.delete();
                  } else {
                      if (params.hasParam("load")) {
                          // load writes the report straight to the session; log files and archived
                          // reports pass different paths.
                          final ReportPage bookmarkPage = new ReportPage(session.settings, session, 386);
                          if (isLogDir) {
                              bookmarkPage.writeReport(file, new StringBuilder("history/").append(fn).append("/").toString(), null);

                          } else {
                              bookmarkPage.writeReport(file, "history/" + fn0, fn);
                          }
                          return;
                      }
                      if ("fileNotFound".equals(fullName)) {
                          session.sendHtmlPage(historyPage.renderFileNotFound());
                      } else {
                          session.sendHtmlPage(historyPage.renderReport(fn0, fn, "&amp;file=history/" + fullName, file, session.settings.proxyRules, params));
                      }
                      return;
                  }
              }
          }
          // Every unanswered case ends here, at the directory held in fn0 as adjusted above.
          session.sendRedirect((Object) ("/history/" + fn0));
          return;
        }
        // Mirror browsing follows the same steps as history, under report/mirror.
        if (reqPath.startsWith("/mirror/")) {
          final Url url2 = url;
          final RequestHandler session = this.session;

          if (HtmlUtil.mirrorPage != null) {
              session.sendHtmlPage(HtmlUtil.mirrorPage);
              return;
          }
          if (FeatureFlags.disabled) {
              session.sendHtmlPage(HtmlUtil.buildErrorPage(293, LocalizedLabels.mirror, null, 391, "/"));
              return;
          }
          // "/mirror/" is 8 characters, so "/mirror/site/" leaves "site/".
          String fn0 = url2.getPath().substring(8);
          String fn2;
          File file;
          try {
              fn0 = URLDecoder.decode(fn0, "UTF-8");
          } catch (Exception e) {
          }
          final HtmlResultsPage searchPage = new HtmlResultsPage();
          File root2 = new File(Config2.instance.reportDir, "report/mirror/" + fn0);
          final File mirrorBase = new File(Config2.instance.reportDir, "report/mirror/");
          if (!isInside(mirrorBase, root2)) {
              session.sendRedirect("/mirror/");
              return;
          }
          Arguments queryArgs = parseQuery(url2.getQuery());

          fn2 = url2.getFile();
          if (fn2 == null) {
              if (root2.isDirectory() || "".equals(fn0)) {
                  session.sendHtmlPage(searchPage.listDirectory(fn0, root2));
                  return;
              }
              // strip current directory to display mirror menu
              int idx = fn0.lastIndexOf('/', fn0.length() - 2);
              if (idx > 0) {
                  fn0 = fn0.substring(0, idx + 1);
              } else {
                  fn0 = "";
              }
          } else {
              // decode and resolve cache archive file name
              try {
                  // The file name is decoded, then mapped by FileChecker.toFileName to its name on
                  // disk; on an exception the value reached so far is kept. fn2 becomes the path
                  // from the mirror root, and substring(fn0.length()) gives back the name alone.
                  fn2 = FileChecker.toFileName(fn2 = URLDecoder.decode(fn2, "UTF-8"));
              } catch (Exception e) {
              }
              fn2 = fn0 + fn2;
              file = new File(root2, fn2.substring(fn0.length()));
              if (file.isDirectory()) {
                  fn0 = fn2 + "/";
              } else if (file.isFile() && isInside(mirrorBase, file)) {
                  if (queryArgs.hasParam("report")) {
                      file.delete();
                  } else {
                      if (queryArgs.hasParam("load")) {
                          final ReportPage bookmarkPage = new ReportPage(session.settings, session, 385);
                          bookmarkPage.writeReport(file, "mirror/" + fn0, fn2.substring(fn0.length()));
                          return;
                      }
                      // Reports under fileNotFound/ get the results view, all others the report
                      // view.
                      if (fn0.startsWith("fileNotFound/")) {
                          session.sendHtmlPage(searchPage.renderResults(fn0, fn2.substring(fn0.length()), "&amp;file=mirror/" + fn2, file, session.settings.proxyRules, queryArgs));
                      } else {
                          session.sendHtmlPage(searchPage.renderReport(fn0, fn2.substring(fn0.length()), "&amp;file=mirror/" + fn2, file, session.settings.proxyRules, queryArgs));
                      }
                      return;
                  }
              }

          }
          session.sendRedirect((Object) ("/mirror/" + fn0));
          return;
        }
        // Update browsing under report/update, with extra actions for archives and syncing.
        if (reqPath.startsWith("/update/")) {
          final Url url2 = url;
          final RequestHandler session = this.session;
          if (HtmlUtil.updatePage != null) {
              session.sendHtmlPage(HtmlUtil.updatePage);
              return;
          }
          if (FeatureFlags.disabled) {
              session.sendHtmlPage(HtmlUtil.buildErrorPage(155, LocalizedLabels.updateLabel, null, 390, "/"));
              return;
          }
          // "/update/" is 8 characters, as with the mirror section.
          String fn0 = url2.getPath().substring(8);
          try {
              fn0 = URLDecoder.decode(fn0, "UTF-8");
          } catch (Exception e) {
          }
          final UpdatePageBuilder searchPage = new UpdatePageBuilder();
          File root2 = new File(Config2.instance.reportDir, "report/update/" + fn0);
          final File updateBase = new File(Config2.instance.reportDir, "report/update/");
          if (!isInside(updateBase, root2)) {
              session.sendRedirect("/update/");
              return;
          }
          FormArguments queryArgs = parseQuery(url2.getQuery());

          fn = url2.getFile();
          if (fn == null) {
              if (root2.isDirectory() || "".equals(fn0)) {
                  session.sendHtmlPage(searchPage.serveUpdatePage(fn0, root2, queryArgs));
                  return;
              }
              // strip current directory to display update menu
              int idx = fn0.lastIndexOf('/', fn0.length() - 2);
              if (idx > 0) {
                  fn0 = fn0.substring(0, idx + 1);
              } else {
                  fn0 = "";
              }
          } else {
              try {
                  fn = URLDecoder.decode(fn, "UTF-8");
              } catch (Exception e) {
              }
              File file = new File(root2, fn);
              if (file.isDirectory()) {
                  fn0 = fn0 + fn + "/";
              } else if (file.isFile() && isInside(updateBase, file)) {
                  if (fn0.startsWith("fileNotFound/")) {
                      session.sendHtmlPage(searchPage.renderSearchResults(fn0, fn, "&amp;file=update/" + fn0 + fn, file, session.settings.proxyRules, queryArgs));
                      return;
                  } else {
                      // archiv and report may be combined: the archive directory named in the
                      // report is removed first, then the report file, and pending directories are
                      // applied in either case before the redirect at the end.
                      if (queryArgs.hasParam("archiv")
                          || queryArgs.hasParam("report")) {
                          // remove all directories of the update archive
                          if (queryArgs.hasParam("archiv")) {
                              try {
                                  // The archive directory comes from the updateArchiv argument of
                                  // the scanned report; any failure while scanning or deleting is
                                  // ignored so the report can still be removed.
                                  ArchiveScanner info = new ArchiveScanner();
                                  if (info.scan(file) != null) {
                                      String dir = info.arguments.getString("updateArchiv", null);
                                      if (dir != null) {
                                          new ArchiveFiles();
                                          File archiveDir = ArchiveFiles.resolve(Config2.instance.reportDir, dir);
                                          // deleteRecursively empties the directory but leaves it,
                                          // so it is deleted separately afterwards.
                                          deleteRecursively(archiveDir);
                                          archiveDir.delete();
                                      }
                                  }
                              } catch (Throwable e) {

                              }
                          }
                          if (queryArgs.hasParam("report")) {
                              file.delete();
                          }
                          if (Config2.instance.host2.pendingDirectories != null) {
                              if (Logger.instance instanceof MainFrame) {
                                  ((MainFrame) Logger.instance).pauseButton.doClick();
                              } else {
                                  Config2.instance.host2.applyPendingDirectories();
                              }
                          }
                      } else if (queryArgs.hasParam("sync")) {
                          // sync writes an index for the report directly to the output stream and
                          // returns.
                          CacheIndexPage idxPage = new CacheIndexPage(session.output, file);
                          idxPage.writeIndex();
                          return;
                      } else if (queryArgs.hasParam("load")) {
                          final ReportPage bookmarkPage = new ReportPage(session.settings, session, 384);
                          bookmarkPage.writeReport(file, "update/" + fn0, fn);
                          return;

                      } else {
                          session.sendHtmlPage(searchPage.renderUpdatePanel(fn0, fn, "&amp;file=update/" + fn0 + fn, file, queryArgs));
                          return;
                      }
                  }
              }

          }
          session.sendRedirect((Object) ("/update/" + fn0));
          return;
        }

        // Bookmarked pages from the cache: "/bookmark/" is 10 characters, so "/bookmark/a/b.html"
        // reads "a/b.html" under the cache directory. When the file is missing or outside the
        // cache, the method returns without sending anything.
        if (reqPath.startsWith("/bookmark/")) {
          final Url url2 = url;
          final RequestHandler session = this.session;
          final String path = url2.getRequestUri().substring(10);
          final File file = new File(Config2.instance.cacheFile, path);
          if (file.isFile() && isInside(new File(Config2.instance.cacheFile, "."), file)) {
              session.response = session.cacheEntry.lookup(file, "close");
              // HTML is decoded and re-encoded with its own charset or ISO-8859-1 so the content
              // length matches the bytes sent; other types are copied unchanged.
              if (path.endsWith(".html")) {
                  MessageBody body = session.cacheEntry.currentBody();
                  content = body.toString();
                  String charSet = body.charset;
                  if (charSet == null) {
                      charSet = "ISO-8859-1";
                  }
                  final byte[] bytes = content.toString().getBytes(charSet);
                  session.response.setContentLength(bytes.length);
                  session.sendHeaders();
                  session.sendBytes(bytes);
              } else {
                  session.sendHeaders();
                  session.cacheEntry.copyTo(session.output);
              }

          }
          return;
        }
        // The older path prefix keeps working by redirecting to the HTTP help section.
        if (reqPath.startsWith("/proxyConfiguration/")) {
            final StringBuilder sb = new StringBuilder(200);
            sb.append("http://");
            settings.appendAddress(sb);
            session.sendRedirect((Object) sb.append("/httpProxyConfiguration/"));
            return;
        }
        // redirect to proxy root page
        final StringBuilder sb = new StringBuilder(200);
        sb.append("http://");
        settings.appendAddress(sb);
        session.sendRedirect((Object) sb);
    }

    /**
     * Builds one table per mirror from the sizes of its search index files and the URL count
     * stored in the last four bytes of url.db; a mirror without meta.txt, or whose files cannot be
     * read, gets message 333 instead.
     */
    private static String buildStatisticPage() {
        File listFile2;
        StringBuilder sb = HtmlUtil.createPageStart(Messages.get(366), "<style type='text/css'><!--\nmain table{margin:0px 0px 1em 0px; padding:0px;border:solid 1px #000;}\nmain caption{text-align:left;white-space:nowrap;padding:0px 0px 5px 0px}\nmain table th {text-align:center;font-weight:bold;background-color:#C0C0C0;padding:5px}\nmain table td{text-align:right;vertical-align:middle;padding:5px}\n// --></style>", LocalizedLabels.searchItem, null, "/");
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yy");
        NumberFormat nf2 = NumberFormat.getInstance();
        // mirrorsByKey maps the archive key used in each link to its directory.
        for (Map.Entry<String, File> entry : ((Map<String, File>) settings.mirrorsByKey).entrySet()) {
            File dir = entry.getValue();
            // check if archiv exists
            listFile2 = new File(dir, "mm3tools/www.de/WebAssistant/search/");
            File meta = new File(listFile2, "meta.txt");
            if (!meta.isFile()) {
                sb.append("<p>").append(Messages.get(333)).append("<b>").append(entry.getValue()).append("</b></p>");
                continue;
            }
            try {
                // A missing file has length 0, which for word.index or domain.index hides the
                // table below.
                int wl = (int) new File(listFile2, "word.index").length();
                int wd = (int) new File(listFile2, "word.db").length();
                int wt = (int) new File(listFile2, "table.db").length();
                int dl = (int) new File(listFile2, "domain.index").length();
                int dd = (int) new File(listFile2, "domain.db").length();
                IndexFile f = new IndexFile(new File(listFile2, "url.db"));
                long ud;
                int ul;
                try {
                    ud = f.file.length();
                    // The count is read from the final four bytes; the finally block closes the
                    // file even when seeking or reading fails.
                    f.seek(ud - 4);
                    ul = (int) f.readInt();
                } finally {
                    f.file.close();
                }
                // requires word.index and domain.index
                if (wl > 0 && dl > 0) {
                    sb.append("<table cellpadding='10' cellspacing='0' border='1' frame='box' rules='cols'><caption>"
                        + "<a href='/search/?archiv=").append(entry.getKey()).append("'>").append(Messages.get(335)).append("</a>: <b>")
                        .append(entry.getValue()).append("</b> - ").append(Messages.get(334)).append(df.format(new Date(meta.lastModified())))
                        .append(" - (").append(nf2.format(wl + wd + wt + dl + dd + ud)).append(" Byte)")
                        .append("</caption><thead>")
                        .append("<tr><th>").append(Messages.get(332)).append("</th><th>").append(Messages.get(331)).append("</th><th>").append(Messages.get(330)).append("</th><th>").append(Messages.get(329)).append("</th><th>").append(Messages.get(328)).append("</th></tr>")
                        .append("</thead><tr><th>word</th><td>").append(nf2.format(wl / 4)).append("</td><td>").append(nf2.format(wl)).append("</td><td>").append(nf2.format(wd)).append("</td><td>").append(4 * wd / wl - 5).append("</td></tr>")
                        .append("<tr bgcolor='#F0F8FF'><th>table</th><td></td><td></td><td>").append(nf2.format(wt)).append("</td><td></td></tr>")
                        .append("<tr><th>domain</th><td>").append(nf2.format(dl / 4)).append("</td><td>").append(nf2.format(dl)).append("</td><td>").append(nf2.format(dd)).append("</td><td>").append(4 * dd / dl - 6).append("</td></tr>")
                        .append("<tr bgcolor='#F0F8FF'><th>url</th><td>").append(nf2.format(ul)).append("</td><td></td><td>").append(nf2.format(ud)).append("</td><td>").append((ud - ul) / ul).append("</td></tr>")
                        .append("</table>");
                }
            } catch (Exception e) {
                // Any failure while reading the index files gives the plain message, without the
                // paragraph markup used above.
                sb.append(Messages.get(333)).append("<b>").append(entry.getValue()).append("</b>");
            }
        }
        sb.append("</main>");
        HtmlUtil.appendFooter(sb, "/", "/");
        return sb.toString();
    }

    /**
     * Lists each surf-set profile with its cache directories and the number of entries in each.
     */
    private static String buildSurfSetPage() {
        StringBuilder sb;
        String s;
        String[] pathNames;
        File file;
        Map<File, String> map = new HashMap<>();

        sb = HtmlUtil.createPageStart("Surf Set", "<style type='text/css'><!--\nmain table{margin:0px 0px 1em 0px; padding:0px;border:solid 1px #000;}\nmain caption{text-align:left;white-space:nowrap;}\nmain thead{background-color:#C0C0C0}\nmain thead th{font-style:normal;font-weight:bold;text-align:center;}\nmain th {font-style:normal;font-weight:normal;text-align:left;padding:5px;}\nmain td {text-align:right;padding:5px}\n\n// --></style>", LocalizedLabels.surfSet, null, "/");
        NumberFormat nf2 = NumberFormat.getInstance();
        for (int i = 0, len = settings.output.getSize(); i < len; i++) {
            Profile item = settings.output.getProfile(i);
            sb.append("<table border='1' frame='box' rules='cols' cellpadding='10' cellspacing='0'"
                + "><caption>Surf-Set: <b>").append(item.name).append("</b></caption><thead>")
                .append("<tr><th>Cache Archive</th><th>Domain</th></tr></thead>");
            for (int j = 0; j < item.directories.length; j++) {
                file = item.directories[j];
                // map caches the count per directory, so a directory shared by several profiles is
                // listed only once; a directory that cannot be listed shows a fixed notice instead
                // of a number.
                if ((s = map.get(file)) == null) {
                    // count files
                    pathNames = file.list();
                    if (pathNames == null) {
                        s = "Cache Archive not aviable";
                    } else {
                        s = nf2.format(pathNames.length);
                    }
                    map.put(file, s);
                }
                sb.append("<tr");
                // Odd rows get the tinted background.
                if (j % 2 == 1) {
                    sb.append(" bgcolor='#F0F8FF'");
                }
                sb.append("><th>").append(file).append("</th><td>").append(s).append("</td></tr>");
            }
            sb.append("</table>");
        }
        sb.append("</main>");
        HtmlUtil.appendFooter(sb, "/", "/");
        return sb.toString();
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing, so "base/../other" is
     * outside base. A separator is appended before the prefix test so "/data/report2" is not
     * counted inside "/data/report"; base itself counts as inside. An IOException from
     * getCanonicalPath propagates to the caller.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Decodes percent escapes and plus signs without a charset: each "%XX" becomes the single char
     * with that code from 0 to 255, e.g. "a%41+b" gives "aA b". A non-hex or truncated escape is
     * dropped together with the characters it consumed.
     */
    private static String urlDecode(final String path) {
        final int size = path.length();
        final StringBuilder builder = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            switch (path.charAt(i)) {
                case '%':
                // one char per byte: the fetch writes the URL back as ISO-8859-1 bytes
                try {
                    builder.append((char) Integer.parseInt(
                        String.valueOf(new char[]{path.charAt(++i), path.charAt(++i)}), 16));
                } catch (final Exception e) {
                }
                break;
                case '+':
                builder.append(' ');
                break;
                default:
                builder.append(path.charAt(i));
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Deletes plain files in a first pass and marks their slots null, then recurses into what is
     * left and deletes each directory once emptied; the directory passed in is not deleted. A null
     * listing, e.g. for a plain file or a missing path, returns at once, and failures on single
     * entries are ignored.
     */
    private void deleteRecursively(File file) {
        File[] fileList;
        if ((fileList = file.listFiles()) == null) {
            return;
        }
        for (int i = fileList.length; i-- > 0;) {
            try {
                if (!fileList[i].isDirectory()) {
                    fileList[i].delete();
                    fileList[i] = null;
                }
            } catch (Throwable e) {
            }
        }
        for (int i = fileList.length; i-- > 0;) {
            if (fileList[i] != null) {
                try {
                    deleteRecursively(fileList[i]);
                    fileList[i].delete();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Parses the query string, decodes and trims keys and values and adds the
     * "isReload" flag taken from the request headers.
     */
    private FormArguments parseQuery(String query) {
        // result is filled even for an empty or null query, so isReload is set on every result.
        final FormArguments result = new FormArguments(0);
        if (query != null && query.length() > 0) {
            final FormArguments args = new FormArguments(0);
            args.parse(query);

            // decode and trim keys and values
            String key;
            for (Map.Entry<String, Object> entry : args.getEntries().entrySet()) {
                Object values = entry.getValue();
                key = entry.getKey();
                // A key that fails to decode keeps its raw text; values are handled the same way.
                if (key != null) {
                    try {
                        key = URLDecoder.decode(key, "UTF-8").trim();
                    } catch (final Exception e) {
                    }
                }
                if (values != null) {
                    // Repeated parameters arrive as a List and are added one by one from the last
                    // to the first.
                    if (values instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> list = (List<String>) values;
                        for (int i = list.size(); i-- > 0;) {
                            String s = list.get(i);
                            try {
                                s = URLDecoder.decode(s, "UTF-8").trim();
                            } catch (final Exception e) {
                            }
                            result.addParam(key, s);
                        }
                    } else {
                        String s = (String) values;
                        try {
                            s = URLDecoder.decode(s, "UTF-8").trim();
                        } catch (final Exception e) {
                        }
                        result.addParam(key, s);
                    }
                } else {
                    // parameter without value
                    result.addParam(key, null);
                }
            }
        }

        // reload flag is computed from header flags
        result.setParam("isReload", session.request.hasHeaderValue("Pragma", "no-cache")
            || session.request.hasHeaderValue("Cache-Control", "max-age=0"));
        return result;
    }

    /**
     * Builds the search reply: the q2 field merges into q, a suggestions parameter returns the
     * suggestion list instead of a result page, and the arguments are logged when the search flag
     * is set.
     */
    private String searchResults(Url url) throws IOException  {
      Url url2;
      String s;
      url2= url;
      // parse search options
      Arguments args = parseQuery(url2.getQueryWithContent());
      // convert query option from on-page search to search-page form
      String w;
      // Merge example: q "java" and q2 " net " give q "java net"; a blank q2 leaves q untouched,
      // and q2 is removed in both cases so the query builder never sees it.
      if ((w = args.getParam("q2", null)) != null) {
          if ((w = w.trim()).length() > 0) {
              // append to existing query string
              if ((s = args.getParam("q", null)) != null && s.trim().length() > 0) {
                  StringBuilder sb = new StringBuilder(100);
                  sb.append(s.trim());
                  sb.append(' ');
                  sb.append(w);
                  w = sb.toString();
              }
              // overwrite search string
              args.setParam("q", w);
          }
          args.removeParam("q2");
      }
      String query;
      // A non-blank suggestions value takes precedence over any q.
      if ((w = args.getParam("suggestions", null)) != null && (w = w.trim()).length() > 0) {
          // create suggestion list
          new SuggestionFinder();
          query = SuggestionFinder.suggest(w);
      } else {
          // create search result html page
          query = new QueryBuilder().build(args);
      }
      // log search
      if (FeatureFlags.searchFlag) {
          // The log line lists the arguments joined by "&", skipping isReload and the image button
          // coordinates x and y; each pair uses the entry's own string form, and an exception
          // while building stops the list but the log is still written.
          final StringBuilder sb = new StringBuilder(100).append("search");
          if (!args.isEmpty()) {
              sb.append(": ");
              try {
                  boolean isFirst = true;
                  for (Map.Entry<String, Object> entry : args.getEntries().entrySet()) {
                      Object key = entry.getKey();
                      if ("isReload".equals(key)) {
                          continue;
                      } else if ("x".equals(key) || "y".equals(key)) {
                          // image button coordinates
                          continue;
                      }
                      if (isFirst) {
                          isFirst = false;
                      } else {
                          sb.append('&');
                      }
                      sb.append(entry);
                  }
              } catch (final Exception e) {
              }
          }
          session.writeLog(sb);
      }
      return query;
    }
}
