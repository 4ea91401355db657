/*
 * Builds and runs the editing window for a list of named settings sets. The window shows the set
 * list on the left and tabs on the right: subclass tabs, a rule tab, a cookie-rule table and an
 * authentication table, with a button bar below. The constructor reads window metadata into
 * profile and asks for the master password when one is stored. It then loads every set file from
 * the set folder and builds the GUI; subclasses supply the first, options and extra tabs, the
 * codec, the settings factory and the metadata. loadFields copies the selected SurfSettings into
 * the widgets and saveFields copies it back; close, onShow and the add-rule action call saveFields
 * before they use currentEntry. The password is checked by decrypting a stored check value, and
 * changing it re-saves every set.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Subclasses implement createFirstTab, createOptionsTab, addExtraTabs, updateHelp, createSettings,
 * getCodec and getMetaSettings. createGui adds startButton to the default-button slot and to the
 * button bar, so an override of initComponents must create it. The frame is the ActionListener for
 * the password, start, add-rule and help buttons and for the wait check box; actionPerformed tells
 * them apart by comparing the event source with each field.
 */
public abstract class SetupFrame extends JFrame implements AppWindow, ActionListener
{
    public static final Config2 config;
    /**
     * The sub-folder of the base directory that holds the sets.
     */
    public String folderName;
    public String subtitle;
    /**
     * The currently selected set.
     */
    public SurfSettings currentEntry;
    /**
     * The splitter between the set list and the tabbed panes.
     */
    private JSplitPane splitPane;
    String[] fileTypes;
    protected JButton startButton;
    private JButton actionButton;
    JPopupMenu popupMenu;
    /**
     * One popup listener shared by the URL area and by the editor component of the auth table's
     * default String editor.
     */
    private EditMenuListener mouseAdapter;
    public ReportSettings profile;
    protected SettingsListModel listModel;
    JList profileList;
    /**
     * Set true in the constructor, false while createGui builds and fills the widgets, and true
     * again only after loadFields has run.
     */
    public boolean initialized;
    protected JLabel urlLabel, helpLabel, flagLabel, bypassLabel, authLabel, hostLabel, fallbackLabel, headerLabel;
    protected JTextArea urlArea;
    protected JCheckBox flagCheckBox;
    AppWindow owner;
    protected JButton browseButton;
    protected JComboBox setCombo;
    protected JTextField hostField, fallbackField;
    protected JCheckBox authCheckBox, bypassCheckBox, cacheCheckBox;
    protected JTextField headerField;
    private TextChangeListener documentListener;
    public JTextPane infoPane;
    protected JTabbedPane tabs;
    private JComboBox ttlCombo;
    private static ChoiceOption[] ttlChoices;
    private JComboBox filterCombo;
    private JTextField pathField;
    protected JButton addRuleButton;
    public RuleEditor ruleEditor;
    private JCheckBox recursiveCheckBox;
    public static final ChoiceOption[] flagChoices;
    CookieTableModel cookieModel;
    /**
     * Table over cookieModel, built in createGui. loadFields sorts it by column selectedRow in the
     * direction ascending, and resizeCookieColumns sizes it.
     */
    JTable headersTable;
    private JScrollPane cookieScroll;
    /**
     * Sort column index and direction for the cookie table; they start as column 0, ascending, and
     * are passed to cookieModel.sort on each loadFields.
     */
    int selectedRow;
    boolean ascending;
    private JCheckBox autoCheckBox;
    public static final ChoiceOption[] headerChoices;
    AuthTableModel headerModel;
    /**
     * Table over headerModel, the authentication entries. resizeAuthColumns sizes it after each
     * loadFields.
     */
    JTable headerTable;
    private JScrollPane headerScroll;
    int headerRow;
    boolean headerAscending;
    private JCheckBox headerCheckBox;
    /**
     * Password button created by createButton(186) in createGui; actionPerformed recognises it by
     * reference, and its tooltip switches between messages 184 and 185.
     */
    private JButton button;
    /**
     * Static, so a password accepted once is tried first by askPassword in any later frame of the
     * same process. askPassword sets it from each entry in the password dialog, and setPassword
     * sets it to the new password.
     */
    private static String encapsulate;
    /**
     * Bit flags read by updateEnabledState: any non-zero value disables the start button, and bit
     * 0x1 also disables the add-rule button. loadFields resets it to 0 before it refreshes the
     * widgets.
     */
    int lockState;
    public Arguments arguments;
    /**
     * A text component whose background is errorColor or defaultColor keeps its marking when it is
     * enabled or disabled: setComponentEnabled gives it errorColor when enabled and defaultColor
     * when disabled, instead of white or the disabled colour.
     */
    public static final Color errorColor;
    private static final Color defaultColor;
    public static final ComponentFactory factory;
    protected MouseListener mouseListener;
    protected FocusListener focusListener;

    /**
     * Builds the shared choice tables once per class load. headerChoices pairs the same three
     * message numbers as flagChoices with indices 0 to 2 in a different order; column 0 of the
     * cookie table uses flagChoices and column 0 of the auth table uses headerChoices.
     */
    static
    {
        config = Config2.instance;
        ttlChoices = new ChoiceOption[] {
            new IndexedChoiceOption(0, 215), new IndexedChoiceOption(1, 214), new IndexedChoiceOption(2, 213), };
        flagChoices = new ChoiceOption[] {
            new IndexedChoiceOption(0, 892), new IndexedChoiceOption(1, 891), new IndexedChoiceOption(2, 890), };
        headerChoices = new ChoiceOption[] {
            new IndexedChoiceOption(0, 891), new IndexedChoiceOption(1, 890), new IndexedChoiceOption(2, 892), };
        encapsulate = "";
        errorColor = new Color(255, 215, 215);
        defaultColor = new Color(232, 216, 216);
        factory = ComponentFactory.instance;
    }

    /**
     * @param title the frame title
     * @param folderName the name of the sub-folder holding the sets
     * @param subtitle the subtitle
     * @param fileTypes the file types
     * @param owner the owner window that is notified when this frame closes
     * @param arguments the command-line arguments
     */
    public SetupFrame(String title, String folderName, String subtitle, String[] fileTypes, AppWindow owner, Arguments arguments)
    {
        super(title);
        mouseAdapter = new EditMenuListener();
        this.listModel = new SettingsListModel();
        this.initialized = true;
        this.selectedRow = 0;
        this.ascending = true;
        this.headerRow = 0;
        this.headerAscending = true;
        this.lockState = 0;
        this.mouseListener = new InfoMouseListener(this);
        this.focusListener = new InfoFocusListener(this);
        this.setIconImages(AppIcons.iconImages);
        this.owner = owner;
        this.folderName = folderName;
        this.subtitle = subtitle;
        this.fileTypes = fileTypes;
        this.arguments = arguments;
        this.addWindowListener(new FrameWindowListener(this));
        // The metadata is loaded first because later steps need it: masterPassword for the
        // password check, select for the initial set, and frame and splitSet for the window
        // geometry.
        final MetaSettings metaSettings = this.getMetaSettings();
        final ReportSettings reportSettings = new ReportSettings();
        metaSettings.load(metaSettings.metaFile, metaSettings.metaFileName, metaSettings.metaHeader, 1, reportSettings);
        this.profile = reportSettings;
        // A "select" command-line value overrides the saved selection; without one, the saved name
        // is kept as the default.
        this.profile.select = arguments.getString("select", this.profile.select);
        // The check runs before loadSets, so a correct password has already put its key bytes into
        // profile.key when the sets are read. When no password is stored, no prompt appears.
        if (this.profile.masterPassword != null && !this.askPassword())
        {
            // When there is an owner window, a cancelled prompt disposes this frame and notifies
            // the owner, and the constructor returns before loadSets and createGui. currentEntry
            // therefore stays null, and close skips saving for that reason.
            if (this.owner != null)
            {
                this.dispose();
                this.owner.onFinished();
                return;
            }
            // Without an owner, a cancelled prompt ends the process with status 130, the same
            // status close uses.
            System.exit(130);
        }
        // loadSets leaves at least one entry in listModel, because it creates a default set when
        // the folder has none. createGui relies on this when it selects index 0.
        this.loadSets();
        this.createGui();
        // The "start" flag clicks the start button once the GUI exists, which routes through
        // actionPerformed to onShow exactly as a user click would.
        if (arguments.hasFlag("start"))
        {
            this.startButton.doClick();
        }
    }

