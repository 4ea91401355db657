/*
 * Runs an update pass over a site in two modes, chosen by whether UpdateOptions.updateArchive is
 * set. Without it, netConfig.directories holds only the cache archive, and processQueue reads
 * pages from cacheStore and parses HTML to queue further links. With it, the directories become
 * the update archive then the cache archive, and report headers go to cacheStream and, when
 * requested, tempStream. touchCacheFile then fetches pages, compares them with stored copies,
 * saves downloads into the update archive and records changed pages through writeRequest. Both
 * paths share the inherited queued and completed maps, the visited set, the failed map and the
 * current task, URL, request and response fields, which each round clears at its end.
 */
package unnamed;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

public final class UpdateDownloader extends SiteDownloader
{
    /**
     * Holds the site's own file list so that onFinished can restore it after the constructor
     * replaces netConfig.directories.
     */
    private File[] originalFiles;

    /**
     * Logs the site and archives, sets netConfig.directories for the chosen mode, opens the report
     * files and copies the date cutoffs from the owner's validators. If the report cannot be
     * written, it disables the buttons and sets state 4, and cacheStream ends up null.
     */
    public UpdateDownloader(UpdatePanel owner, UpdateOptions options,
        boolean cleanOld)
    {
        super(owner, options, "/update/");
        retryButton.setText(Messages.get(175));

        // This first log block names the site config and the cache archive in both modes.
        appendLog(2, new StringBuilder(100)
            .append(Messages.get(281)).append(' ').append(netConfig).append('\n')
            .append(Messages.get(263)).append(' ').append(options.cacheArchive)
            .append('\n')
            .toString()
        );

        originalFiles = netConfig.directories;
        // Without an update archive only the cache archive is listed, so requests resolve against
        // cached copies alone.
        if (options.updateArchive == null) {
            netConfig.directories = new File[] { options.cacheArchive };
        }
        else {
            appendLog(2, new StringBuilder(50)
                .append(Messages.get(261)).append(' ')
                .append(options.updateArchive).append('\n')
                .toString()
            );
            // cleanOld empties the update archive's contents; deleteRecursively leaves the folder
            // itself in place.
            if (cleanOld) {
                deleteRecursively(options.updateArchive);
            }

            try {
                openCacheStream("report/update/");
                new ArchiveFiles();
                // The header uses UTF-8 and CRLF lines and names both settings sets and the two
                // archive paths, each passed through ArchiveFiles.resolve with the report
                // directory.
                StringBuilder log = FeatureFlags
                    .createHeader("MM3-WebAssistant Update ", 1)
                    .append("updateSet=").append(options.name).append("\r\n")
                    .append("surfSet=").append(netConfig.name).append("\r\n")
                    .append("cacheArchiv=")
                        .append(ArchiveFiles.resolve(globals.reportDir, options.cacheArchive))
                        .append("\r\n")
                    .append("updateArchiv=")
                        .append(ArchiveFiles.resolve(globals.reportDir, options.updateArchive))
                        .append("\r\n\r\n");
                cacheStream.write(log.toString().getBytes("UTF-8"));
            }
            catch (Exception e) {
                logException(
                    Messages.get(177, new StringBuilder("report/update/")
                        .append(options.archiveName).toString()
                    ),
                    e
                );
                // A partly opened report is closed and deleted so that cacheStream stays null, and
                // UpdateStarter then does not call start.
                if (cacheStream != null) {
                    try {
                        cacheStream.close();
                    }
                    catch (Exception e2) {}
                }
                if (cacheFile != null) {
                    try {
                        cacheFile.delete();
                    }
                    catch (Exception e2) {}
                }
                cacheFile = null;
                cacheStream = null;
                setButtonEnabled(retryButton, false);
                setButtonEnabled(checkBox, false);
                setButtonEnabled(skipButton, false);
                state = 4;
            }

            // The not-found report is opened only when the history flag is set. On a write failure
            // it is closed and deleted and tempFile becomes null, which finishDownload checks.
            if (globals.historyFileNotFound) {
                openTempFile("report/update/fileNotFound/");
                if (tempStream != null) {
                    StringBuilder log = FeatureFlags
                        .createHeader("MM3-WebAssistant Update ", 1)
                        .append("updateSet=").append(options.name).append("\r\n")
                        .append("surfSet=").append(netConfig.name).append("\r\n")
                        .append("\r\n");
                    try {
                        tempStream.write(log.toString().getBytes("UTF-8"));
                    }
                    catch (Exception e) {
                        logException(
                            Messages.get(177, new StringBuilder("report/update/")
                                .append((String)null).toString()
                            ),
                            e
                        );
                        try {
                            tempStream.close();
                        }
                        catch (Exception e2) {}
                        if (tempFile != null) {
                            try {
                                tempFile.delete();
                            }
                            catch (Exception e2) {}
                        }
                        tempFile = null;
                        tempStream = null;
                    }
                }
            }
            // The update archive comes first because archiveFile writes into directories[0], while
            // the cache archive behind it keeps the old copies. This happens even if the report
            // failed above.
            netConfig.directories = new File[] {
                options.updateArchive, options.cacheArchive
            };
        }

        // Each flag takes its cutoff from the panel's daily or weekly date field. noTypeCutoff
        // takes the later of the two, so 1000 and 2000 give 2000. A cutoff whose flag is off keeps
        // whatever value it already had.
        if (options.hasCacheDate) {
            htmlCutoff = owner.dailyValidator.dateSpec.toMillis();
        }
        if (options.hasUpdateDate) {
            otherCutoff = owner.weeklyValidator.dateSpec.toMillis();
        }
        if (options.hasCacheDate || options.hasUpdateDate) {
            noTypeCutoff = htmlCutoff > otherCutoff ? htmlCutoff : otherCutoff;
        }
    }

