package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One mirror or update set (a file in the tool's folder, read and written by SetCodec). The fields
 * carry the names of the file keys.
 */
public class SurfSettings {
	/** the set's name (file name) */
	public String name;
	/** surf set whose Cache-Archive receives the pages (file key surfSet) */
	public String profileName;
	/** start URLs (file key startUrl) */
	public String[] urls = {"http://www."};
	/** fetch the pages one after another rather than by levels */
	public boolean isLinear;
	/** wait a random time between waitMin and waitMax seconds (the update tool's randomDelay) */
	public boolean isWait;
	public int waitMin;
	public int waitMax = 60;
	/** 0 standard, 1 extended log */
	public int log;
	/** 1 leaves the excluded links out of the log */
	public int logExclude;
	/** report name pattern and its expansion at the start of a run (archiveName) */
	public String reportName = "[domain]-[yyyy.MM.dd_HH.mm]";
	public String archiveName;
	/** links found: 0 ask, 1 fetch, 2 do not fetch */
	public int link;
	/** rule for the start pages */
	public UrlRule filterStartPage = new UrlRule(0, SetCodec.defaultFilterLine);
	/** link filters */
	public FilterHolder filter;
	/** log the filter decisions */
	public boolean isFilterLog;
	/** cookie rules, CodedEntry */
	public List cookies = new ArrayList();
	/** log the cookies */
	public boolean isCookieLog;
	/** keep the logins entered during a run */
	public boolean isAddNewAuthentication;
	/** logins, AuthEntry */
	public List authentications = new ArrayList();
	/** read and connect time-outs in ms */
	public int timeOut;
	public int connectTimeout;
	/** set while a run uses the set (the update tool's disabled) */
	public boolean locked;
	/** the update tool's run state */
	public boolean busy;

	public SurfSettings() {
		final LogFilter all = new LogFilter("*.*.*/*/*.*");
		all.addRule(1, "*.*.*/*/*.html text/html");
		this.filter = new FilterHolder(all);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
