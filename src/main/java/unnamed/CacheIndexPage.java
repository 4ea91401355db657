/*
 * Builds an HTML status page, written to the given stream, from the settings stored in an archive
 * file, and then copies files from an update directory into a forward-cache directory. The
 * constructor writes an HTTP 200 header and the page head. It also resolves the profile, the cache
 * directory and the update directory from the archive's arguments, and fills the cache fields only
 * when all three pass the checks. writeIndex must be called after that. It walks each host
 * directory under the update directory, rebuilds each file's URL, lets FetchRequest choose the
 * cache target and copies the file there, then writes a form and the footer.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * HTML-Liste des Forward-Caches.
 */
public final class CacheIndexPage
{
  /**
   * Zeitformat.
   */
  private static final SimpleDateFormat FMT = new SimpleDateFormat("yy.MM.dd HH:mm:ss", Locale.ENGLISH);

  /**
   * URL-Maskierung. 
   */
  private UriEncoder escaper = new DefaultUriEncoder(); 
  
  /**
   * Cache-Dateiwalker.
   */
  private CacheTracker cache = new CacheTracker();

  /**
   * Update-Ziel des Surf-Sets.
   */
  private File updateDir;  
  
  /**
   * Surf-Set.
   */
  private Profile surf;
  
  /**
   * Liste der Cache-Verzeichnisse.
   */
  private File[] cacheDirs;
  
  /**
   * Cache-Mode.
   */
  private int mode = 1;
  
  /**
   * Regeln für Test auf Erneuerbarkeit.
   */
  private CodedEntry[][] grid;
  
  /**
   * Anpassung der Inhalte.
   */
  private AdvertisingRule[] entries;
  
  /**
   * Anpassung der Inhalte.
   */
  private ProxyRule[] extras;
  
  /**
   * Ausgabe-Strom.
   */
  private OutputStream out;
  
  /**
   * Zwischenspeicher für Dateiausgabe. 
   */
  private byte[] buffer = new byte[32000];
  
