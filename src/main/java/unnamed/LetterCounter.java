package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counts names by their first letter for the letter index of a listing.
 */
final class LetterCounter {

	private final Map<Character, LetterSlot> slots = new TreeMap<Character, LetterSlot>();

	/** 0 counts letters as they are, 1 counts upper and lower case as one. */
	private final byte caseMode;

	LetterCounter(final byte caseMode) {
		this.caseMode = caseMode;
	}

	private char fold(final char c) {
		return this.caseMode == 0 ? c : Character.toLowerCase(c);
	}

	final LetterSlot find(final char c) {
		return this.slots.get(fold(c));
	}

	final void add(final char c) {
		this.slots.put(fold(c), new LetterSlot());
	}

	final int[] keys() {
		int[] keys = new int[this.slots.size()];
		int i = 0;
		for (Character c : this.slots.keySet()) {
			keys[i++] = c;
		}
		return keys;
	}

	final int countOf(final char c) {
		LetterSlot slot = find(c);
		return slot == null ? 0 : slot.count;
	}
}
