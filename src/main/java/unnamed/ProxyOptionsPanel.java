/*
 * Edits a profile's proxy settings: manual HTTP, HTTPS and FTP endpoints with optional
 * authentication, a second checkbox group for HTTP and HTTPS, and a system-proxy checkbox with an
 * auto-config URL. buildComponents creates and lays out every widget, and registerComponents then
 * attaches localized text to them. loadValues copies a Profile into the widgets, saveValues writes
 * them back through Profile.setEndpoint, and isModified compares a profile field by field with the
 * host's saved one. Checkbox actions reach actionPerformed, which reruns updateEnabledStates to
 * grey out fields whose controlling checkbox is off, then refreshes the owner's context.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Options panel for the proxy settings.
 */
final class ProxyOptionsPanel extends SubPage implements ActionListener {
    /**
     * Each protocol has an enable checkbox with host and port, and an auth checkbox with user and
     * password. HTTP and HTTPS also have a second checkbox group named Socks. Labels are created
     * from the field they describe. Every widget is null until buildComponents runs, so
     * loadValues, saveValues, updateEnabledStates and registerComponents all depend on it having
     * run first.
     */
    private JCheckBox httpCheckBox;
    private JTextField httpHostField;
    private JLabel httpPortLabel;
    private JTextField httpPortField;
    private JCheckBox httpAuthCheckBox;
    private JLabel httpAuthUserLabel;
    private JTextField httpAuthUserField;
    private JLabel httpAuthPasswordLabel;
    private JTextField httpAuthPasswordField;
    /**
     * Despite the Socks names, loadValues fills these four fields from the profile's fallback
     * host, fallback port, domain and workstation values, and saveValues passes them back in the
     * matching setEndpoint slots.
     */
    private JCheckBox httpSocksCheckBox;
    private JLabel httpSocksHostLabel;
    private JTextField httpSocksHostField;
    private JLabel httpSocksPortLabel;
    private JTextField httpSocksPortField;
    private JLabel httpSocksUserLabel;
    private JTextField httpSocksUserField;
    private JLabel httpSocksPasswordLabel;
    private JTextField httpSocksPasswordField;
    private JCheckBox httpsCheckBox;
    private JTextField httpsHostField;
    private JTextField httpsPortField;
    private JLabel httpsPortLabel;
    private JCheckBox httpsAuthCheckBox;
    private JTextField httpsAuthUserField;
    private JLabel httpsAuthUserLabel;
    private JTextField httpsAuthPasswordField;
    private JLabel httpsAuthPasswordLabel;
    private JCheckBox httpsSocksCheckBox;
    private JTextField httpsSocksHostField;
    private JLabel httpsSocksHostLabel;
    private JTextField httpsSocksPortField;
    private JLabel httpsSocksPortLabel;
    private JTextField httpsSocksUserField;
    private JLabel httpsSocksUserLabel;
    private JTextField httpsSocksPasswordField;
    private JLabel httpsSocksPasswordLabel;
    private JCheckBox ftpCheckBox;
    private JTextField ftpHostField;
    private JTextField ftpPortField;
    private JLabel ftpPortLabel;
    private JCheckBox ftpAuthCheckBox;
    private JTextField ftpAuthUserField;
    private JLabel ftpAuthPasswordLabel;
    private JTextField ftpAuthPasswordField;
    /**
     * These map to profile.forceReload and profile.pacUrl. While this checkbox is selected and
     * usable, updateEnabledStates switches off the manual HTTP, HTTPS and FTP rows.
     */
    private JCheckBox systemProxyCheckBox;
    private JTextField autoConfigUrlField;
    /**
     * Placed in the layout only when FeatureFlags.systemProxySupported is false; it wraps infoPane
     * in a one-cell grid.
     */
    private TitledPanel infoPanel;
    private JEditorPane infoPane;
    /**
     * Held with its own MainOptionsPage type, beside the parent given to super, so context, its
     * textFont and the saved profile can be reached.
     */
    private MainOptionsPage owner;

    ProxyOptionsPanel(MainOptionsPage owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * The checkboxes are created with this panel as an argument and arrive here. Enabled states
     * are recomputed from the current selections before the owner's context is refreshed.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        updateEnabledStates();
        owner.context.refresh();
    }

