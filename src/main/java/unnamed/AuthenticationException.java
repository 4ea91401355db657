package unnamed;

/**
 * An upstream proxy refused the credentials (or offered no scheme they fit); the text names the
 * scheme, "Basic" or "NTML".
 */
public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
