package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;

/**
 * Reads a cache file in the format FtpConnection.writeHeaders writes: the body, then a header
 * block ("200\nName:value\n...\n\n*&#47;\n--!<"), then the request that fetched it. A file without
 * that block is served whole as a 200 with a guessed content type. It also moves a finished
 * transfer (the file with FetchRequest.TEMP_SUFFIX) into place.
 */
public final class CacheTracker {
    private static final byte[] MARKER = {'\n', '*', '/', '\n', '-', '-', '!', '<'};

    private RandomAccessFile file;
    private long bodyStart;
    private long bodyLength;
    private boolean gzipped;
    /** The response read by lookup. */
    public HttpResponse response;
    private HttpRequest request;
    private String tempPath;

    /**
     * Opens the cache file and reads its header block. The response carries the connection
     * value given.
     */
    public final HttpResponse lookup(File cacheFile, String connection) throws IOException {
        release();
        this.file = new RandomAccessFile(cacheFile, "r");
        long length = this.file.length();
        long marker = findMarker(length);
        this.gzipped = false;
        this.request = null;
        this.bodyStart = 0;
        if (marker < 0) {
            this.bodyLength = length;
            this.response = new HttpResponse(200);
            FileBufferReader sniffer = new FileBufferReader();
            sniffer.file = this.file;
            String type = sniffer.sniffContentType();
            if (type != null) {
                this.response.setContentType(type, null);
            }
            this.response.parseContentType();
            this.response.setLastModified(cacheFile.lastModified());
        } else {
            readHead(marker, cacheFile.lastModified());
            readRequest(marker + MARKER.length, length);
        }
        this.response.setConnection(connection);
        if (!this.gzipped) {
            this.response.setContentLength((int) this.bodyLength);
        }
        return this.response;
    }

    /**
     * Position of the marker after the header block, searching the last MB backwards; -1 when
     * absent.
     */
    private long findMarker(long length) throws IOException {
        FileBufferReader back = new FileBufferReader();
        back.file = this.file;
        back.position = (int) length;
        int matched = 0;
        byte[] one = new byte[1];
        long stop = Math.max(0, length - 1048576L);
        while (back.position > stop && back.read(one, 1) == 1) {
            if (one[0] == MARKER[MARKER.length - 1 - matched]) {
                if (++matched == MARKER.length) {
                    return back.position;
                }
            } else {
                matched = one[0] == MARKER[MARKER.length - 1] ? 1 : 0;
            }
        }
        return -1;
    }

    /**
     * Reads the header lines backwards from the marker up to the status line, whose three digits
     * directly follow the body.
     */
    private void readHead(long marker, long modified) throws IOException {
        FileBufferReader back = new FileBufferReader();
        back.file = this.file;
        back.position = (int) marker;
        java.util.List<String> lines = new java.util.ArrayList<String>();
        back.readLine(); // the newline that ends the last header line
        String status = "200";
        long bodyEnd = 0;
        while (back.position > 0) {
            long lineEnd = back.position;
            String line = back.readLine();
            if (line == null) {
                continue;
            }
            line = new StringBuilder(line).reverse().toString();
            int colon = line.indexOf(':');
            if (colon > 0 && isStoredHeader(line.substring(0, colon))) {
                lines.add(0, line);
            } else {
                status = line.length() >= 3 ? line.substring(line.length() - 3) : line;
                bodyEnd = Math.max(0, lineEnd - 3);
                break;
            }
        }
        int code;
        try {
            code = Integer.parseInt(status.trim());
        } catch (Exception e) {
            code = 200;
        }
        this.response = new HttpResponse(code);
        for (String line : lines) {
            this.response.parseHeaderLine(line);
        }
        if (this.response.hasHeaderValue("Content-Encoding", "gzip")) {
            this.gzipped = true;
            this.response.removeHeader("Content-Encoding");
        }
        if (this.response.getHeader("Last-Modified") == null) {
            this.response.setLastModified(modified);
        }
        this.response.parseContentType();
        this.bodyLength = bodyEnd;
    }

