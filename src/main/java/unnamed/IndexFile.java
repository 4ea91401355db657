package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * A file of the search index. Numbers are stored in 4 bytes, low byte first, so that the
 * statistics page can read the URL count from the last 4 bytes of url.db and take the length of
 * domain.index divided by 4 as the number of domains.
 */
public final class IndexFile {
    public final RandomAccessFile file;

    public IndexFile(final File path) throws IOException {
        this.file = new RandomAccessFile(path, "rw");
    }

    public final void writeLong(final long value) throws IOException {
        final byte[] bytes = new byte[4];
        LittleEndianWriter.writeInt((int) value, bytes, 0);
        this.file.write(bytes);
    }

    /** The UTF-8 bytes of the text and a closing 0 byte. */
    public final void writeString(final String text) throws IOException {
        this.file.write(text.getBytes(StandardCharsets.UTF_8));
        this.file.write(0);
    }

    public final void seek(final long position) throws IOException {
        this.file.seek(position);
    }

    public final int readInt() throws IOException {
        final byte[] bytes = new byte[4];
        this.file.readFully(bytes);
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }
}