    @Override
    public final void buildComponents() {
        // instantiate components
        httpCheckBox = ComponentFactory.createCheckBox(this);
        // Host fields get 10 columns and port fields 5, each with the context's text font; the
        // remaining text fields use the font-only overload.
        httpHostField = ComponentFactory.createTextField(null, null, 10, owner.context.textFont);
        httpPortField = ComponentFactory.createTextField(new LengthLimitedDocument(80), null, 5, owner.context.textFont);
        // Each label is built from the field it belongs to; updateEnabledStates later toggles
        // label and field with the same flag.
        httpPortLabel = ComponentFactory.createLabel((JComponent) httpPortField);

        httpAuthCheckBox = ComponentFactory.createCheckBox(this);
        httpAuthUserField = ComponentFactory.createTextField(owner.context.textFont);
        httpAuthUserLabel = ComponentFactory.createLabel((JComponent) httpAuthUserField);
        httpAuthPasswordField = ComponentFactory.createTextField(owner.context.textFont);
        httpAuthPasswordLabel = ComponentFactory.createLabel((JComponent) httpAuthPasswordField);

        httpSocksCheckBox = ComponentFactory.createCheckBox(this);
        httpSocksHostField = ComponentFactory.createTextField(owner.context.textFont);
        httpSocksHostLabel = ComponentFactory.createLabel((JComponent) httpSocksHostField);
        httpSocksPortField = ComponentFactory.createTextField(owner.context.textFont);
        httpSocksPortLabel = ComponentFactory.createLabel((JComponent) httpSocksPortField);
        httpSocksUserField = ComponentFactory.createTextField(owner.context.textFont);
        httpSocksUserLabel = ComponentFactory.createLabel((JComponent) httpSocksUserField);
        httpSocksPasswordField = ComponentFactory.createTextField(owner.context.textFont);
        httpSocksPasswordLabel = ComponentFactory.createLabel((JComponent) httpSocksPasswordField);

        httpsCheckBox = ComponentFactory.createCheckBox(this);
        httpsHostField = ComponentFactory.createTextField(null, null, 10, owner.context.textFont);
        httpsPortField = ComponentFactory.createTextField(new LengthLimitedDocument(443), null, 5, owner.context.textFont);
        httpsPortLabel = ComponentFactory.createLabel((JComponent) httpsPortField);

        httpsAuthCheckBox = ComponentFactory.createCheckBox(this);
        httpsAuthUserField = ComponentFactory.createTextField(owner.context.textFont);
        httpsAuthUserLabel = ComponentFactory.createLabel((JComponent) httpsAuthUserField);
        httpsAuthPasswordField = ComponentFactory.createTextField(owner.context.textFont);
        httpsAuthPasswordLabel = ComponentFactory.createLabel((JComponent) httpsAuthPasswordField);

        httpsSocksCheckBox = ComponentFactory.createCheckBox(this);
        httpsSocksHostField = ComponentFactory.createTextField(owner.context.textFont);
        httpsSocksHostLabel = ComponentFactory.createLabel((JComponent) httpsSocksHostField);
        httpsSocksPortField = ComponentFactory.createTextField(owner.context.textFont);
        httpsSocksPortLabel = ComponentFactory.createLabel((JComponent) httpsSocksPortField);
        httpsSocksUserField = ComponentFactory.createTextField(owner.context.textFont);
        httpsSocksUserLabel = ComponentFactory.createLabel((JComponent) httpsSocksUserField);
        httpsSocksPasswordField = ComponentFactory.createTextField(owner.context.textFont);
        httpsSocksPasswordLabel = ComponentFactory.createLabel((JComponent) httpsSocksPasswordField);

        ftpCheckBox = ComponentFactory.createCheckBox(this);
        ftpHostField = ComponentFactory.createTextField(null, null, 10, owner.context.textFont);
        ftpPortField = ComponentFactory.createTextField(new LengthLimitedDocument(21), null, 5, owner.context.textFont);
        ftpPortLabel = ComponentFactory.createLabel((JComponent) ftpPortField);

        ftpAuthCheckBox = ComponentFactory.createCheckBox(this);
        ftpAuthUserField = ComponentFactory.createTextField(owner.context.textFont);
        ftpAuthPasswordField = ComponentFactory.createTextField(owner.context.textFont);
        ftpAuthPasswordLabel = ComponentFactory.createLabel((JComponent) ftpAuthPasswordField);

        systemProxyCheckBox = ComponentFactory.createCheckBox(this);
        // The auto-config URL field has no label of its own; its text comes from the same message
        // as the system proxy checkbox.
        autoConfigUrlField = ComponentFactory.createTextField(owner.context.textFont);

        CellConstraints cc = new CellConstraints();

        FormLayout layout;
        JPanel httpExtraPanel = null;
        JPanel httpsExtraPanel = null;
        JPanel ftpExtraPanel = null;

        // The nested auth and Socks panels are built only when SOCKS is supported. Otherwise the
        // three panel variables stay null and are never added, so rows 4, 8 and 12 of the main
        // grid stay empty. Their widgets still exist, and saveValues still reads them.
        if (FeatureFlags.socksSupported) {
            // HTTP extras grid: column 1 is a 10dlu indent, columns 2 and 6 hold labels, and 4 and
            // 8 hold growing fields. Row 1 is the auth checkbox and row 2 its user and password.
            // Row 4 is the Socks checkbox, and rows 5 and 7 hold its host, port, user and
            // password. Rows 3 and 6 are gaps.
            layout = new FormLayout("10dlu, p, 4dlu, p:g, 5dlu, p, 2dlu, p:g", "p,p,5dlu, p,p,2dlu,p");
            httpExtraPanel = new JPanel(layout);
            httpExtraPanel.setOpaque(false);

            // Checkboxes start in the indent column and span seven columns, so their text can run
            // across the label and field columns below.
            httpExtraPanel.add(httpAuthCheckBox, cc.xyw(1, 1, 7));
            httpExtraPanel.add(httpAuthUserLabel, cc.xy(2, 2));
            httpExtraPanel.add(httpAuthUserField, cc.xy(4, 2));
            httpExtraPanel.add(httpAuthPasswordLabel, cc.xy(6, 2));
            httpExtraPanel.add(httpAuthPasswordField, cc.xy(8, 2));

            httpExtraPanel.add(httpSocksCheckBox, cc.xyw(1, 4, 7));
            httpExtraPanel.add(httpSocksHostLabel, cc.xy(2, 5));
            httpExtraPanel.add(httpSocksHostField, cc.xy(4, 5));
            httpExtraPanel.add(httpSocksPortLabel, cc.xy(6, 5));
            httpExtraPanel.add(httpSocksPortField, cc.xy(8, 5));
            httpExtraPanel.add(httpSocksUserLabel, cc.xy(2, 7));
            httpExtraPanel.add(httpSocksUserField, cc.xy(4, 7));
            httpExtraPanel.add(httpSocksPasswordLabel, cc.xy(6, 7));
            httpExtraPanel.add(httpSocksPasswordField, cc.xy(8, 7));

            // HTTPS gets an identical grid with the same cell placement as HTTP.
            layout = new FormLayout("10dlu, p, 4dlu, p:g, 5dlu, p, 2dlu, p:g", "p,p, 5dlu, p,p,2dlu,p");
            httpsExtraPanel = new JPanel(layout);
            httpsExtraPanel.setOpaque(false);

            httpsExtraPanel.add(httpsAuthCheckBox, cc.xyw(1, 1, 7));
            httpsExtraPanel.add(httpsAuthUserLabel, cc.xy(2, 2));
            httpsExtraPanel.add(httpsAuthUserField, cc.xy(4, 2));
            httpsExtraPanel.add(httpsAuthPasswordLabel, cc.xy(6, 2));
            httpsExtraPanel.add(httpsAuthPasswordField, cc.xy(8, 2));

            httpsExtraPanel.add(httpsSocksCheckBox, cc.xyw(1, 4, 7));
            httpsExtraPanel.add(httpsSocksHostLabel, cc.xy(2, 5));
            httpsExtraPanel.add(httpsSocksHostField, cc.xy(4, 5));
            httpsExtraPanel.add(httpsSocksPortLabel, cc.xy(6, 5));
            httpsExtraPanel.add(httpsSocksPortField, cc.xy(8, 5));
            httpsExtraPanel.add(httpsSocksUserLabel, cc.xy(2, 7));
            httpsExtraPanel.add(httpsSocksUserField, cc.xy(4, 7));
            httpsExtraPanel.add(httpsSocksPasswordLabel, cc.xy(6, 7));
            httpsExtraPanel.add(httpsSocksPasswordField, cc.xy(8, 7));

            // FTP has no Socks group, so its extras fit in one row: auth checkbox, user field,
            // password label and password field in columns 1, 3, 5 and 7.
            layout = new FormLayout("p, 4dlu, p:g, 5dlu, p, 2dlu, p:g", "p");
            ftpExtraPanel = new JPanel(layout);
            ftpExtraPanel.setOpaque(false);

            ftpExtraPanel.add(ftpAuthCheckBox, cc.xy(1, 1));
            ftpExtraPanel.add(ftpAuthUserField, cc.xy(3, 1));
            ftpExtraPanel.add(ftpAuthPasswordLabel, cc.xy(5, 1));
            ftpExtraPanel.add(ftpAuthPasswordField, cc.xy(7, 1));
        }

        // Main grid: column 1 is an indent, column 2 is at least 45dlu for the protocol
        // checkboxes, column 4 is the growing host field, and columns 6 and 8 hold the port label
        // and field. Row 1 is the title. Rows 2, 6 and 10 are the HTTP, HTTPS and FTP lines, and
        // rows 4, 8 and 12 their extra panels. Row 14 is the system proxy line. Rows 3 to 13 with
        // odd numbers are spacers, with 20dlu before row 14.
        layout = new FormLayout(
                "10dlu, max(45dlu;p), 2dlu, p:g, 5dlu, p, 2dlu, p",
                "p,   p, 5dlu, p, 10dlu, p, 5dlu, p, 10dlu, p, 5dlu, p, 20dlu, p");

        contentPanel.setLayout(layout);

        // layout components and subpanels
        contentPanel.add(titleLabel, cc.xyw(1, 1, 8));

        // The protocol checkboxes cover the indent and checkbox columns; only the HTTP one also
        // gets fill alignment both ways.
        contentPanel.add(httpCheckBox, cc.xyw(1, 2, 2, "f,f"));
        contentPanel.add(httpHostField, cc.xy(4, 2));
        contentPanel.add(httpPortLabel, cc.xy(6, 2));
        contentPanel.add(httpPortField, cc.xy(8, 2));

        contentPanel.add(httpsCheckBox, cc.xyw(1, 6, 2));
        contentPanel.add(httpsHostField, cc.xy(4, 6));
        contentPanel.add(httpsPortLabel, cc.xy(6, 6));
        contentPanel.add(httpsPortField, cc.xy(8, 6));

        contentPanel.add(ftpCheckBox, cc.xyw(1, 10, 2));
        contentPanel.add(ftpHostField, cc.xy(4, 10));
        contentPanel.add(ftpPortLabel, cc.xy(6, 10));
        contentPanel.add(ftpPortField, cc.xy(8, 10));

        if (FeatureFlags.socksSupported) {
            // Extra panels start at column 2 and span to column 8, so they sit under the indent
            // rather than in it.
            contentPanel.add(httpExtraPanel, cc.xyw(2, 4, 7));
            contentPanel.add(httpsExtraPanel, cc.xyw(2, 8, 7));
            contentPanel.add(ftpExtraPanel, cc.xyw(2, 12, 7));
        }

        contentPanel.add(systemProxyCheckBox, cc.xyw(1, 14, 2));
        contentPanel.add(autoConfigUrlField, cc.xyw(4, 14, 5));

        // infoPane and infoPanel are created in every case, but they are placed in the grid only
        // when system proxy support is off.
        infoPane = ComponentFactory.createInfoPane(false, 0, 0);

        infoPanel = new TitledPanel(new FormLayout("p:g", "p"));

        // Without system proxy support, three rows are appended: 15 becomes a 15dlu gap, 16 the
        // info panel and 17 a 3dlu gap. The HTTPS row and the system proxy controls start
        // disabled, and updateEnabledStates keeps the HTTPS widgets disabled afterwards.
        if (FeatureFlags.systemProxySupported == false) {
            layout.appendRow(RowSpec.decode("15dlu"));
            layout.appendRow(RowSpec.decode("p"));
            layout.appendRow(RowSpec.decode("3dlu"));
            infoPanel.add(infoPane, cc.xy(1, 1));
            contentPanel.add(infoPanel, cc.xyw(1, 16, 7));

            ComponentFactory.setEnabled(httpsCheckBox, false);
            ComponentFactory.setEnabled(httpsHostField, false);
            ComponentFactory.setEnabled(httpsPortLabel, false);
            ComponentFactory.setEnabled(httpsPortField, false);
            ComponentFactory.setEnabled(systemProxyCheckBox, false);
            ComponentFactory.setEnabled(autoConfigUrlField, false);
        }
    }

