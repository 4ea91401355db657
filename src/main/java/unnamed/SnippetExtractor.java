/*
 * Builds highlighted excerpts of a parsed HTML page for a result entry. matches parses a response
 * and records the keyword ids of its text nodes and of its title and alt attributes in matchIds
 * and matchCount. fillExcerpt then walks the parsed nodes, keeps only keyword text whose id is not
 * among those recorded, and groups it into Excerpt pieces per link before rendering them as HTML
 * into the entry. checkLinkTarget resolves a link's href against baseUrl and decides whether the
 * piece becomes a link.
 */
package unnamed;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SnippetExtractor extends CacheWriter {
  private int excerptLength;
  
  
  /**
   * The fields nodes, pageUrl, baseUrl, profile, matchIds and matchCount used below are not
   * declared in this class, so they come from CacheWriter.
   */
  public SnippetExtractor(int excerptLength) {
    super(null);
    this.excerptLength = excerptLength;
  } // SnippetExtractor
  
  
  /**
   * Returns true whenever the response parses, even if no keyword id is found; a failed parse or
   * any exception clears the match list and returns false.
   */
  @Override
  public final boolean matches(MessageBody response) {
    this.response = response;
    
    try {
      if (parseDocument()) {
        HtmlNode[] fragments = nodes;
        // Each start tag can add up to two ids (title and alt) and each text node one, so twice
        // the node count always suffices.
        int[] hitlist = new int[fragments.length * 2];
        
        HtmlNode fragment;
        HtmlStartTag tag;
        String text;
        int id;
        int i = 0;
        
        // Walks the nodes from last to first, so matchIds holds ids in reverse document order,
        // which the membership scans in fillExcerpt do not depend on.
        for (int j = fragments.length; j-- > 0;) {
          fragment = fragments[j];
          
          switch (fragment.getType()) {
            
            case 1: { // Start-Tag
              tag = (HtmlStartTag) fragment;
              
              if (tag.tagId != 18) { // Titel wie in fillExcerpt, Alternativtext der Bilder
                text = tag.getAttribute("title");
                
                // A keyword id of 0 means no keyword, so such attributes add nothing.
                if (text != null && (id = lookupKeyword(text)) != 0) {
                  hitlist[i++] = id;
                } // if
                
                text = tag.getAttribute("alt");
                
                if (text != null && (id = lookupKeyword(text)) != 0) {
                  hitlist[i++] = id;
                } // if
              } // if
            }
            break;
            
            case 3: { // Text
              if ((id = lookupKeyword(fragment.toString())) != 0) {
                hitlist[i++] = id;
              } // if
            }
          } // switch
        } // for
        
        // matchCount, not the array length, bounds the valid ids; slots from index i onward stay
        // 0.
        matchIds = hitlist;
        matchCount = i;
        return true;
      } // if
    } catch (Exception x) {
    } // catch
    
    matchIds = null;
    matchCount = 0;
    return false;
  } // matches
  
  
  /**
   * Fills entry.text, textLength, matchedLength and, unless excerptLength is 0, entry.excerpt. If
   * matches failed, matchCount is 0, so the membership loops never touch the null matchIds and
   * every keyword text is kept.
   */
  public final void fillExcerpt(ScoredEntry entry, File[] sections) {
    HtmlNode[] fragments = nodes;
    // Insertion-ordered set of pieces; because Excerpt equality is by text, a piece with the same
    // text as an earlier one is not added again.
    Set links = new LinkedHashSet();
    // Parser- und Textanalysedaten initialisieren
    Excerpt excerpt = null;
    HtmlStartTag linkTag = null;
    int bodyState = 0; // 0: vor BODY, 1: BODY erreicht, 2: erster Text danach uebergangen
    int length = 0; // Laenge des Volltexts
    int matched = 0;
    int tagId;
    HtmlStartTag tag;
    HtmlEndTag endTag;
    HtmlNode fragment;
    String text;
    
    
    try {
      // Starts from the page's own URL; if that cannot be parsed, baseUrl keeps its previous
      // value.
      baseUrl = new URL(pageUrl.getFilePath());
    } catch (Exception x) {
    } // catch
    
    for (int j = 0, k = fragments.length; j < k; j++) {
      fragment = fragments[j];
      
      switch (fragment.getType()) {
        
        case 1: { // Start-Tag
          tag = (HtmlStartTag) fragment;
          tagId = tag.tagId;
          
          // Each handled branch resets tagId to 0 so the generic title check after the branches
          // skips that tag; tags with id -1 still reach that check.
          if (tagId == -1) {
            // Tag ohne Kennung
          } // if
          else if (bodyState == 0 && tagId == 25) {
            // Only the first tag with id 25 switches state, and the first text node after it is
            // then passed over without being counted.
            bodyState = 1;
            
            if (j + 1 < k) { // mind. ein weiteres Element?
              skipTo(j + 1);
            } // if
            
            tagId = 0;
          } // else if
          else if (4 == tagId) { // Basis-URL
            tagId = 0;
            text = tag.getAttribute("href");
            
            if (text != null && (text = text.trim()).length() > 0) {
              try {
                // A relative base href resolves against the current base, so several base tags
                // chain; a malformed one is ignored.
                baseUrl = new URL(baseUrl, text);
              } catch (Exception x) {
              } // catch
            } // if
          } // else if
          else if (2 == tagId) { // Link
            tagId = 0;
            
            // Starting a new link closes the open piece first, and that piece is kept only if it
            // collected text.
            if (excerpt != null && excerpt.text != null) {
              checkLinkTarget(linkTag, excerpt, sections);
              links.add(excerpt);
            } // if
            
            linkTag = tag;
            excerpt = new Excerpt();
          } // else if
          else if (15 == tagId) { // Bild
            tagId = 0;
            String titleIn = tag.getAttribute("title");
            
            // Alternativbeschriftung
            text = tag.getAttribute("alt");
            
            // Alt text is shown in square brackets, e.g. alt "Logo" becomes "[Logo]", and it is
            // dropped when matches already recorded its keyword id.
            if (text != null) {
              int id = lookupKeyword(text);
              
              if (id != 0) {
                
                // A title identical to the alt text would repeat it, so the title is discarded.
                if (text.equals(titleIn)) {
                  titleIn = null;
                } // if
                
                // Text bereits beruecksichtigt?
                for (int i = matchCount; i-- > 0;) {
                  if (matchIds[i] == id) {
                    id = 0;
                    break;
                  } // if
                } // for
                
                if (id != 0) {
                  String s = new StringBuilder(30).append('[').append(decodeText(text)).append(']').toString();
                  
                  if (excerpt != null) {
                    excerpt.appendText(s);
                  } // if
                  else {
                    Excerpt newExcerpt = new Excerpt(s);
                    
                    if (!links.contains(newExcerpt)) {
                      links.add(newExcerpt);
                    } // if
                  } // else
                } // if
              } // if
            } // if
            
            if (titleIn != null) {
              
              int id = lookupKeyword(titleIn);
              
              if (id != 0) {
                // Text bereits beruecksichtigt?
                
                for (int i = matchCount; i-- > 0;) {
                  if (matchIds[i] == id) {
                    id = 0;
                    break;
                  } // if
                } // for
                
                if (id != 0) {
                  String s = decodeText(titleIn);
                  
                  // Compares the decoded title with the raw alt text. Inside a link the title goes
                  // to the link's title attribute; outside one it becomes a piece in braces, e.g.
                  // "{Logo}".
                  if (!s.equals(text)) {
                    if (excerpt != null) {
                      excerpt.appendTitle(s);
                    } // if
                    else {
                      
                      Excerpt newExcerpt = new Excerpt(
                      new StringBuffer(30).append('{').append(s).
                      append('}').toString());
                      
                      
                      if (!links.contains(newExcerpt)) {
                        links.add(newExcerpt);
                      } // if
                    } // else
                  } // if
                } // if
              } // if
            } // if
          } // else if
          
          // Title attributes of the remaining tags follow the same rule as image titles, with tag
          // id 18 excluded as in matches.
          if (tagId != 18 && tagId != 0) {
            text = tag.getAttribute("title");
            
            if (text != null) {
              int id = lookupKeyword(text);
              
              if (id != 0) {
                
                // Titel bereits beruecksichtigt?
                for (int i = matchCount; i-- > 0;) {
                  
                  if (matchIds[i] == id) {
                    id = 0;
                    break;
                  } // if
                } // for
                if (id != 0) {
                  String s = decodeText(text);
                  
                  if (excerpt != null) {
                    excerpt.appendTitle(s);
                  } // if
                  else {
                    
                    Excerpt newExcerpt = new Excerpt(
                    new StringBuilder(30).append('{').append(s).
                    append('}').toString());
                    
                    if (!links.contains(newExcerpt)) {
                      links.add(newExcerpt);
                    } // if
                  } // else
                } // if
              } // if
            } // if
          } // if
        }
        break;
        
        case 2: { // End-Tag
          endTag = (HtmlEndTag) fragment;
          
          // An end tag flagged with 2 closes the current link piece, so later text becomes
          // standalone pieces until the next link tag.
          if (endTag.hasFlag(2)) {
            if (excerpt != null && excerpt.text != null) {
              checkLinkTarget(linkTag, excerpt, sections);
              links.add(excerpt);
            } // if
            
            excerpt = null;
            linkTag = null;
          } // if
        }
        break;
        
        case 3: { // Text
          // The first text node after the body tag is skipped and counted in neither length.
          if (bodyState == 1) {
            bodyState = 2;
          } // if
          else {
            text = fragment.toString();
            int id;
            
            // Text with keyword id 0 counts toward neither length nor matched, so the total length
            // covers keyword-bearing text only.
            if ((id = lookupKeyword(text)) != 0) {
              
              // Text bereits beruecksichtigt?
              for (int i = matchCount; i-- > 0;) {
                
                if (matchIds[i] == id) {
                  id = 0;
                  break;
                } // if
              } // for
              
              // Text whose id was recorded by matches adds to the total length only. Other text is
              // decoded, added to the open piece or to a new one, and counted in both lengths.
              if (id == 0) {
                length += text.length();
              } // if
              else {
                text = decodeText(text);
                length += text.length();
                
                if (excerpt != null) {
                  excerpt.appendText(text);
                } // if
                else {
                  links.add(new Excerpt(text));
                } // else
                matched += text.length();
              } // else
            } // if
          } // else
        }
      } // switch
    } // for
    
    
    // textLength keeps its default of 1 when no keyword text was seen; e.g. 40 characters kept out
    // of 200 gives textLength 200 and matchedLength 40.
    entry.text = collectText();
    
    if (length > 0) {
      entry.textLength = length;
    } // if
    
    entry.matchedLength = matched;
    
    // An excerptLength of 0 stops after the statistics and leaves entry.excerpt unset.
    if (excerptLength == 0) {
      return;
    } // if
    
    // Integer.MAX_VALUE disables truncation; otherwise pieces are cut only once the kept text in
    // total reaches excerptLength.
    if (excerptLength != Integer.MAX_VALUE) {
      
      if (matched >= excerptLength) {
        
        for (Iterator i = links.iterator(); i.hasNext();) {
          excerpt = (Excerpt) i.next();
          
          text = excerpt.text;
          int filling = text.length();
          int space;
          
          // A piece is cut when it reaches excerptLength and either a later space exists or it
          // runs more than 30 characters past that length. E.g. with excerptLength 100, a space at
          // 110 cuts the piece to 110 characters; if the first later space is at 140, the cut goes
          // to the last space at or before 100, or to exactly 100 if there is none.
          if (filling >= excerptLength && ((space = text.indexOf(' ', excerptLength)) != -1 || filling > excerptLength + 30)) {
            // am naechsten Wortende kuerzen, hoechstens 30 Zeichen nach excerptLength
            
            if (space != -1 && space <= excerptLength + 30) {
              text = text.substring(0, space);
            } // if
            else {
              space = text.lastIndexOf(' ', excerptLength);
              text =  text.substring(0, (space != -1) ? space : excerptLength);
            } // else
            
            // The cut piece gets a bold ellipsis appended, so its text now contains HTML.
            excerpt.text = text + " <b>...</b> ";
          } // if
        } // for
      } // if
    } // if
    
    // Auszuege verlinken
    StringBuilder htmlExcerpt = new StringBuilder(1000);
    boolean previousLink = false;
    
    // Pieces render in set order, plain text as it is and links as anchors; two links in a row are
    // separated by a dash.
    for (Iterator i = links.iterator(); i.hasNext();) {
      excerpt = (Excerpt) i.next();
      
      // aufeinanderfolgende Links trennen
      if (excerpt.href != null) {
        if (previousLink) {
          htmlExcerpt.append("- ");
        } // if
        
        previousLink = true;
      } // if
      else {
        previousLink = false;
      } // else
      
      if (excerpt.href == null) {
        htmlExcerpt.append(excerpt.text).append(' ');
      } // if
      else {
        htmlExcerpt.append("<a href='").append(excerpt.href);
        
        if (excerpt.title != null) {
          // An apostrophe in the title would end the single-quoted attribute, so apostrophes are
          // encoded first.
          if (excerpt.title.indexOf('\'') != -1) {
            excerpt.title = ResourceEncoder.encode(excerpt.title, '\'', "&#x27;");
          } // if
          
          htmlExcerpt.append("' title='").append(excerpt.title);
        } // if
        
        // classLink comes from the cache check in checkLinkTarget and gives class 'l' to links
        // whose target was found cached.
        if (excerpt.classLink) {
          htmlExcerpt.append("' class='l'>");
        } // if
        else {
          htmlExcerpt.append("'>");
        } // else
        
        htmlExcerpt.append(excerpt.text).append("</a> ");
      } // else
    } // for
    
    entry.excerpt = htmlExcerpt.toString();
  } // fillExcerpt
  
  
  /**
   * Sets the piece's href only for http, https, ftp and mailto targets; any other scheme, an empty
   * href or any exception leaves href null, so the piece renders as plain text.
   */
  private void checkLinkTarget(HtmlStartTag tag, Excerpt excerpt, File[] sections) {
    String text = tag.getAttribute("href");
    
    if (text != null && (text = text.trim()).length() > 0) {
      try {
        URL target = new URL(baseUrl, text);
        
        text = target.getProtocol();
        
        if ("http".equals(text) || "ftp".equals(text) || "https".equals(text)) {
          // Web links are resolved through a FetchRequest built from the sections and the
          // profile's rules, with rule mode 0 passed as 1; excluded targets get no link.
          FetchRequest service = new FetchRequest(new Url(target.toString()), sections, profile.pacScripts, profile.proxyRules, (profile.ruleMode == 0) ? 1 : profile.ruleMode, profile.ruleGroups);
          
          service.resolve();
          
          if (!service.isExcluded()) {
            service.mapToFile();
            service.checkCache();
            // The href is the request's URL spec, and classLink records whether a cached copy was
            // found.
            excerpt.href = service.url.spec;
            excerpt.classLink = service.cached;
            text = tag.getAttribute("title");
            
            if (text != null && (text = decodeText(text)).length() > 0) {
              excerpt.appendTitle(text);
            } // if
          } // if
        } // if
        else if ("mailto".equals(text)) {
          // Mail links keep the resolved URL unchanged and are never marked cached.
          excerpt.href = target.toString();
          text = tag.getAttribute("title");
          
          if (text != null && (text = decodeText(text)).length() > 0) {
            excerpt.appendTitle(text);
          } // if
        } // else if
      } catch (Exception x) {
      } // catch
    } // if
  } // checkLinkTarget
  
  
} // class SnippetExtractor
