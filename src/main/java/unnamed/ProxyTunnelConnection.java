/*
 * Reaches an HTTPS server through an HTTP proxy. connect2 opens a plain socket to the proxy and
 * sends CONNECT for the target with any configured Proxy-Authorization. On a 407 it answers NTLM
 * challenges over the same socket. Once the proxy returns 200, it layers TLS over that socket
 * using SslConnection's shared factory, and connect3 then sends the request through it. Failures
 * before the tunnel is up become AuthenticationException, or TunnelException carrying the proxy's
 * status, reason and up to 16368 bytes of its body.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;

import javax.net.ssl.SSLSocket;

import lombok.SneakyThrows;

public final class ProxyTunnelConnection extends HttpConnection{
    /**
     * Holds at most the first 16368 bytes of the proxy's latest CONNECT reply body, used as
     * TunnelException text; null when the reply had no positive Content-Length.
     */
    byte[] responseBody;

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

        // the request goes through the tunnel to the server itself: path target, no proxy credentials

        final Url url1=request.url;
        return connect3(url1.host, url1.port);
    }

    @Override
    @SneakyThrows
    protected final void connect2(){
        StringBuilder header = new StringBuilder(200);
        // The target goes in the request line and the Host header. Keep-Alive is requested
        // because NTLM authenticates the connection, so the challenge answer must go over the same
        // socket.
        header.append("CONNECT ").append(this.host).append(':').append(this.port).append(" HTTP/1.0\r\n")
                .append("Host:").append(this.host).append(':').append(this.port).append("\r\n");

        // When both credentials are set, both Proxy-Authorization lines are sent.
        if( proxy.basicAuthorization != null ){
            header.append("Proxy-Authorization:").append(proxy.basicAuthorization).append("\r\n");
        }
        if( proxy.ntlmAuthorization != null ){
            header.append("Proxy-Authorization:").append(proxy.ntlmAuthorization).append("\r\n");
        }
        header.append("Proxy-Connection:Keep-Alive\r\n\r\n");
        // header static ends

        byte[] b;
        try{
            b = header.toString().getBytes("US-ASCII");
        }catch(Exception e){
            b = header.toString().getBytes();
        }
        // The outer catch closes this proxy socket on any failure up to and including the TLS
        // handshake.
        Socket socket1 = new Socket(proxy.host, proxy.port);
        try{
        OutputStream out = socket1.getOutputStream();

        out.write(b);
        out.flush();

        final InputStream in = socket1.getInputStream();
        LineReader reader = new LineReader(in);
        String line;
        try{
            line = reader.readLine();
        }catch (Exception e){
            throw e;
        }

        // A proxy that closes without sending a status line is reported as a bare Exception.
        if( line == null ){
            throw new Exception();
        }

        // parse response header
        response = new HttpResponse(line);
        while ((line = reader.readLine()) != null) {
            response.parseHeaderLine(line);
        }
        responseBody = null;
        final int length;
        // The body is consumed so the TLS handshake starts after it: the first 16368 bytes are
        // kept and the rest is skipped. For example, a 20000-byte body keeps 16368 bytes and skips
        // 3632. Errors here are ignored.
        if( (length=response.getContentLength()) > 0 ){
            // read response body as well
            try{
                responseBody = new byte[Math.min(length, 16368)];
                in.readNBytes(responseBody, 0, responseBody.length);
                in.skipNBytes(length - responseBody.length);
            }catch (Exception ignored){
            }
        }

        final int code = response.statusCode;
        // With NTLM credentials set, each Proxy-Authenticate value starting with "NTLM " is
        // answered in turn over the same socket. The Basic flag only decides which exception is
        // thrown if the final status is not 200.
        if( 407 == code ){
            //authentication

            Collection<HttpHeader> authentications = response.getHeaders("Proxy-Authenticate");
            boolean basic = false;

            if( proxy.basicAuthorization != null ){
                for(HttpHeader a : authentications){
                    Object val = a.value;
                    if( val != null && (val instanceof String) && ((String)val).startsWith("Basic") ){
                        basic = true;
                        break;
                    }
                }
            }
            if( proxy.ntlmAuthorization != null ){
                for(HttpHeader a : authentications){
                    Object val = a.value;
                    if( val != null && (val instanceof String) && ((String)val).startsWith("NTLM ") ){
                        // The new CONNECT repeats any Basic credentials but replaces the initial
                        // NTLM header with the challenge answer.
                        header.setLength(0);
                        header.append("CONNECT ").append(this.host).append(':').append(this.port).append(" HTTP/1.0\r\n").append("Host:").append(this.host).append(':').
                                append(this.port).append("\r\n");
                        if( proxy.basicAuthorization != null ){
                            header.append("Proxy-Authorization:").append(proxy.basicAuthorization).append("\r\n");
                        }
                        header.append("Proxy-Authorization:").append(proxy.answerNtlmChallenge((String)val)).
                                append("\r\n").append("Proxy-Connection:Keep-Alive\r\n\r\n");

                        //send again
                        out.write(header.toString().getBytes());
                        out.flush();

                        // A new LineReader is built on the same input stream; the previous reply's
                        // body was already consumed above.
                        reader = new LineReader(in);
                        try{
                            line = reader.readLine();
                        }catch (Exception e){
                            throw e;
                        }

                        if( line == null ){
                            throw new Exception();
                        }

                        // parse response header
                        response = new HttpResponse(line);
                        while ((line = reader.readLine()) != null) {
                            response.parseHeaderLine(line);
                        }
                        responseBody = null;
                        final int length1;
                        if( (length1=response.getContentLength()) > 0 ){
                            // read response body as well
                            try{
                                responseBody = new byte[Math.min(length1, 16368)];
                                in.readNBytes(responseBody, 0, responseBody.length);
                                in.skipNBytes(length1 - responseBody.length);
                            }catch (Exception ignored){
                            }
                        }

                        // A repeated 407 that still offers NTLM fails at once; any other status
                        // falls through to the checks after the loop.
                        if( response.hasStatusCode(407) ){
                            //check authentication headers
                            authentications = response.getHeaders("Proxy-Authenticate");
                            for(HttpHeader a1 : authentications){
                                Object val1 = a1.value;
                                if(val1 != null && val1 instanceof String && ((String) val1).startsWith("NTLM") ){
                                    throw new AuthenticationException("NTML");
                                }
                            }
                        }
                    }
                }
            }

            // Basic is blamed only when Basic credentials were set, the proxy offered Basic and
            // the final status is still not 200. Any other non-200 becomes a TunnelException with
            // the body decoded as ISO-8859-1.
            if( basic && !response.hasStatusCode(200) ){
                throw new AuthenticationException("Basic");
            }
            if( !response.hasStatusCode(200) ){
                throw new TunnelException(response.statusCode, response.getReasonPhrase(), responseBody == null ? null : new String(responseBody, "ISO-8859-1"));
            }
        }else if( 200 == code){
            //tunnel established
        }else{
            // throw tunnel Exception
            String body = null;
            if( responseBody != null ){
                try{
                    body = new String(responseBody, "ISO-8859-1");
                }catch (Exception ignored){
                }
            }
            throw new TunnelException(code, response.getReasonPhrase(), body);
        }

        // TLS is layered over the proxy socket with autoClose true, so closing socket later also
        // closes the proxy connection. The target host and port are passed for the TLS session.
        socket = SslConnection.sslSocketFactory.createSocket(socket1, host, port, true);
        outputStream = socket.getOutputStream();
        inputStream = socket.getInputStream();
        try{
            ((SSLSocket)socket).startHandshake();
        }catch (Exception exception){
            // Handshake errors keep their message inside a TunnelException, and the outer catch
            // then closes the proxy socket.
            throw new TunnelException(exception.getMessage());
        }
        }catch(Exception e){
            try{
                socket1.close();
            }catch(Exception ignored){
            }
            throw e;
        }

    }
}
