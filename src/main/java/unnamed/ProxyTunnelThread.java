/*
 * Runs the same per-request loop as ProxyRequestThread for one local client but refuses CONNECT:
 * that request throws a RuntimeException, the catch ends the loop, and the connection is closed.
 * Requests for the proxy's own host and port go to the local handler, and other domain URLs go to
 * session.process.
 */
package unnamed;

public final class ProxyTunnelThread extends ProxyHandler {
    ProxyTunnelThread(RequestHandler session) {
        super(session);
    }

    @Override
    public final void run() {
        if (!session.isLocalClient()) {
            closeSocket();
        } else {
            try {
                do {
                    session.readRequest();
                    Url requestUrl = session.url;
                    if (!requestUrl.hasDomain()) {
                        if (this.handler == null) {
                            this.handler = new ProxyRequestHandler(session);
                        }
                        handler.handle(true);
                    } else if (session.request.isMethod(0)) {
                        sendNotImplemented();
                    } else if (session.request.isMethod(4)) {
                        throw new RuntimeException("ssl header connect");
                    } else if (requestUrl.port == status.port && requestUrl.isHost(status.host)) {
                        if (this.handler == null) {
                            this.handler = new ProxyRequestHandler(session);
                        }
                        handler.handle(false);
                    } else {
                        session.process();
                    }
                } while (session.isReady());
            } catch (Exception ignore) {
            }
        }

        session.closeConnections();
    }
}