    /**
     * Derives every enabled state from the checkboxes. An active system proxy overrides all manual
     * rows. Each protocol checkbox gates its host, port and sub-checkboxes, and each sub-checkbox
     * gates its own fields only while its protocol is on. It only calls setEnabled; selections and
     * text are never changed here.
     */
    private void updateEnabledStates() {
        boolean pacEnabled;
        boolean http;
        boolean httpAuth;
        boolean httpSocks;
        boolean https;
        boolean httpsAuth;
        boolean httpsSocks;
        boolean ftp;

        // system/pac proxy settings
        if (!fileStore.systemProxyAvailable) {
            ComponentFactory.setEnabled(systemProxyCheckBox, false);
            pacEnabled = false;
        } else
            pacEnabled = systemProxyCheckBox.isSelected();
        ComponentFactory.setEnabled(autoConfigUrlField, pacEnabled);

        // http settings
        http = pacEnabled ? false : httpCheckBox.isSelected();
        ComponentFactory.setEnabled(httpCheckBox, !pacEnabled);
        ComponentFactory.setEnabled(httpHostField, http);
        ComponentFactory.setEnabled(httpPortLabel, http);
        ComponentFactory.setEnabled(httpPortField, http);
        ComponentFactory.setEnabled(httpAuthCheckBox, http);
        ComponentFactory.setEnabled(httpSocksCheckBox, http);

        // Sub-fields need both the protocol and their own checkbox. With HTTP checked and auth
        // unchecked, host and port stay usable but user and password are grey.
        if (http && httpAuthCheckBox.isSelected())
            httpAuth = true;
        else
            httpAuth = false;

        ComponentFactory.setEnabled(httpAuthUserLabel, httpAuth);
        ComponentFactory.setEnabled(httpAuthUserField, httpAuth);
        ComponentFactory.setEnabled(httpAuthPasswordLabel, httpAuth);
        ComponentFactory.setEnabled(httpAuthPasswordField, httpAuth);

        if (http && httpSocksCheckBox.isSelected())
            httpSocks = true;
        else
            httpSocks = false;

        ComponentFactory.setEnabled(httpSocksHostLabel, httpSocks);
        ComponentFactory.setEnabled(httpSocksHostField, httpSocks);
        ComponentFactory.setEnabled(httpSocksPortLabel, httpSocks);
        ComponentFactory.setEnabled(httpSocksPortField, httpSocks);
        ComponentFactory.setEnabled(httpSocksUserLabel, httpSocks);
        ComponentFactory.setEnabled(httpSocksUserField, httpSocks);
        ComponentFactory.setEnabled(httpSocksPasswordLabel, httpSocks);
        ComponentFactory.setEnabled(httpSocksPasswordField, httpSocks);

        // https settings
        if (FeatureFlags.systemProxySupported)
            https = pacEnabled ? false : httpsCheckBox.isSelected();
        else {
            https = false;
            pacEnabled = true;
        }
        ComponentFactory.setEnabled(httpsCheckBox, !pacEnabled);
        ComponentFactory.setEnabled(httpsHostField, https);
        ComponentFactory.setEnabled(httpsPortLabel, https);
        ComponentFactory.setEnabled(httpsPortField, https);
        ComponentFactory.setEnabled(httpsAuthCheckBox, https);
        ComponentFactory.setEnabled(httpsSocksCheckBox, https);

        if (https && httpsAuthCheckBox.isSelected())
            httpsAuth = true;
        else
            httpsAuth = false;

        ComponentFactory.setEnabled(httpsAuthUserLabel, httpsAuth);
        ComponentFactory.setEnabled(httpsAuthUserField, httpsAuth);
        ComponentFactory.setEnabled(httpsAuthPasswordLabel, httpsAuth);
        ComponentFactory.setEnabled(httpsAuthPasswordField, httpsAuth);

        if (https && httpsSocksCheckBox.isSelected())
            httpsSocks = true;
        else
            httpsSocks = false;

        ComponentFactory.setEnabled(httpsSocksHostLabel, httpsSocks);
        ComponentFactory.setEnabled(httpsSocksHostField, httpsSocks);
        ComponentFactory.setEnabled(httpsSocksPortLabel, httpsSocks);
        ComponentFactory.setEnabled(httpsSocksPortField, httpsSocks);
        ComponentFactory.setEnabled(httpsSocksUserLabel, httpsSocks);
        ComponentFactory.setEnabled(httpsSocksUserField, httpsSocks);
        ComponentFactory.setEnabled(httpsSocksPasswordLabel, httpsSocks);
        ComponentFactory.setEnabled(httpsSocksPasswordField, httpsSocks);

        // ftp settings
        ftp = pacEnabled ? false : ftpCheckBox.isSelected();
        ComponentFactory.setEnabled(ftpCheckBox, !pacEnabled);
        ComponentFactory.setEnabled(ftpHostField, ftp);
        ComponentFactory.setEnabled(ftpPortLabel, ftp);
        ComponentFactory.setEnabled(ftpPortField, ftp);
        ComponentFactory.setEnabled(ftpAuthCheckBox, ftp);

        // From here on, ftp means FTP authentication is active, and it gates the user and password
        // widgets.
        if (ftp && ftpAuthCheckBox.isSelected())
            ftp = true;
        else
            ftp = false;

        ComponentFactory.setEnabled(ftpAuthUserField, ftp);
        ComponentFactory.setEnabled(ftpAuthPasswordLabel, ftp);
        ComponentFactory.setEnabled(ftpAuthPasswordField, ftp);
    }

