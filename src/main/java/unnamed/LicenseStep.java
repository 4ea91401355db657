package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wizard step without a page of its own. When the tools are enabled it checks
 * that AES encryption works on this JVM and stores the outcome in the INI
 * "mode" value before moving on.
 */
public final class LicenseStep implements AppWindow {
    private PageNavigator host;

    LicenseStep(PageNavigator host) {
        this.host = host;
    }

    @Override
    public final void onShow() {
        // This step has no page of its own, so it moves on at once and the check runs in
        // getNextPageId.
        host.advance(getNextPageId());
    }

    @Override
    public final int getNextPageId() {
        // The check is skipped when tools are off or host.pages[30] is already set; 39 is the
        // regular next page.
        if (!FeatureFlags.toolsEnabled || host.pages[30] != null) return 39;
        IniFile iniFile = new IniFile();
        iniFile.create(IniFile.section, "MM3-WebAssistant.ini", "MM3-WebAssistant ini ", 1, null);
        // A failed round-trip returns 38 unless mode is already 2. A successful one stores mode 1,
        // and saves only if the value changes.
        if (!isCipherRoundTripOk()) {
            if (iniFile.mode != 2) return 38;
        } else if (iniFile.mode != 1) {
            iniFile.mode = 1;
            iniFile.save();
        }
        return 39;
    }

    @Override
    public final int getPageIndex() {
        return -2;
    }

    /**
     * Encrypts "MM3-WebAssistant" with a PBKDF2/SHA1-derived AES key, random
     * salt and random IV (AES/CBC/PKCS5Padding), decrypts it again and
     * compares. Returns true only if the round-trip recovers the plaintext;
     * any exception yields false.
     */
    public static boolean isCipherRoundTripOk() {
        try {
            // Salt and IV are each 16 bytes from randomBytes.
            byte[] salt = randomBytes();
            SecretKeyFactory kf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // 65536 PBKDF2 iterations produce a 256-bit key, so the cipher runs as AES-256.
            SecretKey key = kf.generateSecret(
                    new PBEKeySpec("MM3-WebAssistant".toCharArray(), salt, 65536, 256)
            );
            SecretKeySpec aesKey = new SecretKeySpec(key.getEncoded(), "AES");
            byte[] iv = randomBytes();
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);
            byte[] clear = "MM3-WebAssistant".getBytes();
            byte[] ct = cipher.doFinal(clear);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
            // getBytes and new String both use the platform default charset, so the two
            // conversions match.
            String decoded = new String(cipher.doFinal(ct));
            return "MM3-WebAssistant".equals(decoded);
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] randomBytes() {
        byte[] bytes = new byte[16];
        for (int i = 0; i < bytes.length; i += 4) {
            // Math.random() is below 1.0, so r lies in [0, Integer.MAX_VALUE). Bit 31 is therefore
            // always 0, and every fourth byte is at most 0x7F.
            int r = (int)(Math.random() * (double)Integer.MAX_VALUE);
            bytes[i] = (byte)r;
            bytes[i + 1] = (byte)(r >> 8);
            bytes[i + 2] = (byte)(r >> 16);
            bytes[i + 3] = (byte)(r >>> 24);
        }
        return bytes;
    }
}
