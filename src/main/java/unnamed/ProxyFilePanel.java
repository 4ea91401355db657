/*
 * A section with a path field and a browse button, plus a checkbox that enables a URL field. One
 * actionPerformed serves both the button and the checkbox. Browse opens a file chooser and writes
 * the chosen path back; the checkbox toggles the URL field. Both paths then refresh the dialog.
 * onPrepare and onReset map the fields to overrideUrl, showHomePage and homeUrl, with
 * "about:blank" standing in for an empty URL. handleEvent compares all three values against the
 * baseline.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class ProxyFilePanel extends SectionPanel implements ActionListener {
    private JLabel fileLabel;
    private JLabel urlLabel;
    private JTextField fileField;
    private JTextField urlField;
    private JCheckBox enableCheckBox;
    private JButton browseButton;

    private ProxyPrefsDialog owner;

    ProxyFilePanel(ProxyPrefsDialog owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        // The same listener is given to the browse button and the checkbox, so the event source
        // decides the branch.
        if (this.browseButton == source) {
            JFileChooser chooser = new JFileChooser();

            // The current field text is tried as the chooser's start directory. Any exception is
            // swallowed, and the chooser then opens at its default directory.
            try {
                chooser.setCurrentDirectory(new File(ComponentFactory.getText(this.fileField)));
            } catch (Exception err) {
            }

            chooser.setDialogTitle(Messages.get(729));
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            // Allows exactly one file or directory to be picked.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setMultiSelectionEnabled(false);

            // Only an approved choice overwrites the field; cancelling leaves the typed path as it
            // was.
            if (chooser.showOpenDialog(this.owner.dialog) == JFileChooser.APPROVE_OPTION) {
                this.fileField.setText(chooser.getSelectedFile().toString());
            }
        } else {
            updateFieldStates();
        }

        // Runs for both branches, so the dialog sees a new path or a new checkbox state.
        this.owner.dialog.refresh();
    }

    @Override
    public final void buildComponents() {
        this.fileField = ComponentFactory.createTextField(
                        this.owner.dialog.textFieldOptions);
        this.fileLabel = ComponentFactory.createLabelFor((JComponent) this.fileField);
        this.browseButton = ComponentFactory.createButton(this);
        this.enableCheckBox = ComponentFactory.createCheckBox(this);

        this.urlField = ComponentFactory.createTextField(
                        this.owner.dialog.textFieldOptions);
        this.urlLabel = ComponentFactory.createLabelFor((JComponent) this.urlField);

        // The columns are label, gap, growing field, gap and a button kept at its natural size
        // ("p:none"). Row groups 2, 4 and 6 give the path row, checkbox row and URL row one shared
        // height.
        FormLayout fileLayout = new FormLayout(
            "p, 4dlu, p:g, 4dlu, p:none", // columns
            "p, p, 10dlu, p, 2dlu, p");     // rows
        fileLayout.setRowGroups(new int[][] {{ 2, 4, 6 }});
        this.contentPanel.setLayout(fileLayout);

        CellConstraints constraints = new CellConstraints();
        this.contentPanel.add(this.titleLabel, constraints.xyw(1, 1, 5));
        this.contentPanel.add(this.fileLabel, constraints.xy(1, 2));
        this.contentPanel.add(this.fileField, constraints.xy(3, 2));
        this.contentPanel.add(this.browseButton, constraints.xy(5, 2));

        this.contentPanel.add(this.enableCheckBox, constraints.xyw(1, 4, 5));

        this.contentPanel.add(this.urlLabel, constraints.xy(1, 6));
        this.contentPanel.add(this.urlField, constraints.xyw(3, 6, 3));
    }

    @Override
    protected final void onPrepare(ProxySettings current) {
        current.overrideUrl = ComponentFactory.getTextOrNull(this.fileField);
        current.showHomePage = this.enableCheckBox.isSelected();

        String url = ComponentFactory.getText(this.urlField);
        // An empty URL is saved as "about:blank"; for example, "" becomes "about:blank", so an
        // empty string is never stored here.
        current.homeUrl = url.length() > 0 ? url : "about:blank";
    }

    @Override
    protected final void onReset(ProxySettings current) {
        this.enableCheckBox.setSelected(current.showHomePage);
        // A null overrideUrl shows as an empty field, and a null homeUrl shows as "about:blank",
        // matching what onPrepare writes for empty input.
        this.fileField.setText(current.overrideUrl != null ? current.overrideUrl
                        : "");
        this.urlField.setText(current.homeUrl != null ? current.homeUrl
                        : "about:blank");

        // Runs after the checkbox is restored, so the URL field's enabled state matches the reset
        // value.
        updateFieldStates();
    }

    @Override
    public final boolean handleEvent(ProxySettings current) {
        // Any difference in the path, the checkbox or the URL marks the section as changed; the
        // flag is stored before it is returned.
        boolean changed = ChangeDetector.differs(this.current.overrideUrl, current.overrideUrl)
                        || this.current.showHomePage != current.showHomePage
                        || ChangeDetector.differs(this.current.homeUrl,current.homeUrl);

        this.changed = changed;
        return changed;
    }

    private void updateFieldStates() {
        boolean enabled = this.enableCheckBox.isSelected();
        ComponentFactory.setEnabled(this.urlField, enabled);
        ComponentFactory.setEnabled(this.urlLabel, enabled);
    }

    @Override
    public final void registerComponents() {
        // The title text is formatted from the baseline's proxy address and
        // FeatureFlags.proxyHost, so this.current must be set before registration.
        this.registry.register(this.titleLabel, Messages.get(733,
                        new String[] {this.current.getProxyAddress(), FeatureFlags.proxyHost }), null);
        this.registry.register(this.fileLabel, 731, 734);
        this.registry.register(this.fileField, 734, 731);
        this.registry.register(this.browseButton, 730);
        this.registry.register(this.enableCheckBox, 728, 732);
        this.registry.register(this.urlLabel, 727,
                        732);
        this.registry.register(this.urlField, 732,
                        727);
    }

    @Override
    public final int getTitleId() {
        return 735;
    }

    @Override
    public final int getSectionId() {
        return 734;
    }

    @Override
    public final String[] getHelpKeys() {
        return LocalizedLabels.browser;
    }
}
