/*
 * Page showing a single help text and focusing the wizard's OK button when shown. Its heading and
 * subheading use the same message id, and the next step is 39 when the controller runs embedded
 * and 40 otherwise.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

/**
 * Page that shows a single text.
 */
final class ReadmeTextPage extends BasePanel
{
    private JEditorPane editor;


    /**
     * Creates a new ReadmeTextPage
     */
    ReadmeTextPage(MainWindow2 wizard) {
        super(wizard);

        editor = new HelpPane();
        wizard.bindAccessibleParent(editor);

        setLayout(new FormLayout("p", "p"));
        CellConstraints cc = new CellConstraints();
        add(editor, cc.xy(1, 1));
    }


    @Override
    public final void onShow() {
        wizard.okButton.grabFocus();
    }


    @Override
    public final int getHeadingId() {
        return 451;
    }


    @Override
    public final int getSubheadingId() {
        return 451;
    }


    @Override
    public final int getPageIndex() {
        return 35;
    }


    @Override
    public final int getNextPageId() {
        // The controller's embedded flag is read each time the page is left.
        return wizard.controller.embedded ? 39 : 40;
    }


    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, 439);
        messages.bindText(editor, 438);
    }
}
