/*
 * Readme page whose text is filled with an HTTPS suffix, the configured host and port, and the
 * home URL. Before the user can move on, a confirmation dialog appears once; after the second
 * option is picked, later calls go straight to step 28.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

/**
 * Page showing the readme text; the user has to confirm it before continuing
 */
final class ReadmePage extends BasePanel
{

    private JEditorPane editor;
    /**
     * Never reset, so the dialog appears at most once per page instance.
     */
    private boolean confirmed = false;

    /**
     * Creates a new READMEPage
     */
    ReadmePage(MainWindow2 wizard) {
        super(wizard);

        editor = new HelpPane(-1);
        wizard.bindAccessibleParent(editor);

        setLayout(new FormLayout("p", "p"));
        CellConstraints cc = new CellConstraints();
        add(editor,cc.xy(1,1));
    }


    /**
     * Leaves the focus unchanged
     */
    @Override
    public final void onShow() {}


    @Override
    public final int getPageIndex() {
        return 18;
    }


    @Override
    public final int getNextPageId() {
        if (!confirmed) {
            String[] options = new String[]{Messages.get(470), Messages.get(469)};

            // The answer is compared by reference with the second option; any other answer returns
            // -2 instead of a step.
            if (messages.showDialog(this, 472,471, options, 0) != options[1])
                return -2;

            confirmed = true;
        }

        return 28;
    }




    /** Updates the texts of the page
     */
    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, 475);

        // The first argument is ", HTTPS" for edition 4 and empty otherwise.
        String readme = Messages.get(474, new String[]{
                FeatureFlags.registration.isEdition(4) ? ", HTTPS" : "",
                Config2.instance.host, Integer.toString(Config2.instance.port),
                FeatureFlags.homeUrl});

        messages.bindText(editor, readme,null);
    }

    @Override
    protected final String[][] getTranslationKeys() {
        return new String[][]{LocalizedLabels.online};
    }
}
