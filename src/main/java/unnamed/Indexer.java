package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The search indexer tool window: the cache archive to index and the order of its domains, the log
 * of a run with its progress bar and totals, the reports of the indexed and the skipped files,
 * About and Exit. Start runs a SearchIndexer, which walks the archive's sites through indexPath and
 * ends with finishIndex. The index lies in the archive's mm3tools/www.de/WebAssistant/search/
 * (format: see QueryBuilder); the proxy's search page reads it.
 */
public final class Indexer extends JFrame {

	/** The open window. */
	static Indexer instance;

	/** The folder, order and window bounds, kept in config/search.meta. */
	final SearchSettings settings = new SearchSettings();
	/** The words found in the run, each with the url.db positions of the pages holding it. */
	final Map<String, List<Integer>> results = new TreeMap<String, List<Integer>>();
	final JProgressBar progressBar = new JProgressBar();
	File indexDir;
	IndexFile urlDb;
	final SortModel sortModel;
	final Comparator<String> ascComparator = String.CASE_INSENSITIVE_ORDER;
	final Comparator<String> descComparator = String.CASE_INSENSITIVE_ORDER.reversed();
	/** The order of the run, as meta.txt names it. */
	String sortKey;
	final String ascSortKey = "ascending";
	final String descSortKey = "descending";
	long indexedSize;
	long skippedSize;
	long indexedCount;
	long skippedCount;
	/** Pages indexed in the current domain. */
	long fileCount;
	final Reports reportTexts = new Reports();
	final JTextPane logArea = new JTextPane();
	/** The log of the runs, also written to report/search.log in the data folder. */
	Writer logWriter;
	JButton startButton;
	/** Shows the report of the skipped files. */
	JButton stopButton;
	JButton aboutButton;
	JButton exitButton;
	JButton browseButton;
	/** Shows the report of the indexed files. */
	private final JButton reportButton;
	private final JTextField directoryField;
	private final CacheTracker cache = new CacheTracker();
	private final TextExtractor extractor = new TextExtractor();

	/**
	 * Opens the window with the settings of the last session.
	 *
	 * @param args the command line (the tool takes no options of its own)
	 */
	Indexer(final Arguments args) {
		super(labelFor(LocalizedLabels.searchItem, LocalizedLabels.indexing));
		instance = this;
		new SearchMetaWriter().load(SearchMetaWriter.kind, "search.meta", "MM3-WebAssistant Search ", 1, this.settings);
		this.setIconImages(AppIcons.iconImages);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new ExitWindowListener(this));
		try {
			final File log = new File(Config2.instance.reportDir, "report/search.log");
			log.getParentFile().mkdirs();
			this.logWriter = new OutputStreamWriter(new FileOutputStream(log), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LittleEndianWriter.logError("search.log", e);
		}

		this.directoryField = new JTextField(this.settings.directory != null ? this.settings.directory.toString() : "", 30);
		this.browseButton = new JButton(Messages.get(730));
		this.browseButton.addActionListener(e -> this.chooseDirectory());
		this.sortModel = new SortModel(new String[] {Messages.get(343), Messages.get(344)});
		this.sortModel.setSelectedItem(this.sortModel.getElementAt(this.settings.order == 1 ? 1 : 0));
		this.startButton = new JButton(Messages.get(291));
		this.startButton.addActionListener(new StartIndexListener(this));
		this.reportButton = new JButton(Messages.get(346));
		this.reportButton.addActionListener(new ShowPrimaryReportListener(this));
		this.stopButton = new JButton(Messages.get(347));
		this.stopButton.addActionListener(new ShowSecondaryReportListener(this));
		this.aboutButton = new JButton(Messages.get(345));
		this.aboutButton.addActionListener(new ShowAboutListener());
		this.exitButton = new JButton(Messages.get(1045));
		this.exitButton.addActionListener(e -> this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));
		this.logArea.setEditable(false);
		this.progressBar.setStringPainted(true);
		this.progressBar.setString("");

