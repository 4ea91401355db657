/*
 * Renders the HTML pages of the update view: a directory listing, a flat list of archived records,
 * and an update panel that checks an update archive against a surf-set profile and ranks its
 * entries. State passes between methods through fields: writeHeader starts a fresh html buffer and
 * reads updateMode, filter and section, so the render methods set those fields before calling it
 * and write pagination last. updateMode is 0 while updating is on, 1 while it is off and 2 when
 * the panel is inactive. With updating on, renderUpdatePanel changes the profile's directory list
 * so the update archive is searched first.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public final class UpdatePageBuilder extends DirectoryPage {
  private int updateMode = 0;
  /**
   * Ranking comparators for the update panel, created once and reused across requests.
   */
  private Comparator hitComparator;
  private Comparator pathComparator;
  
  
  public UpdatePageBuilder() {
    super();
    hitComparator = new HitComparator();
    pathComparator = new PathHitComparator();
  } // UpdatePageBuilder
  
  
  /**
   * When directories are pending and the update argument is false (it defaults to true), the
   * pending list is applied, through the main window's pause button if a GUI window exists and
   * directly otherwise. The panel stays active only while directories are still pending.
   */
  public final String serveUpdatePage(String query, File indexDir, Arguments args) {
    Profile ts = Config2.instance.host2;
    
    if (ts.pendingDirectories != null && !args.getBoolean("update", true)) {
      if (Logger.instance instanceof MainFrame) {
        MainFrame frame = (MainFrame) Logger.instance;
        frame.pauseButton.doClick();
      } else {
        ts.applyPendingDirectories();
      }
    }
    
    updateMode = (ts.pendingDirectories != null) ? 0 : 2;
    
    String page = super.listDirectory(query, indexDir);
    
    return page;
  } // serveUpdatePage
  
  
  /**
   * Lists every archived record under indexDir, one per key, sorted and paged. A null scan result
   * reports a definition error and an empty one a no-hits message, and pagination is written in
   * every case.
   */
  public final String renderSearchResults(String payload, String resource, String baseUrl, File indexDir, ProxyRule[] allowRules, Arguments args) {
    this.filter = payload;
    this.section = resource;
    
    loadSettings(args);
    writeHeader();
    
    Collection inventory = new ArchiveScanner().scanAll(indexDir);
    
    if (inventory == null) { // Definitionsfehler
      html.append(Messages.get(82));
    } // if
    else if (inventory.isEmpty()) { // Keine Treffer
      html.append(Messages.get(81));
    } // if
    else {
      Map uniqueEntries = new HashMap();
      
      // Each record is an array whose first element is the entry. Only the first record for each
      // FetchRequest key is kept; a cached page gets class 'l' and its content type as the
      // description.
      inventory.forEach(record -> {
        LongValue entry = (LongValue) ((ResponseBody[]) record)[0];
        Url key = entry.url;
        FetchRequest page = new FetchRequest(key, Config2.instance.roots, null, allowRules, 0, null);
        page.resolve();
        page.mapToFile();
        page.checkCache();
        
        String cluster = page.key;
        
        if (!uniqueEntries.containsKey(cluster)) {
          ResultEntry fresh = new ResultEntry(entry);
          
          if (page.cached) {
            fresh.className = "l";
          }
          
          fresh.description = page.contentType;
          uniqueEntries.put(cluster, fresh);
        } // if
      });
      
      ResultEntry[] hitlist = new ResultEntry[uniqueEntries.size()];
      uniqueEntries.values().toArray(hitlist);
      Comparator selectedComparator;
      
      // Here sort mode 0 orders by size, 1 by date and any other value by name; renderUpdatePanel
      // reads the same setting differently.
      switch (Config2.instance.sortMode) {
        case 0: {
          selectedComparator = sizeComparator;
        }
        break;
        
        case 1: {
          selectedComparator = dateComparator;
        }
        break;
        
        default: {
          selectedComparator = nameComparator;
        }
      } // switch
      
      Arrays.sort(hitlist, selectedComparator);
      // computePaging sets start and end as indexes into the sorted array; e.g. start 20 and end
      // 40 puts hits 20 to 39 on the page.
      computePaging(hitlist.length);
      ResultEntry[] currentPage = new ResultEntry[end - start];
      System.arraycopy(hitlist, start, currentPage, 0, currentPage.length);
      
      // The details view (3) skips fillResults; view 1 renders a list, 2 a table, 3 details, and
      // any other value the default layout.
      if (view != 3) {
        ResultProcessor processor = new ResultProcessor();
        processor.fillResults(currentPage, view);
      } // if
      
      HtmlListRenderer writer = new HtmlListRenderer(html, allowRules, baseUrl);
      
      switch (view) {
        case 1: {
          writer.renderList(currentPage);
        }
        break;
        case 2: {
          writer.renderTable(currentPage);
        }
        break;
        case 3: {
          writer.renderDetails(currentPage);
        }
        break;
        default: {
          writer.renderDefault(currentPage);
        }
      } // switch
    } // else
    writePagination();
    return html.toString();
  } // renderSearchResults
  
  
  /**
   * First validates the surf set, cache archive and update archive named in the scanned arguments
   * and builds a status table; any failure makes the panel inactive and returns early without
   * pagination. Otherwise the entries are resolved against the update archive, ranked and paged,
   * and in update mode the profile's directory list is changed.
   */
  public final String renderUpdatePanel(String query, String resource, String baseUrl, File indexDir, Arguments args) {
    // An empty query counts as no filter, so the header shows no breadcrumb path.
    this.filter = "".equals(query) ? null : query;
    this.section = resource;
    
    loadSettings(args);
    // Initialisierung
    MainFrame frame = (Logger.instance instanceof MainFrame) ? (MainFrame) Logger.instance : null;
    Profile activeProfile = Config2.instance.host2;
    
    // Pending directories, such as the list saved at the end of an update-mode request, are
    // applied before anything is scanned, the same way as in serveUpdatePage.
    if (activeProfile.pendingDirectories != null) {
      if (frame != null) {
        frame.pauseButton.doClick();
      } else {
        activeProfile.applyPendingDirectories();
      }
    } // if
    
    File archiveFile = null;
    Collection inventory = null;
    Profile associatedProfile = null;
    int problemCode = -1;
    StringBuilder status = new StringBuilder(500);
    // The update argument defaults to true, so updating is on unless the request gives false.
    updateMode = args.getBoolean("update", true) ? 0 : 1;
    ArchiveScanner reader = new ArchiveScanner();
    
    // Inhalt auffuellen
    inventory = reader.scan(indexDir);
    
    if (inventory == null) { // Definitionsfehler
      updateMode = 2;
      status.append(Messages.get(82));
    } // if
    else {
      String profileName = reader.arguments.getString("surfSet", null);
      ProfileListModel pss = Config2.instance.output;
      int profileIndex = pss.indexOfName(profileName);
      associatedProfile = pss.getProfile(profileIndex);
      ArchiveFiles helper = new ArchiveFiles();
      File sourceIndex;
      String cacheName = reader.arguments.getString("cacheArchiv", null);
      sourceIndex = (cacheName != null) ? helper.resolve(Config2.instance.reportDir, cacheName) : null;
      String updateName = reader.arguments.getString("updateArchiv", null);
      archiveFile = (updateName != null) ? helper.resolve(Config2.instance.reportDir, updateName) : null;
      status.append("<table id='info'>");
      
      // All three settings must be valid: a known profile, a cache archive that is a directory
      // contained in the profile, and an update archive that is a directory. Otherwise the panel
      // is inactive with problem code 1, and only when all are valid is an empty hit list checked,
      // giving code 0.
      if (associatedProfile == null || sourceIndex == null || !sourceIndex.isDirectory() || (associatedProfile != null  && !associatedProfile.containsDirectory(sourceIndex)) || (archiveFile == null || !archiveFile.isDirectory())) {
        updateMode = 2;
        problemCode = 1;
        status.append("<caption>").append(Messages.get(154)).append("</caption>");
      } // if
      else if (inventory.isEmpty()) { // Trefferliste ist leer
        updateMode = 2;
        problemCode = 0;
        status.append("<caption>").append(Messages.get(81)).append("</caption>");
      } // else if
      
      // Each row gets class 'error' under the same conditions that pick its error message, so the
      // flag and the text agree.
      status.append("<tr");
      
      if (profileName == null || associatedProfile == null) {
        status.append(" class='error'");
      } // if
      
      status.append("><th>").append(Messages.get(281)).append("</th><td>");
      
      if (profileName == null) {
        status.append(Messages.get(153));
      } else if (associatedProfile == null) {
        status.append(profileName).append(' ').append(Messages.get(152));
      } else {
        status.append(profileName);
      } // else
      
      status.append("</td></tr><tr");
      
      if (cacheName == null || sourceIndex == null || !sourceIndex.isDirectory() || (associatedProfile != null  && !associatedProfile.containsDirectory(sourceIndex))) {
        status.append(" class='error'");
      } // if
      
      status.append("><th>").append(Messages.get(263)).append("</th><td>");
      
      if (cacheName == null) {
        status.append(Messages.get(153));
      } else if (sourceIndex == null) {
        status.append(cacheName).append(' ').append(Messages.get(152));
      } else if (!sourceIndex.isDirectory()) {
        status.append(sourceIndex).append(' ').append(Messages.get(151));
      } else if (associatedProfile != null  && !associatedProfile.containsDirectory(sourceIndex)) {
        status.append(sourceIndex).append(' ').append(Messages.get(150));
      } // else if
      else {
        status.append(sourceIndex);
      } // else
      
      status.append("</td></tr><tr");
      
      if (updateName == null || archiveFile == null || !archiveFile.isDirectory()) {
        status.append(" class='error'");
      } // if
      
      status.append("><th>").append(Messages.get(261)).append("</th><td>");
      
      if (updateName == null) {
        status.append(Messages.get(153));
      } else if (archiveFile == null) {
        status.append(updateName).append(' ').append(Messages.get(152));
      } else if (!archiveFile.isDirectory()) {
        status.append(archiveFile).append(' ').append(Messages.get(151));
      } else {
        status.append(archiveFile);
      } // else
      
      status.append("</td></tr></table>");
    } // else
    
    writeHeader();
    
    // Past this return, associatedProfile, sourceIndex and archiveFile are all valid, and the code
    // below uses them without null checks. The inactive page ends with a footer instead of
    // pagination.
    if (updateMode == 2) { // Inaktive Anzeige
      html.append(status);
      
      if (problemCode == 0) {
        html.append(Messages.get(81));
      } // if
      
      html.append("</div>");
      HtmlUtil.appendFooter(html, "/", null);
      return html.toString();
    } // if
    
    // Entries are resolved against the update archive alone, with the profile's proxy rules, and
    // the first entry per key is kept as a ScoredEntry.
    File[] updateIndex = {
      archiveFile
    };
    Map uniqueEntries = new HashMap();
    
    
    for (Iterator i = inventory.iterator(); i.hasNext();) {
      LongValue entry = (LongValue) i.next();
      Url key = entry.url;
      FetchRequest page = new FetchRequest(key, updateIndex, null, associatedProfile.proxyRules, 0, null);
      page.resolve();
      page.mapToFile();
      page.checkCache();
      
      String cluster = page.key;
      
      if (!uniqueEntries.containsKey(cluster)) {
        ScoredEntry fresh = new ScoredEntry(entry);
        
        if (page.cached) {
          fresh.className = "l";
        }
        
        fresh.description = page.contentType;
        // the copy in the update archive, which fetchEntries compares with the surf set's copy
        if (page.cached) {
          fresh.cacheFile = page.cacheFile;
        }
        uniqueEntries.put(cluster, fresh);
      } // if
    } // for
    
    ScoredEntry[] hitlist = new ScoredEntry[uniqueEntries.size()];
    uniqueEntries.values().toArray(hitlist);
    
    // Paging is computed before sorting because it needs only the hit count.
    computePaging(hitlist.length);
    ScoredEntry[] currentPage = new ScoredEntry[end - start];
    // Search order for fetchEntries: the update archive first, then the profile's directories.
    File[] allIndexes = new File[associatedProfile.directories.length + 1];
    System.arraycopy(associatedProfile.directories, 0, allIndexes, 1, associatedProfile.directories.length);
    allIndexes[0] = archiveFile;
    
    // In name order (mode 2) only the visible page goes through fetchEntries. The ranking orders
    // run it over every hit before sorting, because their comparators read each entry's
    // matchedLength and textLength; mode 1 ranks by score, and any other mode by domain and then
    // score.
    if (Config2.instance.sortMode == 2) {
      Arrays.sort(hitlist, nameComparator);
      System.arraycopy(hitlist, start, currentPage, 0, currentPage.length);
      new ResultProcessor().fetchEntries(currentPage, associatedProfile, allIndexes);
    } else {
      new ResultProcessor().fetchEntries(hitlist, associatedProfile, allIndexes);
      
      
      Comparator rankingComparator = (Config2.instance.sortMode == 1) ? hitComparator : pathComparator;
      
      Arrays.sort(hitlist, rankingComparator);
      System.arraycopy(hitlist, start, currentPage, 0, currentPage.length);
    } // else
    
    if (updateMode == 0) {
      // Update-Modus
      File archive = archiveFile;
      Profile profile = associatedProfile;
      
      // Any list still pending is applied before the current list is saved below.
      if (associatedProfile.pendingDirectories != null) {
        profile.applyPendingDirectories();
      } // if
      
      // Update-Archiv vor die Verzeichnisse des Profils stellen
      File[] roots = new File[profile.directories.length + 1];
      System.arraycopy(profile.directories, 0, roots, 1, profile.directories.length);
      roots[0] = archive;
      // The unmodified list is kept in pendingDirectories, which the next call to serveUpdatePage
      // or renderUpdatePanel checks and applies.
      profile.pendingDirectories = profile.directories;
      profile.directories = roots;
    } // if
    
    // The panel's profile becomes the selected one in the profile list and, when a GUI window
    // exists, in that window.
    ProfileListModel pss = Config2.instance.output;
    pss.setSelectedItem(associatedProfile);
    
    if (frame != null) {
      frame.setProfile(associatedProfile);
    } // if
    
    if (start == 0) { // nur bei der ersten Seite
      html.append(status);
    } // if
    
    // Hitliste formatiert anzeigen
    new HtmlTableRenderer(html, associatedProfile.proxyRules, baseUrl).render(currentPage);
    writePagination();
    return html.toString();
  } // renderUpdatePanel
  
  
  @Override
  public final void writeHeader() {
    // Starts a new buffer, so anything written to html before this call is discarded; filter and
    // section appear escaped in the page title.
    html = new StringBuilder(10000).append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n<title>").append(Messages.get(155));
    
    if (filter != null || section != null) {
      html.append(": ");
      
      if (filter != null) {
        html.append(escapeHtml(filter));
      } // if
      
      if (section != null) {
        html.append(escapeHtml(section));
      } // if
    } // if
    
    html.append("</title>\n<link rel='stylesheet' type='text/css' href='/6.css' />\n<link href='/favicon.ico' rel='shortcut icon' />\n");
    
    // After the toolbar, an inactive panel gets a plain icon; otherwise the toggle links to the
    // opposite state, update=off while on (mode 0) and update=on while off (mode 1).
    writeToolbar(102);
    
    // Aktualisieren
    
    if (updateMode == 2) { // inaktiv
      html.append("<img src='/57.png' alt='").append(Messages.get(143)).append("' title='").append(Messages.get(143)).append("' />");
    } // if
    else {
      String option;
      String descriptor;
      
      if (updateMode == 1) {
        option = "on";
        descriptor = Messages.get(145);
      } else {
        option = "off";
        descriptor = Messages.get(144);
      } // else
      
      html.append("<a href='?update=").append(option).append("'><img src='/56.png' alt='").append(descriptor).append("' title='").append(descriptor).append("' /></a>");
    } // else
    
    html.append("&nbsp;&nbsp;");
    // Neu starten
    
    String descriptor = Messages.get(142);
    
    // Restart is offered only when a section is set and the panel is active.
    if (section != null && updateMode != 2) { // aktiviert
      html.append("<a href='?sync'><img src='/58.png' alt='").append(descriptor).append("' title='").append(descriptor).append("' /></a>");
    } // if
    else { // deaktiviert
      html.append("<img src='/59.png' alt='").append(descriptor).append("' title='").append(descriptor).append("' />");
    } // else
    
    html.append("&nbsp;&nbsp;");
    // Verzeichnis
    if (filter == null) {
      html.append("<a href='");
      Config2.instance.appendLocalUrl(html, LocalizedLabels.updateLabel, null);
      html.append("' title='").append(Messages.get(436)).append("'>").append(Messages.get(155)).append("</a>");
    } else {
      html.append("<a href='/update/'>").append(Messages.get(155)).append("</a>: ");
      
      StringBuilder pathXml = new StringBuilder(100);
      String name;
      
      // Each path segment links to the cumulative path, e.g. filter "a/b" yields links to
      // /update/a/ and /update/a/b/; StringTokenizer drops the empty segments that repeated
      // slashes would produce.
      for (StringTokenizer st = new StringTokenizer(filter, "/"); st.hasMoreTokens();) {
        name = st.nextToken();
        pathXml.append(name);
        pathXml.append('/');
        html.append("<a href='/update/").append(escapeHtml(pathXml.toString())).append("'>").append(escapeHtml(name)).append("</a> / ");
      } // for
    } // else
    String[] sorter;
    
    // The hit, view and sort selectors appear only when a section is set.
    if (section != null) {
      html.append("\n</td><td><form method='get' action='' accept-charset='UTF-8'>\n");
      writeHitSelect();
      // Anzeigemodus
      writeViewSelect();
      sorter = new String[] {
        Messages.get(66), Messages.get(67), Messages.get(68)
      };
      writeSortSelect(sorter);
      html.append("<input type='submit' value='").append(Messages.get(62)).append("' title='").append(Messages.get(61)).append("' /></form>");
    } // if
    
    html.append("</td></tr></table><main>\n");
  } // writeHeader
  
  
  /**
   * Escapes the five HTML-special characters, e.g. "a<b & 'c'" becomes "a&lt;b &amp;
   * &#x27;c&#x27;"; s must not be null.
   */
  protected static String escapeHtml(String s) {
    StringBuilder sb = new StringBuilder(s.length() + 16);
    
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '\'': sb.append("&#x27;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      } // switch
    } // for
    
    return sb.toString();
  } // escapeHtml
  
  
  private void loadSettings(Arguments args) {
    // readSortParams leaves its result in sort, which is stored back into Config2 so the choice
    // persists across requests.
    readSortParams(args, SortSettings.ZENSUS_PARAMS, Config2.instance.sortMode);
    Config2.instance.sortMode = sort;
    
    String viewKey = args.getString("view", null);
    // A missing or unknown view key leaves the stored view mode unchanged, while a match replaces
    // it, and the value persists in Config2.
    for (int i = Configurable.viewKeys.length; i-- > 0;) if (Configurable.viewKeys[i].equals(viewKey)) Config2.instance.viewMode = i;
    view = Config2.instance.viewMode;
  } // loadSettings
  
  
  private void writeViewSelect() {
    html.append("<select name='view' title='").append(Messages.get(76)).append("'>");
    
    // Options are listed from the last view key to the first, and option i is labelled by message
    // 70 + i, e.g. view 2 by message 72.
    for (int i = Configurable.viewKeys.length; i-- > 0;) {
      html.append("<option value='").append(Configurable.viewKeys[i]).append('\'');
      
      if (view == i) {
        html.append(" selected='selected'");
      } // if
      
      html.append('>').append(Messages.get(70 + i)).append("</option>");
    } // for
    
    html.append("</select>\n");
  } // writeViewSelect
  
} // class UpdatePageBuilder
