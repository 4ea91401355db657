package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ProxyFixture.body;
import static unnamed.ProxyFixture.get;
import static unnamed.ProxyFixture.status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * HTTPS, upstream proxies with Basic and NTLM, PAC scripts and FTP, through the running proxy.
 */
class ProxyNetworkTest {
    /** The CHALLENGE_MESSAGE of the NTLMv2 example of the NTLM specification (MS-NLMP 4.2.4.3). */
    static final byte[] SPEC_CHALLENGE = HexFormat.of().parseHex("4e544c4d53535000020000000c000c003800000033828ae2"
            + "0123456789abcdef00000000000000002400240044000000060070170000000f530065007200760065007200"
            + "02000c0044006f006d00610069006e0001000c005300650072007600650072000000000000");

    @TempDir
    static File tmp;
    static int echoPort;

    @BeforeAll
    static void start() throws Exception {
        ProxyFixture.start(tmp);
        final ServerSocket echo = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        echoPort = echo.getLocalPort();
        daemon(() -> {
            while (true) {
                final Socket s = echo.accept();
                daemon(() -> s.getInputStream().transferTo(s.getOutputStream()));
            }
        });
    }

    @BeforeEach
    void reset() {
        ProxyFixture.reset();
    }

    interface Job {
        void run() throws Exception;
    }

    static void daemon(final Job job) {
        final Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Sends a CONNECT to the proxy; the socket after the proxy's answer head, and that head. */
    static Socket connect(final String target, final StringBuilder head) throws Exception {
        final Socket s = new Socket("127.0.0.1", ProxyFixture.proxyPort);
        s.setSoTimeout(20000);
        s.getOutputStream().write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        final InputStream in = s.getInputStream();
        for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1;) {
            head.append((char) b);
        }
        return s;
    }

    @Test
    void connectIsTunnelledDirectly() throws Exception {
        final StringBuilder head = new StringBuilder();
        try (Socket s = connect("127.0.0.1:" + echoPort, head)) {
            assertTrue(head.toString().startsWith("HTTP/1.0 200"), head.toString());
            s.getOutputStream().write("hello tunnel".getBytes(StandardCharsets.US_ASCII));
            assertEquals("hello tunnel", new String(s.getInputStream().readNBytes(12), StandardCharsets.US_ASCII));
        }
    }

