package unnamed;

public class CodedEntry
extends AdvertisingRule {
	public int code = 1;

	public CodedEntry(String n) {
		super(n);
	}

	public final boolean matchesCode(int c) {
		return code == c;
	}

	/** @return whether every URL the other rule takes in is taken in by this one */
	public final boolean covers(CodedEntry other) {
		return other.code == code && matches(getPattern(), other.getPattern());
	}

	@Override
	public String toString() {
		String s = getSuffix();
		// Without a suffix only the code prints, e.g. 5; with suffix "x" it prints "5x".
		return s == null ? Integer.toString(code) : (code + s);
	}
}
