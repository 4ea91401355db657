package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Streams a scan report to one client as HTML, one paragraph per fetched URL. The numeric status
 * cases below are the char codes of the letters written by statusKind: 99 'c', 108 'l', 117 'u',
 * 97 'a', 101 'e'.
 */
public final class ReportPage extends BaseRequest {

    private RequestHandler session;
    private OutputStream clientOut;
    // status letter, also used as the CSS class of each report line
    private char statusKind = 'n';
    private long scanStart;

    /**
     * Headers and the help page go out at once, and any failure is swallowed so construction still
     * succeeds.
     */
    public ReportPage(Profile profile, RequestHandler session, int report) {
        super(profile);
        this.kind = 3;
        this.session = session;
        this.clientOut = session.output;
        try {
            HttpResponse response = new HttpResponse(200);
            response.setContentType("text/html", "UTF-8");
            // No Content-Length is sent, so the body ends only when writeReport closes the stream.
            response.setConnection("close");
            response.setHeader("Pragma", (Object)"no-cache");
            response.setHeader("Cache-Control", (Object)"no-cache");
            this.clientOut.write(response.toBytes());
            this.writeChunked(HtmlPages.buildHelpPage(report));
        } catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * A null scan result writes message 82 and an empty one writes message 81. Only a non-empty
     * collection is fetched. The closing markup and footer are always written, and the client
     * stream is always closed.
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
                // Names have minute resolution, so the loop steps one minute forward past taken
                // names. For example, if 14.05 and 14.06 exist, a scan started at 14:05 is stored
                // as 14.07.
                long when = this.scanStart;
                File reportFile;
                // pick the first minute-stamped name that is not taken yet
                do {
                    reportName = new SimpleDateFormat("yyyy.MM.dd-HH.mm", Locale.ENGLISH).format(new Date(when));
                    reportFile = new File(reportDir, reportName);
                    when += 60000L;
                } while (reportFile.isFile());
                // The result of renameTo is not checked; the link written later assumes the move
                // worked.
                scanFile.renameTo(reportFile);
            }
            // A socksMode of 0 is paused as if it were 1.
            int socksMode = this.profile.socksMode == 0 ? 1 : this.profile.socksMode;
            this.cacheWriter = new CacheWriter(this);
            if (this.profile.ruleMode == 0) {
                this.profile.ruleMode = 1;
            }
            // The settings listener is notified only when manual mode actually flips.
            if (!this.profile.manualMode) {
                this.profile.manualMode = true;
                this.session.frame.onSettingsChanged((Object)this.profile);
            }
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                this.entry = (LongValue)iterator.next();
                this.url = this.entry.url;
                try {
                    this.fetch = new FetchRequest(this.url, this.profile.directories, this.profile.pacScripts, this.profile.proxyRules, this.profile.ruleMode, this.profile.ruleGroups);
                    // Repeats the same entry while advance2 is set, which happens after a followed
                    // redirect or an authentication retry. count grows on every attempt.
                    boolean advance2;
                    do {
                        this.count++;
                        advance2 = false;
                        // False means nothing is written for this attempt, but the rule
                        // reservation below is still released.
                        if (this.prepareFetch()) {
                            StringBuilder line = new StringBuilder(200).append("<p class='");
                            switch (this.response.statusCode) {
                                case 200: {
                                    line.append(this.statusKind).append("'>");
                                    // Only error-free HTML bodies are parsed for a title. An empty
                                    // title falls back to the URL.
                                    if ("text/html".equals(this.response.contentType) && !this.fetch.isError()) {
                                        ResponseBody2 body = this.fetch.cached ? this.responses.getCached() : this.fileStore.load(this.fetch.getKey());
                                        this.cacheWriter.write(body, this.url, this.profile);
                                        String titleText = this.cacheWriter.getText();
                                        line.append(ReportPage.escapeHtml(titleText.isEmpty() ? this.url.toString() : titleText));
                                        this.pause(socksMode);
                                        this.response.setBody(body.getBytes());
                                        break;
                                    }
                                    // Non-HTML bodies fetched during this attempt are dropped from
                                    // the file store.
                                    if (!this.fetch.cached) {
                                        this.fileStore.remove(this.fetch.getKey());
                                    }
                                    line.append(ReportPage.escapeHtml(this.url));
                                    break;
                                }
                                case 302: {
                                    if (!this.fetch.cached) {
                                        this.fileStore.release();
                                    }
                                    String target = this.redirectTarget();
                                    if (target != null) {
                                        line.append(this.statusKind).append("'>").append(ReportPage.escapeHtml(this.url)).append(" &gt; ").append(ReportPage.escapeHtml(target));
                                        // Releases the old fetch's reservation before replacing
                                        // it. The follow-up fetch uses no PAC scripts, rule mode 0
                                        // and no rule groups, and sends the old URL as referrer.
                                        this.config.rules.release(this.fetch, null);
                                        this.referrer = this.url.spec;
                                        this.url = new Url(target);
                                        this.fetch = new FetchRequest(this.url, this.profile.directories, null, this.profile.proxyRules, 0, null);
                                        this.fetch.prepare();
                                        this.fetch.open();
                                        advance2 = true;
                                        this.buildHeaders();
                                    }
                                    // Every redirect clears preemptive authentication.
                                    this.preemptiveAuth = false;
                                    break;
                                }
                                // Escalates step by step. Already authorized means give up. Stored
                                // credentials are first retried preemptively. After that the user
                                // is asked.
                                case 401: {
                                    line.append("e'>").append(ReportPage.escapeHtml(this.url)).append(Messages.get(165));
                                    if (this.authenticator.isAuthorized(this.url)) {
                                        this.preemptiveAuth = false;
                                        advance2 = false;
                                        break;
                                    }
                                    if (!this.preemptiveAuth && this.authenticator.getCredentials(this.url) != null) {
                                        this.preemptiveAuth = true;
                                        advance2 = true;
                                        break;
                                    }
                                    this.preemptiveAuth = false;
                                    String credentials = this.authenticator.lookup(this.url);
                                    if (credentials == null) {
                                        credentials = this.authenticator.getCredentials(this.url);
                                    }
                                    AuthDialog dialog = new AuthDialog(((MainFrame)this.session.frame).frame, this.url.toString(), this.response.getHeader("WWW-Authenticate"), credentials, 100);
                                    String creds = dialog.result;
                                    if (creds != null) {
                                        // With the box selected, the credentials for the URL's
                                        // authority are cleared and the entry is not retried.
                                        // Otherwise the entered credentials are stored and the
                                        // entry is retried.
                                        if (dialog.rememberCheck.isSelected()) {
                                            StringBuilder authBuf = new StringBuilder(200);
                                            this.url.appendAuthority(authBuf);
                                            this.authenticator.clear(new Url(authBuf.toString()));
                                            break;
                                        }
                                        this.authenticator.put(this.url, creds);
                                        advance2 = true;
                                    }
                                    break;
                                }
                                default: {
                                    line.append("e'>").append(ReportPage.escapeHtml(this.url));
                                    this.fileStore.release();
                                }
                            }
                            if (this.config.verbose) {
                                this.sendStatus();
                            }
                            this.writeChunked(line.append("</p>\n").toString());
                        }
                        // Runs after every attempt, including skipped ones.
                        this.config.rules.release(this.fetch, this.response);
                    } while (advance2);
                    // Reset per entry so a preemptive retry never carries over to the next URL.
                    this.preemptiveAuth = false;
                } catch (Exception logErr) {
                    // A failing entry becomes an error line and the loop continues. Exceptions
                    // with a null message write nothing.
                    String detail = logErr.getMessage();
                    if (detail != null) {
                        StringBuilder line = new StringBuilder(200).append("<p class='e'>").append(ReportPage.escapeHtml(this.url));
                        String cls = logErr.getClass().toString();
                        // Example: "class java.io.FileNotFoundException" gives "FileNotFound". A
                        // class without a package, or a name ending in neither suffix, shows no
                        // type.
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
                            this.logException(null, logErr);
                        }
                    }
                }
            }
            // rootName and reportName are joined with no separator.
            html.append("<br /></div>\n<h1>").append(Messages.get(412)).append("</h1><div>\n<a href='/").append(rootName).append(reportName).append("'>").append(Messages.get(376)).append("</a>");
        }
        html.append("</div></div>");
        HtmlPages.appendFooter(html, "/", "/");
        this.writeChunked(html.toString());
        try {
            this.clientOut.close();
        } catch (IOException iOException) {
            // empty catch block
        }
    }

    /**
     * Escapes the five markup characters so URLs, titles and messages cannot end the single-quoted
     * class attribute or the element. A null value becomes "null".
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
     * Sends UTF-8 bytes in pieces of at most 16368, flushing after each. Example: 40000 bytes go
     * as 16368, 16368 and 7264. Write errors are swallowed.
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
     * Returns true when a status line should be written. stage is 0 before the request is sent and
     * 1 after.
     */
    private boolean prepareFetch() throws IOException, AuthenticationException {
        this.stage = 0;
        this.fetch.prepare();
        if (this.fetch.isDone()) {
            return false;
        }
        this.fetch.open();
        this.fetch.connect();
        // Internal search pages and uncached internal URLs are skipped. Cached ones are reported
        // as 'l' without a request.
        if (this.isInternal()) {
            if (this.url.getPath().startsWith("/WebAssistant/search/") || !this.fetch.cached) {
                return false;
            }
            this.log(false);
            this.statusKind = 108;
            return true;
        }
        this.log(false);
        File cached = null;
        String lastModified = null;
        long serverLastModified = -1;
        if (this.response != null) {
            long timeout;
            cached = this.fetch.file;
            long cachedAt = cached.lastModified();
            // A cache file newer than the scan start was already refreshed in this run, so it is
            // skipped.
            if (cachedAt > this.scanStart) {
                return false;
            }
            String contentType = this.response.contentType;
            // Times are in milliseconds, compared against scanStart. Example: HTML cached at T
            // with ttlPrimary 3600000 is kept as 'l' while T + 3600000 is not before scanStart.
            if (contentType == null) {
                timeout = this.profile.ttl;
            } else if ("text/html".equals(contentType)) {
                timeout = this.profile.ttlPrimary;
                if (this.profile.dirty) {
                    serverLastModified = this.response.getLastModified();
                }
            } else {
                timeout = this.profile.ttlSecondary;
                if (this.profile.locked) {
                    serverLastModified = this.response.getLastModified();
                }
            }
            // A cached redirect is always revalidated, whatever its age.
            if (cachedAt + timeout >= this.scanStart && !this.response.hasStatusCode(302)) {
                this.statusKind = 108;
                return true;
            }
            if ((lastModified = this.response.getHeader("Last-Modified")) != null) {
                this.entry.putHeader("If-Modified-Since", lastModified);
            }
        }
        // Without a reservation the entry is skipped, and the caller still releases it.
        if (!this.config.rules.reserve(this.fetch.rulesKey)) {
            return false;
        }
        String cookie = this.cookieJar.getCookies(this.url);
        if (cookie.length() > 0) {
            this.entry.setHeader("Cookie", (Object)cookie);
        }
        // A preemptive retry sends the stored credentials; otherwise the looked-up value is used.
        String header = this.preemptiveAuth ? this.authenticator.getCredentials(this.url) : this.authenticator.lookup(this.url);
        if (header != null) {
            this.entry.putHeader("Authorization", header);
        }
        try {
            this.sendRequest();
            this.stage = 1;
            // The cached copy is kept as 'c' on 304, on an identical Last-Modified header, or on
            // an equal parsed date (HTML only when dirty, other types only when locked). Otherwise
            // it is 'u' and uncached. A new file is 'a'.
            if (cached != null) {
                if (this.response.hasStatusCode(304)) {
                    this.serveCached(cached);
                    this.statusKind = 99;
                    this.response = this.responses.notModified;
                } else if (lastModified != null && lastModified.equals(this.response.getHeader("Last-Modified"))) {
                    this.serveCached(cached);
                    this.fileStore.touch();
                    this.statusKind = 99;
                    this.response = this.responses.notModified;
                } else if (serverLastModified != -1 && serverLastModified == this.response.getLastModified()) {
                    this.serveCached(cached);
                    this.fileStore.touch();
                    this.statusKind = 99;
                    this.response = this.responses.notModified;
                } else {
                    this.statusKind = 117;
                    this.fetch.cached = false;
                }
            } else {
                this.statusKind = 97;
            }
            return true;
        } catch (Exception ioe) {
            // A send failure on a cached entry is reported as 'e' and the cached copy is kept.
            // Without a cached copy the exception reaches writeReport.
            this.fileStore.touch();
            this.statusKind = 101;
            if (cached != null) {
                this.response = this.responses.notModified;
                return true;
            }
            throw ioe;
        }
    }

    @Override
    protected final void sendLine(StringBuilder line) {
        this.session.frame.info(line.append('\n').toString());
    }

    /**
     * Only 'e' goes to the warning channel. 'e' and the initial 'n' get no prefix.
     */
    @Override
    public final void sendStatus() {
        StringBuilder buf = this.createLine(200);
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
            this.session.frame.warn(buf.toString());
        } else {
            this.session.frame.info(buf.toString());
        }
    }
}