    @Override
    protected final void saveValues(Profile profile) {
        // This comparison must run before pacUrl is overwritten two lines below. If the URL text
        // changed, the stored pacScript is cleared; an unchanged URL keeps it.
        if (!ComponentFactory.getText(autoConfigUrlField).equals(profile.pacUrl))
            profile.pacScript = null;

        profile.forceReload = systemProxyCheckBox.isSelected();
        profile.pacUrl = ComponentFactory.getText(autoConfigUrlField);

        // Slot 0 is HTTP, 1 HTTPS and 2 FTP. Values are saved exactly as the widgets hold them,
        // even when updateEnabledStates has disabled them. The HTTP port is read with 80 passed to
        // getPort as its default argument.
        profile.setEndpoint(0,
                httpCheckBox.isSelected(),
                ComponentFactory.getText(httpHostField),
                ComponentFactory.getPort(httpPortField, 80),
                httpAuthCheckBox.isSelected(),
                ComponentFactory.getText(httpAuthUserField),
                ComponentFactory.getText(httpAuthPasswordField),
                httpSocksCheckBox.isSelected(),
                ComponentFactory.getText(httpSocksHostField),
                ComponentFactory.getText(httpSocksPortField),
                ComponentFactory.getText(httpSocksUserField),
                ComponentFactory.getText(httpSocksPasswordField));

        // HTTPS passes 443 to getPort, and its Socks fields fill the same argument positions as
        // HTTP's.
        profile.setEndpoint(1,
                httpsCheckBox.isSelected(),
                ComponentFactory.getText(httpsHostField),
                ComponentFactory.getPort(httpsPortField, 443),
                httpsAuthCheckBox.isSelected(),
                ComponentFactory.getText(httpsAuthUserField),
                ComponentFactory.getText(httpsAuthPasswordField),
                httpsSocksCheckBox.isSelected(),
                ComponentFactory.getText(httpsSocksHostField),
                ComponentFactory.getText(httpsSocksPortField),
                ComponentFactory.getText(httpsSocksUserField),
                ComponentFactory.getText(httpsSocksPasswordField));

        // FTP has no Socks group, so the fallback flag is false and its four text arguments are
        // null; 21 is the getPort default.
        profile.setEndpoint(2,
                ftpCheckBox.isSelected(),
                ComponentFactory.getText(ftpHostField),
                ComponentFactory.getPort(ftpPortField, 21),
                ftpAuthCheckBox.isSelected(),
                ComponentFactory.getText(ftpAuthUserField),
                ComponentFactory.getText(ftpAuthPasswordField),
                false,
                null,
                null,
                null,
                null);
    }

