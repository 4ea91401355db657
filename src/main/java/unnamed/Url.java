/*
 * Parses a URL string in the constructor into protocol, credentials, host, port, domain parts,
 * path, file, extension and query, and rebuilds strings from those parts. parse strips fragment
 * and query and picks a protocol type and default port. It then hands file URLs to parseFilePath
 * and mailto to parseMailto; for other schemes it splits host from path itself and calls
 * parseHost. spec keeps the input text minus its fragment, while the rebuilding getters give a
 * normalised form that can differ from it. Equality, hashing and the ordering tie-break all use
 * spec.
 */
package unnamed;

public final class Url implements Comparable {
   public String protocol;
   public String host;
   /**
    * 0 http, 1 https, 2 ftp, 3 file, 4 mailto, 7 news, -1 any other scheme written with "://".
    */
   public int protocolType;
   /**
    * Directory part ending at the last '/', e.g. "/a/b/"; for mailto it holds the text before '@'.
    */
   protected String path;
   protected String subdomain;
   public String domain;
   protected String tld;
   public int port;
   protected String file;
   /**
    * Input text without its fragment, with original case and user info kept; refreshSpec replaces
    * it with the rebuilt form.
    */
   public String spec;
   public String extension = null;
   /**
    * Lower-cased host, plus ":port" only when port differs from the protocol default.
    */
   public String authority;
   public int defaultPort;
   /**
    * Body bytes; setContent stores null for an empty array, so null means no body.
    */
   protected byte[] content = null;
   protected String query = null;
   protected String text = null;
   public String username = null;
   public String password = null;

   public Url(String spec) {
      this.parse(spec);
   }

   public final boolean isProtocol(int type) {
      return this.protocolType == type;
   }

   public final String getSubdomain() {
      return this.subdomain;
   }

   public final boolean hasDomain() {
      return this.domain != null && this.domain.length() > 0;
   }

   public final String getTld() {
      return this.tld;
   }

   public final boolean isHost(String name) {
      return name.equals(this.host);
   }

   public final boolean matchesDomain(String name, String topLevel) {
      return name.equals(this.domain) && (this.tld != null && this.tld.equals(topLevel) || this.tld == null && topLevel == null);
   }

   public final void buildAuthority(StringBuilder builder) {
      builder.append(this.protocol).append("://").append(this.authority);
   }

   public final String getSpec() {
      StringBuilder builder = new StringBuilder(200);
      this.buildPathOnly(builder);
      if(this.file != null) {
         builder.append(this.file);
      }

      if(this.query != null) {
         builder.append('?').append(this.query);
      }

      return builder.toString();
   }

   public final String getPath() {
      return this.path;
   }

   public final boolean isPath(String name) {
      return name.equals(this.path);
   }

   public final void buildPathOnly(StringBuilder builder) {
      this.buildAuthority(builder);
      builder.append(this.path);
   }

   /**
    * Splits at the first '?'; without one the earlier query is kept. Neither extension nor spec is
    * recomputed here.
    */
   public final void setFileAndQuery(String value) {
      int index;
      if((index = value.indexOf(63)) != -1) {
         this.query = value.substring(index + 1);
         this.file = value.substring(0, index);
      } else {
         this.file = value;
      }

      // An empty file, as from "?x=1", is stored as null, matching what parse produces.
      if("".equals(this.file)) {
         this.file = null;
      }

   }

   /**
    * Reparses authority and path plus suffix, so the old file and query give way to whatever
    * suffix holds; username and password keep earlier values because authority carries no user
    * info.
    */
   public final void parseWithSuffix(String suffix) {
      StringBuilder builder = new StringBuilder(200);
      this.buildPathOnly(builder);
      if(suffix != null) {
         builder.append(suffix);
      }

      this.parse(builder.toString());
   }

   public final String getFile() {
      return this.file;
   }

   public final boolean isFile(String name) {
      return name.equals(this.file);
   }

