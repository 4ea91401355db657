package unnamed;

import java.io.File;

/**
 * Pairs a file with a name.
 * Equality, hashing and ordering use the name only.
 */
public final class FileEntry implements Comparable {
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
}
