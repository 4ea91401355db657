package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.MirrorSite.cached;
import static unnamed.MirrorSite.waitFor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The filter rules of a mirror run. */
class MirrorRulesTest {

    @AfterEach
    void close() throws Exception {
        MirrorSite.closeWindows();
    }

    private static FetchRequest request(final String url) {
        final FetchRequest request = new FetchRequest(new Url(url), null, null, null, 1, null);
        request.resolve();
        return request;
    }

    @Test
    void ruleMatchesItsParts() {
        final UrlRule rule = new UrlRule(1, "www.example.com/docs/*/ htm* text/html");
        assertEquals("www.example.com/docs/*/", rule.getFilter());
        assertEquals("htm* text/html", rule.getPath());
        assertTrue(rule.matchesUrl(new Url("http://www.example.com/docs/a/")));
        assertFalse(rule.matchesUrl(new Url("http://www.example.com/other/")));
        assertFalse(rule.matchesUrl(new Url("http://example.org/docs/")));
        assertTrue(rule.matchesExtension("html"));
        assertFalse(rule.matchesExtension("png"));
        assertTrue(rule.matchesDefaults());
        assertTrue(rule.matchesContentType("text/html"));
        assertFalse(rule.matchesContentType("image/png"));
        final UrlRule site = new UrlRule(2, "*.example.com/*/");
        assertTrue(site.matchesHost("example.com"));
        assertTrue(site.covers(new UrlRule(2, "www.example.com/docs/")));
        assertFalse(new UrlRule(2, "www.example.com/docs/").covers(site));
        assertTrue(new UrlRule(1, "127.0.0.1:8080/a/?id=*").matchesQuery("x=1&id=7"));
        assertFalse(new UrlRule(1, "127.0.0.1:8080/a/?id=*").matchesPort(80));
    }

    /** A black rule with a content type decides only once the response is in. */
    @Test
    void blackRulesBeforeAndAfterTheResponse() {
        final LogFilter filter = new LogFilter("*.*.*/*/*.*");
        filter.addRule(2, "*.example.com/private/*/");
        filter.addRule(2, "*.*.*/*/ image/*");
        filter.compile();
        final FetchTask hidden = new FetchTask(filter, request("http://www.example.com/private/a.html"));
        assertSame(filter.blackRules[0], hidden.matchRule());
        final FetchTask image = new FetchTask(filter, request("http://www.example.com/public/b.png"));
        assertNull(image.matchRule());
        assertEquals("*.*.*/*/ image/*", image.matchContentType("image/png").getExpression());
        assertNull(image.matchContentType("text/html"));
    }

    /** With the link mode "no", only the links of a white rule are fetched, and no black one. */
    @Test
    void linkModeNoFetchesWhiteLinksOnly() throws Exception {
        MirrorSite.start();
        final MirrorConfig set = MirrorSite.set("white", 2);
        set.urls = new String[] { MirrorSite.url("/a.html") };
        set.filter.entry.addRule(1, "127.0.0.1:" + MirrorSite.server.getAddress().getPort() + "/*/ text/html");
        set.filter.entry.addRule(2, "*.*.*/*/b.html");
        cached("/b.html").delete();
        new ExportSource(null).save(set);
        final MirrorPanel panel = MirrorSite.open(MirrorSite.args("white", true));
        waitFor(() -> !panel.currentEntry.locked);
        assertTrue(cached("/a.html").isFile());
        assertFalse(cached("/b.html").isFile());

        set.name = "white2";
        set.filter.entry.entries.remove(set.filter.entry.entries.size() - 1);
        new ExportSource(null).save(set);
        final MirrorPanel second = MirrorSite.open(MirrorSite.args("white2", true));
        waitFor(() -> !second.currentEntry.locked);
        assertTrue(cached("/b.html").isFile());
    }
}
