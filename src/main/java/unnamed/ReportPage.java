/*
 * Streams an HTML report to a client while re-checking a list of URLs against the cache. The
 * constructor writes a 200 header that forbids caching, followed by a help page. writeReport scans
 * a file for entries, renames that file to a minute-stamped report name when none is given, and
 * runs prepareFetch for each entry. prepareFetch either accepts a fresh cached copy, sends a
 * conditional request or fetches anew, and records the outcome in statusKind. Each outcome is
 * written as one paragraph whose class is that status or 'e' for errors, with redirects and
 * credential retries looping on the same entry. The page ends with the report link, and the client
 * stream is closed.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class ReportPage extends BaseRequest {

    /**
     * Only its output stream is taken here; the page is written to it directly, bypassing the
     * handler's own response handling.
     */
    private RequestHandler session;
    private OutputStream clientOut;
    // status letter, also used as the CSS class of each report line
    private char statusKind = 'n';
    /**
     * Start time of the URL checks: cache files modified after it are skipped, and freshness
     * timeouts are measured against it.
     */
    private long scanStart;

    /**
     * Writes the header and help page at once, before any report work; any failure is swallowed,
     * so the report may go to a stream that already failed.
     */
    public ReportPage(Profile profile, RequestHandler session, int report) {
        super(profile);
        this.handlerType = 3;
        this.session = session;
        this.clientOut = session.output;
        try {
            HttpResponse response = new HttpResponse(200);
            response.setContentType("text/html", "UTF-8");
            response.setConnection("close");
            response.setHeader("Pragma", (Object)"no-cache");
            response.setHeader("Cache-Control", (Object)"no-cache");
            this.clientOut.write(response.toBytes());
            this.writeChunked(HtmlUtil.buildHelpPage(report));
        } catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * Runs every entry in turn and closes the client stream at the end, so nothing can be written
     * to the page afterwards. A null scan result writes one message and an empty one another;
     * neither case renames the scan file or adds the report link.
     */
    public final void writeReport(File scanFile, String rootName, String reportName) {
        StringBuilder html = new StringBuilder(600);
        Collection entries = new ArchiveScanner().scan(scanFile);
        if (entries == null) {
            html.append(Messages.get(82));
        } else if (entries.isEmpty()) {
            html.append(Messages.get(81));
        } else {
            this.scanStart = System.currentTimeMillis();
            if (reportName == null) {
                File reportDir = new File(this.config.reportDir, "report/".concat(String.valueOf(rootName)));
                try {
                    reportDir.mkdirs();
                } catch (Exception exception) {
                    // empty catch block
                }
                // Only the candidate name advances; scanStart keeps the true start time used by
                // the freshness checks.
                long when = this.scanStart;
                File reportFile;
                // pick the first minute-stamped name that is not taken yet
                do {
                    reportName = new SimpleDateFormat("yyyy.MM.dd-HH.mm", Locale.ENGLISH).format(new Date(when));
                    reportFile = new File(reportDir, reportName);
                    when += 60000L;
                } while (reportFile.isFile());
                scanFile.renameTo(reportFile);
            }
            // A socks mode of 0 is treated as 1 for the depth applied to HTML pages below.
            int socksMode = this.settings.socksMode == 0 ? 1 : this.settings.socksMode;
            this.cacheWriter = new CacheWriter(this);
            // Rule mode and manual mode are switched on in the shared settings object itself, and
            // the window is notified only when manual mode actually changes.
            if (this.settings.ruleMode == 0) {
                this.settings.ruleMode = 1;
            }
            if (!this.settings.manualMode) {
                this.settings.manualMode = true;
                this.window.onSettingsChanged((Object)this.settings);
            }
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                LongValue entry = (LongValue)iterator.next();
                this.url = entry.url;
                try {
                    // One FetchRequest per entry; a redirect below replaces it with one that has
                    // no PAC scripts, rule mode 0 and no rule groups.
                    this.fetch = new FetchRequest(this.url, this.settings.directories, this.settings.pacScripts, this.settings.proxyRules, this.settings.ruleMode, this.settings.ruleGroups);
                    boolean advance2;
                    // Repeats for the same entry while a redirect or credential retry sets
                    // advance2; fetchCount grows on every attempt.
                    do {
                        this.fetchCount++;
                        advance2 = false;
                        // A false result means the entry was excluded, skipped or could not be
                        // reserved, and no line is written; release below still runs.
                        if (this.prepareFetch()) {
                            StringBuilder line = new StringBuilder(200).append("<p class='");
                            switch (this.response.statusCode) {
                                case 200: {
                                    line.append(this.statusKind).append("'>");
                                    // Only HTML with a known charset is parsed: the body comes
                                    // from the cache entry when served from cache, otherwise from
                                    // the stored file, and the cache writer's text, or the URL
                                    // when that text is empty, becomes the line.
                                    if ("text/html".equals(this.response.contentType) && this.fetch.hasCharset()) {
                                        MessageBody body = this.fetch.cached ? this.cacheEntry.currentBody() : this.cacheStore.resolve(this.fetch.cacheFile.getPath());
                                        this.cacheWriter.write(body, this.url, this.settings);
                                        String titleText = this.cacheWriter.getText();
                                        line.append(ReportPage.escapeHtml(titleText.isEmpty() ? this.url.toString() : titleText));
                                        this.setMaxDepth(socksMode);
                                        this.finishFetch();
                                        break;
                                    }
                                    // Other 200 responses are stored only when freshly fetched,
                                    // never when reused from cache.
                                    if (!this.fetch.cached) {
                                        this.storeResponse();
                                    }
                                    line.append(ReportPage.escapeHtml(this.url));
                                    break;
                                }
                                case 302: {
                                    if (!this.fetch.cached) {
                                        this.cacheStore.discard();
                                    }
                                    // A null target ends the entry with an error line; otherwise
                                    // the reservation is released, the referrer recorded and the
                                    // target fetched on the next loop pass.
                                    String target = this.resolveLocation();
                                    if (target != null) {
                                        line.append(this.statusKind).append("'>").append(ReportPage.escapeHtml(this.url)).append(" &gt; ").append(ReportPage.escapeHtml(target));
                                        this.config.rules.release(this.fetch, null);
                                        this.referrer = this.url.spec;
                                        this.url = new Url(target);
                                        this.fetch = new FetchRequest(this.url, this.settings.directories, null, this.settings.proxyRules, 0, null);
                                        // resolve and mapToFile run here and again inside
                                        // prepareFetch on the next pass.
                                        this.fetch.resolve();
                                        this.fetch.mapToFile();
                                        advance2 = true;
                                        this.buildHeaders();
                                    } else {
                                        line.append("e'>").append(ReportPage.escapeHtml(this.url));
                                    }
                                    this.preemptiveAuth = false;
                                    break;
                                }
                                // Each 401 writes an error line. An already authorised URL stops
                                // here; otherwise pending credentials are tried once preemptively,
                                // then the user is asked. A dialog with the skip box checked makes
                                // the authenticator forget the whole authority and stops, while
                                // newly entered credentials trigger another attempt.
                                case 401: {
                                    line.append("e'>").append(ReportPage.escapeHtml(this.url)).append(Messages.get(165));
                                    if (this.authenticator.isAuthorized(this.url)) {
                                        this.preemptiveAuth = false;
                                        advance2 = false;
                                        break;
                                    }
                                    if (!this.preemptiveAuth && this.authenticator.getPendingAuth(this.url) != null) {
                                        this.preemptiveAuth = true;
                                        advance2 = true;
                                        break;
                                    }
                                    this.preemptiveAuth = false;
                                    String credentials = this.authenticator.getAuthHeader(this.url);
                                    if (credentials == null) {
                                        credentials = this.authenticator.getPendingAuth(this.url);
                                    }
                                    // The cast requires the window to be a MainFrame; existing or
                                    // pending credentials are passed in to the dialog.
                                    AuthDialog dialog = new AuthDialog(((MainFrame)this.window).frame, this.url.toString(), this.response.getHeader("WWW-Authenticate"), credentials, 100);
                                    String creds = dialog.authHeader;
                                    if (creds != null) {
                                        if (dialog.skipCheckBox.isSelected()) {
                                            StringBuilder authBuf = new StringBuilder(200);
                                            this.url.buildAuthority(authBuf);
                                            this.authenticator.forget(new Url(authBuf.toString()));
                                            break;
                                        }
                                        this.authenticator.put(this.url, creds);
                                        advance2 = true;
                                    }
                                    break;
                                }
                                // Any other status gives an error line, and the cache store's
                                // discard is called whether or not the response came from cache.
                                default: {
                                    line.append("e'>").append(ReportPage.escapeHtml(this.url));
                                    this.cacheStore.discard();
                                }
                            }
                            // sendStatus reads the response, so it runs only after prepareFetch
                            // returned true.
                            if (this.config.verbose) {
                                this.sendStatus();
                            }
                            this.writeChunked(line.append("</p>\n").toString());
                        }
                        // Release runs after every attempt, including attempts that wrote no line.
                        this.config.rules.release(this.fetch, this.response);
                    } while (advance2);
                    // Preemptive mode never carries over to the next entry.
                    this.preemptiveAuth = false;
                } catch (Exception logErr) {
                    // A failing entry becomes an error line and the loop moves on; an exception
                    // without a message writes nothing at all.
                    String detail = logErr.getMessage();
                    if (detail != null) {
                        StringBuilder line = new StringBuilder(200).append("<p class='e'>").append(ReportPage.escapeHtml(this.url));
                        String cls = logErr.getClass().toString();
                        // Example: for class java.io.FileNotFoundException the text between the
                        // last dot and 'Exception' gives FileNotFound; class names ending in
                        // neither Exception nor Error add no detail, only the URL.
                        int startIdx = cls.lastIndexOf(46) + 1;
                        if (startIdx > 0) {
                            int endIdx = cls.lastIndexOf("Exception");
                            if (endIdx == -1) {
                                endIdx = cls.lastIndexOf("Error");
                            }
                            if (startIdx < endIdx) {
                                line.append(' ').append(ReportPage.escapeHtml(cls.substring(startIdx, endIdx))).append(": ").append(ReportPage.escapeHtml(detail));
                            }
                        }
                        this.writeChunked(line.append("</p>").toString());
                        if (this.config.printStack) {
                            this.logError(null, logErr);
                        }
                    }
                }
            }
            // The report heading and link are added only when there were entries to check.
            html.append("<br /></div>\n<h1>").append(Messages.get(412)).append("</h1><div>\n<a href='/").append(rootName).append(reportName).append("'>").append(Messages.get(376)).append("</a>");
        }
        // These closing tags and the footer are written in every case, including the null and
        // empty scan results.
        html.append("</div></div>");
        HtmlUtil.appendFooter(html, "/", "/");
        this.writeChunked(html.toString());
        try {
            // Close errors are ignored; the page is complete at this point.
            this.clientOut.close();
        } catch (IOException iOException) {
            // empty catch block
        }
    }

    /**
     * String.valueOf turns null into the text null. Example: a<b&'c' becomes
     * a&lt;b&amp;&#39;c&#39;.
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Sends the UTF-8 bytes in pieces of at most 16368, flushing after each. Example: 40000 bytes
     * go out as 16368, 16368 and 7264. Write errors are ignored, so a client that goes away does
     * not stop the scan.
     */
    private void writeChunked(String data) {
        try {
            int pos;
            byte[] buf = data.getBytes("UTF-8");
            int total = buf.length;
            if (total > 16368) {
                pos = 0;
                int chunk = 16368;
                do {
                    this.clientOut.write(buf, pos, chunk);
                    this.clientOut.flush();
                    int rem = total - (pos += chunk);
                    if (rem == 0) break;
                    if (rem >= 16368) continue;
                    chunk = rem;
                } while (true);
            } else {
                this.clientOut.write(buf, 0, total);
            }
            this.clientOut.flush();
        } catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * Returns true when a status line should be written. The request is built anew and the
     * cached copy, if any, opened as the response.
     */
    private boolean prepareFetch() throws IOException, AuthenticationException {
        // Cleared so that a non-null response after the setup calls below shows that a cached copy
        // was opened.
        this.response = null;
        this.fetch.resolve();
        if (this.fetch.isExcluded()) {
            return false;
        }
        this.fetch.mapToFile();
        this.fetch.checkCache();
        this.buildHeaders();
        this.prepareToolbar(false);
        // Internal URLs are never fetched: they produce a line only when cached and outside the
        // search path.
        if (this.fetch.isInternal()) {
            if (this.url.getPath().startsWith("/WebAssistant/search/") || !this.fetch.cached) {
                return false;
            }
            this.logMessage(null, null);
            // The numeric codes assigned to the char field become the letter written as the line's
            // class; sendStatus switches on the same numbers.
            this.statusKind = 108;
            return true;
        }
        this.logMessage(null, null);
        File cached = null;
        String lastModified = null;
        long serverLastModified = -1;
        HttpResponse cachedResponse = this.response;
        if (this.response != null) {
            long timeout;
            cached = this.fetch.cacheFile;
            long cachedAt = cached.lastModified();
            // A cache file modified after the scan began was written during this run, so the entry
            // is not listed again.
            if (cachedAt > this.scanStart) {
                return false;
            }
            // The time to live depends on the content type: missing, HTML or anything else. The
            // dirty or locked setting also records the cached Last-Modified time for comparison
            // after the fetch.
            String contentType = this.response.contentType;
            if (contentType == null) {
                timeout = this.settings.ttl;
            } else if ("text/html".equals(contentType)) {
                timeout = this.settings.ttlPrimary;
                if (this.settings.dirty) {
                    serverLastModified = this.response.getLastModified();
                }
            } else {
                timeout = this.settings.ttlSecondary;
                if (this.settings.locked) {
                    serverLastModified = this.response.getLastModified();
                }
            }
            // Example: a file cached 1000 ms before scanStart with a 3600000 ms timeout counts as
            // fresh and is not requested, unless the cached response is a 302.
            if (cachedAt + timeout >= this.scanStart && !this.response.hasStatusCode(302)) {
                this.statusKind = 108;
                return true;
            }
            // Sending If-Modified-Since lets the server answer 304 when nothing changed.
            if ((lastModified = this.response.getHeader("Last-Modified")) != null) {
                this.request.setHeader("If-Modified-Since", lastModified);
            }
        }
        // No request is sent when the key cannot be reserved.
        if (!this.config.rules.reserve(this.fetch.key)) {
            return false;
        }
        String cookie = this.cookieJar.getCookieHeader(this.url);
        if (cookie.length() > 0) {
            this.request.setHeader("Cookie", (Object)cookie);
        }
        // Pending credentials are sent only on the preemptive retry set by the 401 handling;
        // otherwise the stored header for the URL is used.
        String header = this.preemptiveAuth ? this.authenticator.getPendingAuth(this.url) : this.authenticator.getAuthHeader(this.url);
        if (header != null) {
            this.request.setHeader("Authorization", header);
        }
        try {
            this.transfer();
            // A cached copy still holds after a 304, an unchanged Last-Modified header, or an
            // unchanged parsed time under the dirty or locked setting; each case discards the new
            // download and restores the cached response.
            if (cached != null) {
                if (this.response.hasStatusCode(304)) {
                    this.cacheStore.discard();
                    this.statusKind = 99;
                    this.response = cachedResponse;
                } else if (lastModified != null && lastModified.equals(this.response.getHeader("Last-Modified"))) {
                    this.cacheStore.discard();
                    this.useCachedFile(cached);
                    this.statusKind = 99;
                    this.response = cachedResponse;
                } else if (serverLastModified != -1 && serverLastModified == this.response.getLastModified()) {
                    this.cacheStore.discard();
                    this.useCachedFile(cached);
                    this.statusKind = 99;
                    this.response = cachedResponse;
                } else {
                    // Changed content keeps the new download and marks the fetch as not cached, so
                    // writeReport stores it.
                    this.statusKind = 117;
                    this.fetch.cached = false;
                }
            } else {
                // No cached copy existed, so this is a first save.
                this.statusKind = 97;
            }
            return true;
        } catch (Exception ioe) {
            this.useCachedFile(cached);
            this.statusKind = 101;
            if (cached != null) {
                this.response = cachedResponse;
                return true;
            }
            throw ioe;
        }
    }

    @Override
    protected final void log(StringBuilder line) {
        this.logger.write(line.append('\n').toString());
    }

    /**
     * Prefixes the log line according to statusKind; the error code gets no prefix and goes to the
     * warning log, every other code to the info log.
     */
    public final void sendStatus() {
        StringBuilder buf = this.newLogLine(200);
        switch (this.statusKind) {
            case 99: {
                buf.append("check ");
                break;
            }
            case 108: {
                buf.append(Messages.get(1084));
                break;
            }
            case 117: {
                buf.append("update ");
                break;
            }
            case 97: {
                buf.append("save ");
                break;
            }
        }
        buf.append(this.url).append(' ').append(this.response.getLastModified()).append('\n');
        if (this.statusKind == 101) {
            Logger.instance.warn(buf.toString());
        } else {
            Logger.instance.info(buf.toString());
        }
    }
}
