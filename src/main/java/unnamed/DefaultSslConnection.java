/*
 * Opens an HTTPS connection straight to the URL's host and port using the JVM's default SSL socket
 * factory. HTTPS endpoint identification is switched on, so the server certificate must match the
 * host name. The inherited connect3 handles socket reuse, retries, sending and reading; this class
 * only builds the socket.
 */
package unnamed;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;

public final class DefaultSslConnection extends HttpConnection{
    private static SocketFactory defaultSocketFactory;

    static{
        try{
            defaultSocketFactory = SSLSocketFactory.getDefault();
        } catch (Exception ignored){
        }
    }

    @Override
    public final boolean isSupported(int protocol){
        if( protocol == 1 ){
            return true;
        }

        return false;
    }

    @Override
    public final HttpResponse execute(ProxyEndpoint proxy, HttpRequest request, Profile options){
        this.proxy = proxy;
        this.request=request;
        this.options=options;

        final Url url1=request.url;
        return connect3(url1.host, url1.port);
    }

    @Override
    @SneakyThrows
    protected final void connect2(){
        // Handshake errors are wrapped in TunnelException so connect3 can branch on its
        // isRetryable flag. The streams are taken only after the handshake has succeeded.
        socket = defaultSocketFactory.createSocket(host, port);
        SSLParameters sslParameters = ((SSLSocket)socket).getSSLParameters();
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket)socket).setSSLParameters(sslParameters);
        try{
            ((SSLSocket)socket).startHandshake();
        }catch (Exception exception){
            throw new TunnelException(exception.getMessage());
        }
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

}
