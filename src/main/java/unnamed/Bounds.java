package unnamed;

import java.awt.Rectangle;

/**
 * A window position read from "x,y,width,height"; missing or bad text gives the defaults.
 */
public final class Bounds extends Rectangle {

	public Bounds(final String text, final int x, final int y, final int width, final int height) {
		super(x, y, width, height);
		try {
			final String[] parts = text.split(",");
			setBounds(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
		} catch (Exception ex) {
			// defaults stay
		}
	}
}
