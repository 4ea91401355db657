package unnamed;

import de.mm3.ProxyOfflineBrowser;

/**
 * Child program of StartupTest: runs the start as main does, prints the state it left and ends.
 */
public final class StartProbe {

    public static void main(final String[] args) {
        new ProxyOfflineBrowser(args);
        final Config2 c = Config2.instance;
        final StringBuilder sets = new StringBuilder();
        for (final String name : c.output.getProfileNames()) {
            sets.append(sets.length() == 0 ? "" : ",").append(name);
        }
        System.out.println("cacheFile=" + c.cacheFile);
        System.out.println("reportDir=" + c.reportDir);
        System.out.println("baseDir=" + c.baseDir);
        System.out.println("enabled=" + c.enabled);
        System.out.println("port=" + c.port);
        System.out.println("fontSize=" + c.fontSize);
        System.out.println("language=" + c.languageIndex);
        System.out.println("showRightLog=" + c.showRightLog);
        System.out.println("surfSets=" + sets);
        System.out.println("current=" + (c.host2 == null ? null : c.host2.name));
        System.out.println("text=" + Messages.get(1005));
        System.out.println("edition=" + FeatureFlags.version);
        System.out.println("limits=" + c.host2.socksMode + "," + c.host2.ttlPrimary + "," + c.host2.pacEnabled);
        System.exit(0);
    }
}
