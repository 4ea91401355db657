package unnamed;

/**
 * A session filter rule: a URL pattern (see AdvertisingRule), the kind of session mark it handles
 * (code, labels in SessionLabels.names; 4 = the host is also reached under the host names that fit
 * the condition) and the condition, a pattern such as "*sid*". priority keeps the order of the
 * rules in their set.
 */
public final class ProxyRule extends CodedEntry {
	public int priority;
	private String condition;

	public ProxyRule(final String pattern, final int code, final String condition) {
		super(pattern);
		update(code, condition);
	}

	public final String getCondition() {
		return this.condition;
	}

	/** Sets the kind and the condition together. */
	public final void update(final int code, final String condition) {
		this.code = code;
		this.condition = condition == null ? "" : condition.trim();
	}
}
