package unnamed;

/**
 * The session filter sets (config/filter/session/, ProxyRule rules).
 */
public final class ProxyRuleParser extends AdvertisingCodec {
	public static final FilterStore store = new FilterStore("config/filter/session/", name -> new SessionFilterStore().load(name), new ProxyRule[0]);
	public static final ProxyRuleParser instance = new ProxyRuleParser();

	private ProxyRuleParser() {
		super(store);
	}
}
