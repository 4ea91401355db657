/*
 * Decodes an HTTP chunked transfer body from the wrapped stream. The count of bytes left in the
 * current chunk is kept across calls. When it reaches zero, the next read first parses a hex size
 * line, and a zero size ends the data with -1. After a chunk's last byte, the two bytes of its
 * CRLF terminator are consumed so the next size line starts cleanly. Once reads return -1,
 * readTrailers can pass the trailer lines to a response.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream
extends InputStream {

    /**
     * Zero means a size line must be read before the next data byte.
     */
    private int chunkRemaining = 0;
    private InputStream is;
    /**
     * Line buffer for readLine, enlarged in place and kept for later lines.
     */
    private byte[] buf = new byte[100];

    public ChunkedInputStream(InputStream is) {
        this.is = is;
    }

    @Override
    public final int read()
    throws IOException {
        if(chunkRemaining == 0) {
            chunkRemaining = readChunkSize();
            if(chunkRemaining == 0)
                return -1;
        }
        int r = is.read();
        chunkRemaining--;
        if(chunkRemaining == 0) {
            is.read();
            is.read();  // CR LF
        }
        return r;
    }

    @Override
    public final int read(byte bytes[], int offset, int length)
    throws IOException {
        if(chunkRemaining == 0) {
            chunkRemaining = readChunkSize();
            if(chunkRemaining == 0)
                return -1;
        }
        // Asks for no more than what is left of the current chunk, so one call never reads into
        // the next chunk's size line.
        int r = is.read(bytes, offset, chunkRemaining > length ? length : chunkRemaining);
        chunkRemaining -= r;
        if(chunkRemaining == 0) {
            is.read();
            is.read();  // CR LF
        }
        return r;
    }

    @Override
    public final void close()
    throws IOException {
        is.close();
    }

    @Override
    public final long skip(long n)
    throws IOException {
        // Skips byte by byte through read(), so chunk boundaries are honoured, and returns how
        // many bytes were skipped before the end.
        for(int i = 0; i < n; i++)
            if(read() == -1)
                return i;
        return n;
    }

    /**
     * Parses the hex digits of a size line, so "1a\r\n" gives 26. CR is ignored, LF ends the line,
     * anything after ';' is ignored and other characters are skipped. End of stream before any
     * digit yields 0, which the read methods treat as the end of data.
     */
    private int readChunkSize()
    throws IOException {
        // This implementation doesn't support chunk-extension
        int r, n = 0, d;
        boolean ext = false;
        while((r = is.read()) != -1) {
            if(r == '\r')
                ;
            else
            if(r == '\n')
                break;
            else {
                if(r == ';')
                    ext = true;
                else
                if(!ext) {
                    d = -1;
                    if(r <= '9' && r >= '0')
                        d = r - '0';
                    else
                    if(r <= 'F' && r >= 'A')
                        d = r - 'A' + 10;
                    else
                    if(r >= 'a' && r <= 'f')
                        d = r - 'a' + 10;
                    if(d != -1) {
                        // Refuses a further digit once the value is too big to shift left by four
                        // bits without passing Integer.MAX_VALUE.
                        if(n > (Integer.MAX_VALUE >> 4))
                            throw new IOException("Chunk size too large");
                        n = (n << 4) | (d & 0xF);
                    }
                }
            }
        }
        return n;
    }

    /**
     * When nonzero is true, the first line may still be the terminating "0" size line, which is
     * skipped rather than parsed as a header. Every later line up to the blank line is handed to
     * the response.
     */
    public final void readTrailers(boolean nonzero, HttpResponse res)
    throws Exception {
        String s;
        if(nonzero) {
            if((s = readLine()) == null)
                return;
            if(!"0".equals(s))
                res.parseHeaderLine(s);
        }
        while((s = readLine()) != null)
            res.parseHeaderLine(s);
    }

    /**
     * Returns null for an empty line and throws when the stream ends with nothing read. A last
     * line without LF is still returned.
     */
    private String readLine()
    throws Exception {
        int b;
        byte buf[] = this.buf;
        int count  = 0;
        int max    = buf.length;
        while((b = is.read()) != -1) {
            if(b == '\r')
                continue;
            if(b == '\n')
                break;
            if(count == max) {
                max += 100;
                byte newbuf[] = new byte[max];
                System.arraycopy(buf, 0, newbuf, 0, count);
                buf = this.buf = newbuf;
            }
            buf[count++] = (byte)b;
        }
        if(count == 0) {
            if(b == -1)
                throw new Exception();
            return null;
        }
        return new String(buf, 0, count, "ISO-8859-1");
    }
}
