/*
 * A settings sub-page with one checkbox that mirrors the profile's syncEnabled flag: loadValues
 * copies the flag into the checkbox, saveValues copies it back, and isModified compares the edited
 * profile with the host's saved profile. Clicking the checkbox calls the host's refresh. When
 * isHidden() returns false, buildComponents adds rows holding a titled panel with an editor pane
 * and disables the checkbox.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;

final class CommentOptionsPanel extends SubPage implements ActionListener {

	private JCheckBox enableCheckBox;

	private TitledPanel innerPanel;

	private JEditorPane editorPane;

	private MainOptionsPage owner;

	CommentOptionsPanel(MainOptionsPage owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.host.refresh();
	}

	@Override
	public final void buildComponents() {

		enableCheckBox = ComponentFactory.createCheckBox(this);

		CellConstraints cc = new CellConstraints();

		editorPane = ComponentFactory.createEditorPane(false, 0, 0);

		FormLayout layout = new FormLayout("p:g", "p");
		innerPanel = new TitledPanel(layout);
		innerPanel.add(editorPane, cc.xy(1, 1));

		// The base grid has three columns and ten rows. Rows 11 to 13 are appended only in the
		// branch below, so the inner panel at row 12 follows a 15dlu gap and is followed by a 3dlu
		// row.
		layout = new FormLayout("10dlu, 10dlu, p:g",
		        "p, p, 10dlu, p, 5dlu, p, 10dlu, p, 3dlu, p");
		panel.setLayout(layout);
		panel.add(titleLabel, cc.xyw(1, 1, 3));
		panel.add(enableCheckBox, cc.xyw(1, 2, 3));

		// This branch runs only when FeatureFlags.hidden is false, because isHidden returns that
		// flag directly.
		if (isHidden() == false) {

			layout.appendRow(RowSpec.decode("15dlu"));

			layout.appendRow(RowSpec.decode("p"));
			layout.appendRow(RowSpec.decode("3dlu"));
			panel.add(innerPanel, cc.xyw(1, 12, 3));

			ComponentFactory.setEnabledState(enableCheckBox, false);
		}
	}

	@Override
	protected final void saveValues(Profile profile) {
		profile.syncEnabled = enableCheckBox.isSelected();
	}

	@Override
	public final String[] getTitles() {
		return LocalizedLabels.httpsScheme;
	}

	@Override
	protected final void loadValues(Profile profile) {
		enableCheckBox.setSelected(profile.syncEnabled);
	}

	@Override
	public final boolean isModified(Profile profile) {

		// The cast requires owner.host to be an AppHost, or a ClassCastException is thrown. The
		// result is also stored in the inherited modified field.
		this.modified =
		        ((AppHost) this.owner.host).savedProfile.syncEnabled != profile.syncEnabled;

		return this.modified;
	}

	@Override
	public final boolean isHidden() {
		return FeatureFlags.hidden;
	}

	@Override
	public final void registerComponents() {

		labels.bind(titleLabel, 810);
		labels.bind(enableCheckBox, 809);

		// innerPanel and editorPane are assigned in buildComponents, so this method must run after
		// it or it throws a NullPointerException.
		innerPanel.setTitle(792, 792);

		labels.bind(editorPane, BasePanel.getStatusId());
	}

	@Override
	public final int getHelpId() {
		return 811;
	}

	@Override
	public final String toString() {
		return Messages.get(812);
	}

	@Override
	public final int getTitleId() {
		return 811;
	}
}
