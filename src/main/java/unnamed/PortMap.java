package unnamed;

import java.io.File;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509KeyManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Key manager of the HTTPS listener. A tunnel from ProxyRequestThread records the host it is for
 * under the local port of its socket (ports); the listener then shows a certificate for that host
 * (else for the name the client asks for, else "localhost"), issued here and signed by the
 * program's own CA. The CA is created once in {@code <workdir>/config/certificate/} as
 * MM3-WebAssistant.cer (which the browser imports) and MM3-WebAssistant.key.
 */
public final class PortMap implements X509KeyManager {
    /** Local port of a tunnel socket to "host" or "host:port". */
    public static final Map<Integer, String> ports = new ConcurrentHashMap<Integer, String>();

    private static final String NAME = "MM3-WebAssistant";
    private static X509Certificate caCertificate;
    private static PrivateKey caKey;
    private static KeyPair hostKeys;
    private static final Map<String, X509Certificate> issued = new ConcurrentHashMap<String, X509Certificate>();

    public PortMap() {
        try {
            loadAuthority();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the CA from the certificate folder, creating it there first when missing.
     */
    static synchronized void loadAuthority() throws Exception {
        if (caCertificate != null) {
            return;
        }
        File dir = new File(Config2.instance.reportDir, "config/certificate/");
        File cer = new File(dir, NAME + ".cer");
        File key = new File(dir, NAME + ".key");
        if (cer.isFile() && key.isFile()) {
            caCertificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(cer.toPath()));
            caKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(key.toPath())));
        } else {
            KeyPair pair = newKeyPair();
            X500Name name = new X500Name("CN=" + NAME + " CA, O=" + NAME);
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
                    new Date(now + 10L * 365 * 86400000L), name, pair.getPublic());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            caCertificate = sign(builder, pair.getPrivate());
            caKey = pair.getPrivate();
            dir.mkdirs();
            Files.write(key.toPath(), caKey.getEncoded());
            Files.write(cer.toPath(), caCertificate.getEncoded());
        }
        hostKeys = newKeyPair();
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate sign(JcaX509v3CertificateBuilder builder, PrivateKey key) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
    }

    /**
     * The certificate for the host, issued on first use.
     */
    static X509Certificate certificateFor(String host) throws Exception {
        X509Certificate cert = issued.get(host);
        if (cert == null) {
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCertificate,
                    BigInteger.valueOf(now).shiftLeft(16).add(BigInteger.valueOf(host.hashCode() & 0xffff)), new Date(now - 86400000L),
                    new Date(now + 365L * 86400000L), new X500Name("CN=" + host), hostKeys.getPublic());
            boolean ip = !host.isEmpty() && (Character.isDigit(host.charAt(host.length() - 1)) || host.indexOf(':') >= 0);
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(ip ? GeneralName.iPAddress : GeneralName.dNSName, host)));
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
            cert = sign(builder, caKey);
            issued.put(host, cert);
        }
        return cert;
    }

    @Override
    public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        if (!"RSA".equals(keyType)) {
            return null;
        }
        String host = socket != null ? ports.remove(socket.getPort()) : null;
        if (host != null) {
            int colon = host.lastIndexOf(':');
            return colon > 0 && host.indexOf(':') == colon ? host.substring(0, colon) : host;
        }
        if (socket instanceof SSLSocket && ((SSLSocket) socket).getHandshakeSession() instanceof ExtendedSSLSession) {
            List<SNIServerName> names = ((ExtendedSSLSession) ((SSLSocket) socket).getHandshakeSession()).getRequestedServerNames();
            for (SNIServerName name : names) {
                if (name instanceof SNIHostName) {
                    return ((SNIHostName) name).getAsciiName();
                }
            }
        }
        return "localhost";
    }

    @Override
    public final X509Certificate[] getCertificateChain(String alias) {
        try {
            return new X509Certificate[] {certificateFor(alias), caCertificate};
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final PrivateKey getPrivateKey(String alias) {
        return hostKeys.getPrivate();
    }

    @Override
    public final String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public final String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public final String[] getClientAliases(String keyType, Principal[] issuers) {
        return null;
    }
}