    /**
     * The names FtpConnection.writeHeaders and a stored redirect write.
     */
    private static boolean isStoredHeader(String name) {
        return "Content-Encoding".equals(name) || "Content-Length".equals(name) || "Last-Modified".equals(name)
                || "Content-Type".equals(name) || "Content-Disposition".equals(name) || "Allow".equals(name)
                || "Location".equals(name) || name.startsWith("Access-Control-");
    }

    private void readRequest(long start, long length) throws IOException {
        int size = (int) (length - start);
        if (size <= 0) {
            return;
        }
        byte[] data = new byte[size];
        this.file.seek(start);
        this.file.readFully(data);
        try {
            LineReader reader = new LineReader(new java.io.ByteArrayInputStream(data));
            String first = reader.readLine();
            if (first == null) {
                return;
            }
            HttpRequest req = new HttpRequest();
            String line;
            while ((line = reader.readLine()) != null) {
                req.parseHeaderLine(line);
            }
            req.parseRequestLine(first.trim());
            int contentLength = req.getContentLength();
            int bodyAt = indexOfBlankLine(data);
            if (contentLength > 0 && bodyAt >= 0 && bodyAt + contentLength <= size) {
                byte[] content = new byte[contentLength];
                System.arraycopy(data, bodyAt, content, 0, contentLength);
                req.url.setContent(content);
                req.url.refreshSpec();
            }
            this.request = req;
        } catch (Exception e) {
            this.request = null;
        }
    }

    private static int indexOfBlankLine(byte[] data) {
        for (int i = 0; i + 1 < data.length; ++i) {
            if (data[i] == '\n' && (data[i + 1] == '\n' || (data[i + 1] == '\r' && i + 2 < data.length && data[i + 2] == '\n'))) {
                return data[i + 1] == '\n' ? i + 2 : i + 3;
            }
        }
        return -1;
    }

    /**
     * The request stored with the file, or null.
     */
    public final HttpRequest lastRequest() {
        return this.request;
    }

    private InputStream openBody() throws IOException {
        this.file.seek(this.bodyStart);
        InputStream in = new java.io.BufferedInputStream(new InputStream() {
            long left = CacheTracker.this.bodyLength;

            @Override
            public int read() throws IOException {
                if (this.left <= 0) {
                    return -1;
                }
                --this.left;
                return CacheTracker.this.file.read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (this.left <= 0) {
                    return -1;
                }
                int n = CacheTracker.this.file.read(b, off, (int) Math.min(len, this.left));
                if (n > 0) {
                    this.left -= n;
                }
                return n;
            }
        });
        return this.gzipped ? new GZIPInputStream(in) : in;
    }

    /**
     * The whole body, unpacked, with the charset of the stored content type.
     */
    public final MessageBody currentBody() {
        MessageBody body = new MessageBody(null, this.response != null ? this.response.charset : null);
        try (InputStream in = openBody()) {
            body.set(in.readAllBytes());
        } catch (Exception e) {
            body.set(new byte[0]);
            body.error = e.toString();
        }
        return body;
    }

    /**
     * Copies the unpacked body to the stream.
     */
    public final void copyTo(OutputStream out) {
        try (InputStream in = openBody()) {
            byte[] buffer = new byte[16368];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Closes the file.
     */
    public final void release() {
        if (this.file != null) {
            try {
                this.file.close();
            } catch (IOException e) {
            }
            this.file = null;
        }
    }

    /**
     * Replaces the cache file at the path by the finished transfer written next to it.
     */
    public final void store(String path) {
        File temp = new File(path + FetchRequest.TEMP_SUFFIX);
        this.tempPath = null;
        if (temp.isFile()) {
            try {
                Files.move(temp.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                temp.delete();
            }
        }
    }

    /**
     * Stores the transfer at the path, then reads back its body.
     */
    public final MessageBody resolve(String path) throws IOException {
        store(path);
        lookup(new File(path), "close");
        try {
            return currentBody();
        } finally {
            release();
        }
    }

    /**
     * Notes the transfer file that discard deletes.
     */
    final void track(File temp) {
        this.tempPath = temp.getPath();
    }

    /**
     * Drops the unfinished transfer.
     */
    public final void discard() {
        if (this.tempPath != null) {
            new File(this.tempPath).delete();
            this.tempPath = null;
        }
    }
}