  /**
   * Konstruktor.
   * @param out Stream für Ausgabe
   * @param file Archiv-Datei
   */
  public CacheIndexPage(OutputStream out, File file)
  {
    // The stream is kept in a field because writeIndex, walk and writeString go on writing to it
    // after the constructor returns.
    this.out = out;
    String title = Messages.get(141);
    Config2 app = Config2.instance;
    StringBuilder bld = new StringBuilder(500);
    bld.append
    (
      "<!doctype html>\n" + 
      "<html><head><meta charset='utf-8'/>" + 
      "<meta name='viewport' content='width=device-width,initial-scale=1'/>\n" + 
      "<meta http-equiv='expires' content='0' />" + 
      "<meta http-equiv='cache-control' content='no-cache' />" + 
      "<meta http-equiv='pragma' content='no-cache' />\n" + 
      "<link href='/favicon.ico' rel='shortcut icon' />"
    );
    
    // The context link is built in its own builder and passed to appendHead as a finished string.
    StringBuilder ctx = new StringBuilder(100);
    ctx.append("<a href='");
    app.appendLocalUrl(ctx, LocalizedLabels.option, LocalizedLabels.urlHistory);
    ctx.append("'>").append(title).append("</a>");
    HtmlUtil.appendHead(bld, title, '6', null, ctx.toString(), "/");
    
    ArchiveScanner scan = new ArchiveScanner();
    // If the scan returns null, only a message is appended and cacheDirs stays null, so writeIndex
    // later writes just the form and the footer.
    if (scan.scan(file) == null) bld.append(Messages.get(82));
    else
    {
      String setName = scan.arguments.getString("surfSet", null);
      // The checks below treat a null surf as an unknown set name.
      surf = app.output.getProfile(app.output.indexOfName(setName));

      File dir = null;
      new ArchiveFiles();
      String cacheName = scan.arguments.getString("cacheArchiv", null);
      // Both archive names are resolved against the report directory; if an argument is missing,
      // dir or updateDir stays null.
      if (cacheName != null) dir = ArchiveFiles.resolve(app.reportDir, cacheName);
      String updateName = scan.arguments.getString("updateArchiv", null);
      if (updateName != null) updateDir = ArchiveFiles.resolve(app.reportDir, updateName);

      // The walk is enabled only when the profile is known, the cache directory exists and belongs
      // to that profile, and the update directory exists.
      if (surf == null ||
          dir == null || dir.isDirectory() == false || surf.containsDirectory(dir) == false ||
          updateDir == null || updateDir.isDirectory() == false)
      {
        bld.append(Messages.get(154)).append("<br />");
      }
      else
      {
        // The one resolved directory becomes the cache root list that is handed to every
        // FetchRequest.
        cacheDirs = new File[] {dir};
        grid = surf.ruleGroups;
        // mode stays 1 unless the profile has rule groups, in which case 2 is passed to
        // FetchRequest.
        if (grid != null) mode = 2;
        entries = surf.pacScripts;
        extras = surf.proxyRules;
      }
      
      // Three status lines follow, for the set, the cache directory and the update directory; each
      // shows the first failing case in the same order as the check above.
      bld.append("<b>").append(Messages.get(281)).append("</b> ");
      if (setName == null) bld.append(Messages.get(153));
      else
      if (surf == null) bld.append(setName).append(' ').append(Messages.get(152));
      else
        bld.append(setName);
      bld.append("<br /><b>").append(Messages.get(263)).append("</b> ");
      // Membership in the profile is only judged when the profile is known; a cache directory
      // under an unknown set is shown as is.
      if (cacheName == null) bld.append(Messages.get(153));
      else 
      if (dir == null) bld.append(cacheName).append(' ').append(Messages.get(152));
      else
      if (dir.isDirectory() == false) bld.append(dir).append(' ').append(Messages.get(151));
      else
      if (surf != null && surf.containsDirectory(dir) == false) bld.append(dir).append(' ').append(Messages.get(150));
      else
        bld.append(dir);

      bld.append("<br /><b>").append(Messages.get(261)).append("</b> ");
      if (updateName == null) bld.append(Messages.get(153));
      else 
      if (updateDir == null) bld.append(updateName).append(' ').append(Messages.get(152));
      else
      if (updateDir.isDirectory() == false) bld.append(updateDir).append(' ').append(Messages.get(151));
      else
        bld.append(updateDir);
    }
    bld.append("<br /><br />");
    try
    {
      // The header bytes go out before the page text, which writeString encodes as UTF-8; any
      // failure here is ignored and the page is simply cut short.
      HttpResponse rspn = new HttpResponse(200);
      rspn.setContentType("text/html", "UTF-8");
      rspn.setConnection("close");
      rspn.setHeader("Pragma", (Object)"no-cache");
      rspn.setHeader("Cache-Control", (Object)"no-cache");
      out.write(rspn.toBytes());
      writeString(bld.toString());
    }
    catch (Exception ex)
    { /**/ }
  }

