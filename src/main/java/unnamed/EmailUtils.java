/*
 * Cleans and checks e-mail strings against one shared set of rejected characters. sanitizeEmail
 * removes them, except '@', and gives null when nothing is left. isValidEmail splits at the last
 * '@' and then at the last dot, and checks each part with the private helpers.
 */
package unnamed;

public final class EmailUtils {
  /**
   * '@' is in this set, which is why sanitizeEmail needs the separate branch to keep it.
   */
  private static final String LABEL_UNPRINTABLE = "^\ufffd!\"\ufffd\ufffd\ufffd$%&/()[]{}=?\\\ufffd`@\u8364\ufffd\ufffd\ufffd\ufffd*~#'<>|\ufffd,;: \t\n\r";

  public static String sanitizeEmail(String email) {
    String cleanEmail = null;
    if(email != null) {
      email = email.trim();
      int len = email.length();
      if(len > 0) {
        StringBuilder buf = new StringBuilder(len);

        for(int ix = 0; ix < len; ++ix) {
          char ch = email.charAt(ix);
          if(LABEL_UNPRINTABLE.indexOf(ch) == -1) {
            buf.append(ch);
          } else if(ch == 64) {
            buf.append(ch);
          }
        }

        cleanEmail = buf.toString();
        // Input made only of removed characters gives null, the same as blank input.
        if(cleanEmail.isEmpty()) {
          cleanEmail = null;
        }
      }
    }

    return cleanEmail;
  }

  public static boolean isValidEmail(String email) {
    if(email != null) {
      email = email.trim();
      if(email.length() <= 0) {
        return false;
      }

      int atIx = email.lastIndexOf(64);
      if(atIx > 0 && hasLetterOrDigit(email.substring(0, atIx))) {
        email = email.substring(atIx + 1);
        // The bounds reject a dot at the start or end of the domain, and "x@de" fails because it
        // has no dot.
        int dotIx = email.lastIndexOf(46);
        if(dotIx > 0 && dotIx < email.length() - 1 && isValidDomain(email.substring(0, dotIx))) {
          return classifyTld(email.substring(dotIx + 1)) != -1;
        }
      }

      return false;
    } else {
      return false;
    }
  }

  private static boolean hasLetterOrDigit(String local) {
    if(local != null) {
      int len = local.length();

      char ch;
      while(len-- > 0) {
        ch = local.charAt(len);
        if(ch >= 97 && ch <= 122 || ch >= 65 && ch <= 90) {
          return true;
        }

        if(ch <= 57 && ch >= 48) {
          return true;
        }
      }
    }

    return false;
  }

  private static boolean isValidDomain(String domain) {
    if(domain != null && !domain.startsWith(".") && !domain.endsWith(".")) {
      int len = domain.length();

      while(len-- > 0) {
        char ch = domain.charAt(len);
        if(LABEL_UNPRINTABLE.indexOf(ch) != -1) {
          return false;
        }

        // len - 1 stays in range because a dot at index 0 was already excluded by the startsWith
        // check.
        if(ch == 46 && domain.charAt(len - 1) == 46) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  // Returns 0 for an all-letter TLD, -1 for an invalid one and 1 otherwise.
  private static int classifyTld(String tld) {
    if(tld != null) {
      int len = tld.length();
      if(len != 0) {
        tld = tld.toLowerCase();
        char ch = tld.charAt(0);
        // After lowercasing, "De" gives 0 and "d3" gives -1.
        if(len > 1 && ch >= 97 && ch <= 122) {
          while(len-- > 1) {
            ch = tld.charAt(len);
            if(ch < 97 || ch > 122) {
              return -1;
            }
          }

          return 0;
        }

        // "42" gives 1. A single letter, or a first character that is neither letter nor digit,
        // skips both loops and also gives 1.
        if(ch <= 57 && ch >= 48) {
          while(len-- > 1) {
            ch = tld.charAt(len);
            if(ch > 57 || ch < 48) {
              return -1;
            }
          }
        }

        return 1;
      }
    }

    return -1;
  }
}
