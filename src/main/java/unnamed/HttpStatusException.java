package unnamed;

/**
 * A server answered a command with an error status.
 */
public class HttpStatusException extends RuntimeException {
    public final int code;

    public HttpStatusException(int code, String message) {
        super(message);
        this.code = code;
    }
}
