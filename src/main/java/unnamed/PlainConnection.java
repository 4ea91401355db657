/*
 * Plain-socket connection that sends each request through connectDirect, so nothing is retried.
 * The target is the URL's host and port, or the proxy itself when one is given. Connect and read
 * timeouts come from the constructor.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Socket;

import lombok.SneakyThrows;

public final class PlainConnection extends HttpConnection{
    /**
     * In milliseconds, as Socket.connect and setSoTimeout take them; 0 means no timeout.
     */
    private int connectTimeout = 0;

    private int readTimeout = 0;


    public PlainConnection(int connect, int read){
        this.connectTimeout = connect;
        this.readTimeout = read;
    }
    @Override
    public final boolean isSupported(int protocol){
        // Accepts only protocol value 0.
        if(protocol == 0){
            return true;
        }
        return false;
    }

    @Override
    public final HttpResponse execute(ProxyEndpoint proxy, HttpRequest request, Profile options) {
        this.proxy = proxy;
        this.request = request;
        this.options = options;

        final Url url1 = request.url;
        if( proxy != null ){
            // The request is told about the proxy before sending, and the socket then goes to the
            // proxy's address instead of the URL's.
            request.setProxy(proxy);
            return connectDirect(this.proxy.host, this.proxy.port);
        }
        return connectDirect(url1.host, url1.port);
    }

    @Override
    @SneakyThrows
    protected final void connect2(){
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), connectTimeout);
        socket.setSoTimeout(readTimeout);
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

}
