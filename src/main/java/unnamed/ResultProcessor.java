/*
 * Reads cached copies of fetched pages through one CacheTracker and turns them into display
 * fields. These fields are kind, category, excerpt, keywords, title and redirect. The tracker and
 * the TextExtractor are instance state shared by every method. Each lookup is followed by
 * currentBody or lastRequest, which are read for the entry just looked up, so calls on one
 * instance must not interleave. fillResults and updateResults end with postProcess, which removes
 * keywords shared by many results, repeated titles and repeated excerpt openings, and then caps
 * excerpt length. classifyContent gives the kind codes used everywhere: 0 HTML, 1 PDF, 2 plain
 * text, 3 image, 4 archive, -1 anything else.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Processes search result entries: fetches content, extracts text/titles,
 * runs the post-processing pipeline (common token removal, prefix trimming),
 * and populates FileEntry/ScoredEntry fields for display.
 */
public final class ResultProcessor {

    /**
     * Reused across entries; its plainMode is reset at the start of fillResults and updateResults,
     * and its title and keywords are read right after each parse.
     */
    private TextExtractor textExtractor;
    /**
     * The body and request read after a lookup belong to the most recent lookup on this tracker.
     */
    private CacheTracker client;

    public ResultProcessor() {
        this.client= new CacheTracker();
        textExtractor= new TextExtractor();
    }

    /** Fetch and classify an entry's content; returns the resolved name. */
    public final String fetchContent(ListingFileEntry entry, ProxyRule[] proxyRules) throws IOException {
        // Only status 200 and 302 change the entry. With any other status, the entry keeps its
        // url, kind and category.
        HttpResponse r= client.lookup(entry.file, "close");
        HttpRequest req= client.lastRequest();
        int code= r.statusCode;
        String ext= null;
        int cat= 0;
        if(200 == code) {
            if(req!=null) {
                entry.url= req.url;
                ext= entry.url.extension;
            }
            else {
                ext= extensionOf(entry.name);
            }

            entry.kind= classifyContent(r.contentType,ext);

            // Extensions are tested in this order, so the first match decides. For example, "jpeg"
            // contains "jp" and gets 2, "shtml" contains "htm" and gets 1, and "mp3" starts with
            // "mp" and gets 6. An unmatched extension leaves category 0.
            if(ext!=null) {
                if("png".equals(ext)||"gif".equals(ext)||ext.indexOf("jp")!=-1||"bmp".equals(ext)) cat= 2;
                else if(ext.indexOf("htm")!=-1) cat= 1;
                else if("js".equals(ext)||"css".equals(ext)) cat= 11;
                else if("pl".equals(ext)) cat= 4;
                else if("exe".equals(ext)||"bin".equals(ext)||"bat".equals(ext)) cat= 3;
                else if("zip".equals(ext)||"gz".equals(ext)||"tar".equals(ext)) cat= 7;
                else if("pdf".equals(ext)||"ps".equals(ext)) cat= 9;
                else if("java".equals(ext)||"class".equals(ext)||"jar".equals(ext)) cat= 8;
                else if("wav".equals(ext)||"au".equals(ext)||"snd".equals(ext)||ext.indexOf("aif")!=-1) cat= 10;
                else if("mid".equals(ext)||"rmi".equals(ext)) cat= 5;
                else if("ra".equals(ext)||"ram".equals(ext)||"rm".equals(ext)) cat= 12;
                else if("qt".equals(ext)||"mov".equals(ext)||"avi".equals(ext)||ext.startsWith("mp")) cat= 6;
            }
            entry.category= cat;
        }
        else if(code==302) {
            // Redirect: keep its target
            if(req!=null) {
                entry.url= req.url;
            }
            entry.category= 13;
            // Get location header from response
            entry.redirect= r.getHeader("Location");
        }
        client.release();

        // A multipart request's boundary is passed into FetchRequest so the key is computed the
        // same way the fetch was. Without a URL, the plain entry name is returned instead.
        if( entry.url != null ) {
            String boundary= null;
            String contentType= req!=null? req.getHeader("Content-Type") : null;
            if(contentType!=null) {
                ContentTypeHeader ctype= new ContentTypeHeader(false, contentType);
                if("multipart/form-data".equals(ctype.mimeType)) {
                    boundary= ctype.parameter("boundary");
                }
            }
            FetchRequest fetch= new FetchRequest( entry.url, boundary, proxyRules );
            fetch.resolve();
            fetch.mapToFile();
            return fetch.key;
        }
        return entry.name;
    }

