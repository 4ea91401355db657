/*
 * Base class for threads that serve one client session. It keeps the session, a
 * ProxyRequestHandler that subclasses create on first use, and the shared Config2 settings.
 * Subclasses supply run: closeSocket turns a client away with a 403 page, and sendNotImplemented
 * answers a request with 501.
 */
package unnamed;

public abstract class ProxyHandler extends Thread {
    protected RequestHandler session;
    protected ProxyRequestHandler handler;
    protected Config2 status = Config2.instance;

    ProxyHandler(RequestHandler session) {
        super("");
        this.session = session;
    }

    /**
     * Reads the request before replying and ignores any failure; a failure in setConnection or
     * sendStatus is swallowed too. The 403 body is the configured closed page, or else a page
     * built from the client address.
     */
    final void closeSocket() {
        try {
            session.readRequest();
        } catch (Exception ignore) {
        }
        try {
            session.socket.getInetAddress().getHostName();
        } catch (Exception ignore) {
        }
        String address = session.socket.getInetAddress().toString();

        if (status.verbose) {
            StringBuilder logEntry = new StringBuilder(100);
            logEntry.append(Messages.getMessage(435));
            logEntry.append(address);
            session.writeLog(logEntry);
        }
        try {
            session.request.setConnection("close");
            session.sendStatus(403, (HtmlUtil.closedPage != null) ? HtmlUtil.closedPage : HtmlUtil.buildAboutPage(address));
        } catch (Exception ignore) {
        }
    }

    /**
     * With verbose on, logs two fixed messages followed by the request's verb, URL and version,
     * then replies 501 with the configured page or with one built from the request.
     */
    final void sendNotImplemented() {
        if (this.status.verbose) {
            StringBuilder writeVBuf = new StringBuilder(1000);
            writeVBuf.append(Messages.getMessage(1103));
            writeVBuf.append(Messages.getMessage(1102));
            StringBuilder requestLine;
            HttpRequest request = session.request;
            requestLine = new StringBuilder(100);
            requestLine.append(request.verb);
            requestLine.append(request.url);
            requestLine.append(request.version);
            writeVBuf.append(requestLine);
            session.writeLog(writeVBuf);
        }
        session.sendStatus(501, HtmlUtil.notImplementedPage != null ? HtmlUtil.notImplementedPage : HtmlUtil.buildStatisticsPage(session.request));
    }
}
