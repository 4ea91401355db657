/*
 * Edits a profile's mode and two interval settings. Two radio buttons choose manualMode, two combo
 * boxes drawn from MainFrame.INTERVAL_OPTIONS hold DateValue intervals for ttlPrimary and
 * ttlSecondary, and the check box beside each combo stores dirty or locked. loadValues sets the
 * widgets from a profile and saveValues copies them back, while isModified compares those five
 * fields against the host's active profile. updateEnabledStates, run on load and on radio or combo
 * events, ties the interval widgets to the second radio button when FeatureFlags.ttlEnabled is
 * set.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

final class OptionsPanel extends SubPage implements Archivable, ActionListener
{
	private TitledPanel contentPanel;
	private JRadioButton[] radioButtons;
	private TitledPanel fieldsPanel;
	private JLabel fromLabel;
	private JLabel fromUnitLabel;
	private JLabel toLabel;
	private JLabel toUnitLabel;
	private JComboBox fromCombo;
	private JComboBox toCombo;
	private JCheckBox fromCheckBox;
	private JCheckBox toCheckBox;
	private TitledPanel notePanel;
	private JEditorPane noteEditor;
	/**
	 * Owning page; its host is refreshed after every action event.
	 */
	private ProxyInfoPanel owner;

	OptionsPanel(ProxyInfoPanel a_owner)
	{
		super(a_owner);
		this.owner = a_owner;
	}

	/**
	 * Responds to button click events.
	 */
	@Override
	public final void actionPerformed(ActionEvent a_event)
	{
		Object source = a_event.getSource();
		// Only radio and combo events recompute enablement; check box clicks just refresh the
		// host, which every event does.
		if (this.radioButtons[0] == source || this.radioButtons[1] == source
				|| this.fromCombo == source || this.toCombo == source)
		{
			this.updateEnabledStates();
		}
		this.owner.host.refresh();
	}


	/**
	 * Initializes all subcomponents and <code>FormLayout</code> composition tree.
	 */
	@Override
	public final void buildComponents()
	{
		this.radioButtons = ComponentFactory.createRadioButtons(2, this);

		// Counts down from 1 to 0, aligning each radio button's text to the top.
		for (int i = 2; i-- > 0;)
		{
			this.radioButtons[i].setVerticalTextPosition(SwingConstants.TOP);
		}

		this.fromLabel = new JLabel();
		this.toLabel = new JLabel();
		this.fromUnitLabel = new JLabel(AppIcons.get(16));
		this.toUnitLabel = new JLabel(AppIcons.get(35));

		// Both combos start at index 0 of the same option list; loadValues later selects the
		// stored values.
		this.fromCombo = new ComboBox(new ChoiceModel(0, MainFrame.INTERVAL_OPTIONS), 1075);
		this.fromCombo.setMaximumRowCount(15);
		this.fromCombo.addActionListener(this);
		this.fromCombo.setOpaque(false);

		this.toCombo = new ComboBox(new ChoiceModel(0, MainFrame.INTERVAL_OPTIONS), 1073);
		this.toCombo.setMaximumRowCount(15);
		this.toCombo.addActionListener(this);
		this.toCombo.setOpaque(false);

		this.fromCheckBox = ComponentFactory.createCheckBox(this);
		this.toCheckBox = ComponentFactory.createCheckBox(this);

		CellConstraints constraints = new CellConstraints();

		this.noteEditor = ComponentFactory.createEditorPane(false, 0, 0);
		FormLayout notesLayout = new FormLayout("p:g", "p");
		this.notePanel = new TitledPanel(notesLayout);
		this.notePanel.add(this.noteEditor, constraints.xy(1, 1));

		FormLayout valuesLayout = new FormLayout(
				"p, 3dlu, min, 1dlu, p, 3dlu, p", "p, 3dlu, p");
		// Row group {1, 3} keeps the from and to rows at the same height.
		valuesLayout.setRowGroups(new int[][] { { 1, 3 } });
		this.fieldsPanel = new TitledPanel(valuesLayout);
		this.fieldsPanel.add(this.fromLabel, constraints.xy(1, 1));
		this.fieldsPanel.add(this.fromUnitLabel, constraints.xy(3, 1));
		this.fieldsPanel.add(this.fromCombo, constraints.xy(5, 1));
		this.fieldsPanel.add(this.fromCheckBox, constraints.xy(7, 1));

		this.fieldsPanel.add(this.toLabel, constraints.xy(1, 3));
		this.fieldsPanel.add(this.toUnitLabel, constraints.xy(3, 3));
		this.fieldsPanel.add(this.toCombo, constraints.xy(5, 3));
		this.fieldsPanel.add(this.toCheckBox, constraints.xy(7, 3));

		FormLayout radiosLayout = new FormLayout("p", "p, 3dlu, p");
		JPanel radioPanel = new JPanel(radiosLayout);
		radioPanel.setOpaque(false);

		radioPanel.add(this.radioButtons[0], constraints.xy(1, 1));
		radioPanel.add(this.radioButtons[1], constraints.xy(1, 3));

		// The 10dlu first column indents the interval fields beneath the radio buttons, which span
		// both columns.
		FormLayout contentLayout = new FormLayout("10dlu, p:g", "p, 10dlu, p");
		this.contentPanel = new TitledPanel(contentLayout);
		this.contentPanel.add(radioPanel, constraints.xyw(1, 1, 2));
		this.contentPanel.add(this.fieldsPanel, constraints.xy(2, 3));

		FormLayout layout = new FormLayout("p:g", "p, p");
		this.component.setLayout(layout);
		this.component.add(this.description, constraints.xy(1, 1));
		this.component.add(this.contentPanel, constraints.xy(1, 2));
		// With advancedLayout the note panel is added as a fourth row after a 15dlu gap and all
		// interval widgets start disabled; loadValues, which runs after this method, recomputes
		// them through updateEnabledStates when ttlEnabled is set.
		if (FeatureFlags.advancedLayout)
		{
			layout.appendRow(RowSpec.decode("15dlu"));
			layout.appendRow(RowSpec.decode("p"));
			layout.appendRow(RowSpec.decode("3dlu"));
			this.component.add(this.notePanel, constraints.xy(1, 4));

			ComponentFactory.setComponentEnabled(this.fieldsPanel, false);
			ComponentFactory.setComponentEnabled(this.fromLabel, false);
			ComponentFactory.setComponentEnabled(this.fromUnitLabel, false);
			ComponentFactory.setComponentEnabled(this.fromCombo, false);
			ComponentFactory.setComponentEnabled(this.fromCheckBox, false);
			ComponentFactory.setComponentEnabled(this.toLabel, false);
			ComponentFactory.setComponentEnabled(this.toUnitLabel, false);
			ComponentFactory.setComponentEnabled(this.toCombo, false);
			ComponentFactory.setComponentEnabled(this.toCheckBox, false);
		}
	}


	/**
	 * Enables or disables the fields and check boxes depending on the second
	 * radio button and the selected combo box values.
	 */
	private void updateEnabledStates()
	{
		// Without ttlEnabled nothing changes here, so widgets keep the states buildComponents gave
		// them.
		if (FeatureFlags.ttlEnabled)
		{
			boolean enabled = this.radioButtons[1].isSelected();
			long val;

			ComponentFactory.setComponentEnabled(this.fromLabel, enabled);
			ComponentFactory.setComponentEnabled(this.fromCombo, enabled);
			ComponentFactory.setComponentEnabled(this.toLabel, enabled);
			ComponentFactory.setComponentEnabled(this.toCombo, enabled);
			ComponentFactory.setComponentEnabled(this.fromUnitLabel, enabled);
			ComponentFactory.setComponentEnabled(this.toUnitLabel, enabled);
			ComponentFactory.setComponentEnabled(this.fieldsPanel, enabled);
			val = ((DateValue)this.fromCombo.getSelectedItem()).value;
			// Each check box is enabled only when the second radio is selected and its own combo's
			// value is neither 0 nor 290304000000, so a combo change must recompute it.
			ComponentFactory.setComponentEnabled(this.fromCheckBox, enabled && val != 0 && val != 290304000000l);
			val = ((DateValue)this.toCombo.getSelectedItem()).value;
			ComponentFactory.setComponentEnabled(this.toCheckBox, enabled && val != 0 && val != 290304000000l);
		}
	}


	/**
	 * Updates the profile fields.
	 */
	@Override
	protected final void saveValues(Profile a_profile)
	{
		// manualMode is true exactly when the second radio is selected; the combos store their
		// DateValue's value, not the index.
		a_profile.manualMode = this.radioButtons[1].isSelected();
		a_profile.ttlPrimary = ((DateValue)this.fromCombo.getSelectedItem()).value;
		a_profile.ttlSecondary = ((DateValue)this.toCombo.getSelectedItem()).value;
		a_profile.dirty = this.fromCheckBox.isSelected();
		a_profile.locked = this.toCheckBox.isSelected();
	}


	/**
	 * Updates the UI.
	 */
	@Override
	protected final void loadValues(Profile a_profile)
	{
		this.radioButtons[a_profile.manualMode ? 1 : 0].setSelected(true);
		// The combo index is looked up by the stored value through a DateValue with that value.
		this.fromCombo.setSelectedIndex(((ChoiceModel)this.fromCombo.getModel()).indexOf(new DateValue(
				a_profile.ttlPrimary, 0)));
		this.toCombo.setSelectedIndex(((ChoiceModel)this.toCombo.getModel()).indexOf(new DateValue(
				a_profile.ttlSecondary, 0)));
		this.fromCheckBox.setSelected(a_profile.dirty);
		this.toCheckBox.setSelected(a_profile.locked);
		// Enablement is recomputed after every widget holds its loaded value, since it reads the
		// radio and both combos.
		this.updateEnabledStates();
	}


	@Override
	public final boolean isModified(Profile a_profile)
	{
		Profile active = ((AppHost)this.owner.host).profile;
		
		// Stores into modified and returns true when any of the five saved fields differs from the
		// host's active profile.
		return this.modified = active.manualMode != a_profile.manualMode
				|| active.ttlPrimary != a_profile.ttlPrimary
				|| active.ttlSecondary != a_profile.ttlSecondary
				|| active.dirty != a_profile.dirty
				|| active.locked != a_profile.locked;
	}


	@Override
	public final void registerComponents()
	{
		this.localizer.localize(this.description, 999);
		this.contentPanel.setTitle(1000, 1000);
		this.localizer.localize(this.radioButtons[0], 998, 997);
		this.localizer.localize(this.radioButtons[1], 996, 995);
		this.fieldsPanel.setTitle(994, 994);
		this.localizer.localize(this.fromLabel, 993);
		this.localizer.localize(this.toLabel, 992);
		this.localizer.localize(this.fromCombo, 993, -1);
		this.localizer.localize(this.toCombo, 992, -1);
		this.localizer.localize(this.fromCheckBox, 991);
		this.localizer.localize(this.toCheckBox, 991);
		// The note panel is always built, so it is localized even when advancedLayout leaves it
		// off the page.
		this.notePanel.setTitle(792, 792);
		this.localizer.localize(this.noteEditor, BasePanel.getStatusId());
	}


	@Override
	public final int getTitleKey()
	{
		// Title and description both use key 1000, which is also the content panel's title.
		return 1000;
	}


	@Override
	public final int getDescriptionKey()
	{
		return 1000;
	}


	@Override
	public final String[] getKeys()
	{
		return LocalizedLabels.surfMode;
	}

}
