package unnamed;

import java.awt.Color;

/**
 * Colours of the window chrome.
 */
final class Colors {

	/** The beige of the header bars (BrandBar, TitleBar). */
	static final Color background = new Color(236, 233, 216);

	private Colors() {
	}
}
