package unnamed;

/**
 * A cache interval in milliseconds with the id of its text; equal when the values are.
 */
public final class DateValue {

	public final long value;

	private final int msgId;

	public DateValue(final long value, final int msgId) {
		this.value = value;
		this.msgId = msgId;
	}

	@Override
	public final boolean equals(final Object other) {
		return other instanceof DateValue && ((DateValue) other).value == this.value;
	}

	@Override
	public final int hashCode() {
		return Long.hashCode(this.value);
	}

	@Override
	public final String toString() {
		return Messages.get(this.msgId);
	}
}
