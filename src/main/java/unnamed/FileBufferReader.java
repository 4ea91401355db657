/*
 * Reads lines and bytes from a RandomAccessFile through a 100-byte window, either toward the start
 * of the file or up to a length limit, and guesses a content type from the file's first bytes. The
 * caller sets the package-level fields file, forward, position, length and bufferIndex, and
 * readByte, readLine, readShortLine and read all share them. readByte refills backBuffer whenever
 * bufferIndex reaches its refill mark, so a caller that moves position must also set that mark.
 * sniffContentType does its own seeking and moves the file pointer under the other readers.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

final class FileBufferReader {
    RandomAccessFile file;
    /**
     * When true, readByte walks backward from position toward offset 0 and returns bytes in
     * reverse file order; when false it walks forward up to length.
     */
    boolean forward;
    /**
     * Offset of the next byte: in backward mode the byte just before it is returned next, in
     * forward mode the byte at it.
     */
    int position;
    /**
     * Exclusive upper bound for forward reads; backward reads ignore it.
     */
    int length;
    /**
     * Index into backBuffer of the next byte to hand out. Backward mode refills when it is 0 and
     * counts down; forward mode refills when it is 100 and counts up.
     */
    int bufferIndex;

    private byte[] lineBuffer;
    /**
     * Window of up to 100 file bytes shared by both directions; backward refills fill it from
     * index 0, forward refills place the chunk so that it ends at index 100.
     */
    private byte[] backBuffer;

    FileBufferReader() {
        this.forward = true;
        this.lineBuffer = new byte[100];
        this.backBuffer = new byte[100];
    }

    /**
     * Returns a MIME type guessed from the file's start, or null when the file cannot be read, is
     * empty or matches nothing. The first 200 bytes decide the common cases. Only when they show
     * no HTML marker and no script hint are up to 800 more bytes read, and both tests are repeated
     * on the combined text of up to 1000 bytes.
     */
    public final String sniffContentType() {
        String firstChunk = null;
        byte[] firstBuffer = new byte[1000];
        int firstBytesRead = 0;
        try {
            // Always sniffs from offset 0 whatever position holds; the second read relies on the
            // file pointer staying right after these bytes.
            this.file.seek(0L);
            if ((firstBytesRead = this.file.read(firstBuffer, 0, 200)) > 0) {
                // Lower-cased with the platform default charset so that the marker searches below
                // ignore case.
                firstChunk = new String(firstBuffer, 0, firstBytesRead).toLowerCase();
            }
        } catch (Exception ignore) {
        }
        if (firstChunk == null) {
            return null;
        }

        String type;
        // A type from LittleEndianWriter.contentTypeFor takes priority over all the checks below.
        if ((type = LittleEndianWriter.contentTypeFor(firstChunk)) != null) {
            return type;
        }

        // A fixed marker line at the very start gets its own MIME type.
        if (firstChunk.startsWith("de.mm3.webassistant\n")) {
            return "application/location";
        }

        // Any one HTML marker in the first 200 bytes is enough for text/html, which the final
        // return gives; this branch runs only when none is present.
        if (firstChunk.indexOf("<html") == -1
                && firstChunk.indexOf("<head") == -1
                && firstChunk.indexOf("<body") == -1
                && firstChunk.indexOf("<title") == -1
                && firstChunk.indexOf("<a href=") == -1
                && firstChunk.indexOf("<meta http-equiv=") == -1
                && firstChunk.indexOf("frameset>") == -1
                && firstChunk.indexOf("<img src=") == -1
                && firstChunk.indexOf("<script language=") == -1) {
            // Checked before the extended read, so a script hint in the first 200 bytes wins even
            // if HTML markers follow later.
            if (firstChunk.indexOf("document.write") != -1 || firstChunk.indexOf("function") != -1) {
                return "text/javascript";
            }

            try {
                // Continues from where the first read stopped and appends at firstBytesRead, so
                // the buffer holds one contiguous prefix of the file.
                int remaining = this.file.read(firstBuffer, firstBytesRead, 800);
                firstChunk = new String(firstBuffer, 0, firstBytesRead + remaining).toLowerCase();
            } catch (Exception ignore) {
            }
            if (firstChunk == null) {
                return null;
            }
            if (firstChunk.indexOf("<html") != -1
                    || firstChunk.indexOf("<head") != -1
                    || firstChunk.indexOf("<body") != -1
                    || firstChunk.indexOf("<title") != -1
                    || firstChunk.indexOf("<a href=") != -1
                    || firstChunk.indexOf("<meta http-equiv=") != -1
                    || firstChunk.indexOf("frameset>") != -1
                    || firstChunk.indexOf("<img src=") != -1
                    || firstChunk.indexOf("<script language=") != -1) {
                return "text/html";
            }
            if (firstChunk.indexOf("document.write") != -1 || firstChunk.indexOf("function") != -1) {
                return "text/javascript";
            }
            // Neither HTML nor script hints in up to 1000 bytes, so the type stays unknown.
            return null;
        }

        return "text/html";
    }

    /**
     * Reads one line in the current direction, dropping CR bytes and stopping at LF or end of
     * data. Returns null for an empty line, at end of data with nothing read, and when the line
     * reaches 100 bytes; those 100 bytes stay consumed. In backward mode the characters come out
     * in reverse order. Example: forward bytes 'a', 'b', CR, LF yield "ab".
     */
    final String readShortLine() throws IOException {
        byte[] lineBuffer = this.lineBuffer;
        int length = 0;

        int b;

        while ((b = this.readByte()) != -1) {
            if (b == 13) {
                continue;
            }
            if (b == 10) {
                break;
            }
            lineBuffer[length++] = (byte) b;
            if (length == 100) {
                return null;
            }
        }

        // ISO-8859-1 maps each byte to exactly one char, so the String length equals the byte
        // count.
        return length == 0 ? null : new String(lineBuffer, 0, length, "ISO-8859-1");
    }

    /**
     * Works like readShortLine but has no length limit: lineBuffer grows by 100 bytes when full,
     * and the larger array is kept for later calls. An empty line returns null, while end of data
     * before any byte throws. That throw and any IOException reach the caller unchecked through
     * sneakyThrow, since the method declares none.
     */
    public final String readLine() {
        try {
            byte[] lineBuffer = this.lineBuffer;
            int length = 0;
            int lineBufferLen = lineBuffer.length;

            int b;

            while ((b = this.readByte()) != -1) {
                if (b == 13) {
                    continue;
                }
                if (b == 10) {
                    break;
                }
                // Example: the 101st byte finds length 100 equal to the capacity, so a 200-byte
                // array is made, the 100 bytes are copied over, and the new byte is stored at
                // index 100.
                if (length == lineBufferLen) {
                    lineBufferLen += 100;
                    lineBuffer = new byte[lineBufferLen];
                    System.arraycopy(this.lineBuffer, 0, lineBuffer, 0, length);
                    this.lineBuffer = lineBuffer;
                }
                lineBuffer[length++] = (byte) b;
            }

            // Tells a blank line (b is 10, LF seen) from exhausted input (b is -1).
            if (length == 0) {
                if (b == -1) {
                    throw new Exception((String) null);
                }
                return null;
            }

            return new String(lineBuffer, 0, length, "ISO-8859-1");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the next byte in the current direction, or -1 once position reaches 0 (backward) or
     * length (forward). Each refill moves at most 100 bytes into backBuffer, so the file is
     * touched about once per 100 calls.
     */
    private int readByte() throws IOException {
        if (this.forward) {
            if (this.position > 0) {
                int pos;
                if (this.bufferIndex == 0) {
                    // Example: position 250 loads bytes 150 to 249 and sets bufferIndex to 100;
                    // position 30 loads bytes 0 to 29 and sets bufferIndex to 30, so only bytes
                    // that were read are handed out.
                    if ((pos = this.position - 100) < 0) {
                        pos = 0;
                        this.bufferIndex = this.position;
                    } else {
                        this.bufferIndex = 100;
                    }

                    // Backward refills seek every time, so they do not depend on where the file
                    // pointer was left.
                    this.file.seek(pos);
                    this.file.read(this.backBuffer, 0, this.bufferIndex);
                }

                this.position--;
                return this.backBuffer[--this.bufferIndex];
            }

            return -1;
        }

        if (this.position < this.length) {
            // Forward refills do not seek; they assume the file pointer already sits at position,
            // as the previous refill or read left it.
            if (this.bufferIndex == 100) {
                int bytesRead;
                // Example: length 250 and position 200 give bytesRead 50, stored at indices 50 to
                // 99, so the chunk still ends at 100 and bufferIndex stops at the same refill
                // mark.
                if (this.position + 100 < this.length) {
                    bytesRead = 100;
                    this.bufferIndex = 0;
                } else {
                    bytesRead = this.length - this.position;
                    this.bufferIndex = 100 - bytesRead;
                }

                this.file.read(this.backBuffer, this.bufferIndex, bytesRead);
            }

            this.position++;
            return this.backBuffer[this.bufferIndex++];
        } else {
            return -1;
        }
    }

    /**
     * Fills buffer with up to length bytes and returns how many were copied. Backward mode goes
     * byte by byte through readByte, so the bytes arrive in reverse order. Forward mode bypasses
     * backBuffer and reads the file directly from position.
     */
    public final int read(byte[] buffer, int length) throws IOException {
        int pos = 0;

        int b;
        if (this.forward) {
            while (length-- > 0 && (b = this.readByte()) != -1) {
                buffer[pos++] = (byte) b;
            }
        } else {
            // Seeks explicitly because readByte may have read ahead into backBuffer, which leaves
            // the file pointer past position.
            this.file.seek(this.position);

            int bytesRead;
            // Loops because RandomAccessFile.read may return fewer bytes than asked for; it stops
            // at end of file, not at the length field.
            while (length > 0 && (bytesRead = this.file.read(buffer, pos, length)) != -1) {
                pos += bytesRead;
                length -= bytesRead;
            }

            this.position += pos;
            // The buffered bytes are now stale, so they are dropped and the next readByte refills
            // from the new position; the direct read already left the file pointer there.
            this.bufferIndex = 100;
        }

        return pos;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
