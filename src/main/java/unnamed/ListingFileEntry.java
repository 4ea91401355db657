package unnamed;

import java.io.File;

/**
 * A file of the directory listing with its sort key, type rank and category.
 */
public final class ListingFileEntry extends FileEntry {

	/** Sort key of the name order. */
	String key;

	/** Type rank of the type order: 0 HTML, 1 text, then by category up to 14. */
	int rank;

	/** Category by extension: 1 htm, 2 image, 3 program, ... 13 redirect, 0 none. */
	int category;

	ListingFileEntry(File file, String name) {
		super(file, name);
		this.key = name;
	}

	/**
	 * A file found below the listed folder; the relative folder path is part of its name.
	 */
	ListingFileEntry(File file, String prefix, String name) {
		this(file, prefix + name);
	}
}
