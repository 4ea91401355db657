package unnamed;

/**
 * The server could not be reached. isNotFound tells that the host is unknown or refused the
 * connection; body is a text to pass on to the client, or null.
 */
public class ServerException extends java.io.IOException {
    private final boolean notFound;
    public final String body;

    public ServerException(String message, boolean notFound, String body) {
        super(message);
        this.notFound = notFound;
        this.body = body;
    }

    public final boolean isNotFound() {
        return this.notFound;
    }
}
