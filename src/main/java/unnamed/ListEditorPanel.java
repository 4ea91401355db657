/*
 * Builds and runs a settings sub page whose left side is a checkable item list and whose right
 * side is a sortable table of those items as encoded by the codec. A check box turns the whole
 * page on or off; applySelectionColors enables or greys both tables and the edit button from its
 * state and the editable flag. loadValues and saveValues move the check box state and the item
 * values between the page and a Profile, and isModified compares two profiles on the same fields.
 * buildComponents must run before any other method, since every other method uses the components
 * it creates. SortHeaderListener shares sortColumn, sortAscending, sortableModel and sortedTable
 * with this panel.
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sub page with an editable item list and a sortable table of the encoded entries.
 */
public final class ListEditorPanel extends SubPage implements AppWindow, ActionListener {

    /** Codec to encode the values for display. */
    private final AdvertisingCodec codec = AdvertisingCodec.instance;

    private JCheckBox selectAllBox;
    private JButton editButton;
    private JLabel headerLabel;
    /**
     * Holds the checkable item list; its selected items are what refreshSort turns into rows of
     * the sorted table.
     */
    private ChoiceTableModel model;
    private JTable table;
    private JScrollPane tableScroll;
    private JScrollPane sortedScroll;
    private TitledPanel bottomPanel;
    private JEditorPane notesPane;

    /**
     * Parent page; its appHost is used to open the edit dialog, to refresh after the check box
     * changes and to read the current profile in isModified.
     */
    private MainSettingsPanel owner2;

    /**
     * Package visible so that SortHeaderListener can re-sort the model and read the header's
     * column positions.
     */
    AbstractRowTableModel sortableModel;
    JTable sortedTable;
    
    /**
     * Current sort state, changed by SortHeaderListener: clicking the same column again flips the
     * direction, clicking another column selects it and resets to ascending.
     */
    int sortColumn = 0;
    boolean sortAscending = true;

    public ListEditorPanel(MainSettingsPanel owner2) {
        super(owner2);

        this.owner2 = owner2;
    }
    
    /*
     *  Button listeners
     */
    
    @Override
	public final void actionPerformed(ActionEvent event) {
		// Both controls were built with this panel as the argument to the factory, so the event
		// source is what tells them apart.
		Object source = event.getSource();            

        if (this.editButton == source) {
            // The dialog gets the host and this panel.
            new EditDialog(this.owner2.appHost, this);
        } else if (this.selectAllBox == source) {
			this.applySelectionColors();
            this.owner2.appHost.refresh();
        }
    }
    
    /*
     *  Rendering and display of page
     */
	
    @Override
	public final void refreshSort() {
		// Rows are rebuilt from the selected items on each call and then sorted again with the
		// stored column and direction, so the user's chosen order survives a reload.
		this.sortableModel.setRows(this.codec.toRows(this.model.getSelected()));
        this.sortableModel.sortBy(this.sortColumn, this.sortAscending);
        
        // Column sizing needs the renderer's font metrics; while these are null the rows are still
        // replaced and sorted, but column widths are left as they are.
        FontMetrics fontMetrics = StyledCellRenderer.fontMetrics;
		
		if (fontMetrics != null) {
		    final TableColumnModel columnModel = this.sortedTable.getColumnModel();
		    
		    // The last column is left to the table's auto resizing
		    int thresh = this.sortableModel.getColumnCount() - 1;
		    
		    // The decrement happens in the test, so with three columns thresh starts at 2, the
		    // body runs with 1 and then 0, and column 2 is never sized.
		    while (thresh-- > 0) {
		        int width = -1;
		        final TableColumn column = columnModel.getColumn(thresh);
		        
		        // Every row of the column is measured and the widest text wins; with zero rows the
		        // inner loop never runs and -1 is what reaches setPreferredWidth.
		        int rowThresh = this.sortableModel.getRowCount();
		        
		        while (rowThresh-- > 0) {
		            int tempWidth;
				    // Each cell value must be non-null here, because its toString() is measured.
				    if ((tempWidth = fontMetrics.stringWidth(this.sortableModel.getValueAt(rowThresh, thresh)
		            										     .toString())) > width) {
	                	width = tempWidth;
	                }
		        }
		        
		        column.setPreferredWidth(width);
		    }
		}
	}
	
	/* (non-Javadoc)
     * @see SubPage#isScrollable()
     */
    @Override
    protected final boolean isScrollable() { return false; }

    /* (non-Javadoc)
     * @see SubPage#isEnabledByConfig()
     */
    @Override
    public final boolean isEnabledByConfig() { return FeatureFlags.editable; }

