package unnamed;

import java.io.File;

/**
 * Pairs a file with a name; the listing and report entries extend it with what the result
 * processor fills in.
 * Equality, hashing and ordering use the name only.
 */
public class FileEntry implements Comparable {
	FileEntry(File file, String name) {
		this.file = file;
		this.name = name;
	}

	public final int hashCode() {
		return name.hashCode();
	}

	public final boolean equals(Object b) {
		return name.equals(((FileEntry)b).name);
	}

	public final String toString() {
		return name;
	}
	
	/**
	 * Ordering follows the name's String order, matching equals and hashCode, which also use only
	 * the name.
	 */
	public final int compareTo(Object b) {
		return name.compareTo(((FileEntry)b).name);
	}

	File	file;
	String	name;
	/** URL of the cached request, when known. */
	Url	url;
	/** Content kind: 0 HTML, 1 PDF, 2 text, 3 image, 4 archive, -1 other, 302 redirect. */
	int	kind = -1;
	String	extension;
	String	excerpt;
	String	keywords;
	String	title;
	String	redirect;
}
