package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

/**
 * A mirror run: fetches the site level by level into the cache archive of the set's surf set,
 * follows the links the filters and the link mode let through, and lists the stored pages in a
 * report under report/mirror/ that the proxy shows at /mirror/.
 */
final class MirrorDialog extends SiteDownloader {
    private static final String HEADER = "MM3-WebAssistant Mirror ";

    MirrorDialog(final MirrorPanel owner, final MirrorConfig config) {
        super(owner, config, "/mirror/");
        this.retryButton.setText(Messages.get(175));
        this.appendLog(2, new StringBuilder(100).append(Messages.get(281)).append(' ').append(this.netConfig).append('\n')
                .append(Messages.get(263)).append(' ').append(this.netConfig.directories[0]).append('\n').toString());
        try {
            this.openCacheStream("report/mirror/");
            this.cacheStream.write(FeatureFlags.createHeader(HEADER, 1)
                    .append("mirrorSet=").append(config.name).append("\r\n")
                    .append("surfSet=").append(this.netConfig.name).append("\r\n")
                    .append("cacheArchiv=").append(this.netConfig.directories[0]).append("\r\n\r\n").toString().getBytes("UTF-8"));
        }
        catch (Exception e) {
            this.logException(Messages.get(177, "report/mirror/" + config.archiveName), e);
            if (this.cacheStream != null) {
                try {
                    this.cacheStream.close();
                }
                catch (Exception e2) {
                }
            }
            if (this.cacheFile != null) {
                this.cacheFile.delete();
            }
            this.cacheFile = null;
            this.cacheStream = null;
        }
        if (globals.historyFileNotFound) {
            this.openTempFile("report/mirror/fileNotFound/");
        }
    }

    /**
     * Breadth first: the queue of one level is worked through while the next level's links are
     * queued, until the queue is empty or the run is stopped.
     */
    @Override
    protected final void processQueue() {
        while (this.state == 1 && !this.queued.isEmpty()) {
            this.completed = this.queued;
            this.queued = new TreeMap(keyComparator);
            int rem = this.completed.size();
            this.appendLog(0, Messages.get(169, new String[] { Integer.toString(this.depth++), Integer.toString(rem) }));
            for (final Iterator iter = this.completed.values().iterator(); this.state == 1 && iter.hasNext(); --rem) {
                final FetchTask task = (FetchTask) iter.next();
                boolean fetched = false;
                this.currentTask = task.request;
                try {
                    do {
                        this.currentUrl = this.currentTask.url;
                        this.logRequest(rem, this.verbose ? null : "");
                        this.currentFilter = null;
                        final int status = this.checkRules(task);
                        if (status == 5) {
                            this.recordSkip();
                            continue;
                        }
                        if (status == 32) {
                            this.recordFailure();
                            continue;
                        }
                        this.response = null;
                        this.fetchWithCache(this.verbose, (task.flags & 8) != 0);
                        this.visited.add(this.currentTask.key);
                        fetched |= !this.currentTask.cached;
                        switch (this.response.statusCode) {
                            case 200:
                                final int after = this.recheckRules(task, status);
                                if (after == 10) {
                                    this.recordSkip();
                                }
                                else if (after == 32) {
                                    this.recordFailure();
                                }
                                else {
                                    this.storePage();
                                }
                                break;
                            case 302:
                                this.handleRedirect(this.verbose);
                                break;
                            case 401:
                                this.handleUnauthorized(this.verbose);
                                break;
                            case 407:
                                this.handleProxyAuth(this.verbose);
                                break;
                            default:
                                ++this.errorCount;
                                this.writeErrorResponse(true, null);
                                this.currentTask = null;
                                break;
                        }
                    } while (this.currentTask != null);
                }
                catch (Exception e) {
                    ++this.errorCount;
                    this.writeErrorResponse(true, e);
                }
                if (fetched && this.config.isWait) {
                    this.waitRandomDelay();
                }
            }
            this.currentTask = null;
            this.currentUrl = null;
            this.request = null;
            this.response = null;
        }
    }

    /**
     * Stores the page of the current response and lists it in the report; a web page is parsed, its
     * embedded files are fetched and its links are queued for the next level.
     */
    private void storePage() {
        final boolean html = "text/html".equals(this.response.contentType);
        MessageBody body = null;
        if (this.currentTask.cached) {
            body = html ? this.cacheStore.currentBody() : null;
        }
        else if (html) {
            body = this.readResponseBody();
        }
        else {
            this.storeResponse();
        }
        ++this.okCount;
        if (this.cacheStream != null) {
            this.writeRequest(this.currentUrl.spec);
        }
        if (body != null) {
            this.referer = this.currentUrl.spec;
            this.resultSet.process(body, this.currentUrl, this.netConfig);
            this.resultSet.finish();
            this.processBatch();
            final LogFilter filter = this.config.filter.match(this.currentTask);
            final Map tasks = new HashMap();
            for (final Object link : this.resultSet.links) {
                final FetchRequest request = (FetchRequest) link;
                if (!this.isKnown(request.key) && !this.queued.containsKey(request.key)) {
                    tasks.put(request.key, new FetchTask(filter, request));
                }
            }
            this.queueSelected(tasks, this.config.link == 0, filter);
            if (this.state != 3) {
                this.queueRemaining();
            }
            this.referer = null;
        }
        this.currentTask = null;
    }

    @Override
    protected final void finishDownload() {
        if (this.cacheStream != null) {
            try {
                this.cacheStream.close();
            }
            catch (Exception e) {
            }
        }
        if (this.tempStream != null) {
            try {
                this.tempStream.close();
            }
            catch (Exception e) {
            }
        }
        this.onFinishedSafe();
        this.printCookies();
        this.printSkipped();
        this.printSummary();
        this.appendLog(2, Messages.get(157, new String[] { Integer.toString(this.writtenCount) }));
        if (this.cacheFile != null) {
            final StringBuilder sb = new StringBuilder(60);
            globals.appendRoot(sb);
            this.appendLog(2, Messages.get(156, sb.append(this.source).append(this.config.archiveName).toString()));
        }
        if (this.tempFile != null && this.failedCount == 0) {
            this.tempFile.delete();
        }
        this.retryButton.setText(Messages.get(170));
        setButtonEnabled(this.retryButton, this.cacheFile != null);
        this.state = 4;
        this.config.locked = false;
        SwingUtilities.invokeLater(() -> {
            this.app.updateEnabledState();
            this.app.jobFinished();
        });
    }

    /**
     * Reads the current response's body and stores it in the cache archive.
     */
    @Override
    protected final MessageBody readResponseBody() {
        final File file = this.currentTask.cacheFile;
        file.getParentFile().mkdirs();
        return this.connection.retrieveFile(file);
    }

    /**
     * Stores the current response in the cache archive.
     */
    @Override
    protected final void storeResponse() {
        final File file = this.currentTask.cacheFile;
        file.getParentFile().mkdirs();
        this.connection.download(file);
    }
}