   /**
    * Takes the text after the file's last dot, lower-cased, so "Page.HTML" gives "html"; a file
    * without a dot leaves null.
    */
   private void updateExtension() {
      this.extension = null;
      if(this.file == null) {
         this.extension = null;
      } else {
         int dot;
         if((dot = this.file.lastIndexOf('.')) != -1) {
            this.extension = this.file.substring(dot + 1).toLowerCase();
         }
      }
   }

   public final String getFilePath() {
      StringBuilder builder = new StringBuilder(200);
      this.buildPathOnly(builder);
      if(this.file != null) {
         builder.append(this.file);
      }

      return builder.toString();
   }

   public final void refreshSpec() {
      this.spec = this.getSpec();
   }

   /**
    * A query with no file yields "?q"; with neither present it returns null.
    */
   public final String getFileAndQuery() {
      if(this.query != null) {
         StringBuilder builder = new StringBuilder(100);
         if(this.file != null) {
            builder.append(this.file);
         }

         return builder.append('?').append(this.query).toString();
      } else {
         return this.file;
      }
   }

   public final String getRequestUri() {
      StringBuilder builder = new StringBuilder(200);
      builder.append(this.path);
      if(this.file != null) {
         builder.append(this.file);
      }

      if(this.query != null) {
         builder.append('?').append(this.query);
      }

      return builder.toString();
   }

   public final String getQuery() {
      return this.query;
   }

   public final void setContent(byte[] data) {
      this.content = data != null && data.length > 0?data:null;
   }

   public final byte[] getContent() {
      return this.content;
   }

   public final boolean hasContent() {
      return this.content != null && this.content.length > 0;
   }

