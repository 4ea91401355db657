package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JButton;
import javax.swing.JEditorPane;

/**
 * Page with a button that moves the controller to step 33.
 */
final class ActionPage extends BasePanel
{
    private JEditorPane editor;         // text area at top of page
    private JEditorPane summaryEditor;  // text area below the button
    private JButton actionButton;

    /**
     * Creates a new ActionPage
     */
    ActionPage(MainWindow2 wizard) {
        super(wizard);

        editor = new HelpPane();
        // The button calls the controller directly to jump to step 33, independent of OK and
        // getNextStep.
        actionButton = ComponentFactory.createButton(new ActionPageButtonListener(this));
        summaryEditor = new HelpPane();

        //Bind accessible context for the components
        wizard.bindAccessibleParent(editor);
        setAccessibleParent2(actionButton, editor);
        wizard.bindAccessibleParent(summaryEditor);

        // The button sits in the middle column between two growing columns, so it stays centred.
        setLayout(new FormLayout("p:g, p, p:g", "p, 10dlu, p, 30dlu, p"));
        CellConstraints cc = new CellConstraints();
        add(editor, cc.xyw(1, 1, 3));
        add(actionButton, cc.xy(2, 3));
        add(summaryEditor, cc.xyw(1, 5, 3));
    }


    @Override
    public final void onShow() {
        wizard.okButton.grabFocus();
    }


    @Override
    public final int getHeadingId() {
        // Heading and subheading use the same message.
        return 451;
    }


    @Override
    public final int getSubheadingId() {
        return 451;
    }


    @Override
    public final int getPageIndex() {
        // Back leads to the notice (31) when the tools pages were shown, else to page 29; the next
        // step depends on whether the controller runs embedded.
        return FeatureFlags.advanced ? 31 : 29;
    }


    @Override
    public final int getNextPageId() {
        return wizard.controller.embedded ? 39 : 40;
    }


    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, 455);
        messages.bindText(editor, 454);
        messages.bindText(actionButton, 453);
        messages.bindText(summaryEditor, 452);
    }
    
}