    /**
     * Drains the queue level by level while state stays 1. Each round moves queued into completed,
     * starts an empty queued map, logs the depth and count, and works through every task of that
     * round.
     */
    @Override
    public final void processQueue()
    {
        // The cache-only mode is handled inline here; the update-archive mode hands one round at a
        // time to touchCacheFile.
        if (((UpdateOptions)config).updateArchive == null) { // ohne Aktualisierungsarchiv

        while (state == 1 && !queued.isEmpty()) {
            completed   = queued;
            queued      = new TreeMap(keyComparator);
            int rem     = completed.size();
            // depth is logged and then incremented, so rounds are numbered upward from its
            // starting value.
            appendLog(0, Messages.get(169, new String[] {
                Integer.toString(depth++), Integer.toString(rem)
            }));
            Iterator iter = completed.values().iterator();
            while (state == 1 && iter.hasNext()) {
                try {
                    FetchTask task = (FetchTask)iter.next();
                    currentTask    = task.request;
                    // The loop repeats while currentTask is non-null: a 302 replaces it with the
                    // redirect target or null, and the 200 and default cases null it. A continue
                    // jumps straight to that test.
                    do {
                        currentUrl = currentTask.url;
                        logRequest(rem, verbose ? null : "");
                        currentFilter = null;
                        int status;
                        // Rules are checked before anything is read: 5 is recorded as a skip and
                        // 32 as a failure.
                        if ((status = checkRules(task)) == 5) {
                            recordSkip();
                            continue;
                        }
                        if (status == 32) {
                            recordFailure();
                            continue;
                        }
                        // The response comes from cacheStore by the task's cache file, not through
                        // a connection.
                        response = cacheStore.lookup(currentTask.cacheFile, "keep-alive");

                        switch (response.statusCode) {
                        case 200:
                            int afterStatus;
                            // Rules are checked again now that the response is known; 10 is
                            // recorded as a skip and 32 as a failure.
                            if ((afterStatus = recheckRules(task, status))
                                == 10)
                            {
                                recordSkip();
                            }
                            else if (afterStatus == 32) {
                                recordFailure();
                            }
                            else {
                                // Here the key is marked visited only after the rules let the page
                                // through, unlike fetchTasks, which marks it before looking at the
                                // status.
                                visited.add(currentTask.key);

                                // Only HTML from non-external tasks is parsed and has its links
                                // queued by prepareDownloads; any other accepted response only
                                // raises errorCount.
                                if ("text/html".equals(response.contentType)
                                    && !currentTask.isExternal())
                                {
                                    referer = currentUrl.spec;
                                    resultSet.process(cacheStore.currentBody(),
                                        currentUrl, netConfig);
                                    resultSet.finish();
                                    prepareDownloads();
                                    okCount++;
                                }
                                else {
                                    errorCount++;
                                }
                            }
                            currentTask = null;
                            break;

                        case 302:
                            followRedirect(true);
                            break;

                        default:
                            appendLog(3, Messages.get(162,
                                Integer.toString(response.statusCode)
                            ));
                            currentTask = null;
                        }
                    } while (currentTask != null);
                }
                catch (Exception e) {
                    logException(null, e);
                }
                rem--;
            }
            // The shared per-request fields are cleared after each round so no old task or
            // response reaches the next one.
            currentTask = null;
            currentUrl = null;
            request = null;
            response = null;
        }

        }
        else { // mit Aktualisierungsarchiv

        // Each call to touchCacheFile handles one whole round; the loop ends when state leaves 1
        // or a round queues nothing new.
        while (state == 1 && !queued.isEmpty()) {
            touchCacheFile();
        }

        }
    }

