/*
 * Builds and runs the main window as a singleton that owns the Swing frame, its controls, three
 * coloured log panes and a status line, and keeps them in step with the active Profile. Callers
 * get it through getInstance, then call initComponents to create every control and
 * layoutComponents to place them; updateFromProfile and updateStopPauseButtons dereference those
 * controls, so this order is required. User input arrives through actionPerformed, the mouse and
 * focus listeners and the Action objects, and hover and focus feed updateStatusHelp, which fills
 * the status line and currentHelp. Log text reaches the panes through info, warn and error, while
 * updateSplitPanes decides which panes show and which logging flags in config are on. Window
 * position and dialog bounds are loaded into layoutState at construction and written back by
 * saveState before shutdown ends the process.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;

import de.mm3.webassistant.gui.TrayMenuMac;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public final class MainFrame extends Logger implements AppWindow, ActionListener, FocusListener, MouseListener {
	public JFrame frame;

	/**
	 * Largest width seen so far while log panes are visible; resizeWindow keeps the window from
	 * packing narrower than this.
	 */
	private int minWidth = 100;

	/**
	 * Largest height seen so far, used by resizeWindow in the same way as minWidth.
	 */
	private int minHeight = 50;

	public Profile profile;

	/**
	 * Holds the frame position plus the bounds of the options dialog (yBounds) and the auxiliary
	 * window (xBounds); filled by the settings store in the constructor and saved in saveState.
	 */
	private Position layoutState = new Position();

	public Action toggleAction;

	public JToggleButton enableButton;

	private JLabel iconLabel;

	private JLabel statusIconLabel;

	private Action firstComboAction;

	private Action secondComboAction;

	public JComboBox firstIntervalCombo;

	public JComboBox secondIntervalCombo;

	/**
	 * Its source is a new plain Object, so passing it to actionPerformed matches none of the
	 * components compared there and does nothing.
	 */
	public static final ActionEvent EMPTY_EVENT = new ActionEvent(new Object(),
			-1, null);

	public Action dialogAction;

	private JButton dialogButton;

	private OptionsDialog childDialog;

	public Action stopAction;

	private JButton stopButton;

	JComboBox profileCombo;

	AppHost auxWindow;

	public Action pauseAction;

	public JToggleButton pauseButton;

	/**
	 * Status text shown when the pointer is over the pause button; it stays null until
	 * updateStopPauseButtons sees pending directories.
	 */
	private String pauseTooltip = null;

	private JButton resetButton;

	public Action startAction;

	private JButton startButton;

	private MirrorPanel progressDialog;

	private JToggleButton flagOneButton;

	private JToggleButton flagTwoButton;

	private JButton clearButton;

	private JToggleButton leftPaneToggle;

	private JToggleButton middlePaneToggle;

	private JToggleButton rightPaneToggle;

	JTextArea leftLogArea;

	JTextArea middleLogArea;

	JTextArea rightLogArea;

	private JScrollPane leftScroll;

	private JScrollPane middleScroll;

	private JScrollPane rightScroll;

	/**
	 * Number of append calls since the left pane was last cleared, not a count of
	 * newline-separated lines; the same holds for the middle and right counters.
	 */
	private int leftLineCount = 0;

	private int middleLineCount = 0;

	private int rightLineCount = 0;

	private JPanel splitHolder;

	private JLabel statusLabel;

	/**
	 * Help aliases for the component last described by updateStatusHelp, or null when the pointer
	 * or focus is on anything else.
	 */
	String[] currentHelp = null;

	private JPanel bottomPanel;

	private JPanel centerPanel;

	JFrame browserServerFrame = null;

	public JTextArea browserServerArea;

	private Container contentContainer;

	TrayBase trayController;

	private JComponent infoPanel;

	/**
	 * Choices shared by both interval combos; the null entries sit between groups and are drawn
	 * through SeparatorAwareRenderer. The array has 15 slots, matching the maximum row count of 15
	 * set on each combo, so the whole list opens without a scrollbar.
	 */
	public static final DateValue INTERVAL_OPTIONS[] = {
			new DateValue(1L, 1072), new DateValue(0L, 1070), null,
			new DateValue(60000L, 1068),
			new DateValue(0x493e0L, 1067),
			new DateValue(0x927c0L, 1066),
			new DateValue(0x1b7740L, 1065),
			new DateValue(0x36ee80L, 1064),
			new DateValue(21600000L, 1063),
			new DateValue(43500000L, 1062),
			new DateValue(0x5265c00L, 1061),
			new DateValue(0x240c8400L, 1060),
			new DateValue(2419200000L, 1059), null,
			new DateValue(290304000000L, 1057) };

	public static final Color MIDDLE_LOG_COLOR = new Color(0x5a7394);

	public static final Color LEFT_LOG_COLOR = new Color(0x1fb53b);

	public static final Color RIGHT_LOG_COLOR = new Color(0xcb0356);

	/**
	 * Creates the window lazily on the first call and returns the same object afterwards; the
	 * instance field is inherited, hence the cast.
	 */
	public static MainFrame getInstance() {
		if (instance == null) {
			instance = new MainFrame();
		}
		return (MainFrame) instance;
	}

	private MainFrame() {
		// The title prefix depends on both the platform and the full feature flag, followed by the
		// version string.
		frame = new JFrame((new StringBuilder(29))
				.append(Platform.isMac && FeatureFlags.full ? "MM3-WebAssistant "
						: "WebAssistant ")
				.append(FeatureFlags.version).toString());
		// The window starts on whatever profile config currently marks as active; setProfile later
		// replaces both references together.
		profile = config.host2;
		SettingsStore store = new SettingsStore();
		// The local alias refers to the same object as the field, so the loaded values land in the
		// field the rest of the class reads.
		Position layoutState = this.layoutState;
		store.load(SettingsStore.ROOT, "MM3-WebAssistant.gui",
				"MM3-WebAssistant Gui ", 1, layoutState);
		// Window events such as closing are routed to MainWindowListener, which is given this
		// frame.
		frame.addWindowListener(new MainWindowListener(this));
		try {
			// F1 and Shift+Meta+Minus open the help
			JComponent contentPane;
			(contentPane = (JComponent) frame.getContentPane()).getInputMap(2)
					.put(KeyStroke.getKeyStroke(112, 0), "help");
			contentPane.getInputMap(2).put(
					KeyStroke.getKeyStroke(45, 5), "help");
			contentPane.getActionMap().put("help", new HelpAction(this));
			return;
		} catch (Throwable throwable) {
			// Any failure while binding the keys is swallowed so the frame is still usable without
			// the help shortcuts.
			return;
		}
	}

	/**
	 * Captures the open dialog's and auxiliary window's bounds and the frame location before
	 * shutdown disposes the frame and exits, since nothing runs after that.
	 */
	public final void saveState() {
		if (childDialog != null) {
			layoutState.yBounds.update(childDialog.getBounds());
		}
		if (auxWindow != null) {
			layoutState.xBounds.update(auxWindow.getBounds());
		}
		layoutState.setLocation(frame.getLocation());
		(new SettingsStore()).save(layoutState);
		shutdown();
	}

	/**
	 * System.exit is the last step, so metadata, the tray icon and services are handled before the
	 * process ends. A closed listener ends the process itself, so the listeners come last. Nothing
	 * placed after this call would run.
	 */
	public final void shutdown() {
		frame.dispose();
		(new SurfSetMetaFile())
				.saveMeta((new StringBuilder()).append(config.host2.name));
		if (trayController != null) {
			trayController.uninstall();
		}
		if (config.auth != null) {
			config.auth.closeServerSocket();
		}
		if (config.cookies != null) {
			config.cookies.closeServerSocket();
		}
		System.exit(130);
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {
		// Every branch below compares the source by identity with a stored control, so controls
		// must be created by initComponents before any event arrives.
		Object obj = actionevent.getSource();
		// Log, clear, reset and PAC controls react only in full builds; in other builds clicks on
		// them change nothing here.
		if(FeatureFlags.full){
			if (leftPaneToggle == obj) {
				config.showLeftLog = leftPaneToggle.isSelected();
				updateSplitPanes();
				resizeWindow();
			} else if (middlePaneToggle == obj) {
				config.showMiddleLog = middlePaneToggle.isSelected();
				updateSplitPanes();
				resizeWindow();
			} else if (rightPaneToggle == obj) {
				config.showRightLog = rightPaneToggle.isSelected();
				updateSplitPanes();
				resizeWindow();
			} else if (clearButton == obj) {
				// Clearing also zeroes the three line counters so the next trim in info, warn or
				// error starts from an empty pane.
				leftLogArea.setText("");
				middleLogArea.setText("");
				rightLogArea.setText("");
				if (browserServerArea != null) {
					browserServerArea.setText("");
				}
				leftLineCount = 0;
				middleLineCount = 0;
				rightLineCount = 0;
				ProxyResult.count = 0;
			} else if(FeatureFlags.extended) {
					if (resetButton == obj) {
						// Reset puts the statistics panel into mode 1, empties the global task
						// queue and zeroes the transfer tracker's byte count and in-flight set.
						if (infoPanel instanceof StatisticsPanel) {
							((StatisticsPanel) infoPanel).mode = 1;
						}
						TaskQueue taskqueue;
						(taskqueue = TaskQueue.instance).tasks.clear();
						TransferTracker transfertracker;
						(transfertracker = config.rules).byteCount = 0;
						transfertracker.inFlight.clear();
					} else if (flagOneButton == obj) {
						// The PAC toggles write straight into the active profile;
						// updateFromProfile later syncs their selection back from it.
						profile.setPacEnabled(flagOneButton.isSelected());
					} else if (flagTwoButton == obj) {
						profile.setPacLoaded(flagTwoButton.isSelected());
					}
			}
		}
		return;
	}

	@Override
	public final void info(String s) {
		// Once more than 1000 entries have been appended the pane is wiped before the next one, so
		// it holds at most 1001 entries; for example the 1002nd call finds 1001 and starts a fresh
		// pane.
		if (leftLineCount > 1000) {
			leftLogArea.setText("");
			leftLineCount = 0;
		}
		leftLogArea.append(s);
		leftLineCount++;
		// The scroller runs later on the event thread, after the append has been processed.
		SwingUtilities.invokeLater(new LeftLogScroller(this));
	}

	@Override
	public final void warn(String s) {
		// Warnings go to the right pane, trimmed by the same 1000-entry rule as info.
		if (rightLineCount > 1000) {
			rightLogArea.setText("");
			rightLineCount = 0;
		}
		rightLogArea.append(s);
		rightLineCount++;
		SwingUtilities.invokeLater(new RightLogScroller(this));
	}

	@Override
	public final synchronized void error(String s) {
		// Errors go to the middle pane, trimmed by the same 1000-entry rule; this method alone is
		// synchronized.
		if (middleLineCount > 1000) {
			middleLogArea.setText("");
			middleLineCount = 0;
		}
		middleLogArea.append(s);
		middleLineCount++;
		SwingUtilities.invokeLater(new MiddleLogScroller(this));
	}

	/**
	 * The icon id i and the message id j build the labelled icon, and j also supplies the
	 * description; flag is the initial selection.
	 */
	private JToggleButton createToggleButton(int i, boolean flag, int j) {
		ImageIcon imageicon = AppIcons.getLabeled(i,
				j);
		JToggleButton jtogglebutton;
		// macOS keeps the standard Swing toggle, other platforms get the flat variant; the same
		// split appears in the other factory methods.
		if (Platform.isMac) {
			jtogglebutton = new JToggleButton(imageicon, flag);
		} else {
			jtogglebutton = new FlatToggleButton(imageicon, flag);
		}
		ComponentFactory.instance.describe((Component) jtogglebutton, Messages.get(j), (String) null);
		// Registering this class as action, mouse and focus listener routes clicks to
		// actionPerformed and hover or focus to updateStatusHelp.
		jtogglebutton.addActionListener(this);
		jtogglebutton.addMouseListener(this);
		jtogglebutton.addFocusListener(this);
		jtogglebutton.setOpaque(false);
		jtogglebutton.setBorderPainted(true);
		return jtogglebutton;
	}

	/**
	 * Builds an icon-only button with no description; clicks are handled by actionPerformed.
	 */
	private JButton createIconButton(Icon icon) {
		JButton jbutton;
		if (Platform.isMac) {
			jbutton = new JButton(icon);
		} else {
			jbutton = new FlatButton(icon, (byte) 0);
		}
		jbutton.addActionListener(this);
		jbutton.addMouseListener(this);
		jbutton.addFocusListener(this);
		jbutton.setRolloverEnabled(true);
		return jbutton;
	}

	/**
	 * The Action handles the click, so unlike createIconButton this button gets no action listener
	 * from this class, only mouse and focus listeners for the status line.
	 */
	private JButton createActionButton(Action action, int i, int j) {
		JButton jbutton;
		if (Platform.isMac) {
			jbutton = new JButton(action);
		} else {
			jbutton = new FlatButton(action);
		}
		jbutton.setIcon(AppIcons.getLabeled(i, j));
		ComponentFactory.instance.describe((Component) jbutton, Messages.get(j), (String) null);
		jbutton.addMouseListener(this);
		jbutton.addFocusListener(this);
		jbutton.setRolloverEnabled(true);
		return jbutton;
	}

	public final void initComponents() {
		// Position comes from the layout state loaded in the constructor.
		frame.setLocation(layoutState.x, layoutState.y);
		frame.setIconImages(AppIcons.iconImages);
		toggleAction = new EnableAction(this);
		if (Platform.isMac) {
			enableButton = new JCheckBox(toggleAction);
		} else {
			enableButton = new FlatCheckBox(toggleAction);
		}
		// The enable button's icon label and description follow the profile's manual mode, while
		// the selected icon always uses message 1078.
		int i = profile.manualMode ? 1078 : 1077;
		enableButton.setIcon(AppIcons.getLabeled(33, i));
		enableButton.setSelectedIcon(AppIcons.getLabeled(34,
				1078));
		enableButton.getAccessibleContext().setAccessibleDescription(
				Messages.get(i));
		enableButton.setOpaque(false);
		enableButton.addMouseListener(this);
		enableButton.addFocusListener(this);
		iconLabel = new JLabel(AppIcons.get(16));
		iconLabel.addMouseListener(this);
		statusIconLabel = new JLabel(AppIcons.get(35));
		statusIconLabel.addMouseListener(this);
		firstComboAction = new FirstIntervalAction(this);
		secondComboAction = new SecondIntervalAction(this);
		// Both interval combos share the same options array through separate ChoiceModel
		// instances, so selecting in one does not move the other.
		firstIntervalCombo = new JComboBox(new ChoiceModel(0,
				INTERVAL_OPTIONS));
		firstIntervalCombo.setRenderer(new SeparatorAwareRenderer(firstIntervalCombo
				.getRenderer()));
		firstIntervalCombo.setMaximumRowCount(15);
		firstIntervalCombo.addActionListener(firstComboAction);
		// Child 0 of the combo gets its own mouse listener, so hovering that part also updates the
		// status line.
		firstIntervalCombo.getComponent(0).addMouseListener(
				new ComboMouseListener(this, firstIntervalCombo));
		firstIntervalCombo.addFocusListener(this);
		secondIntervalCombo = new JComboBox(new ChoiceModel(
				0, INTERVAL_OPTIONS));
		secondIntervalCombo.setRenderer(new SeparatorAwareRenderer(secondIntervalCombo
				.getRenderer()));
		secondIntervalCombo.setMaximumRowCount(15);
		secondIntervalCombo.addActionListener(secondComboAction);
		secondIntervalCombo.getComponent(0).addMouseListener(
				new ComboMouseListener(this, secondIntervalCombo));
		secondIntervalCombo.addFocusListener(this);
		dialogAction = new OptionsAction(this);
		dialogButton = createActionButton(dialogAction, 50, 1044);
		stopAction = new ToggleAction(this);
		stopButton = createActionButton(stopAction, 36, 1006);
		// The profile combo lists config.output; selection changes go to ServerSelectionListener.
		profileCombo = new JComboBox(
				config.output);
		profileCombo.addActionListener(new ServerSelectionListener(this));
		profileCombo.setMaximumRowCount(20);
		profileCombo.getComponent(0).addMouseListener(
				new ComboMouseListener(this, profileCombo));
		profileCombo.addFocusListener(this);
		resetButton = createIconButton(new ResetIcon());
		startAction = new ReconnectAction(this);
		startButton = createActionButton(startAction, 38, 292);
		flagOneButton = createToggleButton(48, profile.pacEnabled, 885);
		flagTwoButton = createToggleButton(49, profile.pacLoaded, 876);
		pauseAction = new RefreshAction(this);
		if (Platform.isMac) {
			pauseButton = new JToggleButton(pauseAction);
		} else {
			pauseButton = new FlatToggleButton(pauseAction);
		}
		pauseButton.setIcon(AppIcons.get(56));
		pauseButton.addMouseListener(this);
		pauseButton.addFocusListener(this);
		pauseButton.setBorderPainted(true);
		clearButton = createIconButton(AppIcons.getLabeled(42,
				1043));
		leftPaneToggle = createToggleButton(39, config.showLeftLog, 1042);
		leftLogArea = new JTextArea(5, 2);
		leftLogArea.setForeground(LEFT_LOG_COLOR);
		leftLogArea.setAutoscrolls(true);
		leftLogArea.setBorder(BorderFactory.createEmptyBorder());
		leftLogArea.addMouseListener(this);
		leftScroll = new JScrollPane(leftLogArea);
		leftScroll.setBorder(BorderFactory.createEmptyBorder());
		middlePaneToggle = createToggleButton(40, config.showMiddleLog, 1041);
		middleLogArea = new JTextArea(5, 2);
		middleLogArea.setForeground(MIDDLE_LOG_COLOR);
		middleLogArea.setAutoscrolls(true);
		middleLogArea.setBorder(BorderFactory.createEmptyBorder());
		middleLogArea.addMouseListener(this);
		middleScroll = new JScrollPane(middleLogArea);
		middleScroll.setBorder(BorderFactory.createEmptyBorder());
		rightPaneToggle = createToggleButton(41, config.showRightLog, 1040);
		rightLogArea = new JTextArea(5, 1);
		rightLogArea.setForeground(RIGHT_LOG_COLOR);
		rightLogArea.setAutoscrolls(true);
		rightLogArea.setBorder(BorderFactory.createEmptyBorder());
		rightLogArea.addMouseListener(this);
		rightScroll = new JScrollPane(rightLogArea);
		rightScroll.setBorder(BorderFactory.createEmptyBorder());
		// Bottom-left button with its own ClickListener; Tab from it moves to the enable button.
		JButton jbutton;
		(jbutton = new FlatButton(AppIcons.get(60), 0, (byte) 0))
				.setToolTipText(Messages.get(1019));
		jbutton.setRolloverEnabled(true);
		jbutton.addActionListener(new ClickListener(this));
		jbutton.setNextFocusableComponent(enableButton);
		statusLabel = new JLabel("MM3-WebAssistant");
		// Alignment 3 is SwingConstants.BOTTOM, keeping the status text at the bottom of its cell.
		statusLabel.setVerticalAlignment(3);
		bottomPanel = new GradientPanel(new BorderLayout(5, 0));
		bottomPanel.add("North", new JSeparator());
		bottomPanel.add("West", jbutton);
		bottomPanel.add("Center", statusLabel);
		// Only full builds get the statistics panel; others get an empty placeholder so infoPanel
		// is never null.
		if (FeatureFlags.full) {
			infoPanel = new StatisticsPanel();
			infoPanel.addMouseListener(this);
		} else {
			infoPanel = new JPanel();
		}
		// splitHolder must exist before updateFromProfile and updateSplitPanes, which fill and
		// re-add it.
		splitHolder = new JPanel();
		// centerPanel does not exist yet here, so updateStopPauseButtons skips the button swap on
		// this first pass.
		updateFromProfile();
		MainFrame mainframe = this;
		// Tray setup runs only when both autoStart and showTrayIcon are on; on macOS the tray menu
		// singleton gets this window and trayController stays null, so updateTray does nothing
		// there.
		if (config.autoStart && config.showTrayIcon) {
			try {
				if (Platform.isMac) {
					TrayMenuMac.getInstance().controller = mainframe;
				} else {
					mainframe.trayController = new TrayMenuController();
					mainframe.trayController.install();
				}
			} catch (Throwable throwable1) {
				// Any tray failure turns off autoStart, the tray icon and keepAlive and drops the
				// controller, so every later trayController null check skips tray work.
				config.autoStart = false;
				config.showTrayIcon = false;
				config.keepAlive = false;
				mainframe.trayController = null;
			}
		}
		if (Platform.isMac) {
			try {
				// macOS application-menu hooks; failures are ignored so the window still opens
				// without About and Preferences items.
				MacApplication.getInstance().handler = this;
				MacApplication.application.addAboutMenuItem();
				MacApplication.application.setEnabledAboutMenu(true);
				MacApplication.application.addPreferencesMenuItem();
				MacApplication.application.setEnabledPreferencesMenu(true);
			} catch (Throwable throwable) {
			}
		} else {
			// One UI delegate instance is shared by all seven toggles.
			FlatToggleButtonUI ui = new FlatToggleButtonUI();
			pauseButton.setUI(ui);
			flagOneButton.setUI(ui);
			flagTwoButton.setUI(ui);
			leftPaneToggle.setUI(ui);
			middlePaneToggle.setUI(ui);
			rightPaneToggle.setUI(ui);
			enableButton.setUI(ui);
		}
		try {
			ToolTipManager tooltipmanager;
			(tooltipmanager = ToolTipManager.sharedInstance())
					.setInitialDelay(1000);
			tooltipmanager.setDismissDelay(20000);
			return;
		} catch (Exception exception) {
			return;
		}
	}

	@Override
	public final void mousePressed(MouseEvent mouseevent) {
	}

	/**
	 * Rebuilds the whole content pane from scratch, so it can be called again after settings
	 * change; initComponents must have run first.
	 */
	public final void layoutComponents() {
		updateFromProfile();
		CellConstraints cellconstraints = new CellConstraints();
		contentContainer = frame.getContentPane();
		contentContainer.removeAll();
		contentContainer.setLayout(new BorderLayout());
		// Collects the controls in Tab order for ListFocusPolicy; only components added here take
		// part in the focus cycle.
		List<Component> list = new ArrayList<Component>(14);
		if (FeatureFlags.compact) {
			// Compact mode swaps the enable button's icons and shows just three buttons in one
			// row.
			enableButton.setSelectedIcon(AppIcons.get(53));
			enableButton.setIcon(AppIcons.get(54));
			FormLayout rowLayout;
			(rowLayout = new FormLayout(
					"max(2dlu;p):g, p, max(2dlu;p):g, p, max(2dlu;p):g, p, max(2dlu;p):g",
					"p")).setColumnGroups(new int[][] { { 1, 3, 5, 7 } });
			centerPanel = new JPanel(rowLayout);
			centerPanel.add(enableButton, cellconstraints.xy(2, 1));
			centerPanel.add(stopButton, cellconstraints.xy(4, 1));
			centerPanel.add(dialogButton, cellconstraints.xy(6, 1));
			contentContainer.add(centerPanel, "North");
			list.add(enableButton);
			list.add(stopButton);
			list.add(dialogButton);
		} else {
			FormLayout layout;
			(layout = new FormLayout(
					FeatureFlags.lite ? "p,4dlu, p,2px,p, 3dlu,p"
							: "p,4dlu, p,2px,p, 3dlu,p, p, p, p, p",
					"c:p, c:p, 1px")).setRowGroups(new int[][] { { 1, 2 } });
			centerPanel = new JPanel(layout);
			// The enable button spans both rows in column 1.
			centerPanel.add(enableButton, cellconstraints.xywh(1, 1, 1, 2));
			centerPanel.add(iconLabel, cellconstraints.xy(3, 1));
			centerPanel.add(statusIconLabel, cellconstraints.xy(3, 2));
			centerPanel.add(firstIntervalCombo, cellconstraints.xy(5, 1));
			centerPanel.add(secondIntervalCombo, cellconstraints.xy(5, 2));
			centerPanel.add(stopButton, cellconstraints.xy(7, 1));
			centerPanel.add(dialogButton, cellconstraints.xy(7, 2));
			// The lite spec ends at column 7, before the surf-set combo and its buttons.
			if (!FeatureFlags.lite) {
				centerPanel.add(profileCombo, cellconstraints.xyw(8, 1, 4));
				centerPanel.add(resetButton, cellconstraints.xy(8, 2));
				centerPanel.add(startButton, cellconstraints.xy(9, 2));
				centerPanel.add(flagOneButton, cellconstraints.xy(10, 2));
				centerPanel.add(flagTwoButton, cellconstraints.xy(11, 2));
			}
			// i tracks the index of the last column. The base spec has 11 columns (lite 7); the log
			// toggles append 3dlu (12), p (13) and p (14), so the info panel lands in column 15 with
			// log panels and in column 12 without.
			int i = FeatureFlags.lite ? 7 : 11;
			boolean flag = config.showLogPanels;
			list.add(enableButton);
			list.add(firstIntervalCombo);
			list.add(secondIntervalCombo);
			list.add(stopButton);
			list.add(profileCombo);
			list.add(dialogButton);
			list.add(resetButton);
			list.add(startButton);
			list.add(flagOneButton);
			list.add(flagTwoButton);
			if (flag) {
				leftPaneToggle.setSelected(config.showLeftLog);
				middlePaneToggle.setSelected(config.showMiddleLog);
				rightPaneToggle.setSelected(config.showRightLog);
				i++;
				layout.appendColumn(ColumnSpec.decode("3dlu"));
				i++;
				layout.appendColumn(ColumnSpec.decode("p"));
				// The toggles take the columns appended just above.
				centerPanel.add(leftPaneToggle, cellconstraints.xy(i, 1));
				centerPanel.add(middlePaneToggle, cellconstraints.xy(i, 2));
				i++;
				layout.appendColumn(ColumnSpec.decode("p"));
				centerPanel.add(rightPaneToggle, cellconstraints.xy(i, 1));
				centerPanel.add(clearButton, cellconstraints.xy(i, 2));
				list.add(leftPaneToggle);
				list.add(rightPaneToggle);
				list.add(middlePaneToggle);
				list.add(clearButton);
			}
			if (config.showInfoPanel) {
				i++;
				layout.appendColumn(ColumnSpec.decode("p"));
				centerPanel.add(infoPanel, cellconstraints.xywh(i, 1, 1, 2,
						"c, c"));
			}
			contentContainer.add(centerPanel, "North");
			// Panes are built only when log panels are enabled and at least one pane is chosen;
			// otherwise the center area is left empty.
			if (flag && (config.showLeftLog || config.showMiddleLog || config.showRightLog)) {
				updateSplitPanes();
			}
		}
		// Added after the center content so resizeWindow packs the full layout.
		contentContainer.add(bottomPanel, "South");
		resizeWindow();
		// The focus cycle is kept inside centerPanel so Tab wraps through the listed controls.
		centerPanel.setFocusTraversalPolicy(new ListFocusPolicy(list));
		centerPanel.setFocusCycleRoot(true);
	}

	/**
	 * Does nothing while the frame is hidden. Example: a 600x400 window packs to 500x300; min
	 * values first grow to 600x400, so with log panes shown the frame is set back to 600x400,
	 * while without them the packed 500x300 stays.
	 */
	private void resizeWindow() {
		if (frame.isVisible()) {
			Dimension dimension;
			int i = (int) (dimension = frame.getSize()).getWidth();
			int j = (int) dimension.getHeight();
			if (minWidth < i) {
				minWidth = i;
			}
			if (minHeight < j) {
				minHeight = j;
			}
			frame.pack();
			int k = (int) (dimension = frame.getSize()).getWidth();
			int l = (int) dimension.getHeight();
			if (minWidth > k) {
				k = minWidth;
			}
			if (minHeight > l) {
				l = minHeight;
			}
			if (config.showLogPanels
					&& (config.showLeftLog || config.showMiddleLog || config.showRightLog)) {
				frame.setSize(k, l);
				minWidth = k;
				minHeight = l;
			}
		}
	}

	/**
	 * Focus moves on before disabling, since a disabled component would otherwise keep focus.
	 */
	private static void setComponentEnabled(JComponent jcomponent, boolean flag) {
		if (!flag && jcomponent.isEnabled() && jcomponent.hasFocus()) {
			jcomponent.transferFocus();
		}
		jcomponent.setEnabled(flag);
	}

	/**
	 * All four logging flags are cleared first and then switched on only for the visible panes:
	 * left sets verbose and info, middle sets verbose and error, right sets only warn.
	 */
	private void updateSplitPanes() {
		config.verbose = false;
		config.infoLogging = false;
		config.errorLogging = false;
		config.warnLogging = false;
		// Outside full builds the flags stay cleared and no panes are added.
		if(FeatureFlags.full){
			JComponent jcomponent = null;
			if (config.showLeftLog || config.showMiddleLog || config.showRightLog) {
				if (config.showLeftLog && !config.showMiddleLog && !config.showRightLog) {
					config.verbose = true;
					config.infoLogging = true;
					jcomponent = leftScroll;
				} else if (!config.showLeftLog && config.showMiddleLog && !config.showRightLog) {
					config.verbose = true;
					config.errorLogging = true;
					jcomponent = middleScroll;
				} else if (!config.showLeftLog && !config.showMiddleLog && config.showRightLog) {
					config.warnLogging = true;
					jcomponent = rightScroll;
				} else if (config.showLeftLog && config.showMiddleLog && !config.showRightLog) {
					config.verbose = true;
					config.infoLogging = true;
					config.errorLogging = true;
					JSplitPane jsplitpane;
					(jsplitpane = new JSplitPane(0, true, leftScroll,
							middleScroll)).setBorder(BorderFactory
							.createEmptyBorder());
					jsplitpane.setDividerSize(7);
					jsplitpane.setOneTouchExpandable(true);
					jcomponent = jsplitpane;
				} else if (config.showLeftLog && !config.showMiddleLog && config.showRightLog) {
					config.verbose = true;
					config.infoLogging = true;
					config.warnLogging = true;
					JSplitPane jsplitpane1;
					(jsplitpane1 = new JSplitPane(0, true, leftScroll,
							rightScroll)).setBorder(BorderFactory
							.createEmptyBorder());
					jsplitpane1.setDividerSize(7);
					jsplitpane1.setOneTouchExpandable(true);
					jcomponent = jsplitpane1;
				} else if (!config.showLeftLog && config.showMiddleLog && config.showRightLog) {
					config.verbose = true;
					config.errorLogging = true;
					config.warnLogging = true;
					JSplitPane jsplitpane2;
					(jsplitpane2 = new JSplitPane(0, true, middleScroll,
							rightScroll)).setBorder(BorderFactory
							.createEmptyBorder());
					jsplitpane2.setDividerSize(7);
					jsplitpane2.setOneTouchExpandable(true);
					jcomponent = jsplitpane2;
				} else if (config.showLeftLog && config.showMiddleLog && config.showRightLog) {
					config.verbose = true;
					config.infoLogging = true;
					config.errorLogging = true;
					config.warnLogging = true;
					JSplitPane jsplitpane3;
					(jsplitpane3 = new JSplitPane(0, true, leftScroll,
							middleScroll)).setBorder(BorderFactory
							.createEmptyBorder());
					jsplitpane3.setDividerSize(7);
					jsplitpane3.setOneTouchExpandable(true);
					JSplitPane jsplitpane4;
					(jsplitpane4 = new JSplitPane(0, true, jsplitpane3,
							rightScroll)).setBorder(BorderFactory
							.createEmptyBorder());
					jsplitpane4.setDividerSize(7);
					jsplitpane4.setOneTouchExpandable(true);
					jcomponent = jsplitpane4;
				}
			}
			// The holder is emptied and refilled each time, then added again to the content center
			// so the new pane set replaces the old one.
			splitHolder.removeAll();
			splitHolder.setLayout(new BorderLayout());
			if (jcomponent != null) {
				splitHolder.add(jcomponent);
			}
			splitHolder.invalidate();
			splitHolder.validate();
			contentContainer.add(splitHolder, "Center");
		}
	}

	/**
	 * Only changes the combo selection; the listener on the combo reacts to the change.
	 */
	public final void selectProfile(Profile profile1) {
		profileCombo.setSelectedItem(profile1);
		profileCombo.repaint();
	}

	@Override
	public final void setProfile(Profile profile1) {
		// A null profile is ignored, leaving the current one active.
		if (profile1 == null) {
			return;
		}
		// Keeps the global active profile and this window's copy the same before refreshing the
		// controls.
		config.host2 = profile1;
		profile = profile1;
		updateFromProfile();
	}

	/**
	 * Syncs every control with the current profile; manual mode decides whether the interval
	 * combos and their icons are enabled.
	 */
	final void updateFromProfile() {
		boolean flag = profile.manualMode;
		enableButton.setSelected(flag);
		updateStatusHelp(enableButton);
		 if(FeatureFlags.full){
			// When manual mode is off and focus sits in an interval combo, focus moves to the
			// enable button before the combos are disabled.
			if (!flag
					&& (firstIntervalCombo.hasFocus() || secondIntervalCombo
							.hasFocus())) {
				enableButton.grabFocus();
			}
			setComponentEnabled(iconLabel, flag);
			firstIntervalCombo
					.setSelectedIndex(((ChoiceModel) firstIntervalCombo
							.getModel())
							.indexOf(new DateValue(profile.ttlPrimary, 0)));
			setComponentEnabled(firstIntervalCombo, flag);
			setComponentEnabled(statusIconLabel, flag);
			secondIntervalCombo
					.setSelectedIndex(((ChoiceModel) secondIntervalCombo
							.getModel())
							.indexOf(new DateValue(profile.ttlSecondary, 0)));
			setComponentEnabled(secondIntervalCombo, flag);
			if(FeatureFlags.extended){
					updateStopPauseButtons();
					flagTwoButton.setSelected(profile.pacLoaded);
					setComponentEnabled(flagTwoButton,
							profile.proxyHosts != null);
					flagOneButton.setEnabled(true);
					flagOneButton.setSelected(profile.pacEnabled);
					setComponentEnabled(flagOneButton, profile.pacSources != null);
					resetButton.repaint();
					profileCombo.repaint();
			}
		}
		updateTray();
	}

	/**
	 * Pending directories mean a job is running: the pause button replaces the stop button at cell
	 * (7,1) and the profile combo is locked.
	 */
	final void updateStopPauseButtons() {
		boolean flag = profile.pendingDirectories != null;
		// Before layoutComponents has created centerPanel, only the start action and tray are
		// updated.
		if (centerPanel != null) {
			centerPanel.remove(stopButton);
			centerPanel.remove(pauseButton);
			CellConstraints cellconstraints = new CellConstraints();
			if (flag) {
				pauseButton.setSelected(true);
				pauseButton.setToolTipText(Messages.get(144));
				// Reads the first directory, so directories must hold at least one entry whenever
				// pendingDirectories is set.
				pauseTooltip = Messages.get(261) + " " + profile.directories[0];
				setComponentEnabled(profileCombo, false);
				centerPanel.add(pauseButton, cellconstraints.xy(7, 1));
				pauseButton.repaint();
			} else {
				setComponentEnabled(profileCombo, true);
				centerPanel.add(stopButton, cellconstraints.xy(7, 1));
			}
			centerPanel.invalidate();
			centerPanel.validate();
			centerPanel.repaint();
		}
		// Start is allowed only when no progress dialog is open and nothing is pending.
		startAction.setEnabled(progressDialog == null && !flag);
		if (trayController != null) {
			trayController.buildMenu();
		}
	}

	/**
	 * Defers a profile refresh to the event thread.
	 */
	final void refreshLater() {
		SwingUtilities.invokeLater(new ProfileRefresher(this));
	}

	public final void setWindowVisible(boolean flag) {
		if (flag) {
			// State 0 is Frame.NORMAL, restoring a minimised window before it is shown and raised.
			frame.setState(0);
			frame.setVisible(true);
			frame.toFront();
		} else {
			frame.setVisible(false);
		}
		updateTray();
	}

	/**
	 * Opens the protocol log window when the setting turns on and none exists, and disposes it
	 * when the setting turns off; full builds only.
	 */
	public final void updateBrowserServerWindow() {
		if(FeatureFlags.full){
			if (config.showBrowserServerLog && browserServerFrame == null) {
				browserServerFrame = new JFrame("Browser Server Protocol");
				browserServerFrame.setSize(400, 800);
				browserServerFrame.setLocation(0, 0);
				browserServerFrame.addWindowListener(new BrowserServerWindowListener(this));
				Container container;
				(container = browserServerFrame.getContentPane())
						.setLayout(new BorderLayout());
				browserServerArea = new JTextArea(1, 1);
				container.add("Center", new JScrollPane(browserServerArea));
				browserServerFrame.setVisible(true);
				browserServerFrame.setIconImages(AppIcons.iconImages);
			} else if (!config.showBrowserServerLog && browserServerFrame != null) {
				browserServerFrame.dispose();
				browserServerFrame = null;
			}
		}
		return;
	}

	public final void showProgressDialog() {
		// A disabled start action means a progress dialog is already open or a job is pending, so
		// a second dialog is never opened.
		if (!startAction.isEnabled()) {
			return;
		}
		startAction.setEnabled(false);
		updateTray();
		progressDialog = new MirrorPanel(this, new MirrorOptions(0));
		// Building it selects the surf set of its mirror, which enabled the action again; a
		// refused master password has closed it already.
		progressDialog = progressDialog.isDisplayable() ? progressDialog : null;
		// Start stays disabled while the dialog lives and is enabled again if it closed during
		// construction.
		startAction.setEnabled(progressDialog == null);
		updateTray();
		if (progressDialog == null) {
			return;
		}
		progressDialog.toFront();
	}

	/**
	 * Called when the progress dialog finishes; re-enables start and drops the reference so a new
	 * dialog can open.
	 */
	@Override
	public final void onFinished() {
		startAction.setEnabled(true);
		updateTray();
		progressDialog = null;
	}

	/**
	 * Disables the options action while the dialog is up, reuses an existing dialog and returns
	 * what open gives for page i.
	 */
	public final Object showDialog(int i) {
		dialogAction.setEnabled(false);
		updateTray();
		if (childDialog == null) {
			childDialog = new OptionsDialog(frame,
					layoutState.yBounds);
		}
		childDialog.toFront();
		return childDialog.open(i);
	}

	/**
	 * Keeps the dialog's last bounds in layoutState so the next showDialog reopens it there.
	 */
	public final void hideChildDialog() {
		dialogAction.setEnabled(true);
		if (childDialog != null) {
			layoutState.yBounds.update(childDialog.getBounds());
			childDialog = null;
		}
		updateTray();
	}

	@Override
	public final void onSettingsChanged(Object obj) {
		// Only changes to the active profile, compared by identity, refresh the controls.
		if (profile == obj) {
			updateFromProfile();
		}
	}

	final void updateTray() {
		if (trayController != null) {
			trayController.refreshMenu();
		}
	}

	/**
	 * Model changes may arrive off the event thread, so handling is posted via invokeLater.
	 */
	@Override
	public final void onModelChanged() {
		SwingUtilities.invokeLater(new ModelChangeRunnable(this));
	}

	/**
	 * Re-enables stop, rebuilds the tray menu, tells any progress dialog, and saves and drops the
	 * auxiliary window.
	 */
	@Override
	public final void onConnectionClosed() {
		stopAction.setEnabled(true);
		if (trayController != null) {
			trayController.buildMenu();
		}
		if (progressDialog != null) {
			progressDialog.onConnectionClosed();
		}
		if (auxWindow != null) {
			layoutState.xBounds.update(auxWindow.getBounds());
			auxWindow = null;
		}
	}

	@Override
	public final void mouseClicked(MouseEvent mouseevent) {
	}

	@Override
	public final void mouseReleased(MouseEvent mouseevent) {
	}

	@Override
	public final void mouseEntered(MouseEvent mouseevent) {
		updateStatusHelp(mouseevent.getComponent());
	}

	/**
	 * Maps the component under the pointer or focus to a status message and help aliases; a
	 * numeric id in i wins over text in s, and an unknown component clears currentHelp but leaves
	 * the status text unchanged.
	 */
	final void updateStatusHelp(Component component) {
		String s = null;
		int i = -1;
		if (enableButton == component) {
			i = profile.manualMode ? 1078 : 1077;
			currentHelp = LocalizedLabels.surfModeAlias;
		} else if (iconLabel == component || firstIntervalCombo == component) {
			s = (new StringBuilder(30))
					.append(Messages.get(1076)).append(
							firstIntervalCombo.getSelectedItem()).toString();
			currentHelp = LocalizedLabels.surfModeAlias;
		} else if (statusIconLabel == component
				|| secondIntervalCombo == component) {
			s = (new StringBuilder(30))
					.append(Messages.get(1074)).append(
							secondIntervalCombo.getSelectedItem()).toString();
			currentHelp = LocalizedLabels.surfModeAlias;
		} else if (stopButton == component) {
			i = 1006;
			currentHelp = LocalizedLabels.surfSetAlias;
		} else if (profileCombo == component) {
			s = Messages.get(1005);
			if(FeatureFlags.extended){
				s = (new StringBuilder(30)).append(s).append(": ").append(
						profileCombo.getSelectedItem()).toString();
			}
			currentHelp = LocalizedLabels.surfSetAlias;
		} else if (dialogButton == component) {
			i = 1044;
			currentHelp = LocalizedLabels.optionAlias;
		} else if (resetButton == component) {
			StringBuilder stringbuilder = new StringBuilder(100)
					.append(Messages.get(1055));
			int j;
			// socksMode 0 and 1 use fixed messages; any other value, e.g. 3, is formatted into
			// message 1047 as the text 3.
			if ((j = profile.socksMode) == 0) {
				stringbuilder.append(Messages.get(1051));
			} else if (j == 1) {
				stringbuilder.append(Messages.get(1049));
			} else {
				Messages.appendFormatted(stringbuilder, 1047, Integer.toString(j));
			}
			s = stringbuilder.toString();
			currentHelp = LocalizedLabels.prefetchAlias;
		} else if (startButton == component) {
			i = 292;
			currentHelp = LocalizedLabels.mirrorAlias;
		} else if (pauseButton == component) {
			// Shows null text until updateStopPauseButtons has set pauseTooltip; currentHelp keeps
			// its previous value here.
			s = pauseTooltip;
		} else if (flagOneButton == component) {
			i = 885;
			currentHelp = LocalizedLabels.filterAdvertisingAlias;
		} else if (flagTwoButton == component) {
			i = 876;
			currentHelp = LocalizedLabels.filterSessionAlias;
		} else if (leftPaneToggle == component || leftLogArea == component) {
			i = 1042;
			currentHelp = LocalizedLabels.logAlias;
		} else if (middlePaneToggle == component || middleLogArea == component) {
			i = 1041;
			currentHelp = LocalizedLabels.logAlias;
		} else if (rightPaneToggle == component || rightLogArea == component) {
			i = 1040;
			currentHelp = LocalizedLabels.logAlias;
		} else if (clearButton == component) {
			i = 1043;
			currentHelp = LocalizedLabels.logAlias;
		} else if (infoPanel == component) {
			i = 1039;
			currentHelp = LocalizedLabels.logAlias;
		} else {
			currentHelp = null;
			return;
		}
		if (i != -1) {
			s = Messages.get(i);
		}
		statusLabel.setText(s);
	}

	@Override
	public final void mouseExited(MouseEvent mouseevent) {
		// After the pointer leaves, the status line falls back to describing whatever holds
		// keyboard focus.
		updateStatusHelp(frame.getFocusOwner());
	}

	@Override
	public final void focusGained(FocusEvent focusevent) {
		updateStatusHelp(focusevent.getComponent());
	}

	@Override
	public final void focusLost(FocusEvent focusevent) {
	}

	@Override
	public final FrameRect getLayoutStore() {
		return layoutState.xBounds;
	}
}
