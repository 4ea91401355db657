package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The program's images by number (PNG bytes, also served by the proxy as "/n.png"), the window
 * icons and the favicon. The images are blank placeholders.
 */
public final class AppIcons {

    /** Number of images; the proxy serves the ids 0 to 62. */
    static final int COUNT = 63;

    /** PNG bytes per image id. */
    public static final byte[][] images = new byte[AppIcons.COUNT][];
    /** The window icons, from the same images. */
    public static final List<Image> iconImages = new ArrayList<Image>(1);
    /** The favicon of the proxy pages (ICO). */
    public static byte[] favicon;

    static {
        final byte[] blank = AppIcons.png(16);
        for (int i = 0; i < AppIcons.COUNT; i++) {
            AppIcons.images[i] = blank;
        }
        try {
            AppIcons.iconImages.add(ImageIO.read(new ByteArrayInputStream(AppIcons.images[0])));
        }
        catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        AppIcons.favicon = AppIcons.ico(blank, 16);
    }

    /** Loads the images (they load with the class). */
    public AppIcons() {
    }

    /** A blank (transparent) square PNG. */
    private static byte[] png(final int size) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream(200);
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out);
            return out.toByteArray();
        }
        catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** An icon file holding one PNG image. */
    private static byte[] ico(final byte[] png, final int size) {
        final byte[] ico = new byte[22 + png.length];
        ico[2] = 1;
        ico[4] = 1;
        ico[6] = (byte) size;
        ico[7] = (byte) size;
        ico[10] = 1;
        ico[12] = 32;
        LittleEndianWriter.writeInt(png.length, ico, 14);
        LittleEndianWriter.writeInt(22, ico, 18);
        System.arraycopy(png, 0, ico, 22, png.length);
        return ico;
    }

    /** The image with the given id as an icon. */
    public static Icon get(final int id) {
        return new ImageIcon(Toolkit.getDefaultToolkit().createImage(AppIcons.images[id]));
    }

    /** The image with the given id as an icon described by the text with the given id. */
    public static ImageIcon getLabeled(final int id, final int textId) {
        return new ImageIcon(Toolkit.getDefaultToolkit().createImage(AppIcons.images[id]), Messages.get(textId));
    }
}
