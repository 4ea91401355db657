/*
 * Holds one user's registration details and writes them as CRLF-separated key=value lines. Setters
 * trim blank input to null, has* methods test for null or zero, and most getters turn absent
 * values into an empty string. setLicense parses license text into edition, update flag and
 * licenseLevel, and formatLicense rebuilds text from those three values. reset clears the record
 * but can keep the key and register date.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RegistrationInfo {
  public String company = null;
  public int salutationCode = 0;
  public String firstName = null;
  public String lastName = null;
  public String email = null;
  public int languageCode = 0;
  /**
   * Edition codes: 1 Private, 2 Basic, 3 Standard, 4 Professional, as in editionName.
   */
  public int edition = 1;
  /**
   * -2 means no level, -1 evaluation, 0 single, and a value above 0 is the multi count.
   */
  private int licenseLevel = -2;
  public boolean withUpdate = false;
  public int statusFlag = 1;
  /**
   * Milliseconds since the epoch. 0 or below counts as unset in every date getter and check.
   */
  public long registerDate = 0;
  public long updateDate = 0;
  String message = null;
  String coupon = null;
  String key = null;

  private static final String TRIAL_TEXT = "Evaluation";
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);

  public final void setCompany(String value) {
    this.company = trimToNull(value);
  }

  public final String getCompany() {
    return this.company != null ? this.company : "";
  }

  public final boolean hasCompany() {
    return this.company != null;
  }

  public final String getSalutation() {
    return this.salutationCode == 1 ? "Mrs." : "Mr.";
  }

  public final boolean isMr() {
    return this.salutationCode == 0;
  }

  public final void setFirstName(String value) {
    this.firstName = trimToNull(value);
  }

  public final String getFirstName() {
    return this.firstName != null ? this.firstName : "";
  }

  public final boolean hasFirstName() {
    return this.firstName != null;
  }

  public final void setLastName(String value) {
    this.lastName = trimToNull(value);
  }

  public final String getLastName() {
    return this.lastName != null ? this.lastName : "";
  }

  public final boolean hasLastName() {
    return this.lastName != null;
  }

  public final void setEmail(String value) {
    new EmailUtils();
    // The result is null when every character is rejected, so hasEmail then reports false.
    this.email = EmailUtils.sanitizeEmail(trimToNull(value));
  }

  public final String getFullName() {
    if(this.firstName != null && this.lastName != null) {
      return (new StringBuilder(100)).append(this.firstName).append(' ').append(this.lastName).toString();
    } else {
      return this.firstName != null?this.firstName:(this.lastName != null?this.lastName:"");
    }
  }

  public final boolean hasName() {
    return this.firstName != null || this.lastName != null;
  }

  public final String getEmail() {
    return this.email != null ? this.email : "";
  }

  public final boolean hasEmail() {
    return this.email != null;
  }

  public final String getLanguage() {
    return this.languageCode == 1 ? "de" : "en";
  }

  public final void setKey(String value) {
    this.key = trimToNull(value);
  }

  public final boolean hasKey() {
    return this.key != null;
  }

  public final String getMessage() {
    return this.message != null ? (new StringBuilder(100)).append("<html>").append(this.message).toString() : "";
  }

  public final boolean hasMessage() {
    return this.message != null;
  }

  public final String getCoupon() {
    return this.coupon != null ? this.coupon : "";
  }

  public final boolean hasCoupon() {
    return this.coupon != null;
  }

  public final void setRegisterDate(String value) {
    this.registerDate = parseDate(value);
  }

  public final String getRegisterDate() {
    return this.registerDate > 0?DATE_FORMAT.format(new Date(this.registerDate)):"";
  }

  public final boolean hasRegisterDate() {
    return this.registerDate > 0;
  }

  public final String getUpdateDate() {
    return this.updateDate > 0?DATE_FORMAT.format(new Date(this.updateDate)):"";
  }

  private boolean hasUpdateDate() {
    return this.updateDate > 0;
  }

  public final void setLicense(String value) {
    String license = trimToNull(value);
    if(license == null) {
      license = "Private";
    }

    // Substring checks run in a fixed order and the first match wins. Blank input is read as
    // "Private" and gives edition 1.
    if(license.indexOf("Basic") != -1) {
      this.edition = 2;
    } else if(license.indexOf("Standard") != -1) {
      this.edition = 3;
    } else if(license.indexOf("Professional") != -1) {
      this.edition = 4;
    } else {
      this.edition = 1;
    }

    this.withUpdate = license.indexOf("Update") != -1;
    // Evaluation takes precedence over Single and Multi; a text matching none gives -2.
    if(license.indexOf(TRIAL_TEXT) != -1) {
      this.licenseLevel = -1;
    } else if(license.indexOf("Single") != -1) {
      this.licenseLevel = 0;
    } else if(license.indexOf("Multi") != -1) {
      try {
        // The count is the text after the last space without its final character, so "Professional
        // (Multi-Update 5)" gives 5. A bare "Multi" fails to parse and gives 1.
        this.licenseLevel = Integer.parseInt(license.substring(license.lastIndexOf(32) + 1, license.length() - 1).trim());
      } catch (Exception ex) {
        this.licenseLevel = 1;
      }
    } else {
      this.licenseLevel = -2;
    }

  }

  public final String getLicense() {
    return formatLicense(this.edition, this.withUpdate, this.licenseLevel);
  }

  public static String formatLicense(int edition, boolean withUpdate, int licenseLevel) {
    StringBuilder buf = (new StringBuilder(48)).append("MM3-WebAssistant ").append(editionName(edition));
    // Level -2 adds no parenthesised detail.
    if(licenseLevel >= -1) {
      buf.append(" (").append(licenseDetail(withUpdate, licenseLevel)).append(')');
    }

    return buf.toString();
  }

  static String editionName(int edition) {
    switch(edition) {
      case 2:
        return "Basic";
      case 3:
        return "Standard";
      case 4:
        return "Professional";
      default:
        return "Private";
    }
  }

  public final boolean isEdition(int edition) {
    return this.edition == edition;
  }

  private static String licenseDetail(boolean withUpdate, int licenseLevel) {
    // Yields "Evaluation", "Single", "Single-Update", "Multi 5" or "Multi-Update 5". The update
    // flag never shows for evaluations, so it is lost when setLicense reads the text back.
    return licenseLevel == -1?TRIAL_TEXT:(licenseLevel == 0?('S' + "ingle" + (withUpdate?'-' + "Update":"")):(licenseLevel > 0?('M' + "ulti" + (withUpdate?'-' + "Update ":' ') + licenseLevel):""));
  }

  public final boolean isLicenseLevel(int licenseLevel) {
    return this.licenseLevel == licenseLevel;
  }

  public final String toString() {
    StringBuilder buf = new StringBuilder(500);
    this.serialize(buf);
    return buf.toString();
  }

  /**
   * Returns all of buf, including text the caller added earlier. Company uses UrlEncoder.encode,
   * while names, message and coupon use encodeText; email and key are written unencoded.
   */
  public final String serialize(StringBuilder buf) {
    if(this.hasCompany()) {
      buf.append("company=").append(UrlEncoder.encode(this.company)).append("\r\n");
    }

    if(this.hasName()) {
      this.writeAddress(buf);
    }

    if(this.hasEmail()) {
      buf.append("email=").append(this.email).append("\r\n");
    }

    buf.append("language=").append(this.getLanguage()).append("\r\n").append("license=").append(this.getLicense()).append("\r\n");
    if(this.hasMessage()) {
      buf.append("message=").append(UrlEncoder.encodeText(this.message)).append("\r\n");
    }

    if(this.hasCoupon()) {
      buf.append("coupon=").append(UrlEncoder.encodeText(this.coupon)).append("\r\n");
    }

    if(this.hasKey()) {
      // Dates are written only together with a key.
      if(this.hasRegisterDate()) {
        buf.append("registerDate=").append(this.getRegisterDate()).append("\r\n");
      }

      if(this.hasUpdateDate()) {
        buf.append("updateDate=").append(this.getUpdateDate()).append("\r\n");
      }

      buf.append("key=").append(this.key).append("\r\n");
    }

    return buf.toString();
  }

  private void writeAddress(StringBuilder buf) {
    buf.append("address=").append(this.getSalutation()).append("\r\n");
    if(this.hasFirstName()) {
      buf.append("firstName=").append(UrlEncoder.encodeText(this.firstName)).append("\r\n");
    }

    if(this.hasLastName()) {
      buf.append("lastName=").append(UrlEncoder.encodeText(this.lastName)).append("\r\n");
    }

  }

  public final String getSummary() {
    StringBuilder buf = new StringBuilder(500);
    // Parts are joined without separators.
    buf.append(this.getLicense()).append(this.getRegisterDate()).append(this.email);
    if(this.company != null) {
      buf.append(UrlEncoder.encode(this.company));
    }

    if(this.hasName()) {
      buf.append(this.getSalutation());
      if(this.firstName != null) {
        buf.append(UrlEncoder.encodeText(this.firstName));
      }

      if(this.lastName != null) {
        buf.append(UrlEncoder.encodeText(this.lastName));
      }
    }

    return buf.toString();
  }

  // Packs the first three decoded key bytes into one number; -1 if there is no usable key.
  public final int getKeyCode() {
    if(this.key != null && this.key.length() >= 4) {
      try {
        // Only the first four decoded characters become bytes. Bytes 01 02 03 pack to 0x010203
        // (66051), and any decoding exception gives -1.
        byte[] keyBytes = KeyDecoder.toBytes(KeyDecoder.decode(this.key).substring(0, 4));
        return (keyBytes[0] & 255) << 16 | (keyBytes[1] & 255) << 8 | keyBytes[2] & 255;
      } catch (Exception ex) {
        ;
      }
    }

    return -1;
  }

  public final void reset() {
    // This test must run before the fields below are cleared. Key and register date survive only
    // with an email, edition 4, evaluation level, a register date and a key.
    if(this.email == null ||
        !this.isEdition(4) ||
        !this.isLicenseLevel(-1) ||
        !this.hasRegisterDate() ||
        !this.hasKey()) {

      this.registerDate = 0L;
      this.key = null;
    }

    this.company = null;
    this.salutationCode = 0;
    this.firstName = null;
    this.lastName = null;
    this.email = null;
    this.languageCode = 0;
    this.edition = 1;
    this.withUpdate = false;
    this.licenseLevel = -2;
    this.updateDate = 0L;
    this.message = null;
    this.coupon = null;
  }

  static String trimToNull(String text) {
    if(text != null) {
      text = text.trim();
      // Whitespace-only text counts as missing, which the setters and has* checks rely on.
      if(text.length() > 0) {
        return text;
      }
    }

    return null;
  }

  static long parseDate(String text) {
    text = trimToNull(text);
    if(text != null) {
      try {
        // Strict parsing rejects out-of-range parts such as month 13. Blank or unparseable text
        // gives 0, which reads as unset.
        DATE_FORMAT.setLenient(false);
        return DATE_FORMAT.parse(text).getTime();
      } catch (Exception ex) {
        ;
      }
    }

    return 0L;
  }
}
