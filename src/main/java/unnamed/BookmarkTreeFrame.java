/*
 * Shows the collected download items of one SiteDownloader in a window, either as a host and
 * directory tree beside a table of the chosen directory's items, or as one flat table of all
 * items, with two cards to switch between them. The constructor counts items by kind and lowers
 * the saved level until it names a kind that has items. It then calls buildTree, which splits each
 * request path into nodes and fills the flat list model, and updateCounts, which sorts each item
 * against the filter's black and white rules. Selecting a tree node calls showPath to fill the
 * side table, and refresh reruns the sorting and repaints. Closing runs saveAndClose, which writes
 * view choices back into the profile settings and wakes any thread waiting on the downloader's
 * monitor.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/*
 * The frame for viewing the collected items in tree and list form.
 */
public final class BookmarkTreeFrame extends JFrame implements AppWindow {
	/**
	 * Starts at -1 and is set back to -1 when the window's close button is used.
	 */
	int selectedIndex;
	private SiteDownloader item;
	/**
	 * Profile settings: the filter level, flat mode and starting card are read here, and
	 * saveAndClose writes them back.
	 */
	ReportSettings settings;
	
	Config2 viewMode;
	FileNode rootNode;
	JTree tree;
	JSplitPane treeSplit, mainSplit;
	DefaultTreeModel treeModel;
	/**
	 * Holds only the items of the selected tree node; showPath clears and refills it.
	 */
	private BaseTableModel tableModel;
	private JTable table;
	DetailPane detailPane;
	ChoiceModel levelModel;
	private JCheckBox flatModeBox;
	/**
	 * Holds every item within the current level; buildTree clears it and resetRows refills it.
	 */
	private BaseTableModel listTableModel;
	private JTable listTable;
	private JLabel pathLabel;
	/**
	 * Renderer used by both columns of the tree-side table; showPath sets its prefixLength to the
	 * length of the path shown in pathLabel.
	 */
	private PathRenderer cellRenderer;
	
