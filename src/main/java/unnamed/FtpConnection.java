/*
 * Base for FTP transfers: it declares the connection and retrieval operations that subclasses
 * implement and supplies file output with an optional gzip layer and a header block written after
 * the body. openOutputStream keeps the raw file stream in output and may return a gzip wrapper
 * around it. writeHeaders then finishes the wrapper, appends the headers and the request's header
 * bytes to the raw stream and closes it; abort instead closes the stream, disconnects and deletes
 * the file. download runs openOutputStream, retrieveStream and writeHeaders in that order.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.GZIPOutputStream;

public abstract class FtpConnection extends Transfer {

    protected Socket socket;
    protected String host;
    protected int port;
    protected Profile options;
    /**
     * Raw FileOutputStream from the last openOutputStream, kept apart from the possibly wrapped
     * stream handed to callers; null after writeHeaders or abort.
     */
    private OutputStream output;

    /* disconnect() is inherited */

    public abstract boolean isSupported(int connectionType);

    public abstract HttpResponse execute(ProxyEndpoint ept, HttpRequest rqst, Profile options) throws AuthenticationException;

    protected abstract void connect2();

    public abstract void release();

    protected final OutputStream openOutputStream(File file) {
        try {
            output = new FileOutputStream(file);
            OutputStream stream = output;
            // Gzip is applied only when the profile's sendHeaders is set and the content type
            // starts with "text/"; response.enabled records this so writeHeaders knows to finish
            // the wrapper and add Content-Encoding.
            if (options.sendHeaders && response.contentTypeStartsWith("text/")) {
                response.enabled = true;
                stream = new GZIPOutputStream(stream);
            }
            return stream;
        } catch (Throwable $throwable) {
            throw rethrow($throwable);
        }
    }

    protected final void writeHeaders(OutputStream output) {
        try {
            if (this.response.enabled) {
                ((GZIPOutputStream) output).finish();
                output.flush();
            }

            // the header block goes to the raw file stream, after the body
            OutputStream output2 = this.output;
            HttpResponse response = this.response;
            int requestMethod = request.method;
            // The block starts with the status code on its own line, followed by "Name:value"
            // lines each ending in '\n'.
            StringBuilder headers = new StringBuilder(150).append(response.statusCode).append('\n');
            if (response.enabled) {
                headers.append("Content-Encoding:gzip\n");
                int contentLength;
                // Content-Length is written only for gzip output and only when the length is
                // positive.
                if ((contentLength = response.getContentLength()) > 0) {
                    headers.append("Content-Length:").append(contentLength).append('\n');
                }
            }
            String lastModified;
            if ((lastModified = response.getHeader("Last-Modified")) != null) {
                headers.append("Last-Modified:").append(lastModified).append('\n');
            }
            if (response.contentType != null) {
                headers.append("Content-Type:").append(response.contentType);
                if (response.charset != null) {
                    headers.append("; charset=").append(response.charset);
                }
                headers.append('\n');
            }
            String contentDisposition;
            if ((contentDisposition = response.getHeader("Content-Disposition")) != null) {
                headers.append("Content-Disposition:").append(contentDisposition).append('\n');
            }
            // The Allow and Access-Control headers are copied only for request method 5.
            if (5 == requestMethod) {
                String allow;
                if ((allow = response.getHeader("Allow")) != null) {
                    headers.append("Allow:").append(allow).append('\n');
                }
                String allowOrigin;
                if ((allowOrigin = response.getHeader("Access-Control-Allow-Origin")) != null) {
                    headers.append("Access-Control-Allow-Origin:").append(allowOrigin).append('\n');
                }
                String allowMethods;
                if ((allowMethods = response.getHeader("Access-Control-Allow-Methods")) != null) {
                    headers.append("Access-Control-Allow-Methods:").append(allowMethods).append('\n');
                }
                String allowHeaders;
                if ((allowHeaders = response.getHeader("Access-Control-Allow-Headers")) != null) {
                    headers.append("Access-Control-Allow-Headers:").append(allowHeaders).append('\n');
                }
                String allowCredentials;
                if ((allowCredentials = response.getHeader("Access-Control-Allow-Credentials")) != null) {
                    headers.append("Access-Control-Allow-Credentials:").append(allowCredentials).append('\n');
                }
            }

            // A fixed terminator closes the block before it is encoded and written.
            headers.append("\n*/\n--!<");
            output2.write(HttpResponse.encodeHeaders(headers));

            // The request's header bytes follow the block; the field is then nulled so a later
            // abort does not touch the closed stream.
            this.output.write(request.headerBytes());
            this.output.flush();
            this.output.close();
            this.output = null;
        } catch (Throwable $throwable) {
            throw rethrow($throwable);
        }
    }

    protected final void abort(File file) {
        // Flush and close errors are ignored so that disconnect and the file deletion still run.
        if (output != null) {
            try {
                output.flush();
            } catch (Exception ignored) {
            }
            try {
                output.close();
            } catch (Exception ignored) {
            }
            output = null;
        }
        disconnect();
        file.delete();
    }

    public abstract MessageBody retrieveFile(File file);

    public final void download(File file) {
        try {
            try {
                OutputStream output = openOutputStream(file);
                Throwable $error = null;
                try {
                    try {
                        retrieveStream(output);
                        writeHeaders(output);
                    } catch (Throwable $throwable2) {
                        $error = $throwable2;
                        throw $error;
                    }
                } finally {
                    // The stream is closed in finally; when the body or header step failed, an
                    // error from closing is attached as suppressed to the original error.
                    if (output != null) {
                        if ($error != null) {
                            try {
                                output.close();
                            } catch (Throwable $throwable) {
                                $error.addSuppressed($throwable);
                            }
                        } else {
                            output.close();
                        }
                    }
                }
            } catch (Exception exception) {
                throw exception;
            }
        } catch (Throwable $throwable) {
            throw rethrow($throwable);
        }
    }

    public abstract void retrieveTo(OutputStream outputStream, File file, boolean flag) throws IOException;

    /**
     * Throws any throwable, checked ones included, without declaring it; the erased cast lets the
     * original exception pass through unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