    /* (non-Javadoc)
     * @see SubPage#buildComponents()
     */
    @Override
    public final void buildComponents() {
        // This panel is passed to both factories, and actionPerformed then picks the control by
        // event source.
        this.selectAllBox = ComponentFactory.createCheckBox(this);
        this.editButton = ComponentFactory.createButton(this);

        this.model = new ChoiceTableModel(this.owner2.appHost, this);

        this.table = new JTable(this.model);

        // Setting the preferred, minimum and maximum width to the same 20 fixes the icon column so
        // auto resizing only changes the other columns.
        TableColumn checkColumn = this.table.getColumnModel().getColumn(0);
        checkColumn.setCellRenderer(new IconRenderer());
        checkColumn.setPreferredWidth(20);
        checkColumn.setMinWidth(20);
        checkColumn.setMaxWidth(20);

        this.table.setShowGrid(false);
        this.table.setRowMargin(0);
        this.table.setShowHorizontalLines(false);
        this.table.setShowVerticalLines(false);
        this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.setAutoscrolls(false);
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // The table has no header; headerLabel is placed above its scroll pane in that role.
        this.table.setTableHeader(null);
        // A tiny preferred viewport lets the form layout and split pane decide the size instead of
        // the row count.
        this.table.setPreferredScrollableViewportSize(new Dimension(10, 20));

        this.tableScroll = new JScrollPane(this.table);
        this.tableScroll.setOpaque(false);

        this.headerLabel = new JLabel("Set", SwingConstants.CENTER);
        this.headerLabel.setOpaque(true);
        this.headerLabel.setBackground(Color.WHITE);
        this.headerLabel.setBorder(new LabelBorder());

        CellConstraints cc = new CellConstraints();
        // One growing column plus a 1dlu gap; rows are a 2dlu top gap, the header label, the
        // growing table and a 5dlu bottom gap, matching the xy(1, 2) and xy(1, 3) placements
        // below.
        FormLayout listLayout = new FormLayout("f:p:g, 1dlu", "2dlu, p, f:p:g, 5dlu");
        JPanel listPanel = new JPanel(listLayout);
        listPanel.setOpaque(false);

        listPanel.add(this.headerLabel, cc.xy(1, 2));
        listPanel.add(this.tableScroll, cc.xy(1, 3));

        this.sortableModel = new ItemTableModel(false);
        this.sortedTable = new JTable(this.sortableModel);

        this.sortedTable.setShowGrid(false);
        this.sortedTable.setRowMargin(0);
        this.sortedTable.setShowHorizontalLines(false);
        this.sortedTable.setShowVerticalLines(false);

        this.sortedTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        this.sortedTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        this.sortedTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
        this.sortedTable.setRowHeight(18);

        // One renderer instance serves columns 0 to 2, so the model must have at least three
        // columns or getColumn throws.
        StyledCellRenderer tableRenderer = new StyledCellRenderer(JLabel.CENTER, EditDialog.DEFAULT);
        TableColumnModel columnModel = this.sortedTable.getColumnModel();
        columnModel.getColumn(0).setCellRenderer(tableRenderer);
        columnModel.getColumn(1).setCellRenderer(tableRenderer);
        columnModel.getColumn(2).setCellRenderer(tableRenderer);

        JTableHeader tableHeader = this.sortedTable.getTableHeader();
        // With reordering off, the view column index from getColumnIndexAtX equals the model index
        // that SortHeaderListener passes to sortBy.
        tableHeader.setReorderingAllowed(false);
        tableHeader.addMouseListener(new SortHeaderListener(this));

        this.sortedScroll = new JScrollPane(this.sortedTable);
        this.sortedScroll.setOpaque(false);

        FormLayout tableLayout = new FormLayout("2dlu, f:p:g", "2dlu, f:p:g, 5dlu");
        JPanel tablePanel = new JPanel(tableLayout);
        tablePanel.setOpaque(false);

        tablePanel.add(this.sortedScroll, cc.xy(2, 2));

        // resizeWeight 0.2 gives the list side a fifth of any extra width on resize, while the
        // divider starts at half of the width.
        JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, listPanel, tablePanel);
        mainSplit.setDividerSize(3);
        mainSplit.setBorder(BorderFactory.createEmptyBorder());
        mainSplit.setOpaque(false);
        mainSplit.setResizeWeight(0.2);
        mainSplit.setDividerLocation(0.5);

        this.notesPane = ComponentFactory.createEditorPane(false,
                                                           0,
                                                           0);

        FormLayout rulesLayout = new FormLayout("p:g", "p");
        this.bottomPanel = new TitledPanel(rulesLayout);

        this.bottomPanel.add(this.notesPane, cc.xy(1, 1));

		// Two columns, with the button in the narrow right one; rows are the header, the check box
		// and button row, a 5dlu gap and the growing split pane.
		FormLayout mainLayout = new FormLayout("f:p:g, p", "p, p, 5dlu, f:p:g");
		this.panel.setLayout(mainLayout);
		
		this.panel.add(this.header, cc.xyw(1, 1, 2));
		this.panel.add(this.selectAllBox, cc.xy(1, 2));
		this.panel.add(this.editButton, cc.xy(2, 2));
		this.panel.add(mainSplit, cc.xyw(1, 4, 2));
		
