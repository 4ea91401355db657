package unnamed;

import java.io.File;

/**
 * A Cache-Archive folder in the list of known folders; selected when a surf set uses it.
 */
public final class FileListEntry {
	public final File file;
	public boolean selected;

	public FileListEntry(final File file, final boolean selected) {
		this.file = file;
		this.selected = selected;
	}

	@Override
	public final String toString() {
		return this.file.toString();
	}
}
