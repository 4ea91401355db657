package unnamed;

import java.io.File;

/**
 * A Cache-Archive folder of the surf set; selected for the primary folder, which receives new
 * pages.
 */
public final class TableRow {
	public boolean selected;
	public final File file;

	public TableRow(final boolean selected, final File file) {
		this.selected = selected;
		this.file = file;
	}
}
