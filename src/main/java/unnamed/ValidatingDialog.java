package unnamed;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A dialog whose layout can be validated on demand.
 */
final class ValidatingDialog extends JDialog implements Validatable {

	ValidatingDialog(JDialog parent, boolean modal) { super(parent, modal); }

	ValidatingDialog(JFrame parent, boolean modal) {
		super(parent, modal);
    }

    /* (non-Javadoc)
     * @see Validatable#validateLayout()
     */
    @Override
	public final void validateLayout() {
		// Any exception thrown while validating the component tree is swallowed, so callers never
		// see it.
		try {
			this.validateTree();
		} catch (Exception ignored) {
		}
    }
}
