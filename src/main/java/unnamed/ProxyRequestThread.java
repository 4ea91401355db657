/*
 * Serves one local client connection. It reads requests in a loop while the session stays ready
 * and routes each to the built-in pages, a 501 reply, a CONNECT tunnel or session.process for
 * forwarding. With httpsEnabled on and syncEnabled off, a CONNECT is tunnelled through the
 * configured HTTPS proxy, answering Basic and NTLM challenges; otherwise it goes through
 * openDirectTunnel. Each tunnel uses two threads: a StreamCopier copies upstream to client while
 * this thread copies client to upstream. Non-local clients get closeSocket, and the session's
 * connections are closed when run ends.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;

public final class ProxyRequestThread extends ProxyHandler {
    ProxyRequestThread(RequestHandler session) {
        super(session);
    }

    @Override
    public final void run() {
        if (!session.isLocalClient()) {
            closeSocket();
        } else {
            try {
                // Keep-alive loop: any exception, including one from readRequest, leaves the loop
                // and falls through to closeConnections.
                do {
                    session.readRequest();
                    Url requestUrl = session.url;
                    // URLs without a domain are served by the proxy's own handler, which is
                    // created once and reused for later requests on this connection.
                    if (!requestUrl.hasDomain()) {
                        if (this.handler == null) {
                            this.handler = new ProxyRequestHandler(session);
                        }
                        handler.handle(true);
                    } else if (session.request.isMethod(0)) {
                        sendNotImplemented();
                    } else if (session.request.isMethod(4)) {
                        // Process SSL connect
                        Profile profile = session.settings;
                        // The upstream-proxy path needs HTTPS forwarding on and sync off; every
                        // other combination uses openDirectTunnel.
                        if (!profile.syncEnabled && profile.httpsEnabled) {
                            Socket s = null;
                            InputStream responseIn = null;
                            OutputStream proxyOut = null;
                            try {
                                ProxyEndpoint endpoint = session.settings.httpsEndpoint;
                                HttpRequest request = session.request;
                                request.setProxy(endpoint);
                                // The CONNECT goes to the configured endpoint, not to the target
                                // host.
                                s = new Socket(endpoint.host, endpoint.port);
                                proxyOut = s.getOutputStream();
                                proxyOut.write(request.toBytes());
                                proxyOut.flush();

                                responseIn = s.getInputStream();
                                LineReader lineReader = new LineReader(responseIn);
                                String line = null;
                                try {
                                    line = lineReader.readLine();
                                } catch (Exception e) {
                                    throw e;
                                }
                                // A connection closed before any status line ends the attempt
                                // through the generic catch below.
                                if (line == null) {
                                    throw new Exception((String) null);
                                }

                                HttpResponse response = new HttpResponse(line);
                                // Header lines are parsed until readLine returns null.
                                while ((line = lineReader.readLine()) != null) {
                                    response.parseHeaderLine(line);
                                }
                                // Any body announced by Content-Length is read and discarded, so
                                // the stream is left at the next response or at the tunnel data.
                                int bytesToRead = response.getContentLength();
                                if (bytesToRead > 0) {
                                    try {
                                        responseIn.readNBytes(new byte[bytesToRead], 0, bytesToRead);
                                    } catch (Exception ignore) {
                                    }
                                }

                                // On 407, Basic and NTLM are handled separately. A Basic challenge
                                // is only noted, and only when Basic credentials exist. An NTLM
                                // challenge with NTLM credentials triggers one retry on the same
                                // socket. Without credentials for either scheme the 407 is passed
                                // on to the client and the tunnel still starts.
                                if (407 == response.statusCode) {
                                    Collection<HttpHeader> headers = (Collection) response.getHeaders("Proxy-Authenticate");
                                    boolean basicRequired = false;
                                    if (endpoint.basicAuthorization != null) {
                                        for (HttpHeader header : headers) {
                                            Object value;
                                            if ((value = header.value) != null && value instanceof String
                                                    && ((String) value).startsWith("Basic")) {
                                                basicRequired = true;
                                            }
                                        }
                                    }
                                    if (endpoint.ntlmAuthorization != null) {
                                        for (HttpHeader header : headers) {
                                            Object value;
                                            if ((value = header.value) != null && value instanceof String
                                                    && ((String) value).startsWith("NTLM ")) {
                                                // The NTLM answer replaces the value of an NTLM
                                                // Proxy-Authorization header the request already
                                                // carries, so the retry happens only when such a
                                                // header exists.
                                                for (HttpHeader header1 : (Collection<HttpHeader>) request.getHeaders("Proxy-Authorization")) {
                                                    Object authValue;
                                                    if ((authValue = header1.value) != null && authValue instanceof String
                                                            && ((String) authValue).startsWith("NTLM ")) {
                                                        header1.value = endpoint.answerNtlmChallenge((String) value);
                                                        // The retry uses the same connection, since NTLM
                                                        // authenticates the connection rather than single
                                                        // requests.
                                                        proxyOut.write(request.toBytes());
                                                        proxyOut.flush();
                                                        lineReader = new LineReader(responseIn);
                                                        try {
                                                            line = lineReader.readLine();
                                                        } catch (Exception e) {
                                                            throw e;
                                                        }
                                                        if (line == null) {
                                                            throw new Exception((String) null);
                                                        }
                                                        response = new HttpResponse(line);
                                                        while ((line = lineReader.readLine()) != null) {
                                                            response.parseHeaderLine(line);
                                                        }
                                                        bytesToRead = response.getContentLength();
                                                        if (bytesToRead > 0) {
                                                            try {
                                                                responseIn.readNBytes(new byte[bytesToRead], 0, bytesToRead);
                                                            } catch (Exception ignore) {
                                                            }
                                                        }
                                                        // A second NTLM challenge means the answer was not
                                                        // accepted, and the attempt fails with an
                                                        // AuthenticationException.
                                                        if (response.hasStatusCode(407)) {
                                                            for (HttpHeader header2 : (Collection<HttpHeader>) response.getHeaders("Proxy-Authenticate")) {
                                                                if ((value = header2.value) != null && value instanceof String
                                                                        && ((String) value).startsWith("NTLM")) {
                                                                    throw new AuthenticationException("NTML");
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Checked after the NTLM step, so a Basic challenge ends in an
                                    // AuthenticationException even when the NTLM retry was
                                    // answered.
                                    if (basicRequired) {
                                        throw new AuthenticationException("Basic");
                                    }
                                }
                                // The proxy's answer goes to the client. A separate thread then
                                // copies upstream to the client, while this thread copies client
                                // to upstream until end of stream or an error.
                                session.output.write(response.toBytes());
                                new StreamCopier(responseIn, session.output).start();

                                try {
                                    // Reads in chunks of up to 16368 bytes and flushes after each
                                    // one, so data reaches upstream without waiting for a full
                                    // buffer.
                                    byte[] data = new byte[16368];
                                    int n;
                                    while ((n = session.input.read(data, 0, 16368)) != -1) {
                                        proxyOut.write(data, 0, n);
                                        proxyOut.flush();
                                    }
                                } catch (Exception ignore) {
                                }
                            } catch (Exception e) {
                                // Only authentication failures get a reply: a FetchRequest is
                                // built from the session's settings and sendAuthRequired answers
                                // the client. Other errors end the tunnel silently.
                                if (e instanceof AuthenticationException) {
                                    session.fetch = new FetchRequest(session.request.method, session.url, null, session.settings.directories,
                                            session.settings.pacScripts, session.settings.proxyRules, session.settings.ruleMode,
                                            session.settings.ruleGroups);
                                    session.sendAuthRequired(e);
                                }
                            } finally {
                                // Each close has its own try, so a failure in one still lets the
                                // others run.
                                try {
                                    if (responseIn != null) {
                                        responseIn.close();
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    if (proxyOut != null) {
                                        proxyOut.close();
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    if (s != null) {
                                        s.close();
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            openDirectTunnel();
                        }
                    } else if (requestUrl.port != status.port || !requestUrl.isHost(status.host)) {
                        session.process();
                    } else {
                        if (this.handler == null) {
                            this.handler = new ProxyRequestHandler(session);
                        }
                        handler.handle(false);
                    }
                } while (session.isReady());
            } catch (Exception ignore) {
            }
        }

        // Runs for rejected and served clients alike.
        session.closeConnections();
    }

    /**
     * Opens a CONNECT tunnel without an upstream proxy. The client gets a 200 with Connection:
     * close before the upstream socket exists, so a later connect failure is only swallowed by the
     * outer catch.
     */
    private void openDirectTunnel() {
        try {
            final HttpResponse response = new HttpResponse(200);
            response.setConnection("close");
            session.output.write(response.toBytes());
            session.output.flush();
            Socket socket;
            // With sync on, the tunnel goes to the local SSL port instead, and PortMap records
            // under this socket's local port which target the connection is for.
            if (status.host2.syncEnabled) {
                socket = new Socket(status.host, status.sslPort);
                Url url = session.url;
                // Example: host example.org on port 443 is stored as example.org, and on port 8443
                // as example.org:8443.
                PortMap.ports.put(socket.getLocalPort(), (url.port == 443) ? url.host : url.host + ':' + url.port);
            } else {
                socket = new Socket(session.url.host, session.url.port);
            }
            OutputStream proxyOutput = socket.getOutputStream();
            InputStream responseInput = socket.getInputStream();
            // The StreamCopier carries upstream data to the client while this thread copies client
            // data upstream below.
            new StreamCopier(responseInput, session.output).start();

            try {
                byte[] bytes = new byte[16368];
                int n;
                while ((n = session.input.read(bytes, 0, 16368)) != -1) {
                    proxyOutput.write(bytes, 0, n);
                    proxyOutput.flush();
                }
            } catch (Exception e) {
            } finally {
                // Closing the socket's output stream also closes the socket, so the socket needs
                // no close of its own.
                try {
                    if (proxyOutput != null) {
                        proxyOutput.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (session.input != null) {
                        session.input.close();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }
}