    /**
     * Closes the report in update-archive mode, restores the site's directory list, prints the
     * skipped and summary logs and then reports the outcome for the archive.
     */
    @Override
    public final void finishDownload()
    {
        // onFinishedSafe and printCookies run only after the report stream has been flushed and
        // closed.
        if (((UpdateOptions)config).updateArchive != null) {
            if (cacheStream != null) {
                try {
                    cacheStream.flush();
                    cacheStream.close();
                }
                catch (Exception e) {}
            }
            onFinishedSafe();
            printCookies();
        }

        // Restored in both modes, since the constructor replaced the array in both.
        netConfig.directories = originalFiles;
        printSkipped();
        printSummary();

        if (((UpdateOptions)config).updateArchive == null) { // ohne Aktualisierungsarchiv

            setButtonEnabled(retryButton, false);

        }
        else { // mit Aktualisierungsarchiv

            appendLog(2, Messages.get(157, new String[] {
                Integer.toString(writtenCount)
            }));
            // When files were written, the log names the archive path under the root and
            // retryButton is enabled with a new label; when none were written, the report file is
            // deleted.
            if (writtenCount > 0) {
                StringBuilder buf = new StringBuilder(60);
                globals.appendRoot(buf);
                appendLog(2, Messages.get(156, buf
                    .append("/update/").append(((UpdateOptions)config).archiveName)
                    .toString()
                ));
                setButtonEnabled(retryButton, true);
                retryButton.setText(Messages.get(170));
            }
            else {
                setButtonEnabled(retryButton, false);
                cacheFile.delete();
            }

            // The not-found report is kept only when failures occurred; with failedCount 0 it is
            // deleted.
            if (tempFile != null) {
                if (failedCount == 0) {
                    tempFile.delete();
                }
                else {
                    StringBuilder buf = new StringBuilder(60);
                    globals.appendRoot(buf);
                    appendLog(2, Messages.get(156, buf
                        .append("/update/fileNotFound/")
                            .append(((UpdateOptions)config).archiveName).toString()
                    ));
                }
            }

        } // mit Aktualisierungsarchiv

        ((UpdateOptions)config).busy = false;
        // busy is cleared just before this, so updateEnabledState sees the entry as no longer
        // running.
        app.updateEnabledState();
        state = 4;
        // With the "exit" argument the application closes as soon as the run ends.
        if (app.arguments.hasOption("exit")) {
            app.close();
        }
    }

