package unnamed;

/**
 * The text of an archived URL as ResultProcessor.fetchArchive reads it.
 */
public final class FileResult extends FileEntry {

	public FileResult() {
		super(null, null);
	}
}
