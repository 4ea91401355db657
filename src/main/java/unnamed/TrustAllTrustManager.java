package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Server chains are checked against the platform's default trust store.
 */
final class TrustAllTrustManager implements X509TrustManager
{
	// checks the server chain with the platform's default trust manager and remembers it
	public final void checkServerTrusted(X509Certificate[] certificates, String authType) {
		try {
			platformTrustManager().checkServerTrusted(certificates, authType);
		} catch (Throwable thrown) {
			// A rejected chain reaches the TLS layer as the original exception, and chain keeps
			// its earlier value.
			throw rethrowUnchecked(thrown);
		}
		this.chain = certificates;
	}
	
	/**
	 * The platform manager is built once, on first use. Synchronizing keeps concurrent handshakes
	 * from building it twice.
	 */
	private synchronized X509TrustManager platformTrustManager() throws GeneralSecurityException
	{
		if (this.platformManager == null) {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Passing a null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					this.platformManager = (X509TrustManager) manager;
					break;
				}
			}
			if (this.platformManager == null) {
				// Failing here rejects every server chain instead of accepting it unchecked.
				throw new CertificateException("No default X509TrustManager available");
			}
		}
		return this.platformManager;
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	public final void checkClientTrusted(X509Certificate[] certificates, String authType) {}
	
	public final X509Certificate[] getAcceptedIssuers()
	{
		// This returns the last server chain that passed, or null before any has passed.
		return this.chain;
	}
	
	private X509Certificate[] chain = null;
	
	private X509TrustManager platformManager = null;
}
