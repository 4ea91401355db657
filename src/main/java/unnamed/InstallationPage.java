/*
 * Shows one help pane holding an installation link and moves focus to the wizard's OK button when
 * displayed. Its text is rebuilt in refreshText, which MainWindow2.refreshTexts calls on every
 * showPage and on every language switch.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

final class InstallationPage extends BasePanel {
    private JEditorPane linkPane = new HelpPane(573);

    InstallationPage(MainWindow2 wizard) {
        super(wizard);
        this.wizard.bindAccessibleParent(this.linkPane);
        this.setLayout(new FormLayout("p", "p, 10dlu"));
        CellConstraints cc = new CellConstraints();
        this.add(this.linkPane, cc.xy(1, 1));
    }

    @Override
    public final void onShow() {
        this.wizard.okButton.grabFocus();
    }

    @Override
    public final int getNextPageId() {
        return 3;
    }

    @Override
    public final int getPageIndex() {
        // With -2, NavigateListener ignores the next button on this page.
        return -2;
    }

    @Override
    public final boolean isSkipAllowed() {
        // False keeps the next button disabled through updateButtonStates.
        return false;
    }

    @Override
    protected final void refreshText() {
        this.wizard.showStatus(-1, 575);
        // The href is the palette's resolved URL, while the visible link text is fixed text plus
        // the version.
        BasePanel.messages.setHtml(
            this.linkPane,
            Messages.format(
                574,
                new StringBuilder(150)
                    .append("<a href='")
                    .append(this.palette.resolveUrl(LocalizedLabels.installationTopic, null))
                    .append("'>")
                    .append("MM3-WebAssistant")
                    .append(FeatureFlags.version)
                    .append("/Installation.html</a>")),
            null
        );
    }
}