    @Override
    protected final void loadValues(Profile profile) {
        // Copies the profile into the widgets field by field, mirroring the argument order
        // saveValues uses for each endpoint.
        systemProxyCheckBox.setSelected(profile.forceReload);
        autoConfigUrlField.setText(profile.pacUrl);

        httpCheckBox.setSelected(profile.httpEnabled);
        httpHostField.setText(profile.httpHost);
        ComponentFactory.setPort(httpPortField, profile.httpPort);
        httpAuthCheckBox.setSelected(profile.httpAuth);
        httpAuthUserField.setText(profile.httpUser);
        httpAuthPasswordField.setText(profile.httpPassword);
        httpSocksCheckBox.setSelected(profile.httpFallback);
        httpSocksHostField.setText(profile.fallbackHost);
        httpSocksPortField.setText(profile.fallbackPort);
        // The SOCKS user and password fields hold the NTLM domain and workstation.
        httpSocksUserField.setText(profile.httpDomain);
        httpSocksPasswordField.setText(profile.httpWorkstation);

        httpsCheckBox.setSelected(profile.httpsEnabled);
        httpsHostField.setText(profile.httpsHost);
        ComponentFactory.setPort(httpsPortField, profile.httpsPort);
        httpsAuthCheckBox.setSelected(profile.httpsAuth);
        httpsAuthUserField.setText(profile.httpsUser);
        httpsAuthPasswordField.setText(profile.httpsPassword);
        httpsSocksCheckBox.setSelected(profile.httpsFallback);
        httpsSocksHostField.setText(profile.httpsFallbackHost);
        httpsSocksPortField.setText(profile.httpsFallbackPort);
        httpsSocksUserField.setText(profile.httpsDomain);
        httpsSocksPasswordField.setText(profile.httpsWorkstation);

        ftpCheckBox.setSelected(profile.ftpEnabled);
        ftpHostField.setText(profile.ftpHost);
        ComponentFactory.setPort(ftpPortField, profile.ftpPort);
        ftpAuthCheckBox.setSelected(profile.ftpAuth);
        ftpAuthUserField.setText(profile.ftpUser);
        ftpAuthPasswordField.setText(profile.ftpPassword);

        // JCheckBox.setSelected fires no ActionEvent, so actionPerformed does not run for loaded
        // selections; this call brings the enabled states in line with them.
        updateEnabledStates();
    }

