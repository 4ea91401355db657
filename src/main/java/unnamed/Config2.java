/*
 * Holds one process-wide instance of settings and runtime state, created in the static initializer
 * with its language taken from the user.language system property. collectFiles gathers the
 * distinct directories of every profile in the output list model. rebuildIndex merges those with
 * the previous roots and rebuilds two sorted maps keyed by a letters-and-digits form of each path:
 * one holding every root, and one holding only the roots that contain the search meta file.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Config2 extends ProxySettings {

    public static final Config2 instance;
    public TransferTracker rules;
    public ListenerThread auth;
    public SslListenerThread cookies;
    public ProfileListModel output;
    public File baseDir;
    public File reportDir;
    public File cacheFile;
    public boolean running;
    public boolean strict;
    public boolean verbose;
    public boolean printStack;
    public boolean keepAlive2;
    public boolean enabled;
    public Map mirrorsByKey;
    public Map searchIndex;
    public File[] roots;
    public Profile host2;

    private Config2() {
        this.rules = new TransferTracker();
        this.output = new ProfileListModel();
        this.enabled = true;
    }

    /**
     * Walks the profiles and their directory arrays from the end; the HashSet drops duplicates, so
     * the array order follows the set, not the profiles. Profiles with a null or empty directory
     * array add nothing.
     */
    public final File[] collectFiles() {
        int index;
        Set<File> unique = new HashSet<File>();
        int s = this.output.getSize();
        while (s-- > 0) {
            Profile profile = this.output.getProfile(s);
            if (profile.directories == null || (index = profile.directories.length) <= 0) continue;
            while (index-- > 0) {
                unique.add(profile.directories[index]);
            }
        }
        File[] result = new File[unique.size()];
        unique.toArray(result);
        return result;
    }

    public final void rebuildIndex() {
        int i;
        int index;
        // Earlier roots are merged back in, so a directory no longer named by any profile stays in
        // the index.
        Set<File> unique = new HashSet<File>(Arrays.asList(this.collectFiles()));
        if (this.roots != null && (index = this.roots.length) > 0) {
            while (index-- > 0) {
                unique.add(this.roots[index]);
            }
        }
        this.roots = new File[unique.size()];
        // Both maps are replaced with new objects rather than cleared, so code still holding the
        // old maps keeps seeing the old contents.
        this.mirrorsByKey = new TreeMap();
        this.searchIndex = new TreeMap();
        index = 0;
        for (File root : unique) {
            this.roots[index++] = root;
            String path = root.toString();
            i = path.length();
            // the key keeps only the ASCII letters and digits of the path
            StringBuilder sb = new StringBuilder(i);
            int j = 0;
            while (j < i) {
                char ch;
                // For example, a root whose path is C:\Web\site-1 gets the key CWebsite1; two
                // paths that differ only in other characters share a key, and the one visited
                // later in set order wins.
                if ((ch = path.charAt(j++)) > 'z' || ch < 'a' && (ch < 'A' || ch > 'Z') && (ch > '9' || ch < '0')) continue;
                sb.append(ch);
            }
            String key = sb.toString();
            this.mirrorsByKey.put(key, root);
            // Only roots holding the search meta file under mm3tools also enter searchIndex, under
            // the same key.
            if (!new File(root, "mm3tools/www.de/WebAssistant/search/meta.txt").isFile()) continue;
            this.searchIndex.put(key, root);
        }
    }

    static {
        instance = new Config2();
        Config2.instance.setLanguage(Config2.languageIndexFor(System.getProperty("user.language")));
    }
}
