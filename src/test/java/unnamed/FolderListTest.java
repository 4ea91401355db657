package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The Cache-Archive folder lists of the surf-set editor. */
class FolderListTest {

	/** A window that counts the change checks. */
	private static final class Window extends AppContext {
		int checks;

		Window() {
			super(null, null, "");
		}

		@Override
		protected boolean isChanged(final AppConfig[] composites) {
			this.checks++;
			return false;
		}

		@Override
		protected void apply(final AppConfig[] composites) {
		}
	}

	@Test
	void oneFolderStaysPrimary() {
		final List rows = new ArrayList();
		rows.add(new TableRow(true, new File("/a/")));
		final Window window = new Window();
		final FileTableModel model = new FileTableModel(rows, window);
		model.setValueAt(new TableRow(false, new File("/b/")), -1, 0);
		model.setValueAt(Boolean.TRUE, 1, 0);
		assertFalse(((TableRow) model.getRow(0)).selected);
		assertTrue(((TableRow) model.getRow(1)).selected);
		// unchecking the primary folder keeps it primary
		model.setValueAt(Boolean.FALSE, 1, 0);
		assertTrue(((TableRow) model.getRow(1)).selected);
		assertEquals(3, window.checks, "each change is checked");
		window.dispose();
	}

	@Test
	void knownFoldersStaySortedAndUnique() {
		final FileListModel model = new FileListModel(new ArrayList(), new FileEntryComparator());
		assertEquals(0, model.addEntry(new FileListEntry(new File("/m/"), false)));
		assertEquals(0, model.addEntry(new FileListEntry(new File("/c/"), false)));
		assertEquals(2, model.addEntry(new FileListEntry(new File("/x/"), true)));
		assertEquals(-1, model.addEntry(new FileListEntry(new File("/m/"), false)));
		assertEquals(3, model.getSize());
	}
}
