/*
 * Worker that builds, lays out and packs the main frame and shows or hides it depending on
 * configuration flags; in report mode it also creates the report, mirror and update directories
 * under the report directory.
 */
package unnamed;

import java.io.File;

final class InitThread extends Thread {

    @Override
    public final void run() {
        MainFrame frame = MainFrame.getInstance();
        frame.initComponents();
        frame.layoutComponents();

        frame.frame.pack();

        Config2 app = Config2.instance;
        // Visible only when keepAlive2 is off and not all three of proxy, auth and cache are
        // enabled; for example, all three true keeps the frame hidden.
        frame.frame.setVisible(!app.keepAlive2 && (!app.proxyEnabled || !app.authEnabled || !app.cacheEnabled));
        frame.updateBrowserServerWindow();

        if (FeatureFlags.reportMode) {
            File base = Config2.instance.reportDir;

            File report = new File(base, "report/");
            report.mkdirs();

            File mirror = new File(report, "mirror/");
            mirror.mkdirs();
            File update = new File(report, "update/");
            update.mkdirs();

            ProxyLogger logger = ProxyLogger.instance;
        }
    }
}
