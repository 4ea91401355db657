package unnamed;

/**
 * Constants of the prefetch settings.
 */
public interface Loadable {
	/** the prefetch depths to choose from; Profile.socksMode is a position in it */
	int[] modeChoices = {0, 1, 2, 3, 4, 5};
}
