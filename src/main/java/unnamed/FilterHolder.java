package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * The link filters of a mirror or update set: the filter for all pages (entry) and the filters for
 * parts of the site (rules, LogFilter each, null when none).
 */
public final class FilterHolder {
	public LogFilter entry;
	public List rules;

	public FilterHolder(final LogFilter entry) {
		this.entry = entry;
		entry.compile();
	}

	/** Compiles the rules of all filters; runs before a run starts. */
	public final void prepare() {
		this.entry.compile();
		if (this.rules != null) {
			for (final Iterator it = this.rules.iterator(); it.hasNext(); ) {
				((LogFilter) it.next()).compile();
			}
		}
	}

	/** @return the first part filter whose match rules fit the request, else the filter for all */
	public final LogFilter match(final FetchRequest request) {
		if (this.rules != null) {
			for (final Iterator it = this.rules.iterator(); it.hasNext(); ) {
				final LogFilter filter = (LogFilter) it.next();
				for (int i = filter.matchRules.length; i-- > 0; ) {
					final UrlRule rule = filter.matchRules[i];
					if (rule.matchesScheme(request.protocol) && rule.matchesHost(request.host) && rule.matchesPath(request.path) && rule.matchesQuery(request.query) && rule.matchesPort(request.port)) {
						return filter;
					}
				}
			}
		}
		return this.entry;
	}
}