    /** Look up a file in the cache.
        Returns the resolved name if the content type is 0 to 2 (HTML, PDF, text),
        null otherwise or on failure. */
    public final String getCachedText( File file, String name ) {
        // Any exception during lookup or classification yields null rather than propagating.
        try {
            HttpResponse r= client.lookup(file, "close");
            client.release();
            if( r.statusCode!=200 ) return null;
            String ext= null;
            HttpRequest req= client.lastRequest();
            // When the cached request is known, its file-and-query replaces the caller's name,
            // with "" when it has none.
            if(req!=null){
                name= req.url.getFileAndQuery();
                ext= req.url.extension;
                if(name==null) name= "";
            }
            else {
                ext= extensionOf(name);
            }
            int type= classifyContent(r.contentType,ext);

            // Accepted types: HTML(0), PDF(1), Text(2)
            if( type<0 || type>2 ) return null;
            return name;
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Takes the text after the last dot, lowercased, stopping at the first '?' when there is one.
     * For example, "doc.PDF" gives "pdf", "index.htm?id=3" gives "htm", and "readme" gives null.
     */
    private static String extensionOf(String s) {
        int q;
        String ext= null;
        if((q= s.indexOf('?'))!=-1) {
            int f= s.lastIndexOf('.',q);
            if(f!=-1) {
                ext= s.substring(f+1,q).toLowerCase();
            }
        }
        else if((q= s.lastIndexOf('.'))!=-1) ext= s.substring(q+1).toLowerCase();
        return ext;
    }

    /** Populate excerpt and title on FileEntry entries.
        plainMode: non-zero sets the extractor's plain mode and leaves text excerpts empty.
        Marks failed entries by setting file=null. */
    public final void fillResults(FileEntry[] results, int plainMode) {
        // Entries are walked from last to first. One without a file is left untouched, and one
        // whose lookup or parse throws has its file cleared to null.
        textExtractor.plainMode= plainMode!=0;
        for(int i=results.length; i-- >0; ) {
            FileEntry entry= results[i];
            if(entry.file!=null) {
                try {
                    HttpResponse r;
                    if( (r= client.lookup( entry.file, "close" ))!=null ) {
                        if( r.statusCode==200 ) {
                            int ct= classifyContent( r.contentType, entry.extension );
                            entry.kind= ct;
                            switch(ct) {
                                case 0:
                                    // HTML entries get body text, keywords and title. The title is
                                    // unescaped only when it still contains '<'.
                                    textExtractor.parse(client.currentBody());
                                    entry.excerpt= textExtractor.getBodyText();
                                    entry.keywords= textExtractor.keywords;
                                    String tt= textExtractor.titleText;
                                    if(tt!=null&&tt.indexOf('<')!=-1) tt= textExtractor.unescape(tt);
                                    entry.title= tt;
                                    break;
                                case 2:
                                    entry.excerpt= (plainMode==0)? client.currentBody().toString() : null;
                                    break;
                            }
                        }
                        else if(r.statusCode==302) {
                            // Handle redirect
                            entry.kind= 302;
                            entry.redirect= r.getHeader("Location");
                        }
                    }
                }
                catch(Exception e) {
                    entry.file= null;
                }
            }
        }
        postProcess(results);
    }

    /** Fetch the content for the given URL and extract text/title.
        Returns FileResult with url, file, kind, excerpt, keywords and title set where available. */
    public final FileResult fetchArchive( String url, File[] archiveEntries, ProxyRule[] proxyRules ) {
        // The URL is always set on the result. Any failure is swallowed, so the caller may get an
        // entry with only url. Unlike fillResults, no status check is made, and any non-null
        // response sets file.
        FileResult entry= new FileResult();
        Url u= new Url(url);
        entry.url= u;
        FetchRequest fetch= new FetchRequest(u, archiveEntries, null, proxyRules, 0, null);
        fetch.resolve();
        fetch.mapToFile();
        fetch.checkCache();
        File f= fetch.cacheFile;
        try {
            HttpResponse r= client.lookup(f, "close");
            if(r!=null) {
                entry.file= f;
                int ct= classifyContent(r.contentType, fetch.extension);
                entry.kind= ct;
                switch(ct) {
                    case 0:
                        textExtractor.parse(client.currentBody());
                        entry.excerpt= textExtractor.getBodyText();
                        entry.keywords= textExtractor.keywords;
                        String tt= textExtractor.titleText;
                        if(tt!=null&&tt.indexOf('<')!=-1) tt= textExtractor.unescape(tt);
                        entry.title= tt;
                        break;
                    case 2:
                        entry.excerpt= client.currentBody().toString();
                        break;
                }
            }
        }
        catch( Exception ioe ) { }
        return entry;
    }

    /** Post-process FileEntry results:
        1. Strip keywords common to all entries
        2. Clear consecutive duplicate titles
        3. Trim common prefix from consecutive excerpts
        4. Cap excerpt length at word boundary */
    private static void postProcess(FileEntry[] results) {
        // Remove keywords common to all results
        stripCommonTokens(results);

        // First pass: clear duplicate or keyword-equal titles
        String prevTt= null;
        // A title is cleared when it equals the entry's own keywords or the previous non-null
        // title. prevTt keeps the original title even when it was cleared, so three equal titles
        // in a row keep only the first.
        for(int i=0;i<results.length;i++) {
            FileEntry f= results[i];
            String tt= f.title;
            if(tt!=null) {
                if( tt.equals(f.keywords) ) f.title= null;
                else if( tt.equals(prevTt) ) f.title= null;
                prevTt= tt;
            }
            // trim common prefix from this entry vs its own keywords
            f.excerpt= trimCommonPrefix( f.excerpt, f.keywords );
        }
        // Second pass: trim common prefix between consecutive entries
        FileEntry prev= results.length>0? results[0] : null;
        String prevPrefix= null;
        FileEntry next= null;
        for( int i= 1; i<results.length; i++ ) {
            next= results[i];
            String ce= prev.excerpt;
            prevPrefix= ce;
            if(ce!=null) {
                prev.excerpt= trimCommonPrefix(ce,next.excerpt);
            }
            prev= next;
        }
        // Also trim last entry's prefix vs second-to-last
        if(prevPrefix!=null&&next!=null) {
            next.excerpt= trimCommonPrefix(next.excerpt,prevPrefix);
        }

        // Cap excerpt length at word boundary
        for(int i=0;i<results.length;i++) {
            FileEntry f= results[i];
            String et= f.excerpt;
            if(et!=null && et.length()>170) {
                int sp= et.indexOf(' ',170);
                if(sp!=-1 && 200>sp) et= et.substring(0,sp);
                else if(sp==-1 && 200>et.length()) ; // keep as-is
                else et= et.substring(0,170);
                f.excerpt= et;
            }
        }
    }

    /** Remove keywords that appear in every result's keyword string.
        Only applies when there are at least 10 results. */
    private static void stripCommonTokens(FileEntry[] results) {
        // Fewer than 10 results leaves keywords unchanged. The common set starts from the first
        // entry with any tokens, and entries without tokens do not shrink it.
        int len= results.length;
        if(len<10) return;

        Set common= null;
        int i= 0;
        // Initialize common set from first entry that has keywords
        for(;i<len;i++) {
            common= tokenSet(results[i].keywords);
            if(common!=null) break;
        }
        if(common==null) return;
        // Intersect with remaining entries
        for(i=i+1;i<len;i++) {
            Set tokens= tokenSet(results[i].keywords);
            if(tokens==null) continue;
            Iterator it= common.iterator();
            while(it.hasNext()) if(!tokens.contains(it.next())) it.remove();
            if(common.isEmpty()) return;
        }
        // Remove common words from the start and the end of each keyword string
        for(i=0;i<len;i++) {
            // Only runs of common words at the start and at the end of each keyword string are
            // removed; common words in the middle stay. Word characters are those above space that
            // are neither digits nor listed punctuation.
            String kw= results[i].keywords;
            if(kw==null) continue;
            int kwLen= kw.length();
            StringBuilder sb= new StringBuilder(kwLen);
            StringBuilder tok= new StringBuilder();
            int k= 0;
            // Skip leading common words; stop after the first word that is kept
            while(k<kwLen) {
                char c= kw.charAt(k);
                if(c>' '&&(c>'9'||c<'0')&&"!?\"'_,.;:=+-*/\\|<>()[]{}~#^\ufffd\ufffd$%&".indexOf(c)==-1) {
                    tok.append(c); k++; continue;
                }
                if(tok.length()<=0) { if(sb!=null) sb.append(c); k++; continue; }
                String word= tok.toString();
                if(common.contains(word)) { tok= new StringBuilder(); sb= null; k++; continue; }
                tok.append(c); if(sb==null) sb= tok; else sb.append(tok); tok= new StringBuilder();
                break;
            }
            String res;
            if(tok.length()<=0) {
                // The increment skips the separator already kept. If the forward scan consumed the
                // whole string, the index is clamped to stay valid for substring.
                if(++k>=kwLen) k= kwLen-1;
                res= kw.substring(k);
                if(sb!=null) res= sb.append(res).toString();
                // Skip trailing common words, scanning backwards
                int rl= res.length(); sb= new StringBuilder(rl); tok= new StringBuilder();
                // The backward scan mirrors the forward one. Continuing the example, the trailing
                // "the" is dropped, " sat" is kept, and the remaining prefix "cat" is prepended,
                // giving "cat sat". Trailing separators before any kept word are dropped unless
                // they are digits or one of !?"'.
                while(rl-- >0) {
                    char c= res.charAt(rl);
                    if(c>' '&&(c>'9'||c<'0')&&"!?\"'_,.;:=+-*/\\|<>()[]{}~#^\ufffd\ufffd$%&".indexOf(c)==-1) {
                        tok.insert(0,c); continue;
                    }
                    if(tok.length()<=0) {
                        if(sb!=null) { sb.insert(0,c); continue; }
                        if(c<='9'&&c>='0'||"!?\"'".indexOf(c)!=-1) sb= new StringBuilder(rl).append(c);
                        continue;
                    }
                    String word= tok.toString();
                    if(!common.contains(word)) {
                        tok.insert(0,c);if(sb==null) sb= tok;else sb.insert(0,tok); tok= new StringBuilder(); break;
                    }
                    tok= new StringBuilder(); sb= null;
                }
                if(tok.length()>0) {
                    String word= tok.toString();
                    if(!common.contains(word)) { res= (sb==null? tok : sb.append(tok)).toString(); }
                }
                else if(rl>0) { res= sb==null? res.substring(0,rl) : sb.insert(0,res.substring(0,rl)).toString(); }
            }
            else {
                // The forward scan ended inside a final word with no separator after it. If that
                // word is common, this entry's keywords are left exactly as they were.
                if(common.contains(tok.toString())) continue;
                res= (sb==null? tok : sb.append(tok)).toString();
            }
            res= res.trim();
            // A string reduced to nothing is stored as null.
            results[i].keywords= res.isEmpty()?null:res;
        }
    }

    /** Trim a common character prefix from excerpt, breaking at word boundary. */
    private static String trimCommonPrefix(String excerpt, String compareText) {
        // Finds the run of equal leading characters and cuts at the last whitespace inside it, or
        // at its end if the shorter string matched fully. For example, "Home page news today"
        // against "Home page about" becomes "news today", and against "Home" becomes "page news
        // today". A result that is empty after trimming becomes null.
        if(excerpt==null) return null;
        if(compareText!=null) {
            int xl= excerpt.length(); int tl= compareText.length();
            int ml= xl<tl? xl:tl;
            int i= 0; int pl= 0;
            for(;i<ml;i++) { if(excerpt.charAt(i)==compareText.charAt(i)) { if(excerpt.charAt(i)<=' ') pl= i; } else break; }
            if(i==ml) pl= i;
            if(pl>0) { excerpt= excerpt.substring(pl).trim(); if(excerpt.isEmpty()) return null; }
        }
        return excerpt;
    }

    /** Split a keywords string into a set of tokens (words). */
    private static Set tokenSet(String keywords) {
        // Whitespace, control characters, digits and listed punctuation all split tokens. For
        // example, "web, Java 8 tips" gives {web, Java, tips}. Matching is case-sensitive, and
        // null input or no tokens returns null.
        if(keywords==null) return null;
        Set s= new HashSet();
        int start= 0;
        int len= keywords.length();
        for(int i=0;i<len;i++) {
            char c= keywords.charAt(i);
            if(c<=' '||(c<='9'&&c>='0')
            ||"!?\"'_,.;:=+-*/\\|<>()[]{}~#^\ufffd\ufffd$%&".indexOf(c)!=-1) {
                if(start<i) { s.add(keywords.substring(start,i)); }
                start= i+1;
            }
        }
        if(start<len) { s.add(keywords.substring(start)); }
        return s.isEmpty()? null : s;
    }

    /** Update results with re-read content.
        Re-reads each entry's file and re-extracts fields according to its kind.
        plainMode: non-zero sets the extractor's plain mode and leaves text excerpts empty. */
    public final void updateResults(FileEntry[] results, int plainMode) {
        // Relies on kind set by an earlier fillResults or fetchEntries. Kinds other than 0 and 2
        // are only looked up again, and no status code is checked.
        textExtractor.plainMode= plainMode!=0;
        for(int i=results.length;i-->0;) {
            try {
                FileEntry entry= results[i];
                client.lookup(entry.file,"close");
                switch( entry.kind ) {
                    case 0:
                        textExtractor.parse(client.currentBody());
                        entry.excerpt= textExtractor.getBodyText();
                        entry.keywords= textExtractor.keywords;
                        String tt= textExtractor.titleText;
                        if(tt!=null&&tt.indexOf('<')!=-1) tt= textExtractor.unescape(tt);
                        entry.title= tt; break;
                    case 2:
                        entry.excerpt= (plainMode==0)? client.currentBody().toString() : null;
                        break;
                }
                client.release();
            }
            catch( Exception e ) {
                // fetch failed; leave entry unchanged
            }
        }
        postProcess(results);
    }

    /** Fetch content for query results, extract excerpts.
        Fetches current content for HTML entries for excerpting, and populates each entry's fields. */
    public final void fetchEntries(ScoredEntry[] sel, Profile sr, File[] dirs) {
        // Only entries with a cache file are read, and any exception skips that entry.
        SnippetExtractor ex= new SnippetExtractor( Config2.instance.excerptWidth );
        for(int i= sel.length; i-- >0; ) {
            ScoredEntry entry= sel[i];
            try {
                if( entry.cacheFile!=null ) {
                    HttpResponse r;
                    if( (r= client.lookup( entry.cacheFile, "close" ))!=null ) {
                        if( r.statusCode==200 ) {
                            entry.kind= classifyContent( r.contentType, entry.extension );
                            switch(entry.kind) {
                                case 0:
                                    // The cached body is taken before the second lookup so the old
                                    // and fresh bodies are handled separately. The fresh copy,
                                    // found through the profile's directories and proxy rules,
                                    // only feeds match finding and replaces entry.file when it
                                    // returns 200. The snippet is always written from the cached
                                    // body.
                                    MessageBody cachedBody= client.currentBody();
                                    FetchRequest fetch= new FetchRequest( entry.url, sr.directories, null, sr.proxyRules, 0, null );
                                    fetch.resolve();
                                    fetch.mapToFile();
                                    fetch.checkCache();
                                    {
                                        HttpResponse fresh= null;
                                        try { fresh= client.lookup( fetch.cacheFile, "close" ); }
                                        catch( Exception e ) {}
                                        if( fresh!=null && fresh.statusCode==200 ) {
                                            entry.file= fetch.cacheFile;
                                            MessageBody freshBody= client.currentBody();
                                            ex.matches(freshBody);
                                        }
                                        else ex.matches((MessageBody)null);
                                    }
                                    ex.write( cachedBody, entry.url, sr );
                                    ex.fillExcerpt(entry, dirs);
                                    break;
                                case 2:
                                    String text= client.currentBody().toString();
                                    // Same cut rule as postProcess, but with inclusive bounds: a
                                    // space at exactly 200 is still used. For example, 500
                                    // characters with a space at 185 give a 185-character snippet.
                                    int nlb= text.indexOf(' ',170);
                                    String snippet;
                                    if(nlb!=-1&&nlb<=200) {
                                        snippet= text.substring(0,nlb);
                                    }
                                    else if(nlb==-1&&text.length()<=200) {
                                        snippet= text;
                                    }
                                    else {
                                        snippet= text.substring(0,170);
                                    }
                                    entry.excerpt= snippet;
                                    break;
                            }
                        }
                        else if(r.statusCode==302) {
                            // Handle redirect
                            entry.kind= 302;
                            entry.redirect= r.getHeader("Location");
                        }
                    }
                }
            }
            catch( Exception e ) {
                continue;
            }
        }
    }

    private static int classifyContent( String ctype, String extension ) {
        // A non-null content type decides alone, and text/plain also needs extension "txt" to
        // count as 2. The extension is tested only when there is no content type: "htm" anywhere
        // gives 0, and images are limited to gif, png and jpg.
        if( ctype!=null ) {
            if( "text/html".equals(ctype) ) return 0;
        	else if( "text/plain".equals(ctype) ) {
                if("txt".equals(extension)) return 2;
            }
        	else if( "application/pdf".equals(ctype) ) {
        		return 1;
        	}
        	else if( ctype.startsWith("image/") ) {
        	    return 3;
        	}
        	else if( "application/zip".equals(ctype) ) {
        	    return 4;
        	}
        }
        else if( extension!=null ) {
            if( extension.indexOf("htm")!=-1 ) return 0;
            else if("txt".equals(extension)) return 2;
            else if("pdf".equals(extension)) return 1;
            else if("gif".equals(extension)||"png".equals(extension)||"jpg".equals(extension)) return 3;
            else if("zip".equals(extension)||"gz".equals(extension)||"tar".equals(extension)) return 4;
        }
        return -1;
    }
}