   /**
    * Decodes content with the platform default charset unless text is set; absent or empty content
    * gives null.
    */
   public final String getText() {
      if(this.content != null && this.content.length > 0) {
         if(this.text != null) {
            return this.text;
         } else {
            try {
               return new String(this.content);
            } catch (Exception e) {
               return null;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Joins query and decoded body with '&', so "a=1" and body "b=2" give "a=1&b=2"; either alone
    * is returned as it is.
    */
   public final String getQueryWithContent() {
      try {
         if(this.query == null) {
            return this.content == null?null:new String(this.content);
         } else if(this.content == null) {
            return this.query;
         } else {
            return new StringBuilder(200).append(this.query).append('&').append(new String(this.content)).toString();
         }
      } catch (Exception e) {
         return null;
      }
   }

   private final void parse(String url) {
      int index;
      // drop the fragment
      if((index = url.lastIndexOf(35)) != -1) {
         url = url.substring(0, index);
      }

      // Taken after the fragment is cut but before the query is split off and before any
      // lower-casing.
      this.spec = url;
      if((index = url.indexOf(63)) != -1) {
         this.query = url.substring(index + 1);
         url = url.substring(0, index);
      } else {
         this.query = null;
      }

      // The search starts at 3, so "://" must follow a scheme of at least three characters.
      if((index = url.indexOf("://", 3)) != -1) {
         this.protocol = url.substring(0, index).toLowerCase();
         if("http".equals(this.protocol)) {
            this.protocolType = 0;
            this.defaultPort = 80;
         } else if("ftp".equals(this.protocol)) {
            this.protocolType = 2;
            this.defaultPort = 21;
         } else if("https".equals(this.protocol)) {
            this.protocolType = 1;
            this.defaultPort = 443;
         } else if("file".equals(this.protocol)) {
            this.protocolType = 3;
            this.defaultPort = -1;
         } else {
            this.protocolType = -1;
            this.defaultPort = -1;
         }

         index += 3;
      } else if("\\\\".regionMatches(0, url, 0, 2)) {
         // UNC path
         this.protocol = "file";
         this.protocolType = 3;
         this.defaultPort = -1;
         index = 2;
      } else if((index = url.indexOf(":")) != -1) {
         this.protocol = url.substring(0, index).toLowerCase();
         if("mailto".equals(this.protocol)) {
            this.protocolType = 4;
            // Skips the seven characters of "mailto:"; this branch returns early, so extension is
            // not computed.
            this.parseMailto(url.substring(7));
            return;
         }

         if("news".equals(this.protocol)) {
            this.protocolType = 7;
            this.defaultPort = -1;
         } else {
            // Together with the increment below this yields 0, the start of the string.
            index = -1;
            this.protocol = "http";
            this.protocolType = 0;
            this.defaultPort = 80;
         }

         ++index;
      } else {
         this.protocol = "http";
         this.protocolType = 0;
         this.defaultPort = 80;
         index = 0;
      }

      if(this.protocolType == 3) {
         this.parseFilePath(url.substring(index));
      } else {
         int slash;
         // Text before the first slash after the scheme is the host, possibly with user info and
         // port; the rest splits at its last slash into path and file.
         if((slash = url.indexOf(47, index)) != -1) {
            this.host = url.substring(index, slash);
            url = url.substring(slash);
            if((index = url.lastIndexOf(47)) >= 0) {
               this.path = url.substring(0, index + 1);
               this.file = url.substring(index + 1);
               this.file = this.file.trim();
               if(this.file.length() == 0) {
                  this.file = null;
               }
            } else {
               this.file = null;
               this.path = url;
            }
         } else {
            // Without a slash the whole remainder is host and path defaults to "/".
            this.host = url.substring(index);
            this.path = "/";
            this.file = null;
         }

         int at;
         // split off user:password@
         if((this.protocolType == 0 || this.protocolType == 2 || this.protocolType == 1) && (at = this.host.indexOf(64)) != -1) {
            int colon;
            // The colon is searched backwards from '@', so "a:b:c@h" gives username "a:b" and
            // password "c".
            if((colon = this.host.lastIndexOf(58, at)) != -1) {
               this.username = this.host.substring(0, colon);
               this.password = this.host.substring(colon + 1, at);
            } else {
               this.username = this.host.substring(0, at);
            }

            this.host = this.host.substring(at + 1);
         }

         this.parseHost();
      }

      this.updateExtension();
   }

   private void parseHost() {
      this.port = this.defaultPort;
      // The port colon is sought only in the last six characters, enough for ":65535".
      int start = this.host.length() - 6;
      if(start < 0) {
         start = 0;
      }

      int colon;
      if((colon = this.host.indexOf(58, start)) != -1) {
         try {
            // A port that fails to parse keeps the default, but the colon suffix is still cut from
            // host.
            this.port = Integer.parseInt(this.host.substring(colon + 1));
         } catch (Exception e) {
         }

         this.host = this.host.substring(0, colon);
      }

      this.host = this.host.toLowerCase();
      int dot;
      if((dot = this.host.lastIndexOf('.')) == -1) {
         this.subdomain = null;
         this.domain = this.host;
         this.tld = null;
      } else {
         this.tld = this.host.substring(dot + 1);
         char first;
         // a numeric last label means an IP address, not a domain
         if(this.tld.length() > 0 && (first = this.tld.charAt(0)) <= '9' && first >= '0') {
            this.subdomain = null;
            this.domain = this.host;
            this.tld = null;
         } else {
            this.domain = this.host.substring(0, dot);
            if((dot = this.domain.lastIndexOf('.')) != -1) {
               this.subdomain = this.domain.substring(0, dot);
               this.domain = this.domain.substring(dot + 1);
            } else {
               this.subdomain = null;
            }
         }
      }

      this.authority = this.defaultPort == this.port?this.host:(new StringBuilder(30)).append(this.host).append(':').append(this.port).toString();
   }

   private void parseFilePath(String filePath) {
      int slash = filePath.indexOf('/');
      int backslash = filePath.indexOf('\\');
      if(slash == 0) {
         this.host = "localhost";
      } else {
         int separator;
         // Whichever of '/' or '\' comes first separates the host.
         if(slash == -1 || backslash != -1 && backslash < slash) {
            separator = backslash;
         } else {
            separator = slash;
         }

         if(separator == -1) {
            this.host = filePath.toLowerCase();
            filePath = "/";
         } else {
            this.host = filePath.substring(0, separator).toLowerCase();
            // drive letter such as "c:"
            if(this.host.length() == 2 && this.host.charAt(1) == 58) {
               this.host = "localhost";
               // The drive letter stays in the path, so "c:/dir/a.txt" becomes "/c:/dir/a.txt"
               // under localhost.
               filePath = "/" + filePath;
            } else {
               filePath = filePath.substring(separator);
            }
         }
      }

      this.authority = this.host;
      this.subdomain = null;
      this.domain = this.host;
      this.tld = null;
      // Only '/' splits path from file, so a backslash-only UNC remainder such as "\share\x" stays
      // whole in path with file null.
      if((slash = filePath.lastIndexOf('/')) >= 0) {
         this.path = filePath.substring(0, slash + 1);
         this.file = filePath.substring(slash + 1);
         this.file = this.file.trim();
         if(this.file.length() == 0) {
            this.file = null;
         }
      } else {
         this.path = filePath;
         this.file = null;
      }

   }

   private void parseMailto(String address) {
      this.defaultPort = -1;
      int at;
      if((at = address.lastIndexOf(64)) != -1) {
         this.path = address.substring(0, at);
         this.host = address.substring(at + 1);
         this.parseHost();
      } else {
         this.path = "";
         this.host = address;
         this.parseHost();
      }

   }

   @Override
   public final String toString() {
      return this.spec;
   }

   @Override
   public final boolean equals(Object other) {
      // Compares spec only, so URLs differing just in host case or user info are unequal even when
      // their parts match.
      return other instanceof Url && this.spec.equals(((Url)other).spec);
   }

   @Override
   public final int hashCode() {
      return this.spec.hashCode();
   }

   /**
    * Orders by domain, tld, subdomain, path and file (both case-insensitive), query, then content.
    * A missing subdomain sorts first; any other field is skipped when either side lacks it, and
    * the full spec breaks ties.
    */
   public final int compareUrl(Url other) {
      if(this.domain != null && other.domain != null) {
         int result;
         if((result = this.domain.compareTo(other.domain)) != 0) {
            return result;
         }
      }

      if(this.tld != null && other.tld != null) {
         int result;
         if((result = this.tld.compareTo(other.tld)) != 0) {
            return result;
         }
      }

      if(this.subdomain == null || other.subdomain == null) {
         // One side is null here, so inequality means exactly one lacks a subdomain; two nulls
         // fall through.
         if(this.subdomain != other.subdomain) {
            return this.subdomain == null?-1:1;
         }
      } else {
         int result;
         if((result = this.subdomain.compareTo(other.subdomain)) != 0) {
            return result;
         }
      }

      if(this.path != null && other.path != null) {
         int result;
         if((result = this.path.compareToIgnoreCase(other.path)) != 0) {
            return result;
         }
      }

      if(this.file != null && other.file != null) {
         int result;
         if((result = this.file.compareToIgnoreCase(other.file)) != 0) {
            return result;
         }
      }

      if(this.query != null && other.query != null) {
         int result;
         if((result = this.query.compareTo(other.query)) != 0) {
            return result;
         }
      }

      if(this.content != null && other.content != null) {
         try {
            int result;
            // Content is compared as decoded text, and a decoding exception skips this field.
            if((result = (new String(this.content)).compareTo(new String(other.content))) != 0) {
               return result;
            }
         } catch (Exception e) {
         }
      }

      return this.spec.compareTo(other.spec);
   }

   @Override
   public final int compareTo(Object other) {
      // A non-Url argument makes the cast throw ClassCastException.
      return this.compareUrl((Url)other);
   }
}
