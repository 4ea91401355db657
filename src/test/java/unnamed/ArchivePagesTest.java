package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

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
        ArchiveFixture.evaluation();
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
        server.createContext("/", x -> {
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
        } finally {
            fx.profile.manualMode = false;
            server.stop(0);
        }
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
        Map<String, String[]> words = new LinkedHashMap<String, String[]>();
        words.put("alpha", new String[] {"http://www.example.com/a.html"});
        words.put("other", new String[] {"http://www.other.de/b.html"});
        fx.index(words);
        String hit = fx.get("/search/?q=alpha");
        assertTrue(hit.contains("http://www.example.com/a.html") && !hit.contains("www.other.de/b.html"), hit);
        assertFalse(fx.get("/search/?q=zebra").contains("http://www.example.com/a.html"));
        assertTrue(fx.get("/search/?suggestions=al").contains("[\"al\",[\"alpha\"]]"));
        assertTrue(fx.get("/search/statistic").contains("<th>word</th>"));
    }
}
