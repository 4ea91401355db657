package de.mm3;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import de.mm3.webassistant.gui.MacOS;
import de.mm3.webassistant.gui.TrayMenuMac;

import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.Security;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.UIManager;

import unnamed.Arguments;
import unnamed.CommandLineArguments;
import unnamed.Config2;
import unnamed.HelpText;
import unnamed.AppIcons;
import unnamed.Launcher;
import unnamed.LegacyImporter;
import unnamed.OptionStore;
import unnamed.Platform;
import unnamed.AppWindow;
import unnamed.MainWindow;
import unnamed.PageNavigator;
import unnamed.TextLoader;
import unnamed.Messages;

/**
 * Entry point of the Proxy Offline Browser.
 */
public class ProxyOfflineBrowser {

  public static void main(final String[] args) {
    new ProxyOfflineBrowser(args);
  }

  /**
   *  Starts the Proxy Offline Browser using the given command line arguments.
   */
  public ProxyOfflineBrowser(final String[] args) {
    // The version and help options both print and exit with status 130 before any window opens or
    // any setting is touched.
    Arguments arg;
    Launcher na;
    AppWindow aa;
    arg = new CommandLineArguments(args);
    if (arg.hasOption("version")) {
      System.out.println("MM3-WebAssistant - Proxy Offline Browser - 2019/460");
      System.exit(130);
    }
    else {
      if (arg.hasOption("h") || arg.hasOption("?") || arg.hasOption("help")) {
        System.out.println("java -jar MM3-WebAssistant.jar [options]\r\n");
        System.out.println(HelpText.get(false));
        boolean b = false;
        // Reading a system property can throw a SecurityException; if it does, the English links
        // are used.
        try {
          b = "de".equals(System.getProperty("user.language"));
        }
        catch (Exception thr) {
        }
        System.out.println(new StringBuilder("\r\n\r\nURL: http://www.product.example/")
            .append(b ? "de" : "info").append("\r\nURL: http://www.vendor.example/")
            .append(b ? "de" : "com").toString());
        System.exit(130);
      }
    }
    if (!arg.hasOption("path")) {
      // Defaults to the directory holding the application, with a trailing separator.
      arg.setOption("path", resolveAppPath());
    }
    // Set before any cipher is used, because the JCE reads this security property only once.
    Security.setProperty("crypto.policy", "unlimited");
    na = new Launcher();
    // Collects "os: version patch: country language: vm: vendor: javaversion: ", for example
    // "Linux: 5.4: DE de: OpenJDK: Oracle: 11.0.2: ". A field that throws is replaced by a
    // placeholder such as "os".
    final StringBuilder sb = new StringBuilder(100);
    try {
      final Properties props = System.getProperties();
      if (props != null) {
        try {
          String osString = (String) props.get("os.name");
          // A blank OS name falls back to the architecture.
          if ((osString == null) || (osString.trim().length() == 0)) {
            osString = (String) props.get("os.arch");
          }
          if (osString != null) {
            sb.append(osString.trim());
          }
        }
        catch (Throwable thr32) {
          sb.append("os");
        }
        sb.append(": ");
        try {
          final String osString = (String) props.get("os.version");
          if (osString != null) {
            sb.append(osString.trim());
          }
        }
        catch (Throwable thr32) {
          sb.append("version");
        }
        try {
          final String osString = (String) props.get("sun.os.patch.level");
          if (osString != null) {
            sb.append(' ');
            sb.append(osString.trim());
          }
        }
        catch (Throwable thr32) {
        }
        sb.append(": ");
        // user
        try {
          final String osString = (String) props.get("user.country");
          if (osString != null) {
            sb.append(osString.trim());
          }
        }
        catch (Throwable thr33) {
        }
        try {
          final String osString = (String) props.get("user.language");
          if (osString != null) {
            sb.append(' ');
            sb.append(osString.trim());
          }
        }
        catch (Throwable thr33) {
        }
        sb.append(": ");
        // vm
        try {
          final String osString = (String) props.get("java.vm.name");
          if (osString != null) {
            sb.append(osString.trim());
          }
        }
        catch (Throwable thr32) {
          sb.append("vm");
        }
        sb.append(": ");
        try {
          String osString = (String) props.get("java.vm.vendor");
          // A blank VM vendor falls back to the runtime vendor.
          if ((osString == null) || (osString.trim().length() == 0)) {
            osString = (String) props.get("java.vendor");
          }
          if (osString != null) {
            sb.append(osString.trim());
          }
        }
        catch (Throwable thr32) {
          sb.append("vendor");
        }
        sb.append(": ");
        try {
          final String osString = (String) props.get("java.version");
          if (osString != null) {
            sb.append(osString.trim());
          }
        }
        catch (Throwable thr32) {
          sb.append("version");
        }
        sb.append(": ");
      }
    }
    catch (Throwable thr32) {
    }
    // The splash appears first so that every following tick() shows progress.
    aa = new MainWindow();
    ((Window) aa).setVisible(true);
    // Must be assigned before the texts load, since Texts.config is taken from na.context.
    na.context = Config2.instance;
    aa.tick();
    try {
      String[][] strs;
      Config2 config;
      // Without the "/txt" resource no UI text exists, so any failure here ends the program with a
      // message in German or English.
      strs = TextLoader.load(na.getClass().getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
      config = na.context;
      Messages.texts = strs;
      Messages.config = config;
      aa.tick();
      new AppIcons();
      aa.tick();
      try {
        ((Window) aa).getOwner().setIconImages(AppIcons.iconImages);
      }
      catch (Exception thr2) {
      }
    }
    catch (Exception thr) {
      boolean b = false;
      try {
        b = "de".equals(System.getProperty("user.language"));
      }
      catch (Exception thr1) {
      }
      if (b) {
        System.out
            .println(
                "Die Texte fuer den MM3-WebAssistant sind nicht mehr benutzbar.\n"
                    + "Bitte laden Sie den MM3-WebAssistant erneut vom Internet (Download).\n"
                    + "\nhttp://www.product-home.example/de\n");
      }
      else {
        System.out
            .println("HTML-Pages of the MM3-WebAssistant aren't available.\n"
                + "Please download the MM3-WebAssistant from the Internet.\n"
                + "\nhttp://www.product-home.example/com\n");
      }
      System.exit(130);
    }
    // keepAlive2 also keeps the tray icon off and skips the Mac menu changes and the Plastic look
    // and feel.
    if (!na.context.keepAlive2) {
      Toolkit.getDefaultToolkit().setDynamicLayout(true);
    }
    // Set Look&Feel
    try {
      if (Platform.isMac) {
        try {
          // Register dock menu
          TrayMenuMac.getInstance();
          na.context.showTrayIcon = !na.context.keepAlive2;
        }
        catch (Throwable thr0) {
        }
        try {
          // On Mac, scripting is flagged only when javax.script can be loaded; other platforms
          // assume it.
          Class.forName("javax.script.ScriptEngine");
          na.context.supportsScripting = true;
        }
        catch (Throwable thr1) {
        }
        try {
          if (!na.context.keepAlive2) {
            MacOS.mac();
          }
        }
        catch (Throwable thr2) {
        }
      }
      else {
        na.context.showTrayIcon = true;
        na.context.supportsScripting = true;
        if (Platform.isWindows) {
          na.context.showTrayIcon = true;
        }
        if (na.context.keepAlive2) {
          na.context.showTrayIcon = false;
        }
        else {
          // A failure here is swallowed by the outer catch, and the default look and feel stays.
          UIManager.setLookAndFeel(new PlasticLookAndFeel());
        }
      }
    }
    catch (Throwable thr4) {
    }
    try {
      String strRef;
      int len;
      int ch;
      strRef = arg.getOption("path", null);
      // Removed so the options later handed to loadFromArguments no longer contain it.
      arg.removeOption("path");
      try {
        // The path from a jar URL may still be percent-encoded, e.g. "My%20Apps/". The decoded
        // form "My Apps/" is used only if it exists and the raw one does not.
        if (!new File(strRef).exists()) {
          final String decoded = URLDecoder.decode(strRef, "UTF-8");
          if (new File(decoded).exists()) {
            strRef = decoded;
          }
        }
      }
      catch (Exception thr) {
      }
      // An empty path makes charAt throw, which ends startup through the outer catch.
      len = strRef.length();
      ch = strRef.charAt(len - 1);
      // Guarantees a trailing separator, e.g. "/opt/app" becomes "/opt/app/".
      if ((ch != '/') && (ch != '\\')
          && (ch != File.separatorChar)) {
        strRef = new StringBuilder(len + 1).append(strRef)
            .append(File.separatorChar).toString();
      }
      na.context.cacheFile = new File(strRef);
      // A missing or blank workdir, or one that cannot be canonicalized, falls back to the
      // application directory.
      if (((strRef = arg.getOption("workdir", null)) == null)
          || (strRef = strRef.trim()).isEmpty()) {
        na.context.reportDir = na.context.cacheFile.getAbsoluteFile();
      }
      else {
        arg.removeOption("workdir");
        try {
          na.context.reportDir = new File(strRef).getCanonicalFile()
              .getAbsoluteFile();
        }
        catch (IOException thr) {
          na.context.reportDir = na.context.cacheFile.getAbsoluteFile();
        }
      }
      // The archive always lives under reportDir as "CacheArchive/".
      na.context.baseDir = new File(na.context.reportDir,
          new StringBuilder("CacheArchive")
              .append(File.separatorChar).toString());
      aa.tick();
      na.extractConfigZip();
      {
        // detect a case-sensitive file system
        boolean b;
        try {
          final File f5;
          // Creates "surfSet" and compares it with "surfset". On a case-insensitive file system
          // both resolve to the same canonical path, so enabled becomes false.
          f5 = new File(na.context.reportDir, "config/surfSet/");
          f5.mkdirs();
          final File f6 = new File(na.context.reportDir,
              "config/surfset/");
          b = !f5.getCanonicalPath().equals(f6.getCanonicalPath());
          // The other spelling is created and removed again to check that it really can exist
          // alongside the first. Any exception counts as not case-sensitive.
          if (b) {
            try {
              if (f6.exists()) {
                b = Arrays.asList(f6.getParentFile().list()).contains("surfset");
              }
              else if (f6.mkdirs()) {
                try {
                  f6.delete();
                }
                catch (Exception thr11) {
                }
              }
              else {
                b = false;
              }
            }
            catch (Exception thr11) {
              b = false;
            }
          }
        }
        catch (Exception thr11) {
          b = false;
        }
        na.context.enabled = b;
      }
      aa.tick();
      {
        final OptionStore store = new OptionStore();
        int version;
        // loadVersion returns -1 when nothing loads. If only the older ".dat" file loads, it is
        // saved in the new format and deleted, and version then holds that file's result.
        if ((version = store.loadVersion(OptionStore.configDir, "MM3-WebAssistant.option",
            "MM3-WebAssistant Option ", 6, na.context)) == -1
            && (version = store.loadVersion(OptionStore.configDir,
                "MM3-WebAssistant.dat", "MM3-WebAssistant Dat", 5, null)) != -1) {
          store.save(na.context);
          new File(OptionStore.configDir, "MM3-WebAssistant.dat").delete();
        }
        aa.tick();
        // Also runs when neither file loaded (version -1), as long as a legacy file was found.
        if ((version < 5) && (store.legacyFile != null)) {
          // convert legacy file
          new LegacyImporter().importFile(store.legacyFile);
        }
        aa.tick();
        String str3;
        if ((str3 = arg.getOption("resource", null)) != null) {
          arg.removeOption("resource");
          store.loadResource(str3, na.context);
        }
        aa.tick();
        // Command-line options override stored ones only for non-interactive runs.
        if (!arg.isInteractive()) {
          store.loadFromArguments(arg, na.context);
        }
      }
      aa.tick();
      na.loadProfilesFile();
      na.loadSurfSets(aa, arg);
      aa.tick();
      try {
        // Successful DNS lookups are kept for the life of the JVM (-1), and failed ones are never
        // cached (0). This must happen before the first lookup.
        System.setProperty("networkaddress.cache.ttl", "-1");
        System.setProperty("sun.net.inetaddr.ttl", "-1");
        System.setProperty("networkaddress.cache.negative.ttl", "0");
        System.setProperty("sun.net.inetaddr.negative.ttl", "0");
      }
      catch (Exception err) {
      }
      if (Platform.debug) {
        aa.dump();
      }
      new PageNavigator(aa, arg);
    }
    catch (Exception thr5) {
      // Any failure during setup is reported and ends the program.
      thr5.printStackTrace();
      System.exit(130);
      return;
    }
  }
  
  /**
   * Finds the location of the application jar/class file
   * @return location of the application jar/class file including the trailing file separator
   */
  private String resolveAppPath() {
    File file;
    String path;
    URL url;

    // start with working directory
    path = (file = new File("")).getAbsolutePath();
    try {
      path = file.getCanonicalPath();
    } catch (Exception ex) {
      // going with absolute path
    }
    // get URL to self
    final String appClass = "/de/mm3/ProxyOfflineBrowser.class";
    if ((url = getClass().getResource(appClass)) != null
        && "jar".equals(url.getProtocol())) {
      int end;
      int slash;
      // strip the class entry from the jar URL
      if ((path = url.getPath()).endsWith("!".concat(appClass))
          && (end = path.length() - (1 + appClass.length())) > 0
          && (slash = path.lastIndexOf('/', end)) > 0) {
        path = path.substring(0, slash + 1);
      }
      try {
        // If this parse fails, url stays the jar URL and the check below does not match.
        url = new URL(path);
      }
      catch (Exception err) {
      }
      // Applies only when the path still ends with the class entry; the entry is cut off, leaving
      // its directory.
      if ("file".equals(url.getProtocol()) && (path = url.getPath()).endsWith(appClass)) {
        // URL points to the correct class, so determine the directory
        path = path.substring(0, path.length() - appClass.length());
      }
    }
    try {
      // The canonical form falls back to the absolute form; percent escapes from the URL remain in
      // the result.
      path = new File(path).getCanonicalPath();
    }
    catch (Exception err) {
      path = new File(path).getAbsolutePath();
    }
    final int length = path.length();
    final char ch = path.charAt(length - 1);
    if ((ch != '/') && (ch != '\\') && (ch != File.separatorChar)) {
      path = new StringBuilder(length + 1).append(path).append(File.separatorChar).toString();
    }
    return path;
  }
  
}
