/*
 * A settings sub-page laid out as three titled groups under a title label: one checkbox, an
 * enabling checkbox with a combo box and text field beside it, and two more checkboxes. Most
 * controls report straight to the host's shared action or document listener. Only enableCheckBox
 * reports to this panel, which updates which controls are enabled and then refreshes the host.
 * loadValues and saveValues move six values between the controls and Profile fields, and
 * isModified compares those fields with the host's saved profile.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

final class GeneralOptionsPanel extends SubPage implements ActionListener {

	private TitledPanel firstRowPanel;

	private TitledPanel secondRowPanel;

	private TitledPanel thirdRowPanel;

	private JCheckBox flagCheckBox;

	private JCheckBox enableCheckBox;

	private JComboBox choiceBox;

	private JTextField textValueField;

	private JCheckBox optionCheckBox;

	private JCheckBox detailCheckBox;

	private final ChoiceOption[] choices;

	private MainOptionsPage owner;

	/**
	 * Creates a new GeneralOptionsPanel instance.
	 * @param owner the owner to set.
	 */
	GeneralOptionsPanel(MainOptionsPage owner) {

		super(owner);
		this.owner = owner;

		// Indices 0 and 1 match the combo box's selected index, which is what sortMode stores.
		// setSelectedIndex in loadValues throws IllegalArgumentException for a sortMode other than
		// -1, 0 or 1.
		choices =
		        new ChoiceOption[] {
		                new IndexedChoiceOption(0, 820),
		                new IndexedChoiceOption(1, 819),};
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		updateEnabledState();
		this.owner.host.refresh();
	}

	@Override
	public final void buildComponents() {

		// These controls notify the host's listener directly, so their changes refresh the host
		// without going through updateEnabledState.
		flagCheckBox = ComponentFactory.createCheckBox(this.owner.host.actionListener);
		enableCheckBox = ComponentFactory.createCheckBox(this);
		choiceBox = new JComboBox(new ChoiceModel(0, choices));
		choiceBox.addActionListener(this.owner.host.actionListener);
		choiceBox.setOpaque(false);
		textValueField = ComponentFactory.createTextField(this.owner.host.documentListener);
		optionCheckBox = ComponentFactory.createCheckBox(this.owner.host.actionListener);
		detailCheckBox = ComponentFactory.createCheckBox(this.owner.host.actionListener);

		CellConstraints cc = new CellConstraints();

		FormLayout layout = new FormLayout("p:g", "p");
		firstRowPanel = new TitledPanel(layout);
		firstRowPanel.add(flagCheckBox, cc.xy(1, 1));

		layout = new FormLayout("p, 3dlu, p, 3dlu, p:g", "p");
		secondRowPanel = new TitledPanel(layout);
		secondRowPanel.add(enableCheckBox, cc.xy(1, 1));
		secondRowPanel.add(choiceBox, cc.xy(3, 1));
		secondRowPanel.add(textValueField, cc.xy(5, 1));

		layout = new FormLayout("p:g", "p, 3dlu, p");
		thirdRowPanel = new TitledPanel(layout);
		thirdRowPanel.add(optionCheckBox, cc.xy(1, 1));
		thirdRowPanel.add(detailCheckBox, cc.xy(1, 3));

		// The outer grid puts the title in row 1 and the groups in rows 2, 4 and 6, with 10dlu
		// gaps in rows 3 and 5.
		layout = new FormLayout("p:g", "p, p, 10dlu, p, 10dlu, p");
		panel.setLayout(layout);
		panel.add(titleLabel, cc.xy(1, 1));
		panel.add(firstRowPanel, cc.xy(1, 2));
		panel.add(secondRowPanel, cc.xy(1, 4));
		panel.add(thirdRowPanel, cc.xy(1, 6));
	}

	/**
	 * The combo box and text field are enabled only while enableCheckBox is checked. For example,
	 * unchecking it disables both, but their values are still saved.
	 */
	private void updateEnabledState() {

		boolean ftpNameSelected = enableCheckBox.isSelected();
		ComponentFactory.setEnabledState(choiceBox, ftpNameSelected);
		ComponentFactory.setEnabledState(textValueField, ftpNameSelected);
	}

	@Override
	protected final void saveValues(Profile profile) {

		profile.ftpSecure = flagCheckBox.isSelected();
		profile.sortMode = choiceBox.getSelectedIndex();
		profile.appName = ComponentFactory.getText(textValueField);
		// validateName is called only after appName and nameValid are assigned from the controls.
		profile.nameValid = enableCheckBox.isSelected();
		profile.validateName();

		profile.autoSave = optionCheckBox.isSelected();
		profile.autoRefresh = detailCheckBox.isSelected();
	}

	@Override
	public final String[] getTitles() {
		return LocalizedLabels.httpScheme;
	}

	@Override
	protected final void loadValues(Profile profile) {

		flagCheckBox.setSelected(profile.ftpSecure);
		enableCheckBox.setSelected(profile.nameValid);

		choiceBox.setSelectedIndex(profile.sortMode);
		// trim() requires appName to be non-null, otherwise loading throws a NullPointerException.
		textValueField.setText(profile.appName.trim());

		optionCheckBox.setSelected(profile.autoSave);
		detailCheckBox.setSelected(profile.autoRefresh);

		// setSelected on a checkbox fires no ActionEvent, so the enabled state must be recomputed
		// here to match the loaded values.
		updateEnabledState();
	}

	@Override
	public final boolean isModified(Profile editProfile) {

		Profile savedProf = ((AppHost) this.owner.host).savedProfile;

		// appName is compared through ChangeDetector, and the other five fields by value. Any
		// single difference marks the page modified.
		this.modified =
		        savedProf.ftpSecure != editProfile.ftpSecure
		                || savedProf.nameValid != editProfile.nameValid
		                || savedProf.sortMode != editProfile.sortMode
		                || ChangeDetector.differs(savedProf.appName, editProfile.appName)
		                || savedProf.autoRefresh != editProfile.autoRefresh
		                || savedProf.autoSave != editProfile.autoSave;

		return this.modified;
	}

	@Override
	public final void registerComponents() {

		// The title text is message 826 filled in with a URL that the store resolves for the proxy
		// configuration label.
		labels.bind(titleLabel, Messages.get(826,
		        store.resolveUrl(LocalizedLabels.browserProxyConfiguration, null)),
		        null);

		firstRowPanel.setTitle(825, 824);

		labels.bind(flagCheckBox, 823);

		secondRowPanel.setTitle(822, 821);
		labels.bind(enableCheckBox, -1, 818);
		labels.bind(textValueField, 817);

		thirdRowPanel.setTitle(816, 815);
		labels.bind(optionCheckBox, 814);
		labels.bind(detailCheckBox, 813);
	}

	@Override
	public final int getHelpId() {
		return 827;
	}

	@Override
	public final String toString() {
		return Messages.get(829);
	}

	@Override
	public final int getTitleId() {
		return 828;
	}
}