		// The notes panel is shown only when editing is turned off by config; the three appended
		// rows become rows 5 to 7, so xyw(1, 6, 2) puts it in the "p" row between the two gaps.
		if (!this.isEnabledByConfig()) {
			mainLayout.appendRow(RowSpec.decode("5dlu"));
			mainLayout.appendRow(RowSpec.decode("p"));
			mainLayout.appendRow(RowSpec.decode("3dlu"));
			this.panel.add(this.bottomPanel, cc.xyw(1, 6, 2));
		}
	}

    /*
     * Utility methods
     */
	
	private void applySelectionColors() {
		// The check box itself is usable only when editing is allowed by config.
		ComponentFactory.applyEnabled(this.selectAllBox, FeatureFlags.editable);
		
    	// Both conditions must hold: a checked box with editable false still gives false, so the
    	// tables and edit button are disabled and painted with the inactive color.
    	boolean isSelected = this.selectAllBox.isSelected() && FeatureFlags.editable;
    	Color listColor = isSelected ? Color.WHITE : AppContext.inactiveColor;
    	
    	ComponentFactory.applyEnabled(this.editButton, isSelected);
		
		this.headerLabel.setBackground(listColor);
		ComponentFactory.applyEnabled(this.table, isSelected);
		this.table.setBackground(listColor);
		this.tableScroll.getViewport().setBackground(listColor);
		ComponentFactory.applyEnabled(this.sortedTable, isSelected);
		this.sortedTable.setBackground(listColor);
		this.sortedTable.getTableHeader().setBackground(listColor);
		this.sortedScroll.getViewport().setBackground(listColor);
	}

    /*
     *  Store its values
     */

    /* (non-Javadoc)
     * @see SubPage#saveValues(Profile)
     */
    @Override
    protected final void saveValues(Profile profile0) {
        // Writes back the same two fields that loadValues reads and isModified compares.
        profile0.pacSources = this.model.getValues();
        profile0.setPacEnabled(this.selectAllBox.isSelected());
    }

    /*
     * Retrieve its values
     */
    
	/* (non-Javadoc)
	 * @see SubPage#loadValues(Profile)
	 */
    @Override
	protected final void loadValues(Profile profile) {
		// The modified flag is cleared first because the values are about to match the profile
		// again.
		this.modified = false;
		
		this.selectAllBox.setSelected(profile.pacEnabled);
		
		// Labels come from the codec, while the values come from the profile.
		this.model.setValues(this.codec.labels, profile.pacSources);
		
		// JTable.setRowSelectionInterval throws IllegalArgumentException for a row that doesn't
		// exist, so the first row is only selected when there is one.
		if (this.model.getRowCount() > 0) {
			this.table.setRowSelectionInterval(0, 0);
		}
		
		// Must follow setValues, since refreshSort reads the selected items of the freshly filled
		// model.
		this.refreshSort();
			
		// Colors last, after the check box state has been set from the profile.
		this.applySelectionColors();
	}

    /* (non-Javadoc)
     * @see SubPage#resetModel()
     */
    @Override
    public final void reload() {
    	// Rebuilds the model from its own current values with the codec labels again, so the
    	// values stay while labels and the sorted table are redone; the check box and the modified
    	// flag are left untouched.
    	String[] template = this.model.getValues();
        this.model.setValues(this.codec.labels, template);
        
        if (this.model.getRowCount() > 0) {
            this.table.setRowSelectionInterval(0, 0);
        }
        
        this.refreshSort();
    }
    
    /*
     * Update
     */
    
	/* (non-Javadoc)
	 * @see SubPage#isModified(Profile)
	 */
    @Override
	public final boolean isModified(Profile folderProfile) {
		// Compares the host's current profile against the one given, and stores the result in
		// modified as a side effect.
		Profile profile0 = ((AppHost) this.owner2.appHost).profile;
    	
        return this.modified = (profile0.pacEnabled != folderProfile.pacEnabled ||
        						ChangeDetector.differs(profile0.pacSources,
                                                                  folderProfile.pacSources));
    }

    /*
     * Apply the dynamic text from the resources
     */
    
    /* (non-Javadoc)
     * @see SubPage#registerComponents()
     */
    @Override
    public final void registerComponents() {
    	// Each component is bound to resource ids through the localizer so its text and tool tip
    	// follow the language; the table is bound to a literal string instead.
    	this.localizer.bind(this.header, 883);
    	this.localizer.bind(this.selectAllBox, 880,
        														 879);
    	this.localizer.bind(this.editButton, 869, 868);
        this.localizer.bind(this.table, "Set", null);
        
        // The bottom panel's title is set directly rather than through the localizer.
        this.bottomPanel.setTitle(792, 792);
    	this.localizer.bind(this.notesPane,
		        			BasePanel.getStatusId());
	}

    /*
     * Return its title and tooltip
     */

    /* (non-Javadoc)
     * @see AppWindow#getTitles()
     */
    @Override
    public final String[] getTitles() { return LocalizedLabels.filterAdvertising; }

    /* (non-Javadoc)
     * @see AppWindow#getTitleId()
     */
    @Override
    public final int getTitleId() { return 886; }

    /* (non-Javadoc)
     * @see AppWindow#getHelpId()
     */
    @Override
    public final int getHelpId() { return 884; }

    

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() { return Messages.translate(887); }
}
