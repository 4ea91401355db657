package unnamed;

import javax.swing.JFrame;

/**
 * A frame whose layout can be validated on demand.
 */
public final class ValidatingFrame extends JFrame implements Validatable {

    ValidatingFrame() {}

    /* (non-Javadoc)
     * @see Validatable#validateLayout()
     */
    @Override
	public final void validateLayout() {
        // Exceptions thrown while validating the tree are discarded here.
        try {
            this.validateTree();
        } catch (Exception e) { }
    }
}
