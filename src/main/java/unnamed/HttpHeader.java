/*
 * Holds one header as a name and a value of any type, rendered through toString.
 */
package unnamed;

public final class HttpHeader {
	String name;
	public Object value;

	public HttpHeader(String n, Object v) {
		name  = n;
		value = v;
	}

	/**
	 * The name match is exact and case-sensitive.
	 */
	protected final boolean matchesName(String s) {
		return name.equals(s);
	}

	public final String getValueText() {
		return value != null ? value.toString() : null;
	}

	public final String getLowerValueText() {
		return value != null ? value.toString().toLowerCase() : null;
	}

	/**
	 * Writes "name: value" followed by CRLF, and a null value appears as the text "null".
	 */
	public final void appendLine(StringBuilder sb) {
			sb.append(name);
			sb.append(": ");
			sb.append(value);
			sb.append("\r\n");
	}

	/**
	 * Escapes both name and value and ends the entry with a line-break tag instead of CRLF.
	 */
	public final void appendHtmlLine(StringBuilder sb) {
			sb.append(HtmlUtil.escapeHtml(name));
			sb.append(": ");
			sb.append(HtmlUtil.escapeHtml(String.valueOf(value)));
			sb.append("<br />");
	}

	@Override
	public final String toString() {
		return new StringBuffer(50).append(name).append(": ").append(value).toString();
	}
}
