package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A data folder with a cache archive, and the proxy listening on 127.0.0.1 with a surf set over
 * that archive; requests go through the proxy as a browser sends them.
 */
final class ArchiveFixture {

    static final String OVERVIEW = "archive.test";

    final File data;
    final File archive;
    final Profile profile;
    final int port;

    ArchiveFixture(final File tmp) throws Exception {
        this.data = new File(tmp, "data");
        this.archive = new File(tmp, "archive");
        new File(this.data, "report/history").mkdirs();
        this.archive.mkdirs();
        Config2 c = Config2.instance;
        c.reportDir = this.data;
        c.fullDomain = OVERVIEW;
        c.output.clearProfiles();
        this.profile = c.output.addProfile(null, "test");
        this.profile.directories = new File[] {this.archive};
        this.profile.manualMode = false;
        c.host2 = this.profile;
        c.rebuildIndex();
        try (ServerSocket s = new ServerSocket(0)) {
            this.port = s.getLocalPort();
        }
        c.host = "127.0.0.1";
        c.port = this.port;
        // as the program starts: texts and registration first, then the listener. The listener's
        // first look at FeatureFlags must not meet evaluation() here: both use RegistrationInfo's
        // one SimpleDateFormat, and a garbled date made the edition Private (locked pages)
        Messages.texts = TextLoader.load(ArchiveFixture.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        ArchiveFixture.evaluation();
        ListenerThread listener = new ListenerThread("127.0.0.1", this.port);
        listener.setDaemon(true);
        listener.start();
    }

    /**
     * Starts a running evaluation, the state a new user's program is in.
     */
    static void evaluation() {
        RegistrationInfo info = new RegistrationInfo();
        info.setLicense("Professional (Evaluation)");
        info.setRegisterDate(RegistrationInfo.DATE_FORMAT.format(new java.util.Date()));
        FeatureFlags.registration = info;
        FeatureFlags.initialize();
    }

    /**
     * Stores a page in an archive as the proxy stores a fetched one.
     */
    static File cache(final File root, final String url, final String type, final String body, final long modified) throws Exception {
        FetchRequest f = new FetchRequest(new Url(url), new File[] {root}, null, null, 1, null);
        f.resolve();
        f.mapToFile();
        f.cacheFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f.cacheFile)) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.write(("200\nContent-Type:" + type + "\n\n*/\n--!<").getBytes(StandardCharsets.ISO_8859_1));
            out.write(new HttpRequest(1, new Url(url)).headerBytes());
        }
        f.cacheFile.setLastModified(modified);
        return f.cacheFile;
    }

    File cache(final String url, final String type, final String body) throws Exception {
        return cache(this.archive, url, type, body, System.currentTimeMillis());
    }

    static String page(final String title, final String keywords, final String text) {
        return "<html><head><title>" + title + "</title><meta name='keywords' content='" + keywords
                + "'></head><body><p>" + text + "</p></body></html>";
    }

    /**
     * A report file below data/report/.
     */
    File report(final String path, final String content) throws Exception {
        File f = new File(this.data, "report/" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * The response (status line, headers, body) to a request sent to the proxy.
     */
    String get(final String target) throws Exception {
        try (Socket s = new Socket("127.0.0.1", this.port)) {
            s.setSoTimeout(20000);
            s.getOutputStream().write(("GET " + target + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                all.write(buf, 0, n);
            }
            return all.toString("UTF-8");
        }
    }
}