    public final void close()
    {
        // currentEntry is null when the constructor returned early. Otherwise the widget values
        // are copied back first, so edits made since the last save reach the codec.
        if (this.currentEntry != null)
        {
            this.saveFields();
            this.getCodec().save(this.currentEntry);
        }
        // Records the frame bounds, divider position and selected set name into profile and writes
        // the metadata, but only when a set is selected.
        this.saveWindowState();
        this.dispose();
        if (this.setCombo != null)
        {
            // a new model takes the combo, its UI and its popup list off the surf-set list
            this.setCombo.setModel(new javax.swing.DefaultComboBoxModel<>());
        }
        // Owned frames hand control back to the owner; a standalone frame ends the process with
        // status 130.
        if (this.owner != null)
        {
            this.owner.onFinished();
            return;
        }
        System.exit(130);
    }

    /**
     * Sets up the GUI.
     */
    public void createGui()
    {
        // Listeners can read initialized to tell construction-time updates from user edits; it
        // stays false until loadFields has filled every widget further down.
        this.initialized = false;
        this.popupMenu = new JPopupMenu();
        final NewSetAction newSetAction = new NewSetAction(this, Messages.get(1032));
        final OpenSetAction openSetAction = new OpenSetAction(this, Messages.get(59));
        final DuplicateSetAction duplicateSetAction = new DuplicateSetAction(this, Messages.get(1024));
        final DeleteSetAction deleteSetAction = new DeleteSetAction(this, Messages.get(1028));
        this.popupMenu.add(newSetAction);
        final JButton newSetButton = new JButton(newSetAction);
        newSetButton.setToolTipText(Messages.get(1031));
        newSetButton.setOpaque(false);
        this.popupMenu.add(openSetAction);
        this.popupMenu.add(duplicateSetAction);
        this.popupMenu.add(deleteSetAction);
        this.actionButton = new IconButton(AppIcons.get(60), (byte) 0);
        this.actionButton.setToolTipText(Messages.get(1019));
        this.actionButton.setRolloverEnabled(true);
        this.actionButton.addActionListener(this);
        // Subclass hook that must create startButton before it is used as the default button and
        // placed in the button bar.
        this.initComponents();
        this.getRootPane().setDefaultButton(this.startButton);
        final JLabel setLabel = new JLabel("Set", 0);
        setLabel.setOpaque(true);
        setLabel.setBackground(Color.WHITE);
        setLabel.setBorder(new LabelBorder());
        (this.profileList = new JList<>(this.listModel)).getSelectionModel().setSelectionMode(0);
        this.profileList.setVisibleRowCount(1);
        // The set named by profile.select is preselected; when no set has that name, indexOfName
        // gives -1 and the first set is chosen. For example, select "b" with sets a, b, c selects
        // index 1.
        final int index = this.listModel.indexOfName(this.profile.select);
        this.profileList.setSelectedIndex((index != -1) ? index : 0);
        // currentEntry must be set here, before the tabs are built, because initFields reads
        // currentEntry.waitMin and waitMax to create the wait fields.
        this.currentEntry = (SurfSettings) this.profileList.getSelectedValue();
        this.profileList.getSelectionModel().addListSelectionListener(new SetSelectionListener(this));
        this.profileList.addMouseListener(new SetListMouseListener(this, duplicateSetAction, deleteSetAction));
        final ListCellRenderer cellRenderer;
        // The existing renderer is wrapped rather than replaced, so SetCellRenderer can delegate
        // to the look-and-feel default.
        if ((cellRenderer = this.profileList.getCellRenderer()) != null)
        {
            this.profileList.setCellRenderer(new SetCellRenderer(cellRenderer));
        }
        final JScrollPane viewportView = new JScrollPane(this.profileList);
        viewportView.getViewport().setBackground(Color.WHITE);
        viewportView.setAutoscrolls(false);
        viewportView.setOpaque(false);
        // These UIManager keys are global and are read when a tabbed pane installs its UI, so they
        // must be put before the JTabbedPane below is created; they also apply to later tabbed
        // panes.
        UIManager.put("TabbedPane.tabsOpaque", Boolean.FALSE);
        UIManager.put("TabbedPane.contentOpaque", Boolean.FALSE);
        (this.tabs = new JTabbedPane()).setBorder(BorderFactory.createEmptyBorder());
        this.tabs.addChangeListener(new TabChangeListener(this));
        // Only the options tab, the cookie tab and the auth tab are wrapped in scroll panes here;
        // the first tab is added as the subclass returns it.
        this.tabs.addTab(Messages.get(291), this.createFirstTab());
        this.tabs.addTab(Messages.get(218), wrapInScrollPane(this.createOptionsTab()));
        this.addExtraTabs();
        final JTabbedPane cookieTabs = this.tabs;
        final String cookieTitle = Messages.get(201);
        final SetupFrame setupFrame = this;
        final JTextPane cookieInfo = createInfoPane();
        cookieInfo.setText(Messages.get(200));
        setupFrame.cookieModel = new CookieTableModel();
        setupFrame.headersTable = new JTable(setupFrame.cookieModel);
        final AddCookieAction addCookieAction = new AddCookieAction(setupFrame, Messages.get(867));
        final EditCookieAction editCookieAction = new EditCookieAction(setupFrame, Messages.get(54));
        final DuplicateCookieAction duplicateCookieAction = new DuplicateCookieAction(setupFrame, Messages.get(1024));
        final DeleteCookieAction deleteCookieAction = new DeleteCookieAction(setupFrame, Messages.get(55));
        final JPopupMenu cookieMenu = new JPopupMenu();
        cookieMenu.add(addCookieAction);
        cookieMenu.add(editCookieAction);
        cookieMenu.add(duplicateCookieAction);
        cookieMenu.add(deleteCookieAction);
        final CookieTableMouseListener cookieMouseListener = new CookieTableMouseListener(setupFrame, addCookieAction, editCookieAction, duplicateCookieAction, cookieMenu);
        setupFrame.headersTable.setShowGrid(false);
        setupFrame.headersTable.setRowMargin(0);
        setupFrame.headersTable.setShowHorizontalLines(false);
        setupFrame.headersTable.setShowVerticalLines(false);
        // Mode 2 is multiple-interval selection, so the cookie actions can work on several rows at
        // once.
        setupFrame.headersTable.getSelectionModel().setSelectionMode(2);
        setupFrame.headersTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
        // Mode 4 resizes all columns, while the auth table below uses mode 3, which resizes only
        // the last column.
        setupFrame.headersTable.setAutoResizeMode(4);
        setupFrame.headersTable.setRowHeight(18);
        setupFrame.headersTable.addMouseListener(cookieMouseListener);
        final JTableHeader tableHeader = setupFrame.headersTable.getTableHeader();
        tableHeader.setReorderingAllowed(false);
        tableHeader.setBackground(Color.WHITE);
        tableHeader.addMouseListener(new CookieHeaderMouseListener(setupFrame));
        final TableColumnModel columnModel = setupFrame.headersTable.getColumnModel();
        // One ChoiceCellRenderer draws all three cookie columns. Column 0 is edited through a
        // combo box over flagChoices, and columns 1 and 2 through text fields whose documents come
        // from setupColumn.
        final ChoiceCellRenderer choiceRenderer = new ChoiceCellRenderer(1, SetupFrame.flagChoices);
        final TableColumn column;
        (column = columnModel.getColumn(0)).setCellRenderer(choiceRenderer);
        final JComboBox comboBox = new JComboBox<>(SetupFrame.flagChoices);
        column.setCellEditor(new DefaultCellEditor(comboBox));
        final CookieEditorFocusListener editorFocusListener = new CookieEditorFocusListener(setupFrame);
        setupColumn(columnModel.getColumn(1), new CookieHostDocument(), choiceRenderer, editorFocusListener);
        setupColumn(columnModel.getColumn(2), new CookieNameDocument(), choiceRenderer, editorFocusListener);
        setupFrame.cookieModel.addTableModelListener(new CookieModelListener(setupFrame));
        (setupFrame.autoCheckBox = new JCheckBox()).setText(Messages.get(195));
        setupFrame.autoCheckBox.setOpaque(false);
        (setupFrame.cookieScroll = new JScrollPane(setupFrame.headersTable)).getViewport().setBackground(Color.WHITE);
        setupFrame.cookieScroll.getViewport().addMouseListener(cookieMouseListener);
        setupFrame.cookieScroll.setOpaque(false);
        final CellConstraints cellConstraints = new CellConstraints();
        // Column 2 and row 2 grow, so the cookie table takes the free space; the info text sits
        // above it and the check box below it.
        final FormLayout layout = new FormLayout("3dlu, f:p:g, 3dlu", "p, f:p:g, p");
        final JPanel cookiePanel = new JPanel(layout);
        cookiePanel.setOpaque(false);
        cookiePanel.add(cookieInfo, cellConstraints.xy(2, 1));
        cookiePanel.add(setupFrame.cookieScroll, cellConstraints.xyw(1, 2, 3));
        cookiePanel.add(setupFrame.autoCheckBox, cellConstraints.xyw(2, 3, 2));
        cookiePanel.setName("Cookie");
        cookieTabs.addTab(cookieTitle, wrapInScrollPane(cookiePanel));
        final JTabbedPane authTabs = this.tabs;
        final String authTitle = Messages.get(194);
        final SetupFrame setupFrame2 = this;
        final JTextPane authInfo = createInfoPane();
        authInfo.setText(Messages.get(193));
        setupFrame2.headerModel = new AuthTableModel();
        setupFrame2.headerTable = new JTable(setupFrame2.headerModel);
        final AddAuthAction addAuthAction = new AddAuthAction(setupFrame2, Messages.get(867));
        final EditAuthAction editAuthAction = new EditAuthAction(setupFrame2, Messages.get(54));
        final DuplicateAuthAction duplicateAuthAction = new DuplicateAuthAction(setupFrame2, Messages.get(1024));
        final DeleteAuthAction deleteAuthAction = new DeleteAuthAction(setupFrame2, Messages.get(55));
        final JPopupMenu authMenu = new JPopupMenu();
        authMenu.add(addAuthAction);
        authMenu.add(editAuthAction);
        authMenu.add(duplicateAuthAction);
        authMenu.add(deleteAuthAction);
        final AuthTableMouseListener authMouseListener = new AuthTableMouseListener(setupFrame2, addAuthAction, editAuthAction, duplicateAuthAction, authMenu);
        setupFrame2.headerTable.setShowGrid(false);
        setupFrame2.headerTable.setRowMargin(0);
        setupFrame2.headerTable.setShowHorizontalLines(false);
        setupFrame2.headerTable.setShowVerticalLines(false);
        setupFrame2.headerTable.getSelectionModel().setSelectionMode(2);
        setupFrame2.headerTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
        // Mode 3 lets only the last auth column take extra width; resizeAuthColumns gives the
        // others fixed preferred widths.
        setupFrame2.headerTable.setAutoResizeMode(3);
        setupFrame2.headerTable.setRowHeight(18);
        setupFrame2.headerTable.addMouseListener(authMouseListener);
        final TableCellEditor defaultEditor;
        final Component tableCellEditorComponent;
        // Asks the shared String editor for its component with a null value so the edit popup
        // listener can be attached once. That component is reused for every String cell, so the
        // listener applies to all of them.
        if ((defaultEditor = setupFrame2.headerTable.getDefaultEditor(String.class)) != null && (tableCellEditorComponent = defaultEditor.getTableCellEditorComponent(setupFrame2.headerTable, null, false, 0, 0)) != null)
        {
            tableCellEditorComponent.addMouseListener(setupFrame2.mouseAdapter);
        }
        final JTableHeader tableHeader2 = setupFrame2.headerTable.getTableHeader();
        tableHeader2.setReorderingAllowed(false);
        tableHeader2.setBackground(Color.WHITE);
        tableHeader2.addMouseListener(new AuthHeaderMouseListener(setupFrame2));
        final TableColumnModel columnModel2 = setupFrame2.headerTable.getColumnModel();
        final AuthCellRenderer authRenderer = new AuthCellRenderer();
        final TableColumn column2;
        (column2 = columnModel2.getColumn(0)).setCellRenderer(authRenderer);
        final JComboBox comboBox2 = new JComboBox<>(SetupFrame.headerChoices);
        column2.setCellEditor(new DefaultCellEditor(comboBox2));
        columnModel2.getColumn(1).setCellRenderer(authRenderer);
        columnModel2.getColumn(2).setCellRenderer(authRenderer);
        columnModel2.getColumn(3).setCellRenderer(authRenderer);
        (setupFrame2.headerScroll = new JScrollPane(setupFrame2.headerTable)).getViewport().setBackground(Color.WHITE);
        setupFrame2.headerScroll.getViewport().addMouseListener(authMouseListener);
        setupFrame2.headerScroll.setOpaque(false);
        final JTextPane passwordInfo = createInfoPane();
        passwordInfo.setText(Messages.get(192));
        passwordInfo.setOpaque(false);
        // checkPassword("") fails only when a password other than the empty one is stored. The
        // tooltip then shows message 184; otherwise it shows 185, matching the text
        // actionPerformed sets after a change.
        final int tooltip = (setupFrame2.profile.masterPassword != null && !setupFrame2.checkPassword("")) ? 184 : 185;
        final JButton passwordButton = setupFrame2.createButton(186);
        passwordButton.setToolTipText(Messages.get(tooltip));
        setupFrame2.button = passwordButton;
        (setupFrame2.headerCheckBox = new JCheckBox(Messages.get(187))).setOpaque(false);
        final CellConstraints cellConstraints2 = new CellConstraints();
        final FormLayout layout2 = new FormLayout("p:g", "p");
        final TitledPanel passwordPanel = new TitledPanel(layout2, "10dlu, p:g, 0px", "min, 2dlu, p:g");
        passwordPanel.add(passwordInfo, cellConstraints2.xy(1, 1));
        passwordPanel.setTitle(219, -1);
        final FormLayout layout3 = new FormLayout("3dlu, p, f:p:g", "p, f:p:g, 3dlu, p, 3dlu, p, 3dlu, p");
        final JPanel authPanel = new JPanel(layout3);
        authPanel.setOpaque(false);
        authPanel.add(authInfo, cellConstraints2.xyw(2, 1, 2));
        authPanel.add(setupFrame2.headerScroll, cellConstraints2.xyw(1, 2, 3));
        authPanel.add(setupFrame2.headerCheckBox, cellConstraints2.xyw(2, 4, 2));
        authPanel.add(setupFrame2.button, cellConstraints2.xy(2, 6));
        authPanel.add(passwordPanel, cellConstraints2.xyw(2, 8, 2));
        // The panel name is a help topic chosen by the configured language; wrapInScrollPane
        // copies it to the tab component so the help button can find it.
        authPanel.setName(LocalizedLabels.authHelpTopics[SetupFrame.config.languageIndex]);
        authTabs.addTab(authTitle, wrapInScrollPane(authPanel));
        final CellConstraints cellConstraints3 = new CellConstraints();
        final FormLayout layout4 = new FormLayout("1dlu, f:p:g, 1dlu", "1dlu, p, f:p:g");
        final JPanel listPanel = new JPanel(layout4);
        listPanel.add(setLabel, cellConstraints3.xy(2, 2));
        listPanel.add(viewportView, cellConstraints3.xy(2, 3));
        final Dimension dimension = new Dimension(0, 0);
        listPanel.setMinimumSize(dimension);
        // With the native look the tabs go straight into the split pane; otherwise they sit on a
        // BackgroundPanel. Either way the right side gets a zero minimum size so the divider can
        // move fully across.
        if (Platform.nativeLook)
        {
            this.tabs.setMinimumSize(dimension);
            this.splitPane = new JSplitPane(1, true, listPanel, this.tabs);
        }
        else
        {
            final JPanel tabPanel = new BackgroundPanel(new BorderLayout());
            tabPanel.add(this.tabs, "Center");
            tabPanel.setMinimumSize(dimension);
            this.splitPane = new JSplitPane(1, true, listPanel, tabPanel);
        }
        this.splitPane.setDividerSize(2);
        this.splitPane.setBorder(BorderFactory.createEmptyBorder());
        // resizeWeight 0.2 gives the left list 20% of any extra width when the frame grows.
        this.splitPane.setResizeWeight(0.2);
        this.splitPane.setDividerLocation(0.5);
        this.splitPane.setContinuousLayout(true);
        final FormLayout layout5 = new FormLayout("10dlu, p, f:p:g, p, f:p:g, p,10dlu", "2dlu, p, 2dlu");
        final JPanel buttonBar = new ButtonBarPanel(layout5);
        buttonBar.add(newSetButton, cellConstraints3.xy(2, 2));
        buttonBar.add(this.startButton, cellConstraints3.xy(4, 2));
        buttonBar.add(this.actionButton, cellConstraints3.xy(6, 2));
        final Container contentPane;
        (contentPane = this.getContentPane()).setLayout(new BorderLayout());
        contentPane.add(this.splitPane, "Center");
        contentPane.add(buttonBar, "South");
        this.loadFields();
        this.initialized = true;
        this.pack();
        this.setLocation(this.profile.frame.x, this.profile.frame.y);
        this.setSize(this.profile.frame.width, this.profile.frame.height);
        // A saved divider position is used only when it lies strictly inside the saved frame
        // width. For example, 300 with a width of 900 is applied, while 0 or 1200 leaves the
        // default.
        if (this.profile.splitSet > 0 && this.profile.splitSet < this.profile.frame.width)
        {
            this.splitPane.setDividerLocation(this.profile.splitSet);
        }
        // In silent mode the frame is fully built and filled but never shown.
        if (!SetupFrame.config.silent)
        {
            this.setVisible(true);
        }
    }
    
