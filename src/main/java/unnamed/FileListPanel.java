/*
 * Edits a profile's directory list through two side-by-side views: a table of the directories in
 * use, whose first column marks one row, and a list of store roots that are not in use. Buttons
 * move entries between the views. Add moves the selected list entry into the table, remove sends a
 * table row back to the list, delete drops a list entry, and browse picks a directory to add.
 * loadValues fills both views from the profile and fileStore.roots, and saveValues writes the
 * table back with the marked row first. Each button action ends by recomputing button states,
 * pinning column 0 and refreshing the owner's host, except where the browse branch returns early.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class FileListPanel extends SubPage implements ActionListener
{
	/**
	 * Owning page; its host is the parent for the chooser and warning dialogs, and it is refreshed
	 * after button actions.
	 */
	private ProxyInfoPanel owner;
	private FileTableModel fileTableModel;
	private JTable fileTable;
	/**
	 * List model built with FileEntryComparator; entries are added through addEntry, whose result
	 * is used as the new entry's position.
	 */
	private FileListModel fileListModel;
	private JList fileList;
	private JButton addButton;
	private JButton removeButton;
	private JButton browseButton;
	private JButton deleteButton;
	private JLabel tableLabel;
	private JLabel listLabel;
	
	FileListPanel(ProxyInfoPanel a_owner)
	{
		super(a_owner);
		this.owner = a_owner;
	}

	@Override
	public final boolean supportsOption(int a_code)
	{
		// 'D' - 0x41 evaluates to 3
		return a_code == (int)'D' - 0x41;
	}


	/**
	 * Updates enabled state on the delete button.
	 */
	final void updateListButtons()
	{
		FileListEntry resource = null;
		boolean enableDelete = false;
		int index = this.fileList.getSelectedIndex();

		// Delete stays disabled when nothing is selected, when the index is past the model's end,
		// or when the entry is marked, meaning its file is among those fileStore.collectFiles
		// returned when it was last checked.
		if ((index != -1) && index < this.fileListModel.getSize())
		{
			resource = (FileListEntry)this.fileListModel.getElementAt(index);
			if (resource != null)
			{
				enableDelete = !resource.selected;
			}
		}

		ComponentFactory.setComponentEnabled(this.deleteButton, enableDelete);
	}

	
	/**
	 * Moves the list entry at the supplied index into the table and selects
	 * the list entry now at that index.
	 */
	private void moveToTable(int index)
	{
		int count;
		// With index -1 nothing moves into the table, and only the list selection step below runs.
		if (index != -1)
		{
			FileListEntry resource = (FileListEntry)this.fileListModel.getElementAt(index);
			this.fileListModel.removeAt(index);
			// A moved directory always enters the table unmarked; only removal of the marked row
			// and loadValues set a mark.
			TableRow row = new TableRow(false, resource.file); 
			this.fileTableModel.setValueAt(row, -1, 0);
			// select the last row, which is the one just added
			count = this.fileTableModel.getRowCount();
			this.fileTable.setRowSelectionInterval(count - 1, count - 1);
		}
		// The list selection stays at the same index so repeated adds walk down the list, clamped
		// at the end; removing index 2 of 3 leaves 2 entries and selects index 1.
		if ((count = this.fileListModel.getSize()) > 0)
		{
			if (index >= count)
			{
				index = count - 1;
			}
			this.fileList.setSelectedIndex(index);
		}
	}


	/**
	 * Returns an append entry initialized with the supplied path object.
	 */
	private static FileListEntry createEntry(File a_path)
	{
		// An entry is marked when its path equals one of the files fileStore.collectFiles returns;
		// marked entries cannot be deleted through the delete button.
		File[] paths = fileStore.collectFiles();
		FileListEntry append = null;
		int count = paths.length;
		
		while (count-- > 0)
		{
			if (a_path.equals(paths[count]))
			{
				append = new FileListEntry(a_path, true);
				break;
			}
		}

		if (append == null)
		{
			append = new FileListEntry(a_path, false);
		}
		
		return append;
	}


	/**
	 * Sets the width of column 0.
	 */
	private void fixColumnWidth()
	{
		TableColumnModel columnModel = this.fileTable.getColumnModel();
		TableColumn column = columnModel.getColumn(0);
		// Preferred, minimum and maximum are all 20 so column 0 cannot be resized; this runs after
		// each model change the panel makes.
		column.setPreferredWidth(20);
		column.setMinWidth(20);
		column.setMaxWidth(20);
	}


	/**
	 * Returns the files of the list, not of the table, in list model order; an empty list gives an
	 * empty array.
	 */
	protected final File[] getFiles()
	{
		List items = this.fileListModel.getItems();
		int count = items.size();
		File[] files = new File[count];
		
		for (int i = 0; i < count; i++)
		{
			files[i] = ((FileListEntry)items.get(i)).file;
		}
		
		return files;
	}


	/**
	 * Updates enabled state on the add button.
	 */
	private void updateAddState()
	{
		// Add is enabled only while the list has entries; the delete button is recomputed too,
		// since the list contents may have changed.
		boolean disable = this.fileListModel.getSize() > 0;

		ComponentFactory.setComponentEnabled(this.addButton, disable);
		this.updateListButtons();
	}


	/**
	 * Updates enabled state on the remove button.
	 */
	private void updateTableButtons()
	{
		// Remove is enabled only with two or more rows, so the table is never emptied through it
		// and a row is always left to take the mark.
		ComponentFactory.setComponentEnabled(this.removeButton,
				this.fileTableModel.getRowCount() > 1);
	}		


	/**
	 * Responds to button click events.
	 */
	@Override
	public final void actionPerformed(ActionEvent a_event)
	{
		// Each branch handles one button; paths that fall through share the state updates at the
		// end, while early returns in the browse branch skip them.
		Object source = a_event.getSource();

		if (this.addButton == source)
		{
			moveToTable(this.fileList.getSelectedIndex());
		}
		else if (this.removeButton == source)
		{
			boolean makeActive = false;
			TableRow row = null;
			int index;
			if ((index = this.fileTable.getSelectedRow()) != -1)
			{
				row = (TableRow)this.fileTableModel.getRow(index);
				// If the removed row was the marked one, row 0 takes the mark so that saveValues
				// still has a marked directory to put first.
				makeActive = row.selected;
				this.fileTableModel.removeRow(index);
				if (makeActive)
				{
					this.fileTableModel.setValueAt(Boolean.TRUE, 0, 0);
				}
				// append the entry from the table to the list
				int listIndex;
				// The removed directory returns to the list as a new entry, marked by createEntry
				// if stored; a result of -1 skips selecting it.
				if ((listIndex = this.fileListModel.addEntry(createEntry(row.file))) != -1)
				{
					this.fileList.setSelectedIndex(listIndex);
				}
			}

			int count;
			// Table selection stays at the removed row's index, clamped to the new last row.
			if ((count = this.fileTableModel.getRowCount()) > 0)
			{
				if (index >= count)
				{
					index = count - 1;
				}
				this.fileTable.setRowSelectionInterval(index, index);
			}
		}
		else if (this.deleteButton == source)
		{
			int index;
			if ((index = this.fileList.getSelectedIndex()) != -1)
			{
				// Delete removes the entry from the list only; the table is left unchanged.
				this.fileListModel.removeAt(index);

				int count;
				if ((count = this.fileListModel.getSize()) > 0)
				{
					if (index >= count)
					{
						index = count - 1;
					}
					this.fileList.setSelectedIndex(index);
				}
			}
		}
		else if (this.browseButton == source)
		{
			JFileChooser chooser = new JFileChooser();
			int index;
			// The chooser starts in the parent of the selected row's directory; any failure there
			// is ignored and the chooser keeps its default directory.
			if ((index = this.fileTable.getSelectedRow()) != -1)
			{
				try
				{
					TableRow row = ((TableRow)this.fileTableModel.getRow(index));
					chooser.setCurrentDirectory(row.file.getParentFile());
				}
				catch (Exception e)
				{
					// do nothing
				}
			}
			chooser.setDialogTitle(Messages.get(974));
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			// Loops so the user can pick again after the long-path warning; cancelling the chooser
			// returns without the trailing state updates.
			while (true)
			{
				if (chooser.showOpenDialog(this.owner.host) != JFileChooser.APPROVE_OPTION)
				{
					return;
				}

				File file = chooser.getSelectedFile();
				try
				{
					// Canonicalizing lets the equality checks below match the same directory
					// written another way; on failure the path is used as chosen.
					file = file.getCanonicalFile();
				}
				catch (Exception e)
				{
					// do nothing
				}

				// drop the part before the first file separator for the length test
				String fullPath = file.getPath();
				// For example a Windows path C:\data\cache is measured as \data\cache, which is 11
				// characters.
				if ((index = fullPath.indexOf(File.separatorChar)) != -1)
				{
					fullPath = fullPath.substring(index);
				}

				// Measured lengths of 24 or more show a warning: the first option (result 0)
				// reopens the chooser, the second (result 1) keeps the path, and closing the
				// dialog gives any other result and abandons the action.
				if (fullPath.length() >= 24)
				{
					String[] options = new String[]
					{
						Messages.get(971), Messages.get(970)
					};
					if ((index = JOptionPane.showOptionDialog(this.owner.host,
							Messages.get(972, new Object[]
					{
						Integer.toString(fullPath.length()),
								Integer.toString(24),
								file
					}), Messages.get(973), JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE, null, options, options[0])) == 0)
					{
						continue;
					}
					else if (index != 1)
					{
						return;
					}
				}

				if (file != null)
				{
					boolean addToTable = true;
					// A directory that is one of fileStore.roots is never added as a new row; if
					// the list holds it, it is moved into the table instead, otherwise nothing
					// changes.
					File[] files = fileStore.roots;
					index = files.length;
					while (index-- > 0)
					{
						if (file.equals(files[index]))
						{
							addToTable = false;
							break;
						}
					}

					if (addToTable)
					{
						// A directory already in the table ends the action with no change and no
						// refresh.
						index = this.fileTableModel.getRowCount();
						while (index-- > 0)
						{
							if (file.equals(((TableRow)this.fileTableModel.getRow(index)).file))
							{
								return;
							}
						}
						// A directory already in the list is moved rather than duplicated, and
						// because this path returns it runs the state updates itself.
						index = this.fileListModel.getSize();
						while (index-- > 0)
						{
							if (file.equals(((FileListEntry)this.fileListModel.getElementAt(index)).file))
							{
								moveToTable(index);
								updateTableButtons();
								updateAddState();
								fixColumnWidth();
								this.owner.host.refresh();
								return;
							}
						}
						// now add the new entry to the table
						TableRow row = new TableRow(false, file);
						this.fileTableModel.setValueAt(row, -1, 0);
						// select the last row, which is the one just added
						index = this.fileTableModel.getRowCount();
						this.fileTable.setRowSelectionInterval(index - 1, index - 1);

						// it might not already exist, so create it
						try
						{
							// Creates the directory if missing; a false result or an exception
							// from mkdirs is ignored and the row stays.
							file.mkdirs();
						}
						catch (Exception e)
						{
							// do nothing
						}
					}
					else
					{
						// file is in the store, so move it from the list if it is there
						index = this.fileListModel.getSize();
						while (index-- > 0)
						{
							if (file.equals(((FileListEntry)this.fileListModel.getElementAt(index)).file))
							{
								moveToTable(index);
								break;
							}
						}
					}
				}
				break;
			}
		}
		// Recompute enablement for both views, re-pin column 0 and refresh through the host after
		// the change.
		updateTableButtons();
		updateAddState();
		fixColumnWidth();
		this.owner.host.refresh();
	}

		
	/**
	 * Initializes all subcomponents and <code>FormLayout</code> composition tree.
	 */
	@Override
	public final void buildComponents()
	{
		// Both models start empty; SubPage.getComponent runs loadValues after this method, which
		// fills them.
		this.fileTableModel = new FileTableModel(new ArrayList(), this.owner.host);
		this.fileTable = new JTable(this.fileTableModel);

		this.fileTable.setShowGrid(false);
		this.fileTable.setRowMargin(0);

		this.fileTable.setShowHorizontalLines(false);
		this.fileTable.setShowVerticalLines(false);

		this.fileTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.fileTable.setAutoscrolls(false);
		this.fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// With no header, the tableLabel placed above the scroll pane serves as the table's title.
		this.fileTable.setTableHeader(null);
		this.fileTable.getColumnModel().getColumn(0).setCellRenderer(new FileTableRenderer());

		this.fileListModel = new FileListModel(new ArrayList(), new FileEntryComparator());
		this.fileList = new JList(this.fileListModel);
		this.fileList.setCellRenderer(new FileListRenderer());
		this.fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// List selection changes re-run updateListButtons once the selection stops adjusting.
		this.fileList.addListSelectionListener(new ListSelectionHandler(this));
		this.fileList.setVisibleRowCount(2);

		// Small preferred sizes (two visible list rows, a 10 by 20 table viewport) keep the halves
		// from demanding space; the growing rows stretch them to what is available.
		this.fileTable.setPreferredScrollableViewportSize(new Dimension(10, 20));

		this.addButton = ComponentFactory.createButton(this);
		this.removeButton = ComponentFactory.createButton(this);
		this.browseButton = ComponentFactory.createButton(this);
		this.deleteButton = ComponentFactory.createButton(this);

		this.tableLabel = new JLabel("", SwingConstants.CENTER);
		this.tableLabel.setOpaque(true);
		this.tableLabel.setBackground(Color.WHITE);
		this.tableLabel.setBorder(new LabelBorder());

		this.listLabel = new JLabel("", SwingConstants.CENTER);
		this.listLabel.setOpaque(true);
		this.listLabel.setBackground(Color.WHITE);
		this.listLabel.setBorder(new LabelBorder());

		JScrollPane tablePane = new JScrollPane(this.fileTable);
		tablePane.getViewport().setBackground(Color.WHITE);
		tablePane.setOpaque(false);

		CellConstraints constraints = new CellConstraints();

		FormLayout tableLayout = new FormLayout(
				"2dlu, max(60dlu;p), max(3dlu;p):g, p, 2dlu", "p, f:p:g, 3dlu, p");
		// Column group {2, 4} gives the two buttons in each half the same width.
		tableLayout.setColumnGroups(new int[][] { { 2, 4 } });
		JPanel tableContainer = new JPanel(tableLayout);
		tableContainer.setOpaque(false);
		tableContainer.add(this.tableLabel, constraints.xyw(2, 1, 3));

		tableContainer.add(tablePane, constraints.xyw(2, 2, 3));
		tableContainer.add(this.browseButton, constraints.xy(2, 4));
		tableContainer.add(this.removeButton, constraints.xy(4, 4));

		JScrollPane listPane = new JScrollPane(this.fileList);
		listPane.setOpaque(false);
		FormLayout listLayout = new FormLayout(
				"2dlu, max(60dlu;p), max(3dlu;p):g, p, 2dlu", "p, f:p:g, 3dlu, p");
		listLayout.setColumnGroups(new int[][] { { 2, 4 } });
		JPanel listContainer = new JPanel(listLayout);
		listContainer.setOpaque(false);
		listContainer.add(this.listLabel, constraints.xyw(2, 1, 3));
		listContainer.add(listPane, constraints.xyw(2, 2, 3));
		listContainer.add(this.addButton, constraints.xy(2, 4));
		listContainer.add(this.deleteButton, constraints.xy(4, 4));

		// Zero minimum sizes let the split divider move fully to either side.
		Dimension dimension = new Dimension(0, 0);
		tableContainer.setMinimumSize(dimension);
		listContainer.setMinimumSize(dimension);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				true, tableContainer, listContainer);
		splitPane.setDividerSize(3);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		splitPane.setOpaque(false);
		// Resize weight 0.5 shares extra width equally, and the divider starts in the middle.
		splitPane.setResizeWeight(0.5);
		splitPane.setDividerLocation(.5);

		// The page stacks the description above the split pane, which takes the growing row.
		FormLayout layout = new FormLayout("d", "p, f:p:g, 3dlu");
		this.component.setLayout(layout);
		this.component.add(this.description, constraints.xy(1, 1));
		this.component.add(splitPane, constraints.xy(1, 2));
	}


	@Override
	protected final void saveValues(Profile a_profile)
	{
		// Builds the directories with the marked row first and the rest in table order; rows A, B
		// (marked), C give B, A, C. With no marked row the result is plain table order.
		int index = 0;
		File[] files = new File[this.fileTableModel.getRowCount()];
		int count = files.length;
		TableRow row;
		for (int i = 0; i < count; i++)
		{
			if ((row = ((TableRow)this.fileTableModel.getRow(i))).selected)
			{
				index++;
				files[0] = row.file;
				break;
			}
		}
		for (int i = 0; i < count; i++)
		{
			if (!(row = ((TableRow)this.fileTableModel.getRow(i))).selected)
			{
				files[index++] = row.file;
			}
		}

		// normalizeDirectories runs after the assignment, so it sees the reordered array.
		a_profile.directories = files;
		a_profile.normalizeDirectories();
	}


	@Override
	protected final void loadValues(Profile a_profile)
	{
		boolean adding;
		File[] paths = a_profile.directories, tests = null;
		// The first profile directory becomes the marked row; paths[0] is read directly, so the
		// profile must hold at least one directory.
		int length = paths.length;
		ArrayList rows = new ArrayList(length);

		rows.add(new TableRow(true, paths[0]));

		for (int i = 1; i < length; i++)
		{
			rows.add(new TableRow(false, paths[i]));
		}
		this.fileTableModel.setRows(rows);

		// The list gets each store root not already among the profile's directories, marked
		// through createEntry when it is stored.
		tests = fileStore.roots;

		this.fileListModel.clear();
		for (int i = 0; i < tests.length; i++)
		{
			adding = true;
			for (int j = 0; j < length; j++)
			{
				if (tests[i].equals(paths[j]))
				{
					adding = false;
					break;
				}
			}
			if (adding)
			{
				this.fileListModel.addEntry(createEntry(tests[i]));
			}
		}

		// Row 0, the marked directory, starts selected, as does the first list entry when any
		// exist.
		this.fileTable.setRowSelectionInterval(0, 0);
		if (this.fileListModel.getSize() > 0)
		{
			this.fileList.setSelectedIndex(0);
		}

		this.updateTableButtons();
		this.updateAddState();
		this.fixColumnWidth();
	}


	@Override
	public final boolean isModified(Profile a_profile)
	{
		// Compares the host's active profile directories with the supplied profile through
		// changeDetector and records the result in modified.
		Profile active = ((AppHost)this.owner.host).profile;
		return this.modified = AppConfig.changeDetector.differs(active.directories, a_profile.directories);
	}


	/**
	 * The table and list have their own scroll panes, so the page's ContentPanel is built
	 * non-scrolling.
	 */
	@Override
	protected final boolean isScrollable()
	{
		return false;
	}


	@Override
	public final void registerComponents()
	{
		// The table and list are localized with the text of their labels' keys, 987 and 985.
		this.localizer.localize(this.description, 988);

		this.localizer.localize(this.tableLabel, 987, 986);
		this.localizer.localize(this.fileTable, Messages.get(987), null);
		this.localizer.localize(this.listLabel, 985, 984);
		this.localizer.localize(this.fileList, Messages.get(985), null);

		this.localizer.localize(this.browseButton, 981, 980, 980);
		this.localizer.localize(this.removeButton, 979, 978, 978);
		this.localizer.localize(this.addButton, 977, 976, 976);
		this.localizer.localize(this.deleteButton, 1028, 975, 975);
	}


	/**
	 * Refreshes the state of the list items.
	 */
	@Override
	public final void setActive(boolean a_state)
	{
		// CompositePage.loadAll calls this with false right after loadValues.
		super.setActive(a_state);

		if (this.isBuilt())
		{
			// mark the list entries that are among the stored files
			File[] refs = fileStore.collectFiles();
			ListModel model = this.fileList.getModel();
			FileListEntry entry;
			boolean selected;
			int i, count = model.getSize();

			while (count-- > 0)
			{
				entry = (FileListEntry)model.getElementAt(count);
				selected = false;
				i = refs.length;
				while (i-- > 0)
				{
					if (entry.file.equals(refs[i]))
					{
						selected = true;
						break;
					}
				}
				entry.selected = selected;
			}

			this.fileList.repaint();
		}
	}


	@Override
	public final int getTitleKey()
	{
		return 990;
	}


	@Override
	public final String[] getKeys()
	{
		return LocalizedLabels.cacheArchive;
	}


	@Override
	public final int getDescriptionKey()
	{
		return 989;
	}

}
