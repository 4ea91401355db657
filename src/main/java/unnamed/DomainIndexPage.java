/*
 * Renders HTML index pages for a proxy's on-disk store. One page gives a domain overview built
 * from the folders under each configured root; the other lists one path with sorting, filtering
 * and paging. Each public render method replaces the shared output builder, gathers entries from
 * every root directory, builds the letter bar, then appends header, body and footer to that
 * builder and returns it as a string. The private renderers only append to output, so they must
 * run after a render method has created it. Sort, view, page-size and subdirectory choices are
 * written into the shared static configuration and stay in effect after the call.
 */
package unnamed;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

public final class DomainIndexPage 
{
   /**
    * Shared static configuration. renderSearchPage writes its sort, view, page-size and recursion
    * choices here, so one request's choices also shape later pages.
    */
   private final static Config2 config;
   private String baseUrl;   
   /**
    * Host used for the home link of the plain overview and for the three history links in the
    * navigation bar. It is read once, when the class loads.
    */
   private static final String homeHost;   
   private RequestHandler request;
   /**
    * Settings whose directories array lists the storage roots scanned by every lookup here, and
    * whose proxyRules are passed to fileMatcher. When a name repeats across roots, the root
    * processed first wins in collectEntries and collectRecursive.
    */
   private Profile roots;
   private Url url;
   /**
    * Stateful parser: each join call leaves tld, host, protocol, hasProtocol, keyTail and
    * entryTail for that host in its fields, so callers read them right after join and before the
    * next call.
    */
   private PathJoiner hostParser = new PathJoiner();       
   /**
    * Suffix added to a host URL for the icon link in the table rows. It is set once by the
    * constructor.
    */
   private String indexLink = null;
   /**
    * HTML for the letter bar. buildLetterLinks or buildLetterIndex sets it, and this must happen
    * before the header that prints it is rendered.
    */
   private String letterLinks = null;
   /**
    * Holds the formatted total name count until renderDomainPage folds it into the localized
    * shown-of-total message.
    */
   private String countText;
   private ResultProcessor fileMatcher = new ResultProcessor(); 
   /**
    * The page being built. It is replaced at the start of each render call and appended to by
    * every private renderer.
    */
   private StringBuilder output;
   /**
    * sortEntries picks one of these four by config.sortIndex. The three below are handed this page
    * when they are created.
    */
   Comparator defaultComparator = new ItemNameComparator();
   private Comparator dateComparator = new ItemRankComparator(this);
   private Comparator sizeComparator = new ItemLengthComparator(this);
   private Comparator nameComparator = new ItemTimeComparator(this);
   static {
      // Reads the singleton configuration once, so config and homeHost are fixed for the life of
      // the class.
      config = Config2.instance;
      homeHost = config.getProxyAddress();
      new SimpleDateFormat("dd MMM yy");
   }

   /**
    * Keeps the request, its settings and its URL, then derives the asset base URL and the index
    * link used by every page this instance renders.
    */
   public DomainIndexPage(RequestHandler advancedFileReader)
   {
      request = advancedFileReader;
      roots = advancedFileReader.settings;
      url = advancedFileReader.url;
      if (url.isProtocol(1))
      {
         baseUrl = "https://proxyhelp.example/";
      }
      else
      {
         StringBuilder sb = new StringBuilder(30).append("http://");
         config.appendHost(sb);
         sb.append('/');
         baseUrl = sb.toString();         
      }                     
      // With the extended feature the icon link adds ?html=index to the app path; without it, the
      // link is the bare app path. Both start with a slash because they follow a host URL.
      if (FeatureFlags.extended)
         indexLink = new StringBuilder("/").append(config.appPath).append("?html=index").toString();
      else indexLink = new StringBuilder("/").append(config.appPath).toString();       
   }

