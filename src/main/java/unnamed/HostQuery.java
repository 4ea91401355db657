package unnamed;

/**
 * The domain pattern of the domain overview: "name.tld" (flag 1, exact), "name*" (2, prefix),
 * "*name" (4, suffix), "*name*" (6, contains), "*.tld" (8, top level only). The name is matched
 * against the domain folders, the top level against the host folders below them.
 */
final class HostQuery {

	final int flags;

	/** The second level domain (or IP address) pattern; null with flag 8. */
	final String name;

	/** The top level domain, without the dot; null for any. */
	final String extension;

	HostQuery(final int flags, final String name, final String extension) {
		this.flags = flags;
		this.name = name;
		this.extension = extension;
	}

	/**
	 * The host text in lower case, or null when it holds anything but letters, digits, '.', '-'
	 * and '_'.
	 */
	static String normalizeHost(final String host) {
		String h = host.trim().toLowerCase();
		if (h.isEmpty()) {
			return null;
		}
		for (int i = h.length(); i-- > 0;) {
			char c = h.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != '_') {
				return null;
			}
		}
		return h;
	}

	/**
	 * True for a dotted IPv4 address such as 192.168.0.1.
	 */
	static boolean isIpAddress(final String host) {
		String[] parts = host.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String p : parts) {
			if (p.isEmpty() || p.length() > 3) {
				return false;
			}
			for (int i = p.length(); i-- > 0;) {
				if (p.charAt(i) < '0' || p.charAt(i) > '9') {
					return false;
				}
			}
			if (Integer.parseInt(p) > 255) {
				return false;
			}
		}
		return true;
	}

	final boolean hasFlag(final int flag) {
		return (this.flags & flag) != 0;
	}

	/**
	 * Tests a domain folder name against the name pattern.
	 */
	final boolean matchesDomain(final String domain) {
		if (this.name == null) {
			return true;
		}
		String d = domain.toLowerCase();
		switch (this.flags & 7) {
			case 2:
				return d.startsWith(this.name);
			case 4:
				return d.endsWith(this.name);
			case 6:
				return d.contains(this.name);
			default:
				return d.equals(this.name);
		}
	}

	/**
	 * Tests a host folder name ("www.de", "de,8080") against the top level.
	 */
	final boolean matchesName(final String hostFolder) {
		if (this.extension == null) {
			return true;
		}
		PathJoiner joiner = new PathJoiner();
		joiner.join("", hostFolder);
		return joiner.tld.equals("." + this.extension);
	}

	/**
	 * The domain to restrict a search to, or null.
	 */
	final String siteName() {
		return this.name;
	}

	public final String toString() {
		StringBuilder sb = new StringBuilder(30);
		if (hasFlag(4) || hasFlag(8)) {
			sb.append('*');
		}
		if (this.name != null) {
			sb.append(this.name);
		}
		if (hasFlag(2)) {
			sb.append('*');
		}
		if (this.extension != null) {
			sb.append('.').append(this.extension);
		}
		return sb.toString();
	}
}
