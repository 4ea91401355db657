package unnamed;

import java.awt.Rectangle;

/**
 * The saved bounds of a window; empty until a window's bounds are stored in it.
 */
public final class FrameRect extends Rectangle {

    public FrameRect() {
    }

    public FrameRect(final int x, final int y, final int width, final int height) {
        super(x, y, width, height);
    }

    /** Stores the given window bounds. */
    public final void update(final Rectangle bounds) {
        this.setBounds(bounds);
    }
}
