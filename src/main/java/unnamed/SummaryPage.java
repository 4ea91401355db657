/*
 * Summary page whose text includes the proxy address and home URL. Leaving it first requires
 * choosing the second option of a confirmation dialog; that choice is remembered, so later calls
 * return step 34 directly.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

/**
 * Page the user has to confirm before continuing
 */
final class SummaryPage extends BasePanel
{
    private JEditorPane editor;
    private boolean confirmed = false;


    SummaryPage(MainWindow2 wizard) {
        super(wizard);
        editor = new HelpPane(-1);
        wizard.bindAccessibleParent(editor);

        setLayout(new FormLayout("p", "p"));

        CellConstraints cc = new CellConstraints();
        add(editor, cc.xy(1, 1));
    }


    /**
     * Leaves the focus unchanged
     */
    @Override
    public final void onShow() {
    }


    @Override
    public final int getPageIndex() {
        return 32;
    }


    @Override
    public final int getNextPageId() {
        if (!confirmed) {
            String[] options = new String[]{Messages.get(447), Messages.get(446)};

            // Reference comparison with options[1]: any other result returns -2 and leaves
            // confirmed false, so the dialog appears again on the next attempt.
            if (messages.showDialog(this, 450,448, options, 0) != options[1])
                return -2;

            confirmed = true;
        }

        return 34;
    }


    /**
     * Updates the texts of the page
     */
    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, 450);
        messages.bindText(editor, Messages.get(449, new String[]{ Config2.instance.getProxyAddress(), FeatureFlags.homeUrl }), null);
    }
}
