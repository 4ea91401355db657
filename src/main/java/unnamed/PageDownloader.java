package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class PageDownloader extends BaseRequest {
  PageDownloader(DownloadTask task) {
    super(task.listener);
    handlerType = 2;
    task_ = task;
    cachePolicy_ = Config2.instance.rules;
    uriEncoder_ = new DefaultUriEncoder();
  }
  
  public final void processTasks() {
    int priority;
    boolean redirected;
    
    // The outer loop works through queued tasks until poll returns null. The inner loop repeats
    // the same task for each 302 redirect that carries a location.
    do {
      priority = task_.priority;
      fetch = task_.request;
      url = fetch.url;
      referrer = task_.referrer;
      settings = task_.listener;
      
      do {
        redirected = false;
        
        try {
          int rc = fetchResource();
          
          if (rc == 0) {
            fetchCount++;
            
            switch (response.statusCode) {
              case 200:
                if ("text/html".equals(response.contentType)) {
                  if ( !fetch.isExternal()) {
                    if (cacheWriter == null) {
                      cacheWriter = new CacheWriter(this);
                    }
                    
                    cacheWriter.write(cacheStore.resolve(fetch.cacheFile.getPath()),
                                           url, settings);
                    
                    // The next level is given one less than this task's priority.
                    setMaxDepth(priority - 1);
                  } else if (fetch.isSaveable()) {
                    Collection links = extractLinks(cacheStore.resolve(fetch.cacheFile.getPath()).toString());
                    // Links found in stylesheets and other saveable content are queued with
                    // priority 0 and no recursion. dispatch(0) then starts workers without
                    // changing this worker's own count.
                    taskQueue.enqueue(links, url.spec, settings, 0, false);
                    taskQueue.dispatch(0);
                  } else {
                    cacheStore.store(fetch.cacheFile.getPath());
                  }
                } else if (fetch.isSaveable()) {
                  Collection links = extractLinks(cacheStore.resolve(fetch.cacheFile.getPath()).toString());
                  taskQueue.enqueue(links, url.spec, settings, 0, false);
                  taskQueue.dispatch(0);
                } else {
                  cacheStore.store(fetch.cacheFile.getPath());
                }
                
                if (Config2.instance.verbose) {
                  logResponse();
                }
                
                break;
              
              case 302:
                cacheStore.release();
                String location = resolveLocation();
                
                if (location != null) {
                  // The old request's reservation is released before the request is replaced. The
                  // redirecting page becomes the referrer of the new target.
                  cachePolicy_.release(fetch, null);
                  referrer = url.spec;
                  url = new Url(location);
                  
                  fetch = new FetchRequest(url, settings.directories, null, settings.proxyRules, 1, null);
                  
                  fetch.resolve();
                  fetch.mapToFile();
                  
                  redirected = true;
                }
                break;
              
              default:
                if (Config2.instance.verbose) {
                  logMessage("", " (" + response.statusCode + ')');
                }
                
                break;
            }
            finishFetch();
          }
          // -2 is only returned before a reservation is held, so in that case there is nothing to
          // release.
          if (rc != -2) {
            cachePolicy_.release(fetch, response);
          }
        } catch (Exception ex) {
          if (Config2.instance.verbose) {
            logError("", ex);
          }
          // a transfer broken off gives back its reservation, so the file can be fetched again
          cachePolicy_.release(fetch, null);
          response = null;
        }
      } while (redirected);
    } while ( (task_ = taskQueue.poll()) != null);
    
    // A last transfer of a type not accepted (-1) is dropped, not left in the archive.
    cacheStore.discard();
    // This gives back the slot taken when this worker was started and lets the queue start another
    // worker if tasks remain.
    taskQueue.dispatch(-1);
  }
  
  // Collects the http, https and ftp targets of url(...) references that follow a ':'
  private Collection extractLinks(String page) throws MalformedURLException {
    Map links = new HashMap();
    URL base = new URL(url.spec);
    int offset = 0;
    
    int length = page.length();
    
    while ((offset = page.indexOf("url", offset)) != -1) {
      char terminator = ' ';
      int idx = offset;
      
      while (idx > 0) {
        idx--;
        
        terminator = page.charAt(idx);
        // This scans backwards to the nearest delimiter. Only a ':' there means the url(...) is a
        // property value, as in "background: url(a.png)".
        if ((terminator == ':') || (terminator == '@') || (terminator == ';') || (terminator == '{') || (terminator == '}') || (terminator == '(') || (terminator == ')')) {
          break;
        }
      }
      
      offset += 3;
      
      if (terminator == ':') {
        char c2 = ' ';
        int endIdx = offset;
        
        while ((endIdx < length) && ((c2 = page.charAt(endIdx++)) <= ' '))
          ;
        if (c2 == '(') {
          offset = endIdx;
          c2 = ' ';
          while ((offset < length) && ((c2 = page.charAt(offset++)) <= ' '))
            ;
          terminator = ')';
          // If the target is quoted, the matching quote ends it. Otherwise ')' ends it.
          if ((c2 == '"') || (c2 == '\'')) {
            terminator = c2;
            offset++;
          }
          int newEndIdx = offset;
          
          while ((newEndIdx < length) && (page.charAt(newEndIdx++) != terminator))
            ;
          try {
            // The post-increments leave both indices one character past where they should be,
            // hence the -1s. For "url('a.png')" with url at 0, offset is 6 and newEndIdx is 11, so
            // substring(5, 10) yields a.png.
            URL url = new URL(base, page.substring(offset - 1, newEndIdx - 1).trim());
            
            String protocol = url.getProtocol();
            
            if (("http".equals(protocol)) || ("ftp".equals(protocol)) || ("https".equals(protocol)))
            {
              FetchRequest request = new FetchRequest(new Url(uriEncoder_.encode(url.toString())), settings.directories, settings.pacScripts, settings.proxyRules, settings.ruleMode, settings.ruleGroups);
              
              request.resolve();
              
              // Finished or already cached targets are not queued. Keying the map by request key
              // collapses repeated references on one page.
              if ( !request.isExcluded()) {
                request.mapToFile();
                request.checkCache();
                
                if ( !request.cached) {
                  links.put(request.key, request);
                }
              }
            }
            // When parsing fails, offset stays just past "url", so scanning still moves forward.
            offset = newEndIdx;
          }
          catch (Exception ex) {}
        }
      }
      
      if (offset >= length)
        break;
    }
    return links.values();
  }
  
  // Returns 0 when fetched, 1 when the local copy is used, -1 when the content
  // type is not accepted and -2 when the request is skipped
  private int fetchResource() throws IOException, AuthenticationException {
    fetch.checkCache();
    
    if (isOffline()) {
      // Search result pages are never refetched from a local copy.
      if (url.getPath().startsWith("/WebAssistant/search/")) {
        return -2;
      }
      if (fetch.cached) {
        request = new HttpRequest(1, url);
        request.setConnection("keep-alive");
        setPersistent(false);
        
        return 1;
      }
      
      return -2;
    }
    
    if ( !fetch.cached)
    {

      if ( !cachePolicy_.reserve(fetch.key)) {
        return -2;
      }
      buildHeaders();
      try {
        transfer();
        
        if ( !task_.recursive)
          return 0;
        if (isAcceptedType())
          return 0;
        return -1;
      } catch (Exception ex) {
        cacheStore.discard();
        throw ex;
      }
    }
    
    request = new HttpRequest(1, url);
    request.setConnection("keep-alive");
    try
    {
      setPersistent(settings.autoSave);
      response = cacheEntry.lookup(fetch.cacheFile, "close");
      
      long ttl;
      if (response == null)
      {
        // Without an earlier response, the freshness window is 600000 ms, which is ten minutes.
        ttl = 600000L;
      } else {
        String contentType = response.contentType;
        // An unknown content type uses ttl, HTML uses ttlPrimary and anything else uses
        // ttlSecondary. Each is raised to at least ten minutes.
        ttl = contentType == null ? settings.ttl : "text/html".equals(contentType) ? settings.ttlPrimary : settings.ttlSecondary;
        
        if (ttl < 600000L) {
          ttl = 600000L;
        }
      }
      File file = fetch.cacheFile;
      long lastModified = file.lastModified();
      long now = System.currentTimeMillis();
      
      // The local copy is served without any network access while it is younger than the window.
      if (lastModified + ttl >= now)
      {
        return 1;
      }
      if ( !cachePolicy_.reserve(fetch.key)) {
        return -2;
      }
      buildHeaders();
      

      // The stored Last-Modified value makes this a conditional request.
      String ifModifiedSince = response == null ? null : response.getHeader("Last-Modified");
      if (ifModifiedSince != null) {
        request.addHeader("If-Modified-Since", ifModifiedSince);
      }
      
      transfer();
      
      if (response.hasStatusCode(304))
      {

        try {
          // Touching the file restarts the freshness window, so the next fetch waits a full ttl
          // again.
          file.setLastModified(now);
        } catch (Exception ex) {
        }
        
        return 1;
      }
      
      // A 200 carrying the same Last-Modified value counts as unchanged. The new copy is discarded
      // and the old file is kept.
      if ((ifModifiedSince != null) && (ifModifiedSince.equals(response.getHeader("Last-Modified"))))
      {

        try
        {
          file.setLastModified(now);
        } catch (Exception ex) {
        }
        cacheStore.discard();
        
        return 1;
      }
      
      fetch.cached = false;
      
      if ( !task_.recursive)
        return 0;
      if (isAcceptedType()) {
        return 0;
      }
      return -1;
    } catch (Exception ex) {
      if (cacheStore != null)
        cacheStore.discard();
      throw ex;
    }
  }
  
  private DownloadTask task_;
  private TransferTracker cachePolicy_;
  private UriEncoder uriEncoder_;
}
