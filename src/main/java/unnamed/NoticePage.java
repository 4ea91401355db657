/*
 * Shows a notice built with the proxy address. On leaving, it asks for confirmation once: refusing
 * returns -2 so the wizard stays on this page, and after acceptance the page goes to 32 without
 * asking again.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

final class NoticePage extends BasePanel {
    private JEditorPane noticePane = new HelpPane(-2);
    /**
     * Set by the first accepting answer; later getNextPageId calls skip the dialog.
     */
    private boolean confirmed = false;

    NoticePage(MainWindow2 wizard) {
        super(wizard);
        this.wizard.bindAccessibleParent(this.noticePane);
        this.setLayout(new FormLayout("p", "p"));
        CellConstraints cc = new CellConstraints();
        this.add(this.noticePane, cc.xy(1, 1));
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final int getPageIndex() {
        // The next button passes 30 to controller.showPage.
        return 30;
    }

    @Override
    public final int getNextPageId() {
        if (!this.confirmed) {
            String[] options = new String[]{Messages.get(447), Messages.get(446)};
            // Only the second option string, compared by identity, counts as acceptance.
            if (BasePanel.messages.choose(this, 457, 466, options, 0) == options[1]) {
                this.confirmed = true;
            } else {
                return -2;
            }
        }
        return 32;
    }

    @Override
    protected final void refreshText() {
        this.wizard.showStatus(-1, 457);
        BasePanel.messages.setHtml(this.noticePane, Messages.format(456, this.palette.getProxyAddress()), null);
    }

    @Override
    protected final String[][] getTranslationKeys() {
        return new String[][]{LocalizedLabels.noticeTopic};
    }
}
