/*
 * Builds one HTML mirror-listing page in the inherited html builder. renderResults stores filter
 * and section first, because writeHeader reads both for the title and the breadcrumb links. It
 * then scans the catalog directory and keeps one entry per fetch key. The surviving entries are
 * sorted and cut to the current page, filled with excerpts through ResultProcessor, drawn by
 * HtmlListRenderer in the chosen view, and followed by pagination. It relies on readParams and
 * computePaging to set view, start and end before they are read.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.function.Consumer;

/**
 * Mirror results page: lists the archived entries found in a catalog directory,
 * deduplicates, sorts and pages them, and renders them with the shared
 * {@link HtmlListRenderer} in the selected view mode.
 */
public final class HtmlResultsPage extends UrlReportPage {

    @Override
    protected final void writeHeader() {
        // Page is built into the "html" StringBuilder
        html= new StringBuilder(10000)
           .append("<!doctype html>\n")
           .append("<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n")
           .append("<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n")
           .append("<title>").append(Messages.get(293));
        // Filter and section are appended back to back with no separator, and each is
        // HTML-escaped.
        if(filter!=null || section!=null) {
            html.append(": ");
            if(filter!=null) html.append(escapeHtml(filter));
            if(section!=null) html.append( escapeHtml(section) );
        }
        html.append("</title>\n")
           .append("<link rel='stylesheet' type='text/css' href='/6.css' />\n")
           .append("<link href='/favicon.ico' rel='shortcut icon' />\n");
        writeToolbar(102);
        if( this.filter==null ) {
            html.append("<a href='");
            settings.appendLocalUrl(html,LocalizedLabels.mirror,null);
            html.append("' title='").append(Messages.get(436)).append("'>")
               .append(Messages.get(293))
               .append("</a>");
        }
        else {
            // Each path segment links to the cumulative path up to it. For example, filter "a/b"
            // yields links to /mirror/a/ and /mirror/a/b/. StringTokenizer drops empty segments,
            // so "a//b" renders the same as "a/b".
            html.append("<a href='/mirror/'>").append(Messages.get(293)).append("</a>: ");
            String path= "";
            StringTokenizer st= new StringTokenizer( this.filter, "/" );
            while(st.hasMoreTokens()) {
                String name= st.nextToken();
                path= path+name+"/";
                html.append("<a href='/mirror/").append(escapeHtml(path)).append("'>").append(escapeHtml(name)).append("</a> / ");
            }
        }
        if( section!=null ) {
            writeFilterForm();
        }
        html.append("</td></tr></table><main>\n");
    }

	@Override
	protected final void writeIntro() {
    }

    /**
     * Replaces the five HTML-special characters with entities and copies everything else, so "a<b"
     * becomes "a&lt;b". A null argument throws NullPointerException at s.length().
     */
    protected static String escapeHtml(String s) {
        StringBuilder sb= new StringBuilder(s.length()+16);
        for(int i=0;i<s.length();i++) {
            char c= s.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /// Render the mirror listing. Collects the archived entries, deduplicates them by
    /// resolved name, sorts and pages them, fills excerpts unless in view mode 3,
    /// and delegates to HtmlListRenderer for display mode selection.
    public final String renderResults(String filter, String section, String sid, File catalogDir, ProxyRule[] proxyRules, Arguments options) {
        this.filter= filter;
        this.section= section;
        readParams(options);
        writeHeader();
        Collection entries;
        ArchiveScanner scanner= new ArchiveScanner();
        // A null scan result and an empty one get different messages; only a non-empty collection
        // reaches sorting and rendering.
        if( (entries= scanner.scanAll(catalogDir))==null ) {
            html.append(Messages.get(82));
        }
        else {
            if(entries.isEmpty()) {
                html.append(Messages.get(81));
            }
            else {
                Map urlMap= new HashMap();
                // Element 0 of each array is the index entry and the optional element 1 is its
                // response. The key comes from resolve, mapToFile and checkCache in that order.
                // The first entry seen for a key wins and later duplicates are skipped. The item's
                // file is set only when the fetch found a cached copy.
                entries.forEach( (Consumer<ResponseBody[]>) rks -> {
                    LongValue idxEntry= (LongValue)rks[0];
                    HttpResponse resp= rks.length>1? (HttpResponse)rks[1] : null;
                    FetchRequest fetch= new FetchRequest(idxEntry.url, Config2.instance.roots, null, proxyRules, 0, null);
                    fetch.resolve();
                    fetch.mapToFile();
                    fetch.checkCache();
                    String key= fetch.key;
                    if(urlMap.containsKey(key)) return;
                    ResultItem item= new ResultItem(idxEntry, resp);
                    if(fetch.cached) { item.file= fetch.cacheFile; }
                    item.extension= fetch.extension;
                    urlMap.put(key,item);
                });
                // HashMap values come out in no defined order, so the sort below is what fixes the
                // display order.
                ResultItem[] results= new ResultItem[urlMap.size()];
                urlMap.values().toArray(results);
                Comparator cmp;
                // sortMode picks the sort order: 0 by date, 1 by size, anything else by name.
                switch(settings.sortMode) {
                    case 0: cmp= dateComparator; break;
                    case 1: cmp= this.sizeComparator; break;
                    default: cmp= nameComparator; break;
                }
                Arrays.sort(results,cmp);
                int count= results.length;
                // computePaging sets start and end for this count, and the half-open range [start,
                // end) is copied. For example, start 20 and end 30 copy 10 items.
                computePaging(count);
                ResultItem[] pageEntries= new ResultItem[end-start];
                System.arraycopy(results,start,pageEntries,0,pageEntries.length);
                if(view!=3) {
                    ResultProcessor p= new ResultProcessor();
                    // view doubles as plainMode, so only view 0 gets plain-text excerpts; view
                    // 3 skips filling altogether.
                    p.fillResults(pageEntries,view);
                }
                // Views 1, 2 and 3 pick list, table and details; any other value, including 0,
                // uses the default renderer.
                HtmlListRenderer w= new HtmlListRenderer(html,proxyRules,sid);
                switch(view) {
                case 1:
                    w.renderList(pageEntries);
                    break;
                case 2:
                    w.renderTable(pageEntries);
                    break;
                case 3:
                    w.renderDetails(pageEntries);
                    break;
                default:
                    w.renderDefault(pageEntries);
                    break;
                }
            }
        }
        // Pagination is appended on every path, including the no-results messages, before the page
        // is returned.
        writePagination();
        return html.toString();
    }
}
