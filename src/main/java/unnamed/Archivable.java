package unnamed;

/**
 * Value tables of the surf-set settings, shared by the .surfSet file (SurfSetFile), the settings
 * page the proxy serves (ConfigPageRenderer) and the surf-set editor pages.
 */
public interface Archivable {
	/** default marker styles of the four style entries (Profile.hostInputs) */
	String[] defaultHosts = {"border-top:1px dotted #1fb53b;", "border-right:1px dotted #1fb53b;", "border-bottom:1px dotted #1fb53b;", "border-left:1px dotted #1fb53b;"};
	/** file keys of the four style entries: on/off, standard/manual, manual style */
	String[] hostKeys = {"isMarkTop", "isMarkRight", "isMarkBottom", "isMarkLeft"};
	String[] hostModeKeys = {"markTop", "markRight", "markBottom", "markLeft"};
	String[] hostModeValues = {"standard", "manual"};
	String[] hostInputKeys = {"markTopManual", "markRightManual", "markBottomManual", "markLeftManual"};

	/** duration units of the reload times (a month is 4 weeks, a year 12 of those); no unit = ms */
	String[] timeUnits = {"y", "M", "w", "d", "h", "m", ""};
	long[] timeUnitValues = {29030400000L, 2419200000L, 604800000L, 86400000L, 3600000L, 60000L, 1L};
	/** the reload times to choose from (as MainFrame.INTERVAL_OPTIONS) and their file values */
	long[] RELOAD_TIMES = {1L, 0L, 60000L, 300000L, 600000L, 1800000L, 3600000L, 21600000L, 43500000L, 86400000L, 604800000L, 2419200000L, 290304000000L};
	String[] RELOAD_TIME_VALUES = {"1", "0", "1m", "5m", "10m", "30m", "1h", "6h", "725m", "1d", "1w", "1M", "10y"};

	String[] localLinkMarkValues = {"standard", "manual"};
	String[] changeTextMarkValues = {"standard", "manual"};
	/** prefetch depth (Profile.socksMode, a position in PREFETCH_DEPTHS) and links followed */
	int[] PREFETCH_DEPTHS = Loadable.modeChoices;
	String[] prefetchDepthValues = {"0", "1", "2", "3", "4", "5"};
	String[] prefetchFollowValues = {"host", "domain", "site", "all"};
	String[] PREFETCH_FOLLOW_VALUES = prefetchFollowValues;
	String[] userAgentModeValues = {"add", "replace"};
	String[] ftpPasswordValues = {"standard", "email", "manual"};
}
