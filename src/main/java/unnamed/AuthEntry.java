package unnamed;

/**
 * A login of a mirror or update set: login mode (0 yes, 1 no, 2 disabled), URL, user and password.
 */
public final class AuthEntry {
	public int login;
	public String url;
	public String user;
	public String password;

	public AuthEntry() {
	}

	public AuthEntry(final int login, final String url, final String user, final String password) {
		this.login = login;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/** @return whether a run leaves the entry out: disabled or without URL */
	public final boolean isIgnored() {
		return this.login == 2 || this.isEmpty();
	}

	/** @return whether the entry has no URL */
	public final boolean isEmpty() {
		return this.url == null || this.url.trim().isEmpty();
	}
}