    /**
     * Handles one round of the update-archive mode. Each task is fetched with fetchWithCache and
     * HTML pages are parsed. A request entry is written for a page whose content or links changed,
     * and for a non-external, non-HTML resource that was newly downloaded.
     */
    private void touchCacheFile()
    {
        completed   = queued;
        queued      = new TreeMap(keyComparator);
        int rem     = completed.size();
        appendLog(0, Messages.get(169, new String[] {
            Integer.toString(depth++), Integer.toString(rem)
        }));
        Iterator iter = completed.values().iterator();
        while (state == 1 && iter.hasNext()) {
            // delay marks tasks whose body went through the connection; only those lead to
            // waitRandomDelay when isWait is on.
            boolean delay = false;
            try {
                FetchTask task = (FetchTask)iter.next();
                currentTask    = task.request;
                do {
                    currentUrl = currentTask.url;
                    logRequest(rem, verbose ? null : "");
                    currentFilter = null;
                    int status;
                    if ((status = checkRules(task)) == 5) {
                        recordSkip();
                        continue;
                    }
                    if (status == 32) {
                        recordFailure();
                        continue;
                    }
                    fetchWithCache(true, (task.flags & 8) > 0);

                    switch (response.statusCode) {
                    case 200:
                        int afterStatus;
                        if ((afterStatus = recheckRules(task, status))
                            == 10)
                        {
                            recordSkip();
                        }
                        else if (afterStatus == 32) {
                            recordFailure();
                        }
                        else {
                            visited.add(currentTask.key);
                            // logCurrent is false for external tasks, so they are neither parsed
                            // nor recorded.
                            boolean changes, logCurrent = !currentTask.isExternal();

                            if ("text/html".equals(response.contentType)
                                && logCurrent) // -> parse and maybe recurse
                            {
                                referer  = currentUrl.spec;

                                // A cached task is parsed again from the stored body, and
                                // hasChanges decides whether it counts as changed. Otherwise the
                                // body is downloaded and handleResponse compares it with the
                                // stored copy.
                                if (currentTask.cached) { // Datei verwenden
                                    resultSet.process(cacheStore.currentBody(),
                                        currentUrl, netConfig);
                                    resultSet.finish();
                                    if (hasChanges()) {
                                        changes = true;
                                    }
                                    else {
                                        changes = false;
                                    }
                                }
                                else {
                                    delay = true;
                                    // -> parse and maybe recurse
                                    changes = handleResponse(
                                        readResponseBody()
                                    );
                                }

                                // A changed page is recorded under its own URL, kept in referer
                                // until it is cleared just after.
                                if (changes) {
                                    writeRequest(referer);
                                }
                                referer = null;
                                okCount++;
                                currentTask = null;
                                break;
                            }

                            // kein HTML oder ignoriert
                            if (!currentTask.cached) {
                                // Non-HTML and external content is stored only when it is not
                                // cached. External content is downloaded but, by the check below,
                                // not recorded.
                                storeResponse(); // Loggt wenn verbose
                                delay = true;
                                // ignorierte Links nicht aufzeichnen
                                if (logCurrent) {
                                    writeRequest(currentUrl.spec);
                                }
                            }
                            // errorCount here counts every accepted response that was not parsed
                            // as HTML, whether it was stored or not.
                            errorCount++;
                        }
                        referer = null;
                        currentTask = null;
                        break;

                    case 302:
                        // Any open connection is released before handleRedirect decides the next
                        // task.
                        if (connection != null) {
                            connection.release();
                        }
                        handleRedirect(true);
                        referer = currentUrl.toString();
                        break;

                    case 401:
                        // Each handler is left to set currentTask, and the loop repeats while it
                        // is non-null.
                        handleUnauthorized(true);
                        break;

                    case 407:
                        handleProxyAuth(true);
                        break;

                    default:
                        // Any other status is logged through writeErrorResponse and ends the task;
                        // an exception in the catch below goes through the same call.
                        writeErrorResponse(true, null); // Loggen
                        currentTask = null;
                    }
                } while (currentTask != null);
            }
            catch (Exception e) {
                writeErrorResponse(true, e);
            }
            rem--;
            // The pause comes after rem is decreased and only after a download, so tasks served
            // from the cache run without waiting.
            if (delay && ((UpdateOptions)config).isWait) {
                waitRandomDelay();
            }
        }
        referer = null;
        currentTask = null;
        currentUrl = null;
        request = null;
        response = null;
    }

