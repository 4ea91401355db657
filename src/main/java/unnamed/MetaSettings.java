/*
 * Holds the location, entry name and header of a meta file and maps the window layout and view
 * options of a ReportSettings object to and from key lines. load copies only the keys present in
 * the source, so missing keys keep the object's current values. writeContent writes every field
 * under the same key names, so a written file reads back into the same fields.
 */
package unnamed;

import java.io.File;

/**
 * application meta
 */
public final class MetaSettings extends AbstractFilter {

	/**meta file in the report directory*/
	public File metaFile;
	/**file name of the meta entry, application name with ".meta"*/
	public String metaFileName;
	/**header line of the meta file*/
	public String metaHeader;

	/**
	 * The file name is resolved against the report directory. With appName "Tool" the header ends
	 * in "Tool-Meta " and the entry name is "Tool.meta".
	 */
	public MetaSettings(String fileName, String appName) {
		metaFile = new File(Config2.instance.reportDir, fileName);
		metaHeader = new StringBuilder(40).append("MM3-WebAssistant ").append(appName).append("-Meta ").toString();
		metaFileName = new StringBuilder(20).append(appName).append(".meta").toString();
	}

	/**gui-application*/
	/**
	 * save view properties to the meta file
	 */
	public final void save(ReportSettings p_M3TP) {
		saveFile(metaFile, metaFileName, metaHeader, 1, p_M3TP);
	}

	/**
	 * read view properties from the meta data
	 */
	@Override
	public final void load(ConfigListener source, Object target) {
		ReportSettings p_M3TP = (ReportSettings)target;
		ConfigListener ini = source;
		// A null target makes load do nothing.
		if(p_M3TP != null) {
			// Hauptfenster
			if(ini.has("frame")) {
				// The stored text goes to Bounds together with four numbers that differ for each
				// window.
				p_M3TP.frame = new Bounds(ini.getString("frame", null), 10, 10, 850, 490);
			}
			// Surftabelle
			if(ini.has("splitSet")) {
				p_M3TP.splitSet = ini.getInt("splitSet", 60);
			}
			// Berichtfenster
			if(ini.has("frameReport")) {
				p_M3TP.frameReport = new Bounds(ini.getString("frameReport", null), 20, 20, 800, 600);
			}
			if(ini.has("reportAutoScroll")) {
				p_M3TP.reportAutoScroll = ini.getBoolean("reportAutoScroll", true);
			}
			if(ini.has("frameQuestion")) {
				p_M3TP.frameQuestion = new Bounds(ini.getString("frameQuestion", null), 30, 30, 800, 600);
			}
			if(ini.has("splitTree")) {
				p_M3TP.splitTree = ini.getInt("splitTree", 300);
			}
			if(ini.has("splitFilter")) {
				p_M3TP.splitFilter = ini.getInt("splitFilter", 200);
			}
			if(ini.has("select")) {
				p_M3TP.select = ini.getString("select", "default");
			}
			if(ini.has("viewUrls")) {
				// viewUrls and filter are stored as option names, and parseOption turns a name
				// back into its position in the option array, falling back to 1 and 0.
				p_M3TP.viewUrls = parseOption(ini.getString("viewUrls", null), viewUrlsOptions, 1);
			}
			if(ini.has("filter")) {
				p_M3TP.filter = parseOption(ini.getString("filter", null), filterOptions, 0);
			}
			if(ini.has("isSubDir")) {
				p_M3TP.isSubDir = ini.getBoolean("isSubDir", false);
			}
			if(ini.has("masterPassword")) {
				p_M3TP.masterPassword = ini.getString("masterPassword", null);
			}
		}
	}

	/**
	 * create key-value-pairs in cfg text
	 */
	@Override
	protected final void writeContent(StringBuilder c, Object target) {
		ReportSettings p_M3TP = (ReportSettings)target;
		StringBuilder field = c;
		// A null target writes nothing. The key order here differs from load, which causes no
		// trouble because load looks each key up by name.
		if(p_M3TP != null) {
			writeBounds(field, "frame", p_M3TP.frame);
			writeInt(field, "splitSet", p_M3TP.splitSet);
			writeBounds(field, "frameReport", p_M3TP.frameReport);
			writeBoolean(field, "reportAutoScroll", p_M3TP.reportAutoScroll);
			writeBounds(field, "frameQuestion", p_M3TP.frameQuestion);
			writeInt(field, "splitTree", p_M3TP.splitTree);
			writeInt(field, "splitFilter", p_M3TP.splitFilter);
			writeString(field, "select", p_M3TP.select);
			writeOption(field, "filter", p_M3TP.filter, filterOptions);
			writeOption(field, "viewUrls", p_M3TP.viewUrls, viewUrlsOptions);
			writeBoolean(field, "isSubDir", p_M3TP.isSubDir);
			writeString(field, "masterPassword", p_M3TP.masterPassword);
		}
	}

	/**
	 * Files hold these names while the settings hold their positions, so reordering or inserting
	 * names changes what existing files mean.
	 */
	private static String[] filterOptions = {
		"noFilter", "hasFilter", "block", "all"
	};
	private static String[] viewUrlsOptions = {
		"tree", "list"
	};
}
