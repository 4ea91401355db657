/*
 * Information page with one help pane. Its text and its page index (9 or 10) both depend on
 * whether the registration is edition 1, and the text receives the license string as an argument.
 * The next step is always 16.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

/**
 * Page that shows an information text
 */
final class InfoPage extends BasePanel
{
    // text area messages
    private JEditorPane editor;


    /**
     * Creates a new InfoPage
     */
    InfoPage(MainWindow2 wizard) {
        super(wizard);

        //Create components
        editor = new HelpPane();
        wizard.bindAccessibleParent(editor);

        //Add components to form
        setLayout(new FormLayout("p", "p"));
        CellConstraints cc = new CellConstraints();
        add(editor,cc.xy(1,1));
    }


    /**
     * Empty, so showing the page leaves the focus where it was.
     */
    @Override
    public final void onShow() {}


    @Override
    public final int getPageIndex() {
        return FeatureFlags.registration.isEdition(1) ? 9 : 10;
    }
    
    @Override
    public final int getNextPageId() {
        return 16;
    }


    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, 509);
        messages.bindText(editor, Messages.get(FeatureFlags.registration.isEdition(1) ? 507 : 508, FeatureFlags.registration.getLicense()), null);
    }
}
