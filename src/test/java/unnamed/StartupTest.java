package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.mm3.ProxyOfflineBrowser;

/**
 * The start as the jar runs it (a child JVM each): version, help, the folders, option files and
 * surf sets of a start, and the end of a start without usable texts.
 */
class StartupTest {

    @TempDir
    Path dir;

    /** Output and exit status of a child JVM. */
    private static final class Run {
        String out;
        int status;
    }

    /** The classpath of this JVM, with the entries of manifest-only jars. */
    private static List<String> classPath() throws Exception {
        final List<String> cp = new ArrayList<>();
        for (final String s : System.getProperty("java.class.path").split(File.pathSeparator)) {
            cp.add(s);
            if (s.endsWith(".jar")) {
                try (JarFile jar = new JarFile(s)) {
                    final Manifest m = jar.getManifest();
                    final String more = (m == null) ? null : m.getMainAttributes().getValue("Class-Path");
                    for (final String u : (more == null) ? new String[0] : more.trim().split("\\s+")) {
                        cp.add(new File(new URL(new File(s).toURI().toURL(), u).toURI()).toString());
                    }
                }
            }
        }
        for (ClassLoader l = StartupTest.class.getClassLoader(); l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader) {
                for (final URL u : ((URLClassLoader) l).getURLs()) {
                    cp.add(new File(u.toURI()).toString());
                }
            }
        }
        return cp;
    }

    /** Runs the main class in a child JVM with the classpath and the arguments. */
    private static Run run(final List<String> cp, final String main, final String... args) throws Exception {
        final List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.language=en", "-cp", String.join(File.pathSeparator, cp), main));
        cmd.addAll(List.of(args));
        // the output goes to a file, so a child that hangs is ended after the wait instead of blocking the read
        final File out = File.createTempFile("child", ".out");
        final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        final boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly().waitFor();
        final Run run = new Run();
        run.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        Files.delete(out.toPath());
        assertTrue(ended, "no end within 60 s: " + run.out);
        run.status = p.exitValue();
        return run;
    }

    private static Map<String, String> values(final String out) {
        final Map<String, String> map = new HashMap<>();
        for (final String line : out.split("\\R")) {
            final int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return map;
    }

    private static void write(final Path file, final String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    @Test
    void versionPrintsTheVersionLineAndEnds130() throws Exception {
        final Run run = run(classPath(), ProxyOfflineBrowser.class.getName(), "-version");
        assertEquals(130, run.status);
        assertEquals("MM3-WebAssistant - Proxy Offline Browser - 2019/460", run.out.trim());
    }

    @Test
    void helpPrintsUsageOptionsAndUrlsAndEnds130() throws Exception {
        final Run run = run(classPath(), ProxyOfflineBrowser.class.getName(), "-help");
        assertEquals(130, run.status);
        assertTrue(run.out.startsWith("java -jar MM3-WebAssistant.jar [options]"), run.out);
        for (final String option : List.of("-version", "-path <folder>", "-workdir <folder>", "-resource <file>",
                "-mirror", "-<option> <value>")) {
            assertTrue(run.out.contains(option), option);
        }
        assertTrue(run.out.contains("URL: http://www.product.example/info"), run.out);
        assertTrue(run.out.contains("URL: http://www.vendor.example/com"), run.out);
    }

    /**
     * A first start: the default configuration of the application folder is unpacked, the oldest
     * option file is taken over and the stored options stay (no options given).
     */
    @Test
    void firstStartUnpacksTheConfigurationAndTakesOverTheLegacyOptions() throws Exception {
        final Path app = this.dir.resolve("app");
        final Path data = this.dir.resolve("data");
        Files.createDirectories(app.resolve("lib"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(app.resolve("lib/config.zip")))) {
            zip.putNextEntry(new ZipEntry("config/surfSet/Home.surfSet"));
            zip.write("MM3-WebAssistant SurfSet 2\r\n".getBytes(StandardCharsets.UTF_8));
        }
        write(app.resolve("WebAssistant.properties"), "port=8500\nfontSize=17\n");
        final Map<String, String> v = values(run(classPath(), StartProbe.class.getName(),
                "-path", app.toString(), "-workdir", data.toString()).out);
        assertEquals(app.toString(), v.get("cacheFile"));
        assertEquals(data.toFile().getCanonicalPath(), v.get("reportDir"));
        assertEquals(data.resolve("CacheArchive").toString(), v.get("baseDir"));
        assertEquals("true", v.get("enabled"));
        assertTrue(Files.isRegularFile(data.resolve("config/surfSet/Home.surfSet")));
        assertEquals("Home", v.get("surfSets"));
        assertEquals("Home", v.get("current"));
        assertEquals("8500", v.get("port"));
        assertEquals("17", v.get("fontSize"));
        assertFalse(v.get("text").startsWith("["), v.get("text"));
        assertTrue(Files.readString(data.resolve("config/MM3-WebAssistant.option")).contains("port=8500"));
    }

    /**
     * A later start: a wrong-header .option is passed over, the .dat of version 5 is converted and
     * deleted, -resource and then the options on the command line override, and the surf set that
     * was current at the last exit is current again.
     */
    @Test
    void optionFilesResourceAndOverridesApplyInTheirOrder() throws Exception {
        final Path app = Files.createDirectories(this.dir.resolve("app"));
        final Path config = this.dir.resolve("data/config");
        write(config.resolve("MM3-WebAssistant.option"), "Other Program Option 6\r\nport=8100\r\n");
        write(config.resolve("MM3-WebAssistant.dat"), "MM3-WebAssistant Dat5\r\nport=8200\r\nisLogError=no\r\nlanguage=1\r\n");
        final Path resource = this.dir.resolve("my.option");
        write(resource, "MM3-WebAssistant Option 6\r\nport=8300\r\nfontSize=15\r\n");
        write(config.resolve("surfSet/New.surfSet"), "MM3-WebAssistant SurfSet 2\r\n");
        write(config.resolve("surfSet/Old.surfSet"), "MM3-WebAssistant SurfSet 1\r\n");
        write(config.resolve("surfSet/Broken.surfSet"), "no header\r\n");
        write(config.resolve("surfSet/surfSet.meta"), "MM3-WebAssistant SurfSetMeta 2\r\nname=Old\r\n");
        final Map<String, String> v = values(run(classPath(), StartProbe.class.getName(), "-path", app.toString(),
                "-workdir", this.dir.resolve("data").toString(), "-resource", resource.toString(), "-port", "8400").out);
        assertFalse(Files.exists(config.resolve("MM3-WebAssistant.dat")));
        final String option = Files.readString(config.resolve("MM3-WebAssistant.option"));
        assertTrue(option.startsWith("MM3-WebAssistant Option 6\r\n"), option);
        assertTrue(option.contains("port=8200\r\n") && option.contains("isLogError=no\r\n"), option);
        assertEquals("8400", v.get("port"));
        assertEquals("15", v.get("fontSize"));
        assertEquals("false", v.get("showRightLog"));
        assertEquals("1", v.get("language"));
        assertEquals("New,Old", v.get("surfSets"));
        assertEquals("Old", v.get("current"));
    }

    /** A surf set with Professional settings: prefetch, reload after an hour, advertising filter. */
    private static final String PRO_SURF_SET = "MM3-WebAssistant SurfSet 2\r\nprefetchDepth=1\r\nhtmlReloadTime=1h\r\nisAdvertisingFilter=yes\r\n";

    /** A start after the evaluation period: the Private edition drops the Professional settings of the surf set. */
    @Test
    void endedEvaluationDropsTheProfessionalSurfSetSettings() throws Exception {
        final Path config = this.dir.resolve("data/config");
        write(config.resolve("MM3-WebAssistant.registration"), "email=a@example.org\nlicense=MM3-WebAssistant Professional (Evaluation)\n"
                + "registerDate=" + RegistrationInfo.DATE_FORMAT.format(new Date(System.currentTimeMillis() - 60 * 86400000L)) + "\n");
        write(config.resolve("surfSet/Pro.surfSet"), PRO_SURF_SET);
        final Map<String, String> v = values(run(classPath(), StartProbe.class.getName(), "-path",
                Files.createDirectories(this.dir.resolve("app")).toString(), "-workdir", this.dir.resolve("data").toString()).out);
        assertEquals("Private", v.get("edition"));
        assertEquals("0,1,false", v.get("limits"), "no prefetch, reload always, no advertising filter");
    }

    /** A first start (no registration stored): the wizard decides the edition later, the surf set keeps its settings. */
    @Test
    void firstStartKeepsTheStoredProfessionalSurfSetSettings() throws Exception {
        write(this.dir.resolve("data/config/surfSet/Pro.surfSet"), PRO_SURF_SET);
        final Map<String, String> v = values(run(classPath(), StartProbe.class.getName(), "-path",
                Files.createDirectories(this.dir.resolve("app")).toString(), "-workdir", this.dir.resolve("data").toString()).out);
        assertEquals("1,3600000,true", v.get("limits"), "prefetch, reload after an hour, advertising filter");
    }

    /** A start with an empty application folder prints the error and ends with 130. */
    @Test
    void startWithEmptyPathPrintsTheErrorAndEnds130() throws Exception {
        final Run run = run(classPath(), ProxyOfflineBrowser.class.getName(), "-path", "", "-workdir", this.dir.resolve("data").toString());
        assertEquals(130, run.status);
        assertTrue(run.out.contains("StringIndexOutOfBoundsException"), run.out);
    }

    @Test
    void startWithoutTextsOrWithWrongTextHeaderEnds130() throws Exception {
        // the program's classes without their text resource, in place of the originals
        final Path source = Path.of(ProxyOfflineBrowser.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        final Path copy = this.dir.resolve("classes");
        try (Stream<Path> files = Files.walk(source)) {
            for (final Path f : (Iterable<Path>) files::iterator) {
                final Path target = copy.resolve(source.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                }
                else if (!f.getFileName().toString().equals("txt")) {
                    Files.copy(f, target);
                }
            }
        }
        final List<String> cp = new ArrayList<>(List.of(copy.toString()));
        for (final String s : classPath()) {
            if (!Path.of(s).equals(source)) {
                cp.add(s);
            }
        }
        final String[] args = { "-path", this.dir.toString(), "-workdir", this.dir.resolve("data").toString() };
        Run run = run(cp, ProxyOfflineBrowser.class.getName(), args);
        assertEquals(130, run.status);
        assertTrue(run.out.contains("HTML-Pages of the MM3-WebAssistant aren't available."), run.out);
        Files.writeString(copy.resolve("txt"), "MM3-WebAssistant Text 4\n1\tone\teins\n");
        run = run(cp, ProxyOfflineBrowser.class.getName(), args);
        assertEquals(130, run.status);
        assertTrue(run.out.contains("HTML-Pages of the MM3-WebAssistant aren't available."), run.out);
    }
}
