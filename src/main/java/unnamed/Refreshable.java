package unnamed;

/**
 * An owner that is told when a window it opened (a wizard started from the options) has closed.
 */
public interface Refreshable {

	void refresh();
}