    protected abstract void addExtraTabs();

    /**
     * Creates the action components of the subclass (the start button) before the frame is laid out.
     */
    public void initComponents()
    {
    }
    
    protected abstract Component createFirstTab();
    
    /**
     * Creates the start-tab widgets and wires them to the help listeners, document listeners and
     * undo support; a subclass calls it while building its first tab. currentEntry must already be
     * set, since the wait fields take their limits from it. Any exception ends the method quietly,
     * leaving later fields null.
     */
    public final void initFields()
    {
        try
        {
            (this.urlArea = new JTextArea("http://www.")).addMouseListener(this.mouseAdapter);
            this.urlArea.addMouseListener(this.mouseListener);
            this.urlArea.setDragEnabled(true);
            this.urlArea.getDocument().addDocumentListener(new UrlDocumentListener(this, this.urlArea));
            addUndoSupport(this.urlArea);
            (this.urlLabel = new JLabel(Messages.get(288))).addMouseListener(new MouseHelpListener(this, this.urlArea));
            (this.flagCheckBox = new JCheckBox(Messages.get(285))).addMouseListener(this.mouseListener);
            this.flagCheckBox.addFocusListener(this.focusListener);
            this.flagCheckBox.setOpaque(false);
            (this.flagLabel = new JLabel(Messages.get(286))).addMouseListener(new MouseHelpListener(this, null, this.flagCheckBox));
            (this.helpLabel = new JLabel(Messages.get(281))).addMouseListener(this.mouseListener);
            // The native look uses a plain icon button; otherwise an IconButton with a different
            // icon is used.
            this.browseButton = (Platform.nativeLook ? new JButton(AppIcons.get(36)) : new IconButton(AppIcons.get(37), 7, (byte) 0));
            this.browseButton.addMouseListener(this.mouseListener);
            this.browseButton.addFocusListener(this.focusListener);
            this.browseButton.setRolloverEnabled(true);
            this.browseButton.setOpaque(false);
            this.browseButton.addActionListener(new BrowseActionListener(this));
            (this.setCombo = new JComboBox<>(SetupFrame.config.output)).getComponent(0).addMouseListener(this.mouseListener);
            this.setCombo.addFocusListener(this.focusListener);
            this.setCombo.setMaximumRowCount(20);
            this.setCombo.setOpaque(false);
            (this.authCheckBox = new JCheckBox(Messages.get(229))).addActionListener(this);
            this.authCheckBox.addMouseListener(this.mouseListener);
            this.authCheckBox.addFocusListener(this.focusListener);
            this.authCheckBox.setOpaque(false);
            // The two wait fields use LengthLimitedDocument built from the entry's current waitMin
            // and waitMax; saveFields and loadFields read and write them through getValue and
            // setValue.
            this.hostField = ComponentFactory.createTextField(new LengthLimitedDocument(this.currentEntry.waitMin), null, 5);
            this.hostField.addMouseListener(this.mouseListener);
            addUndoSupport(this.hostField);
            this.fallbackField = ComponentFactory.createTextField(new LengthLimitedDocument(this.currentEntry.waitMax), null, 5);
            this.fallbackField.addMouseListener(this.mouseListener);
            (this.authLabel = new JLabel(Messages.get(230))).addMouseListener(new MouseHelpListener(this, this.hostField, this.authCheckBox));
            this.hostLabel = new JLabel(Messages.get(228));
            this.fallbackLabel = new JLabel(Messages.get(227));
            this.hostLabel.addMouseListener(this.mouseListener);
            this.fallbackLabel.addMouseListener(this.mouseListener);
            this.headerField = ComponentFactory.createTextField(new PlainTextDocument(), null, 20);
            this.headerField.addMouseListener(this.mouseListener);
            // HeaderDocumentListener tracks edits to the report-name field; setInfoText shows the
            // expanded name for that field.
            this.documentListener = new HeaderDocumentListener(this, this.headerField);
            this.headerField.getDocument().addDocumentListener(this.documentListener);
            (this.bypassCheckBox = new JCheckBox(Messages.get(224))).addMouseListener(this.mouseListener);
            this.bypassCheckBox.addFocusListener(this.focusListener);
            this.bypassCheckBox.setOpaque(false);
            (this.cacheCheckBox = new JCheckBox(Messages.get(223))).addMouseListener(this.mouseListener);
            this.cacheCheckBox.addFocusListener(this.focusListener);
            this.cacheCheckBox.setOpaque(false);
            (this.bypassLabel = new JLabel(Messages.get(225))).addMouseListener(new MouseHelpListener(this, null, this.bypassCheckBox));
            this.headerLabel = new JLabel(Messages.get(236));
            (this.infoPane = createInfoPane()).setBorder(BorderFactory.createEmptyBorder());
        }
        catch (Throwable t)
        {}
    }
    
