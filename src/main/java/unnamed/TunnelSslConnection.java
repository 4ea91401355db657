/*
 * Reaches an HTTPS server through a tunnel to the proxy address in options.httpsHost and
 * options.httpsPort. connect2 sends CONNECT for the target, adding Basic credentials when a proxy
 * with them is given. On a 200 reply it runs a TLS handshake over that socket with HTTPS host-name
 * checking. Any other status becomes a TunnelException with the proxy's status, reason and decoded
 * body. connect3 then sends the request through the TLS socket.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;

public final class TunnelSslConnection extends HttpConnection{
    /**
     * Taken from the JVM default; stays null if that lookup throws.
     */
    private static SSLSocketFactory sslSocketFactory;

    static{
        try{
            sslSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        } catch (Exception ignored){
        }
    }

    @Override
    public final boolean isSupported(int protocol){
        // Accepts only protocol value 10.
        if( 10 == protocol ){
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
        StringBuilder header = new StringBuilder(100);
        header.append("CONNECT ")
                .append(this.host)
                .append(':')
                .append(this.port)
                .append(" HTTP/1.0\r\n");

        // Only Basic credentials are sent; a null proxy just means no Proxy-Authorization line.
        if( proxy != null && proxy.basicAuthorization != null ){
            header.append("Proxy-Authorization:").append(proxy.basicAuthorization).append("\r\n");
        }

        header.append("\r\n");

        byte tunnelReq[];
        try{
            tunnelReq = header.toString().getBytes("US-ASCII");
        }catch(Exception e){
            tunnelReq = header.toString().getBytes();
        }

        // The tunnel socket goes to the address held in options, not to proxy.host.
        Socket socket1 = new Socket(this.options.httpsHost, this.options.httpsPort);
        OutputStream out = socket1.getOutputStream();

        out.write(tunnelReq);
        out.flush();

        final InputStream in = socket1.getInputStream();
        LineReader reader = new LineReader(in);
        String readLine;
        try{
            readLine = reader.readLine();
        }catch (Exception e){
            // Each failure path before the tunnel is up closes the proxy socket here, since no
            // field holds it yet.
            closeQuietly(socket1);
            throw e;
        }

        if( readLine == null ){
            closeQuietly(socket1);
            throw new Exception();
        }

        // parse response header
        response = new HttpResponse(readLine);
        while ((readLine = reader.readLine()) != null) {
            response.parseHeaderLine(readLine);
        }
        byte tunnelRes[] = null;
        final int length;
        // A single read of up to 16368 bytes is made; it only feeds the error text of a non-200
        // reply.
        if( (length=response.getContentLength()) > 0 ){
            // read response body as well
            try{
                tunnelRes = new byte[Math.min(length, 16368)];
                in.read(tunnelRes, 0, tunnelRes.length);
            }catch (Exception ignored){
            }
        }

        final int code = response.statusCode;
        if( 200 != code){
            // throw tunnel Exception
            String body = null;
            if( tunnelRes != null ){
                // Decodes with the reply's Content-Type charset, or ISO-8859-1 when none is given
                // or the named one fails; body stays null if decoding still fails.
                response.parseContentType();
                String str = response.charset;
                try{
                    body = new String(tunnelRes, str != null ? str : "ISO-8859-1");
                }catch (Exception ignored){
                    if( str != null ){
                        try{
                            body = new String(tunnelRes, "ISO-8859-1");
                        }catch (Exception ex){
                        }
                    }
                }
            }
            closeQuietly(socket1);
            throw new TunnelException(code, response.getReasonPhrase(), body);
        }

        // autoClose true means closing the TLS socket also closes the proxy socket. Endpoint
        // identification makes the handshake fail when the certificate does not match host.
        socket = sslSocketFactory.createSocket(socket1, host, port, true);
        try{
            SSLParameters sslParameters = ((SSLSocket)socket).getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            ((SSLSocket)socket).setSSLParameters(sslParameters);
            ((SSLSocket)socket).startHandshake();
        }catch (Exception exception){
            closeQuietly(socket);
            throw new TunnelException(exception.getMessage());
        }

        // Streams are taken from the TLS socket only after the handshake has succeeded.
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

    private static void closeQuietly(Socket s){
        try{
            s.close();
        }catch (Exception ignored){
        }
    }
}
