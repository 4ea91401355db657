package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The archive pages through the proxy: domain overview, site listing, report viewers, update
 * reports and search.
 */
class ArchivePagesTest {

    @TempDir
    static File tmp;

    static ArchiveFixture fx;

    @BeforeAll
    static void start() throws Exception {
        fx = new ArchiveFixture(tmp);
        fx.cache("http://www.example.com/", "text/html", ArchiveFixture.page("Home", "start", "Welcome home"));
        fx.cache("http://www.example.com/a.html", "text/html", ArchiveFixture.page("Alpha Page", "alpha", "Alpha old text"));
        fx.cache("http://www.example.com/notes.txt", "text/plain", "plain notes");
        fx.cache("http://www.example.com/pic.png", "image/png", "PNG");
        fx.cache("http://www.other.de/b.html", "text/html", ArchiveFixture.page("Other", "o", "other text"));
    }

    @Test
    void domainOverview() throws Exception {
        String all = fx.get("http://" + ArchiveFixture.OVERVIEW + "/");
        assertTrue(all.contains("http://www.example.com/WebAssistant") && all.contains("http://www.other.de/WebAssistant"), all);
        String some = fx.get("http://" + ArchiveFixture.OVERVIEW + "/?q=exa*");
        assertTrue(some.contains("http://www.example.com/WebAssistant") && !some.contains("www.other.de"), some);
        String jump = fx.get("http://" + ArchiveFixture.OVERVIEW + "/?d=other");
        assertTrue(jump.startsWith("HTTP/1.") && jump.contains("302") && jump.contains("http://www.other.de/WebAssistant"), jump);
    }

    @Test
    void siteListing() throws Exception {
        String ls = fx.get("http://www.example.com/WebAssistant?view=list");
        assertTrue(ls.contains("Alpha Page") && ls.contains("Alpha old text") && ls.contains("notes.txt") && ls.contains("pic.png"), ls);
        String filtered = fx.get("http://www.example.com/WebAssistant?q=a*");
        assertTrue(filtered.contains("Alpha Page") && !filtered.contains("notes.txt"), filtered);
        String index = fx.get("http://www.example.com/WebAssistant?html=index");
        assertTrue(index.contains("302") && index.contains("Location: http://www.example.com/"), index);
        assertTrue(fx.get("http://www.example.com/WebAssistant?dir").contains("image/gif"));
        assertTrue(fx.get("http://www.example.com/WebAssistant?mark=old&file=a.html").contains("Alpha <span style=\"background-color:#ff6;\">old</span> text"));
    }

