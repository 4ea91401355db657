package unnamed;

/**
 * The small GIF images the proxy sends itself (14 folder, 15 folder with search index); blank
 * placeholders.
 */
final class Gifs {
    /** A transparent GIF of one pixel. */
    private static final byte[] BLANK = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff,
            (byte) 0xff, (byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    static final byte[][] images = new byte[16][];

    static {
        for (int i = 0; i < images.length; ++i) {
            images[i] = BLANK;
        }
    }

    private Gifs() {
    }
}
