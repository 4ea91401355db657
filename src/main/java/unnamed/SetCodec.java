/*
 * Converts a SurfSettings surf set to and from configuration text, and leaves where sets are kept
 * to subclasses through save and load. loadSet copies the keys present in an XmlSource onto the
 * holder and rebuilds filters, cookie entries and authentication entries. writeSet writes the same
 * keys back as text lines, and writeContent passes them to the shared writer. Authentication
 * passwords pass through decrypt on load and encrypt on write. Both use a DES cipher that is built
 * from the constructor's key and created once, on first use.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * reads and writes surf set configurations
 */
public abstract class SetCodec extends AbstractFilter {

	/**
	 * A null key turns encryption off, so passwords are read and written as given.
	 */
	private byte[] desKey;
	public SetCodec(byte[] desKey) {
		this.desKey = desKey;
	}

	public abstract void save(SurfSettings holder);

	public abstract SurfSettings load(String setId);

	/**
	 * read surf set data from config data
	 */
	protected final void loadSet(XmlSource source, SurfSettings holder) {
		// check
		if(holder == null) {
			return;
		}
		XmlSource ini = source;
		// Each scalar key is copied only when present, so absent keys leave the holder's current
		// values in place.
		if(ini.has("surfSet")) {
			holder.profileName = ini.getString("surfSet", null);
		}
		if(ini.has("startUrl")) {
			holder.urls = split(toText(source.getValue("startUrl", (Object)"http://www.")));
		}

		if(ini.has("sequence")) {
			// Only a name at position 1 of sequenceOptions sets linear order, and writeSet writes
			// the name back from the same array.
			holder.isLinear = parseOption(ini.getString("sequence", null), sequenceOptions, 0) == 1;
		}
		if(ini.has("wait")) {
			holder.isWait = ini.getBoolean("wait", false);
		}
		if(ini.has("waitMin")) {
			holder.waitMin = ini.getInt("waitMin", 0);
		}
		if(ini.has("waitMax")) {
			holder.waitMax = ini.getInt("waitMax", 60);
		}
		if(ini.has("log")) {
			holder.log = parseOption(ini.getString("log", null), SetCodec.logOptions, 0);
		}
		if(ini.has("logExclude")) {
			holder.logExclude = parseOption(ini.getString("logExclude", null), yesNoOptions, 0);
		}
		if(ini.has("reportName")) {
			holder.reportName = ini.getString("reportName", "[domain]-[yyyy.MM.dd_HH.mm]");
		}
		if(ini.has("link")) {
			holder.link = parseOption(ini.getString("link", null), SetCodec.linkOptions, 0);
		}

		//##################### Filter
		if(ini.has("filterStartPage")) {
			holder.filterStartPage = new UrlRule(0, ini.getString("filterStartPage", SetCodec.defaultFilterLine));
		}

		Object node;
		Object element;
		LogFilter staticFilter = null;
		List dynamFilterList = null;
		// A filter key holds either one section or a list of sections. The sections are gathered
		// under a single filter key, written as config text and parsed back by parseFilters, so
		// both shapes end as one LogFilter list. List elements that are not sections are dropped.
		if((node = ini.get("filter")) != null) {
			XmlSource filterSection = new XmlSource(1);
			if(node instanceof XmlSource) {
				filterSection.add("filter", node);
			} else if(node instanceof List) {
				for(Iterator it = ((List)node).iterator(); it.hasNext();) {
					if((element = it.next()) instanceof XmlSource) {
						filterSection.add("filter", element);
					}
				}
			}
			try {
				try(ExposedByteBuffer out = new ExposedByteBuffer();
					     Writer outWriter = new OutputStreamWriter(out)) {
					new ConfigCodec().write(filterSection, outWriter);
					dynamFilterList = SetCodec.parseFilters(new String(out.getBuffer()));
				}
			}
			catch(Exception e) {
				// On any failure the stack trace is printed and the set loads with no dynamic
				// filters.
				e.printStackTrace();
			}

			// isolate all-filter
			if(dynamFilterList != null) {
				// The first filter whose only match rule has type 0 is taken out of the list to
				// serve as the static filter. The others stay dynamic, and an emptied list becomes
				// null.
				for(Iterator it = dynamFilterList.iterator(); it.hasNext();) {
					LogFilter entry = (LogFilter)it.next();
					if(entry.matchRules.length == 1 && entry.matchRules[0].hasType(0)) {
						it.remove();
						staticFilter = entry;
						break;
					}
				}
				if(dynamFilterList.isEmpty()) {
					dynamFilterList = null;
				}
			}
			if(staticFilter == null) {
				staticFilter = new LogFilter("*.*.*/*/*.*");
				staticFilter.addRule(1, "*.*.*/*/*.html text/html");
			}
		} else {
			// Without a filter key, the flat filterBlack, filterWhite and filterDeactiv lists
			// become rules of a single static filter, with types 2, 1 and 0 as in buildFilter.
			staticFilter = new LogFilter("*.*.*/*/*.*");
			for(String rule : toStringSet(ini.get("filterBlack"))) {
				staticFilter.addRule(2, rule);
			}
			for(String rule : toStringSet(ini.get("filterWhite"))) {
				staticFilter.addRule(1, rule);
			}
			for(String rule : toStringSet(ini.get("filterDeactiv"))) {
				staticFilter.addRule(0, rule);
			}
		}

		holder.filter = new FilterHolder(staticFilter);
		holder.filter.rules = dynamFilterList;
		if(ini.has("isFilterLog")) {
			holder.isFilterLog = ini.getBoolean("isFilterLog", false);
		}

		if((node = source.getList("cookieWhite")) != null) {
			for(String s : (List<String>)node) {
				CodedEntry cookie;
				if((cookie = new CodedEntry(s)).isValid()) {
					cookie.code = 1;
					holder.cookies.add(cookie);
				}
			}
		}
		if((node = source.getList("cookieBlack")) != null) {
			for(String s : (List<String>)node) {
				CodedEntry cookie;
				(cookie = new CodedEntry(s)).code = 2;
				holder.cookies.add(cookie);
			}
		}
		// cookieDeactiv is read only when cookieDisable is missing, and writeSet always writes
		// cookieDisable.
		if((node = source.getList("cookieDisable")) == null) {
			node = source.getList("cookieDeactiv");
		}
		if(node != null) {
			for(String s : (List<String>)node) {
				CodedEntry cookie;
				if((cookie = new CodedEntry(s)).isValid()) {
					cookie.code = 0;
					holder.cookies.add(cookie);
				}
			}
		}
		// An empty cookie list gets one entry with a null pattern, so the list holds at least one
		// entry after load.
		if(holder.cookies.isEmpty()) {
			holder.cookies.add(new CodedEntry(null));
		}
		if(ini.has("isCookieLog")) {
			holder.isCookieLog = ini.getBoolean("isCookieLog", false);
		}

		if(ini.has("isAddNewAuthentication")) {
			holder.isAddNewAuthentication = ini.getBoolean("isAddNewAuthentication", false);
		}
		if((node = source.getList("authentication")) != null) {
			for(Iterator it = ((List)node).iterator(); it.hasNext();) {
				if((element = it.next()) instanceof ConfigListener) {
					ConfigListener authIni = (ConfigListener)element;
					// The old login value "deactiv" is replaced in the source by the option at
					// position 2 before parsing, so it loads as that option.
					if("deactiv".equals(authIni.getString("login", null))) {
						authIni.setString("login", authOptions[2]);
					}
					// If decrypt fails, the entry gets a null password.
					holder.authentications.add(new AuthEntry(parseOption(authIni.getString("login", null), authOptions, 0), authIni.getString("url", null), authIni.getString("user", null), decrypt(authIni.getString("password", null))));
				}
			}
		}
		if(ini.has("timeOut")) {
			// The stored number is multiplied by 1000, so 30 becomes 30000.
			holder.timeOut = ini.getInt("timeOut", 0) * 1000;
		}
	}

