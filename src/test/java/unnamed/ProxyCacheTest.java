package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ProxyFixture.body;
import static unnamed.ProxyFixture.cached;
import static unnamed.ProxyFixture.get;
import static unnamed.ProxyFixture.hits;
import static unnamed.ProxyFixture.status;
import static unnamed.ProxyFixture.web;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The caching proxy as a browser uses it: through the listener, against a local web server.
 */
class ProxyCacheTest {
    @TempDir
    static File tmp;

    @BeforeAll
    static void start() throws Exception {
        ProxyFixture.start(tmp);
    }

    @BeforeEach
    void reset() {
        ProxyFixture.reset();
    }

    @Test
    void onlinePageIsServedAndStoredInTheCacheFormat() throws Exception {
        final String answer = get(web("/page.html"));
        assertEquals(200, status(answer), answer);
        assertTrue(body(answer).contains("page /page.html"), answer);
        final File file = cached(web("/page.html"));
        assertTrue(file.isFile(), file.toString());
        assertTrue(file.getPath().endsWith("archive/127.0.0.1/_," + ProxyFixture.webPort + "/page.html"), file.getPath());
        // the cache file reads back: status, type, date, body and the request that fetched it
        final CacheTracker reader = new CacheTracker();
        final HttpResponse stored = reader.lookup(file, "close");
        assertEquals(200, stored.statusCode);
        assertEquals("text/html", stored.contentType);
        assertEquals(ProxyFixture.MODIFIED, stored.getHeader("Last-Modified"));
        assertTrue(reader.currentBody().toString().endsWith("page /page.html</body></html>"));
        assertEquals(web("/page.html"), reader.lastRequest().url.spec);
        reader.release();
        // a redirect reaches the client as a 302 with an absolute location
        final String moved = get(web("/moved"));
        assertEquals(302, status(moved), moved);
        assertTrue(moved.contains("Location: " + web("/page.html")), moved);
    }

    @Test
    void chunkedAndGzipBodiesAreDecodedAndTheCacheFileReadsBack() throws Exception {
        final String chunked = get(web("/chunked.txt"));
        assertEquals(200, status(chunked));
        assertTrue(body(chunked).startsWith("line 0\nline 1\n") && body(chunked).endsWith("line 49\n"), chunked);
        final String gzip = get(web("/gzip.html"));
        assertEquals(200, status(gzip));
        assertTrue(body(gzip).contains("packed page"), gzip);
        // the surf set's gzip option stores text bodies packed; they read back unpacked
        ProxyFixture.surf.sendHeaders = true;
        try {
            get(web("/gzipped-store.html"));
        } finally {
            ProxyFixture.surf.sendHeaders = false;
        }
        final CacheTracker reader = new CacheTracker();
        assertEquals("text/plain", reader.lookup(cached(web("/chunked.txt")), "close").contentType);
        assertTrue(reader.currentBody().toString().endsWith("line 49\n"));
        final File packed = cached(web("/gzipped-store.html"));
        assertEquals(0x1f, Files.readAllBytes(packed.toPath())[0] & 255);
        reader.lookup(packed, "close");
        assertTrue(reader.currentBody().toString().endsWith("page /gzipped-store.html</body></html>"));
        reader.release();
    }