    @Override
    public final boolean isModified(Profile p) {
        // The baseline is the saved profile on the owner's context, which must be an AppHost or
        // the cast throws ClassCastException.
        Profile saved = ((AppHost) owner.context).savedProfile;
        boolean result;

        // Flags and ports are compared with !=, and text values through changeDetector.differs.
        // The || chain stops at the first difference, so a changed HTTP port returns true without
        // examining HTTPS or FTP. The compared fields are the ones loadValues reads, so a new
        // setting needs an entry in both places.
        result = saved.forceReload != p.forceReload ||
                AppConfig.changeDetector.differs(saved.pacUrl, p.pacUrl) ||
                saved.httpEnabled != p.httpEnabled ||
                AppConfig.changeDetector.differs(saved.httpHost, p.httpHost) ||
                saved.httpPort != p.httpPort ||
                saved.httpAuth != p.httpAuth ||
                AppConfig.changeDetector.differs(saved.httpUser, p.httpUser) ||
                AppConfig.changeDetector.differs(saved.httpPassword, p.httpPassword) ||
                saved.httpFallback != p.httpFallback ||
                AppConfig.changeDetector.differs(saved.fallbackHost, p.fallbackHost) ||
                AppConfig.changeDetector.differs(saved.fallbackPort, p.fallbackPort) ||
                AppConfig.changeDetector.differs(saved.httpDomain, p.httpDomain) ||
                AppConfig.changeDetector.differs(saved.httpWorkstation, p.httpWorkstation) ||
                saved.httpsEnabled != p.httpsEnabled ||
                AppConfig.changeDetector.differs(saved.httpsHost, p.httpsHost) ||
                saved.httpsPort != p.httpsPort ||
                saved.httpsAuth != p.httpsAuth ||
                AppConfig.changeDetector.differs(saved.httpsUser, p.httpsUser) ||
                AppConfig.changeDetector.differs(saved.httpsPassword, p.httpsPassword) ||
                saved.httpsFallback != p.httpsFallback ||
                AppConfig.changeDetector.differs(saved.httpsFallbackHost, p.httpsFallbackHost) ||
                AppConfig.changeDetector.differs(saved.httpsFallbackPort, p.httpsFallbackPort) ||
                AppConfig.changeDetector.differs(saved.httpsDomain, p.httpsDomain) ||
                AppConfig.changeDetector.differs(saved.httpsWorkstation, p.httpsWorkstation) ||
                saved.ftpEnabled != p.ftpEnabled ||
                AppConfig.changeDetector.differs(saved.ftpHost, p.ftpHost) ||
                saved.ftpPort != p.ftpPort ||
                saved.ftpAuth != p.ftpAuth ||
                AppConfig.changeDetector.differs(saved.ftpUser, p.ftpUser) ||
                AppConfig.changeDetector.differs(saved.ftpPassword, p.ftpPassword);
        // The result is also stored in the inherited modified field as well as being returned.
        this.modified = result;

        return result;
    }

