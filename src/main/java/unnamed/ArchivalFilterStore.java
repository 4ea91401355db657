/*
 * Keeps filter entries as coded entries in archive files under the report directory's archival
 * folder, one file per id. load turns the filterWhite, filterBlack, url and filterDisable (or
 * filterDel) lists into valid CodedEntry objects tagged 1, 2, 2 and 0. writeContent turns those
 * tags back into filterWhite, filterBlack and filterDisable lines. saveArchive reads the current
 * file, saves the new entries and hands both contents to archive.
 */
package unnamed;

import java.io.File;
import java.util.List;

/**
 * archival store for filter collections
 */
public final class ArchivalFilterStore extends AbstractFilter implements Loadable {

	/**directory of the archived filter files*/
	public static final File archivalDir = new File(Config2.instance.reportDir, "config/filter/archival/");

	/**
	 * save filter tiles, passing the previous and the new file content on
	 */
	public final void saveArchive(String fnId, List tiles) {
		// For fnId "a1" the file name is "a1.filter".
		String fn = new StringBuilder(20).append(fnId).append(".filter").toString();
		// This read must come before saveFile writes the same file, or the earlier content would
		// not reach archive.
		byte[] existBuffer = readFile(archivalDir, fn);
		byte[] newBuffer = saveFile(archivalDir, fn, "MM3-WebAssistant Filter-Archival ", 2, tiles);
		archive(archivalDir, fnId, newBuffer, existBuffer);
	}

	@Override
	public final void load(ConfigListener source, Object target) {
		List tiles = (List)target;
		if(tiles != null) {
			XmlSource ini = (XmlSource)source;
			List entries;
			if((entries = ini.getList("filterWhite")) != null) {
				for(String s : (List<String>)entries) {
					CodedEntry filter;
					if((filter = new CodedEntry(s)).isValid()) {
						filter.code = 1;
						tiles.add(filter);
					}
				}
			}
			if((entries = ini.getList("filterBlack")) != null) {
				for(String s : (List<String>)entries) {
					CodedEntry filter;
					if((filter = new CodedEntry(s)).isValid()) {
						filter.code = 2;
						tiles.add(filter);
					}
				}
			}
			// Plain url entries load as black entries (code 2), so a later write puts them under
			// filterBlack.
			if((entries = ini.getList("url")) != null) {
				for(String s : (List<String>)entries) {
					CodedEntry filter;
					if((filter = new CodedEntry(s)).isValid()) {
						filter.code = 2;
						tiles.add(filter);
					}
				}
			}
			// filterDel is read only when filterDisable is missing, and either way the entries are
			// written back as filterDisable.
			if((entries = ini.getList("filterDisable")) == null) {
				entries = ini.getList("filterDel");
			}
			if(entries != null) {
				for(String s : (List<String>)entries) {
					CodedEntry filter;
					if((filter = new CodedEntry(s)).isValid()) {
						filter.code = 0;
						tiles.add(filter);
					}
				}
			}
		}
	}

	@Override
	protected final void writeContent(StringBuilder sb, Object target) {
		List tiles = (List)target;
		if(tiles != null) {
			// Entries with a null pattern or with a code other than 0, 1 or 2 are not written.
			tiles.forEach(filter -> {
				String s;
				if((s = ((CodedEntry)filter).getPattern()) != null) {
					switch(((CodedEntry)filter).code) {
						case 1:
							writeString(sb, "filterWhite", s);
							return;
						case 2:
							writeString(sb, "filterBlack", s);
							return;
						case 0:
							writeString(sb, "filterDisable", s);
							break;
					}
				}
			});
		}
	}
}
