/*
 * Wizard page that reports the outcome of StatusPanel's activation run. It offers three options:
 * continue returns to page 11, whose showing starts a new activation run; skip goes to page 13;
 * finish goes to page 16. Activating a link in the message also selects finish. The message text
 * includes the result and the word private or professional, depending on edition 1.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;

final class ResultPanel extends BasePanel {

    /**
     * Null when StatusPanel has no result, otherwise "HTTP " plus the code, or the failure
     * description.
     */
    private String message = null;
    private JEditorPane messagePane = new HelpPane(-2);
    private JRadioButton continueOption;
    private JRadioButton skipOption;
    JRadioButton finishOption;

    ResultPanel(MainWindow2 wizard) {
        super(wizard);

        messagePane.addHyperlinkListener(new HyperlinkSelector(this));

        continueOption = new JRadioButton("", true);
        continueOption.setOpaque(false);
        skipOption = new JRadioButton("", false);
        skipOption.setOpaque(false);
        finishOption = new JRadioButton("", false);
        finishOption.setOpaque(false);

        this.wizard.bindAccessibleParent(messagePane);
        setAccessibleParent2(continueOption, messagePane);
        setAccessibleParent2(skipOption, messagePane);
        setAccessibleParent2(finishOption, messagePane);

        ButtonGroup group = new ButtonGroup();
        group.add(continueOption);
        group.add(skipOption);
        group.add(finishOption);

        setLayout(new FormLayout("p", "p, 10dlu, p, 3dlu, p, 3dlu, p"));

        CellConstraints constraints = new CellConstraints();
        add(continueOption, constraints.xy(1, 3));
        add(skipOption, constraints.xy(1, 5));
        add(finishOption, constraints.xy(1, 7));
        add(messagePane, constraints.xy(1, 1));
    }

    @Override
    public final void onShow() {
        message = null;
        Object result;

        // Reads the StatusPanel in slot 11; when its result is null, message stays null and the
        // text is not refreshed here.
        if ((result = ((StatusPanel)wizard.controller.pages[11]).result) != null) {
            if (result instanceof Integer) {
                // Example: an Integer result of 503 gives the message "HTTP 503".
                message = "HTTP " + result;
            } else {
                message = result.toString();
            }

            refreshText();
        }

        if (continueOption.isSelected()) {
            continueOption.grabFocus();
        } else if (skipOption.isSelected()) {
            skipOption.grabFocus();
        }
    }

    @Override
    public final int getPageIndex() {
        // Index 9 for edition 1, 10 for any other edition.
        return FeatureFlags.registration.isEdition(1) ? 9 : 10;
    }

    @Override
    public final int getNextPageId() {
        if (continueOption.isSelected()) {
            return 11;
        }

        if (skipOption.isSelected()) {
            return 13;
        }

        if (finishOption.isSelected()) {
            return 16;
        }

        // Returned when none of the three options is selected.
        return -2;
    }

    @Override
    protected final void refreshText() {
        wizard.showStatus(-2, 515);

        // A null message gives an empty first substitution, so format 513 is left out of the text
        // entirely.
        Object[] substitutions = new Object[] {
            (message != null ? Messages.format(513, message) : ""),
            (FeatureFlags.registration.isEdition(1) ? "private" : "professional")
        };

        messages.setTextWith(messagePane, Messages.format(514, substitutions), null);
        messages.setLabel(skipOption, 511);
        messages.setLabel(continueOption, 512);
        messages.setLabel(finishOption, 510);
    }
}