    @Override
    public final void registerComponents() {
        // Attaches localized text to widgets created in buildComponents, so it must run after that
        // method.
        resources.localize(titleLabel, 837);

        // Messages 836 and 835 are formatted with the protocol name, so one pair of ids labels the
        // HTTP, HTTPS and FTP checkboxes.
        resources.localize(httpCheckBox, Messages.get(836, "HTTP"), Messages.get(835, "HTTP"));
        resources.localize(httpHostField, -1, 834);
        resources.localize(httpPortLabel, 833);
        resources.localize(httpPortField, -1, 833);

        // The HTTP and HTTPS auth and Socks groups share the same message ids, and each label
        // shares its id with its field.
        resources.localize(httpAuthCheckBox, 95);
        resources.localize(httpAuthUserLabel, 93);
        resources.localize(httpAuthUserField, 93);
        resources.localize(httpAuthPasswordLabel, 92);
        resources.localize(httpAuthPasswordField, 92);

        resources.localize(httpSocksCheckBox, 94);
        resources.localize(httpSocksHostLabel, 93);
        resources.localize(httpSocksHostField, 93);
        resources.localize(httpSocksPortLabel, 92);
        resources.localize(httpSocksPortField, 92);
        resources.localize(httpSocksUserLabel, 91);
        resources.localize(httpSocksUserField, 91);
        resources.localize(httpSocksPasswordLabel, 90);
        resources.localize(httpSocksPasswordField, 90);

        resources.localize(httpsCheckBox, Messages.get(836, "HTTPS"), Messages.get(835, "HTTPS"));
        resources.localize(httpsHostField, -1, 834);
        resources.localize(httpsPortLabel, 833);
        resources.localize(httpsPortField, -1, 833);

        resources.localize(httpsAuthCheckBox, 95);
        resources.localize(httpsAuthUserLabel, 93);
        resources.localize(httpsAuthUserField, 93);
        resources.localize(httpsAuthPasswordLabel, 92);
        resources.localize(httpsAuthPasswordField, 92);

        resources.localize(httpsSocksCheckBox, 94);
        resources.localize(httpsSocksHostLabel, 93);
        resources.localize(httpsSocksHostField, 93);
        resources.localize(httpsSocksPortLabel, 92);
        resources.localize(httpsSocksPortField, 92);
        resources.localize(httpsSocksUserLabel, 91);
        resources.localize(httpsSocksUserField, 91);
        resources.localize(httpsSocksPasswordLabel, 90);
        resources.localize(httpsSocksPasswordField, 90);

        resources.localize(ftpCheckBox, Messages.get(836, "FTP"), Messages.get(835, "FTP"));
        resources.localize(ftpHostField, -1, 834);
        resources.localize(ftpPortLabel, 833);
        resources.localize(ftpPortField, -1, 833);

        resources.localize(ftpAuthCheckBox, 93);
        resources.localize(ftpAuthUserField, 93);
        resources.localize(ftpAuthPasswordLabel, 92);
        resources.localize(ftpAuthPasswordField, 92);

        resources.localize(systemProxyCheckBox, 831, 830);
        resources.localize(autoConfigUrlField, 831);

        // infoPanel and infoPane receive text even when buildComponents never added them to the
        // layout.
        infoPanel.setTitle(792, 792);

        resources.localize(infoPane, BasePanel.getStatusId());
    }

    /**
     * No title id is given; getTitle supplies message 838 directly, and toString returns the same
     * text.
     */
    @Override
    public final int getTitleId() {
        return -1;
    }

    @Override
    public final String getTitle() {
        return Messages.get(838);
    }

    @Override
    public final String toString() {
        return Messages.get(838);
    }

    @Override
    public final int getIconId() {
        return -1;
    }

    @Override
    public final String[] getKeys() {
        return LocalizedLabels.proxy;
    }
}
