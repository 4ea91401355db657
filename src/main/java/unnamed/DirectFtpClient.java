/*
 * Opens a plain socket for requests of connection type 0, either directly to the URL's host and
 * port or, when an endpoint is given, through connectViaProxy. execute stores the endpoint,
 * request and profile before connecting, and connect2 publishes the socket's streams through
 * inherited fields.
 */
package unnamed;

import java.net.Socket;

public final class DirectFtpClient extends HttpConnection {

    @Override
    public final boolean isSupported(int connectionType) {
        if (connectionType == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final HttpResponse execute(ProxyEndpoint ept, HttpRequest rqst, Profile options) throws AuthenticationException {
        proxy = ept;
        request = rqst;
        this.options = options;
        if (ept != null) {
            rqst.setProxy(ept);
            return connectViaProxy(proxy);
        }
        Url url = rqst.url;
        return connect3(url.host, url.port);
    }

    @Override
    protected final void connect2() {
        try {
            socket = new Socket(host, port);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (Throwable $throwable) {
            throw rethrow($throwable);
        }
    }

    /**
     * Throws any throwable, checked ones included, without declaring it; the cast to T is erased,
     * so the original exception passes through unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