    /**
     * Lädt alle Dokumente einer Map und behandelt Redirects intern.
     * @return die in den Antworten gefundenen Referenzen, eventuell leere Map
     */
    private Map fetchTasks(Map tasks)
    {
        int rem = tasks.size();
        // An empty input is returned as is, so the caller may get back the very map it passed.
        if (rem == 0) {
            return tasks;
        }
        TreeMap map = new TreeMap(keyComparator);
        Iterator iter = tasks.values().iterator();
        while (iter.hasNext()) {
            try {
                // Values are cast to FetchRequest, so the input map must hold requests, not
                // FetchTask objects.
                currentTask = (FetchRequest)iter.next();
                currentUrl = currentTask.url;
                do {
                    if (verbose) {
                        logRequest(rem, "    ");
                    }
                    response = cacheStore.lookup(currentTask.cacheFile, "keep-alive");
                    // The key is marked visited before the status is known, so link lists built
                    // later treat it as visited even after a failed status.
                    visited.add(currentTask.key);

                    switch (response.statusCode) {
                    case 200:
                        // Links from each loaded page collect in map, which becomes the return
                        // value.
                        extractLinks(cacheStore.currentBody().toString(), map);
                        fetchedCount++;
                        currentTask = null;
                        break;

                    case 302:
                        followRedirect(verbose);
                        break;

                    default:
                        if (verbose) {
                            appendLog(3, Messages.get(162,
                                Integer.toString(response.statusCode)
                            ));
                        }
                        currentTask = null;
                    }
                } while (currentTask != null);
            }
            catch (Exception e) {
                logException(null, e);
            }
            rem--;
        }

        currentTask = null;
        currentUrl = null;
        request = null;
        response = null;

        return map;
    }

    private void fetchAndCollect(Map requests)
    {
        // Works like fetchTasks, following redirects and counting loaded documents, but extracts
        // no links.
        int rem = requests.size();
        if (rem == 0) {
            return;
        }
        Iterator iter = requests.values().iterator();
        while (iter.hasNext()) {
            try {
                currentTask = (FetchRequest)iter.next();
                currentUrl = currentTask.url;
                do {
                    if (verbose) {
                        logRequest(rem, "    ");
                    }
                    response = cacheStore.lookup(currentTask.cacheFile, "keep-alive");
                    visited.add(currentTask.key);

                    switch (response.statusCode) {
                    case 200:
                        fetchedCount++;
                        currentTask = null;
                        break;

                    case 302:
                        followRedirect(verbose);
                        break;

                    default:
                        if (verbose) {
                            appendLog(3, Messages.get(162,
                                Integer.toString(response.statusCode)
                            ));
                        }
                        currentTask = null;
                    }
                } while (currentTask != null);
            }
            catch (Exception e) {
                logException(null, e);
            }
            rem--;
        }

        currentTask = null;
        currentUrl = null;
        request = null;
        response = null;
    }

    /**
     * Adds each cached request whose key isKnown rejects, keyed by that key; if a key repeats, the
     * last request wins.
     */
    private void collectUnseen(Collection input, Map map)
    {
        input.forEach((Consumer<FetchRequest>) request -> {
            if (request.cached) {
                String key = request.key;
                if (!isKnown(key)) {
                    map.put(key, request);
                }
            }
        });
    }

