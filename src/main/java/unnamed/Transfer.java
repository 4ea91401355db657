package unnamed;

import java.io.OutputStream;

/**
 * One connection to a server for one request at a time, kept open for the next request to the
 * same server when the response allows it.
 */
public abstract class Transfer {
    public HttpResponse response;
    public HttpRequest request;

    /**
     * Copies the response body to the stream.
     */
    public abstract void retrieveStream(OutputStream out);

    /**
     * Reads the whole response body.
     */
    public abstract MessageBody retrieveText();

    public void closeStreams() {
    }

    public void disconnect() {
        closeStreams();
    }
}
