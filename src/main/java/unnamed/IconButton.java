package unnamed;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button that shows only its icon, with no border or button face.
 */
final class IconButton extends JButton {

    IconButton(final Icon icon, final byte style) {
        this(icon, 0, style);
    }

    /**
     * @param margin the space around the icon, in pixels
     * @param style 0 draws no focus mark
     */
    IconButton(final Icon icon, final int margin, final byte style) {
        super(icon);
        this.setMargin(new Insets(margin, margin, margin, margin));
        this.setBorderPainted(false);
        this.setContentAreaFilled(false);
        this.setFocusPainted(style != 0);
    }
}
