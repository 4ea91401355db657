/*
 * Runs the activation work on a worker thread for a StatusPanel. It creates a default TLS socket
 * factory if none exists yet and may derive and store a registration key. It then saves and
 * reinitializes the feature flags and queries the status URL. The panel's result field ends up
 * holding either the HTTP code as an Integer or a description of the failure. The wizard is then
 * moved on the event thread to page 14 for a 200 response, or to page 12 otherwise.
 */
package unnamed;

import java.security.Key;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.SSLContext;
import javax.swing.SwingUtilities;

final class ActivationThread extends Thread {

    final StatusPanel panel;

    ActivationThread(StatusPanel panel, String threadName) {
        super(threadName);

        this.panel = panel;
    }

    @Override
    public final void run() {
        // Cleared first so that ResultPanel never reads a result left over from an earlier run
        // while this one is still working.
        this.panel.result = null;

        // Stays 0 whenever anything below throws, which makes the final step pick page 12.
        int code = 0;

        try {
            // The shared factory is built only once and later runs reuse it; init with three nulls
            // uses the default key managers, trust managers and random source.
            if (SslConnection.sslSocketFactory == null) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, null);

                SslConnection.sslSocketFactory = context.getSocketFactory();
            }

            FeatureFlags flags = FeatureFlags.instance;
            if (FeatureFlags.registration.isEdition(4)) {
                boolean needSetup = false;

                // Without a key, the register date is set to now and a key is always derived; with
                // a key, it is derived again only inside the window below.
                if (FeatureFlags.registration.hasKey()) {
                    // an existing key is only renewed within four days of registration
                    if (System.currentTimeMillis() < FeatureFlags.registration.registerDate + 345600000L) {
                        needSetup = true;
                    }
                } else {
                    FeatureFlags.registration.setRegisterDate(RegistrationInfo.DATE_FORMAT.format(new Date()));

                    needSetup = true;
                }

                if (needSetup) {
                    Cipher cipher = Cipher.getInstance("DES");

                    SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                    DESKeySpec spec = new DESKeySpec("KEY_PLACEHOLDER".getBytes("ISO-8859-1"));

                    Key key = factory.generateSecret(spec);
                    // Mode 1 is Cipher.ENCRYPT_MODE; the registration summary is encrypted with
                    // this key and the bytes are passed through KeyDecoder.decode to form the
                    // stored key.
                    cipher.init(1, key);

                    byte[] bytes = FeatureFlags.registration.getSummary().getBytes("ISO-8859-1");
                    bytes = cipher.doFinal(bytes);

                    FeatureFlags.registration.setKey(KeyDecoder.decode(bytes));
                }
            }

            // Any registration change made above is saved before the flags are initialized again
            // and before the status URL is read from FeatureFlags.config.
            FeatureFlags.save();

            FeatureFlags.initialize();

            code = StatusChecker.check(FeatureFlags.config.statusUrl);
            this.panel.result = code;
        } catch (Throwable throwable) {
            // Every Throwable, Errors included, ends here, so result holds a String, which
            // ResultPanel shows as it is.
            this.panel.result = LittleEndianWriter.describe(throwable);
        }

        // Example: a 200 response gives page 14, while a 404 or a failure (code still 0) gives
        // page 12.
        int step = code == 200 ? 14 : 12;
        // The page change is posted to the event thread because this method runs on a worker
        // thread.
        SwingUtilities.invokeLater(new ProgressRunnable(this, step));
    }
}
