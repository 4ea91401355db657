package unnamed;

/**
 * A window whose layout can be validated on demand.
 */
interface Validatable {

	void validateLayout();
}
