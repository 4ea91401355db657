/*
 * Builds the mirror settings tab. It lays out checkbox-and-field pairs for the match, black, white
 * and disable filters plus a mode checkbox and combo, copies them to and from the current entry,
 * and ties each control's enabled state to its checkbox and to the entry's locked flag. The shared
 * state is currentEntry, which is cast to MirrorConfig at every use, so any other entry type fails
 * with a ClassCastException. Filter rules are also edited as plain text in an extra tab:
 * saveFields parses that text, and resizeDataColumns writes it back. onShow locks the entry,
 * refreshes the enabled states, and then queues a DialogOpener that opens and starts the mirror
 * dialog.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * mirror tab panel
 */
public final class MirrorPanel extends SetupFrame {
	private JLabel matchLabel;
	private JCheckBox matchCheck;
	private JTextField matchField;
	private JCheckBox blackCheck;
	private JTextField blackField;
	private JCheckBox whiteCheck;
	private JTextField whiteField;
	private JLabel whiteLabel;
	private JCheckBox disableCheck;
	private JTextField disableField;
	private JLabel disableLabel;
	private JCheckBox modeCheck;
	private JComboBox modeCombo;
	private JTextArea configArea;

	/**
	 * creates the mirror-panel
	 *
	 * @param wnd   the ui
	 * @param args defaults
	 */
	public MirrorPanel(final AppWindow wnd, final Arguments args) {
		// The tab title depends on FeatureFlags.mm3, while the folder, the file extension and the
		// label set passed to SetupFrame are the same in both cases.
		super(FeatureFlags.mm3 ? "MM3-Mirror" : "Mirror", "config/mirror/", ".mirror",
				LocalizedLabels.mirror, wnd, args);
	}

	// ----------------------
	// events
	// ----------------------

	@Override
	public final void actionPerformed(final ActionEvent ev) {
		final Object obj = ev.getSource();
		// Each checkbox toggles only the controls that depend on it: the white and disable checks
		// also toggle their trailing labels, and the mode check toggles both the combo and the
		// inherited headerField. Unlike updateEnabledState, this ignores the entry's locked flag.
		if (matchCheck == obj) {
			setComponentEnabled(matchField, matchCheck.isSelected());
		} else if (blackCheck == obj) {
			setComponentEnabled(blackField, blackCheck.isSelected());
		} else if (whiteCheck == obj) {
			setComponentEnabled(whiteField, whiteCheck.isSelected());
			setComponentEnabled(whiteLabel, whiteCheck.isSelected());
		} else if (disableCheck == obj) {
			setComponentEnabled(disableField, disableCheck.isSelected());
			setComponentEnabled(disableLabel, disableCheck.isSelected());
		} else if (modeCheck == obj) {
			setComponentEnabled(modeCombo, modeCheck.isSelected());
			setComponentEnabled(headerField, modeCheck.isSelected());
		} else {
			// Events from any other source, such as the inherited buttons and combos, go to
			// SetupFrame's handling.
			super.actionPerformed(ev);
			return;
		}
	}

	// ----------------------
	// startup
	// ----------------------

	@Override
	public final void onShow() {
		super.onShow();
		((MirrorConfig) currentEntry).locked = true;
		// Runs after locked is set to true, so every mirror-specific control ends up disabled
		// whatever its checkbox shows.
		updateEnabledState();
		// invokeLater defers the dialog until the pending Swing events have run. DialogOpener then
		// builds a MirrorDialog on this panel and its entry, shows its frame and starts it.
		SwingUtilities.invokeLater(new DialogOpener(this));
	}

