package unnamed;

import java.io.File;

/**
 * One request of a report with the cached file it resolves to.
 */
public class ResultEntry extends FileEntry {

	/** The report record; its value is the record's position in the report file. */
	LongValue entry;

	/** The cached copy in the archive the report points to. */
	File cacheFile;

	String text;
	String className;
	String description;
	String contentType;

	public ResultEntry(LongValue entry) {
		super(null, entry.url.spec);
		this.entry = entry;
		this.url = entry.url;
		this.extension = entry.url.extension;
	}
}