	public static final String[] defaultFilters = {
		"*.domain.top/*/", "www.domain.top/*/", "www.domain.top/path/*/", "www.domain.top/path/"
	};
	public static final String defaultFilterLine = defaultFilters[2] + " htm* text/html";

	/**
	 * Returns an empty list, not null, when the text has no filter section. A single section and
	 * each section of a list each give one LogFilter.
	 */
	public static List parseFilters(String s) {
		BufferedReader filterReader = new BufferedReader(new StringReader(s));
		XmlSource dynamSection = new ConfigCodec().read(filterReader, 1);
		List dynamFilterList = new ArrayList();
		Object node;
		Object element;
		if((node = dynamSection.get("filter")) instanceof XmlSource) {
			dynamFilterList.add(buildFilter((XmlSource)node));
		} else if(node instanceof List) {
			for(Iterator it = ((List)node).iterator(); it.hasNext();) {
				if((element = it.next()) instanceof XmlSource) {
					dynamFilterList.add(buildFilter((XmlSource)element));
				}
			}
		}
		return dynamFilterList;
	}

	private static LogFilter buildFilter(XmlSource filterTree) {
		Set matchSet;
		String[] matchRules;
		int ix;
		if((ix = (matchSet = toStringSet(filterTree.get("match"))).size()) == 0) {
			matchSet.add("*.*.*/*/*.*");
			ix += 1;
		}
		matchSet.toArray(matchRules = new String[ix]);
		LogFilter entry = new LogFilter(matchRules);
		// Black, white and disable rules get types 2, 1 and 0, the same codes loadSet uses for the
		// flat filter keys.
		toStringSet(filterTree.get("black")).forEach(rule -> {entry.addRule(2, rule);});
		toStringSet(filterTree.get("white")).forEach(rule -> {entry.addRule(1, rule);});
		toStringSet(filterTree.get("disable")).forEach(rule -> {entry.addRule(0, rule);});
		return entry;
	}

