/*
 * Provides the setup panel for an update job that edits an UpdateOptions entry held as
 * currentEntry. createFirstTab builds the form and attaches validators and listeners. loadFields
 * and saveFields copy values between the controls and the entry, and showPathPreview fills the
 * base path labels from the selected output profile. updateFieldStates enables the archive,
 * interval, auth and header controls only while deleteOld is false. onShow resolves the archive
 * directory and may ask about a non-empty target or a missing interval. It then schedules
 * UpdateStarter on the event thread.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

public final class UpdatePanel extends SetupFrame {

	private JLabel emptyLabel;

	private JLabel hintLabel;

	JCheckBox enabledBox;

	JLabel pathLabel;

	JLabel pathDisplayLabel;

	JTextField targetField;

	private JLabel intervalLabel;

	private JCheckBox weeklyBox;

	private JCheckBox dailyBox;

	private JTextField weeklyField;

	private JTextField dailyField;

	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.GERMAN);

	/**
	 * Validates targetField. updateHelp reads its error and value to show either the problem or
	 * the resolved archive path.
	 */
	private InputValidator directoryValidator;

	/**
	 * Parse the day and week retention fields. saveFields prefers their parsed dateSpec value over
	 * the raw text.
	 */
	DateInputHandler dailyValidator;

	DateInputHandler weeklyValidator;

	public UpdatePanel(Arguments arguments) {
		super(FeatureFlags.mm3 ? "MM3-Update" : "Update", "config/update/", ".update", LocalizedLabels.updateEntry, null, arguments);
	}

	public final void initComponents() {
		startButton = createButton(181);
		super.initComponents();
	}

	public final void addExtraTabs() {
	}

	/**
	 * initFields runs first because the inherited controls placed below, such as urlArea, setCombo
	 * and the auth and header fields, are used here.
	 */
	public final Component createFirstTab() {
		this.initFields();

		JTextPane topPanel = this.createInfoPane();
		topPanel.setText(Messages.get(290));

		emptyLabel = new JLabel(Messages.get(263));
		emptyLabel.addMouseListener(mouseListener);

		pathLabel = new JLabel();
		pathLabel.addMouseListener(mouseListener);

		enabledBox = new JCheckBox();
		enabledBox.addMouseListener(mouseListener);
		enabledBox.addFocusListener(focusListener);
		enabledBox.setOpaque(false);
		enabledBox.addActionListener(new UpdateEnabledListener(this));

		pathDisplayLabel = new JLabel();

		targetField = ComponentFactory.createTextField((Document) null, "", 0);
		targetField.addMouseListener(mouseListener);
		targetField.addFocusListener(focusListener);

		// The validator is attached to the document and so runs on each edit. It needs pathLabel
		// and pathDisplayLabel, which showPathPreview fills later.
		directoryValidator = new UpdateDirectoryValidator(this, targetField);
		targetField.getDocument().addDocumentListener(directoryValidator);

		hintLabel = new JLabel(Messages.get(261));
		hintLabel.addMouseListener(new MouseHelpListener(this, this.targetField, this.enabledBox));

		this.pathDisplayLabel.addMouseListener(new MouseHelpListener(this, this.targetField, this.enabledBox));

		this.setCombo.addActionListener(new UpdateSelectionListener(this));

		this.dailyBox = new JCheckBox(Messages.get(277));
		this.dailyBox.setOpaque(false);
		this.dailyBox.addMouseListener(mouseListener);

		this.dailyField = ComponentFactory.createTextField(new DateCharFilter(), "", 15);
		this.dailyField.addMouseListener(mouseListener);
		this.dailyField.addFocusListener(focusListener);

		// Attaching the validator before setting "1d" means the default text is parsed at once.
		// The weekly field below is handled in the same order.
		this.dailyValidator = new DateInputHandler(this, this.dailyField, 2, 274);
		this.dailyField.getDocument().addDocumentListener(this.dailyValidator);

		UpdateRefreshListener refreshListener = new UpdateRefreshListener(this);
		this.dailyBox.addActionListener(refreshListener);
		this.dailyField.setText("1d");

		this.intervalLabel = new JLabel(Messages.get(278));
		this.intervalLabel.addMouseListener(mouseListener);
		this.intervalLabel.addMouseListener(new MouseHelpListener(this, this.dailyField, this.dailyBox));

		this.weeklyBox = new JCheckBox(Messages.get(276));
		this.weeklyBox.setOpaque(false);
		this.weeklyBox.addMouseListener(mouseListener);

		this.weeklyField = ComponentFactory.createTextField(new DateCharFilter(), "", 15);
		this.weeklyField.addMouseListener(mouseListener);
		this.weeklyField.addFocusListener(focusListener);

		this.weeklyValidator = new DateInputHandler(this, this.weeklyField, 3, 273);
		this.weeklyField.getDocument().addDocumentListener(this.weeklyValidator);

		this.weeklyBox.addActionListener(refreshListener);
		this.weeklyField.setText("1w");

		// Called only after every control it touches exists; before that, the setComponentEnabled
		// calls would be passed null fields.
		this.updateFieldStates(true);

		JScrollPane scrollPane = new JScrollPane(urlArea);
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.setOpaque(false);

		this.infoPane.setText(Messages.get(290));

		CellConstraints cc = new CellConstraints();
		FormLayout helpLayout = new FormLayout("p:g", "p");
		TitledPanel helpPanel = new TitledPanel(helpLayout, "0px, p:g, 0px", "min, 0px, p:g");
		helpPanel.add(this.infoPane, cc.xy(1, 1));
		helpPanel.setTitle(219, -1);

		// Rows alternate content and spacing. Content sits on rows 1, 2, 4, 6 and so on up to 16,
		// and the help panel takes row 18 across columns 2 to 9.
		FormLayout layout = new FormLayout("3dlu, r:p, 2dlu, l:p, 2dlu, p, p:g, p, 3dlu", "p, f:p:g, 3dlu,m:n,3dlu,m:n,3dlu,m:n,3dlu,m:n,3dlu,m:n,3dlu,m:n,3dlu,m:n,8dlu,m:n,8dlu");
		JPanel rootPanel = new JPanel(layout);
		rootPanel.setOpaque(false);
		rootPanel.add(topPanel, cc.xyw(2, 1, 8));
		rootPanel.add(this.urlLabel, cc.xy(2, 2, "r,t"));
		rootPanel.add(scrollPane, cc.xyw(4, 2, 5));
		rootPanel.add(this.helpLabel, cc.xy(2, 4));
		rootPanel.add(this.browseButton, cc.xyw(3, 4, 2, "c,f"));
		rootPanel.add(this.setCombo, cc.xyw(6, 4, 3));
		rootPanel.add(this.emptyLabel, cc.xy(2, 6));
		rootPanel.add(this.pathLabel, cc.xyw(6, 6, 4));
		rootPanel.add(this.hintLabel, cc.xy(2, 8));
		rootPanel.add(this.enabledBox, cc.xy(4, 8));
		rootPanel.add(this.pathDisplayLabel, cc.xy(6, 8));
		rootPanel.add(this.targetField, cc.xyw(7, 8, 2));

		FormLayout flagBoxLayout = new FormLayout("p, p:g, 10dlu, p, p:g", "p");
		JPanel flagBoxPanel = new JPanel(flagBoxLayout);
		flagBoxPanel.setOpaque(false);
		flagBoxPanel.add(this.dailyBox, cc.xy(1, 1));
		flagBoxPanel.add(this.dailyField, cc.xy(2, 1));
		flagBoxPanel.add(this.weeklyBox, cc.xy(4, 1));
		flagBoxPanel.add(this.weeklyField, cc.xy(5, 1));

		rootPanel.add(this.intervalLabel, cc.xy(2, 10));
		rootPanel.add(flagBoxPanel, cc.xyw(4, 10, 5));

		FormLayout timeLayout = new FormLayout("p, 5dlu, p:g, 10dlu, p, 10dlu, p:g, 5dlu, p", "p");
		JPanel timePanel = new JPanel(timeLayout);
		timePanel.setOpaque(false);
		timePanel.add(this.authCheckBox, cc.xy(1, 1));
		timePanel.add(this.hostField, cc.xy(3, 1));
		timePanel.add(this.hostLabel, cc.xy(5, 1));
		timePanel.add(this.fallbackField, cc.xy(7, 1));
		timePanel.add(this.fallbackLabel, cc.xy(9, 1));

		rootPanel.add(this.authLabel, cc.xy(2, 12));
		rootPanel.add(timePanel, cc.xyw(4, 12, 5));
		rootPanel.add(this.headerLabel, cc.xy(2, 14));
		rootPanel.add(this.headerField, cc.xyw(6, 14, 3));

		FormLayout checkLayout = new FormLayout("p, 10dlu, p", "p");
		JPanel checkPanel = new JPanel(checkLayout);
		checkPanel.setOpaque(false);
		checkPanel.add(this.bypassCheckBox, cc.xy(1, 1));
		checkPanel.add(this.cacheCheckBox, cc.xy(3, 1));

		rootPanel.add(this.bypassLabel, cc.xy(2, 16));
		rootPanel.add(checkPanel, cc.xyw(4, 16, 5));

		rootPanel.add(helpPanel, cc.xyw(2, 18, 8));

		rootPanel.setName(LocalizedLabels.generalSection[config.languageIndex]);
		return rootPanel;
	}

	/**
	 * Maps the component under focus or mouse to its help text. Components with no case pass null
	 * to setInfoText.
	 */
	public final void updateHelp(Component component) {
		String text = null;
		if (this.helpLabel == component || this.browseButton == component || this.setCombo == component) {
			text = Messages.get(280);
		} else if (this.intervalLabel == component) {
			text = Messages.get(275);
		} else if (this.dailyField == component) {
			text = this.dailyValidator.buildLabelText();
		} else if (this.weeklyField == component) {
			text = this.weeklyValidator.buildLabelText();
		} else if (this.dailyBox == component) {
			text = describeSelectedOption(272);
		} else if (this.weeklyBox == component) {
			text = describeSelectedOption(271);
		} else if (this.emptyLabel == component || this.pathLabel == component) {
			text = Messages.get(262);
		} else if (this.enabledBox == component) {
			text = Messages.get(259);
		} else if (this.hintLabel == component || this.pathDisplayLabel == component || this.targetField == component) {
			// Shows the validator's error when there is one, otherwise the resolved archive path
			// it accepted.
			String error = this.directoryValidator.error != null ? this.directoryValidator.error : this.directoryValidator.value;
			text = Messages.get(260, error);
		}

		super.setInfoText(component, text);
	}

	/**
	 * Key 272 reads the profile's ttlPrimary and any other key reads ttlSecondary. The method
	 * looks for an entry in MainFrame.INTERVAL_OPTIONS with exactly that value.
	 */
	private static String describeSelectedOption(int baseKey) {
		Profile profile = (Profile) config.output.getSelectedItem();
		long interval = baseKey == 272 ? profile.ttlPrimary : profile.ttlSecondary;

		DateValue[] intervalOptions = MainFrame.INTERVAL_OPTIONS;
		// Checks indexes 14 down to 0 and skips null entries. Only the first 15 options are ever
		// compared.
		for (int i = 15; i-- > 0;) {
			DateValue entry = MainFrame.INTERVAL_OPTIONS[i];
			if (entry != null && entry.value == interval) {
				return Messages.get(baseKey, entry);
			}
		}

		// An interval that equals no listed option gives an empty help text.
		return "";
	}

	public final Component createOptionsTab() {
		return this.createCookieTab(204);
	}

	/**
	 * Writes every control back into the current UpdateOptions before the superclass saves its own
	 * fields.
	 */
	public final void saveFields() {
		((UpdateOptions) this.currentEntry).hasCacheDate = this.dailyBox.isSelected();
		// A non-empty parsed value from the validator wins; otherwise the raw field text is stored
		// as typed.
		String text = this.dailyValidator.dateSpec.getValue();
		((UpdateOptions) this.currentEntry).dayRetention = text.length() > 0 ? text : this.dailyField.getText();
		((UpdateOptions) this.currentEntry).hasUpdateDate = this.weeklyBox.isSelected();
		text = this.weeklyValidator.dateSpec.getValue();
		((UpdateOptions) this.currentEntry).weekRetention = text.length() > 0 ? text : this.weeklyField.getText();
		((UpdateOptions) this.currentEntry).cacheArchive = new File(this.pathLabel.getText().trim());
		((UpdateOptions) this.currentEntry).archiveSuffix = this.targetField.getText();

		super.saveFields();
	}

	/**
	 * Fills the controls from the current UpdateOptions. updateFieldStates runs before
	 * super.loadFields, and showPathPreview runs last.
	 */
	public final void loadFields() {
		this.dailyBox.setSelected(((UpdateOptions) this.currentEntry).hasCacheDate);
		this.dailyField.setText(((UpdateOptions) this.currentEntry).dayRetention);
		this.weeklyBox.setSelected(((UpdateOptions) this.currentEntry).hasUpdateDate);
		this.weeklyField.setText(((UpdateOptions) this.currentEntry).weekRetention);
		// Inverted on load to match UpdateEnabledListener, where a checked box means old data is
		// kept.
		this.enabledBox.setSelected(!((UpdateOptions) this.currentEntry).deleteOld);

		this.updateFieldStates(true);
		super.loadFields();
		// Also puts archiveSuffix into targetField, which loadFields itself never sets.
		this.showPathPreview(config.host2);
	}

	/**
	 * Requires the profile to have at least one directory. The canonical path is used when it can
	 * be resolved; otherwise the file's own string form is used.
	 */
	final void showPathPreview(Profile profile) {
		File firstDir = profile.directories[0];

		String dirPath;
		try {
			dirPath = firstDir.getCanonicalPath();
		} catch (IOException e) {
			dirPath = firstDir.toString();
		}

		int pathLength = dirPath.length();
		StringBuilder sb = new StringBuilder(pathLength + 2).append(' ').append(dirPath);

		char lastChar;
		// Adds a separator unless the path already ends in '/', '\\' or the platform separator, so
		// "/data" and "/data/" both end up as " /data/".
		if ((lastChar = dirPath.charAt(pathLength - 1)) != '/' && lastChar != '\\' && lastChar != File.separatorChar)
			sb.append(File.separatorChar);

		String display = sb.toString();
		this.pathLabel.setText(display);
		// pathLabel keeps the trailing separator, and pathDisplayLabel drops its last character.
		// For " /data/" that gives " /data", which sits in front of the suffix field as a prefix.
		this.pathDisplayLabel.setText(display.substring(0, display.length() - 1));
		this.targetField.setText(((UpdateOptions) this.currentEntry).archiveSuffix);
	}

	/**
	 * Runs after the superclass. It resets updateArchive, and when old data is kept it resolves
	 * the target and may prompt the user. Any cancel returns before UpdateStarter is scheduled.
	 */
	public final void onShow() {
		super.onShow();

		boolean overwrite = false;

		((UpdateOptions) this.currentEntry).updateArchive = null;

		if (!((UpdateOptions) this.currentEntry).deleteOld) {
			String targetDir = this.pathDisplayLabel.getText().trim() + setPassword(((UpdateOptions) this.currentEntry).archiveSuffix);
			((UpdateOptions) this.currentEntry).updateArchive = new File(targetDir);

			// If canonicalization fails, the plain combined path is kept.
			try {
				((UpdateOptions) this.currentEntry).updateArchive = ((UpdateOptions) this.currentEntry).updateArchive.getCanonicalFile();
			} catch (Exception e) {
				;
			}

			// Prompts only for an existing directory that lists at least one entry. A missing or
			// empty target continues without asking.
			if (((UpdateOptions) this.currentEntry).updateArchive.isDirectory()) {
				String[] contents = ((UpdateOptions) this.currentEntry).updateArchive.list();
				if (contents != null && contents.length > 0) {
					String[] options = new String[] { Messages.get(252), Messages.get(251), Messages.get(1009) };
					int response = JOptionPane.showOptionDialog(this, Messages.get(253), Messages.get(254), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);

					// Response 0 continues without overwrite and 1 sets overwrite. Any other
					// answer, including the default choice 2 or closing the dialog (-1), aborts.
					if (response != 0) {
						if (response != 1)
							return;
						overwrite = true;
					}
				}
			}

			Profile profile = (Profile) config.output.getSelectedItem();

			// Asks for an interval only when no cache date is set and ttlPrimary still holds this
			// exact value. The choice is written back to the selected profile.
			if (!((UpdateOptions) this.currentEntry).hasCacheDate && profile.ttlPrimary == 290304000000L) {
				String message = Messages.get(178);
				String title = Messages.get(179);

				// Defaults to option 14. Cancelling returns null and stops the start.
				DateValue selected = (DateValue) JOptionPane.showInputDialog(this, message, title, JOptionPane.QUESTION_MESSAGE, null, MainFrame.INTERVAL_OPTIONS, MainFrame.INTERVAL_OPTIONS[14]);

				if (selected == null)
					return;

				profile.ttlPrimary = selected.value;
			}
		}

		// Deferred with invokeLater, so the start runs after this event finishes, carrying the
		// overwrite choice from the dialog.
		SwingUtilities.invokeLater(new UpdateStarter(this, overwrite));
	}

	/**
	 * Replaces each "[pattern]" in value with the current date formatted by SimpleDateFormat in
	 * English. Text outside brackets is kept as it is, and null gives "". For "backup-[yyyy]", the
	 * pattern "yyyy" spans indexes 8 to 11 and the result is "backup-" plus the current year.
	 */
	static String setPassword(String value) {
		if (value == null)
			return "";

		String result = "";
		int start = 0;
		int innerStart = 0;
		int bracketStart;
		int bracketEnd;

		// Stops when no '[' remains or a '[' has no later ']'; the rest is then copied unchanged.
		while ((bracketStart = value.indexOf('[', innerStart)) != -1 && (bracketEnd = value.indexOf(']', bracketStart)) != -1) {
			String dateFormatStr = value.substring(bracketStart + 1, bracketEnd);

			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr, Locale.ENGLISH);
				String dateStr = dateFormat.format(new Date());
				// start marks the end of the last replaced bracket, so literal text between
				// brackets is carried over.
				result = result + value.substring(start, bracketStart) + dateStr;
				start = innerStart = bracketEnd + 1;
			} catch (Exception exn) {
				// A pattern SimpleDateFormat rejects leaves start where it was, so that bracket
				// stays literal. The search resumes one character after the '['.
				innerStart = bracketStart + 1;
			}
		}

		// Appends the rest after the last successful replacement, or the whole string if none
		// succeeded.
		result = result + value.substring(start);
		return result;
	}

	public final void updateEnabledState() {
		super.updateEnabledState();

		// A locked entry disables the enabled box and every dependent field.
		boolean enabled = !((UpdateOptions) this.currentEntry).locked;
		this.setComponentEnabled(this.enabledBox, enabled);

		this.updateFieldStates(enabled);
	}

	final void updateFieldStates(boolean enabled) {
		// Dependent fields need both the caller's permission and deleteOld being false.
		enabled = enabled && !((UpdateOptions) this.currentEntry).deleteOld;

		this.setComponentEnabled(this.pathDisplayLabel, enabled);
		this.setComponentEnabled(this.targetField, enabled);
		this.setComponentEnabled(this.intervalLabel, enabled);
		this.setComponentEnabled(this.dailyBox, enabled);
		// Each text field also follows its check box, so an unticked box leaves its field disabled
		// even when the rest is enabled.
		this.setComponentEnabled(this.dailyField, enabled && this.dailyBox.isSelected());
		this.setComponentEnabled(this.weeklyBox, enabled);
		this.setComponentEnabled(this.weeklyField, enabled && this.weeklyBox.isSelected());
		this.setComponentEnabled(this.authLabel, enabled);
		this.setComponentEnabled(this.authCheckBox, enabled);
		this.updateAuthFields(enabled);
		this.setComponentEnabled(this.headerLabel, enabled);
		this.setComponentEnabled(this.headerField, enabled);
	}

	public final SetCodec getCodec() {
		return new FilterCodec(this.profile.key);
	}

	public final MetaSettings getMetaSettings() {
		return new MetaSettings(this.folderName, "update");
	}

	/**
	 * New entries start from the currently selected output profile's first directory and name.
	 */
	public final SurfSettings createSettings() {
		UpdateOptions options = new UpdateOptions();
		Profile selected = (Profile) config.output.getSelectedItem();
		options.cacheArchive = selected.directories[0];
		options.profileName = selected.toString();
		return options;
	}

}
