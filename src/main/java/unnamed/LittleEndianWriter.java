package unnamed;

/**
 * Small shared helpers: little-endian numbers, error texts, content types by file start.
 */
public final class LittleEndianWriter {

    private LittleEndianWriter() {
    }

    /** Writes the int in little-endian order into buf at offset. */
    public static void writeInt(final int value, final byte[] buf, final int offset) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >>> 8);
        buf[offset + 2] = (byte) (value >>> 16);
        buf[offset + 3] = (byte) (value >>> 24);
    }

    /** A one-line text for the error: its class and message. */
    public static String describe(final Throwable t) {
        final String message = t.getLocalizedMessage();
        final String name = t.getClass().getSimpleName();
        return (message == null || message.isEmpty()) ? name : name + ": " + message;
    }

    /** Prints the error with its stack to the error output. */
    public static void logError(final String text, final Throwable t) {
        System.err.println(text + ": " + LittleEndianWriter.describe(t));
        t.printStackTrace();
    }

    /** The content type that the (lower-case) start of a file shows, or null. */
    public static String contentTypeFor(final String start) {
        if (start.startsWith("gif87a") || start.startsWith("gif89a")) {
            return "image/gif";
        }
        if (start.length() > 4 && start.startsWith("png", 1)) {
            return "image/png";
        }
        if (start.length() > 10 && (start.startsWith("jfif", 6) || start.startsWith("exif", 6))) {
            return "image/jpeg";
        }
        if (start.startsWith("%pdf")) {
            return "application/pdf";
        }
        if (start.startsWith("%!ps")) {
            return "application/postscript";
        }
        if (start.startsWith("pk\u0003\u0004")) {
            return "application/zip";
        }
        return null;
    }
}