    @Test
    void httpsIsAnsweredWithAHostCertificateOfTheOwnAuthorityAndCached() throws Exception {
        // the local HTTPS server shows a certificate of the program's authority, which the
        // proxy's own outgoing connections are made to trust
        final PortMap keys = new PortMap();
        final X509Certificate[] chain = keys.getCertificateChain("127.0.0.1");
        final KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", chain[1]);
        final File trustFile = new File(tmp, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        final KeyStore own = KeyStore.getInstance("PKCS12");
        own.load(null, null);
        own.setKeyEntry("host", keys.getPrivateKey("127.0.0.1"), "secret".toCharArray(), chain);
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(own, "secret".toCharArray());
        final SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        final HttpsServer origin = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        origin.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        origin.createContext("/", x -> {
            // the path as the request line gave it, and whether proxy credentials reached the site
            final byte[] b = ("<html><body>secret page " + x.getRequestURI() + " " + x.getRequestHeaders().containsKey("Proxy-Authorization")
                    + "</body></html>").getBytes(StandardCharsets.US_ASCII);
            x.getResponseHeaders().add("Content-Type", "text/html");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        origin.start();
        final int sslPort = ProxyFixture.freePort();
        Config2.instance.sslPort = sslPort;
        final SslListenerThread listener = new SslListenerThread("127.0.0.1", sslPort);
        listener.setDaemon(true);
        listener.start();
        ProxyFixture.surf.syncEnabled = true;
        final String target = "127.0.0.1:" + origin.getAddress().getPort();
        try {
            // directly, then through an upstream HTTPS proxy with NTLM that is asked for a tunnel to the site
            for (final String path : new String[] {"/secret.html", "/tunnelled.html"}) {
                if (path.equals("/tunnelled.html")) {
                    ProxyFixture.surf.setEndpoint(1, true, "127.0.0.1", upstream(2), false, null, null, true, "User", "Password", "Domain", "WS");
                }
                final StringBuilder head = new StringBuilder();
                try (Socket plain = connect(target, head)) {
                    assertTrue(head.toString().startsWith("HTTP/1.0 200"), head.toString());
                    final TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                    tmf.init(trust);
                    final SSLContext client = SSLContext.getInstance("TLS");
                    client.init(null, tmf.getTrustManagers(), null);
                    try (SSLSocket tls = (SSLSocket) client.getSocketFactory().createSocket(plain, "127.0.0.1", origin.getAddress().getPort(), true)) {
                        tls.startHandshake();
                        final X509Certificate shown = (X509Certificate) tls.getSession().getPeerCertificates()[0];
                        assertEquals("CN=127.0.0.1", shown.getSubjectX500Principal().getName());
                        shown.verify(chain[1].getPublicKey());
                        tls.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: " + target + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        final String answer = ProxyFixture.readAll(tls.getInputStream());
                        assertEquals(200, status(answer), answer);
                        assertTrue(body(answer).contains("secret page " + path + " false"), answer);
                    }
                }
                assertTrue(new File(ProxyFixture.archive, "127.0.0.1/https,_," + origin.getAddress().getPort() + path).isFile());
            }
        } finally {
            origin.stop(0);
        }
        assertTrue(new File(Config2.instance.reportDir, "config/certificate/MM3-WebAssistant.cer").isFile());
    }

    @Test
    void certificatesPerHostAreIssuedByTheAuthorityCreatedOnce() throws Exception {
        final PortMap keys = new PortMap();
        final File cer = new File(Config2.instance.reportDir, "config/certificate/MM3-WebAssistant.cer");
        final byte[] ca = Files.readAllBytes(cer.toPath());
        final X509Certificate[] one = keys.getCertificateChain("www.example.org");
        final X509Certificate[] two = keys.getCertificateChain("other.example.org");
        assertArrayEquals(ca, one[1].getEncoded());
        assertEquals(one[1].getSubjectX500Principal(), one[0].getIssuerX500Principal());
        one[0].verify(one[1].getPublicKey());
        two[0].verify(one[1].getPublicKey());
        assertEquals("CN=www.example.org", one[0].getSubjectX500Principal().getName());
        assertEquals(List.of(2, "www.example.org"), one[0].getSubjectAlternativeNames().iterator().next());
        assertEquals("CN=other.example.org", two[0].getSubjectX500Principal().getName());
        assertEquals(-1, one[0].getBasicConstraints());
        // the tunnel's port picks the host; without one the name asked for, else localhost
        PortMap.ports.put(4711, "www.example.org:8443");
        final Socket fromTunnel = new Socket() {
            @Override
            public int getPort() {
                return 4711;
            }
        };
        assertEquals("www.example.org", keys.chooseServerAlias("RSA", null, fromTunnel));
        assertEquals("localhost", keys.chooseServerAlias("RSA", null, fromTunnel));
        assertArrayEquals(ca, Files.readAllBytes(cer.toPath()));
    }

    /**
     * An upstream proxy stand-in: mode 0 lets everything pass, 1 wants Basic "u:p", 2 NTLM for
     * User/Password in Domain; its 407 carries a body, as real proxies send. It answers requests
     * itself ("via proxy" and the URL) and tunnels CONNECT to the target.
     */
    static int upstream(final int mode) throws Exception {
        final ServerSocket server = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                final Socket s = server.accept();
                daemon(() -> serveUpstream(s, mode));
            }
        });
        return server.getLocalPort();
    }

