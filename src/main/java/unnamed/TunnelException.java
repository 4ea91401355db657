package unnamed;

/**
 * A tunnel or TLS connection could not be set up. With a status code the proxy answered and its
 * reply is kept; without one nothing was received and the attempt may be repeated.
 */
public class TunnelException extends Exception {
    public final int code;
    public final String body;

    public TunnelException(String message) {
        super(message);
        this.code = 0;
        this.body = null;
    }

    public TunnelException(int code, String reason, String body) {
        super(code + (reason != null ? reason : ""));
        this.code = code;
        this.body = body;
    }

    public final boolean isRetryable() {
        return this.code == 0;
    }
}