  /**
   * Indexliste schreiben.
   */
  public final void writeIndex()
  {
    // cacheDirs is only set after the constructor's checks passed, so surf and updateDir are
    // non-null inside this block.
    if (cacheDirs != null)
    {
      // useSystemRules is forced on for every FetchRequest of the walk, and the old value is
      // restored after the loop.
      boolean asProxy = surf.useSystemRules;
      surf.useSystemRules = true;
      String[] items = updateDir.list();
      int num = items.length;
      // Sorting case-insensitively keeps the order stable, and the printed counter counts down:
      // with 5 entries the first prints 5 and the last prints 1.
      Arrays.sort(items, String.CASE_INSENSITIVE_ORDER);
      PathJoiner pj = new PathJoiner();
      for (int lc = 0; lc < num; ++lc)
      {
        try
        {
          // The lowercased name forms the URL, while the unchanged name in items is used to reach
          // the file on disk.
          String name = items[lc].toLowerCase();
          File dir = new File(updateDir, items[lc]);
          if (dir.isDirectory())
          {
            writeString(new StringBuilder(50).append(num-lc).append("   ").append(name).append("<br />").toString());
            boolean isCore = "mm3tools".equals(name);
            String[] list = dir.list();
            int lc2 = list.length;
            // Subdirectories are visited from last to first; plain files at this level are
            // ignored.
            while (lc2-- > 0)
            {
              File sub = new File(dir, list[lc2]);
              if (sub.isDirectory())
              {
                String url = pj.join(name, list[lc2].toLowerCase());
                walk(isCore && "http://www.mm3tools.de".equals(url), url, "/", sub);
              }
            }
          }
        }
        catch (Throwable ex)
        {writeString("Error" + ex);}
      }
      surf.useSystemRules = asProxy;
    }
    // The form with two pre-checked boxes is written whether or not a walk took place.
    StringBuilder bld = new StringBuilder(500);
    bld.append("<br /><br /><form method='get' action='' accept-charset='UTF-8'>") 
       .append("<input type='checkbox' name='report' value='del' checked='checked'> ").append(Messages.get(140)) 
       .append("<br /><input type='checkbox' name='archiv' value='del' checked='checked'> ").append(Messages.get(139)) 
       .append("<br /><input type='submit' value='").append(Messages.get(138)).append("' /></form>")
       .append("</main>");
    HtmlUtil.appendFooter(bld, "/", "");
    writeString(bld.toString());
  }
  
  /**
   * Rekursive Suche.
   * @param isCore <code>true</code>, wenn Kern-Server
   * @param serverName vollständiger Servername
   * @param path Dirname
   * @param dir zu durchsuchendes Dir
   */
  private void walk(boolean isCore, String serverName, String path, File dir)
  {
    // The first pass handles the files and records each subdirectory at the index of its name; the
    // second pass recurses, so a directory's files are done before its children.
    String[] names = dir.list();
    int depth = names.length;
    File[] dirs = new File[depth];
    while (depth-- > 0)
    {
      String name = names[depth];
      File file = new File(dir, name);
      if (file.isDirectory())
      {
        // In core mode the search, history and mirror subdirectories are left out of the walk.
        if (isCore && ("search".equals(name) || "history".equals(name) || "mirror".equals(name)))
          continue;
        dirs[depth] = file;
      }
      else
      {
        try
        {
          cache.lookup(file, "close");
          cache.release();
          HttpRequest req = cache.lastRequest();
          Url url;
          // If the tracker yields a request for the file, its URL is used unchanged.
          if (req != null) url = req.url;
          else
          {
            // Otherwise the URL is rebuilt from the server name, the path and the file name, with
            // index.MM3.html standing for the directory itself: server "h", path "/a/" and file
            // index.MM3.html give "h/a/".
            StringBuilder bld = new StringBuilder(100);
            bld.append(serverName).append(path);
            if ("index.MM3.html".equals(name) == false) bld.append(name);
            url = new Url(decodeUrl(bld.toString()));
          }
          // resolve must run before isExcluded, and mapToFile before checkCache, since the later
          // calls read what the earlier ones set in f.
          FetchRequest f = new FetchRequest(url, cacheDirs, entries, extras, mode, grid);
          f.resolve();
          if (f.isExcluded() == false)
          {
            f.mapToFile();
            f.checkCache();
            // An archived target is replaced only by a newer file; any other output is written
            // where the archival rules store it.
            if (f.cached)
            {
              File out = f.cacheFile;
              // The copy happens only when the source is strictly newer; because copyFile also
              // copies the source's time, a second run with unchanged files copies nothing.
              if (file.lastModified() > out.lastModified()) copyFile(file, out);
            }
            else if (f.hasCharset())
            {
              // An uncached target is written only when hasCharset reports true.
              copyFile(file, f.cacheFile);
            }
          }
        }
        catch (Exception ex)
        { /**/ }
      }
    }
    // Second pass: the recorded subdirectories are walked, again from last to first.
    depth = names.length;
    while (depth-- > 0)
    {
      File f = dirs[depth];
      if (f != null)
      {
        StringBuilder bld = new StringBuilder(100);
        bld.append(path).append(names[depth]).append('/');
        String name = bld.toString();
        // Core mode carries into /WebAssistant/ directly below a core root only; deeper names such
        // as "/WebAssistant/x/" never match, so core mode ends there.
        walk(isCore && "/WebAssistant/".equals(name), serverName, name, f);
      }
    }
  }

