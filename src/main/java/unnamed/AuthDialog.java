package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Modal dialog that asks for a user name and password when a server (title 100) or an HTTP,
 * HTTPS or FTP proxy (titles 99, 97, 98) wants Basic authentication. The constructor returns when
 * the dialog is closed: authHeader then holds the "Basic ..." header value, or null on cancel.
 */
final class AuthDialog extends JDialog implements ActionListener {
    String authHeader;
    final JCheckBox skipCheckBox;
    private final JTextField userField;
    private final JPasswordField passwordField;
    private final JButton okButton;

    /**
     * credentials is the header sent last ("Basic " + Base64 of user:password) or null; its user
     * and password fill the fields.
     */
    AuthDialog(final JFrame owner, final String url, final String challenge, final String credentials, final int titleId) {
        super(owner, Messages.get(titleId), true);
        String user = "";
        String password = "";
        if (credentials != null && credentials.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                final String pair = new String(Base64.getDecoder().decode(credentials.substring(6).trim()), StandardCharsets.ISO_8859_1);
                final int colon = pair.indexOf(':');
                user = colon < 0 ? pair : pair.substring(0, colon);
                password = colon < 0 ? "" : pair.substring(colon + 1);
            } catch (IllegalArgumentException e) {
            }
        }
        this.userField = new JTextField(user, 20);
        this.passwordField = new JPasswordField(password, 20);
        this.skipCheckBox = new JCheckBox(Messages.get(101));
        this.okButton = new JButton(Messages.get(1018));
        final JButton cancelButton = new JButton(Messages.get(1009));
        this.okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        final JPanel panel = new JPanel(new FormLayout("p, 4dlu, p:g", "p, 2dlu, p, 6dlu, p, 2dlu, p, 4dlu, p, 8dlu, p"));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        final CellConstraints cc = new CellConstraints();
        panel.add(new JLabel(Messages.get(96, url)), cc.xyw(1, 1, 3));
        panel.add(new JLabel(challenge == null ? "" : challenge), cc.xyw(1, 3, 3));
        panel.add(new JLabel(Messages.get(93)), cc.xy(1, 5));
        panel.add(this.userField, cc.xy(3, 5));
        panel.add(new JLabel(Messages.get(92)), cc.xy(1, 7));
        panel.add(this.passwordField, cc.xy(3, 7));
        panel.add(this.skipCheckBox, cc.xyw(1, 9, 3));
        final JPanel buttons = new JPanel();
        buttons.add(this.okButton);
        buttons.add(cancelButton);
        panel.add(buttons, cc.xyw(1, 11, 3));
        this.setContentPane(panel);
        this.getRootPane().setDefaultButton(this.okButton);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.pack();
        this.setLocationRelativeTo(owner);
        this.setVisible(true);
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        if (event.getSource() == this.okButton) {
            this.authHeader = "Basic " + Base64.getEncoder().encodeToString((this.getUser() + ':' + this.getPassword()).getBytes(StandardCharsets.ISO_8859_1));
        }
        this.dispose();
    }

    final String getUser() {
        return this.userField.getText();
    }

    final String getPassword() {
        return new String(this.passwordField.getPassword());
    }
}
