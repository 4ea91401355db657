/*
 * Shows a readme link and a checkbox, and asks for confirmation each time the page is left.
 * Accepting goes to page 39 and, with the box ticked, stores mode 2 in an IniFile; LicenseStep
 * returns 38 only while the saved mode is not 2.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;

final class OptionPage extends BasePanel {
    private JEditorPane readmePane = new HelpPane(-2);
    private JCheckBox acceptBox = new JCheckBox();

    OptionPage(MainWindow2 wizard) {
        super(wizard);
        this.acceptBox.setOpaque(false);
        wizard.bindAccessibleParent(this.readmePane);
        this.setLayout(new FormLayout("p", "p, 10dlu, p:g, p,  5dlu"));
        CellConstraints cc = new CellConstraints();
        this.add(this.readmePane, cc.xy(1, 1));
        this.add(this.acceptBox, cc.xy(1, 4));
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final boolean isSkipAllowed() {
        // Next is enabled only while the controller holds a page at index 4.
        return this.wizard.controller.pages[4] != null;
    }

    @Override
    public final int getPageIndex() {
        return 4;
    }

    @Override
    public final int getNextPageId() {
        String[] options = new String[]{Messages.get(447), Messages.get(446)};
        // There is no confirmed flag here, so the dialog appears on every attempt to leave, and -2
        // keeps the wizard on the page.
        if (BasePanel.messages.choose(this, 460, 461, options, 0) == options[1]) {
            if (this.acceptBox.isSelected()) {
                // Saved only on acceptance with the box ticked; leaving the box unticked leaves
                // the stored mode unchanged.
                IniFile settings = new IniFile();
                settings.mode = 2;
                settings.save();
            }
            return 39;
        }
        return -2;
    }

    @Override
    protected final void refreshText() {
        this.wizard.showStatus(-1, 460);
        String link = palette.resolveWebUrl(LocalizedLabels.noticeTopic, LocalizedLabels.noticeSection);
        // The resolved link is passed both inside the formatted HTML and as the pane's separate
        // link argument.
        BasePanel.messages.setHtml(this.readmePane, Messages.format(459, link), link);
        BasePanel.messages.setText(this.acceptBox, 458);
    }

    @Override
    protected final String[][] getTranslationKeys() {
        return new String[][]{LocalizedLabels.noticeTopic};
    }
}