	/**
	 * split newline-separated string to set
	 * @param o String or List
	 */
	private static Set<String> toStringSet(Object o) {
		// A LinkedHashSet keeps first-seen order and drops repeats, so " a\n\nb \na" gives [a, b].
		// Any type other than List or String, including null, gives an empty set.
		Set<String> list = new LinkedHashSet<>();
		String entry;
		if(o instanceof List) {
			for(String expr : (List<String>)o) {
				if(!(entry = expr.trim()).isEmpty()) {
					list.add(entry);
				}
			}
		} else if(o instanceof String) {
			String[] exprs = ((String)o).trim().split("\n");
			for(int i = 0; i < exprs.length; i++) {
				if((entry = exprs[i].trim()).length() > 0) {
					list.add(entry);
				}
			}
		}
		return list;
	}

	/**
	 * write surf set data as cfg text
	 */
	public void writeSet(StringBuilder field, SurfSettings holder) {
		// check
		if(holder == null) {
			return;
		}
		// holder.filterStartPage and holder.filter are dereferenced without checks below, so both
		// must be set. The blank lines split the output into groups.
		field.append('#').append(holder.name).append("\r\n");

		writeString(field, "surfSet", holder.profileName);
		write(field, "startUrl", holder.urls);
		writeString(field, "sequence", sequenceOptions[holder.isLinear ? 1 : 0]);
		writeBoolean(field, "wait", holder.isWait);
		writeInt(field, "waitMin", holder.waitMin);
		writeInt(field, "waitMax", holder.waitMax);
		writeOption(field, "log", holder.log, logOptions);
		writeOption(field, "logExclude", holder.logExclude, yesNoOptions);
		writeString(field, "reportName", holder.reportName);
		field.append("\r\n");
		writeOption(field, "link", holder.link, linkOptions);
		writeString(field, "filterStartPage", holder.filterStartPage.getExpression());
		holder.filter.entry.describe(field);
		List rules;
		if((rules = holder.filter.rules) != null) {
			field.append("\r\n");
			rules.forEach(rule -> {((LogFilter)rule).describe(field);});
		}
		writeBoolean(field, "isFilterLog", holder.isFilterLog);
		field.append("\r\n");
		// A cookie with no pattern is written only when it matches code 2, and then as "*.*.*".
		// Other cookies without a pattern, and codes outside 0, 1 and 2, are skipped.
		holder.cookies.forEach((Consumer<CodedEntry>) cookie -> {
			String s;
			if((s = cookie.getPattern()) == null && cookie.matchesCode(2)) {
				s = "*.*.*";
			}
			if(s != null) {
				switch(cookie.code) {
					case 1:
						writeString(field, "cookieWhite", s);
						return;
					case 2:
						writeString(field, "cookieBlack", s);
						return;
					case 0:
						writeString(field, "cookieDisable", s);
						break;
				}
			}
		});
		writeBoolean(field, "isCookieLog", holder.isCookieLog);
		field.append("\r\n");
		writeBoolean(field, "isAddNewAuthentication", holder.isAddNewAuthentication);
		// Each non-empty entry becomes an [authentication ... ] block with space-indented keys and
		// an encrypted password, and empty entries are left out.
		holder.authentications.forEach((Consumer<AuthEntry>) entry -> {
			if(!entry.isEmpty()) {
				field.append("[authentication\r\n");
				writeOption(field, " login", entry.login, authOptions);
				writeString(field, " url", entry.url);
				writeString(field, " user", entry.user);
				writeString(field, " password", encrypt(entry.password));
				field.append("]\r\n");
			}
		});
	}