    @Test
    void reportViewers() throws Exception {
        fx.report("history/online/d_2024.01.02", "GET http://www.example.com/a.html\n\n");
        assertTrue(fx.get("/history/").contains("/history/online/"));
        assertTrue(fx.get("/history/online/").contains("d_2024.01.02"));
        String report = fx.get("/history/online/d_2024.01.02?view=list");
        assertTrue(report.contains("http://www.example.com/a.html") && report.contains("Alpha Page"), report);
        File mirror = fx.report("mirror/site/run1", "GET http://www.other.de/b.html\n\n");
        assertTrue(fx.get("/mirror/site/run1").contains("http://www.other.de/b.html"));
        fx.get("/mirror/site/run1?report");
        assertFalse(mirror.exists());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder seen = new StringBuilder();
        server.createContext("/", x -> {
            seen.append(x.getRequestMethod()).append(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = "<html><head><title>Fresh</title></head><body>new</body></html>".getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Content-Type", "text/html");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x.html";
            fx.report("mirror/load1", "GET " + url + "\n\n");
            fx.profile.manualMode = true;
            String load = fx.get("/mirror/load1?load");
            assertTrue(load.contains("<p class='a'>Fresh"), load);
            FetchRequest f = new FetchRequest(new Url(url), new File[] {fx.archive}, null, null, 1, null);
            f.mapToFile();
            assertTrue(f.cacheFile.isFile());
            // a request with a body is linked through the proxy's own host, which replays it
            fx.report("mirror/post1", "POST " + url + "\nContent-Length: 3\n\na=1\n\n");
            String link = fx.get("/mirror/post1").replaceAll("(?s).*href='(http://" + ArchiveFixture.OVERVIEW + "/\\?pointer=[^']*)'.*", "$1");
            seen.setLength(0);
            assertTrue(fx.get(link.replace("&amp;", "&")).contains("Fresh") && "POSTa=1".equals(seen.toString()), link);
        } finally {
            fx.profile.manualMode = false;
            server.stop(0);
        }
    }

    /** A negative page size is ignored: the report page lists its entries, and so do later ones. */
    @Test
    void negativePageSizeIsIgnored() throws Exception {
        fx.report("history/online/n_2024.01.03", "GET http://www.example.com/a.html\n\n");
        String page = fx.get("/history/online/n_2024.01.03?hit=-1");
        assertTrue(page.contains("http://www.example.com/a.html"), page);
        page = fx.get("/history/online/n_2024.01.03");
        assertTrue(page.contains("http://www.example.com/a.html"), page);
    }

    @Test
    void updateReport() throws Exception {
        File upd = new File(tmp, "upd");
        ArchiveFixture.cache(upd, "http://www.example.com/a.html", "text/html",
                ArchiveFixture.page("Alpha Page", "alpha", "Alpha old text. Fresh news today"), System.currentTimeMillis() + 60000);
        fx.report("update/2024.01.02-10.00", "MM3-WebAssistant Update 1\r\nupdateSet=u\r\nsurfSet=test\r\ncacheArchiv="
                + fx.archive + "\r\nupdateArchiv=" + upd + "\r\n\r\nGET http://www.example.com/a.html\n\n");
        String page = fx.get("/update/2024.01.02-10.00");
        assertTrue(page.contains("Fresh news today") && page.contains("http://www.example.com/a.html"), page);
        assertEquals(upd, fx.profile.directories[0]);
        fx.get("/update/2024.01.02-10.00?update=off");
        assertEquals(fx.archive, fx.profile.directories[0]);
        String sync = fx.get("/update/2024.01.02-10.00?sync");
        assertTrue(sync.contains("example"), sync);
        assertTrue(new String(Files.readAllBytes(new File(fx.archive, "example/www.com/a.html").toPath()), StandardCharsets.UTF_8)
                .contains("Fresh news today"));
        fx.get("/update/2024.01.02-10.00?archiv");
        assertFalse(new File(upd, "example").exists());
    }

    @Test
    void search() throws Exception {
        Indexer indexer = new Indexer(new Arguments());
        indexer.settings.directory = fx.archive;
        new SearchIndexer(indexer).run();
        Config2.instance.rebuildIndex();
        String hit = fx.get("/search/?q=alpha");
        assertTrue(hit.contains("http://www.example.com/a.html") && !hit.contains("www.other.de/b.html"), hit);
        assertFalse(fx.get("/search/?q=zebra").contains("http://www.example.com/a.html"));
        String suggestions = fx.get("/search/?suggestions=al");
        assertTrue(suggestions.contains("[\"al\",[") && suggestions.contains("\"alpha\""), suggestions);
        assertTrue(fx.get("/search/statistic").contains("<th>word</th>"));
    }

    @Test
    void queryPattern() throws Exception {
        String base = "http://" + ArchiveFixture.OVERVIEW + "/?q=";
        String tld = fx.get(base + "*.de");
        assertTrue(tld.contains("http://www.other.de/WebAssistant") && !tld.contains("www.example.com"), tld);
        String suffix = fx.get(base + "*ple");
        assertTrue(suffix.contains("http://www.example.com/WebAssistant") && !suffix.contains("www.other.de"), suffix);
        String exact = fx.get(base + "other.com");
        assertFalse(exact.contains("www.other.de") || exact.contains("www.example.com"), exact);
    }

    @Test
    void sortOrdersAndPaging() throws Exception {
        long day = 86400000L;
        long now = System.currentTimeMillis();
        ArchiveFixture.cache(fx.archive, "http://www.sort.com/a.html", "text/html", ArchiveFixture.page("Page A", "a", "x"), now - 3 * day);
        ArchiveFixture.cache(fx.archive, "http://www.sort.com/b.html", "text/html",
                ArchiveFixture.page("Page B", "b", new String(new char[900]).replace('\0', 'y')), now);
        ArchiveFixture.cache(fx.archive, "http://www.sort.com/c.html", "text/html",
                ArchiveFixture.page("Page C", "c", new String(new char[400]).replace('\0', 'z')), now - day);
        String ls = "http://www.sort.com/WebAssistant?view=list&";
        String page1 = fx.get(ls + "sort=name&hit=2");
        assertTrue(page1.contains("Page A") && page1.contains("Page B") && !page1.contains("Page C") && page1.contains("?start=2"), page1);
        assertTrue(fx.get(ls + "sort=name&hit=2&start=2").contains("Page C"));
        String bySize = fx.get(ls + "sort=size&hit=50");
        assertTrue(bySize.indexOf("Page B") < bySize.indexOf("Page C") && bySize.indexOf("Page C") < bySize.indexOf("Page A"), bySize);
        String byDate = fx.get(ls + "sort=date");
        assertTrue(byDate.indexOf("Page B") < byDate.indexOf("Page C") && byDate.indexOf("Page C") < byDate.indexOf("Page A"), byDate);
    }

    @Test
    void excerptRules() throws Exception {
        File root = new File(tmp, "excerpts");
        ListingFileEntry[] entries = new ListingFileEntry[10];
        for (int i = 0; i < entries.length; i++) {
            String text = i == 0 ? new String(new char[30]).replace("\0", "abcdefghi ") : "text " + (char) ('a' + i);
            String url = "http://www.ex.com/p" + i + ".html";
            entries[i] = new ListingFileEntry(ArchiveFixture.cache(root, url, "text/html",
                    ArchiveFixture.page(i < 2 ? "Same" : "T" + i, "shop, k" + (char) ('a' + i), text), 0), "p" + i + ".html");
            entries[i].kind = 0;
        }
        new ResultProcessor().updateResults(entries, 0);
        assertEquals(179, entries[0].excerpt.length());
        assertEquals("Same", entries[0].title);
        assertNull(entries[1].title);
        for (ListingFileEntry e : entries) {
            assertFalse(e.keywords.contains("shop"), e.keywords);
        }
    }

    /** An image with both alt and title text still matches. */
    @Test
    void imageAltAndTitleMatch() {
        byte[] img = "<img alt='a' title='b'>".getBytes(StandardCharsets.ISO_8859_1);
        assertTrue(new SnippetExtractor(0).matches(new MessageBody(img, "ISO-8859-1")));
    }

    @Test
    void syncCopiesOnlyNewer() throws Exception {
        long day = 86400000L;
        long now = System.currentTimeMillis();
        File upd = new File(tmp, "upd2");
        File cache = new File(tmp, "cache2");
        ArchiveFixture.cache(cache, "http://www.sync.com/new.html", "text/html", "old copy", now - 2 * day);
        ArchiveFixture.cache(upd, "http://www.sync.com/new.html", "text/html", "newer copy", now);
        ArchiveFixture.cache(cache, "http://www.sync.com/kept.html", "text/html", "cache copy", now);
        ArchiveFixture.cache(upd, "http://www.sync.com/kept.html", "text/html", "stale copy", now - 2 * day);
        ArchiveFixture.cache(upd, "http://www.sync.com/added.html", "text/html", "added copy", now);
        Config2.instance.output.addProfile(null, "sync").directories = new File[] {cache};
        File report = fx.report("update/sync1", "MM3-WebAssistant Update 1\r\nsurfSet=sync\r\ncacheArchiv=" + cache
                + "\r\nupdateArchiv=" + upd + "\r\n\r\n");
        new CacheIndexPage(new ByteArrayOutputStream(), report).writeIndex();
        assertTrue(read(new File(cache, "sync/www.com/new.html")).startsWith("newer copy"));
        assertTrue(read(new File(cache, "sync/www.com/kept.html")).startsWith("cache copy"));
        assertTrue(read(new File(cache, "sync/www.com/added.html")).startsWith("added copy"));
    }

    /** An update folder whose name has capitals is synced like any other. */
    @Test
    void syncWalksCapitalizedFolder() throws Exception {
        File upd = new File(tmp, "upd3");
        File cache = new File(tmp, "cache3");
        ArchiveFixture.cache(cache, "http://www.case.com/x.html", "text/html", "old copy", System.currentTimeMillis() - 86400000L);
        ArchiveFixture.cache(upd, "http://www.case.com/x.html", "text/html", "newer copy", System.currentTimeMillis());
        assertTrue(new File(upd, "case").renameTo(new File(upd, "Case")));
        Config2.instance.output.addProfile(null, "case").directories = new File[] {cache};
        File report = fx.report("update/case1", "MM3-WebAssistant Update 1\r\nsurfSet=case\r\ncacheArchiv=" + cache
                + "\r\nupdateArchiv=" + upd + "\r\n\r\n");
        new CacheIndexPage(new ByteArrayOutputStream(), report).writeIndex();
        assertTrue(read(new File(cache, "case/www.com/x.html")).startsWith("newer copy"));
    }

    private static String read(final File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
