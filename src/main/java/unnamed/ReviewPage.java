/*
 * Shows a review text built with the proxy address and asks once for confirmation on leaving.
 * Refusing returns -2 so the wizard stays on this page; after acceptance it goes to page 30, the
 * index NoticePage reports, when tools are enabled, and to 32 otherwise.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

final class ReviewPage extends BasePanel {
    private JEditorPane reviewPane = new HelpPane(-2);
    /**
     * Set by the first accepting answer, so returning here later skips the dialog.
     */
    private boolean confirmed = false;

    ReviewPage(MainWindow2 wizard) {
        super(wizard);
        this.wizard.bindAccessibleParent(this.reviewPane);
        this.setLayout(new FormLayout("p", "p"));
        CellConstraints cc = new CellConstraints();
        this.add(this.reviewPane, cc.xy(1, 1));
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final int getPageIndex() {
        return 27;
    }

    @Override
    public final int getNextPageId() {
        if (!this.confirmed) {
            String[] options = new String[]{Messages.get(447), Messages.get(446)};
            if (BasePanel.messages.choose(this, 468, 466, options, 0) == options[1]) {
                this.confirmed = true;
            } else {
                return -2;
            }
        }
        // With tools enabled, the notice page comes next; otherwise it is skipped and the wizard
        // goes straight to 32.
        if (FeatureFlags.toolsEnabled) {
            return 30;
        }
        return 32;
    }

    @Override
    protected final void refreshText() {
        this.wizard.showStatus(-1, 468);
        BasePanel.messages.setHtml(this.reviewPane, Messages.format(467, this.palette.getProxyAddress()), null);
    }

    @Override
    protected final String[][] getTranslationKeys() {
        return new String[][]{LocalizedLabels.reviewTopic};
    }
}