   /**
    * Builds the domain overview. names is the full set of domain folder names and is narrowed in
    * place by the filter. path is the free-text host query, and domain, when given, is a folder to
    * expand into its subfolders.
    */
   public final String renderDomainPage(String path, String domain, Set names)
   {
      NumberFormat numberFormat = NumberFormat.getInstance();
      // Counts names before any filtering, so the final message can show how many entries are
      // visible out of the full total.
      countText = numberFormat.format(names.size());

      Set items = null;  
      HostQuery filter = null;
      Map grouped = null;
      // layout selects the body renderer: 1 lists the subfolders of one domain, 2 is the grouped
      // table, 3 is the compact host list, and 4, the default, is plain directory links.
      int layout = 4;
      StringBuilder title = new StringBuilder().append(config.fullDomain);

      // A domain with at least one subfolder is shown expanded. A domain with none is treated as
      // if it had been typed as the query, so the parse below runs on it instead.
      if (domain != null)
      {         
         Set items2 = listSubfolders(domain);
         if (!items2.isEmpty())
         {
            items = items2;
            layout = 1;
            title.append(": ").append(domain);
         }
         else
         {
            path = domain;
            domain = null;
         }
      }
      // parse the query into a host filter
      parse:
      if (domain == null)
      {
         // An empty, blank or "*" query leaves filter null, and every name is then listed.
         String value;
         if (path == null || (value = path.trim()).isEmpty() || "*".equals(value))
         {                    
         }
         else
         {
            // Flag bits in f: 4 marks a leading star, 2 a star before the last dot or at the end,
            // and 8 a query that is only an extension. For "*exam*", the leading star sets 4, the
            // builder becomes "exam*", q lands on the trailing star, and f ends as 6.
            StringBuilder domainBuilder = new StringBuilder(value);
            int f = 0;
            if (domainBuilder.charAt(0) == '*')
            {
               f = 4;
               domainBuilder.deleteCharAt(0);
            }
            // q points at the character just before the last dot, or at the last character when
            // there is no dot. That is where a trailing wildcard such as "exam*.com" or "exam*"
            // sits.
            int q = domainBuilder.lastIndexOf(".");
            if (q == -1) q = domainBuilder.length();
            q--;
            // q is -1 when the builder is empty, or when its only dot is the first character, as
            // in ".de". Such a query becomes extension-only, and this replaces any leading-star
            // bit.
            if (q == -1)
            {
               f = 8;
            }
            else if (domainBuilder.charAt(q) == '*')
            {
               domainBuilder = domainBuilder.deleteCharAt(q);
               f |= 2;
            }
            String domainName = HostQuery.normalizeHost(domainBuilder.toString());
            if (domainName != null)
            {
               String key = null;
               boolean numeric = false;
               boolean alpha = false;
               int extensionIndex;
               if ((extensionIndex = domainName.lastIndexOf('.')) != -1)
               {
                  // A name like ".org" yields an extension-only filter keyed on "org" and stops
                  // parsing. A lone "." stops parsing without any filter.
                  if (extensionIndex == 0)
                  {
                     if (domainName.length() != 1)
                        filter = new HostQuery(8, null, domainName.substring(1));
                     break parse;
                  }
                  // The last label decides the case. A label starting with a letter is kept as the
                  // key and removed from the name, so "example.com" becomes name "example" with
                  // key "com", provided normalizeHost returns it as given.
                  key = domainName.substring(extensionIndex + 1);
                  char firstChar = key.charAt(0);
                  numeric = firstChar >= '0' && firstChar <= '9';
                  alpha = !numeric;
                  if (alpha && !numeric)
                  {
                     domainName = domainName.substring(0, extensionIndex);
                  }
                  else if (numeric && !alpha)
                  {
                     if (HostQuery.isIpAddress(domainName))
                     {
                        key = null;
                     }
                     else
                     {
                        numeric = false;
                        domainName = domainName.substring(0, extensionIndex);
                        key = null;
                     }
                  }
                  else
                  {
                     domainName = domainName.substring(0, extensionIndex);
                     key = null;
                  }
                  // Stripping the extension from something like ".com" would leave nothing to
                  // match, so the filter stays null.
                  if (domainName.isEmpty())
                     break parse;
               }
               // For a non-numeric name only the last remaining label is kept, so
               // "a.b.example.com" filters on "example" with key "com". A numeric IP name skips
               // this step and stays whole.
               if (!numeric && (extensionIndex = domainName.lastIndexOf('.')) != -1)
               {
                  domainName = domainName.substring(extensionIndex + 1);
                  if (domainName.isEmpty())
                     break parse;
               }
               // When no wildcard was given, a query with an alphabetic key gets mode 1; a bare or
               // numeric name gets mode 2. For example, "example.com" gives 1 and "exam" gives 2.
               if (f == 0) 
               {
                  f = numeric || key == null ? 2 : 1;                  
               }
               filter = new HostQuery(f, domainName, key);
            }
         }
      }
      // Counts first letters over all names, then removes from the set every name the filter
      // rejects. The bar therefore keeps full counts while the body shows only the matches.
      buildLetterLinks(filter, names);
      if (domain == null)
      {
         if (filter != null)
         {
            title.append(": ").append(filter);
            // Extension-only filters are answered by listDomains, which keeps each domain that has
            // a subfolder matching the key.
            if (filter.hasFlag(8))
            {
               names = listDomains(filter);
            }
         }
         // Groups are built when a name filter is set, or when the set is small enough. Empty
         // groups are removed, so domains without a matching subfolder disappear from the page.
         if (filter != null && filter.name != null || names.size() <= config.groupThreshold)
         {
            grouped = listFolders(filter);
            Iterator groups = grouped.entrySet().iterator();
            while (groups.hasNext())
            {
               Map.Entry entry = (Map.Entry)groups.next();
               SortedSet entries = (SortedSet)((Map.Entry)entry).getValue();
               if (entries.isEmpty()) groups.remove();
            }
            // If too many groups remain, the page falls back to plain links of the group names.
            // Otherwise, more groups than listingThreshold use the compact list and fewer use the
            // grouped table.
            if (grouped.size() > config.groupThreshold)
            {
               names = grouped.keySet();
               layout = 4;
            }
            else
            {
               layout = grouped.size() > config.listingThreshold ? 3 : 2;                
            }
         }
      }
      // The shown count is, in order of preference, the expanded domain's subfolder count, the
      // number of groups, or the number of remaining names.
      countText = Messages.format(1087, new String[]{numberFormat.format(items != null ? items.size() : grouped != null ? (long)grouped.size() : names.size()), countText});
      if (config.verbose)
         request.writeLog(title);
      output = new StringBuilder(10000);
      output.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<title>").append(Messages.get(1097)).append("</title><link href='").append(baseUrl).append("favicon.ico' rel='shortcut icon' /><link href='").append(baseUrl).append("lsr.css' rel='stylesheet' type='text/css'").append(" />");               
      String domain2 = domain;
      HostQuery filter2 = filter;

      output.append("</head><body><table cellpadding='0' cellspacing='0' width='100%'><tr id='n'><td>&nbsp;<a href='http://");
      // The unfiltered overview links home with a labelled icon. Filtered or expanded views link
      // back to the unfiltered overview instead.
      if (domain2 == null && filter2 == null)
         output.append(homeHost).append("'><img src='").append(baseUrl).append("20.png' alt='").append(Messages.get(53)).append("' title='").append(Messages.get(53)).append("' /></a>");
      else output.append(config.fullDomain).append("'><img src='").append(baseUrl).append("20.png' /></a>");
      output.append("</td><td colspan='3' align='right'>");

      if (FeatureFlags.extended)
         renderNavLinks(baseUrl, LocalizedLabels.navigationItem, LocalizedLabels.domainNavigation);
      output.append("</td></tr>");

      if (FeatureFlags.extended)      
         renderArchiveSelect(baseUrl, null, domain2 == null && filter2 != null ? filter2.siteName() : domain2);
      output.append("<form action='http://").append(config.fullDomain).append("' method='get' accept-charset='UTF-8'><tr id='f'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.get(1096)).append("' src='").append(baseUrl).append("18.png' /></td><td><input name='q' type='text' size='18'");           
      String value;
      // The query box is prefilled with the filter text. For an expanded domain it holds that
      // domain's first character followed by a star. encode replaces single quotes with %27 so the
      // value cannot end the attribute early.
      if ((value = domain2 == null ? (filter2 == null ? null : filter2.toString()) : String.valueOf(domain2.charAt(0)) + '*') != null)
         output.append(" value='").append(ResourceEncoder.encode(value, '\'', "%27")).append('\'');
      output.append(" /></td><td width='100%' colspan='2'>&nbsp;&nbsp;").append(letterLinks).append("</td></tr></form><tr><td align='right' colspan='4'>").append(countText).append("&nbsp;</td></tr></table>");

      output.append("<main>");
      int rows;

      if (layout == 1)
      {
         String[][][] groups2 = groupHosts(domain, items);
         rows = renderTable(domain, groups2);
      }
      else if (layout == 2)
      {
         rows = renderGroupedTable(grouped);
      }
      else if (layout == 3)
      {
         rows = renderHostList(grouped);
      }
      else 
      {
         rows = renderDirectoryLinks(names);
      }
      // Pages with more than 50 rows repeat the letter bar after the body.
      if (rows > 50)
      {
         output.append("<br />").append(letterLinks);
      }
      output.append("</main>");
      HtmlUtil.appendFooter(output,baseUrl,null);
      
      return output.toString();
   }

   /**
    * Builds the listing for one path inside a domain folder. args supplies sort, view, hit, subdir
    * and start; path is the file-name query.
    */
   public final String renderSearchPage(String path, String domain, Arguments args)
   {
      //-- sort order
      final String sort = args.getString("sort", null);
      final int s = Configurable.sortKeys.length;
      // Only the first four sort keys are checked, from last to first. An unknown or missing key
      // leaves the previous config.sortIndex in place, and the view key below follows the same
      // rule.
      for(int i= 4; i-- > 0;)
      {
         if (Configurable.sortKeys[i].equals(sort))
         {
            config.sortIndex = i;
            break;
         }              
      } 
      if (FeatureFlags.extended)
      {
         //-- display mode switch
         final String display = args.getString("view", null);
         final int d = Configurable.viewKeys.length;
         for(int i= 4; i-- > 0;)
         {
            if (Configurable.viewKeys[i].equals(display))
            {
               config.viewIndex = i;
               break;
            }              
         } 
         // The page size can change only with the extended feature; without it, the configured
         // value is used.
         config.setHitsPerPage(args.getInt("hit", config.hitsPerPage));
      }
      //-- recursion switch
      config.subdirectories = args.getBoolean("subdir", config.subdirectories);

      TreeMap collectedDirectories = new TreeMap();    
      Map files = new HashMap();
      List domainRoots = null;
      // Recursive mode collects files from every depth but returns no root list. domainRoots then
      // stays null, and the archive menu falls back to all configured directories.
      if (config.subdirectories)
      {      
         collectRecursive(collectedDirectories, files, domain);
      }
      else
      {
         domainRoots = collectEntries(collectedDirectories, files, domain);           
      }
      String value;
      Filter filter = null;
      if (null != path && !(value = path.trim()).isEmpty() && ! "*".equals(value))
      {
         // Uses the same wildcard bits as the domain query: "*log" gives 4 (suffix), "log*" gives
         // 2 (prefix), "*log*" gives 6 (contains), and a bare "log" defaults to 2.
         int e = 0;
         if (value.startsWith("*")) 
         {
            e = 4;
            value =  value.substring(1).trim();                    
         }
         if (value.endsWith("*")) 
         {
            e |= 2;
            value =  value.substring(0, value.length() - 1).trim();
         }
         if (!value.isEmpty())
         {
            if (e == 0) e = 2;
            String filterValue;   
            // A value that Filter.validate rejects leaves filter null, so the listing stays
            // unfiltered.
            if ((filterValue = Filter.validate(value)) != null)
            {
               filter = new Filter(e, filterValue);                                                  
            }
         }
      }      
      StringBuilder title = new StringBuilder().append(config.appPath);
      if (filter != null) title.append(": ").append(filter);
      if (config.verbose) 
         request.writeLog(title);
      // Must run before renderHeader, which prints letterLinks. It also removes non-matching files
      // from the map that renderResults reads later.
      buildLetterIndex(filter, files.entrySet());
      output = new StringBuilder(10000);
      output.append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<title>").append(config.appPath).append(": ");
      url.buildPathOnly(output);
      output.append("</title><link href='").append(baseUrl).append("favicon.ico' rel='shortcut icon' /><link href='").append(baseUrl).append("lsd.css' rel='stylesheet'  type='text/css' />");
      renderHeader(baseUrl, filter, domainRoots);
      output.append("<main>");
      renderResults(collectedDirectories, files, filter, args, baseUrl);
      HtmlUtil.appendFooter(output, baseUrl, null);
      return output.toString();
   }

   /**
    * Returns true when any root has, under path, a file at any depth for which fileMatcher returns
    * cached text. It stops at the first match.
    */
   public final boolean hasFile(String path)
   {
      File[] roots2 = roots.directories;
      for(int ri = 0, rlen = roots2.length; ri < rlen; ri++)
      {
         File child = new File(roots2[ri], path);
         if (hasFileMatch(child))
            return true;
      }
      return false;
   }

   /**
    * Checks this directory's files first and nulls their slots, then recurses into the names left
    * over, so shallow matches are found before deep ones. A missing or unreadable directory lists
    * as null and gives false.
    */
   private boolean hasFileMatch(File f)
   {
      String[] items = f.list();
      if (items == null)
         return false;
      for(int i = items.length; i-- > 0;)
      {
         String name = items[i];
         File entry = new File(f, name);
         if (!entry.isDirectory())
         {
            items[i] = null;
            if (fileMatcher.getCachedText(entry, name) != null)
               return true;
         }
      }
      for(int i = items.length; i-- > 0;)
      {
         String name = items[i];
         if (name != null)
         {
            if (hasFileMatch(new File(f, name + '/')))
               return true;
         }
      }
      return false;
   }

   /**
    * Tries roots from last to first and returns the first resolved path, so later roots take
    * precedence in this lookup.
    */
   public final String findFile(String path, String suffix)
   {
      File[] roots2 = roots.directories;
      for(int ri = roots2.length; ri-- > 0;)
      {
         String p = resolveFile(path, new File(roots2[ri], suffix));
         if (p != null)
            return p;
      }
      return null;
   }

   /**
    * Returns prefix itself when it already maps to a cached entry. Otherwise, the first file here
    * with cached text gives prefix plus that text, and subdirectories are searched depth-first
    * with name and '/' added to prefix; for example, prefix "/docs/" with subfolder "a" recurses
    * on "/docs/a/".
    */
   private String resolveFile(String prefix, File directory)
   {
      if (isUsableDirectory(prefix))
         return prefix;
      String[] items = directory.list();
      if (items == null)
         return null;
      for(int i = items.length; i-- > 0;)
      {
         String name = items[i];
         File file = new File(directory, name);
         if (!file.isDirectory())
         {
            items[i] = null;
            String text;
            if ((text = fileMatcher.getCachedText(file, name)) != null)
            {
               return new StringBuilder(50).append(prefix).append(text).toString();
            }
         }
      }
      for(int i = items.length; i-- > 0;)
      {
         String name = items[i];
         if (name != null)
         {
            String suffix = name + '/';
            String result = resolveFile(new StringBuilder(50).append(prefix).append(suffix).toString(), new File(directory, suffix));
            if (result != null)
               return result;
         }
      }
      return null;
   }

   /**
    * Lists one level of path across all roots. A raw name seen in an earlier root hides the same
    * name in later ones. Directories go to dirs, keyed by raw name with a decoded display name.
    * Files go to files, keyed by fileMatcher.fetchContent, and the first entry for a key wins.
    * Returns the roots where the folder exists.
    */
   private List collectEntries(Map dirs, Map files, String path)
   {
      Set seen = new HashSet();
      int rootCount = roots.directories.length;
      List domainRoots = new ArrayList(rootCount);
      for(int ri = 0; ri < rootCount; ri++)
      {
         File root = roots.directories[ri];
         File folder = new File(root, path);
         if (folder.exists() && folder.isDirectory())
         {
            domainRoots.add(root);
            String[] items = folder.list();
            for(int i = items.length; i-- > 0;)
            {
               String itemName = items[i];
               String name = decodePercent(itemName);
               if (!seen.contains(itemName))
               {
                  seen.add(itemName);
                  File item = new File(folder, itemName);
                  if (item.isDirectory())
                  {
                     dirs.put(itemName, new FileEntry(item, name));
                  }
                  else
                  {
                     try
                     {
                        // Any entry that throws while being built or keyed is left out of the
                        // listing without notice.
                        ListingFileEntry size = new ListingFileEntry(item, name);
                        String filesKey = fileMatcher.fetchContent(size, roots.proxyRules);
                        if (!files.containsKey(filesKey))
                        {
                           files.put(filesKey, size);
                        }
                     }
                     catch(Exception e) 
                     {}
                  }
               }
            }
         }
      }
      return domainRoots;
   }

   /**
    * Recursive variant of collectEntries. seen holds relative paths, so a subpath already taken
    * from an earlier root is skipped in later ones.
    */
   private void collectRecursive(Map dirs, Map files, String path) 
   {
      HashSet seen = new HashSet();
      int rootCount = roots.directories.length;
      for(int ri = 0; ri < rootCount; ri++)
      {
         File root = roots.directories[ri];
         File folder = new File(root, path);
         if (folder.exists() && folder.isDirectory())
         {
            walkDirectory(seen, dirs, files, folder, "");
         }
      }
   }

   /**
    * Only the top call gets a dirs map; nested calls pass null. dirs therefore holds just the
    * immediate subfolders, while files gets entries from every depth, keyed with their relative
    * prefix, for example "a/b/" followed by the fetchContent key.
    */
   private void walkDirectory(Set seen, Map dirs, Map files, File directory, String prefix)
   {
      String[] items = directory.list();
      for(int i = items.length; i-- > 0;)
      {
         String itemName = items[i];
         String relativePath = prefix + itemName;
         if (!seen.contains(relativePath))
         {
            seen.add(relativePath);
            File item = new File(directory, itemName);
            if (item.isDirectory())
            {         
               if (dirs != null)
               {
                  dirs.put(itemName, new FileEntry(item, decodePercent(itemName)));
               }
               walkDirectory(seen, null, files, item, relativePath + "/");
            }
            else
            {
               try
               {
                  ListingFileEntry size = new ListingFileEntry(item, prefix, decodePercent(itemName));
                  String filesKey = prefix + fileMatcher.fetchContent(size, roots.proxyRules);
                  if (!files.containsKey(filesKey))
                  {
                     files.put(filesKey, size);
                  }
               }
               catch(Exception e)
               {}
            }
         }
      }
   }

   /**
    * Counts the first character of every file name before filtering, then removes entries whose
    * name fails the filter. Modes 1 and 2 require a prefix, 4 a suffix and 6 a substring; any
    * other mode keeps the entry.
    */
   private void buildLetterIndex(Filter filter, Set entrySet)
   {
      LetterCounter letterCounts = new LetterCounter((byte)0);
      Iterator it = entrySet.iterator();
      while(it.hasNext())
      {
         Map.Entry entry = (Map.Entry)it.next();
         String name = ((ListingFileEntry)entry.getValue()).name;
         char startLetter = name.charAt(0);            
         LetterSlot letter;
         if ((letter = letterCounts.find(startLetter)) == null)
            letterCounts.add(startLetter);
         else letter.count++;
         if (filter != null)
         {
            boolean accepted = true;
            Filter filter2 = filter;
            switch(filter.mode)
            {
               case 1: 
               case 2: 
               {
                  if (!name.startsWith(filter2.value))
                     accepted = false;                        
                  break;
               }
               case 4: 
               {
                  if (!name.endsWith(filter2.value))
                     accepted = false;                        
                  break;
               }
               case 6: 
               {
                  if (name.indexOf(filter2.value) == -1)
                     accepted = false;                        
                  break;
               }
            }
            if (!accepted)
               it.remove();
         }
      }
      int[] starts;
      {
         char val;
         Filter filter2;
         if (filter == null)
         {
            val = '\0';
         }
         else 
         {                           
            char letter2 = '\0';
            filter2 = filter;
            // A single-character filter without the leading-star bit marks its letter as current.
            // That letter is printed bold with its count instead of as a link.
            if (filter.value != null && filter2.value.length() == 1 && !filter2.hasFlag(4))
               letter2 = filter2.value.charAt(0);              
            val = letter2;
         }
         char selection = (char)val; 
         StringBuilder output = new StringBuilder(2000);
         // Sorting the keys puts the bar in character-code order, so digits come before capitals
         // and capitals before lower case.
         Arrays.sort(starts = letterCounts.keys());
         for(int i = 0; i < starts.length; i++)
         {
            char letter = (char)starts[i];
            int count = letterCounts.countOf(letter);
            if (letter == selection)
               output.append("<b title='").append(count).append("'>").append(letter).append("</b> ");
            else output.append("<a href='").append(config.appPath).append('?').append((letter + "' title='")).append(count).append("'>").append(letter).append("</a> ");                                                            
         }
         letterLinks = output.toString();
      }
   }

   /**
    * Renders the listing body. Entries of kind 0 or 2 are moved out of files for paging. Whatever
    * stays in files is written only after the final page.
    */
   private void renderResults(Map dirs, Map files, Filter filter, Arguments args, String baseUrl)
   {      
      int begin = args.getInt("start", 0);
      int end = -1, totalEntries = -1;
      ListingFileEntry[] subset = null;      
      // View index 3 skips paging. begin is forced to 0 so directories show, and end and
      // totalEntries both stay -1, so the remaining files are still written.
      if (config.viewIndex != 3)
      {
         Set entrySet = files.entrySet();
         List fileList = new ArrayList(config.hitsPerPage);            
         Iterator fileIterator = entrySet.iterator();            
         while(fileIterator.hasNext())
         {
            Map.Entry e = (Map.Entry)fileIterator.next();
            ListingFileEntry f2 = (ListingFileEntry)e.getValue();
            if (f2.kind == 0 || f2.kind == 2) 
            {
               fileIterator.remove();
               fileList.add(f2);
            }
         }         
         if (!fileList.isEmpty())
         {
            ListingFileEntry[] sorted  = null;
            sorted = sortEntries(fileList);
            totalEntries = sorted.length;
            // Aligns start to a page boundary and pulls it back when it is past the end. With 25
            // per page and 60 entries, start 70 becomes 50 and shows entries 50 to 59. Start 130
            // becomes 125, then 35, then 25, and shows 25 to 49.
            begin = (begin / config.hitsPerPage) * config.hitsPerPage;
            if (begin >= totalEntries)
            {
               begin = totalEntries - config.hitsPerPage;
               begin = begin < 0 ? 0 : (begin / config.hitsPerPage) * config.hitsPerPage;
            }
            end = begin + config.hitsPerPage;
            if (end > totalEntries) 
               end = totalEntries;
            subset = (new ListingFileEntry[end - begin]);
            System.arraycopy(sorted, begin, subset, 0, subset.length);
            // fileMatcher receives only the current page and the active view before anything is
            // written.
            fileMatcher.updateResults(subset, config.viewIndex);
         }
      }
      else begin = 0;
      ListingWriter writer = new ListingWriter(output, config.host2.proxyRules, baseUrl);
      // Subdirectories are written only on the first page.
      if (begin == 0 && !dirs.isEmpty())         
         writer.writeDirectories(dirs);      
      if (subset != null)
      {
         switch(config.viewIndex)
         {
            case 1:
               writer.writeFilesTable(subset);
               break;
            case 2:
               writer.writeFilesCompact(subset);
               break;
            default: 
               writer.writeFiles(subset);
         }
      }
      // end equals totalEntries on the final page, or when nothing was paged and both are -1. Only
      // then do the other files follow, sorted the same way.
      if (end == totalEntries && !files.isEmpty())
      {
         ListingFileEntry[] remainingFiles = sortEntries(files.values());
         writer.writeRemaining(remainingFiles);
      }      
      // Pager: a previous arrow, one numbered link per page with the current page shown plain, and
      // a next arrow. Every link carries the start offset and, when set, the filter as q.
      if (FeatureFlags.extended && totalEntries > config.hitsPerPage)
      {
         output.append("<center>");
         if (begin - config.hitsPerPage < 0)         
            output.append("&lt; ");         
         else output.append("<a href='").append(config.appPath).append("?start=").append(begin - config.hitsPerPage).append(filter != null ? "&amp;q=" + ResourceEncoder.encode(filter.toString(), '\'', "%27") : "").append("'>&lt; </a>");                  
         for(int i = 0, p = 1; i <totalEntries; i += config.hitsPerPage, p++)
         {
            if (i == begin)
            {
               output.append(p).append(' ');
            }
            else
            {
               output.append("<a href='").append(config.appPath).append("?start=").append(i);
               if (filter != null)
                  output.append("&amp;q=").append(ResourceEncoder.encode(filter.toString(), '\'', "%27"));
               output.append("'>").append(p).append("</a> ");
            }
         }
         if (begin + config.hitsPerPage >= totalEntries)
            output.append(" >");
         else 
         {
            output.append("<a href='").append(config.appPath).append("?start=").append(begin + config.hitsPerPage).append(filter != null ? "&amp;q=" + ResourceEncoder.encode(filter.toString(), '\'', "%27") : "").append("'> ></a>");
         }
         output.append("</center>\n");
      }
      output.append("</main>");
   }

   /**
    * Gives each entry a rank: kind 0 first, kind 2 second, and other kinds by category into ranks
    * 2 to 14, with unknown categories last. It then sorts with the comparator chosen by
    * config.sortIndex. Ranks are written onto the entries before sorting.
    */
   private ListingFileEntry[] sortEntries(Collection entryCollection)
   {
      ListingFileEntry[] result = new ListingFileEntry[entryCollection.size()];
      int pos = 0;
      Iterator entries = entryCollection.iterator();
      while(entries.hasNext())
      {
         ListingFileEntry entry = (ListingFileEntry)entries.next();
         if (((ListingFileEntry)entry).kind == 0)
         {
            ((ListingFileEntry)entry).rank = 0;
         }
         else if (((ListingFileEntry)entry).kind == 2)
         {
            ((ListingFileEntry)entry).rank = 1;
         }
         else 
         {
            switch (((ListingFileEntry)entry).category)
            {
               case 1:
               {
                  entry.rank = 2;
                  break;
               }
               case 7:
               {   
                  entry.rank = 4;
                  break;
               }
               case 9:
               {
                  entry.rank = 3;
                  break;
               }
               case 5:       
               {
                  entry.rank = 6;
                  break;
               }
               case 10:             
               {
                  entry.rank = 5;
                  break;
               }
               case 6:   
               {
                  entry.rank = 8;
                  break;
               }
               case 12:
               {
                  entry.rank = 7;
                  break;
               }
               case 11:  
               {
                  entry.rank = 10;
                  break;
               }
               case 2:
               {
                  entry.rank = 9;
                  break;
               }
               case 4:     
               {
                  entry.rank = 11;
                  break;
               }                   
               case 3:   
               {   
                  entry.rank = 12;
                  break;
               }  
               case 8:   
               {   
                  entry.rank = 13;
                  break;
               }   
               default: 
               {   
                  entry.rank = 14;
                  break;
               }   
            }
         }
         result[pos++] = entry;
      }
      Comparator order;
      // Index 0 uses the nameComparator field, 1 sizeComparator and 2 defaultComparator; any other
      // index uses dateComparator.
      switch(config.sortIndex)
      {
         case 0:
         {
            order = nameComparator;
            break;
         }
         case 1:
         {
            order = sizeComparator;
            break;
         }
         case 2:
         {
            order = defaultComparator;
            break;
         }            
         default: 
         {
            order = dateComparator;
         }
      }
      Arrays.sort(result, order);
      return result;
   }

   /**
    * Renders each domain group as table rows and returns the total number of host rows written. tr
    * alternates per domain, or per site group in the wide layout, and the value 119 writes no
    * class attribute. Adjacent groups therefore get different row styles.
    */
   private int renderGroupedTable(Map groups)
   {
      output.append("<table cellpadding='0' cellspacing='0'>\n");
      int tr = 103;
      int total = 0;
      for(Iterator groupIterator = groups.entrySet().iterator(); groupIterator.hasNext();)
      {
         Map.Entry group = (Map.Entry)groupIterator.next();
         String domain = (String)group.getKey();
         Set set = (Set)group.getValue();
         String[][][] hosts = groupHosts(domain, set);
         final boolean multiSub;
         // The wide layout applies only when the domain has more than ten hosts and groupHosts
         // filled the sixth field of its rows.
         if (!(multiSub = (set.size() > 10 && hosts[0][0][5] != null)))
         {
            tr = ((tr == 119) ? 103 : 119);
         }
         
         for(int h = 0; h < hosts.length; h++)
         {  
            String[][] table = hosts[h];
            if (multiSub) tr = tr == 119 ? 71 : 119;
            total += table.length;
            for(int j = 0; j < table.length; j++)
            {  
               String[] item = table[j];
               String url = item[0];
               String subDomain = item[2];
               String topHost = item[3];
               String topLevel = item[4];
               output.append("<tr");
               if (tr != 119) output.append(" class='").append((char)tr).append('\'');
               // Each row holds an "ls" link to the host's listing and an icon linking to its
               // index page. The icon is a generated directory image or a fixed image, depending
               // on config.directoryIcons.
               output.append("><th><a href='").append(url).append('/').append(config.appPath).append("'>ls</a><a href='").append(url).append(indexLink).append("'><img src='");
               if (config.directoryIcons)
               {
                  output.append(url).append('/').append(config.appPath).append("?dir");
               }
               else output.append(baseUrl).append("14.png");
               output.append("' width='16' height='16' /></a></th><td class='sub'><a href='").append(url).append("'>").append(subDomain);
               // In the wide layout the subdomain stands alone in the first cell and the site name
               // precedes the bold domain and top level. Otherwise the site name joins the
               // subdomain cell and only the top level is bold.
               if (multiSub)
               {
                  output.append("</a></td><td class='dt'><a href='").append(url).append("'>").append(topHost).append("<b>").append(domain);
               }
               else
               {
                  output.append(topHost).append("</a></td><td class='dt'><a href='").append(url).append("'>").append(domain).append("<b>");
               }
               output.append(topLevel).append("</b></a></td></tr>\n");
            }
         }
      }
      output.append("</table>");   
      return total;
   }
   
   /**
    * Groups the hosts of a domain into rows of url, host, subdomain, site name,
    * top level and a marker for the wide layout.
    */
   private String[][][] groupHosts(String domain, Set hostList)
   {
      TreeMap groups = new TreeMap();	
      // Wide grouping is used only when there are more than ten hosts and more than ten of them
      // contain at least two dots.
      boolean multiSub = hostList.size() > 10;
      if (multiSub)
      {
         int m = 0;
         int v;
         for(Iterator it = hostList.iterator(); it.hasNext();)
         {
            String host = (String)it.next();
            if ((v = host.indexOf('.')) != -1	
               && host.indexOf('.', v + 1) != -1)
            {
               m++;
            }
         }
         multiSub = m > 10;
      }
      
      StringBuilder key, value;   
      for(Iterator it = hostList.iterator(); it.hasNext();)
      {
         String host = (String)it.next();
         final String url = hostParser.join(domain, host);
         String topLevel = hostParser.tld;
         String target = hostParser.host;
         int l = target.length(), dot;         
         String sub = ""; 
         // Splits at the last dot before the final character, so a trailing dot is ignored. For
         // example, "a.b.c" gives sub "a.b." and target "c", while a host without a dot keeps an
         // empty sub.
         if (l > 0 && (dot = target.lastIndexOf('.', l - 2)) != -1)
         {
            sub = target.substring(0, dot + 1);
            target = target.substring(dot + 1);									
         }
         key = new StringBuilder(20);
         value = new StringBuilder(20);
         // Wide mode makes one group per site name plus keyTail, ordered by subdomain. Otherwise
         // there is one group per keyTail, ordered by site name and then subdomain. Equal value
         // strings in one group overwrite each other, so only the last such host is kept.
         if (multiSub)
         {
            key.append(target).append(hostParser.keyTail);				
            value.append(sub).append(hostParser.entryTail);
         }
         else
         {
            key.append(hostParser.keyTail);				
            value.append(target).append(sub).append(hostParser.entryTail);
         }
         if (hostParser.hasProtocol != 0)
         {
            value.append(hostParser.protocol);
            sub = new StringBuilder(20).append(hostParser.protocol).append("://").append(sub).toString();
         }
         Map hosts;
         if ((hosts = (Map)groups.get(key.toString())) == null)
         {
            hosts = new TreeMap();
            groups.put(key.toString(), hosts);
         }
         // Row fields used by the renderers: 0 is the url, 2 the subdomain, 3 the site name and 4
         // the top level. Field 5 is non-null only in wide mode.
         hosts.put(value.toString(), new String[]{url, host, sub, target, topLevel, multiSub ? "" : null});				
      }         
      // Flattens the groups in key order into the array shape that renderTable and
      // renderGroupedTable walk.
      String[][][] result = new String[groups.size()][][];	
      int s = 0;
      for(Iterator it = groups.values().iterator(); it.hasNext();)
      {
         Map grouped;
         String[][] bulk  = new String[(grouped = (Map)it.next()).size()][];
         int l = 0;
         for(Iterator it2 = grouped.values().iterator(); it2.hasNext();)
         {	
            bulk[l++] = (String[])it2.next();
         }
         result[s++] = bulk;
      }
      return result;		
   }

   /**
    * Renders layout 1 and returns the row count. Here the wide layout requires more than ten
    * groups, not hosts. Only the groups where tr is 103 get a class, and tr alternates per group.
    */
   private int renderTable(String domain, String[][][] groupedEntries)
   {
      output.append("<table cellpadding='0' cellspacing='0'>\n");	
      int total = 0;
      final boolean multiSub = groupedEntries.length > 10 && groupedEntries[0][0][5] != null;
      int tr = 103;		    	
      for(int h = 0; h < groupedEntries.length; h++)
      {  
         tr = tr == 119 ? 103 : 119;
         String[][] table = groupedEntries[h];
         final boolean linkDirectory = config.directoryIcons;
         total += table.length;
         for(int j = 0; j < table.length; j++)
         {  
            String[] row = table[j];
            String url = row[0];
            String subDomain = row[2];
            String topHost = row[3];
            String topLevel = row[4];
            
            output.append("<tr");
            if (tr == 103) output.append(" class='").append((char)tr).append('\'');
            output.append("><th><a href='").append(url).append('/').append(config.appPath).append("'>ls</a><a href='").append(url).append(indexLink).append("'><img src='");
            if (linkDirectory)
            {
               output.append(url).append('/').append(config.appPath).append("?dir");
            }
            else output.append(baseUrl).append("14.png");
            output.append("' width='16' height='16' /></a></th><td class='sub'><a href='").append(url).append("'>").append(subDomain);
            if (multiSub)
            {
               output.append("</a></td><td class='dt'><a href='").append(url).append("'>").append(topHost).append("<b>").append(domain);
            }
            else
            {
               output.append(topHost).append("</a></td><td class='dt'><a href='").append(url).append("'>").append(domain).append("<b>");
            }
            output.append(topLevel).append("</b></a></td></tr>\n");
         }
      }
      output.append("</table>");
      return total;
   }

   /**
    * For each root folder accepted by the query, collects the sorted subfolder names accepted by
    * matchesName, merging all roots. Names starting with "o," are skipped. A domain with no
    * accepted subfolder still gets an empty set.
    */
   private Map listFolders(HostQuery domainQuery)
   {
      Map groups = new TreeMap();
      File[] roots = this.roots.directories;
      for(int r = 0, rlen = roots.length; r < rlen; r++)
      {
         File root = roots[r];
         if (root.isDirectory())
         {
            String[] rdirs = root.list();
            for(int d = 0, dlen = rdirs.length; d < dlen; d++)
            {
               String domain = rdirs[d];
               File domainDir;
               if ((domainQuery == null ||  domainQuery.matchesDomain(domain)) && (domainDir = new File(root, domain)).isDirectory())
               {
                  SortedSet group;
                  if ((group = (SortedSet)groups.get(domain)) == null)
                  {
                     group = new TreeSet();
                     groups.put(domain, group);
                  }
                  String[] domains = domainDir.list();
                  for(int n = 0, nlen = domains.length; n < nlen; n++)
                  {
                     String name = domains[n];
                     if (name.startsWith("o,")) 
                        continue;
                     if ((domainQuery == null || domainQuery.matchesName(name)) && !group.contains(name) &&  new File(domainDir, name).isDirectory())
                     {
                        group.add(name);
                     }
                  }
               }
            }
         }
      }
      return groups;
   }

   /**
    * Returns subfolder names of domain across all roots, without duplicates and without names
    * starting with "o,", ordered by KeyComparator.
    */
   private Set listSubfolders(String domain)
   {
      Set domainSet = new TreeSet(new KeyComparator());
      File[] roots = this.roots.directories;
      for(int r = 0, rlen = roots.length; r < rlen; r++)
      {
         File root = roots[r];
         File rootFile;
         if ((rootFile = new File(root, domain)).isDirectory())
         {
            String[] children = rootFile.list();
            for(int i = 0, length = children.length; i < length; i++)
            {
               String child = children[i];
               if (child.startsWith("o,")) 
                  continue;
               if (!domainSet.contains(child) && new File(rootFile, child).isDirectory())
               {
                  domainSet.add(child);
               }
            }
         }
      }
      return domainSet;
   }

   /**
    * Returns the one distinct subfolder name of domain. It returns null when there is none, or
    * when two names differ. The same name in several roots counts once.
    */
   public final String findSoleSubfolder(String domain)
   {
      String result = null;
      File root, folder;
      File[] roots = this.roots.directories;
      for(int r = 0, rlen = roots.length; r < rlen; r++)
      {
         root = roots[r];
         if ((folder = new File(root, domain)).isDirectory())
         {
            String[] children = folder.list();
            for(int i = 0, length = children.length; i < length; i++)
            {
               String child = children[i];
               if (child.startsWith("o,")) 
                  continue;
               if (new File(folder, child).isDirectory())
               {
                  if (result == null)
                     result = child;
                  else if (!result.equals(child))
                     return null;                         
               }
            }
         }
      }
      return result;
   }
   
   /**
    * Renders layout 3. A domain with one subfolder gets direct links to that host; a domain with
    * several links to its expansion page. Returns the number of domains written.
    */
   private int renderHostList(Map groups)
   {
      output.append("<table cellpadding='0' cellspacing='0'>\n");
      for(Iterator i = groups.entrySet().iterator(); i.hasNext();)
      {
         Map.Entry en = (Map.Entry)i.next();
         String domain = (String)en.getKey();
         SortedSet subs = (SortedSet)en.getValue();
         output.append("<tr><th>");
         if (subs.size() == 1)
         {
            String s = (String)subs.first();
            final String url = hostParser.join(domain, s);
            String topDomain = hostParser.protocol;
            String siteName = hostParser.host;
            String topLevel = hostParser.tld;
            if (hostParser.hasProtocol != 0)
            {
               siteName = new StringBuilder(20).append(topDomain).append("://").append(siteName).toString();
            }
            output.append("<a href='").append(url).append('/').append(config.appPath).append("'>ls</a></th>");
            // An empty site name leaves the subdomain cell empty.
            if (siteName.isEmpty())
            {
               output.append("<td>");
            }
            else
            {
               output.append("<td class='sub'><a href='").append(url).append("'>").append(siteName).append("</a>");
            }				
            output.append("</td><td class='dt'><a href='").append(url).append("'>").append(domain).append("<b>").append(topLevel).append("</b></a></td>");
         }
         else
         {
            String url = new StringBuilder(50).append("http://").append(config.fullDomain).append("?domain=").append(domain).toString();
            output.append("</th><td></td><td class='dt'><a href='").append(url).append("'>").append(domain).append("</a></td>");
         }
         output.append("</tr>\n");
      }
      output.append("</table>");  
      return groups.size();
   }

   /**
    * Uses 36 slots: letters fill 0 to 25, with capitals folded to lower case, and digits fill 26
    * to 35 through code minus 22; for example, '7' (55) lands in 33. Other first characters are
    * not counted. Items the query rejects are removed from the set.
    */
   private void buildLetterLinks(HostQuery domainQuery, Set items)
   {
      char[] letters = new char[36];
      int[] counts = new int[36];
      Iterator it = items.iterator();
      while(it.hasNext())
      {
         String item = (String)it.next();
         char letter = item.charAt(0);
         if (letter >= 'a' && letter <= 'z')
         {
            letters[letter - 97] = letter;
            counts[letter - 97]++;
         }
         else if (letter >= '0' && letter <= '9')
         {
            letters[letter - 22] = letter;
            counts[letter - 22]++;
         }
         else if (letter >= 'A' && letter <= 'Z')
         {
            letters[letter - 65] = (char)(letter + 32);
            counts[letter - 65]++;
         }
         if (domainQuery != null && !domainQuery.matchesDomain(item))
         {
            it.remove();  
         }
      }
      StringBuilder keys = new StringBuilder(200);
      // A single-character name without the leading-star bit is the selected letter.
      char selection = domainQuery != null && domainQuery.name != null && domainQuery.name.length() == 1 && !domainQuery.hasFlag(4) ? domainQuery.name.charAt(0) : '\0';	
      for(int i = 0; i <= 'z' - 'a' + 10; i++)
      {
         final char s = letters[i];
         // Unused slots hold '\0', which is below '0', so they are skipped. The bar lists letters
         // first, then digits.
         if (s >= '0')
         {
            final int total = counts[i];
            if (s == selection)
            {
               keys.append("<b title='").append(total).append("'>").append(s).append("</b> ");
            }
            else keys.append("<a href='http://").append(config.fullDomain).append('?').append(s).append("' title='").append(total).append("'>").append(s).append("</a> ");                                 
         }
      }
      letterLinks = keys.toString();      
   }

   /**
    * Collects domains that have at least one subfolder directory accepted by the query name. Roots
    * are scanned from last to first, and a domain already added is not checked again.
    */
   private Set listDomains(HostQuery domainQuery)	
   {
      TreeSet top = new TreeSet();
      int rootCount = roots.directories.length;
      while(rootCount-- > 0)
      {
         File root;
         if ((root = roots.directories[rootCount]).isDirectory())
         {
            String[] list = root.list();
            for(int total = list.length; total-- > 0;)			
            {
               String domain = list[total];
               if (!top.contains(domain))
               {
                  File lookup;
                  if ((lookup = new File(root, domain)).isDirectory())
                  {					
                     String[] list2 = lookup.list();					
                     for(int i = list2.length; i-- > 0;)
                     {
                        String subDomain = list2[i];
                        if ((domainQuery == null || domainQuery.matchesName(subDomain)) && new File(lookup, subDomain).isDirectory())
                        {
                           top.add(domain);
                           break;
                        }
                     }
                  }
               }
            }
         }
      }
      return top;
   }	

   /**
    * Returns every directory name directly under any root, in KeyComparator order.
    */
   public final Set listAllDomains()
   {
      Set top = new TreeSet(new KeyComparator());
      int rootCount = roots.directories.length;
      while(rootCount-- > 0)
      {
         File root;
         if ((root = roots.directories[rootCount]).isDirectory())
         {
            String[] list = root.list();
            for(int total = list.length; total-- > 0;)			
            {
               String domain = list[total];
               // The contains check is skipped for root 0, but adding a name already present
               // leaves the set unchanged.
               if (rootCount != 0 && top.contains(domain)) 
                  continue;
               File lookup;
               if ((lookup = new File(root, domain)).isDirectory())
               {
                  top.add(domain);
               }
            }
         }
      }
      return top;
   }
			
   /**
    * Writes one overview link per name and returns how many there were.
    */
   private int renderDirectoryLinks(Set names) 
   {
      for(Iterator ii = names.iterator(); ii.hasNext();)
      {
         String name = (String)ii.next();
         output.append("<a href='http://").append(config.fullDomain).append("?d=").append(name).append("'>").append(name).append("</a><br />\n");
      }
      return names.size();
   }

   /**
    * Writes the listing page header. It holds the navigation icons, the option form, the domain
    * search row, the archive row and the file query row with breadcrumbs and the letter bar.
    */
   private void renderHeader(String baseUrl, Filter filter, List domains)
   {      
      output.append("</head><body><table cellpadding='0' cellspacing='0' width='100%'>\n<tr id='n'><td>&nbsp;");
      int link1Image = 17;
      output.append("<a href='");
      // At the domain root, "cd.." goes to the domain overview expansion, with a different icon
      // when the domain has exactly one subfolder. Deeper down, it goes to the parent listing.
      if (url.isPath("/"))
      {
         output.append("http://").append(config.fullDomain).append("?domain=").append(url.domain);
         if (findSoleSubfolder(url.domain) != null)
            link1Image = 20;
      }
      else
      {
         output.append("../").append(config.appPath);          
      }
      StringBuilder buffer = new StringBuilder(100);
      url.buildPathOnly(buffer);
      // The index icon depends on whether the current path maps to a cached entry.
      output.append("'><img src='").append(baseUrl).append((link1Image)).append(".png' alt='cd..' title='cd..' /></a><a href='./'><img src='").append(baseUrl).append((isUsableDirectory(buffer.toString()) ? "16" : "21")).append(".png' alt='index.html' title='index.html' /></a></td><td width='100%' align='").append(FeatureFlags.rightToLeft ? "right" : "center").append("' ><form method='get' action='' accept-charset='UTF-8'>");
      if (FeatureFlags.extended)
      {              
         output.append("<select name='subdir' title='").append(Messages.get(80)).append("'>");
         output.append("<option value='no'");
         if (!config.subdirectories) output.append(" selected='selected'");
         output.append(">").append(Messages.get(79)).append("</option><option value='yes'");
         if (config.subdirectories) output.append(" selected='selected'");
         output.append(">").append(Messages.get(78)).append("</option></select>");
         boolean hitConfigured = false;
         int hitsPerPage = config.hitsPerPage, h;
         output.append("<select name='hit' title='").append(Messages.get(77)).append("'>");
         // Iterating from the end of this descending array writes the options in ascending order,
         // 10 to 500. A configured size not in the list is added as an extra selected option.
         int values[] = {500, 200, 100, 50, 25, 10};
         for(int i = (h = values.length); i-- > 0;)
         {
            output.append("<option value='").append(values[i]).append('\'');
            if (hitsPerPage == values[i])
            {
               hitConfigured = true;
               output.append(" selected='selected'");
            }
            output.append('>').append(values[i]).append("</option>");
         }
         if (!hitConfigured)	
         {
            output.append("<option value='").append(hitsPerPage).append("' selected='selected'>").append(hitsPerPage).append("</option>");
         }
         output.append("</select>");
         final String labels[] = {Messages.get(70), Messages.get(71), Messages.get(72), Messages.get(73)};
         output.append("<select name='view' title='").append(Messages.get(74)).append("'>");
         // Options are written in reverse key order, so index 3 comes first.
         for(int i = 4; i-- > 0;)
         {
            output.append("<option value='").append(Configurable.viewKeys[i]).append('\'');
            if (i == config.viewIndex)
               output.append(" selected='selected'");
            output.append('>').append(labels[i]).append("</option>");
         }
         output.append("</select>");
      }
      final String labels[] = {Messages.get(65), Messages.get(63), Messages.get(68), Messages.get(64)};
      // In right-to-left mode the select submits on change, and the script hides the page's first
      // input, the submit button.
      output.append("<select name='sort' title='").append(Messages.get(69)).append(FeatureFlags.rightToLeft ? "' onchange='s(this)'>" : "'>");
      for(int i = 4; i-- > 0;)
      {
         output.append("<option value='").append(Configurable.sortKeys[i]).append('\'');
         if (i == config.sortIndex)
            output.append(" selected='selected'");
         output.append('>').append(labels[i]).append("</option>");
      }
      output.append("</select><input type='submit' value='").append((Messages.get(62)) ).append("' title='").append((Messages.get(61))).append("' /></form>");
      if (FeatureFlags.rightToLeft)
      {
         output.append("<script language='javascript' type='text/javascript'><!--\ndocument.getElementsByTagName('input')[0].style.display='none'; function s(sort){sort.parentNode.submit();}\n// --></script>");
      }
      output.append("</td>");

      if (FeatureFlags.extended)      
      {
         output.append("<td>");
         renderNavLinks(baseUrl, LocalizedLabels.navigationItem, LocalizedLabels.directoryNavigation);
         output.append("</td>");
      }
      output.append("</tr>\n</table><table cellpadding='0' cellspacing='0' width='100%'>\n");
      if (FeatureFlags.archiveMenu)
         renderArchiveSelect(baseUrl, domains, url.domain);
      // The domain search box is prefilled with the first character of the current domain.
      output.append("<form action='http://").append(config.fullDomain).append("' method='get' accept-charset='UTF-8'><tr id='f'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.get(1096)).append("' src='").append(baseUrl).append("18.png' /></td><td><input name='q' type='text' size='18' value='").append(url.domain.charAt(0)).append("' />");

      buffer = new StringBuilder(50);
      url.buildAuthority(buffer);
      output.append("</td><td colspan='2' width='100%'>&nbsp;&nbsp;<a href='").append(buffer).append("'>").append(buffer).append("</a></td></tr></form>");

      output.append("<form action='").append(config.appPath).append("' method='get' accept-charset='UTF-8'><tr id='d'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.get(1095)).append("' src='").append(baseUrl).append("48.png' /></td><td><input name='q' type='text' size='18'");

      if (filter != null)
      {
         output.append(" value='").append(ResourceEncoder.encode(filter.toString(), '\'', "%27")).append('\'');
      }
      output.append(" /></td><td colspan='2'>&nbsp;&nbsp;/");
      buffer = new StringBuilder("/");
      // Builds breadcrumbs from cumulative paths, escaped for HTML; for example, "/a/b" yields
      // links to "/a/" and "/a/b/".
      StringTokenizer segments = new StringTokenizer(url.getPath(), "/");
      while(segments.hasMoreTokens())
      {
         String segment = segments.nextToken();
         buffer.append(segment).append('/');
         output.append("<a href='").append(HtmlUtil.escapeHtml(buffer)).append("'>").append(HtmlUtil.escapeHtml(segment)).append("</a>/");
      }
      output.append("&nbsp;&nbsp;").append(letterLinks).append("</td></tr></form></table>");
   }

   /**
    * Writes a link built from the localized path segments and query list, then three icons linking
    * to homeHost history pages. Their titles are prefixed with the navigation label and a colon.
    */
   private void renderNavLinks(String baseUrl, String[] pathSegments, String[] queryList)
   {
      StringBuilder navAltText = new StringBuilder(500).append(Messages.get(411));
      output.append("<a href='");
      config.appendLocalUrl(output, pathSegments, queryList);
      output.append("'>").append(navAltText).append("</a>: ");
      navAltText.append(": ");
      output.append("<a href='http://").append(homeHost).append("/history/online'>");

      output.append("<img src='").append(baseUrl).append("53.png' alt='Online' title='").append(navAltText).append("Online' /></a> ");
      output.append("<a href='http://").append(homeHost).append("/history/offline'>");

      output.append("<img src='").append(baseUrl).append("54.png' alt='Offline' title='").append(navAltText).append("Offline' /></a> ");
      output.append("<a href='http://").append(homeHost).append("/history/fileNotFound'><img src='").append(baseUrl).append("55.png' alt='Message' title='").append(navAltText).append("File Not Found' /></a> ");
   }

   /**
    * Writes the archive search row. With no search index it shows the first configured directory.
    * Otherwise, index entries whose value equals one of domains fill the first option group, with
    * the first one selected, and the others fill the second.
    */
   private void renderArchiveSelect(final String baseUrl, List domains, CharSequence domain)
   {
      output.append("<form action='http://");
      config.appendHost(output);
      output.append("/search/' method='get' accept-charset='UTF-8'><tr id='s'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.get(1094)).append("' src='").append(baseUrl).append("19.png' /></td><td><input name='q' type='text' size='18' /></td><td>");

      if (config.searchIndex.isEmpty())
      {
         output.append("</td><td width='100%' align='left'>&nbsp;&nbsp;").append(config.host2.directories[0]);
      }
      else
      {      
         int domainCount;
         // Without a root list, every configured host directory is used instead.
         if (domains == null)
         {
            File values[] = config.host2.directories;
            domainCount = values.length;
            domains = new ArrayList(domainCount);
            for(int i = 0; i < domainCount; i++)
               domains.add(values[i]);               
         }
         else domainCount = domains.size();         
         List domains3 = new ArrayList(config.searchIndex.size());
         {
            for(Iterator it = config.searchIndex.entrySet().iterator(); it.hasNext();)
            {
               Map.Entry entry = (Map.Entry)it.next();
               boolean remove = true;
               for(int i = domainCount; i-- > 0;)
               {
                  File c = (File)domains.get(i);
                  if (c.equals(entry.getValue()))
                  {
                     remove = false;
                     break;
                  }
               }
               if (remove)
               {              
                  domains3.add(entry);
               }
            }
         }
         List domains2 = new ArrayList(domains.size());
         {
            // Walks domains from the end, so matched entries appear in reverse root order. Roots
            // without an index entry are removed from the list, which also changes the caller's
            // list.
            for(int i = domains.size(); i-- > 0;)
            {
               File c = (File)domains.get(i);
               boolean remove = true;
               for(Iterator it = config.searchIndex.entrySet().iterator(); it.hasNext();)
               {
                  Map.Entry entry = (Map.Entry)it.next();
                  if (c.equals(entry.getValue()))
                  {
                     domains2.add(entry);
                     remove = false;
                     break;
                  }
               }
               if (remove)
                  domains.remove(i);
            }
         }
         // The scope select offers the current path (only below the root), the whole site, or no
         // restriction.
         if (domain != null)
         {
            output.append("<select name='q2' size='1'>");
            if (!url.isPath("/"))
            {
               output.append("<option value='url:");
               url.buildPathOnly(output);
               output.append("'>").append(Messages.get(1091)).append("</option>");
            }
            output.append("<option value='site:").append(domain).append("'>");
            output.append(Messages.get(1092)).append("</option><option value=''>").append(Messages.get(1093)).append( "</option></select>");
         }
         else output.append(' ');
         output.append("</td><td width='100%'><select name='archiv' size='1' style='width:100%;'>");
         if (!domains2.isEmpty())
         { 
            output.append("<optgroup label='").append(Messages.get(1090)).append("'>");
            Map.Entry entry2 = (Map.Entry)domains2.get(0);
            output.append("<option selected='selected' value='").append((String)entry2.getKey()).append("'>").append(entry2.getValue()).append("</option>");
            for(int i = 1; i < domains2.size(); i++)
            {
               Map.Entry entry = (Map.Entry)domains2.get(i);
               output.append("<option value='").append((String)entry.getKey()).append("'>").append(entry.getValue()).append("</option>");
            }
            output.append("</optgroup>");
         }
         if (!domains3.isEmpty())
         { 
            output.append("<optgroup id='noActiv' label='").append(Messages.get(1088)).append("'>");
            for(int i = 0; i < domains3.size(); i++)
            {
               Map.Entry entry = (Map.Entry)domains3.get(i);
               output.append("<option value='").append((String)entry.getKey()).append("'>").append(entry.getValue()).append("</option>");
            }
            output.append("</optgroup>");
         }
         output.append("</select>");
      }
      output.append("</td></tr></form>");
   }

   /**
    * Returns true when path maps to a cached file under the roots; any exception gives false.
    */
   private boolean isUsableDirectory(String path)
   {
      FetchRequest reader;
      try
      {
         reader = new FetchRequest(new Url(path), roots.directories, null, null, 0, null);
         reader.mapToFile();
         reader.checkCache();
         return reader.cached;
      }
      catch(Exception e) 
      {}
      return false;
   }
   
   // Decodes %XX escapes; encoded CR and LF stay as they are.
   private static String decodePercent(String s)
   {
      // Strings without '%' are returned as they are.
      if (s.indexOf('%', 0) == -1) return s;
      final int l = s.length();
      int i = 0;
      int pos = 0;
      StringBuilder encoded = new StringBuilder(l);
      // Each escape needs two characters after '%'. A shorter tail, such as in "x%4", is left
      // untouched.
      while((pos = s.indexOf('%', pos)) != -1 && pos + 3 <= l)
      {
         int q, code;
         char c = s.charAt(++pos);
         // A non-hex digit leaves the escape in place, because i does not move. Scanning resumes
         // after the character that failed.
         if (c <= '9' && c >= '0') q = c - ('0');
         else if (c >= 'a' && c <= 'f') q = c - ('a' - 10);
         else if (c >= 'A' && c <= 'F') q = c - ('A' - 10);
         else continue;
         code = q << 4;
         c = s.charAt(++pos);
         if (c <= '9' && c >= '0') q = c - ('0');
         else if (c >= 'a' && c <= 'f') q = c - ('a' - 10);
         else if (c >= 'A' && c <= 'F') q = c - ('A' - 10);
         else continue;
         // For "a%41b", code is 0x41: the builder gets "a" and 'A', i moves past "41", and the
         // result is "aAb". Escapes for 10 and 13 are skipped, so they stay encoded.
         if ((code += q) == 10 || code == 13)
         {
            pos++;
            continue;
         }
         encoded.append(s.substring(i, pos - 2)).append((char)code);						
         i = ++pos;
      }
      // i stays 0 when nothing was decoded, and the original string is returned.
      if (i != 0) return encoded.append(s.substring(i)).toString();
      return s;		
   }
}