    static void serveUpstream(final Socket s, final int mode) throws Exception {
        final InputStream in = s.getInputStream();
        final OutputStream out = s.getOutputStream();
        while (true) {
            final LineReader reader = new LineReader(in);
            final String line = reader.readLine();
            final HttpRequest request = new HttpRequest();
            for (String h; (h = reader.readLine()) != null;) {
                request.parseHeaderLine(h);
            }
            final String target = line.split(" ")[1];
            boolean ok = mode == 0;
            String challenge = null;
            for (HttpHeader h : request.getHeaders("Proxy-Authorization")) {
                final String v = h.getValueText();
                if (mode == 1 && v.equals("Basic " + Base64.getEncoder().encodeToString("u:p".getBytes(StandardCharsets.US_ASCII)))) {
                    ok = true;
                } else if (mode == 2 && v.startsWith("NTLM ")) {
                    final byte[] m = Base64.getDecoder().decode(v.substring(5));
                    if (m[8] == 1) {
                        challenge = "NTLM " + Base64.getEncoder().encodeToString(SPEC_CHALLENGE);
                    } else {
                        ok = ntlmValid(m);
                    }
                }
            }
            if (!ok) {
                final String auth = challenge != null ? challenge : mode == 1 ? "Basic realm=\"up\"" : "NTLM";
                out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: " + auth
                        + "\r\nContent-Length: 24\r\n\r\n<html>Proxy login</html>").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                if (challenge == null) {
                    s.close();
                    return;
                }
                continue;
            }
            if (line.startsWith("CONNECT")) {
                final String[] hp = target.split(":");
                final Socket next = new Socket(hp[0], Integer.parseInt(hp[1]));
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> next.getInputStream().transferTo(out));
                in.transferTo(next.getOutputStream());
                return;
            }
            final byte[] b = ("via proxy " + target).getBytes(StandardCharsets.US_ASCII);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(b);
            out.flush();
        }
    }

    /** Checks the NTLMv2 response of an AUTHENTICATE_MESSAGE against the password "Password". */
    static boolean ntlmValid(final byte[] m) {
        final byte[] nt = PacketBase.readBlock(m, 20);
        final String domain = new String(PacketBase.readBlock(m, 28), StandardCharsets.UTF_16LE);
        final String user = new String(PacketBase.readBlock(m, 36), StandardCharsets.UTF_16LE);
        final HmacMd5 mac = new HmacMd5(NtlmUser.computeNtowfv2(domain, user, "Password"));
        mac.update(Arrays.copyOfRange(SPEC_CHALLENGE, 24, 32));
        mac.update(nt, 16, nt.length - 16);
        return "User".equals(user) && Arrays.equals(mac.digest(), Arrays.copyOf(nt, 16));
    }

    @Test
    void upstreamProxyWithNtlmAndBasicAndTheirRefusal() throws Exception {
        final int ntlm = upstream(2);
        final Profile s = ProxyFixture.surf;
        s.setEndpoint(0, true, "127.0.0.1", ntlm, false, null, null, true, "User", "Password", "Domain", "WS");
        String answer = get("http://site.invalid/page.txt");
        assertEquals(200, status(answer), answer);
        assertEquals("via proxy http://site.invalid/page.txt", body(answer));
        s.setEndpoint(0, true, "127.0.0.1", ntlm, false, null, null, true, "User", "Wrong", "Domain", "WS");
        answer = get("http://site.invalid/other.txt");
        assertEquals(407, status(answer), answer);
        s.setEndpoint(0, true, "127.0.0.1", upstream(1), true, "u", "p", false, null, null, null, null);
        assertEquals("via proxy http://site.invalid/basic.txt", body(get("http://site.invalid/basic.txt")));
        // CONNECT goes through the HTTPS proxy with NTLM
        s.setEndpoint(1, true, "127.0.0.1", ntlm, false, null, null, true, "User", "Password", "Domain", "WS");
        final StringBuilder head = new StringBuilder();
        try (Socket t = connect("127.0.0.1:" + echoPort, head)) {
            assertTrue(head.toString().startsWith("HTTP/1.1 200"), head.toString());
            t.getOutputStream().write("through".getBytes(StandardCharsets.US_ASCII));
            assertEquals("through", new String(t.getInputStream().readNBytes(7), StandardCharsets.US_ASCII));
        }
    }

    /** A CONNECT the upstream proxy refuses with 407 gives the proxy's 407 reply, not a TLS error. */
    @Test
    void refusedTunnelGivesTheUpstreamProxyReply() throws Exception {
        if (SslConnection.sslSocketFactory == null) {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            SslConnection.sslSocketFactory = context.getSocketFactory();
        }
        final ProxyTunnelConnection tunnel = new ProxyTunnelConnection();
        final HttpResponse r = tunnel.execute(new ProxyEndpoint("127.0.0.1", upstream(1)), new HttpRequest(1, new Url("https://127.0.0.1:9/")), new Profile());
        assertEquals(407, r.statusCode);
        assertEquals("<html>Proxy login</html>", new String(tunnel.responseBody, StandardCharsets.ISO_8859_1));
    }

    @Test
    void ntlmMessagesFollowTheSpecificationExample() throws Exception {
        // MS-NLMP 4.2.4: User "User", domain "Domain", password "Password", client challenge aa..
        final byte[] client = HexFormat.of().parseHex("aaaaaaaaaaaaaaaa");
        final NtlmChallengeMessage challenge = new NtlmChallengeMessage(SPEC_CHALLENGE);
        assertEquals("0123456789abcdef", HexFormat.of().formatHex(challenge.challenge));
        assertEquals("Server", challenge.targetName);
        assertEquals(0xe28a8233, challenge.flags);
        final byte[] key = NtlmUser.computeNtowfv2("Domain", "User", "Password");
        assertEquals("0c868a403bfd7a93a3001ef22ef02e3f", HexFormat.of().formatHex(key));
        assertEquals("86c35097ac9cec102554764a57cccc19aaaaaaaaaaaaaaaa",
                HexFormat.of().formatHex(NtlmUser.computeLmv2Response("Domain", "User", "Password", challenge.challenge, client)));
        final NtlmResponseBuilder answer = new NtlmResponseBuilder(challenge, "Password", "COMPUTER", "User", "Domain");
        answer.clientChallenge = client;
        answer.timestamp = 0;
        final byte[] m = answer.toBytes();
        assertEquals(3, PacketBase.readIntLE(m, 8));
        assertEquals("68cd0ab851e51c96aabc927bebef6a1c", HexFormat.of().formatHex(Arrays.copyOf(PacketBase.readBlock(m, 20), 16)));
        assertEquals("User", new String(PacketBase.readBlock(m, 36), StandardCharsets.UTF_16LE));
        assertEquals("Domain", new String(PacketBase.readBlock(m, 28), StandardCharsets.UTF_16LE));
        assertEquals("COMPUTER", new String(PacketBase.readBlock(m, 44), StandardCharsets.UTF_16LE));
        final byte[] type1 = new NtlmType1Message(0xa0088207, "ws", "dom").toBytes();
        assertEquals("4e544c4d5353500001000000078208a0", HexFormat.of().formatHex(Arrays.copyOf(type1, 16)));
        assertEquals("DOM", new String(PacketBase.readBlock(type1, 16), StandardCharsets.US_ASCII));
        assertEquals("WS", new String(PacketBase.readBlock(type1, 24), StandardCharsets.US_ASCII));
    }

    @Test
    void proxyScriptPicksDirectOrProxyAndABrokenScriptGivesNone() throws Exception {
        final int open = upstream(0);
        final File pac = new File(tmp, "proxy.pac");
        Files.writeString(pac.toPath(), "function FindProxyForURL(url, host) { if (dnsDomainIs(host, '.proxied.invalid') && myIpAddress() == '"
                + Config2.instance.localAddress + "') return 'PROXY 127.0.0.1:" + open + "'; return 'DIRECT'; }");
        final Profile s = ProxyFixture.surf;
        s.pacUrl = "file://" + pac.getPath();
        s.pacScript = null;
        final ProxyScriptEvaluator script = s.compilePac();
        assertNotNull(script);
        assertNull(script.findProxy(new Url("http://a.example/page.html")));
        final ProxyEndpoint proxy = script.findProxy(new Url("http://www.proxied.invalid/page.html"));
        assertEquals("127.0.0.1", proxy.host);
        assertEquals(open, proxy.port);
        // through the running proxy
        s.forceReload = true;
        assertEquals("via proxy http://www.proxied.invalid/x.txt", body(get("http://www.proxied.invalid/x.txt")));
        assertTrue(body(get(ProxyFixture.web("/direct.html"))).contains("page /direct.html"));
        s.pacScript = "function FindProxyForURL(url, host) { return 'PROXY 127.0.0.1:3128; DIRECT'; }";
        final ProxyEndpoint first = s.compilePac().findProxy(new Url("http://a.example/"));
        assertNotNull(first);
        assertEquals(3128, first.port);
        s.pacScript = "function FindProxyForURL(url, host) { return ";
        assertNull(s.compilePac());
        s.pacScript = null;
    }

    @Test
    void ftpFilesAndDirectoriesThroughTheProxy() throws Exception {
        final File home = new File(tmp, "ftp");
        new File(home, "sub").mkdirs();
        Files.writeString(new File(home, "readme.txt").toPath(), "ftp text");
        final FtpServerFactory factory = new FtpServerFactory();
        final ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        final BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(home.getPath());
        factory.getUserManager().save(anonymous);
        // broken.txt is sent in part, then the transfer is aborted with 426; busy.txt is refused with 450
        factory.getFtplets().put("broken", new DefaultFtplet() {
            @Override
            public FtpletResult onDownloadStart(final FtpSession session, final FtpRequest request) throws IOException {
                if (!request.getArgument().endsWith("broken.txt") && !request.getArgument().endsWith("busy.txt")) {
                    return FtpletResult.DEFAULT;
                }
                try {
                    if (request.getArgument().endsWith("busy.txt")) {
                        session.write(new DefaultFtpReply(450, "File busy"));
                        return FtpletResult.SKIP;
                    }
                    session.write(new DefaultFtpReply(150, "Opening"));
                    session.getDataConnection().openConnection().transferToClient(session, "partial");
                    session.getDataConnection().closeDataConnection();
                    session.write(new DefaultFtpReply(426, "Connection closed; transfer aborted"));
                } catch (final Exception e) {
                    throw new IOException(e);
                }
                return FtpletResult.SKIP;
            }
        });
        final FtpServer server = factory.createServer();
        server.start();
        try {
            final String base = "ftp://127.0.0.1:" + factory.getListener("default").getPort() + "/";
            final String file = get(base + "readme.txt");
            assertEquals(200, status(file), file);
            assertEquals("ftp text", body(file));
            final String listing = get(base);
            assertEquals(200, status(listing), listing);
            assertTrue(listing.contains(">sub") && listing.contains("href='readme.txt'"), listing);
            // a download broken off with 426 is not kept as a complete copy
            Files.writeString(new File(home, "broken.txt").toPath(), "partial and the rest");
            get(base + "broken.txt");
            assertFalse(ProxyFixture.cached(base + "broken.txt").isFile());
            Files.writeString(new File(home, "busy.txt").toPath(), "busy");
            get(base + "busy.txt");
            assertFalse(ProxyFixture.cached(base + "busy.txt").isFile());
            // the mirror tool fetches a file of the server into the cache archive
            Files.writeString(new File(home, "sub/mirrored.txt").toPath(), "mirrored text");
            final MirrorConfig set = new MirrorConfig();
            set.name = set.reportName = "ftp";
            set.profileName = ProxyFixture.surf.name;
            set.urls = new String[] {base + "sub/mirrored.txt"};
            Config2.instance.baseDir = tmp;
            new ExportSource(null).save(set);
            final Arguments args = new Arguments();
            args.setParam("select", "ftp");
            args.setParam("start", "");
            final MirrorPanel[] panel = new MirrorPanel[1];
            javax.swing.SwingUtilities.invokeAndWait(() -> panel[0] = new MirrorPanel(new AppWindow() {}, args));
            final File stored = ProxyFixture.cached(base + "sub/mirrored.txt");
            assertTrue(ProxyFixture.waitFor(() -> !panel[0].currentEntry.locked && stored.isFile()));
            assertTrue(Files.readString(stored.toPath(), StandardCharsets.ISO_8859_1).startsWith("mirrored text200\n"));
        } finally {
            server.stop();
            for (final java.awt.Window w : java.awt.Window.getWindows()) {
                w.dispose();
            }
        }
    }

    @Test
    void ftpListingLinesOfUnixAndWindowsServers() {
        NamedItem item = ListingParser.parseEntry(2, "-rw-r--r--   1 user group  1234 Jan 05  2020 a b.txt");
        assertEquals("a b.txt", item.name);
        assertEquals(1234, item.position);
        assertEquals("Jan 05 2020", item.label);
        item = ListingParser.parseEntry(2, "drwxr-xr-x 2 user group 4096 Mar 3 10:15 docs");
        assertTrue(item.marked);
        assertEquals("docs", item.name);
        item = ListingParser.parseEntry(2, "lrwxrwxrwx 1 user group 7 Mar 3 10:15 latest link -> v1.2");
        assertEquals("latest link", item.name);
        assertEquals("v1.2", ((AliasedItem) item).target);
        assertEquals(-1, item.position);
        item = ListingParser.parseEntry(3, "01-31-20  02:15PM       <DIR>          sub");
        assertTrue(item.marked);
        assertEquals("sub", item.name);
        item = ListingParser.parseEntry(3, "01-31-20  02:15PM                 1234 f.txt");
        assertEquals("f.txt", item.name);
        assertEquals(1234, item.position);
        assertEquals("01-31-20 02:15PM", item.label);
    }
}
