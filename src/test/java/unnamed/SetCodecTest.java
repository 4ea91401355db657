package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mirror set file as SetCodec writes it (through the mirror tool's ExportSource). */
class SetCodecTest {
	private static final byte[] KEY = "MM3WAPro".getBytes(StandardCharsets.US_ASCII);

	@BeforeAll
	static void folders() throws Exception {
		if (Config2.instance.reportDir == null) {
			Config2.instance.reportDir = Files.createTempDirectory("data").toFile();
		}
		if (Config2.instance.baseDir == null) {
			Config2.instance.baseDir = new File(Config2.instance.reportDir, "CacheArchive" + File.separator);
		}
	}

	@Test
	void setFileRoundTripKeepsPasswordEncrypted() throws Exception {
		final MirrorConfig saved = new MirrorConfig();
		saved.name = "Site";
		saved.profileName = "Surf Set";
		saved.urls = new String[]{"http://127.0.0.1/a/", "http://127.0.0.1/b/"};
		saved.isWait = true;
		saved.waitMin = 2;
		saved.waitMax = 9;
		saved.link = 1;
		saved.authentications.add(new AuthEntry(0, "http://127.0.0.1/", "user", "pass word"));
		final CodedEntry cookie = new CodedEntry("*.tracker.*");
		cookie.code = 2;
		saved.cookies.add(cookie);
		final LogFilter part = new LogFilter("*.site.*/docs/*");
		part.addRule(2, "*.*.*/*/*.zip");
		saved.filter.rules = new ArrayList(List.of(part));
		new ExportSource(KEY).save(saved);

		final String text = new String(Files.readAllBytes(new File(Config2.instance.baseDir, "config/mirror/Site.mirror").toPath()), StandardCharsets.UTF_8);
		assertFalse(text.contains("pass word"), "password stored encrypted");
		assertTrue(text.contains("[authentication"));

		final SurfSettings loaded = new ExportSource(KEY).load("Site.mirror");
		assertEquals("Site", loaded.name);
		assertEquals("Surf Set", loaded.profileName);
		assertArrayEquals(saved.urls, loaded.urls);
		assertTrue(loaded.isWait);
		assertEquals(9, loaded.waitMax);
		assertEquals(1, loaded.link);
		final AuthEntry login = (AuthEntry) loaded.authentications.get(0);
		assertEquals("user", login.user);
		assertEquals("pass word", login.password);
		assertEquals(2, ((CodedEntry) loaded.cookies.get(0)).code);
		assertEquals("*.tracker.*", ((CodedEntry) loaded.cookies.get(0)).getPattern());
		// the static filter keeps its default white rule, the part filter its black rule
		assertEquals(1, loaded.filter.rules.size());
		final LogFilter loadedPart = (LogFilter) loaded.filter.rules.get(0);
		loaded.filter.prepare();
		assertNotNull(loaded.filter.entry.whiteRules);
		assertEquals("*.*.*/*/*.zip", loadedPart.blackRules[0].getExpression());
	}

	@Test
	void sectionsAndListsParse() throws Exception {
		final XmlSource root = new ConfigCodec().read(new java.io.BufferedReader(new java.io.StringReader(
				"# comment\r\nkey=value\r\nlist=[\r\n a\r\n\r\n b\r\n]\r\n[filter\r\n match=x\r\n]\r\n[filter\r\n match=y\r\n]\r\nkey=second\r\n")), 1);
		assertEquals("value", root.getString("key"));
		assertEquals(2, root.getList("key").size());
		assertEquals("a\nb", root.getString("list"));
		final List filters = root.getList("filter");
		assertEquals(2, filters.size());
		assertEquals("y", ((XmlSource) filters.get(1)).getString("match"));
	}
}