	/**
	 * (re-)creates action components
	 */
	@Override
	public final void initComponents() {
		startButton = createButton(180);
		super.initComponents();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see unnamed.ConfigPanelBase#addExtraTabs()
	 */
	@Override
	public final void addExtraTabs() {
		// This area holds the filter rules as text. saveFields parses it with
		// SetCodec.parseFilters, and resizeDataColumns refills it.
		configArea = new JTextArea(5, 5);
		final JScrollPane filterScroll = new JScrollPane(configArea);
		// The scroll pane's name comes from ruleHelpTopics for the configured language index. The
		// tab title is message 202.
		filterScroll.setName(LocalizedLabels.ruleHelpTopics[config.languageIndex]);
		tabs.addTab(Messages.get(202), filterScroll);
	}


	// ----------------------
	// gui tab
	// ----------------------

	/* (non-Javadoc)
	 * @see unnamed.ConfigPanelBase#createFirstTab()
	 */
	@Override
	public final Component createFirstTab() {
		try {
			// Called before anything else because the layout below places inherited controls such
			// as urlArea, setCombo and headerField.
			super.initFields();
			final JTextPane hint = createInfoPane();
			hint.setText(Messages.get(289));

			// top box

			final JScrollPane scroll = new JScrollPane(urlArea);
			scroll.getViewport().setBackground(Color.WHITE);
			scroll.setOpaque(false);

			// After the panel is initialized, changing setCombo copies the selected output
			// profile's name into the current entry.
			setCombo.addActionListener(new ModeSelectionListener(this));
			// filter section
			matchCheck = new JCheckBox(Messages.get(248), ((MirrorConfig) currentEntry).matchEnabled);
			matchCheck.addMouseListener(mouseListener);
			matchCheck.setOpaque(false);
			matchCheck.addActionListener(this);
			matchField = ComponentFactory.createTextField(new LengthLimitedDocument(((MirrorConfig) currentEntry).matchText),
					null, 2);
			matchField.addMouseListener(mouseListener);
			blackCheck = new JCheckBox(Messages.get(245), ((MirrorConfig) currentEntry).blackEnabled);
			blackCheck.addMouseListener(mouseListener);
			blackCheck.setOpaque(false);
			blackCheck.addActionListener(this);
			blackField = ComponentFactory.createTextField(new LengthLimitedDocument(((MirrorConfig) currentEntry).blackText),
					null, 4);
			blackField.addMouseListener(mouseListener);
			whiteCheck = new JCheckBox(Messages.get(243), ((MirrorConfig) currentEntry).whiteEnabled);
			whiteCheck.addMouseListener(mouseListener);
			whiteCheck.setOpaque(false);
			whiteCheck.addActionListener(this);
			whiteField = ComponentFactory.createTextField(new LengthLimitedDocument(((MirrorConfig) currentEntry).whiteText),
					null, 4);
			whiteField.addMouseListener(mouseListener);
			whiteLabel = new JLabel(Messages.get(242));
			whiteLabel.addMouseListener(mouseListener);
			disableCheck = new JCheckBox(Messages.get(240), ((MirrorConfig) currentEntry).disableEnabled);
			disableCheck.addMouseListener(mouseListener);
			disableCheck.setOpaque(false);
			disableCheck.addActionListener(this);
			disableField = ComponentFactory.createTextField(new LengthLimitedDocument(((MirrorConfig) currentEntry).disableText),
					null, 4);
			disableField.addMouseListener(mouseListener);
			disableLabel = new JLabel(Messages.get(239));
			disableLabel.addMouseListener(mouseListener);
			matchLabel = new JLabel(Messages.get(250));
			// The match label's help listener is bound to matchField and matchCheck instead of
			// using the shared mouseListener.
			matchLabel.addMouseListener(new MouseHelpListener(this, matchField, matchCheck));

			// There are two modes, in this order. saveFields stores the selected position as
			// modeIndex, so reordering them changes the meaning of saved entries.
			modeCombo = new JComboBox<>(new String[] { Messages.get(232), Messages.get(231) });
			modeCombo.setEditable(false);
			modeCombo.setMaximumRowCount(2);
			modeCombo.setOpaque(false);
			modeCombo.getComponent(0).addMouseListener(mouseListener);
			modeCombo.addFocusListener(focusListener);
			modeCheck = new JCheckBox("", ((MirrorConfig) currentEntry).modeEnabled);
			modeCheck.addMouseListener(mouseListener);
			modeCheck.setOpaque(false);
			modeCheck.addActionListener(this);
			// headerLabel's help is bound to headerField and modeCheck because modeCheck is what
			// enables headerField.
			headerLabel.addMouseListener(new MouseHelpListener(this, headerField, modeCheck));

			// The help box at the bottom shows the same message, 289, as the hint at the top.
			infoPane.setText(Messages.get(289));

			// layout
			final CellConstraints cc = new CellConstraints();
			final FormLayout l0 = new FormLayout("p:g", "p");
			// help box
			final TitledPanel help = new TitledPanel(l0);
			help.add(infoPane, cc.xy(1, 1));
			help.setTitle(219, -1);
			// Column 2 holds the right-aligned labels and columns 4 to 6 hold the controls. The
			// content rows are 1, 2 and the even rows 4 to 16, with 3dlu spacer rows between them
			// and an 8dlu spacer before the help box. Only row 2, which holds the URL scroll,
			// grows.
			final FormLayout l1 = new FormLayout("3dlu, r:p, 2dlu, l:p, 2dlu, p:g,3dlu", // columns
							"p, f:p:g, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, " + "3dlu, m:n, 3dlu, m:n, 8dlu, m:n" // rows
			);
			final JPanel settings = new JPanel(l1);
			settings.setOpaque(false);
			settings.add(hint, cc.xyw(2, 1, 6));
			settings.add(urlLabel, cc.xy(2, 2, "r,t"));
			settings.add(scroll, cc.xyw(4, 2, 3));
			settings.add(flagLabel, cc.xy(2, 4));
			settings.add(flagCheckBox, cc.xyw(4, 4, 3));
			settings.add(helpLabel, cc.xy(2, 6));
			settings.add(browseButton, cc.xyw(4, 6, 1, "c,f"));
			settings.add(setCombo, cc.xy(6, 6));
			// Four groups sit in one row: checkbox and field in columns 1 and 3, 5 and 7, 9 and 11
			// (label in 12), and 14 and 16 (label in 17). The groups are separated by 5dlu gaps,
			// and each field column grows.
			final FormLayout l2 = new FormLayout("p, 1dlu, p:g,    5dlu, p, " + "1dlu, p:g,    5dlu, p, "
							+ "1dlu, p:g, p, 5dlu, p, 1dlu, p:g, p", "p");
			// filter text box
			final JPanel filter = new JPanel(l2);
			filter.setOpaque(false);
			filter.add(matchCheck, cc.xy(1, 1));
			filter.add(matchField, cc.xy(3, 1));
			filter.add(blackCheck, cc.xy(5, 1));
			filter.add(blackField, cc.xy(7, 1));
			filter.add(whiteCheck, cc.xy(9, 1));
			filter.add(whiteField, cc.xy(11, 1));
			filter.add(whiteLabel, cc.xy(12, 1));
			filter.add(disableCheck, cc.xy(14, 1));
			filter.add(disableField, cc.xy(16, 1));
			filter.add(disableLabel, cc.xy(17, 1));
			settings.add(matchLabel, cc.xy(2, 8));
			settings.add(filter, cc.xyw(4, 8, 3));
			// Five slots: a checkbox, then two fields, each followed by its label.
			final FormLayout l3 = new FormLayout("p, 1dlu, p:g, 10dlu, p, 10dlu, p:g, 5dlu, p", "p");
			// TTL
			final JPanel ttlPane = new JPanel(l3);
			ttlPane.setOpaque(false);
			ttlPane.add(authCheckBox, cc.xy(1, 1));
			ttlPane.add(hostField, cc.xy(3, 1));
			ttlPane.add(hostLabel, cc.xy(5, 1));
			ttlPane.add(fallbackField, cc.xy(7, 1));
			ttlPane.add(fallbackLabel, cc.xy(9, 1));
			settings.add(authLabel, cc.xy(2, 10));
			settings.add(ttlPane, cc.xyw(4, 10, 3));
			final FormLayout l4 = new FormLayout("p, 1dlu, p:g, 5dlu, p", "p");
			final JPanel modePane = new JPanel(l4);
			modePane.setOpaque(false);
			modePane.add(modeCheck, cc.xy(1, 1));
			modePane.add(headerField, cc.xy(3, 1));
			modePane.add(modeCombo, cc.xy(5, 1));
			settings.add(headerLabel, cc.xy(2, 12));
			settings.add(modePane, cc.xyw(4, 12, 3));
			// proxyColumn
			final FormLayout l6 = new FormLayout("p, 10dlu, p", "p");
			final JPanel proxyPanel = new JPanel(l6);
			proxyPanel.setOpaque(false);
			proxyPanel.add(bypassCheckBox, cc.xy(1, 1));
			proxyPanel.add(cacheCheckBox, cc.xy(3, 1));
			settings.add(bypassLabel, cc.xy(2, 14));
			settings.add(proxyPanel, cc.xyw(4, 14, 3));
			// The help box spans columns 2 to 7 of the last row, 16.
			settings.add(help, cc.xyw(2, 16, 6));
			settings.setName(LocalizedLabels.generalSection[config.languageIndex]);
			return settings;
		} catch (final Throwable t) {
			t.printStackTrace();
		}
		// Reached only when building the tab threw. Fields assigned before the failure keep their
		// values, and the later ones stay null.
		return null;
	}


	/* (non-Javadoc)
	 * @see unnamed.ConfigPanelBase#updateHelp(java.awt.Component)
	 */
	@Override
	public final void updateHelp (final java.awt.Component source) {
		// Chooses a help message by the control the event came from. A source that matches none of
		// the branches passes null to setInfoText.
		String str = null;
		// mode help
		if (browseButton == source || helpLabel == source || setCombo == source) {
			str = Messages.get(279);
		} else if (matchLabel == source) {
			str = Messages.get(249);
		} else if (matchCheck == source) {
			str = Messages.get(247);
		} else if (matchField == source) {
			str = Messages.get(246);
		} else if (blackCheck == source || blackField == source) {
			str = Messages.get(244);
		} else if (whiteCheck == source || whiteField == source) {
			str = Messages.get(241);
		} else if (disableCheck == source || disableField == source) {
			str = Messages.get(238);
		} else if (modeCheck == source || modeCombo == source) {
			// Mode help inserts the configured base path and the header text with its placeholders
			// expanded, so it reflects what headerField holds right now.
			final String modePath = config.getBasePath();
			str = Messages.get(235, new String[] { modePath, expandPlaceholders(headerField.getText()) });
		}
		super.setInfoText(source, str);
	}

	/* (non-Javadoc)
	 * @see unnamed.ConfigPanelBase#createCookieTabHelper()
	 */
	@Override
	public final java.awt.Component createOptionsTab () {
		return createCookieTab(203);
	}

	// ----------------------
	// mode data
	// ----------------------

	@Override
	public final void saveFields() {
		((MirrorConfig) currentEntry).matchEnabled = matchCheck.isSelected();
		((MirrorConfig) currentEntry).matchText = ((LengthLimitedDocument) matchField.getDocument()).getValue(((MirrorConfig) currentEntry).matchText);
		((MirrorConfig) currentEntry).blackEnabled = blackCheck.isSelected();
		((MirrorConfig) currentEntry).blackText = ((LengthLimitedDocument) blackField.getDocument()).getValue(((MirrorConfig) currentEntry).blackText);
		((MirrorConfig) currentEntry).whiteEnabled = whiteCheck.isSelected();
		((MirrorConfig) currentEntry).whiteText = ((LengthLimitedDocument) whiteField.getDocument()).getValue(((MirrorConfig) currentEntry).whiteText);
		((MirrorConfig) currentEntry).disableEnabled = disableCheck.isSelected();
		((MirrorConfig) currentEntry).disableText = ((LengthLimitedDocument) disableField.getDocument()).getValue(((MirrorConfig) currentEntry).disableText);
		((MirrorConfig) currentEntry).modeEnabled = modeCheck.isSelected();
		((MirrorConfig) currentEntry).modeIndex = modeCombo.getSelectedIndex();
		// The whole text area is parsed on every save. An empty result is stored as null rules, so
		// the next load shows the template instead of a blank area.
		final List<LogFilter> list = SetCodec.parseFilters(configArea.getText());
		((MirrorConfig) currentEntry).filter.rules = list.isEmpty() ? null : list;
		// The mirror-specific fields are written first, and then the inherited save runs.
		super.saveFields();
	}

	/**
	 * Fills the same mirror fields that saveFields writes, renders the filter text, and only then
	 * runs the inherited load.
	 */
	@Override
	public final void loadFields() {
		// load mode details
		matchCheck.setSelected(((MirrorConfig) currentEntry).matchEnabled);
		((LengthLimitedDocument) matchField.getDocument()).setValue(((MirrorConfig) currentEntry).matchText);
		blackCheck.setSelected(((MirrorConfig) currentEntry).blackEnabled);
		((LengthLimitedDocument) blackField.getDocument()).setValue(((MirrorConfig) currentEntry).blackText);
		whiteCheck.setSelected(((MirrorConfig) currentEntry).whiteEnabled);
		((LengthLimitedDocument) whiteField.getDocument()).setValue(((MirrorConfig) currentEntry).whiteText);
		disableCheck.setSelected(((MirrorConfig) currentEntry).disableEnabled);
		((LengthLimitedDocument) disableField.getDocument()).setValue(((MirrorConfig) currentEntry).disableText);
		modeCheck.setSelected(((MirrorConfig) currentEntry).modeEnabled);
		// modeIndex has to be 0 or 1 to match the two combo entries, because
		// JComboBox.setSelectedIndex rejects any other value except -1.
		modeCombo.setSelectedIndex(((MirrorConfig) currentEntry).modeIndex);
		resizeDataColumns();
		super.loadFields();
	}

	/**
	 * fills the filter text area from the current entry's filters,
	 * or with a filter template if there are none
	 */
	final void resizeDataColumns() {
		// Each rule appends its own text to the shared builder through describe. With null rules,
		// a template is shown that has an example match pattern and empty black, white and disable
		// lists. An empty but non-null list leaves the area blank.
		final StringBuilder sb = new StringBuilder(500);
		if (((MirrorConfig) currentEntry).filter.rules != null) {
			((MirrorConfig) currentEntry).filter.rules.forEach((Consumer<LogFilter>) (final LogFilter filter) -> {
				filter.describe(sb);
			});
		} else {
			sb.append("[filter\n").append(" match=*.*.com/path/*/*.html\n").append(" black=[\n  \n ]\n")
					.append(" white=[\n  \n ]\n").append(" disable=[\n  \n ]\n").append("]\n");
		}
		configArea.setText(sb.toString());
	}

	@Override
	public final SetCodec getCodec() {
		return new ExportSource(profile.key);
	}

	@Override
	public final MetaSettings getMetaSettings() {
		return new MetaSettings(folderName, "mirror");
	}

	// ----------------------
	// helper
	// ----------------------

	@Override
	public final void updateEnabledState() {
		// The inherited controls are updated first. The mirror controls then follow the locked
		// flag, which onShow sets to true.
		super.updateEnabledState();
		// fields are locked while the mirror runs
		final boolean enabled = !((MirrorConfig) currentEntry).locked;
		setComponentEnabled(matchCheck, enabled);
		// A field is enabled only when the entry is unlocked and its checkbox is selected. For
		// example, with locked false and blackCheck cleared, blackField is disabled but blackCheck
		// stays usable.
		setComponentEnabled(matchField, enabled && matchCheck.isSelected());
		setComponentEnabled(blackCheck, enabled);
		setComponentEnabled(blackField, enabled && blackCheck.isSelected());
		setComponentEnabled(whiteCheck, enabled);
		setComponentEnabled(whiteField, enabled && whiteCheck.isSelected());
		setComponentEnabled(whiteLabel, enabled && whiteCheck.isSelected());
		setComponentEnabled(disableCheck, enabled);
		setComponentEnabled(disableField, enabled && disableCheck.isSelected());
		setComponentEnabled(disableLabel, enabled && disableCheck.isSelected());
		setComponentEnabled(modeCheck, enabled);
		setComponentEnabled(modeCombo, enabled && modeCheck.isSelected());
		setComponentEnabled(headerField, enabled && modeCheck.isSelected());
		setComponentEnabled(configArea, enabled);
	}

	@Override
	public final SurfSettings createSettings () {
		// A new entry takes its profile name from the current output selection, the same value
		// that ModeSelectionListener copies when the selection changes later.
		final MirrorConfig entry = new MirrorConfig();
		entry.profileName = ((Profile) config.output.getSelectedItem()).toString();
		return entry;
	}
}
