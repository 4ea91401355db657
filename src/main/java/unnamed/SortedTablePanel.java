/*
 * Edits a profile's rule settings: useSystemRules, sendHeaders and cacheRefreshed check boxes, a
 * rule-enabled check box and a ruleStrings list. The left table lists entries over codec.labels,
 * and refreshSort turns the selection, through ArchivalCodec, into sorted rows of a four-column
 * right table; SortedTableHeaderListener shares sortColumn, sortAscending, dataModel and
 * sortedTable. updateColors cascades enabled states: enableCheck gates lockCheck,
 * FeatureFlags.enabled then gates sortCheck and syncCheck, and syncCheck gates the edit button and
 * tables. buildComponents must run before the other methods that touch widgets.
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

final class SortedTablePanel extends SubPage implements AppWindow, ActionListener
{
	/**
	 * Shared instance whose labels fill the left table and whose toRows feeds the right one.
	 */
	private final ArchivalCodec codec;
	private JCheckBox enableCheck;
	private JCheckBox sortCheck;
	private JCheckBox lockCheck;
	private JCheckBox syncCheck;
	private JButton editButton;
	private JLabel setLabel;
	private ChoiceTableModel rowModel;
	private JTable setTable;
	/**
	 * dataModel and sortedTable are package-private for SortedTableHeaderListener, which re-sorts
	 * the model on header clicks.
	 */
	CodedTableModel dataModel;
	JTable sortedTable;
	/**
	 * Read and written by SortedTableHeaderListener as well as here, so these two stay package-private.
	 */
	int sortColumn;
	boolean sortAscending;
	private JScrollPane leftScroll;
	private JScrollPane rightScroll;
	private TitledPanel noteForm;
	private JEditorPane noteEditor;
	private MainSettingsPanel host;

	SortedTablePanel(MainSettingsPanel mainPanel)
	{
		super(mainPanel);
		codec = ArchivalCodec.instance;
		sortColumn = 0;
		sortAscending = true;
		host = mainPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source;
		// Only editButton is told apart: it opens an EditDialog for this page. Every other source
		// takes the else branch, recoloring and refreshing the context; sortCheck and lockCheck
		// are built with host.context.window rather than this page.
		if (editButton == (source = event.getSource()))
		{
			new EditDialog(host.context, this);
			return;
		}
		else
		{
			updateColors();
			host.context.refresh();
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
		sortCheck = ComponentFactory.checkBox(host.context.window);
		lockCheck = ComponentFactory.checkBox(host.context.window);
		syncCheck = ComponentFactory.checkBox(this);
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
		// Mode 0 is SINGLE_SELECTION, mode 3 AUTO_RESIZE_LAST_COLUMN; the left table has no
		// header.
		setTable.getSelectionModel().setSelectionMode(0);
		setTable.setAutoscrolls(false);
		setTable.setAutoResizeMode(3);
		setTable.setTableHeader(null);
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
		dataModel = new CodedTableModel(false);
		sortedTable = new JTable(dataModel);
		columnModel = sortedTable.getColumnModel();
		// One renderer for all four columns; refreshSort sizes columns only once its static
		// fontMetrics is non-null.
		renderer = new StyledCellRenderer(1, EditDialog.DEFAULT);
		columnModel.getColumn(0).setCellRenderer(renderer);
		columnModel.getColumn(1).setCellRenderer(renderer);
		columnModel.getColumn(2).setCellRenderer(renderer);
		columnModel.getColumn(3).setCellRenderer(renderer);
		sortedTable.setShowGrid(false);
		sortedTable.setRowMargin(0);
		sortedTable.setShowHorizontalLines(false);
		sortedTable.setShowVerticalLines(false);
		sortedTable.setRowHeight(18);
		sortedTable.getSelectionModel().setSelectionMode(0);
		sortedTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
		sortedTable.setAutoResizeMode(3);
		(tableHeader = sortedTable.getTableHeader()).setReorderingAllowed(false);
		tableHeader.addMouseListener(new SortedTableHeaderListener(this));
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
		// A 10dlu first column indents sortCheck, lockCheck and syncCheck under enableCheck, which
		// spans all three columns. Rows 4, 6 and 8 hold those boxes (syncCheck beside the edit
		// button), with the split pane growing in row 10.
		mainLayout = new FormLayout("10dlu, p:g, p", "p, p, 3dlu, p, 3dlu, p, 3dlu, p, 10dlu, f:p:g, 3dlu");
		panel.setLayout(mainLayout);
		panel.add(titleLabel, constraints.xyw(1, 1, 3));
		panel.add(enableCheck, constraints.xyw(1, 2, 3));
		panel.add(sortCheck, constraints.xyw(2, 4, 2));
		panel.add(lockCheck, constraints.xyw(2, 6, 2));
		panel.add(syncCheck, constraints.xy(2, 8));
		panel.add(editButton, constraints.xy(3, 8));
		panel.add(splitPane, constraints.xyw(1, 10, 3));
		// When FeatureFlags.enabled is false, rows 12 to 14 are appended and the note form takes
		// row 13 across all columns.
		if (!FeatureFlags.enabled)
		{
			mainLayout.appendRow(RowSpec.decode("5dlu"));
			mainLayout.appendRow(RowSpec.decode("p"));
			mainLayout.appendRow(RowSpec.decode("3dlu"));
			panel.add(noteForm, constraints.xyw(1, 13, 3));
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
			int width;
			int columnIndex;
			int rowCount;
			TableColumn curColumn;
			int length;
			int maxWidth;
			// first column fits its header, the middle columns fit their widest cell
			column = (columnModel = sortedTable.getColumnModel()).getColumn(0);
			// Column 0 is sized to its header text plus 10 pixels and capped there; e.g. a
			// 30-pixel header gives preferred and max width 40, min 10.
			width = metrics.stringWidth(column.getHeaderValue().toString()) + 10;
			column.setPreferredWidth(width);
			column.setMinWidth(10);
			column.setMaxWidth(width);
			columnIndex = dataModel.getColumnCount() - 1;
			// With four columns columnIndex starts at 3; the test sees 3, 2, 1 and the body runs
			// for 2 and 1, so columns 0 and 3 are not cell-measured.
			while (columnIndex-- > 1)
			{
				maxWidth = -1;
				curColumn = columnModel.getColumn(columnIndex);
				rowCount = dataModel.getRowCount();
				while (rowCount-- > 0)
				{
					// The widest cell toString in pixels becomes the column's preferred width.
					if ((length = metrics.stringWidth(dataModel.getValueAt(rowCount, columnIndex).toString())) > maxWidth)
					{
						maxWidth = length;
					}
				}
				curColumn.setPreferredWidth(maxWidth);
			}
			return;
		}
	}

	@Override
	public final void reload()
	{
		String[] oldSelection;
		// Passing the model's own current values back with codec.labels keeps the entries; the
		// first row is selected when any exist.
		rowModel.setValues(codec.labels, (oldSelection = rowModel.getValues()));
		if (rowModel.getRowCount() > 0)
		{
			setTable.setRowSelectionInterval(0, 0);
		}
		refreshSort();
	}

	private void updateColors()
	{
		Color color;
		// Enabled states cascade: e.g. enableCheck ticked, flag true, syncCheck clear leaves
		// lockCheck, sortCheck and syncCheck enabled but the edit button and tables disabled in
		// DISABLED_COLOR. lockCheck depends on enableCheck alone.
		boolean includeFlags = enableCheck.isSelected();
		ComponentFactory.setEnabledState(lockCheck, includeFlags);
		includeFlags &= FeatureFlags.enabled;
		ComponentFactory.setEnabledState(sortCheck, includeFlags);
		ComponentFactory.setEnabledState(syncCheck, includeFlags);
		includeFlags &= syncCheck.isSelected();
		ComponentFactory.setEnabledState(editButton, includeFlags);
		ComponentFactory.setEnabledState(setTable, includeFlags);
		color = (includeFlags ? Color.WHITE : AppContext.DISABLED_COLOR);
		setLabel.setBackground(color);
		setTable.setBackground(color);
		leftScroll.getViewport().setBackground(color);
		ComponentFactory.setEnabledState(sortedTable, includeFlags);
		sortedTable.setBackground(color);
		sortedTable.getTableHeader().setBackground(color);
		rightScroll.getViewport().setBackground(color);
	}

	@Override
	protected final void saveValues(Profile data)
	{
		// syncCheck's value goes through setRuleEnabled; the other fields are assigned directly.
		data.useSystemRules = enableCheck.isSelected();
		data.sendHeaders = sortCheck.isSelected();
		data.cacheRefreshed = lockCheck.isSelected();
		data.ruleStrings = rowModel.getValues();
		data.setRuleEnabled(syncCheck.isSelected());
		return;
	}

	@Override
	protected final void loadValues(Profile data)
	{
		// refreshSort follows the table refill, and updateColors runs last so enabled states and
		// colors match the loaded check boxes.
		modified = false;
		enableCheck.setSelected(data.useSystemRules);
		sortCheck.setSelected(data.sendHeaders);
		lockCheck.setSelected(data.cacheRefreshed);
		syncCheck.setSelected(data.ruleEnabled);
		rowModel.setValues(codec.labels, data.ruleStrings);
		if (rowModel.getRowCount() > 0)
		{
			setTable.setRowSelectionInterval(0, 0);
		}
		refreshSort();
		updateColors();
		return;
	}

	@Override
	protected final boolean isModified(Profile modified)
	{
		// host.context must be an AppHost or the cast below throws ClassCastException.
		Profile profile;
		boolean changed;
		// Compares against the host's current profile. A differing ruleMode, useSystemRules, ruleEnabled, sendHeaders or
		// cacheRefreshed counts as changed. Otherwise changeDetector.differs on the rule strings
		// decides the result, which is also stored in modified.
		if ((profile = ((AppHost) host.context).profile).ruleMode == modified.ruleMode && profile.useSystemRules == modified.useSystemRules && profile.ruleEnabled == modified.ruleEnabled && profile.sendHeaders == modified.sendHeaders && profile.cacheRefreshed == modified.cacheRefreshed)
		{
			changed = AppConfig.changeDetector.differs(profile.ruleStrings, modified.ruleStrings);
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
		registry.register(titleLabel, 902);
		registry.register(enableCheck, 901, 900);
		// sortCheck's first id depends on FeatureFlags.enabled, and lockCheck gets a second id
		// only when the flag is true.
		registry.register(sortCheck, (FeatureFlags.enabled ? 899 : 898), 897);
		if (FeatureFlags.enabled)
		{
			registry.register(lockCheck, 896, 895);
		}
		else
		{
			registry.register(lockCheck, 896);
		}
		registry.register(syncCheck, 894);
		registry.register(editButton, 869, 868);
		registry.register(setTable, "Set", null);
		noteForm.setTitle(792, 792);
		registry.register(noteEditor, BasePanel.getStatusId());
		return;
	}

	@Override
	public final String[] getHeaders()
	{
		return LocalizedLabels.filterArchival;
	}

	@Override
	public final int getHelpId()
	{
		return 904;
	}

	@Override
	public final int getTitleId()
	{
		return 903;
	}

	@Override
	public final String toString()
	{
		// Its string form is localized message 905, distinct from title id 903.
		return Messages.get(905);
	}
}
