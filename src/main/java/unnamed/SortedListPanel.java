/*
 * Edits a profile's proxyHosts list and pacLoaded flag. Entries sit in the left table over
 * codec.labels; refreshSort turns the left selection into rows of a five-column right table
 * through ProxyRuleParser and sorts them. SortedListHeaderListener shares sortColumn,
 * sortAscending, dataModel and sortedTable with this page. buildComponents must run before
 * loadValues, reload, refreshSort or updateColors, which all use the widgets it creates.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class SortedListPanel extends SubPage implements AppWindow, ActionListener
{
	/**
	 * Shared instance: its labels fill the left table and toRows converts the left selection.
	 */
	private final ProxyRuleParser codec;
	private JCheckBox enableCheck;
	private JButton editButton;
	private JLabel setLabel;
	private ChoiceTableModel rowModel;
	private JTable setTable;
	/**
	 * Package-private so SortedListHeaderListener can read and set them; sorting starts on column
	 * 0, ascending.
	 */
	DetailedTableModel dataModel;
	JTable sortedTable;
	int sortColumn;
	boolean sortAscending;
	private JScrollPane leftScroll;
	private JScrollPane rightScroll;
	private TitledPanel noteForm;
	private JEditorPane noteEditor;
	private MainSettingsPanel host;

	SortedListPanel(MainSettingsPanel mainPanel)
	{
		super(mainPanel);
		codec = ProxyRuleParser.instance;
		sortColumn = 0;
		sortAscending = true;
		host = mainPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source;
		// The edit button opens a SessionLabels for this page; toggling enableCheck recolors the
		// widgets, then refreshes the context. Other sources are ignored.
		if (editButton == (source = event.getSource()))
		{
			new SessionLabels(host.context, this);
			return;
		}
		else if (enableCheck == source)
		{
			updateColors();
			host.context.refresh();
			return;
		}
		else
		{
			return;
		}
	}

	@Override
	protected final boolean isScrollable()
	{
		return false;
	}

	@Override
	public final void buildComponents()
	{
		JSplitPane splitPane;
		CellConstraints constraints;
		FormLayout rightLayout;
		JPanel rightPanel;
		JTableHeader tableHeader;
		StyledCellRenderer renderer;
		TableColumnModel columnModel;
		TableColumn column;
		FormLayout leftLayout;
		JPanel leftPanel;
		FormLayout noteLayout;
		FormLayout mainLayout;
		enableCheck = ComponentFactory.checkBox(this);
		editButton = ComponentFactory.button(this);
		rowModel = new ChoiceTableModel(host.context, this);
		setTable = new JTable(rowModel);
		(column = setTable.getColumnModel().getColumn(0)).setCellRenderer(new IconRenderer());
		column.setPreferredWidth(20);
		column.setMinWidth(20);
		column.setMaxWidth(20);
		setTable.setShowGrid(false);
		setTable.setRowMargin(0);
		setTable.setShowHorizontalLines(false);
		setTable.setShowVerticalLines(false);
		// Mode 0 is SINGLE_SELECTION and mode 3 AUTO_RESIZE_LAST_COLUMN; with the header removed
		// the table shows no column titles.
		setTable.getSelectionModel().setSelectionMode(0);
		setTable.setAutoscrolls(false);
		setTable.setAutoResizeMode(3);
		setTable.setTableHeader(null);
		// The tiny preferred viewport lets the growing f:p:g layout cells, not the table, decide
		// its size.
		setTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
		leftScroll = new JScrollPane(setTable);
		leftScroll.setOpaque(false);
		(setLabel = new JLabel("Set", 0)).setOpaque(true);
		setLabel.setBackground(Color.WHITE);
		setLabel.setBorder(new LabelBorder());
		constraints = new CellConstraints();
		(leftPanel = new JPanel(leftLayout = new FormLayout("f:p:g, 1dlu", "2dlu, p, f:p:g, 5dlu"))).setOpaque(false);
		leftPanel.add(setLabel, constraints.xy(1, 2));
		leftPanel.add(leftScroll, constraints.xy(1, 3));
		dataModel = new DetailedTableModel(false);
		sortedTable = new JTable(dataModel);
		sortedTable.setShowGrid(false);
		sortedTable.setRowMargin(0);
		sortedTable.setShowHorizontalLines(false);
		sortedTable.setShowVerticalLines(false);
		sortedTable.getSelectionModel().setSelectionMode(0);
		sortedTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
		sortedTable.setAutoResizeMode(3);
		sortedTable.setRowHeight(18);
		// One renderer serves all five columns; refreshSort sizes columns only once its static
		// fontMetrics is non-null.
		renderer = new StyledCellRenderer(0, EditDialog.DEFAULT);
		(columnModel = sortedTable.getColumnModel()).getColumn(0).setCellRenderer(renderer);
		columnModel.getColumn(1).setCellRenderer(renderer);
		columnModel.getColumn(2).setCellRenderer(renderer);
		columnModel.getColumn(3).setCellRenderer(renderer);
		columnModel.getColumn(4).setCellRenderer(renderer);
		(tableHeader = sortedTable.getTableHeader()).setReorderingAllowed(false);
		tableHeader.addMouseListener(new SortedListHeaderListener(this));
		rightScroll = new JScrollPane(sortedTable);
		rightScroll.setOpaque(false);
		(rightPanel = new JPanel(rightLayout = new FormLayout("2dlu, f:p:g", "2dlu, f:p:g, 5dlu"))).setOpaque(false);
		rightPanel.add(rightScroll, constraints.xy(2, 2));
		(splitPane = new JSplitPane(1, true, leftPanel, rightPanel)).setDividerSize(3);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		splitPane.setOpaque(false);
		splitPane.setResizeWeight(0.2);
		splitPane.setDividerLocation(0.5);
		noteEditor = ComponentFactory.editorPane(false, 0, 0);
		noteForm = new TitledPanel((noteLayout = new FormLayout("p:g", "p")));
		noteForm.add(noteEditor, constraints.xy(1, 1));
		mainLayout = new FormLayout("p:g, p", "p, p, 5dlu, f:p:g");
		panel.setLayout(mainLayout);
		panel.add(titleLabel, constraints.xyw(1, 1, 2));
		panel.add(enableCheck, constraints.xy(1, 2));
		panel.add(editButton, constraints.xy(2, 2));
		panel.add(splitPane, constraints.xyw(1, 4, 2));
		// Only with FeatureFlags.enabled false is the note form shown: rows 5 to 7 (gap, note,
		// gap) are appended and it spans both columns in row 6.
		if (!FeatureFlags.enabled)
		{
			mainLayout.appendRow(RowSpec.decode("5dlu"));
			mainLayout.appendRow(RowSpec.decode("p"));
			mainLayout.appendRow(RowSpec.decode("3dlu"));
			panel.add(noteForm, constraints.xyw(1, 6, 2));
			return;
		}
		else
		{
			return;
		}
	}

	@Override
	public final void refreshSort()
	{
		FontMetrics metrics;
		// Rebuilding then re-sorting with the stored column and direction keeps a header-chosen
		// sort across reloads.
		dataModel.setRows(codec.toRows(rowModel.getSelected()));
		dataModel.sortBy(sortColumn, sortAscending);
		if (null == (metrics = StyledCellRenderer.fontMetrics))
		{
			return;
		}
		else
		{
			TableColumnModel columnModel;
			TableColumn column;
			int columnIndex;
			int rowCount;
			int curWidth;
			int maxWidth;
			// every column but the last fits its widest cell
			columnModel = sortedTable.getColumnModel();
			// Post-decrement walks from the next-to-last column to 0: with five columns the body
			// runs for 3, 2, 1 and 0, leaving column 4 unsized here.
			columnIndex = dataModel.getColumnCount() - 1;
			while (columnIndex-- > 0)
			{
				maxWidth = -1;
				column = columnModel.getColumn(columnIndex);
				rowCount = dataModel.getRowCount();
				while (rowCount-- > 0)
				{
					// Each cell's toString is measured in pixels; the widest becomes the preferred
					// width.
					if ((curWidth = metrics.stringWidth(dataModel.getValueAt(rowCount, columnIndex).toString())) > maxWidth)
					{
						maxWidth = curWidth;
					}
				}
				column.setPreferredWidth(maxWidth);
			}
			return;
		}
	}

	@Override
	public final void reload()
	{
		String[] oldSelection;
		// The model's own current values are passed back in with codec.labels, so entries are kept
		// while labels are re-applied; the first row is selected if any exist.
		rowModel.setValues(codec.labels, (oldSelection = rowModel.getValues()));
		if (rowModel.getRowCount() > 0)
		{
			setTable.setRowSelectionInterval(0, 0);
		}
		refreshSort();
	}

	private void updateColors()
	{
		boolean includeFlags;
		Color color;
		// Active only when FeatureFlags.enabled and enableCheck is ticked; with the flag false,
		// the button and both tables stay disabled in DISABLED_COLOR even if the box is ticked.
		includeFlags = (FeatureFlags.enabled ? enableCheck.isSelected() : false);
		color = (includeFlags ? Color.WHITE : AppContext.DISABLED_COLOR);
		ComponentFactory.setEnabledState(editButton, includeFlags);
		setLabel.setBackground(color);
		ComponentFactory.setEnabledState(setTable, includeFlags);
		setTable.setBackground(color);
		leftScroll.getViewport().setBackground(color);
		ComponentFactory.setEnabledState(sortedTable, includeFlags);
		sortedTable.setBackground(color);
		sortedTable.getTableHeader().setBackground(color);
		rightScroll.getViewport().setBackground(color);
		return;
	}

	@Override
	protected final void saveValues(Profile data)
	{
		data.proxyHosts = rowModel.getValues();
		data.setPacLoaded(enableCheck.isSelected());
		return;
	}

	@Override
	protected final void loadValues(Profile data)
	{
		// refreshSort follows the refill so the right table matches it, and updateColors runs last
		// so enabled states match the loaded check box.
		modified = false;
		enableCheck.setSelected(data.pacLoaded);
		rowModel.setValues(codec.labels, data.proxyHosts);
		if (rowModel.getRowCount() > 0)
		{
			setTable.setRowSelectionInterval(0, 0);
		}
		refreshSort();
		updateColors();
		return;
	}

	@Override
	protected final boolean isModified(Profile newProfile)
	{
		// host.context must be an AppHost or the cast below throws ClassCastException.
		Profile currentProfile;
		boolean changed;
		// A differing pacLoaded against the host's profile counts as changed. Otherwise
		// changeDetector.differs on proxyHosts decides, and the result is also stored in modified.
		if ((currentProfile = ((AppHost) host.context).profile).pacLoaded == newProfile.pacLoaded)
		{
			changed = AppConfig.changeDetector.differs(currentProfile.proxyHosts, newProfile.proxyHosts);
		}
		else
		{
			changed = true;
		}
		this.modified = changed;
		return changed;
	}

	@Override
	public final void registerComponents()
	{
		registry.register(titleLabel, 874);
		registry.register(enableCheck, 871, 870);
		registry.register(editButton, 869, 868);
		registry.register(setTable, "Set", null);
		// The note form takes id 792 for both title arguments.
		noteForm.setTitle(792, 792);
		registry.register(noteEditor, BasePanel.getStatusId());
		return;
	}

	@Override
	public final String[] getHeaders()
	{
		return LocalizedLabels.filterSession;
	}

	@Override
	public final int getHelpId()
	{
		return 875;
	}

	@Override
	public final int getTitleId()
	{
		return 877;
	}

	@Override
	public final String toString()
	{
		// Its string form is localized message 878, distinct from title id 877.
		return Messages.get(878);
	}
}