	public BookmarkTreeFrame(SiteDownloader siteItem, LogFilter filter, Collection<FetchTask> allBookmarks) {
		super(Messages.get(137));
		this.selectedIndex = -1;
		this.viewMode = Config2.instance;
		this.item = siteItem;
		this.settings = siteItem.app.profile;
		String url = siteItem.referer;
		String title = siteItem.resultSet.getTitle();
		
		setIconImages(AppIcons.iconImages);
		addWindowListener(new WindowCloseListener(this));
		
		detailPane = new DetailPane(this);
		detailPane.setFilter(filter);
		
		// create top info area
		ComponentFactory factory = ComponentFactory.instance;
		JTextPane infoPane = ComponentFactory.createTextPane();
		infoPane.addHyperlinkListener(new LinkListener());
		StringBuilder builder = new StringBuilder(500).append("<html><head><style type='text/css'><!--\n" +
				"a {text-decoration:none;}\n\n" +
				"--></style></head><body>");
		// The title line is added only for a non-empty title, while the URL line is always added.
		if(!"".equals(title))
			builder.append(Messages.get(135)).append(title).append("<br>\n");
		builder.append("URL: <a href='").append(url).append("'>").append(url).append("</a>");
		builder.append("<br><br>").append(Messages.get(136));
		infoPane.setText(builder.toString());
		infoPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 0));

		// create bookmark tree
		tableModel = new BookmarkTableModel();
		cellRenderer = new PathRenderer();
		table = createTable(tableModel, cellRenderer);
		pathLabel = new JLabel("");
		pathLabel.setOpaque(true);
		pathLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		pathLabel.setBackground(table.getSelectionBackground());
		
		// Kind 0 counts as a page, kind 1 as media, and kinds 2 and 3 as attachments; any other
		// kind is not counted.
		int pagesCount = 0, mediaCount = 0, attachCount = 0;
		for(FetchTask downItem : allBookmarks) {
			switch(downItem.kind) {
			case 0: pagesCount++; break;
			case 1: mediaCount++; break;
			case 2: case 3: attachCount++; break;
			}
		}
		
		// decide which items to select
		int level = settings.filter;
		// Steps the saved level down when no items of that kind exist. For example, saved level 3
		// with no attachments and no media becomes 1 and then 0.
		if(level >= 2 && attachCount == 0)
			level = 1; // no attachments
		if(level == 1 && mediaCount == 0)
			level = 0; // no media
		// Must exist before buildTree runs, because buildTree clears it and resetRows adds rows to
		// it.
		listTableModel = new BookmarkTableModel();
		buildTree(allBookmarks, level);
		
		treeModel = new DefaultTreeModel(rootNode);
		tree = new JTree(treeModel);
		
		// level choices with their item counts
		List<ChoiceOption> spec = new ArrayList<ChoiceOption>(3);
		spec.add(new TextChoiceOption(0, Messages.get(128, Integer.toString(pagesCount))));
		if(mediaCount > 0)
			spec.add(new TextChoiceOption(1, Messages.get(127, Integer.toString(mediaCount+pagesCount))));
		if(attachCount > 0)
			spec.add(new TextChoiceOption(3, Messages.get(126, Integer.toString(attachCount+mediaCount+pagesCount))));
		ChoiceOption[] levels = new ChoiceOption[spec.size()];
		spec.toArray(levels);
		
		// create top toolbar items
		levelModel = new ChoiceModel(level, levels);
		FilterChangeListener listener = new FilterChangeListener(this, allBookmarks);
		JButton btnTreeMode = new JButton(AppIcons.get(61));
		btnTreeMode.setToolTipText(Messages.get(130));
		btnTreeMode.setOpaque(false);
		JButton btnListMode = new JButton(AppIcons.get(62));
		btnListMode.setToolTipText(Messages.get(129));
		btnListMode.setOpaque(false);
		// selBox and levelBox share levelModel, so a level picked in one view also shows in the
		// other, and both send events to the same listener.
		JComboBox selBox = new JComboBox(levelModel);
		selBox.setOpaque(false);
		selBox.addActionListener(listener);
		JComboBox levelBox = new JComboBox(levelModel);
		levelBox.setOpaque(false);
		levelBox.addActionListener(listener);
		// The starting state comes from settings.isSubDir. When the box is checked, showPath lists
		// the items of the whole subtree instead of only those of the node.
		flatModeBox = new JCheckBox(Messages.get(125), settings.isSubDir);
		flatModeBox.setToolTipText(Messages.get(124));
		flatModeBox.setOpaque(false);
		flatModeBox.addActionListener(new FlatModeListener(this));
		
		// configure tree UI
		tree.setRootVisible(false);
		TreeSelectionModel treeSelModel = tree.getSelectionModel();
		treeSelModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		treeSelModel.addTreeSelectionListener(new SelectionListener(this));
		tree.setCellRenderer(new BookmarkTreeRenderer());
		tree.setBorder(BorderFactory.createEmptyBorder());
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setScrollsOnExpand(true);
		tree.setExpandsSelectedPaths(true);
		tree.addTreeExpansionListener(new ExpansionListener(this));
		
		// create list table
		listTable = createTable(listTableModel, new PathRenderer());
		
		// create tree-mode components
		JScrollPane treeScroller = new JScrollPane(tree);
		treeScroller.getViewport().setBackground(Color.WHITE);
		treeScroller.setOpaque(false);
		JScrollPane listScroller = new JScrollPane(table);
		listScroller.getViewport().setBackground(Color.WHITE);
		listScroller.setOpaque(false);
		Dimension zeroDim = new Dimension(0, 0);
		// Tree on the left and the selected node's items on the right; a resize weight of 0.5
		// shares extra width equally.
		treeSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, treeScroller, listScroller);
		treeSplit.setBorder(BorderFactory.createEmptyBorder());
		treeSplit.setOpaque(false);
		treeSplit.setDividerSize(3);
		treeSplit.setResizeWeight(0.5);
		treeSplit.setDividerLocation(0.5);
		
		// tree toolbar
		CellConstraints cc = new CellConstraints();
		FormLayout layout = new FormLayout("3dlu,p, p, 10dlu, p, 5dlu, p, f:p:g", "p, 1dlu");
		JPanel treeToolbar = new JPanel(layout);
		treeToolbar.setOpaque(false);
		treeToolbar.add(new JLabel(Messages.get(131)), cc.xy(2,1));
		treeToolbar.add(btnTreeMode, cc.xy(3,1));
		treeToolbar.add(selBox, cc.xy(5,1));
		treeToolbar.add(flatModeBox, cc.xy(7,1));
		
		// build tree-mode panel
		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.setOpaque(false);
		treePanel.add(pathLabel, BorderLayout.NORTH);
		treePanel.add(treeSplit, BorderLayout.CENTER);
		treePanel.add(treeToolbar, BorderLayout.SOUTH);
		
		// create components for list-mode
		JScrollPane listTablePane = new JScrollPane(listTable);
		listTablePane.getViewport().setBackground(Color.WHITE);
		
		// create list-mode config toolbar
		layout = new FormLayout("3dlu,p, p, 10dlu, p, f:p:g", "f:p:g, p, 1dlu");
		JPanel listToolbar = new JPanel(layout);
		listToolbar.setOpaque(false);
		listToolbar.add(listTablePane, cc.xyw(1,1,6));
		listToolbar.add(new JLabel(Messages.get(131)), cc.xy(2,2));
		listToolbar.add(btnListMode, cc.xy(3,2));
		listToolbar.add(levelBox, cc.xy(5,2));
		
		// build the card switcher panels
		JPanel switchPanel = new JPanel(new CardLayout());
		switchPanel.setOpaque(false);
		switchPanel.add(treePanel, "tree");
		switchPanel.add(listToolbar, "list");
		((CardLayout)switchPanel.getLayout()).show(switchPanel, settings.viewUrls == 0 ? "tree" : "list");
		btnTreeMode.addActionListener(new TreeModeListener(this, switchPanel));
		btnListMode.addActionListener(new ListModeListener(this, switchPanel));
		
		// configure and set popup menus
		final Action copyAction = new CopyTextAction(this, Messages.get(120));
		// The tree menu has two view entries per group, while each table menu has three.
		JPopupMenu popupPanel = new JPopupMenu();
		JLabel hlabel = new JLabel(Messages.get(118));
		hlabel.setOpaque(false);
		popupPanel.add(hlabel);
		popupPanel.add(new TreeViewItem(this, 123, 1, 0));
		popupPanel.add(new TreeViewItem(this, 122, 1, 1));
		JLabel label = new JLabel(Messages.get(117));
		label.setOpaque(true);
		popupPanel.add(label);
		popupPanel.add(new TreeViewItem(this, 123, 2, 0));
		popupPanel.add(new TreeViewItem(this, 122, 2, 1));
		popupPanel.add(new JSeparator());
		popupPanel.add(copyAction);
		
		tree.addMouseListener(new PopupMouseListener(this, popupPanel));
		
		final Action openAction = new OpenItemAction(this, Messages.get(120));
		JPopupMenu listPopupPanel = new JPopupMenu();
		hlabel = new JLabel(Messages.get(118));
		hlabel.setOpaque(false);
		listPopupPanel.add(hlabel);
		listPopupPanel.add(new TableViewItem(this, 123, 1, 0));
		listPopupPanel.add(new TableViewItem(this, 122, 1, 1));
		listPopupPanel.add(new TableViewItem(this, 121, 1, 2));
		label = new JLabel(Messages.get(117));
		label.setOpaque(true);
		listPopupPanel.add(label);
		listPopupPanel.add(new TableViewItem(this, 123, 2, 0));
		listPopupPanel.add(new TableViewItem(this, 122, 2, 1));
		listPopupPanel.add(new TableViewItem(this, 121, 2, 2));
		listPopupPanel.add(new JSeparator());
		// JPopupMenu.add(Action) wraps the action in a new JMenuItem for each menu, so one
		// openAction serves both table menus; OpenItemAction walks from that item up to the table
		// that opened the menu.
		listPopupPanel.add(openAction);
		
		table.addMouseListener(new TablePopupListener(listPopupPanel));
		
		// A separate menu with its own items, because a Swing component can sit in only one
		// container at a time.
		JPopupMenu listTablePopupPanel = new JPopupMenu();
		hlabel = new JLabel(Messages.get(118));
		hlabel.setOpaque(false);
		listTablePopupPanel.add(hlabel);
		listTablePopupPanel.add(new TableViewItem(this, 123, 1, 0));
		listTablePopupPanel.add(new TableViewItem(this, 122, 1, 1));
		listTablePopupPanel.add(new TableViewItem(this, 121, 1, 2));
		label = new JLabel(Messages.get(117));
		label.setOpaque(true);
		listTablePopupPanel.add(label);
		listTablePopupPanel.add(new TableViewItem(this, 123, 2, 0));
		listTablePopupPanel.add(new TableViewItem(this, 122, 2, 1));
		listTablePopupPanel.add(new TableViewItem(this, 121, 2, 2));
		listTablePopupPanel.add(new JSeparator());
		listTablePopupPanel.add(openAction);
		
		listTable.addMouseListener(new TablePopupListener(listTablePopupPanel));
		
		// create bottom info area
		JComponent component = detailPane.getComponent();
		JLabel bottomInfoLabel = new JLabel(Messages.get(134));
		bottomInfoLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 0));
		JPanel bottomInfoPanel = new JPanel(new BorderLayout());
		bottomInfoPanel.setOpaque(false);
		bottomInfoPanel.add(BorderLayout.NORTH, bottomInfoLabel);
		bottomInfoPanel.add(BorderLayout.CENTER, component);
		// Zero minimum sizes let the vertical divider move all the way to either edge.
		switchPanel.setMinimumSize(zeroDim);
		component.setMinimumSize(zeroDim);
		bottomInfoPanel.setMinimumSize(zeroDim);
		mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, switchPanel, bottomInfoPanel);
		mainSplit.setBorder(BorderFactory.createEmptyBorder());
		mainSplit.setOpaque(false);
		mainSplit.setDividerSize(6);
		// The top pane receives 20% of any extra height and the detail area 80%.
		mainSplit.setResizeWeight(0.2);
		mainSplit.setDividerLocation(0.4);
		
		// setup bottom bar
		JButton configButton = new IconButton(AppIcons.get(60), (byte) 0);
		configButton.setToolTipText(Messages.get(1019));
		configButton.setRolloverEnabled(true);
		configButton.setOpaque(false);
		configButton.addActionListener(new SettingsListener(this, item));
		
		ChoiceOption[] items = new ChoiceOption[] {
				new IndexedChoiceOption(1, 118),
				new IndexedChoiceOption(2, 117),
		};
		JLabel leftText = new JLabel(Messages.get(119));
		// defaultAction must be 1 or 2: value 2 picks items[1], whose value is 2, and any other
		// value throws ArrayIndexOutOfBoundsException.
		JComboBox actionBox = new JComboBox(new ChoiceModel(items[siteItem.defaultAction-1].value, items));
		actionBox.setOpaque(false);
		JCheckBox autoBox = new JCheckBox(Messages.get(116), false);
		autoBox.setToolTipText(Messages.get(115));
		autoBox.setOpaque(false);
		JButton updateButton = new JButton(Messages.get(114));
		updateButton.setOpaque(false);
		updateButton.addActionListener(new ToggleListener(this, actionBox, autoBox));
		
		FormLayout flayout = new FormLayout("2dlu, p, p, 5dlu, p, f:p:g, p, f:p:g, p, 10dlu",
				"2dlu, p, 2dlu");
		JPanel bottomPanel = new JPanel(flayout);
		bottomPanel.setOpaque(false);
		bottomPanel.add(leftText, cc.xy(2,2));
		bottomPanel.add(actionBox, cc.xy(3,2));
		bottomPanel.add(autoBox, cc.xy(5,2));
		bottomPanel.add(updateButton, cc.xy(7,2));
		bottomPanel.add(configButton, cc.xy(9,2));
		
		// Both branches place the same three parts; the non-compact branch only wraps them in a
		// WrapPanel first.
		if(FeatureFlags.compactLayout) {
			Container cpane = getContentPane();
			cpane.setLayout(new BorderLayout());
			cpane.add(BorderLayout.NORTH, infoPane);
			cpane.add(BorderLayout.CENTER, mainSplit);
			cpane.add(BorderLayout.SOUTH, bottomPanel);
		} else {
			JPanel rootPanel = new WrapPanel();
			rootPanel.add(BorderLayout.NORTH, infoPane);
			rootPanel.add(BorderLayout.CENTER, mainSplit);
			rootPanel.add(BorderLayout.SOUTH, bottomPanel);
			Container cpane = getContentPane();
			cpane.setLayout(new BorderLayout());
			cpane.add(rootPanel, BorderLayout.CENTER);
		}
		
		pack();
		// Expands every branch; selecting row 0 then fires the tree selection listener added
		// above.
		expandAll(new TreePath(rootNode));
		tree.setSelectionRow(0);
		// setRowSelectionInterval throws on an empty table, hence the row count check.
		if(listTableModel.getRowCount() > 0)
			listTable.setRowSelectionInterval(0, 0);
	}
	
	/*
	 * create a JTable with default settings
	 */
	private static JTable createTable(BaseTableModel model, TableCellRenderer renderer) {
		JTable listTable = new JTable(model);
		listTable.setShowGrid(false);
		listTable.setRowMargin(0);
		listTable.setShowHorizontalLines(false);
		listTable.setShowVerticalLines(false);
		listTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A small preferred viewport size keeps the scroll pane from asking for room for every
		// row.
		listTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
		listTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		final JTableHeader tableHeader = listTable.getTableHeader();
		tableHeader.setReorderingAllowed(false);
		tableHeader.setBackground(Color.WHITE);
		TableColumnModel columnModel = listTable.getColumnModel();
		// The model needs at least two columns; both columns get the same renderer.
		TableColumn column = columnModel.getColumn(0);
		column.setCellRenderer(renderer);
		column = columnModel.getColumn(1);
		column.setCellRenderer(renderer);
		listTable.setRowHeight(18);
		return listTable;
	}
	
	/*
	 * Build the tree from the given list of downloadable items.
	 */
	final void buildTree(Collection<FetchTask> downItems, final int maxLevel) {
		rootNode = new FileNode(null, "root");
		// Only items whose kind is at most maxLevel are placed. Each goes under its host node, in
		// the deepest directory node of its path.
		downItems.forEach(item -> {
			if(item.kind <= maxLevel) {
				FetchRequest request = item.request;
				Url url = request.url;
				String prefix = url.protocol + "://" + url.authority;
				FileNode hostNode = rootNode.getOrAddChild(prefix);
				// Decoding comes before splitting, so an encoded "%2F" also acts as a directory
				// separator.
				String path = percentDecode(request.path);
				FileNode node = hostNode;
				// Starts at 1, which skips the leading slash. For example, "/a/b/c.html" adds
				// nodes "a" then "b", and the item goes on "b" because the file name after the
				// last '/' never becomes a node.
				int pos = 1, nextPos;
				while((nextPos = path.indexOf('/', pos)) != -1) {
					node = node.getOrAddChild(path.substring(pos, nextPos));
					pos = nextPos + 1;
				}
				node.addItem(item);
			}
		});
		// The flat list is rebuilt from the new tree, and updateCounts then sorts the new items.
		listTableModel.clear();
		resetRows(rootNode);
		updateCounts(rootNode);
	}
	
	/*
	 * Decode %XX escapes, repeating while a decoded '%' may start a new escape.
	 */
	private static String percentDecode(String path) {
		if(path.indexOf('%', 0) != -1) {
			while(true) {
				int pathLen = path.length();
				StringBuilder builder = new StringBuilder(pathLen);
				int writePos = 0, nextPos = 0, dotDot = 0;
				// An escape is tried only when two characters follow the '%'; a trailing "%4" is
				// left as it is.
				while((nextPos = path.indexOf('%', nextPos)) != -1 && nextPos + 3 <= pathLen) {
					char c;
					int value;
					c = path.charAt(++nextPos);
					// On a non-hex digit, continue resumes the search after that digit and leaves
					// the text undecoded.
					if(c <= '9' && c >= '0')
						value = (c - '0') << 4;
					else if(c >= 'a' && c <= 'f')
						value = (c - 'a' + 10) << 4;
					else if(c >= 'A' && c <= 'F')
						value = (c - 'A' + 10) << 4;
					else
						continue;
					c = path.charAt(++nextPos);
					if(c <= '9' && c >= '0')
						value += (c - '0');
					else if(c >= 'a' && c <= 'f')
						value += (c - 'a' + 10);
					else if(c >= 'A' && c <= 'F')
						value += (c - 'A' + 10);
					else
						continue;
					// A decoded '%' forces another full pass. For example, "%2541" becomes "%41"
					// and then "A".
					if(value == '%')
						dotDot = 1;
					// Copies the text between escapes and then the decoded character. For example,
					// "a%2Fb" appends "a" and '/', sets writePos to 4, and the tail "b" gives
					// "a/b".
					builder.append(path.substring(writePos, nextPos - 2)).append((char)value);
					writePos = ++nextPos;
				}
				// A writePos of 0 means nothing was decoded in this pass, so path is kept as it
				// is.
				if(writePos != 0)
					path = builder.append(path.substring(writePos)).toString();
				if(dotDot == 0)
					break;
			}
		}
		return path;
	}

	/*
	 * Expand the entire tree.
	 */
	final void expandAll(TreePath path) {
		tree.expandPath(path);
		FileNode parent = (FileNode)path.getLastPathComponent();
		// Recurses only into non-leaf children, so each directory with children is expanded.
		parent.forEach(child -> {
			if(!child.isLeaf())
				expandAll(path.pathByAddingChild(child));
		});
	}
	
	/*
	 * Update item statuses and node counters.
	 */
	private void updateCounts(FileNode parentNode) {
		// Counts cover only this node's own items, not those of its descendants, and are zeroed on
		// every call.
		parentNode.unselectedCount = parentNode.excludedCount = parentNode.selectedCount = 0;
		if(parentNode.items != null) {
			parentNode.items.forEach(item -> {
				// outcome: 2 black rule, 6 black wildcard only, 1 white rule, 5 white wildcard only, 0 none
				int result = 0;
				LogFilter filter = item.filter;
				FetchRequest refItem = item.request;
				int j;
				outer: {
					if(filter.blackRules != null) {
						boolean conditional = false;
						// Rules are scanned from last to first, and the first full match (type and
						// query) ends the search with outcome 2.
						for(j = filter.blackRules.length; j-- > 0;) {
							UrlRule rule = filter.blackRules[j];
							if(rule.matchesUrl(refItem.url) && rule.matchesPath(refItem.path)
									&& rule.matchesExtension(refItem.extension)) {
								if(rule.matchesType(refItem.type)) {
									if(rule.matchesQuery(refItem.query)) {
										result = 2;
										break outer;
									}
								} else if(!conditional && rule.isWildcard() && rule.matchesQuery(refItem.query))
									conditional = true;
							}
						}
						if(conditional) {
							result = 6;
							break outer;
						}
					}
					// White rules are reached only when no black result was found.
					if(filter.whiteRules != null) {
						boolean conditional = false;
						for(j = filter.whiteRules.length; j-- > 0;) {
							UrlRule rule = filter.whiteRules[j];
							if(rule.matchesUrl(refItem.url) && rule.matchesPath(refItem.path)
									&& rule.matchesExtension(refItem.extension)) {
								// A URL with no file part is checked as type "html".
								final String type = refItem.url.getFile() == null ? "html" : refItem.type;
								if(rule.matchesType(type)) {
									if(rule.matchesQuery(refItem.query)) {
										result = 1;
										break outer;
									}
								} else if(!conditional && rule.isWildcard() && rule.matchesQuery(refItem.query))
									conditional = true;
							}
						}
						if(conditional)
							result = 5;
					}
				}
				item.outcome = result;
				// Outcomes 1 and 5 count as selected, 2 and 6 as excluded, and 0 as unselected.
				switch(item.outcome) {
				case 1:
				case 5:
					parentNode.selectedCount++;
					break;
				
				case 2:
				case 6:
					parentNode.excludedCount++;
					break;
				
				default:
					parentNode.unselectedCount++;
					break;
				}
			});
		}
		parentNode.forEach(node -> updateCounts(node));
	}
	
	/**
	 * Adds a node's own items before those of its children, so the flat list follows a depth-first
	 * order.
	 */
	private void resetRows(FileNode parentNode) {
		List<FetchTask> items = parentNode.items;
		if(items != null)
			items.forEach(item -> listTableModel.setValueAt(item, -1, -1));
		parentNode.forEach(node -> resetRows(node));
	}
	
	/*
	 * Refresh the tree and selection.
	 */
	@Override
	public final void refresh() {
		updateCounts(rootNode);
		detailPane.view.repaint();
		tree.repaint();
		listTable.repaint();
		// Shows the current selection again so the side table and path label match the new
		// outcomes.
		showPath(tree.getSelectionPath());
	}
	
	/*
	 * Update settings on close.
	 */
	final void saveAndClose() {
		// Saves the selected option's value (0, 1 or 3), not its position in the list.
		settings.filter = ((ChoiceOption)levelModel.getSelectedItem()).value;
		settings.isSubDir = flatModeBox.isSelected();
		settings.frameQuestion.setBounds(getBounds());
		settings.splitTree = treeSplit.getDividerLocation();
		settings.splitFilter = mainSplit.getDividerLocation();
		// The rule editor's table is revalidated and repainted so it reflects any changes made
		// here.
		JTable mainTable = item.app.ruleEditor.table;
		mainTable.revalidate();
		mainTable.repaint();
		dispose();
		// waiting is cleared before notify, so a woken thread checking the flag sees false; notify
		// runs inside synchronized(item) because Java requires the monitor.
		item.waiting = false;
		synchronized(item) {
			item.notify();
		}
	}
	
	/*
	 * Show the items of the selected node in the table.
	 */
	final void showPath(TreePath path) {
		// A null path only clears the label; the table keeps its previous rows.
		if(path == null)
			pathLabel.setText("");
		else {
			tableModel.clear();
			FileNode node = (FileNode)path.getLastPathComponent();
			Object[] ancestors = path.getPath();
			StringBuilder prefix = new StringBuilder();
			// Index 1 skips the hidden root. For example, host node "H" and child "a" give "H/a/",
			// so prefixLength is 5.
			for(int i = 1; i < ancestors.length; i++)
				prefix.append(ancestors[i]).append('/');
			cellRenderer.prefixLength = prefix.length();
			pathLabel.setText(prefix.toString());
			if(!flatModeBox.isSelected()) {
				List<FetchTask> items = node.items;
				if(items != null)
					items.forEach(item -> tableModel.updateRow(item, -1, -1));
			}
			else
				markRowsVisible(node);
		}
	}
	
	/**
	 * Adds this node's items, then recurses into every child, so flat mode lists the whole
	 * subtree.
	 */
	private void markRowsVisible(FileNode node) {
		List<FetchTask> items = node.items;
		if(items != null)
			items.forEach(item -> tableModel.updateRow(item, -1, -1));
		node.forEach(ndChd -> markRowsVisible(ndChd));
	}
}