    /**
     * Runs after an HTML page is parsed in cache-only mode. It loads the page's new tasks and the
     * links they contain, then the pending tasks. It then builds a FetchTask for every cached link
     * and passes them to queueSelected, followed by queueRemaining unless state became 3.
     */
    private void prepareDownloads()
    {
        Map map = new TreeMap(keyComparator);
        collectUnseen(resultSet.newTasks, map);

        // headCount only records whether any new task existed, for the separator check below.
        int headCount = map.isEmpty() ? 0 : 1;

        // The log filter is matched once for the page and shared by all tasks built here.
        LogFilter filter = ((UpdateOptions)config).filter.match(currentTask);
        Map fetched = fetchTasks(map);
        // Pending tasks join the links fetchTasks returned, so one pass of fetchAndCollect covers
        // both. If map was empty, fetched is that same map.
        collectUnseen(resultSet.pendingTasks, fetched);
        fetchAndCollect(fetched);

        if (verbose && (headCount != 0 || !fetched.isEmpty())) {
            appendLog(2, "\r\n"); // Separator
        }

        /*
         * Aufgaben für alle Links der Seite samt ihrem Zustand
         */
        // Keyed by request key, so a link that occurs twice on the page yields one task.
        map = new HashMap();
        // olders records whether any new task was neither fresh nor stale; queueSelected receives
        // it.
        boolean olders = false;
        Iterator iter = resultSet.links.iterator();
        while (iter.hasNext()) {
            FetchRequest request;
            if ((request = (FetchRequest)iter.next()).cached) {
                FetchTask task;
                String key = request.key;
                // Attempts 2 for failed keys and 3 for visited keys keep them out of the queue;
                // state 1 for scheduled keys or fresh or stale tasks, and 0 otherwise.
                if (failed.containsKey(key)) {
                    (task = new FetchTask(filter, request)).attempts = 2;
                } else if (visited.contains(key)) {
                    (task = new FetchTask(filter, request)).attempts = 3;
                }
                else {
                    // A task already in this round or the next is reused rather than duplicated,
                    // set back to state 1 with etag and lastModified cleared.
                    task = (FetchTask)completed.get(key);
                    if (task == null) {
                        task = (FetchTask)queued.get(key);
                    }
                    if (task != null) {
                        task.state = 1;
                        task.etag = task.lastModified = null;
                    }
                    else {
                        if (
                            (task = new FetchTask(filter, request)).isFresh()
                            || task.isStale()
                        ) {
                            task.state = 1;
                        }
                        else {
                            task.state = 0;
                            olders = true;
                        }
                    }
                }
                map.put(key, task);
            }
        }

        queueSelected(map, olders, filter);
        // If queueSelected sets state 3, queueRemaining is skipped.
        if (state == 3) {
            return;
        }

        queueRemaining();
    }

    /**
     * Compares a freshly downloaded body with the stored copy. Byte-equal bodies are not changed
     * by this test. Otherwise the page counts as changed when processing the stored copy returns
     * false or the new parse reports changes. With no readable stored copy, same and differs both
     * stay false, so the page counts as changed.
     */
    private boolean handleResponse(MessageBody body)
    {
        MessageBody cached = null;
        MessageBody stored = cacheStore.currentBody();
        boolean atFile = stored.error == null;
        if (atFile) {
            try {
                cached = stored;
            }
            catch (Exception e) {}
        }

        boolean same = false, differs = false;
        if (cached != null) {
            same = Arrays.equals(cached.data, body.data);
            if (!same) {
                differs = resultSet.process(cached);
            }
        }
        boolean changed = false;
        try {
            resultSet.process(body, currentUrl, netConfig);
            resultSet.finish();
            // For example, same true gives false here, while same false with differs false gives
            // true without asking resultSet.
            if (
                !same && (
                    !differs
                    || resultSet.hasChanges()
                )
            ) {
                changed = true;
            }
            else {
                changed = false;
            }
            if (verbose && changed) {
                appendLog(3, Messages.get(168));
            }
        }
        catch (Exception e) {}

        // OR-ed in: hasChanges queues the page's links and can report changes from processBatch
        // even for an identical body.
        changed |= hasChanges();
        // The change message is logged once: inside the try when verbose, here otherwise.
        if (!verbose && changed) {
            appendLog(3, Messages.get(168));
        }

        return changed;
    }

