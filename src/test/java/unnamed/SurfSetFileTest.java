package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The .surfSet file: round trip through SurfSetFile and the migration of old files. */
class SurfSetFileTest {
	private static final String HEADER = "MM3-WebAssistant SurfSet ";

	@BeforeAll
	static void folders() throws Exception {
		if (Config2.instance.reportDir == null) {
			Config2.instance.reportDir = Files.createTempDirectory("data").toFile();
		}
		if (Config2.instance.baseDir == null) {
			Config2.instance.baseDir = new File(Config2.instance.reportDir, "CacheArchive" + File.separator);
		}
	}

	private static Profile load(final String name, final int version) {
		final Profile profile = new Profile(name);
		assertEquals(version, new SurfSetFile().check(SurfSetFile.surfSetDir, name + ".surfSet", HEADER, 2, profile));
		return profile;
	}

	@Test
	void savedSurfSetLoadsIntoProfile() throws Exception {
		final Profile saved = new Profile("Round Trip");
		saved.manualMode = false;
		saved.ttlPrimary = 3600000L;
		saved.ttlSecondary = 290304000000L;
		saved.hostMode[2] = 1;
		saved.hostInputs[2] = "color:red;";
		saved.socksMode = 3;
		saved.directories = new File[]{Config2.instance.baseDir, new File(Config2.instance.reportDir, "second")};
		saved.normalizeDirectories();
		saved.setEndpoint(0, true, "proxy.example", 3128, true, "user", "secret", false, null, null, null, null);
		new SurfSetFile().saveSurfSet(saved);

		final String text = new String(Files.readAllBytes(new File(SurfSetFile.surfSetDir, "Round Trip.surfSet").toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith(HEADER + "2\r\n"));
		assertTrue(text.contains("htmlReloadTime=1h\r\n") && text.contains("cacheActive=[\r\n .\r\n"));
		assertFalse(text.contains("secret"), "proxy password stored encrypted");

		final Profile loaded = load("Round Trip", 2);
		assertFalse(loaded.manualMode);
		assertEquals(3600000L, loaded.ttlPrimary);
		assertEquals(3600000L, loaded.ttl);
		assertEquals("color:red;", loaded.hostResolved[2]);
		assertEquals(3, loaded.socksMode);
		assertArrayEquals(saved.directories, loaded.directories);
		assertEquals("proxy.example", loaded.httpHost);
		assertEquals(3128, loaded.httpPort);
		assertEquals("secret", loaded.httpPassword);
	}

	@Test
	void oldFilterKeysAreMigrated() throws Exception {
		SurfSetFile.surfSetDir.mkdirs();
		Files.write(new File(SurfSetFile.surfSetDir, "Old Set.surfSet").toPath(), (HEADER + "1\r\n"
				+ "isZip=yes\r\nfrettDepth=2\r\nisSession=no\r\nisFilter=yes\r\n"
				+ "filterDomain=[\r\n ads\r\n]\r\nfilterFile=[\r\n banner.gif\r\n]\r\n"
				+ "sessionFilter=[\r\n www.example.com mirror.example.com, other.example.com\r\n]\r\n").getBytes(StandardCharsets.UTF_8));

		final Profile loaded = load("Old Set", 1);
		assertTrue(loaded.sendHeaders, "isZip -> isGZip");
		assertEquals(2, loaded.socksMode, "frettDepth -> prefetchDepth");
		assertFalse(loaded.pacLoaded, "isSession -> isSessionFilter");
		assertTrue(loaded.pacEnabled, "isFilter -> isAdvertisingFilter");

		// filterDomain/filterFile became the URL filter set "Old Set", stored in its own file
		assertArrayEquals(new String[]{"Old Set"}, loaded.pacSources);
		final List rules = new FilterSet("config/filter/url/", "URL").loadFilters("Old Set");
		assertEquals(2, rules.size());
		assertEquals("*.ads.*", ((AdvertisingRule) rules.get(0)).getPattern());
		assertEquals("*.*.*/*/banner.gif", ((AdvertisingRule) rules.get(1)).getPattern());
		assertEquals(2, loaded.pacScripts.length);

		// the host alias lines became session rules (code 4) of the set "Old Set"
		assertArrayEquals(new String[]{"Old Set", "session"}, loaded.proxyHosts);
		final List aliases = new SessionFilterStore().load("Old Set");
		assertEquals(2, aliases.size());
		final ProxyRule alias = (ProxyRule) aliases.get(0);
		assertEquals(4, alias.code);
		assertEquals("*.www.example.com.*", alias.getPattern());
		assertEquals("*other.example.com*", alias.getCondition());
	}

	/** Migrating session filters takes the next free name and keeps the filters already stored. */
	@Test
	void migratedSessionFilterKeepsTakenNames() throws Exception {
		SurfSetFile.surfSetDir.mkdirs();
		final List taken = new ArrayList();
		ProxyRuleParser.store.put("Twice", new ArrayList());
		ProxyRuleParser.store.put("Twice[1]", taken);
		Files.write(new File(SurfSetFile.surfSetDir, "Twice.surfSet").toPath(), (HEADER + "1\r\n"
				+ "sessionFilter=[\r\n www.a.com www.b.com\r\n]\r\n").getBytes(StandardCharsets.UTF_8));
		assertArrayEquals(new String[]{"Twice[2]", "session"}, load("Twice", 1).proxyHosts);
		assertSame(taken, ProxyRuleParser.store.get("Twice[1]"));
	}

	@Test
	void addedSurfSetIsAnIndependentCopy() {
		final ProfileListModel list = new ProfileListModel();
		final Profile template = list.addProfile(null, "Set");
		final Profile copy = list.addProfile(template, "set");
		assertEquals("set (1)", copy.name);
		copy.hostInputs[0] = "color:blue;";
		copy.hostEnabled[0] = false;
		assertEquals(Archivable.defaultHosts[0], template.hostInputs[0]);
		assertTrue(template.hostEnabled[0]);
		assertArrayEquals(new String[]{"Set", "set (1)"}, list.getProfileNames());
	}

	@Test
	void wrongHeaderOrNewerVersionLoadsNothing() throws Exception {
		SurfSetFile.surfSetDir.mkdirs();
		Files.write(new File(SurfSetFile.surfSetDir, "Foreign.surfSet").toPath(), "Other SurfSet 2\r\nisOnline=no\r\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(SurfSetFile.surfSetDir, "Future.surfSet").toPath(), (HEADER + "3\r\nisOnline=no\r\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(load("Foreign", -1).manualMode);
		assertTrue(load("Future", -1).manualMode);
		assertTrue(load("Missing", -1).manualMode);
	}
}
