package unnamed;

/**
 * A Content-Type value split into its media type and parameters.
 */
public final class ContentTypeHeader {

	/** The media type, e.g. "multipart/form-data". */
	final String mimeType;

	private final String value;

	/**
	 * @param keepCase false gives the media type in lower case
	 */
	public ContentTypeHeader(final boolean keepCase, final String value) {
		this.value = value;
		int semi = value.indexOf(';');
		String type = (semi == -1 ? value : value.substring(0, semi)).trim();
		this.mimeType = keepCase ? type : type.toLowerCase();
	}

	/**
	 * The value of a parameter such as "boundary" or "charset" without quotes, or null.
	 */
	final String parameter(final String name) {
		String[] parts = this.value.split(";");
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq != -1 && parts[i].substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = parts[i].substring(eq + 1).trim();
				if (v.length() > 1 && v.charAt(0) == '"' && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}
}
