package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Asks the update server whether a newer build is offered, and downloads and installs it.
 * <p>
 * The server holds the update descriptor at the URL of the setting updateUrl: "key=value" lines
 * with download (yes: the update must be fetched by hand from the web site), length (size of the
 * package in bytes), version (the offered build, e.g. "2020/512"), info (a note, HTML) and date
 * (release time in ms). The package, a zip of the application folder's files, lies beside it as
 * MM3-WebAssistant.zip; begin() downloads it into config/update/ of the application folder and
 * unpacks it into the application folder, where the next start takes the new files up.
 * Connections go through the HTTP proxy of the given surf set when it has one. onFinished is
 * called at each step of a check and for each byte of a download (the progress bar).
 */
public class UpdateChecker {

    /** The descriptor read by the last check. */
    public static Arguments config = new Arguments();

    private final Profile profile;

    public UpdateChecker(final Profile profile) {
        this.profile = profile;
    }

    /**
     * Reads the descriptor. count is the number of automatic checks so far (sent to the server),
     * -1 for a check the user started.
     *
     * @return whether the server offers a build newer than this one
     */
    public boolean check(final long count) throws Exception {
        String spec = Config2.instance.updateUrl;
        if (count >= 0) {
            spec += (spec.indexOf('?') == -1 ? '?' : '&') + "count=" + count;
        }
        final HttpURLConnection connection = open(new URL(spec));
        onFinished();
        final Arguments descriptor = new Arguments();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                final int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) {
                    descriptor.setParam(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
        onFinished();
        UpdateChecker.config = descriptor;
        onFinished();
        return isNewer(descriptor.getString("version", null), FeatureFlags.versionText);
    }

    /** Downloads the package of the last check and unpacks it into the application folder. */
    public void begin() throws Exception {
        final File app = Config2.instance.cacheFile;
        final File folder = new File(app, "config/update/");
        folder.mkdirs();
        final File zip = new File(folder, "MM3-WebAssistant.zip");
        final HttpURLConnection connection = open(new URL(new URL(Config2.instance.updateUrl), "MM3-WebAssistant.zip"));
        try (InputStream in = new BufferedInputStream(connection.getInputStream());
                OutputStream out = new BufferedOutputStream(new FileOutputStream(zip))) {
            for (int b; (b = in.read()) != -1;) {
                out.write(b);
                onFinished();
            }
        }
        final String inside = app.getCanonicalPath() + File.separator;
        try (ZipFile archive = new ZipFile(zip)) {
            for (final Enumeration<? extends ZipEntry> entries = archive.entries(); entries.hasMoreElements();) {
                final ZipEntry entry = entries.nextElement();
                final File target = new File(app, entry.getName());
                // an entry that leads out of the application folder refuses the package
                if (!target.getCanonicalPath().startsWith(inside)) {
                    throw new IOException(entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                // written beside the target and moved over it, so a running jar keeps its old file
                final File part = new File(target.getPath() + ".part");
                try (InputStream in = archive.getInputStream(entry)) {
                    Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Called at each step of a check and for each downloaded byte. */
    public void onFinished() {
    }

    private HttpURLConnection open(final URL url) throws Exception {
        final Profile p = this.profile;
        final boolean viaProxy = p != null && p.httpEnabled && p.httpHost != null && !p.httpHost.isEmpty();
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection(viaProxy
            ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(p.httpHost, p.httpPort)) : Proxy.NO_PROXY);
        if (viaProxy && p.httpAuth && p.httpUser != null) {
            connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (p.httpUser + ':' + (p.httpPassword == null ? "" : p.httpPassword)).getBytes(StandardCharsets.UTF_8)));
        }
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + ": " + connection.getResponseCode());
        }
        return connection;
    }

    /** Compares builds "year/number": whether offered is later than installed. */
    static boolean isNewer(final String offered, final String installed) {
        if (offered == null || offered.isEmpty()) {
            return false;
        }
        final String[] a = offered.trim().split("/");
        final String[] b = installed.split("/");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            final int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            final int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
