package unnamed;

/**
 * The number of names starting with one letter.
 */
final class LetterSlot {

	int count = 1;
}
