/*
 * A settings sub-page offering three radio-button choices: a fixed text, a value supplied by
 * FeatureFlags, or a custom value typed into a text field. The index of the selected button is
 * stored in the profile's reloadCount, and the text field's content in its comment. Only the third
 * choice enables the field. Each radio click updates that state and then refreshes the host.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class WebAssistantOptionsPanel extends SubPage implements ActionListener {

	private JRadioButton[] radioButtons;

	private JTextField valueField;

	private JLabel statusLabel;

	private MainOptionsPage owner;

	WebAssistantOptionsPanel(MainOptionsPage owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		updateEnabledState();
		this.owner.host.refresh();
	}

	@Override
	public final void buildComponents() {

		modified = false;
		radioButtons = ComponentFactory.createRadioButtons(3, this);
		valueField = ComponentFactory.createTextField(owner.host.documentListener);
		statusLabel = new JLabel();

		// Rows 2, 4 and 6 hold the three buttons with their values in column 3, and the status
		// label sits in row 7, directly under the text field.
		FormLayout layout = new FormLayout("p, 3dlu, p:g",
		        "p, p, 3dlu, p, 3dlu, p, p");
		panel.setLayout(layout);

		CellConstraints cc = new CellConstraints();

		panel.add(titleLabel, cc.xyw(1, 1, 3));
		panel.add(radioButtons[0], cc.xy(1, 2));
		panel.add(new JLabel("MM3-WebAssistant@"), cc.xy(3, 2)); // NOI18N
		panel.add(radioButtons[1], cc.xy(1, 4));
		panel.add(new JLabel(FeatureFlags.instance.generatedPassword()), cc.xy(3, 4));
		panel.add(radioButtons[2], cc.xy(1, 6));
		panel.add(valueField, cc.xy(3, 6));
		panel.add(statusLabel, cc.xy(3, 7));
	}

	private void updateEnabledState() {
		// Only the third button (index 2) enables the field. When it is enabled the field also
		// takes focus, including when loadValues restores that choice.
		boolean enabled = radioButtons[2].isSelected();
		ComponentFactory.setEnabledState(valueField, enabled);
		if (enabled) {
			valueField.grabFocus();
		}
	}

	@Override
	protected final void saveValues(Profile profile) {
		// reloadCount keeps the button index, and loadValues uses it directly as an array index.
		profile.reloadCount = ComponentFactory.getSelectedIndex(radioButtons);
		profile.comment = ComponentFactory.getText(valueField);
	}

	@Override
	public final String[] getTitles() {
		return LocalizedLabels.ftpScheme;
	}

	@Override
	protected final void loadValues(Profile profile) {

		// A reloadCount outside 0 to 2 throws ArrayIndexOutOfBoundsException. setSelected fires no
		// ActionEvent, so updateEnabledState is called explicitly below.
		radioButtons[profile.reloadCount].setSelected(true);
		valueField.setText(profile.comment);
		updateEnabledState();
	}

	@Override
	public final boolean isModified(Profile editProfile) {

		Profile savedProf = ((AppHost) owner.host).savedProfile;

		// A change in the selected index or in the custom text marks the page modified, even if
		// the text field is disabled.
		this.modified =
		        savedProf.reloadCount != editProfile.reloadCount
		                || ChangeDetector
		                        .differs(savedProf.comment, editProfile.comment);

		return this.modified;
	}

	@Override
	public final void registerComponents() {

		labels.bind(titleLabel, 805);
		labels.bind(radioButtons[0], 804);
		labels.bind(radioButtons[1], 803);
		labels.bind(radioButtons[2], 802);
		// The text field and status label share message 801, which ties the label's text to the
		// custom-value choice.
		labels.bind(valueField, -1, 802, 801);
		labels.bind(statusLabel, 801);
	}

	@Override
	public final int getHelpId() {
		return 807;
	}

	@Override
	public final String toString() {
		return Messages.get(808);
	}

	@Override
	public final int getTitleId() {
		return 806;
	}
}
