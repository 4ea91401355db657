/*
 * Wizard page showing three mutually exclusive options under a help text. The text is built from
 * the error that LaunchStep recorded at page 24 and from the SSL port. The first two options route
 * to pages 24 and 26. The third switches off sync on host2 and advances the controller itself, so
 * the method then returns -2.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;

final class ChoicePanel extends BasePanel {

    private JEditorPane notes = new HelpPane();
    /**
     * Selected at construction, but onShow moves the selection to the decline option every time
     * the page appears.
     */
    private JRadioButton acceptOption = new JRadioButton("", true);
    private JRadioButton declineOption;
    private JRadioButton deferOption;

    ChoicePanel(MainWindow2 wizard) {
        super(wizard);

        acceptOption.setOpaque(false);
        declineOption = new JRadioButton("", false);
        declineOption.setOpaque(false);
        deferOption = new JRadioButton("", false);
        deferOption.setOpaque(false);

        // The group keeps at most one option selected, which is what the order of checks in
        // getNextPageId relies on.
        ButtonGroup group = new ButtonGroup();
        group.add(acceptOption);
        group.add(declineOption);
        group.add(deferOption);

        this.wizard.bindAccessibleParent(notes);
        setAccessibleParent2(acceptOption, notes);
        setAccessibleParent2(declineOption, notes);
        setAccessibleParent2(deferOption, notes);

        // Single column; rows 1, 3, 5 and 7 hold components and the dlu rows are spacers, so notes
        // lands on top although it is added last.
        setLayout(new FormLayout("p", "p, 20dlu, p, 3dlu, p, 3dlu, p"));

        CellConstraints constraints = new CellConstraints();
        add(acceptOption, constraints.xy(1, 3));
        add(declineOption, constraints.xy(1, 5));
        add(deferOption, constraints.xy(1, 7));
        add(notes, constraints.xy(1, 1));
    }

    @Override
    public final void onShow() {
        // Resets the choice to the second option on each showing, whatever the user picked before.
        declineOption.setSelected(true);
    }

    @Override
    public final boolean isSkipAllowed() {
        return false;
    }

    @Override
    public final int getPageIndex() {
        return -2;
    }

    @Override
    public final int getNextPageId() {
        if (acceptOption.isSelected()) {
            return 24;
        }
        else if (declineOption.isSelected()) {
            return 26;
        }

        if (deferOption.isSelected()) {
            palette.host2.syncEnabled = false;

            // Page 27 when the controller has a page in slot 18, otherwise page 28; LaunchStep and
            // LaunchThread use the same rule.
            int nextId = wizard.controller.pages[18] != null ? 27 : 28;
            wizard.controller.advance(nextId);
        }

        // Reached after the direct advance and also when no option is selected; in both cases the
        // page id is -2.
        return -2;
    }

    @Override
    protected final void refreshText() {
        wizard.showStatus(-2, 488);

        // The errorMessage field of the LaunchStep at slot 24 becomes the first substitution and
        // the SSL port the second; it is null unless LaunchThread has failed.
        String defaultText = ((LaunchStep)wizard.controller.pages[24]).errorMessage;
        String[] substitutions = new String[] { defaultText, Integer.toString(palette.sslPort) };

        messages.setTextWith(notes, Messages.format(487, substitutions), null);
        messages.setText(acceptOption, Messages.format(486, Integer.toString(palette.sslPort)));
        messages.setLabel(declineOption, 485);
        messages.setLabel(deferOption, 484);
    }

    @Override
    protected final String[][] getTranslationKeys() {
        return new String[][] {
            LocalizedLabels.option,
            LocalizedLabels.secureScheme
        };
    }
}