    /**
     * Replaces every [placeholder] in the given text: domain, surfSet, cacheArchiv
     * or else a date pattern applied to the current time.
     */
    protected final String expandPlaceholders(final String s) {
        // Each bracketed name is replaced in turn. For "[domain]-[yyyy]" the domain comes from the
        // first URL line and the year from the current time. When the URL area is empty, getLines
        // returns null and the value stays "domain", so the result is "domain-" followed by the
        // year.
        if (s == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder(50);
        try {
            int start = 0;
            int from = 0;
            int open;
            int close;
            // start marks how far the output has been copied and from marks where the next '[' is
            // searched. A successful replacement advances both past the ']'; a failed one advances
            // only from.
            while ((open = s.indexOf('[', from)) != -1 && (close = s.indexOf(']', open)) != -1) {
                try {
                    String value = s.substring(open + 1, close);
                    if ("domain".equals(value)) {
                        final String[] lines;
                        if ((lines = getLines(this.urlArea)) != null) {
                            value = new Url(lines[0]).domain;
                        }
                    }
                    else if ("surfSet".equals(value)) {
                        value = this.setCombo.getSelectedItem().toString();
                    }
                    else if ("cacheArchiv".equals(value)) {
                        value = ((Profile) this.setCombo.getSelectedItem()).directories[0].getName();
                    }
                    else {
                        // Any other name is used as a SimpleDateFormat pattern with English month
                        // and day names. For example, "[yyyy.MM.dd_HH.mm]" becomes a timestamp
                        // such as 2020.01.31_14.05.
                        value = new SimpleDateFormat(value, Locale.ENGLISH).format(new Date());
                    }
                    // The text between the previous replacement and this '[' is copied together
                    // with the value, so a failed bracket earlier in the string is copied
                    // literally as part of that text.
                    sb.append(s.substring(start, open)).append(value);
                    start = from = close + 1;
                }
                catch (Exception ex) {
                    // When a name cannot be resolved (a null combo, an item that is not a Profile,
                    // or a pattern letter SimpleDateFormat rejects such as "[b]"), the bracket is
                    // left in place and the search resumes one character later. "x[b]y" therefore
                    // comes back unchanged.
                    from = open + 1;
                }
            }
            // Copies the tail after the last successful replacement, including any brackets that
            // failed or were never closed.
            sb.append(s.substring(start));
        }
        catch (Throwable t) {}
        return sb.toString();
    }
    
    protected abstract void updateHelp(final Component p0);
    
    public final void setInfoText(final Component component, String text) {
        try {
            // A null text means the help text is picked by the component: each known label, check
            // box or field maps to a message. The report-name field shows a live preview of its
            // expanded name.
            if (text == null) {
                if (this.urlLabel != component && this.urlArea != component) {
                    if (this.flagLabel != component && this.flagCheckBox != component) {
                        if (this.authLabel != component && this.authCheckBox != component && this.hostField != component && this.fallbackField != component && this.hostLabel != component && this.fallbackLabel != component) {
                            if (this.bypassLabel == component) {
                                text = Messages.get(222);
                            }
                            else if (this.bypassCheckBox == component) {
                                text = Messages.get(221);
                            }
                            else if (this.cacheCheckBox == component) {
                                text = Messages.get(220);
                            }
                            else if (this.headerLabel == component || this.headerField == component) {
                                // Message 235 is used for MirrorConfig entries and 234 for other
                                // entries. Both are filled with the base path and the report name
                                // after placeholder expansion.
                                text = Messages.format((this.currentEntry instanceof MirrorConfig) ? 235 : 234, new String[] { SetupFrame.config.getBasePath(), this.expandPlaceholders(this.headerField.getText()) });
                            }
                            else {
                                // An unknown component passes the help request on to the subclass
                                // through its parent container and leaves infoPane untouched.
                                if (component != null) {
                                    final Container parent;
                                    if ((parent = component.getParent()) != null) {
                                        this.updateHelp(parent);
                                        return;
                                    }
                                }
                                // Without a component or parent the pane shows three empty lines.
                                text = "<html><br><br><br>";
                            }
                        }
                        else {
                            text = Messages.get(226);
                        }
                    }
                    else {
                        text = Messages.get(284);
                    }
                }
                else {
                    text = Messages.get(287);
                }
            }
            this.infoPane.setText(text);
        }
        catch (Throwable t) {}
    }
    
    protected abstract Component createOptionsTab();
    
    /**
     * Builds the rule tab: a TTL choice, the start-page filter (filter, path and add-rule button),
     * the rule editor and a check box labelled by message n. saveFields, loadFields and
     * updateEnabledState read the fields created here, so this tab must exist before they run.
     */
    protected final Component createCookieTab(final int n) {
        final JTextPane infoText = createInfoPane();
        infoText.setText(Messages.get(217));
        final JLabel label = new JLabel(Messages.get(216));
        (this.ttlCombo = new JComboBox<>(new ChoiceModel(0, SetupFrame.ttlChoices))).setMaximumRowCount(3);
        this.ttlCombo.setOpaque(false);
        (this.filterCombo = new JComboBox<>(SetCodec.defaultFilters)).setOpaque(false);
        this.pathField = ComponentFactory.createTextField((Document) null, (String) null, 0);
        (this.addRuleButton = new JButton(Messages.get(210))).setToolTipText(Messages.get(209));
        this.addRuleButton.setOpaque(false);
        this.addRuleButton.addActionListener(this);
        this.ruleEditor = new RuleEditor(this);
        (this.recursiveCheckBox = new JCheckBox()).setText(Messages.get(n));
        this.recursiveCheckBox.setOpaque(false);
        final CellConstraints cellConstraints = new CellConstraints();
        final FormLayout layout = new FormLayout("p, 2dlu, p, 2dlu, p, 2dlu, f:p:g, 2dlu, p", "p");
        final TitledPanel titledPanel;
        (titledPanel = new TitledPanel(layout)).setTitle(212, -1);
        titledPanel.add(new JLabel(Messages.get(211)), cellConstraints.xy(1, 1));
        titledPanel.add(this.filterCombo, cellConstraints.xy(3, 1));
        titledPanel.add(new JLabel(Messages.get(859)), cellConstraints.xy(5, 1));
        titledPanel.add(this.pathField, cellConstraints.xy(7, 1));
        titledPanel.add(this.addRuleButton, cellConstraints.xy(9, 1));
        final FormLayout layout2 = new FormLayout("3dlu, p, 1dlu, p, f:p:g", "p, p, 3dlu, p, 3dlu, f:p:g, p");
        final JPanel panel = new JPanel(layout2);
        panel.setOpaque(false);
        panel.add(infoText, cellConstraints.xyw(2, 1, 4));
        panel.add(label, cellConstraints.xy(2, 2));
        panel.add(this.ttlCombo, cellConstraints.xy(4, 2));
        panel.add(titledPanel, cellConstraints.xyw(2, 4, 4));
        panel.add(this.ruleEditor.getPanel(), cellConstraints.xyw(1, 6, 5));
        panel.add(this.recursiveCheckBox, cellConstraints.xyw(2, 7, 4));
        // The panel name is the help topic for this tab, picked by language in the same way as the
        // auth tab.
        panel.setName(LocalizedLabels.ruleHelpTopics[SetupFrame.config.languageIndex]);
        return panel;
    }
    
    /**
     * Collects the cookie entries whose code matches n and reduces them to a set none of whose
     * members covers another. onShow calls it with 1 for the allowed list and 2 for the blocked
     * list; it returns null instead of an empty array.
     */
    final CodedEntry[] getCookieRules(final int n) {
        final List<CodedEntry> list = new ArrayList<>(this.cookieModel.getEntries().size());
        for (final CodedEntry codedEntry : (List<CodedEntry>) this.cookieModel.getEntries()) {
            // For n equal to 2 the validity test lets every matching entry through. For any other
            // n only entries with isValid() true are kept.
            if (codedEntry.matchesCode(n) && ((n == 2 && !codedEntry.isValid()) || codedEntry.isValid())) {
                list.add(codedEntry);
            }
        }
        // drop entries covered by another one until nothing changes
        boolean b;
        // Each pass takes the first entry that covers others and removes all the entries it
        // covers, then starts over. Three entries A, B and C, where A covers B, leave A and C
        // after one removing pass and one clean pass.
        do {
            b = false;
            for (final CodedEntry codedEntry2 : list) {
                b = false;
                final Iterator<CodedEntry> iterator2 = list.iterator();
                while (iterator2.hasNext()) {
                    final CodedEntry codedEntry = iterator2.next();
                    if (codedEntry2 != codedEntry && codedEntry2.covers(codedEntry)) {
                        iterator2.remove();
                        b = true;
                    }
                }
                // The outer for-each iterator must not go on after the inner iterator has removed
                // elements, so the pass stops here and the do-while starts a fresh one.
                if (b) {
                    break;
                }
            }
        } while (b);
        // An empty result becomes null, which CookieJar receives as allowed or blocked.
        if (list.isEmpty()) {
            return null;
        }
        final CodedEntry[] array = new CodedEntry[list.size()];
        list.toArray(array);
        return array;
    }
    
    /**
     * Gives a cookie column the shared renderer and a text-field editor. The field uses the given
     * document, a black line border and the focus listener that reacts when editing loses focus.
     */
    private static void setupColumn(final TableColumn tableColumn, final Document document, final TableCellRenderer cellRenderer, final FocusListener focusListener) {
        tableColumn.setCellRenderer(cellRenderer);
        final JTextField field = ComponentFactory.createTextField(document, "", 20);
        field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        tableColumn.setCellEditor(new DefaultCellEditor(field));
        field.addFocusListener(focusListener);
    }
    
    /**
     * Fixes the auth column 0 at 50 pixels and sizes the middle columns to their widest cell text
     * plus 10. It does nothing until AuthCellRenderer has recorded font metrics.
     */
    private void resizeAuthColumns() {
        final FontMetrics fontMetrics;
        if ((fontMetrics = AuthCellRenderer.fontMetrics) == null) {
            return;
        }
        final TableModel model = this.headerTable.getModel();
        final TableColumnModel tableColumnModel = this.headerTable.getColumnModel();
        final TableColumn column;
        (column = tableColumnModel.getColumn(0)).setPreferredWidth(50);
        column.setMinWidth(50);
        column.setMaxWidth(50);
        // The post-decrement loop visits columns count-2 down to 1 and leaves the last column out.
        // For 4 columns it sizes columns 2 and 1 only, and mode 3 lets column 3 take the rest. A
        // column with no non-null cell gets a width of -1.
        int i = model.getColumnCount() - 1;
        while (i-- > 1) {
            int width = -1;
            final TableColumn column2 = tableColumnModel.getColumn(i);
            int row = model.getRowCount();
            while (row-- > 0) {
                final Object value;
                int textWidth;
                if ((value = model.getValueAt(row, i)) != null && (textWidth = fontMetrics.stringWidth(value.toString()) + 10) > width) {
                    width = textWidth;
                }
            }
            column2.setPreferredWidth(width);
        }
    }
    
    /**
     * Sizes cookie table column 0 to its header text and the middle columns to their widest value.
     * Like the auth version, it leaves the last column out, so mode 4 spreads the remaining width.
     */
    static void resizeCookieColumns(final JTable table) {
        final TableColumnModel columnModel = table.getColumnModel();
        final TableModel model = table.getModel();
        final FontMetrics fontMetrics = ChoiceCellRenderer.fontMetrics;
        final TableColumn column = columnModel.getColumn(0);
        // Column 0 is capped at its header width plus 10 pixels but may shrink to 10. For example,
        // a 38-pixel header gives a preferred and maximum width of 48.
        final int n = fontMetrics.stringWidth(column.getHeaderValue().toString()) + 10;
        column.setPreferredWidth(n);
        column.setMinWidth(10);
        column.setMaxWidth(n);
        // The middle columns get both preferred and minimum widths from their widest cell. For
        // example, a widest value of 62 pixels gives 72, and no row can be squeezed narrower.
        int i = model.getColumnCount() - 1;
        while (i-- > 1) {
            int width = -1;
            final TableColumn column2 = columnModel.getColumn(i);
            int row = model.getRowCount();
            while (row-- > 0) {
                int textWidth;
                if ((textWidth = fontMetrics.stringWidth(model.getValueAt(row, i).toString()) + 10) > width) {
                    width = textWidth;
                }
            }
            column2.setPreferredWidth(width);
            column2.setMinWidth(width);
        }
    }
    
    /**
     * Copies every widget back into currentEntry. Each wait field is read with its previous value
     * passed to getValue. Any exception stops the copy at that point, so fields later in the list
     * keep their old values.
     */
    public void saveFields() {
        try {
            this.currentEntry.urls = getLines(this.urlArea);
            this.currentEntry.isLinear = this.flagCheckBox.isSelected();
            this.currentEntry.isWait = this.authCheckBox.isSelected();
            this.currentEntry.waitMin = ((LengthLimitedDocument) this.hostField.getDocument()).getValue(this.currentEntry.waitMin);
            this.currentEntry.waitMax = ((LengthLimitedDocument) this.fallbackField.getDocument()).getValue(this.currentEntry.waitMax);
            this.currentEntry.reportName = this.headerField.getText();
            this.currentEntry.log = (this.bypassCheckBox.isSelected() ? 1 : 0);
            this.currentEntry.logExclude = (this.cacheCheckBox.isSelected() ? 1 : 0);
            this.currentEntry.filterStartPage.setFilter(this.filterCombo.getSelectedItem().toString());
            this.currentEntry.filterStartPage.setPath(this.pathField.getText());
            this.currentEntry.link = ((ChoiceOption) this.ttlCombo.getSelectedItem()).value;
            this.currentEntry.isFilterLog = this.recursiveCheckBox.isSelected();
            this.currentEntry.isCookieLog = this.autoCheckBox.isSelected();
            this.currentEntry.isAddNewAuthentication = this.headerCheckBox.isSelected();
            // Editing cells in the rule, cookie and auth tables are stopped last, so an unfinished
            // table edit is handed to its model before the entry is saved or run.
            CellEditor cellEditor;
            if ((cellEditor = this.ruleEditor.table.getCellEditor()) != null) {
                cellEditor.stopCellEditing();
            }
            if ((cellEditor = this.headersTable.getCellEditor()) != null) {
                cellEditor.stopCellEditing();
            }
            cellEditor = this.headerTable.getCellEditor();
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Fills every widget from currentEntry, normalises the entry on the way (output profile, a
     * placeholder cookie row, pruned auth rows) and then refreshes enabled states. Any exception
     * stops the fill at that point.
     */
    public void loadFields() {
        try {
            this.lockState = 0;
            final JTextArea urlArea = this.urlArea;
            String string;
            int length;
            String[] urls;
            // Each URL is written on its own line with a trailing newline, so ["a","b"] becomes
            // "a\nb\n". A null or empty array clears the area.
            if ((urls = this.currentEntry.urls) != null && (length = urls.length) != 0) {
                final StringBuilder sb = new StringBuilder(500);
                for (int i = 0; i < length; ++i) {
                    sb.append(urls[i]).append('\n');
                }
                string = sb.toString();
            }
            else {
                string = "";
            }
            urlArea.setText(string);
            this.flagCheckBox.setSelected(this.currentEntry.isLinear);
            int index;
            // An output profile name that is no longer in config.output falls back to the
            // currently selected profile. The chosen name is written back into the entry and also
            // made the global selection and config.host2.
            if ((index = SetupFrame.config.output.indexOfName(this.currentEntry.profileName)) == -1) {
                index = SetupFrame.config.output.selectedIndex;
            }
            final Profile selectedProfile = SetupFrame.config.output.getProfile(index);
            this.currentEntry.profileName = selectedProfile.name;
            SetupFrame.config.output.setSelectedItem(selectedProfile);
            SetupFrame.config.host2 = selectedProfile;
            this.authCheckBox.setSelected(this.currentEntry.isWait);
            ((LengthLimitedDocument) this.hostField.getDocument()).setValue(this.currentEntry.waitMin);
            ((LengthLimitedDocument) this.fallbackField.getDocument()).setValue(this.currentEntry.waitMax);
            this.headerField.setText(this.currentEntry.reportName);
            this.bypassCheckBox.setSelected(this.currentEntry.log == 1);
            this.cacheCheckBox.setSelected(this.currentEntry.logExclude == 1);
            final UrlRule urlRule = this.currentEntry.filterStartPage;
            final String filter = urlRule.getFilter();
            this.filterCombo.setSelectedItem(filter);
            this.pathField.setText(urlRule.getPath());
            ((ChoiceModel) this.ttlCombo.getModel()).selectValue(this.currentEntry.link);
            this.recursiveCheckBox.setSelected(this.currentEntry.isFilterLog);
            // An empty cookie list gets one CodedEntry(null), so the table always has a row to
            // edit.
            if (this.currentEntry.cookies.isEmpty()) {
                this.currentEntry.cookies.add(new CodedEntry(null));
            }
            this.ruleEditor.setRules(this.currentEntry.filter.entry.entries);
            this.cookieModel.setEntries(this.currentEntry.cookies);
            resizeCookieColumns(this.headersTable);
            this.cookieModel.sort(this.selectedRow, this.ascending);
            this.autoCheckBox.setSelected(this.currentEntry.isCookieLog);
            this.headerCheckBox.setSelected(this.currentEntry.isAddNewAuthentication);
            // Auth entries for which isEmpty() is true are removed. If none remain, a single blank
            // AuthEntry is added, so the auth table never shows an empty list or more than one
            // blank row.
            if (!this.currentEntry.authentications.isEmpty()) {
                final Iterator iterator = this.currentEntry.authentications.iterator();
                while (iterator.hasNext()) {
                    if (((AuthEntry) iterator.next()).isEmpty()) {
                        iterator.remove();
                    }
                }
            }
            if (this.currentEntry.authentications.isEmpty()) {
                this.currentEntry.authentications.add(new AuthEntry());
            }
            this.headerModel.setEntries(this.currentEntry.authentications);
            // Columns are resized only after setEntries, because the widths come from the new cell
            // values.
            this.resizeAuthColumns();
            this.updateEnabledState();
        }
        catch (Throwable t) {}
    }
    
    protected abstract SurfSettings createSettings();
    
    public abstract SetCodec getCodec();
    
    /**
     * Fills listModel from the set folder under config.baseDir, using SetFileFilter to pick file
     * names. File.list gives null for a missing or unreadable folder, and an empty array is
     * treated the same way.
     */
    private void loadSets() {
        String[] files;
        if ((files = new File(SetupFrame.config.baseDir, this.folderName).list(new SetFileFilter(this))) != null && files.length == 0) {
            files = null;
        }
        // With no stored password and no sets, setPassword("") creates the check value.
        // currentEntry is still null and listModel is still empty here, so setPassword neither
        // saves window state nor re-saves any set.
        if (this.profile.masterPassword == null && files == null) {
            this.setPassword("");
        }
        final SetCodec codec = this.getCodec();
        // With no files, one new set from createSettings is added under the name profile.select,
        // so the list is never empty.
        if (files == null) {
            final SurfSettings settings = this.createSettings();
            settings.name = this.profile.select;
            this.listModel.addSettings(settings);
            return;
        }
        // The names are visited from the last array element to the first, and each is loaded
        // through the codec.
        int length = files.length;
        while (length-- > 0) {
            final String s = files[length];
            this.listModel.addSettings(codec.load(s));
        }
    }
    
    protected abstract MetaSettings getMetaSettings();
    
    /**
     * Skipped while currentEntry is null, as after an early constructor return or during loadSets.
     */
    private void saveWindowState() {
        if (this.currentEntry != null) {
            this.profile.frame.setBounds(this.getBounds());
            this.profile.splitSet = this.splitPane.getDividerLocation();
            this.profile.select = this.currentEntry.name;
            this.getMetaSettings().save(this.profile);
        }
    }
    
    /**
     * AppWindow callback; repainting the rule table is enough for it to show changed rules.
     */
    @Override
    public final void rulesChanged() {
        this.ruleEditor.table.repaint();
    }
    
    @Override
    public final void itemChanged(final Object o) {
        this.setCombo.repaint();
    }
    
    @Override
    public final void jobFinished() {
        this.startButton.setEnabled(true);
    }
    
    /**
     * Copies the current set by writing it to text with the codec, parsing the text with
     * ConfigCodec and loading the result into a fresh settings object. A field the codec does not
     * write keeps the value createSettings gave it.
     */
    final SurfSettings copySettings() {
        final SurfSettings copy = this.createSettings();
        final SetCodec codec = this.getCodec();
        final StringBuilder sb = new StringBuilder(1000);
        codec.write(sb, this.currentEntry);
        codec.load((Arguments) new ConfigCodec().read(new BufferedReader(new StringReader(sb.toString())), 1), (Object) copy);
        return copy;
    }
    
    @Override
    public final void profileChanged(final Profile selectedItem) {
        this.setCombo.repaint();
    }
    
    @Override
    public final FrameRect createFrameRect() {
        return new FrameRect();
    }
    
    /**
     * Handles every button and check box registered with this frame; a source that matches none of
     * the fields is ignored.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final Object source = actionEvent.getSource();
        if (this.button == source) {
            final SetupFrame setupFrame = this;
            // When a non-empty password is stored, the button offers to remove it: answering yes
            // (0) in the yes/no question dialog resets it to the empty password. Otherwise the
            // button asks for a new password.
            if (this.profile.masterPassword != null && !setupFrame.checkPassword("")) {
                if (JOptionPane.showConfirmDialog(setupFrame, Messages.get(182), Messages.get(186), 0, 3) == 0) {
                    setupFrame.setPassword("");
                    setupFrame.button.setToolTipText(Messages.get(185));
                    return;
                }
            }
            else {
                // A PasswordDocument field is shown. Confirming stores the typed text, even an
                // empty one, through setPassword, which re-saves every set; cancelling changes
                // nothing.
                final JTextField field = ComponentFactory.createTextField(new PasswordDocument(), "", 10);
                if (ComponentFactory.showDialog(setupFrame, 186, new Object[] { Messages.get(183), field }, new String[] { Messages.get(1018), Messages.get(1009) })) {
                    setupFrame.setPassword(field.getText());
                    setupFrame.button.setToolTipText(Messages.get(184));
                }
            }
        }
        else if (this.startButton == source) {
            this.onShow();
        }
        else if (this.authCheckBox == source) {
            this.updateAuthFields(true);
        }
        else {
            // saveFields runs first so currentEntry.urls and filterStartPage match what is on
            // screen. The method then turns each URL line into a rule built from the start-page
            // filter.
            if (this.addRuleButton == source) {
                final SetupFrame setupFrame2 = this;
                this.saveFields();
                final UrlRule firstRule;
                // If the only rule is the mode-1 default shown, it is removed, so the first
                // generated rule replaces it rather than joining it.
                if (setupFrame2.ruleEditor.model.getRowCount() == 1 && (firstRule = (UrlRule) setupFrame2.ruleEditor.model.getRule(0)).hasMode(1) && "*.*.*/*/*.html text/html".equals(firstRule.getText())) {
                    setupFrame2.ruleEditor.model.removeRow(0);
                }
                final UrlRule urlRule = setupFrame2.currentEntry.filterStartPage;
                final String[] urls = setupFrame2.currentEntry.urls;
                for (int i = 0; urls != null && i < urls.length; ++i) {
                    final String s = urls[i];
                    // A leading '+' on a URL line is dropped, and parseUrl cuts off any data after
                    // a space or tab.
                    final Url url = parseUrl(s.startsWith("+") ? s.substring(1) : s);
                    final StringBuilder sb = new StringBuilder(100);
                    if (url.getTld() == null) {
                        sb.append(url.domain);
                    }
                    else {
                        if (urlRule.domainMode == 1) {
                            sb.append("*.");
                        }
                        else {
                            final String subdomain;
                            if ((subdomain = url.getSubdomain()) != null) {
                                sb.append(subdomain).append('.');
                            }
                        }
                        sb.append(url.domain).append('.').append(url.getTld());
                    }
                    final int port = url.port;
                    // The port is written only when it differs from the default port of the URL.
                    if (url.defaultPort != port) {
                        sb.append(':').append(port);
                    }
                    if (urlRule.path == null) {
                        sb.append("/*/");
                    }
                    else {
                        sb.append(url.getPath());
                        if ("/path/".equals(urlRule.path) && (urlRule.flags & 0x4) > 0) {
                            sb.append("*/");
                        }
                    }
                    sb.append(' ');
                    sb.append(urlRule.getPath());
                    // addRule appends a row and reports duplicates; a duplicate's row is removed
                    // again so each rule appears only once.
                    if (setupFrame2.ruleEditor.addRule(sb.toString(), 1, -1, -1).duplicate) {
                        setupFrame2.ruleEditor.model.removeRow(setupFrame2.ruleEditor.model.getRowCount() - 1);
                    }
                }
            }
            else if (this.actionButton == source) {
                // Tab components carry the help topic name copied by wrapInScrollPane or set by
                // the subclass.
                this.openHelp(this.tabs.getSelectedComponent().getName());
            }
        }
    }
    
    @Override
    public void onShow() {
        this.saveFields();
        this.getCodec().save(this.currentEntry);
        // The timeOut argument is in seconds and is stored in milliseconds, so 30 becomes 30000.
        // The connect timeout uses timeOutConnect when it is given and falls back to timeOut.
        this.currentEntry.timeOut = this.arguments.getInt("timeOut", 0) * 1000;
        final SurfSettings settings = this.currentEntry;
        settings.connectTimeout = this.arguments.getInt("timeOutConnect", this.arguments.getInt("timeOut", 0)) * 1000;
        // The report name is trimmed and becomes the archive name. When it is null or blank, the
        // default pattern is used, and the placeholders are then expanded.
        if ((this.currentEntry.archiveName = this.currentEntry.reportName) == null || (this.currentEntry.archiveName = this.currentEntry.archiveName.trim()).isEmpty()) {
            this.currentEntry.archiveName = "[domain]-[yyyy.MM.dd_HH.mm]";
        }
        this.currentEntry.archiveName = this.expandPlaceholders(this.currentEntry.archiveName);
        this.currentEntry.filter.prepare();
        final CookieJar cookieJar;
        // The shared cookie jar gets fresh allowed and blocked lists from the cookie table, where
        // null means no rules of that kind.
        if ((cookieJar = CookieJar.instance) != null) {
            cookieJar.allowed = this.getCookieRules(1);
            cookieJar.blocked = this.getCookieRules(2);
        }
        final Authenticator authenticator;
        // Clears the shared authenticator's cache before the run.
        if ((authenticator = Authenticator.instance) != null) {
            authenticator.cache.clear();
        }
    }
    
    /**
     * Parses a line of the form "url[ data]", where the url and the data
     * are separated by a space or a tab.
     */
    static Url parseUrl(final String s) {
        final String trim;
        int index;
        // The split is at the first space; the first tab is used only when there is no space.
        // "u\tv w" therefore gives the URL "u\tv" and the data "w".
        if ((index = (trim = s.trim()).indexOf(' ')) == -1) {
            index = trim.indexOf('\t');
        }
        if (index == -1) {
            return new Url(trim);
        }
        final Url url = new Url(trim.substring(0, index));
        final String data;
        // Data that is blank after trimming is not set. Otherwise it is attached as bytes in the
        // platform default charset, since getBytes() is called without one.
        if ((data = trim.substring(index + 1).trim()).length() > 0) {
            url.setContent(data.getBytes());
        }
        return url;
    }
    
    /**
     * Deferred with invokeLater so the help window opens after the current event has finished.
     */
    protected final void openHelp(final String s) {
        SwingUtilities.invokeLater(new ShowHelpTask(this, s));
    }
    
    /**
     * Returns true as soon as the remembered password or a typed one passes checkPassword. The
     * dialog reopens after each wrong entry, and false comes back only when the user cancels.
     */
    private boolean askPassword() {
        if (this.checkPassword(SetupFrame.encapsulate)) {
            return true;
        }
        final JTextField field = ComponentFactory.createTextField(new PasswordDocument(), "", 10);
        while (ComponentFactory.showDialog(this, 186, new Object[] { Messages.get(186), field }, new String[] { Messages.get(1018), Messages.get(1009) })) {
            SetupFrame.encapsulate = field.getText();
            if (this.checkPassword(SetupFrame.encapsulate)) {
                return true;
            }
        }
        return false;
    }
    
    // Decrypts the stored check value with a key derived from the password
    // and compares the result with the known plain bytes.
    private boolean checkPassword(final String s) {
        try {
            // The stored check value is Base64 text. The key bytes are the password followed by a
            // fixed suffix, encoded as US-ASCII.
            final byte[] encrypted = Base64Codec.decode(this.profile.masterPassword.getBytes("US-ASCII"));
            final byte[] bytes = (s + "MM3WAPro").getBytes("US-ASCII");
            final Cipher instance;
            (instance = Cipher.getInstance("DES")).init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes)));
            // The password is right only if decrypting with the derived key (mode 2 is decrypt)
            // gives exactly FeatureFlags.checkBytes. A wrong key usually makes doFinal throw
            // instead, which the catch turns into false.
            if (!Arrays.equals(instance.doFinal(encrypted), FeatureFlags.checkBytes)) {
                return false;
            }
            // A successful check keeps the key bytes in profile.key, where later code can read
            // them.
            this.profile.key = bytes;
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Shows a one-field text dialog: n is the title message, n2 the prompt and n3 the confirm
     * button. It returns the trimmed text, which may be empty, or null when cancelled.
     */
    final String askText(final String s, final int n, final int n2, final int n3) {
        final JTextField field = ComponentFactory.createTextField(new PlainTextDocument(), s, 20);
        if (ComponentFactory.showDialog(this, n, new Object[] { Messages.get(n2), field }, new String[] { Messages.get(n3), Messages.get(1009) })) {
            return field.getText().trim();
        }
        return null;
    }
    
    private void setPassword(final String password) {
        try {
            // Encrypts FeatureFlags.checkBytes in mode 1 (encrypt) with a key built exactly as in
            // checkPassword, so checkPassword with the same password gives the same bytes back.
            final byte[] bytes = (password + "MM3WAPro").getBytes("US-ASCII");
            final Cipher instance;
            (instance = Cipher.getInstance("DES")).init(1, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes)));
            this.profile.masterPassword = new String(Base64Codec.encode(instance.doFinal(FeatureFlags.checkBytes)), "US-ASCII");
            this.profile.key = bytes;
            // The new check value is persisted with the metadata, but only when a set is selected,
            // because saveWindowState skips otherwise.
            this.saveWindowState();
            final SetCodec codec = this.getCodec();
            // Every set is re-saved through the codec after profile.key has changed.
            int size = this.listModel.getSize();
            while (size-- > 0) {
                codec.save(this.listModel.getSettings(size));
            }
            // Remembered so that askPassword in a later frame accepts it without a prompt.
            SetupFrame.encapsulate = password;
        }
        catch (Exception ex) {}
    }
    
    /**
     * Splits the text into non-blank trimmed lines, or returns null when there are none. For
     * example, "  a \n\n b\n" gives ["a", "b"], and "\n \n" gives null. Carriage returns are
     * removed by trim.
     */
    protected static String[] getLines(final JTextComponent textComponent) {
        final String text;
        if ((text = textComponent.getText().trim()).isEmpty()) {
            return null;
        }
        final ArrayList list = new ArrayList();
        final StringTokenizer stringTokenizer = new StringTokenizer(text, "\n");
        while (true) {
            while (stringTokenizer.hasMoreTokens()) {
                final String s;
                if ((s = stringTokenizer.nextToken().trim()).length() > 0) {
                    list.add(s);
                }
            }
            break;
        }
        final int size;
        if ((size = list.size()) == 0) {
            return null;
        }
        final String[] array = new String[size];
        list.toArray(array);
        return array;
    }
    
    private static void addUndoSupport(final JTextComponent textComponent) {
        final UndoManager undoManager = new UndoManager();
        textComponent.getDocument().addUndoableEditListener(undoManager);
        final ActionMap actionMap = textComponent.getActionMap();
        actionMap.put("Undo", new UndoAction("Undo", undoManager));
        final InputMap inputMap = textComponent.getInputMap();
        // getKeyStroke('Z', 128) resolves to the int overload, so it binds key code VK_Z with
        // modifier 128, CTRL_DOWN_MASK, to Undo; Ctrl+Y is bound to Redo the same way.
        inputMap.put(KeyStroke.getKeyStroke('Z', 128), "Undo");
        actionMap.put("Redo", new RedoAction("Redo", undoManager));
        inputMap.put(KeyStroke.getKeyStroke('Y', 128), "Redo");
    }
    
    /**
     * The button reports to this frame's actionPerformed. There only the button stored in the
     * field button is handled, so any other button made here needs its own branch.
     */
    protected final JButton createButton(final int n) {
        final JButton button;
        (button = new JButton(Messages.get(n))).addActionListener(this);
        button.setOpaque(false);
        return button;
    }
    
    /**
     * Read-only, transparent HTML panes with 10-pixel top and bottom padding, used for every info
     * text in the frame.
     */
    protected static JTextPane createInfoPane() {
        final JTextPane textPane;
        (textPane = new HtmlTextPane()).setOpaque(false);
        textPane.setContentType("text/html");
        textPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        textPane.setEditable(false);
        ComponentFactory.setupHtmlPane(textPane);
        return textPane;
    }
    
    private static Component wrapInScrollPane(final Component component) {
        final JScrollPane scrollPane;
        (scrollPane = new JScrollPane(component)).setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        // The name is copied so the help button, which reads the selected tab's name, finds the
        // same topic for a wrapped panel.
        scrollPane.setName(component.getName());
        return scrollPane;
    }
    
    /**
     * Enables or disables every editing widget according to whether currentEntry is locked, and
     * paints the tables white or in the disabled colour. Any exception ends the update quietly,
     * leaving later widgets as they were.
     */
    public void updateEnabledState() {
        try {
            final boolean b;
            final Color background = (b = !this.currentEntry.locked) ? Color.WHITE : AppContext.disabledColor;
            // Start needs an unlocked entry and lockState 0. For lockState 2 the start button is
            // disabled but add-rule stays enabled, and lockState 1 disables both.
            setComponentEnabled(this.startButton, b && this.lockState == 0);
            setComponentEnabled(this.urlArea, b);
            setComponentEnabled(this.flagCheckBox, b);
            setComponentEnabled(this.browseButton, b);
            setComponentEnabled(this.setCombo, b);
            setComponentEnabled(this.authCheckBox, b);
            this.updateAuthFields(b);
            setComponentEnabled(this.cacheCheckBox, b);
            setComponentEnabled(this.bypassCheckBox, b);
            setComponentEnabled(this.ttlCombo, b);
            setComponentEnabled(this.filterCombo, b);
            setComponentEnabled(this.pathField, b);
            setComponentEnabled(this.addRuleButton, b && (this.lockState & 0x1) == 0x0);
            this.ruleEditor.table.setBackground(background);
            this.ruleEditor.table.getTableHeader().setBackground(background);
            this.ruleEditor.scrollPane.getViewport().setBackground(background);
            this.ruleEditor.editable = b;
            setComponentEnabled(this.headersTable, b);
            setComponentEnabled(this.autoCheckBox, b);
            this.headersTable.setBackground(background);
            this.headersTable.getTableHeader().setBackground(background);
            this.cookieScroll.getViewport().setBackground(background);
            setComponentEnabled(this.headerTable, b);
            setComponentEnabled(this.headerCheckBox, b);
            setComponentEnabled(this.button, b);
            this.headerTable.setBackground(background);
            this.headerTable.getTableHeader().setBackground(background);
            this.headerScroll.getViewport().setBackground(background);
        }
        catch (Throwable t) {}
    }
    
    /**
     * The wait fields and their labels are enabled only when b is true and the wait check box is
     * ticked.
     */
    protected final void updateAuthFields(final boolean b) {
        final boolean b2 = b && this.authCheckBox.isSelected();
        setComponentEnabled(this.hostField, b2);
        setComponentEnabled(this.fallbackField, b2);
        setComponentEnabled(this.hostLabel, b2);
        setComponentEnabled(this.fallbackLabel, b2);
    }
    
    protected static void setComponentEnabled(final JComponent component, final boolean b) {
        // Focus is passed on before disabling, so keyboard focus does not stay on a component the
        // user can no longer use.
        if (!b && component.hasFocus()) {
            component.transferFocus();
        }
        component.setEnabled(b);
        if (component instanceof JTextComponent) {
            final Color background;
            // Text components marked with errorColor or defaultColor switch between the two; any
            // other text component gets white when enabled and the disabled colour when not.
            if ((background = component.getBackground()).equals(SetupFrame.errorColor) || background.equals(SetupFrame.defaultColor)) {
                component.setBackground(b ? SetupFrame.errorColor : SetupFrame.defaultColor);
                return;
            }
            component.setBackground(b ? Color.WHITE : AppContext.disabledColor);
        }
    }
}
