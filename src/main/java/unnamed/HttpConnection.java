/*
 * Shared HTTP/1.x request engine for the socket-based connections. Each subclass supplies
 * connect2, which opens socket, inputStream and outputStream for the current host and port. This
 * class decides whether the previous socket can be reused, writes the request and parses the
 * status line and headers. It then exposes the body through retrieveStream, retrieveTo,
 * retrieveText or retrieveFile. Header processing sets bodyStream, chunkedInput and gzipped, and
 * each body reader consumes bodyStream, wrapping it in GZIPInputStream when gzipped, so a response
 * body is meant to be read once. A failure while reading the body closes every stream, so the next
 * request opens a new socket.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

public abstract class HttpConnection extends FtpConnection{
    /**
     * Set by each subclass's execute; connectViaProxy takes answerNtlmChallenge from this field,
     * not from its parameter.
     */
    ProxyEndpoint proxy = null;

    @SneakyThrows
    protected final HttpResponse connect3(String host, int port){
        if( socket != null ){
            boolean reuse = port == this.port && host.equals(this.host);
            if( reuse && response.isReusable() ){
                //can reuse socket
            }else{
                // closeStreams nulls socket, which is what makes the block below call connect2 for
                // the new target.
                closeStreams();
            }
        }

        this.host = host;
        this.port = port;

        Exception error;
        try{
            if( socket == null ){
                connect2();
            }
        }catch (Exception e){
            error = e;
            if( error instanceof AuthenticationException){
                throw error;
            }
            if( error instanceof TunnelException ){
                if( ((TunnelException)error).isRetryable() ){
                    closeStreams();
                    throw error;
                }else{
                    // No request is sent; the caller gets whatever connect2 last stored in
                    // response, which for the tunnel subclasses is the proxy's CONNECT reply.
                    return response;
                }
            }

            try{
                connect2();
            }catch (Exception ex){
                closeStreams();
                throw ex;
            }
        }

        // A send can fail on a reused socket the peer has already closed, so the streams are
        // dropped and a single fresh connection is tried.
        try{
            sendRequest();
        }catch (Exception e){
            closeStreams();

            try{
                connect2();
                sendRequest();
            }catch (Exception ex){
                closeStreams();
                throw ex;
            }
        }

        // On a failed read the whole exchange is repeated once on a new connection.
        try{
            readResponse();

            return response;
        }catch (Exception e){
            closeStreams();

            connect2();
            sendRequest();
            readResponse();

            return response;
        }
    }


    /**
     * Sends the request to the proxy itself and handles a 407 reply; unlike connect3, no step is
     * retried and failures propagate. With NTLM credentials, the first Proxy-Authenticate value
     * starting with "NTLM " is answered and the request is resent once. A second 407 that still
     * offers NTLM throws AuthenticationException, and a missing challenge or missing NTLM request
     * header also throws. With only Basic credentials it throws when the proxy offers Basic. Every
     * other reply, including a 407 with no matching credentials, is returned unchanged.
     */
    protected final HttpResponse connectViaProxy(ProxyEndpoint proxy) throws AuthenticationException {
        if( socket != null ){
            boolean reuse = proxy.port == this.port && proxy.host.equals(this.host);
            if( reuse && response.isReusable() ){
                //can reuse socket
            }else{
                closeStreams();
            }
        }

        this.host = proxy.host;
        this.port = proxy.port;

        if( socket == null ){
            connect2();
        }

        sendRequest();
        readResponse();

        // The Basic scan runs first, but its flag only matters when no NTLM credentials are set,
        // because the NTLM branch always returns or throws.
        if( response.hasStatusCode(407) ){
            //read authentication headers
            Collection<HttpHeader> authentications = response.getHeaders("Proxy-Authenticate");
            boolean basic = false;

            if( proxy.basicAuthorization != null ){
                for(HttpHeader header : authentications){
                    Object value = header.value;
                    if(value!=null && value instanceof String && ((String)value).startsWith("Basic")){
                        basic = true;
                        break;
                    }
                }
            }

            if( proxy.ntlmAuthorization != null ){
                for(HttpHeader header : authentications){
                    Object value = header.value;
                    if(value!=null && value instanceof String && ((String) value).startsWith("NTLM ")){
                        Collection<HttpHeader> p_auths = request.getHeaders("Proxy-Authorization");
                        for(HttpHeader a : p_auths){
                            Object value1 = a.value;
                            if(value1!=null && value1 instanceof String && ((String) value1).startsWith("NTLM ")){
                                // The challenge answer replaces the request's existing NTLM
                                // Proxy-Authorization value in place, then the request is resent
                                // once, after the 407's body.
                                a.value = this.proxy.answerNtlmChallenge((String) value);
                                // readBytes consumes the 407 body through bodyStream, so the
                                // chunked and gzip handling set by processHeaders is honoured; the
                                // returned bytes are dropped.
                                readBytes();
                                sendRequest();
                                readResponse();

                                // A second 407 fails only while the proxy still offers NTLM; any
                                // other 407 is returned to the caller.
                                if( response.hasStatusCode(407) ){
                                    //check authentication headers
                                    authentications = response.getHeaders("Proxy-Authenticate");
                                    for(HttpHeader a1 : authentications){
                                        Object val = a1.value;
                                        if(val!=null && val instanceof String && ((String) val).startsWith("NTLM")){
                                            throw new AuthenticationException("NTML");
                                        }
                                    }
                                }

                                return response;
                            }
                        }
                        // Leaves after the first NTLM challenge whether or not a matching request
                        // header was found, which falls through to the throw below.
                        break;
                    }
                }

                throw new AuthenticationException("NTML");
            }

            if( basic ){
                throw new AuthenticationException("Basic");
            }
        }

        return response;
    }



    /**
     * Single-attempt version of connect3. Any failure in connecting, sending or reading closes the
     * streams and propagates. The one exception is a non-retryable TunnelException from connect2,
     * which returns the response field unchanged. PlainConnection uses this both for direct
     * requests and for requests sent to a plain HTTP proxy.
     */
    protected final HttpResponse connectDirect(String host, int port){
        /**
         * Check whether we shall use the connection opened
         * for former request
         */
        if( socket != null ){
            boolean reuse = port == this.port && host.equals(this.host);
            if( reuse && response.isReusable() ){
                //can reuse socket
            }else{
                closeStreams();
            }
        }

        this.host = host;
        this.port = port;

        try{
            if( socket == null ){
                connect2();
            }
        }catch (Exception e){
            closeStreams();

            if( e instanceof TunnelException ){
                if( ((TunnelException)e).isRetryable() ){
                    throw e;
                }else{
                    return response;
                }
            }

            throw e;
        }

        try{
            sendRequest();
        }catch (Exception e){
            closeStreams();
            throw e;
        }

        try{
            readResponse();
        }catch (Exception e){
            closeStreams();
            throw e;
        }

        return response;
    }

    @SneakyThrows
    private void sendRequest(){
        outputStream.write(request.toBytes());
        outputStream.flush();
    }

    @SneakyThrows
    private void readResponse(){
        LineReader reader = new LineReader(inputStream);

        response = new HttpResponse(reader.readLine());
        String line;
        while( (line=reader.readLine()) != null){
            response.parseHeaderLine(line);
        }

        if( response.hasStatusCode(100) ){
            //continue...
            readResponse();
        }

        processHeaders();
    }

    /**
     * Normalises the parsed headers before any body is read and prepares the stream the body
     * readers use. When Last-Modified is missing, the Date value is copied into it.
     */
    private void processHeaders(){
        if( response.getHeader("Last-Modified") == null ){
            response.addHeader("Last-Modified", response.getHeader("Date"));
        }

        // With autoSave off, the Set-Cookie headers are removed so callers never see them. With
        // autoSave on they stay on the response and are also stored when a CookieJar instance
        // exists.
        if( options.autoSave ){
            //save cookies
            if( CookieJar.instance != null ){
                CookieJar.instance.saveFromResponse(request.url, response.getHeaders("Set-Cookie"));
            }
        }else{
            response.removeHeader("Set-Cookie");
        }


        InputStream bodyStream = inputStream;
        // The chunked decoder is also kept in chunkedInput so trailers can be read once the body
        // is done.
        if( response.hasHeaderValue("Transfer-Encoding", "chunked") ){
            chunkedInput = new ChunkedInputStream(bodyStream);
            bodyStream = chunkedInput;
        }else{
            chunkedInput = null;
        }

        //report 301, 303 and 307 redirects as 302
        final int statusCode = response.statusCode;
        if( 301 == statusCode || 303 == statusCode || 307 == statusCode ){
            response.statusCode = 302;
        }

        // Content-Length counts the compressed bytes, not the decoded body the readers produce, so
        // it is dropped together with the encoding header.
        if( response.hasHeaderValue("Content-Encoding", "gzip") ){
            gzipped = true;

            response.removeHeader("Content-Length");
            response.removeHeader("Content-Encoding");
            response.setConnection("close");
        }else{
            gzipped = false;
        }

        //remove protocol upgrade and key pinning headers
        response.removeHeader("Alternate-Protocol");
        response.removeHeader("Alt-Svc");
        response.removeHeader("Public-Key-Pins");

        // Stored after the chunked wrapping, so every body reader starts from the de-chunked
        // stream.
        this.bodyStream = bodyStream;
        response.parseContentType();
    }

    /**
     * Write the response's body to OutputStream
     * @param out : Target OutputStream
     */
    @Override
    @SneakyThrows
    public final void retrieveStream(OutputStream out){
        try{
            final int buffersize = 16368;
            byte[] buffer = new byte[buffersize];
            int count;

            final int contentLength = response.getContentLength();
            int counter = 0;

            if(gzipped){
                bodyStream = new GZIPInputStream(bodyStream);
            }

            if( contentLength > 0 ){
                while( counter<contentLength && (count=bodyStream.read(buffer, 0, buffersize)) != -1){
                    counter += count;
                    out.write(buffer, 0, count);
                }
            }else if( contentLength == 0 ){
                //empty
            }else {
                while ((count=bodyStream.read(buffer, 0, buffer.length)) != -1) {
                    counter += count;
                    //write to out stream
                    out.write(buffer, 0, count);
                }
                response.setContentLength(counter);
            }
            out.flush();
            if(chunkedInput != null) {
                chunkedInput.readTrailers(gzipped, response);
            }
        }catch (Exception e){
            // A failure leaves the connection at an unknown point in the byte stream, so socket
            // and streams are closed and the exception rethrown.
            closeStreams();
            throw e;
        }
    }



    /**
     * Write the specified blocks to both OutputStreams
     * @param out : Memory OutputStream (usually for content generation)
     * @param target : file that also receives the body
     * @param io1sync2async : abort the file when writing to out fails
     */
    @Override
    @SneakyThrows
    public final void retrieveTo(OutputStream out, File target, boolean io1sync2async) throws IOException {
        try {
            OutputStream io;
            try{
                io = openOutputStream(target);
            }catch (Exception ignored){
                // The fallback still consumes the body, so the connection ends up positioned past
                // it.
                retrieveStream(out);
                return;
            }
            try {

            final int buffersize = 16368;
            byte[] buffer = new byte[buffersize];
            int count;

            final int contentLength = response.getContentLength();
            int counter = 0;

            if(gzipped){
                bodyStream = new GZIPInputStream(bodyStream);
            }

            if( contentLength > 0 ){
                while( counter<contentLength && (count=bodyStream.read(buffer, 0, buffersize)) != -1){
                    counter += count;

                    try {
                        out.write(buffer, 0, count);
                    }catch (Exception ex){
                        if( io1sync2async ){
                            abort(target);
                            return;
                        }
                    }
                    try {
                        io.write(buffer, 0, count);
                    }catch (Exception ignore){
                    }
                }
            }else if( contentLength == 0 ){
                //empty block
            }else {
                while ((count=bodyStream.read(buffer, 0, buffer.length)) != -1) {
                    counter += count;

                    // write the block to outputstream/s
                    try {
                        out.write(buffer, 0, count);
                    }catch (Exception ex){
                        if( io1sync2async ){
                            abort(target);
                            return;
                        }
                    }
                    try {
                        io.write(buffer, 0, count);
                    }catch (Exception ignore){
                    }
                }
                response.setContentLength(counter);
            }
            // writeHeaders receives the file stream after the body bytes, just before it is
            // closed.
            writeHeaders(io);

            out.flush();
            if(chunkedInput != null) {
                chunkedInput.readTrailers(gzipped, response);
            }
            } finally {
                // Runs on success, on abort and on read failure alike, so the file stream is
                // always closed.
                try{io.close();}catch (Exception ignored){}
            }
        }catch (Exception e){
            closeStreams();
            throw e;
        }
    }




    @Override
    public final MessageBody retrieveText() {
        byte[] bytes = readBytes();
        return new MessageBody(bytes, response.charset);
    }

    @Override
    public final MessageBody retrieveFile(File target) {
        byte[] bytes = readBytes();

        try (OutputStream io=openOutputStream(target)) {
            io.write(bytes);
            writeHeaders(io);
        }catch (Exception ignore){
            //fail to save file
        }

        return new MessageBody(bytes, response.charset);
    }

    @SneakyThrows
    private byte[] readBytes(){
        try{
            byte[] data;
            int contentLength = response.getContentLength();
            int readBytes = 0;

            if(gzipped){
                bodyStream = new GZIPInputStream(bodyStream);
            }

            if( contentLength > 0 ){
                // Example for contentLength 40000: total starts at 16368. After 16368 bytes it
                // grows to min(32736, 40000) = 32736; after 32736 bytes it grows to min(65472,
                // 40000) = 40000, so no final trim is needed.
                int total = Math.min(contentLength, 16368);
                data = new byte[ total ];
                int count;
                // Each read asks for no more than the bytes still expected, so the stream is never
                // read past this body.
                while( contentLength>0 && (count=bodyStream.read(data, readBytes, Math.min(contentLength, total-readBytes))) != -1 ){
                    readBytes += count;
                    contentLength -= count;
                    if( readBytes == total && contentLength > 0 ){
                        //resize
                        total = (int)Math.min((long)total << 1, (long)readBytes + contentLength);
                        byte[] temp = new byte[ total ];
                        System.arraycopy(data, 0, temp, 0, readBytes);
                        data = temp;
                    }
                }
                // Trims the array when the stream ended before the expected length.
                if( total != readBytes ){
                    byte[] temp = new byte[ readBytes ];
                    System.arraycopy(data, 0, temp, 0, readBytes);
                    data = temp;
                }
            }else if( contentLength == 0 ){
                data = new byte[0];
            }else{
                //unknown length
                data = new byte[16368];
                int count;
                int total=data.length, remaining=data.length;

                try{
                    while( (count=bodyStream.read(data, readBytes, remaining)) != -1){
                        readBytes += count;
                        if( readBytes == total ){
                            //resize
                            byte[] temp = new byte[ total <<= 1 ];
                            System.arraycopy(data, 0, temp, 0, readBytes);
                            data = temp;
                        }
                        remaining = total-readBytes;
                    }
                }catch (Exception exception){
                    // A read error inside a gzip stream is tolerated and the bytes decoded so far
                    // are kept; any other error is rethrown.
                    if( !(bodyStream instanceof GZIPInputStream) ){
                        throw exception;
                    }
                }
                //length is unknown
                response.setContentLength(readBytes);
                if( total != readBytes ){
                    byte[] temp = new byte[ readBytes ];
                    System.arraycopy(data, 0, temp, 0, readBytes);
                    data = temp;
                }
            }

            if(chunkedInput != null) {
                chunkedInput.readTrailers(gzipped, response);
            }

            return data;
        }catch (Exception e){
            closeStreams();
            throw e;
        }
    }

    @Override
    public final void release(){
        if( response != null ){
            response.setConnection("close");
            response.removeHeader("Keep-Alive");
            response.removeHeader("Content-Length");
            response.removeHeader("Transfer-Encoding");
        }
    }

    @Override
    public final void closeStreams() {
        if( inputStream != null ){
            try{inputStream.close();}catch (Exception ignored){}
            inputStream = null;
        }
        if( outputStream != null ){
            try{outputStream.close();}catch (Exception ignored){}
            outputStream = null;
        }
        if( socket != null ){
            try{socket.close();}catch (Exception ignored){}
            socket = null;
        }
    }

    /**
     * Set by each subclass's connect2; for the tunnel subclasses it belongs to the TLS socket, not
     * the raw proxy socket.
     */
    protected OutputStream outputStream;

    protected InputStream inputStream;

    /**
     * Non-null only while the current response is chunked; the body readers use it to read
     * trailers.
     */
    private ChunkedInputStream chunkedInput;

    /**
     * The stream the body readers consume: inputStream or its chunked decoder, replaced by a
     * GZIPInputStream wrapper when the body is gzipped.
     */
    private InputStream bodyStream;

    /**
     * True if it is detected that response body is gzipped
     */
    private boolean gzipped=false;
}
