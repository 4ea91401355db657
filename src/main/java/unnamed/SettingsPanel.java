/*
 * Registration form page. The fields are prefilled from FeatureFlags.registration. Each call to
 * getPageIndex or getNextPageId resets that registration and writes the current field values back,
 * with the license text chosen by expert mode. The page counts as complete once the change tracker
 * on the email field reports a change. Moving on asks the user to confirm each address that has
 * not been confirmed before.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

final class SettingsPanel extends BasePanel implements AppWindow {

    /**
     * Chooses the license "Professional Evaluation" over "Private" and picks texts 529 and 528
     * instead of 531 and 530.
     */
    private boolean expertMode;
    /**
     * Copied from the controller's embedded flag; isSkipAllowed returns it.
     */
    private boolean evaluationAllowed;
    /**
     * Attached to descriptionField, the email field; its isChanged value drives dirty.
     */
    private ChangeTracker changeTracker = new ChangeTracker();
    /**
     * Last state read from changeTracker, so that buttons are updated only when that state flips.
     */
    private boolean dirty = false;

    private JEditorPane notes;
    private JLabel nameLabel;
    private JTextField nameField;
    private ChoiceModel pathModel;
    private JComboBox pathCombo;
    private JLabel emailLabel;
    private JTextField emailField;
    private JLabel companyLabel;
    private JTextField companyField;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    /**
     * Last email the user confirmed; it starts as null, so the first getNextPageId always asks.
     */
    private String savedValue = null;
    private JLabel noteLabel;

    SettingsPanel(MainWindow2 wizard, boolean expertMode) {
        super(wizard);

        this.evaluationAllowed = wizard.controller.embedded;
        this.expertMode = expertMode;

        notes = new HelpPane();

        PageDocumentListener listener = new PageDocumentListener(this);
        RegistrationInfo registration = FeatureFlags.registration;

        // nameField is filled from and written back to the company value.
        nameField = ComponentFactory.createTextField(null, registration.getCompany(), 20, listener);
        nameLabel = ComponentFactory.createLabel((JComponent)nameField);

        // emailField carries the first name and companyField the last name, each with a PathField
        // as its first argument.
        emailField = ComponentFactory.createTextField(new PathField(), registration.getFirstName(), 20, listener);
        emailLabel = ComponentFactory.createLabel((JComponent)emailField);

        companyField = ComponentFactory.createTextField(new PathField(), registration.getLastName(), 20, listener);
        companyLabel = ComponentFactory.createLabel((JComponent)companyField);

        ChoiceOption[] options = new ChoiceOption[] {
            new IndexedChoiceOption(0, 525),
            new IndexedChoiceOption(1, 526)
        };
        pathModel = new ChoiceModel(registration.salutationCode, options);
        pathCombo = new JComboBox(pathModel);
        pathCombo.setOpaque(false);

        // descriptionField carries the email, with changeTracker passed where the other fields
        // pass null or a PathField.
        descriptionField = ComponentFactory.createTextField(changeTracker, registration.getEmail(), 20, listener);
        descriptionLabel = ComponentFactory.createLabel((JComponent)descriptionField);
        // noteLabel is also created for descriptionField, but refreshText gives it only text 517.
        noteLabel = ComponentFactory.createLabel((JComponent)descriptionField);

        FormLayout layout = new FormLayout("r:p, 3dlu, p, p:g", "p, 10dlu, p, 3dlu, p, 3dlu, p, 3dlu, p, 15dlu, p");
        // Rows 3, 5, 7 and 9 share one height, so the four input rows line up evenly.
        layout.setRowGroups(new int[][] {
            { 3, 5, 7, 9 }
        });
        setLayout(layout);

        CellConstraints constraints = new CellConstraints();
        add(notes, constraints.xyw(1, 1, 4));
        add(nameLabel, constraints.xy(1, 3));
        add(nameField, constraints.xyw(3, 3, 2));
        add(emailLabel, constraints.xy(1, 5));
        // Row 5 is split into the salutation combo in column 3 and the field in column 4; every
        // other field spans both columns.
        add(pathCombo, constraints.xy(3, 5));
        add(emailField, constraints.xy(4, 5));
        add(companyLabel, constraints.xy(1, 7));
        add(companyField, constraints.xyw(3, 7, 2));
        add(descriptionLabel, constraints.xy(1, 9));
        add(descriptionField, constraints.xyw(3, 9, 2));
        add(noteLabel, constraints.xyw(1, 11, 4));
    }

    @Override
    public final void onShow() {
        // Syncs dirty and the button states with the tracker before focus goes to the first-name
        // field.
        onChanged();
        emailField.grabFocus();
    }

    /**
     * Resets the shared registration and fills it again from the form, so no earlier value
     * survives; languageCode becomes 1 when the palette is German and 0 otherwise, and the email
     * is returned.
     */
    private String collectSettings() {
        RegistrationInfo registration = FeatureFlags.registration;
        registration.reset();

        String license = expertMode ? "Professional Evaluation" : "Private";
        registration.setLicense(license);

        registration.setCompany(ComponentFactory.textOf(nameField));
        registration.salutationCode = ((ChoiceOption)pathModel.getSelectedItem()).value;
        registration.setFirstName(ComponentFactory.textOf(emailField));
        registration.setLastName(ComponentFactory.textOf(companyField));
        registration.languageCode = palette.isGerman() ? 1 : 0;

        String email = ComponentFactory.textOf(descriptionField);
        registration.setEmail(email);

        return email;
    }

    @Override
    public final int getPageIndex() {
        // Called for its side effect as well: reading the index writes the form into the
        // registration.
        collectSettings();
        return 4;
    }

    @Override
    public final int getNextPageId() {
        String current = collectSettings();

        // a changed address has to be confirmed once before moving on
        if (!current.equals(savedValue)) {
            String confirm = Messages.format(504);
            String reject = Messages.format(503);
            // The answer is compared by identity with the reject string; only that option lets the
            // page move on, and any other answer keeps the user here with the caret at the start
            // of the email field.
            Object result = messages.ask(this, 506, Messages.format(505, current), new String[] { confirm, reject });

            if (result != reject) {
                descriptionField.setCaretPosition(0);
                descriptionField.grabFocus();

                return -2;
            }

            // Remembered so the same address is not asked about again; for example, once "a@b" has
            // passed, later calls with "a@b" return 11 without a dialog.
            savedValue = current;
        }

        return 11;
    }

    @Override
    public final boolean isSkipAllowed() {
        return evaluationAllowed;
    }

    @Override
    public final boolean isComplete() {
        return dirty;
    }

    @Override
    public final void onChanged() {
        boolean changed;
        // Acts only on a flip; on becoming changed, the OK button is made the default so Enter
        // triggers it, and the root pane is null until the panel is inside a window.
        if ((changed = changeTracker.isChanged()) != dirty) {
            if (changed) {
                JRootPane rootPane = getRootPane();
                if (rootPane != null) {
                    rootPane.setDefaultButton(wizard.okButton);
                }
            }

            dirty = changed;
            wizard.updateButtonStates();
        }
    }

    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, expertMode ? 529 : 531);
        messages.setLabel(notes, expertMode ? 528 : 530);
        messages.setTooltip(nameLabel, 527);
        messages.setLabelWidth(nameField, 520, 527);
        messages.setTooltip(emailLabel, 524);
        messages.setLabelWidth(emailField, 520, 524);
        messages.setTooltip(companyLabel, 523);
        messages.setLabelWidth(companyField, 520, 523);
        // The label reads "* " followed by text 522 and a colon.
        messages.setLabelText(descriptionLabel, "* " + Messages.format(522) + ':', 521);
        messages.setLabelWidth(descriptionField, 521, 522);
        messages.setLabel(noteLabel, 517);
    }
}
