package unnamed;

/**
 * The file name filter of a directory listing: "abc*" (prefix), "*abc" (suffix), "*abc*"
 * (contains).
 */
final class Filter {

	/** 2 prefix, 4 suffix, 6 contains; 1 counts as prefix. */
	final int mode;

	final String value;

	Filter(final int mode, final String value) {
		this.mode = mode;
		this.value = value;
	}

	/**
	 * The value to filter by, or null when it holds a control character.
	 */
	static String validate(final String value) {
		for (int i = value.length(); i-- > 0;) {
			char c = value.charAt(i);
			if (c < ' ') {
				return null;
			}
		}
		return value;
	}

	final boolean hasFlag(final int flag) {
		return (this.mode & flag) != 0;
	}

	/**
	 * The pattern as the user writes it.
	 */
	public final String toString() {
		return new StringBuilder(this.value.length() + 2).append(hasFlag(4) ? "*" : "").append(this.value)
				.append(hasFlag(2 | 1) ? "*" : "").toString();
	}
}