    /** A chunked body ends at the empty line when it has no trailers, and skipping keeps to the chunk data. */
    @Test
    void chunkedStreamStopsAfterMissingTrailersAndSkipsOnlyData() throws Exception {
        final ByteArrayInputStream raw = new ByteArrayInputStream("\r\nHTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        new ChunkedInputStream(raw).readTrailers(true, new HttpResponse(200));
        assertEquals(19, raw.available());
        final ChunkedInputStream in = new ChunkedInputStream(new ByteArrayInputStream("3\r\nabc\r\n3\r\ndef\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(4, in.skip(4));
        assertEquals('e', in.read());
    }

    @Test
    void freshCopyComesFromTheCacheAndAnExpiredOneIsRevalidated() throws Exception {
        final String url = web("/fresh.html");
        get(url);
        assertEquals(1, hits("/fresh.html"));
        // within the surf set's html reload time: no request to the server
        assertEquals(200, status(get(url)));
        assertEquals(1, hits("/fresh.html"));
        // expired: a conditional GET, the 304 serves the cached copy
        ProxyFixture.surf.ttlPrimary = 1;
        Thread.sleep(5);
        final String again = get(url);
        assertEquals(200, status(again));
        assertTrue(body(again).contains("page /fresh.html"), again);
        assertEquals(2, hits("/fresh.html"));
        assertTrue(ProxyFixture.conditional.contains("/fresh.html"));
        // two clients ask for one slow page at once: the second waits for the cache lock and is
        // served the stored copy
        ProxyFixture.surf.ttlPrimary = 3600000L;
        final Thread other = new Thread(() -> {
            try {
                get(web("/slow/locked.html"));
            } catch (Exception e) {
            }
        });
        other.start();
        assertEquals(200, status(get(web("/slow/locked.html"))));
        other.join();
        assertEquals(1, hits("/slow/locked.html"));
    }

    @Test
    void offlineServesCachedPagesOnlyAndNotesTheMissingOnes() throws Exception {
        get(web("/kept.html"));
        ProxyFixture.surf.manualMode = false;
        final String kept = get(web("/kept.html"));
        assertEquals(200, status(kept));
        assertTrue(body(kept).contains("page /kept.html"));
        assertEquals(1, hits("/kept.html"));
        final String missing = get(web("/never.html"));
        assertEquals(404, status(missing), missing);
        assertEquals(0, hits("/never.html"));
        assertTrue(new String(Files.readAllBytes(ProxyLogger.offlineWorkFile.toPath()), StandardCharsets.UTF_8)
                .contains("GET " + web("/never.html") + "\n"));
    }

    @Test
    void refusalsForStrangersUnknownMethodsAndAdvertising() throws Exception {
        final Config2 c = Config2.instance;
        final AddressEntry range = new AddressEntry();
        range.setAddressOctets(new int[] {10, 0, 0, 0});
        range.setPortOctets(new int[] {10, 255, 255, 255});
        c.allowedRanges = new AddressEntry[] {range};
        c.accessMode = 1;
        assertEquals(403, status(get(web("/page.html"))));
        range.setAddressOctets(new int[] {127, 0, 0, 0});
        range.setPortOctets(new int[] {127, 0, 0, 1});
        assertEquals(200, status(get(web("/page.html"))));
        c.accessMode = 0;
        assertEquals(501, status(ProxyFixture.ask(ProxyFixture.proxyPort, "FOO " + web("/page.html") + " HTTP/1.0")));
        ProxyFixture.surf.pacScripts = new AdvertisingRule[] {new AdvertisingRule("127.0.0.1/ads/")};
        final String blocked = get(web("/ads/banner.html"));
        assertEquals(404, status(blocked));
        assertTrue(blocked.contains("/ads/"), blocked);
        assertEquals(0, hits("/ads/banner.html"));
    }

    @Test
    void servedPageQueuesItsLinksForPrefetch() throws Exception {
        ProxyFixture.surf.socksMode = 1;
        // pages only: the style sheet is fetched, then dropped without a trace in the archive
        assertEquals(200, status(get(web("/start.html"))));
        assertTrue(ProxyFixture.waitFor(() -> cached(web("/linked.html")).isFile() && hits("/style.css") == 1
                && TaskQueue.instance.activeCount == 0));
        assertFalse(cached(web("/style.css")).exists() || new File(cached(web("/style.css")) + FetchRequest.TEMP_SUFFIX).exists());
        // all types: the style sheet and the image it names
        ProxyFixture.surf.localBypass = true;
        assertEquals(200, status(get(web("/again.html"))));
        assertTrue(ProxyFixture.waitFor(() -> cached(web("/style.css")).isFile() && cached(web("/img.png")).isFile()));
    }

    @Test
    void prefetchRunsAtMostTenDownloadsAtOnce() throws Exception {
        final List<FetchRequest> first = new ArrayList<>();
        final List<FetchRequest> second = new ArrayList<>();
        for (int i = 0; i < 15; ++i) {
            final FetchRequest f = new FetchRequest(new Url(web("/slow/" + i)), new File[] {ProxyFixture.archive}, null, null, 1, null);
            f.resolve();
            f.mapToFile();
            (i < 5 ? first : second).add(f);
        }
        final TaskQueue queue = TaskQueue.instance;
        queue.enqueue(first, null, ProxyFixture.surf, 0, false);
        queue.dispatch(0);
        queue.enqueue(second, null, ProxyFixture.surf, 0, false);
        queue.dispatch(0);
        assertTrue(ProxyFixture.waitFor(() -> cached(web("/slow/14")).isFile() && cached(web("/slow/0")).isFile()
                && queue.tasks.isEmpty() && queue.activeCount == 0));
        assertTrue(ProxyFixture.maxRunning.get() <= 10, "at once: " + ProxyFixture.maxRunning.get());
        // a download that breaks off frees its file, so a later one asks again
        for (int i = 0, before = 0; i < 2; ++i, before = hits("/drop/gone.html")) {
            final FetchRequest f = new FetchRequest(new Url(web("/drop/gone.html")), new File[] {ProxyFixture.archive}, null, null, 1, null);
            f.resolve();
            f.mapToFile();
            queue.enqueue(List.of(f), null, ProxyFixture.surf, 0, false);
            queue.dispatch(0);
            final int asked = before;
            assertTrue(ProxyFixture.waitFor(() -> hits("/drop/gone.html") > asked && queue.activeCount == 0));
        }
    }

    @Test
    void historyLogsRecordOnlineRequests() throws Exception {
        assertNotNull(ProxyLogger.onlineLogFile);
        get(web("/logged.html"));
        final String log = new String(Files.readAllBytes(ProxyLogger.onlineLogFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("GET " + web("/logged.html") + "\n"), log);
        // a page the server does not have goes to the list of missing pages, with the answer
        assertEquals(404, status(get(web("/missing.txt"))));
        final String missing = new String(Files.readAllBytes(ProxyLogger.missingFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(missing.contains("GET " + web("/missing.txt") + "\n") && missing.contains(" 404"), missing);
    }
}