  /**
   * Dekodieren von %%-Zeichen.
   * @param  in URL mit "%"
   * @return wohlgeformte URL
   */
  private final String decodeUrl(String in)
  {
    // Input without '%' skips decoding and goes straight to the encoder.
    if (in.indexOf('%', 0) != -1)
    {
      boolean enc;
      // Another pass runs whenever a pass produced a literal '%', so "%2541" becomes "%41" and
      // then "A".
      do
      {
        int len = in.length();
        StringBuilder out = new StringBuilder(len);
        int pos = 0, last = 0;
        enc = false;
        // pos + 3 <= len makes sure two characters follow the '%'; a non-hex first digit leaves
        // that '%' as literal text.
        while ((pos = in.indexOf('%', pos)) != -1 && pos + 3 <= len)
        {
          ++pos;
          char ch = in.charAt(pos);
          int val;
          if (ch <= '9' && ch >= '0') val = (ch - '0') << 4;
          else 
          if (ch >= 'a' && ch <= 'f') val = (ch - 'a' + 10) << 4;
          else 
          if (ch >= 'A' && ch <= 'F') val = (ch - 'A' + 10) << 4;
          else continue;

          ch = in.charAt(++pos);
          if (ch <= '9' && ch >= '0') val += ch - '0';
          else 
          if (ch >= 'a' && ch <= 'f') val += ch - 'a' + 10;
          else 
          if (ch >= 'A' && ch <= 'F') val += ch - 'A' + 10;
          else continue;

          if (val == '%') enc = true;
          // pos now points at the second digit, so pos-2 is the '%' and the text before it is
          // copied unchanged.
          out.append(in.substring(last, pos-2));
          // Decoded line feeds and carriage returns are dropped rather than appended.
          if (val != '\n' && val != '\r' )
            out.append((char)val);
          last = ++pos;
        }
        // last stays 0 when nothing was decoded in this pass, and then in is left as it was.
        if (last != 0) in = out.append(in.substring(last)).toString();
      } while (enc);
    }      
    // The decoded string is encoded again by the UriEncoder, so the result is a uniformly escaped
    // URL.
    return escaper.encode(in);
  }
  
  /**
   * Kopieren einer Datei.
   * @param in Input-Ref
   * @param out Output-Ref
   * @throws IOException
   */
  private void copyFile(File in, File out) throws IOException
  {
    // The source time is read before copying and set on the target at the end, so walk's
    // newer-than test sees the two as equal later.
    long last = in.lastModified();
    long lbx = out.lastModified();
    
    // The old target is removed and its parent directories are created before the target is
    // opened.
    out.delete();
    out.getParentFile().mkdirs();
    FileInputStream is = new FileInputStream(in);
    try
    {
      FileOutputStream os = new FileOutputStream(out);
      try
      {
        // The loop stops after the source length read at the start or at end of stream, reusing
        // the shared 32000-byte buffer field.
        int amount = (int)in.length();
        while (amount > 0)
        {
          int r = is.read(buffer, 0, buffer.length);
          if (r == -1) break;
          os.write(buffer, 0, r);
          amount -= r;
        }
        os.flush();
      }
      finally
      {
        os.close();
      }
    }
    finally
    {
      is.close();
    }
    
    lbx = out.lastModified();
    out.setLastModified(last);
    lbx = out.lastModified();
  }
  
  /**
   * Text senden.
   * @param cmd Text
   */
  private void writeString(String cmd)
  {
    try
    {
      // Each piece is flushed right away so the client sees progress during a long walk; failures
      // are ignored.
      out.write(cmd.getBytes("UTF-8"));
      out.flush();
    }
    catch (Exception ex)
    { /**/ }
  }
}
