/*
 * Agreement page that shows license text in a read-only scrolled area above two grouped radio
 * buttons. The first click on either button marks the page submitted, makes the OK button the
 * default and asks the wizard to refresh its button states, after which isComplete reports true.
 * The next step depends on which button is selected when getNextPageId runs: decline leads to step
 * 1 and accept to step 4. refreshText rebuilds the license text from messages and binds the
 * labels.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/**
 * Lets the user accept or decline the license agreement.
 */
final class AgreementPage extends BasePanel implements ActionListener
{
    private JTextArea textArea;
    private JLabel statusLabel;
    private JRadioButton acceptButton;
    private JRadioButton declineButton;
    /**
     * Set once and never reset, so after the first click the page stays complete even if the user
     * switches buttons.
     */
    private boolean submitted = false;  // true when a radio button was clicked


    /**
     * Creates a new Agreement page
     */
    AgreementPage(MainWindow2 wizard) {
        super(wizard);

        //Elements and their properties
        setBorder(BorderFactory.createEmptyBorder());
        textArea = new JTextArea(4, 40);
        textArea.setEditable(false);
        // Lines are not wrapped, and the horizontal scroll bar is turned off below, so long lines
        // cannot be scrolled sideways.
        textArea.setLineWrap(false);
        textArea.setWrapStyleWord(false);
        textArea.setBackground(new Color(240, 240, 240));
        textArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        statusLabel = new JLabel();
        acceptButton = new JRadioButton("", false);
        acceptButton.addActionListener(this);
        acceptButton.setOpaque(false);
        declineButton = new JRadioButton("", false);
        declineButton.addActionListener(this);
        declineButton.setOpaque(false);

        // The group keeps at most one button selected, and both start unselected, so neither
        // outcome is preselected.
        ButtonGroup group = new ButtonGroup();
        group.add(acceptButton);
        group.add(declineButton);

        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout("p","p , 3dlu, p");
        JPanel p2 = new JPanel(layout);
        p2.setOpaque(false);
        p2.add(acceptButton  , cc.xy (1, 1));
        p2.add(declineButton , cc.xy (1, 3));

        // The text fills the growing first row across both columns; the separator, status label
        // and button panel sit below, indented by the 10dlu column.
        layout = new FormLayout(
            "10dlu, f:p:g",
            "f:p:g, min, 3dlu, p, 3dlu, p, 3dlu");
        setLayout(layout);
        CellConstraints cc3 = new CellConstraints();
        add(scrollPane  ,cc3.xyw(1,1,2));
        add(new JSeparator(), cc3.xyw(1,2,2));
        add(statusLabel ,cc3.xy(2,4));
        add(p2     ,cc3.xy(2,6));

        //Tweak focus order here
        textArea.setNextFocusableComponent(statusLabel);
        // With the line above, Tab moves from the text to the status label and then to the accept
        // button.
        statusLabel.setNextFocusableComponent(acceptButton);
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        // Only the first click of either button acts here; later clicks just change the selection
        // that getNextPageId reads.
        if (!submitted) {
            submitted = true;
            getRootPane().setDefaultButton(wizard.okButton);
            wizard.updateButtonStates();
        }
    }


    @Override
    public final void onShow() {
        // place the focus on the first radio button
        acceptButton.grabFocus();
    }

    /**
     * Step 1 when declined, otherwise step 4.
     */
    @Override
    public final int getNextPageId() {
        // The selection is read when the user moves on, so switching from decline to accept still
        // leads to step 4.
        if (declineButton.isSelected()) {
            return 1;
        }
        return 4;
    }






    @Override
    public final int getPageIndex() {
        return 2;
    }


    @Override
    public final boolean isComplete() {
        return submitted;
    }


    @Override
    public final boolean isReady() {
        return false;
    }


    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, 572);

        // The capacity only presizes the builder. The third part depends on FeatureFlags.mode:
        // mode 4 takes message 4, and any other mode takes message 5.
        String licenseText = new StringBuilder(15000).
                append(Messages.get(2, FeatureFlags.productName)).
                append(Messages.get(3)).
                append(Messages.get(FeatureFlags.mode == 4 ? 4 : 5)).
                append(Messages.get(6)).
                append(Messages.get(571, FeatureFlags.homeUrl)).
                toString();

        textArea.setText(licenseText);
        // Puts the caret at the start so the view opens at the top of the license.
        textArea.setCaretPosition(0);
        messages.bindText((Component) textArea, licenseText, (String) null);
        messages.bindText(statusLabel, 570);
        messages.bindText(acceptButton, 569);
        messages.bindText(declineButton, 568);
    }

    @Override
    protected final String[][] getTranslationKeys() {
        return new String[][]{LocalizedLabels.licenseAgreement};
    }
}
