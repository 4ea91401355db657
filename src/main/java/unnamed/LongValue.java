/*
 * Wraps a single long value in an HttpRequest subclass.
 */
package unnamed;

public final class LongValue
extends HttpRequest {

	public long value;

	public LongValue(long v) {
		value = v;
	}
}