	//init des cipher with des key
	private Cipher cipher;
	private Key cipherKey;

	/**
	 * encrypt and decrypt call this lazily, after which one Cipher and key are shared. Each call
	 * sets the mode again because the same object serves both directions.
	 */
	private void initCipher(byte[] desKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		cipher = Cipher.getInstance("DES");
		cipherKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey));
	}

	/**
	 * encrypt UTF-8 string to US-ASCII string
	 */
	private String encrypt(String s) {
		if(desKey == null || s == null) {
			return s;
		}
		try {
			if(cipher == null) {
				initCipher(desKey);
			}
			/* Initialisierung verschlüsseln */
			cipher.init(Cipher.ENCRYPT_MODE, cipherKey);
			// The UTF-8 bytes are encrypted, Base64-encoded and returned as ASCII text, and
			// decrypt undoes these steps in reverse order.
			return new String(Base64Codec.encode(cipher.doFinal(s.getBytes("UTF-8"))), "US-ASCII");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Any failure prints the stack trace and yields null.
		return null;
	}

	/**
	 * decrypt to clean password
	 * @param s String
	 */
	private String decrypt(String s) {
		if(desKey == null || s == null) {
			return s;
		}
		try {
			if(cipher == null) {
				initCipher(desKey);
			}
			/* Initialisierung entschlüsseln */
			cipher.init(Cipher.DECRYPT_MODE, cipherKey);
			return new String(cipher.doFinal(Base64Codec.decode(s.getBytes("US-ASCII"))), "UTF-8");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * write the given surf set
	 */
	@Override
	public void writeContent(StringBuilder sb, Object holder) {
		// A target that is not a SurfSettings throws ClassCastException, while a null target
		// writes nothing.
		writeSet(sb, (SurfSettings)holder);
	}

	/**
	 * Settings hold positions in these arrays while files hold the names, so the order must stay
	 * fixed.
	 */
	private static final String[] sequenceOptions = {"iteration", "linear"};
	private static final String[] logOptions = {"standard", "extend"};
	private static final String[] yesNoOptions = {"no", "yes"};
	private static String[] linkOptions = {"question", "yes", "no"};
	private static String[] authOptions = {"yes", "no", "disable"};
}