    /**
     * Maps the page's links to tasks the same way prepareDownloads does. After queueSelected it
     * runs processBatch and returns its result as the change flag; queueRemaining follows unless
     * state became 3.
     */
    private boolean hasChanges()
    {
        LogFilter filter = ((UpdateOptions)config).filter.match(currentTask);
        Map map = new HashMap();
        boolean olders = false;
        Iterator iter = resultSet.links.iterator();
        while (iter.hasNext()) {
            FetchRequest request;
            if ((request = (FetchRequest)iter.next()).cached) {
                FetchTask task;
                String key = request.key;
                if (failed.containsKey(key)) {
                    (task = new FetchTask(filter, request)).attempts = 2;
                }
                else
                if (visited.contains(key)) {
                    (task = new FetchTask(filter, request)).attempts = 3;
                }
                else {
                    task = (FetchTask)completed.get(key);
                    if (task == null) {
                        task = (FetchTask)queued.get(key);
                    }
                    if ( task != null) {
                        task.state = 1;
                        task.etag = task.lastModified = null;
                    }
                    else {
                        if (
                            (task = new FetchTask(filter, request)).isFresh()
                            || task.isStale()
                        ) {
                            task.state = 1;
                        }
                        else {
                            task.state = 0;
                            olders = true;
                        }
                    }
                }
                map.put(key, task);
            }
        }
        queueSelected(map, olders, filter);

        boolean result = processBatch();
        if (state == 3) {
            return result;
        }

        queueRemaining();
        return result;
    }

    /**
     * Resolves the Location header against the current task's URL and replaces currentTask with a
     * request for the target, which the caller's do-while then processes. currentTask becomes null
     * if the target is excluded, hasCharset is false, the target is not cached or its key is
     * already known.
     */
    private void followRedirect(boolean verbose)
    {
        String location = response.getHeader("Location");
        // If resolution fails, the raw header value is used as is.
        try {
            location = new URL(new URL(currentTask.url.spec), location)
                .toString();
        }
        catch (Exception e) {}

        if (verbose) {
            appendLog(3, " > ");
            appendLog(2, location);
        }

        if (location != null) {
            currentUrl = new Url(location);
            FetchRequest fetchTask = new FetchRequest(
                currentUrl, netConfig.directories, netConfig.pacScripts, netConfig.proxyRules,
                netConfig.ruleMode == 0 ? 1 : netConfig.ruleMode, netConfig.ruleGroups
            );
            fetchTask.resolve();

            if (
                !fetchTask.isExcluded()
                && fetchTask.hasCharset()
            ) {
                fetchTask.mapToFile();
                fetchTask.checkCache();
                // Only a cached target is followed, and a key already known ends the chain, so a
                // redirect back to a seen page stops.
                if (fetchTask.cached) {
                    currentTask = !isKnown(fetchTask.key) ? fetchTask : null;
                    return;
                }
            }
        }

        currentTask = null;
    }

    /**
     * Downloads the current body into the update archive path and returns it for handleResponse to
     * compare with the stored copy.
     */
    @Override
    public final MessageBody readResponseBody()
    {
        // A copy kept from an earlier run may lie at this path and is still read for the
        // comparison, so the new copy goes into a new file.
        File file = archiveFile();
        file.delete();
        MessageBody body = connection.retrieveFile(file);
        if (verbose) {
            appendLog(3, Messages.get(168));
        }
        return body;
    }

    /**
     * Saves the response straight to the update archive path without returning a body.
     */
    @Override
    public final void storeResponse()
    {
        connection.download(archiveFile());
        if (verbose) {
            appendLog(3, Messages.get(168));
        }
    }

    /**
     * The file of the current task in the first archive, the update archive: the cache archive
     * keeps the old copy.
     */
    private File archiveFile()
    {
        File file = new File(netConfig.directories[0], currentTask.key);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Löscht den Inhalt eines Verzeichnisses rekursiv.
     */
    private void deleteRecursively(File directory)
    {
        File[] files = directory.listFiles();
        if (files == null) // kein lesbares Verzeichnis
            return;
        // Files go first and their slots are nulled, so the second pass sees only subfolders; each
        // of these is emptied before its own delete. Errors on single entries are swallowed and
        // the walk goes on.
        for (int i = files.length; i-- > 0;) { // erst Dateien löschen
            try {
                if (!files[i].isDirectory()) {
                    files[i].delete();
                    files[i] = null;
                }
            }
            catch (Throwable t) {}
        }
        for (int i = files.length; i-- > 0;) { // dann Verzeichnisse
            if (files[i] == null) // war eine Datei
                continue;
            try {
                deleteRecursively(files[i]); // rekursiv
                files[i].delete();
            }
            catch (Throwable t) {}
        }
    }
}
