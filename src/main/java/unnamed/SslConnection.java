/*
 * Direct HTTPS connection built on the shared sslSocketFactory, which ProxyTunnelConnection also
 * uses. If the handshake fails with the unrecognized_name alert, connect2 retries once over a new
 * plain socket. That retry passes an empty host name instead of host.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;

/**
 * HTTPS connection
 */
public final class SslConnection extends HttpConnection {
    /**
     * Not assigned in this class; it must be set before connect2 runs here or in
     * ProxyTunnelConnection.
     */
    public static SSLSocketFactory sslSocketFactory;

    @Override
    public final boolean isSupported(int protocol) {
        // Accepts only protocol value 1.
        if (protocol == 1) {
            return true;
        }
        return false;
    }

    @Override
    public final HttpResponse execute(ProxyEndpoint proxy, HttpRequest request, Profile options) {
        this.proxy = proxy;
        this.request=request;
        this.options=options;

        // Only the request learns about the proxy; the socket still goes to the URL's host and
        // port.
        if( proxy != null ){
            request.setProxy(proxy);
        }

        final Url url1=request.url;
        return connect3(url1.host, url1.port);
    }

    @Override
    @SneakyThrows
    protected final void connect2(){
        socket = sslSocketFactory.createSocket(host, port);
        outputStream = socket.getOutputStream();
        inputStream = socket.getInputStream();

        try{
            ((SSLSocket)socket).startHandshake();
        }catch (Exception exception){
            // Matched on the exact message text, including the double space.
            if( "handshake alert:  unrecognized_name".equals(exception.getMessage()) ){
                //SNI is not supported by remote server
                final Socket socket1 = new Socket();
                socket1.connect(new InetSocketAddress(host,port));
                socket = sslSocketFactory.createSocket(socket1, "", port, true);
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();

                try{
                    ((SSLSocket)socket).startHandshake();
                }catch(Exception ex){
                    throw new TunnelException(ex.getMessage());
                }
            }else{
                throw new TunnelException(exception.getMessage());
            }
        }
    }
}
