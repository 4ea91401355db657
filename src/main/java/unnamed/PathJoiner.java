package unnamed;

/**
 * Builds the site URL of an archive folder pair: the domain folder ("example") and the host
 * folder below it, which holds the host prefix and top level ("www.de"), a bare top level ("de")
 * or "_" for hosts without one, after a scheme other than http ("https,") and before a port
 * other than the default (",8080"), as FetchRequest stores them. ("example", "www.de") gives
 * "http://www.example.de".
 */
public final class PathJoiner {

	/** Protocol of the last joined site. */
	String protocol;

	/** Not 0 when the protocol is not http. */
	int hasProtocol;

	/** Host prefix with its dot ("www.") or "". */
	String host;

	/** Top level with its dot (".de") or "". */
	String tld;

	/** Group key part: top level and port. */
	String keyTail;

	/** Sort key part that tells hosts with other ports apart. */
	String entryTail;

	public final String join(final String domain, final String hostFolder) {
		String[] parts = hostFolder.split(",");
		int n = 0;
		this.protocol = "http";
		if (parts.length > 1 && !parts[1].isEmpty() && !Character.isDigit(parts[1].charAt(0))) {
			this.protocol = parts[n++].toLowerCase();
		}
		String name = parts[n++];
		String port = n < parts.length ? parts[n] : null;
		this.hasProtocol = "http".equals(this.protocol) ? 0 : 1;
		int dot = name.lastIndexOf('.');
		if ("_".equals(name) || name.isEmpty()) {
			this.host = "";
			this.tld = "";
		} else if (dot == -1) {
			this.host = "";
			this.tld = "." + name;
		} else {
			this.host = name.substring(0, dot + 1);
			this.tld = name.substring(dot);
		}
		this.entryTail = port == null ? "" : ":" + port;
		this.keyTail = this.tld + this.entryTail;
		return new StringBuilder(50).append(this.protocol).append("://").append(this.host).append(domain)
				.append(this.tld).append(this.entryTail).toString();
	}
}
