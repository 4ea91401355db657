package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a session filter set, "<reportDir>/config/filter/session/<name>.filter": one
 * section "[rule" with code, url and condition per ProxyRule.
 */
public final class SessionFilterStore extends AbstractFilter {
	private static final String HEADER = "MM3-WebAssistant Filter-Session ";
	private final File dir = new File(Config2.instance.reportDir, "config/filter/session/");

	public final List load(final String name) {
		final List rules = new ArrayList();
		load(this.dir, name + ".filter", HEADER, 1, rules);
		return rules;
	}

	public final void save(final String name, final List rules) {
		final String file = name + ".filter";
		final byte[] old = readFile(this.dir, file);
		archive(this.dir, name, saveFile(this.dir, file, HEADER, 1, rules), old);
	}

	@Override
	public final void load(final ConfigListener source, final Object target) {
		final List sections = ((XmlSource) source).getList("rule");
		if (sections != null) {
			for (final Object section : sections) {
				if (section instanceof XmlSource) {
					final XmlSource rule = (XmlSource) section;
					final ProxyRule proxyRule = new ProxyRule(rule.getString("url", null), rule.getInt("code", 0), rule.getString("condition", null));
					if (proxyRule.isValid()) {
						proxyRule.priority = ((List) target).size();
						((List) target).add(proxyRule);
					}
				}
			}
		}
	}

	@Override
	protected final void writeContent(final StringBuilder out, final Object target) {
		for (final Object item : (List) target) {
			final ProxyRule rule = (ProxyRule) item;
			out.append("[rule\r\n");
			writeInt(out, " code", rule.code);
			writeString(out, " url", rule.getPattern());
			writeString(out, " condition", rule.getCondition());
			out.append("]\r\n");
		}
	}
}
