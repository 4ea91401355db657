/*
 * Holds a mutable x and y location, starting at the origin, together with one FrameRect of bounds
 * for each axis; setLocation copies a point's coordinates and leaves them unchanged when given
 * null.
 */
package unnamed;

import java.awt.Point;

public final class Position {

    public int x;
    public int y;
    public FrameRect xBounds;
    public FrameRect yBounds;

    public Position() {
        this.x = 0;
        this.y = 0;
        this.xBounds = new FrameRect();
        this.yBounds = new FrameRect();
    }

    public final void setLocation(Point p) {
        if (p != null) {
            this.x = p.x;
            this.y = p.y;
        }
    }

    @Override
    public final String toString() {
        return null;
    }
}
