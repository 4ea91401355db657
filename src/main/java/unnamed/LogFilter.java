/*
 * Holds URL rules for a filter and decides whether a FetchRequest is blacklisted or whitelisted.
 * Rules are collected in entries through addRule. compile() must then run to split them into white
 * (type 1) and black (type 2) arrays and drop rules that are covered by others. Until compile()
 * runs, isBlack and isWhite see no rules and return false. describe() prints the match patterns
 * and every entry grouped by type, and reads entries directly, so it does not depend on compile().
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LogFilter {

	/**
	 * Built by the constructors from the given patterns. In this class it is only printed by
	 * describe().
	 */
	public UrlRule[] matchRules;

	/**
	 * Raw rules in the order they were added. Only compile() turns them into whiteRules and
	 * blackRules.
	 */
	public List entries = new ArrayList();

	/**
	 * Null when no entry of that type exists after compile(), which is why each lookup checks for
	 * null first.
	 */
	public UrlRule[] whiteRules;

	public UrlRule[] blackRules;

	public LogFilter(String pattern) {
		matchRules = new UrlRule[] { new UrlRule("*.*.*/*/*.*".equals(pattern) ? 0 : 1, pattern) };
	}

	public LogFilter(String[] patterns) {
		int count = patterns.length;
		if (count == 1) {
			// A one-element array gets the same special case as the single-pattern constructor.
			// With two or more patterns, each one is type 1 regardless of its text.
			matchRules = new UrlRule[] { new UrlRule("*.*.*/*/*.*".equals(patterns[0]) ? 0 : 1, patterns[0]) };
			return;
		}
		matchRules = new UrlRule[count];
		for (int i = 0; i < count; i++) {
			matchRules[i] = new UrlRule(1, patterns[i]);
		}
	}

	/**
	 * Copies the entries whose type applies, in entry order, and then prunes covered rules. It
	 * returns null rather than an empty array, so callers only need a null check.
	 */
	final UrlRule[] selectRules(int ruleType) {
		List list = new ArrayList(entries.size());
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			UrlRule rule = (UrlRule) iter.next();
			if (rule.appliesTo(ruleType))
				list.add(rule);
		}

		// Works on the copy, so entries keeps every rule and describe() still lists all of them.
		removeRedundantRules(list);

		// An empty list gives null, and the callers check for null.
		if (list.isEmpty())
			return null;

		UrlRule[] rules = new UrlRule[list.size()];
		list.toArray(rules);
		return rules;
	}

	/**
	 * Must be called again after any addRule, or the new rule is not used in matching.
	 */
	public final void compile() {
		whiteRules = selectRules(1);
		blackRules = selectRules(2);
	}

	public final boolean isBlack(FetchRequest fetchRequest) {
		if (blackRules != null) {
			// Scans from the last rule to the first. A request matches only when scheme, host,
			// path, query and port all match the same rule.
			for (int i = blackRules.length; i-- > 0;) {
				UrlRule matchRule = blackRules[i];
				if (matchRule.matchesScheme(fetchRequest.protocol) && matchRule.matchesHost(fetchRequest.host) && matchRule.matchesPath(fetchRequest.path) && matchRule.matchesQuery(fetchRequest.query) && matchRule.matchesPort(fetchRequest.port)) {
					return true;
				}
			}
		}
		return false;
	}

	public final UrlRule findBlackRule(FetchRequest fetchRequest) {
		if (blackRules != null) {
			for (int i = blackRules.length; i-- > 0;) {
				UrlRule urlRule = blackRules[i];
				if (urlRule.matchesScheme(fetchRequest.protocol) && urlRule.matchesHost(fetchRequest.host) && urlRule.matchesPath(fetchRequest.path) && urlRule.matchesQuery(fetchRequest.query) && urlRule.matchesPort(fetchRequest.port)) {
					return urlRule;
				}
			}
		}
		return null;
	}

	/**
	 * Like findBlackRule, but the query is tested against the given pattern through
	 * matchesQueryPattern instead of against the request's own query.
	 */
	public final UrlRule findRule(FetchRequest fetchRequest, String pattern) {
		if (blackRules != null) {
			for (int i = blackRules.length; i-- > 0;) {
				UrlRule urlRule = blackRules[i];
				if (urlRule.matchesScheme(fetchRequest.protocol) && urlRule.matchesHost(fetchRequest.host) && urlRule.matchesPath(fetchRequest.path) && urlRule.matchesQueryPattern(pattern) && urlRule.matchesPort(fetchRequest.port)) {
					return urlRule;
				}
			}
		}
		return null;
	}

	public final boolean isWhite(FetchRequest fetchRequest) {
		if (whiteRules != null) {
			for (int i = whiteRules.length; i-- > 0;) {
				UrlRule matchRule = whiteRules[i];
				if (matchRule.matchesScheme(fetchRequest.protocol) && matchRule.matchesHost(fetchRequest.host) && matchRule.matchesPath(fetchRequest.path) && matchRule.matchesQuery(fetchRequest.query) && matchRule.matchesPort(fetchRequest.port)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes a bracketed text block with CRLF line breaks. Several match rules are wrapped in
	 * their own brackets, while a single match rule is written inline. Each type section is filled
	 * from entries, not from the compiled arrays.
	 */
	public final void describe(StringBuilder sb) {
		sb.append("[filter\r\n match=");
		if (matchRules != null) {
			int count = matchRules.length;
			if (count == 1) {
				matchRules[0].appendTo(sb);
			} else {
				sb.append('[');
				for (int index = 0; index < count; index++) {
					sb.append("\r\n  ");
					matchRules[index].appendTo(sb);
				}
				sb.append("\r\n ]");
			}
		}

		sb.append("\r\n black=[\r\n");

		// Tracks whether the section got any rule, so that an empty section still gets one blank
		// indented line.
		boolean hasEntry = false;

		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			UrlRule rule = (UrlRule) iter.next();
			if (rule.appliesTo(2)) {
				hasEntry = true;
				sb.append("  ");
				rule.appendTo(sb);
				sb.append("\r\n");
			}
		}

		if (!hasEntry)
			sb.append("  \r\n");

		sb.append(" ]\r\n white=[\r\n");

		hasEntry = false;

		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			UrlRule rule = (UrlRule) iter.next();
			if (rule.appliesTo(1)) {
				hasEntry = true;
				sb.append("  ");
				rule.appendTo(sb);
				sb.append("\r\n");
			}
		}

		if (!hasEntry)
			sb.append("  \r\n");

		sb.append(" ]\r\n disable=[\r\n");

		hasEntry = false;

		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			UrlRule rule = (UrlRule) iter.next();
			if (rule.appliesTo(0)) {
				hasEntry = true;
				sb.append("  ");
				rule.appendTo(sb);
				sb.append("\r\n");
			}
		}

		if (!hasEntry)
			sb.append("  \r\n");

		sb.append(" ]\r\n]\r\n\r\n");
	}

	/**
	 * Repeats until a full pass removes nothing. In each pass the first rule a that covers some
	 * other rule b removes every rule it covers. For rules [A, B, C] where A covers C, C is
	 * removed and the scan restarts. If two rules cover each other, whichever is visited first
	 * removes the other, so one of them stays.
	 */
	private void removeRedundantRules(List rules) {
		for (;;) {
			boolean modified = false;

			for (Iterator iter = rules.iterator(); iter.hasNext();) {
				UrlRule a = (UrlRule) iter.next();

				for (Iterator inner = rules.iterator(); inner.hasNext();) {
					UrlRule b = (UrlRule) inner.next();
					// The a != b test keeps a rule from removing itself, since a rule may cover
					// itself.
					if (a != b && a.covers(b)) {
						inner.remove();
						modified = true;
					}
				}

				// Leaves the outer loop right after a removal, because calling next() on the outer
				// iterator after the inner one changed the list would fail. The for(;;) loop then
				// starts a fresh pass.
				if (modified)
					break;
			}

			if (!modified)
				break;
		}
	}

	/**
	 * Only appends to entries; the compiled arrays stay as they were until compile() runs.
	 */
	public final void addRule(int ruleType, String pattern) {
		entries.add(new UrlRule(ruleType, pattern));
	}

	public final String toString() {
		return null;
	}

}
