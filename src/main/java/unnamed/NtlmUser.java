package unnamed;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Random;

public final class NtlmUser implements Serializable, Principal {
  private String domain;
  private String user;
  private String workstation;

  private static String defaultDomain;
  private static String defaultUser;
  private static String defaultPassword;

  static {
    new Random();
    // Constructing instances at class load runs initDefaults, so the static defaults are set
    // before other use.
    new NtlmUser("", "", "");
    new NtlmUser("", "", "");
    new NtlmUser("?", "GUEST", "");
    new NtlmUser();
  }

  private static void initDefaults() {
    if (defaultDomain != null) {
      return;
    }
    defaultDomain = "?";
    defaultUser = "GUEST";
    defaultPassword = "";
  }

  public static byte[] computeLmv2Response(String targetName, String user, String password, byte challenge[], byte clientChallenge[])
  {
    try
    {
      // Bytes 0–15 take the second HmacMd5 digest, and bytes 16–23 take the first 8
      // client-challenge bytes. The first key is the Md4Digest of the UTF-16LE password, keyed
      // over the uppercased user and the target as given.
      byte[] ntlmv2Response = new byte[24];
      Md4Digest md4 = new Md4Digest();
      md4.update(password.getBytes("UTF-16LE"));
      HmacMd5 hmac = new HmacMd5(md4.digest());
      hmac.update(user.toUpperCase().getBytes("UTF-16LE"));
      hmac.update(targetName.getBytes("UTF-16LE"));
      hmac = new HmacMd5(hmac.digest());
      hmac.update(challenge);
      hmac.update(clientChallenge);
      hmac.digest(ntlmv2Response, 0, 16);


      System.arraycopy(clientChallenge, 0, ntlmv2Response, 16, 8);

      return ntlmv2Response;
    } catch (Exception ex) {}
    return null;
  }

  public static byte[] computeNtowfv2(String target, String user, String password)
  {
    try
    {
      // Same derivation as the first stage of computeLmv2Response; only the user is uppercased, so
      // the case of the target changes the result.
      Md4Digest md4 = new Md4Digest();
      md4.update(password.getBytes("UTF-16LE"));
      HmacMd5 hmac = new HmacMd5(md4.digest());
      hmac.update(user.toUpperCase().getBytes("UTF-16LE"));
      hmac.update(target.getBytes("UTF-16LE"));
      return hmac.digest();
    } catch (UnsupportedEncodingException ex) {
      throw new RuntimeException(ex.getMessage());
    }
  }

  public static byte[] buildNtlmv2Blob(byte[] ntlmv2Hash, byte[] challenge, byte[] clientChallenge, long ts, byte[] targetInformation)
  {
    int tiLength = targetInformation != null ? targetInformation.length : 0;
    // The blob is 28 header bytes, then the target information, then a 4-byte zero. With no target
    // information it is 32 bytes.
    byte[] blob = new byte[28 + tiLength + 4];

    LittleEndianWriter.writeInt(257, blob, 0);
    LittleEndianWriter.writeInt(0, blob, 4);
    // The 64-bit timestamp is stored low half first. clientChallenge needs at least 8 bytes for
    // the copy at offset 16.
    LittleEndianWriter.writeInt((int)ts, blob, 8);
    LittleEndianWriter.writeInt((int)(ts >> 32), blob, 12);
    System.arraycopy(clientChallenge, 0, blob, 16, 8);
    LittleEndianWriter.writeInt(0, blob, 24);
    if (targetInformation != null) {
      System.arraycopy(targetInformation, 0, blob, 28, tiLength);
    }
    LittleEndianWriter.writeInt(0, blob, 28 + tiLength);

    int blobLen = blob.length;
    byte[] blobBuf = blob;

    // The returned array is the MAC over the challenge plus the whole blob, followed by the blob.
    HmacMd5 hmac = new HmacMd5(ntlmv2Hash);
    hmac.update(challenge);
    hmac.update(blobBuf, 0, blobLen);
    byte[] mac = hmac.digest();

    byte[] tmp2 = new byte[mac.length + blobBuf.length];
    System.arraycopy(mac, 0, tmp2, 0, mac.length);
    System.arraycopy(blobBuf, 0, tmp2, mac.length, blobBuf.length);
    return tmp2;
  }

  private NtlmUser() {
    this.domain = null;
    this.user = null;
    this.workstation = null;

    initDefaults();

    if (this.domain == null) {
      this.domain = defaultDomain;
    }
    if (this.user == null) {
      this.user = defaultUser;
    }
    if (this.workstation == null) {
      this.workstation = defaultPassword;
    }
  }

  private NtlmUser(String domain, String user, String workstation) {
    // The '@' form is checked first: "bob@corp" gives user "bob" and domain "corp", and "CORP\bob"
    // gives domain "CORP". A separator at index 0 splits nothing.
    int p = user.indexOf('@');
    if (p > 0) {
      domain = user.substring(p + 1);
      user = user.substring(0, p);
    } else {
      p = user.indexOf('\\');
      if (p > 0) {
        domain = user.substring(0, p);
        user = user.substring(p + 1);
      }
    }
    this.domain = domain;
    this.user = user;
    this.workstation = workstation;

    initDefaults();

    if (domain == null) {
      this.domain = defaultDomain;
    }
    // A null domain or user takes the default, but a null workstation is kept.
    if (user == null)
      this.user = defaultUser;
  }

  public String getName()
  {
    // An empty domain or "?" is left out, so the default domain yields just the user.
    boolean hasDomain = (this.domain.length() > 0) && (!this.domain.equals("?"));

    return (hasDomain ? this.domain + "\\" + this.user : this.user);
  }

  public boolean equals(Object o)
  {
    return ((o instanceof NtlmUser)) && (((NtlmUser)o).domain.toUpperCase().equals(this.domain.toUpperCase())) && (((NtlmUser)o).user.toUpperCase().equals(this.user.toUpperCase())) && (this.workstation.equals(((NtlmUser)o).workstation));
  }

  public int hashCode()
  {
    return getName().toUpperCase().hashCode();
  }

  public String toString()
  {
    return getName();
  }
}