		final CellConstraints cc = new CellConstraints();
		final JPanel top = new JPanel(new FormLayout("3dlu, r:p, 3dlu, f:p:g, 3dlu, p, 3dlu", "3dlu, p, 3dlu, p, 3dlu"));
		top.add(new JLabel(Messages.get(263)), cc.xy(2, 2));
		top.add(this.directoryField, cc.xy(4, 2));
		top.add(this.browseButton, cc.xy(6, 2));
		top.add(new JLabel(Messages.get(286)), cc.xy(2, 4));
		top.add(new JComboBox<String>(this.sortModel), cc.xy(4, 4, "l,c"));
		final JPanel bottom = new JPanel(new FormLayout("3dlu, p, 3dlu, p, 3dlu, p, f:p:g, p, 3dlu, p, 3dlu", "3dlu, p, 3dlu, p, 3dlu"));
		bottom.add(this.progressBar, cc.xyw(2, 2, 9));
		bottom.add(this.startButton, cc.xy(2, 4));
		bottom.add(this.reportButton, cc.xy(4, 4));
		bottom.add(this.stopButton, cc.xy(6, 4));
		bottom.add(this.aboutButton, cc.xy(8, 4));
		bottom.add(this.exitButton, cc.xy(10, 4));
		final JScrollPane scroll = new JScrollPane(this.logArea);
		scroll.getViewport().setBackground(Color.WHITE);
		this.getContentPane().add(top, BorderLayout.NORTH);
		this.getContentPane().add(scroll, BorderLayout.CENTER);
		this.getContentPane().add(bottom, BorderLayout.SOUTH);
		this.getRootPane().setDefaultButton(this.startButton);
		if (this.settings.type != null) {
			this.setBounds(this.settings.type);
		} else {
			this.setBounds(20, 20, 700, 500);
		}
		this.setVisible(true);
	}

	private void chooseDirectory() {
		final JFileChooser chooser = new JFileChooser(this.directoryField.getText().trim());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			this.directoryField.setText(chooser.getSelectedFile().toString());
		}
	}

	/** The two texts in the current language, joined. */
	static String labelFor(final String[] first, final String[] second) {
		final int lang = Config2.instance.languageIndex;
		return first[lang] + " - " + second[lang];
	}

	static IndexFile openIndex(final File dir, final String name) throws IOException {
		return new IndexFile(new File(dir, name));
	}

	static String formatCount(final long count) {
		return NumberFormat.getIntegerInstance().format(count);
	}

	static String formatSize(final long size) {
		return " (" + NumberFormat.getIntegerInstance().format(size) + " Byte)";
	}

	/**
	 * Appends text to the log in a style: 0 heading, 1 progress, 2 text, 3 error.
	 */
	final void log(final int style, final String text) {
		final SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontSize(attributes, style == 0 ? 15 : 12);
		StyleConstants.setForeground(attributes, style == 0 ? Color.BLUE : style == 1 ? new Color(31, 181, 59) : style == 3 ? Color.RED : Color.BLACK);
		final Document document = this.logArea.getDocument();
		try {
			document.insertString(document.getLength(), text, attributes);
			this.logArea.setCaretPosition(document.getLength());
		} catch (Exception e) {
			// the log area stays as it is
		}
		if (this.logWriter != null) {
			try {
				this.logWriter.write(text);
				this.logWriter.flush();
			} catch (IOException e) {
				this.logWriter = null;
			}
		}
	}

	final void logError(final String text, final Throwable t) {
		log(3, text + ": " + LittleEndianWriter.describe(t) + '\n');
	}

	final void clearLog() {
		this.logArea.setText("");
	}

	/** Clears the progress shown. */
	final void clearResults() {
		this.progressBar.setValue(0);
		this.progressBar.setString("");
	}

	/** Enables or disables the controls (disabled while a run goes on). */
	final void setBusy(final boolean enabled) {
		SwingUtilities.invokeLater(new SetControlsEnabledTask(this, enabled));
		SwingUtilities.invokeLater(() -> this.reportButton.setEnabled(enabled));
	}

	/** Shows the wait cursor while the totals are written. */
	final void setPaused(final boolean paused) {
		this.setCursor(Cursor.getPredefinedCursor(paused ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Takes the folder, the order and the window bounds into the settings, and drops the reports of
	 * the last run.
	 */
	final void resetState() {
		final String dir = this.directoryField.getText().trim();
		this.settings.directory = dir.isEmpty() ? null : new File(dir);
		this.settings.order = this.sortModel.order;
		if (this.settings.type == null) {
			this.settings.type = new FrameRect();
		}
		this.settings.type.update(this.getBounds());
		this.reportTexts.clear();
	}

	/**
	 * Removes the files of an earlier index.
	 *
	 * @return false when the index folder can't be written
	 */
	final boolean prepareDirectory() {
		for (final String name : new String[] {"url.db", "domain.index", "domain.db", "word.index", "word.db", "table.db", "meta.txt"}) {
			final File file = new File(this.indexDir, name);
			if (file.exists() && !file.delete()) {
				return false;
			}
		}
		return this.indexDir.isDirectory() && this.indexDir.canWrite();
	}

	/**
	 * Indexes the pages of a site below dir, first the files, then the folders. In the program's
	 * own site (isSiteRoot) the folders search, history and mirror of /WebAssistant/ hold its own
	 * data and are left out.
	 *
	 * @param url the site, e.g. "http://www.example.com"
	 * @param path the path of dir in the site, with a slash at both ends
	 */
	final void indexPath(final boolean isSiteRoot, final String url, final String path, final File dir) throws IOException {
		final String[] names = dir.list();
		if (names == null) {
			return;
		}
		Arrays.sort(names, this.sortModel.order == 0 ? this.ascComparator : this.descComparator);
		for (int i = names.length; i-- > 0;) {
			final File file = new File(dir, names[i]);
			if (file.isFile()) {
				indexFile(url + path + (FetchRequest.INDEX_NAME.equals(names[i]) ? "" : names[i]), file);
			}
		}
		for (int i = names.length; i-- > 0;) {
			final File sub = new File(dir, names[i]);
			if (sub.isDirectory() && !(isSiteRoot && ("search".equals(names[i]) || "history".equals(names[i]) || "mirror".equals(names[i])))) {
				final String subPath = path + names[i] + '/';
				indexPath(isSiteRoot && "/WebAssistant/".equals(subPath), url, subPath, sub);
			}
		}
	}

	/**
	 * Indexes one cached file: a web page goes into url.db with its words, any other file is
	 * skipped. Both are listed in their report.
	 */
	private void indexFile(final String stored, final File file) throws IOException {
		String address = decode(stored);
		try {
			final HttpResponse response = this.cache.lookup(file, "close");
			final HttpRequest request = this.cache.lastRequest();
			if (request != null && request.url != null) {
				address = request.url.spec;
			}
			if (response.statusCode == 200 && "text/html".equals(response.contentType)) {
				this.extractor.parse(this.cache.currentBody());
				final String body = this.extractor.getBodyText();
				final Set<String> words = new LinkedHashSet<String>();
				for (final String part : new String[] {this.extractor.titleText, this.extractor.keywords, body}) {
					for (final String word : part == null ? new String[0] : part.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
						if (!word.isEmpty()) {
							words.add(word);
						}
					}
				}
				final int position = (int) this.urlDb.file.getFilePointer();
				this.urlDb.writeString(address);
				for (final String word : words) {
					this.results.computeIfAbsent(word, k -> new ArrayList<Integer>()).add(position);
				}
				this.fileCount++;
				this.indexedSize += file.length();
				this.reportTexts.add(this.reportTexts.primaryKey, address);
				return;
			}
		} catch (IOException e) {
			// an unreadable file counts as skipped
		} finally {
			this.cache.release();
		}
		this.skippedCount++;
		this.skippedSize += file.length();
		this.reportTexts.add(this.reportTexts.secondaryKey, address);
	}

	/** Turns the %-escapes of an archive file name back into characters ("%3f" into "?"). */
	private static String decode(final String name) {
		final StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			final int value = c == '%' && i + 2 < name.length() ? hex(name, i + 1) : -1;
			if (value >= 0) {
				sb.append((char) value);
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static int hex(final String s, final int at) {
		final int high = Character.digit(s.charAt(at), 16);
		final int low = Character.digit(s.charAt(at + 1), 16);
		return high < 0 || low < 0 ? -1 : high * 16 + low;
	}

	/**
	 * Writes the word files (word.index, word.db, table.db) from the words found, and the facts of
	 * the run for meta.txt.
	 */
	final void finishIndex() throws IOException {
		try (OutputStream index = open("word.index"); OutputStream words = open("word.db"); OutputStream table = open("table.db")) {
			int wordPos = 0;
			int tablePos = 0;
			for (final Map.Entry<String, List<Integer>> entry : this.results.entrySet()) {
				writeInt(index, wordPos);
				final byte[] word = entry.getKey().getBytes(StandardCharsets.UTF_8);
				words.write(word);
				words.write(0);
				writeInt(words, tablePos);
				wordPos += word.length + 5;
				final List<Integer> pages = entry.getValue();
				writeInt(table, pages.size());
				for (final int page : pages) {
					writeInt(table, page);
				}
				tablePos += 4 + 4 * pages.size();
			}
		}
		final Map<String, Object> meta = this.reportTexts.metaData;
		meta.put("archiv", this.settings.directory);
		meta.put("order", this.sortKey);
		meta.put("files", this.indexedCount);
		meta.put("skipped", this.skippedCount);
		meta.put("words", this.results.size());
		meta.put("date", new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.ENGLISH).format(new Date()));
	}

	private OutputStream open(final String name) throws IOException {
		return new BufferedOutputStream(new FileOutputStream(new File(this.indexDir, name)));
	}

	private static void writeInt(final OutputStream out, final int value) throws IOException {
		final byte[] bytes = new byte[4];
		LittleEndianWriter.writeInt(value, bytes, 0);
		out.write(bytes);
	}

	/**
	 * The order chooser; order is the index of the chosen item (0 ascending, 1 descending).
	 */
	static final class SortModel extends DefaultComboBoxModel<String> {
		int order;

		SortModel(final String[] items) {
			super(items);
		}

		@Override
		public final void setSelectedItem(final Object item) {
			super.setSelectedItem(item);
			this.order = Math.max(0, getIndexOf(item));
		}
	}

	/**
	 * The reports of a run, one line per file: the indexed files (primaryKey) and the skipped ones
	 * (secondaryKey); and the facts for meta.txt.
	 */
	static final class Reports {
		final String primaryKey = "indexed";
		final String secondaryKey = "skipped";
		final Map<String, Object> metaData = new LinkedHashMap<String, Object>();
		private final Map<String, StringBuilder> texts = new LinkedHashMap<String, StringBuilder>();

		final synchronized String textFor(final String key) {
			final StringBuilder text = this.texts.get(key);
			return text == null ? "" : text.toString();
		}

		final synchronized void add(final String key, final String line) {
			this.texts.computeIfAbsent(key, k -> new StringBuilder(1000)).append('\n').append(line);
		}

		final synchronized void clear() {
			this.texts.clear();
			this.metaData.clear();
		}
	}
}
