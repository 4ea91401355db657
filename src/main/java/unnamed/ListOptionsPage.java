/*
 * Settings section laid out as three titled groups. The first holds a domain made of a prefix, a
 * literal dot and a suffix, plus a toggle and a short-domain field. The second holds two limits
 * with a flag between them, and the third a numeric field and a text path. onPrepare copies the
 * controls into settings and has settings normalize the domain, onReset copies settings back into
 * the controls, and handleEvent compares the held settings with a given object field by field. The
 * suffix toggle reports to this page, which enables or disables the short-domain field to match
 * before refreshing owner.context.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class ListOptionsPage extends SectionPanel
implements ActionListener {
    private TitledPanel rowOnePanel;
    private TitledPanel rowTwoPanel;
    private TitledPanel rowThreePanel;
    private JLabel nameLabel;
    private JLabel keyLabel;
    private JTextField nameField;
    private JTextField keyField;
    private JTextField suffixField;
    /**
     * Its state is saved as confirmExit, and it also decides whether suffixField is enabled, both
     * on clicks and on reset.
     */
    private JCheckBox suffixToggle;
    private JLabel limitLabel1;
    private JLabel limitLabel2;
    private JLabel limitLabel3;
    private JTextField limitField1;
    private JCheckBox enableToggle;
    private JLabel rangeLabel1;
    private JLabel rangeLabel2;
    private JLabel rangeLabel3;
    private JTextField rangeField1;
    private JLabel sizeLabel1;
    private JLabel sizeLabel2;
    private JTextField sizeField;
    private JLabel pathLabel;
    private JTextField pathField;
    private TitledPanel formPanel;
    private JEditorPane infoPane;
    /**
     * Kept as the concrete owner type so that the builder and listener can reach owner.context.
     */
    private TabbedSettingsPanel owner;

    ListOptionsPage(TabbedSettingsPanel owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * Only suffixToggle registers this page, so this runs only on toggle clicks. The toggle does
     * not report to changeListener, so owner.context.refresh() is called here directly after the
     * field is synced.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        ComponentFactory.setEnabledState(suffixField, suffixToggle.isSelected());
        owner.context.refresh();
    }

    @Override
    public final void buildComponents() {
        nameLabel = new JLabel();
        nameField = ComponentFactory.createTextField(new ShortTextDocument(),
                null, 5, owner.context.inputListener);
        keyField = ComponentFactory.createTextField(new ShortTextDocument(),
                null, 5, owner.context.inputListener);
        keyLabel = new JLabel();
        suffixField = ComponentFactory.createTextField(new ShortTextDocument(),
                null, 5, owner.context.inputListener);
        suffixToggle = ComponentFactory.createCheckBox(this);
        // The key label's hover listener is given both the short-domain field and its toggle.
        keyLabel.addMouseListener(new HoverTipListener(suffixField, suffixToggle));
        limitLabel1 = new JLabel();
        limitLabel2 = new JLabel();
        limitLabel3 = new JLabel();
        // The document is built with a limit of 100, and onPrepare passes the same 100 to
        // getIntValue. The range field pairs 200 and the size field 500 in the same way.
        limitField1 = ComponentFactory.createTextField(new LengthLimitedDocument(100),
                null, 10, owner.context.inputListener);
        // One listener instance is shared by all three limit labels, each tied to limitField1. The
        // range, size and path labels below repeat this pattern with their own fields.
        HoverTipListener tipListener = new HoverTipListener(limitField1);
        limitLabel1.addMouseListener(tipListener);
        limitLabel2.addMouseListener(tipListener);
        limitLabel3.addMouseListener(tipListener);
        enableToggle = ComponentFactory.createCheckBox(owner.context.changeListener);
        rangeLabel1 = new JLabel();
        rangeLabel2 = new JLabel();
        rangeLabel3 = new JLabel();
        rangeField1 = ComponentFactory.createTextField(new LengthLimitedDocument(200),
                null, 10, owner.context.inputListener);
        tipListener = new HoverTipListener(rangeField1);
        rangeLabel1.addMouseListener(tipListener);
        rangeLabel2.addMouseListener(tipListener);
        rangeLabel3.addMouseListener(tipListener);
        sizeLabel1 = new JLabel();
        sizeField = ComponentFactory.createTextField(new LengthLimitedDocument(500),
                null, 10, owner.context.inputListener);
        sizeLabel2 = new JLabel();
        tipListener = new HoverTipListener(sizeField);
        sizeLabel1.addMouseListener(tipListener);
        sizeLabel2.addMouseListener(tipListener);
        pathLabel = new JLabel();
        pathField = ComponentFactory.createTextField(new TextDocument(),
                null, 10, owner.context.inputListener);
        tipListener = new HoverTipListener(pathField);
        pathLabel.addMouseListener(tipListener);
        CellConstraints cc = new CellConstraints();
        // Eight columns: the name label, the name field, a literal dot, the key field, a 20dlu
        // gap, the key label, the suffix toggle and the suffix field.
        FormLayout rowLayout = new FormLayout("p, p, p, p, 20dlu, p, p, p", "p");
        rowOnePanel = new TitledPanel(rowLayout);
        rowOnePanel.add(nameLabel, cc.xy(1, 1));
        rowOnePanel.add(nameField, cc.xy(2, 1));
        rowOnePanel.add(new JLabel("."), cc.xy(3, 1));
        rowOnePanel.add(keyField, cc.xy(4, 1));
        rowOnePanel.add(keyLabel, cc.xy(6, 1));
        rowOnePanel.add(suffixToggle, cc.xy(7, 1));
        rowOnePanel.add(suffixField, cc.xy(8, 1));
        // A fresh CellConstraints is used for the second and later groups. Every add passes
        // explicit coordinates, so no position carries over.
        cc = new CellConstraints();
        rowLayout = new FormLayout("p, p, 3dlu, p, 3dlu, p:g", "p, p, 5dlu, p");
        // In JGoodies, a row group forces equal heights, so the limit row, toggle row and range
        // row (rows 1, 2 and 4) share one height. Row 3 is the 5dlu gap.
        rowLayout.setRowGroups(new int[][] {{1, 2, 4}});
        rowTwoPanel = new TitledPanel(rowLayout);
        rowTwoPanel.add(limitLabel1, cc.xy(1, 1));
        rowTwoPanel.add(limitLabel2, cc.xy(2, 1));
        rowTwoPanel.add(limitField1, cc.xy(4, 1));
        rowTwoPanel.add(limitLabel3, cc.xy(6, 1));
        // The toggle spans columns 2 to 6, so it lines up under the limit labels and field rather
        // than under the first label.
        rowTwoPanel.add(enableToggle, cc.xyw(2, 2, 5));
        rowTwoPanel.add(rangeLabel1, cc.xy(1, 4));
        rowTwoPanel.add(rangeLabel2, cc.xy(2, 4));
        rowTwoPanel.add(rangeField1, cc.xy(4, 4));
        rowTwoPanel.add(rangeLabel3, cc.xy(6, 4));
        rowLayout = new FormLayout("r:p, 3dlu, p, 3dlu, p:g", "p, 3dlu, p");
        // Rows 1 and 3, the size row and the path row, share one height. Row 2 is the 3dlu gap
        // between them.
        rowLayout.setRowGroups(new int[][] {{1, 3}});
        rowThreePanel = new TitledPanel(rowLayout);
        rowThreePanel = new TitledPanel(rowLayout);
        rowThreePanel.add(sizeLabel1, cc.xy(1, 1));
        rowThreePanel.add(sizeField, cc.xy(3, 1));
        rowThreePanel.add(sizeLabel2, cc.xy(5, 1));
        rowThreePanel.add(pathLabel, cc.xy(1, 3));
        rowThreePanel.add(pathField, cc.xy(3, 3));
        infoPane = ComponentFactory.createEditorPane(false, 0, 0);
        FormLayout formLayout = new FormLayout("p:g", "p");
        formPanel = new TitledPanel(formLayout);
        formPanel.add(infoPane, cc.xy(1, 1));
        // Six rows: the title in row 1, then the three groups in rows 2, 4 and 6 with 10dlu gaps
        // between them.
        FormLayout panelLayout = new FormLayout("p:g", "p, p, 10dlu, p, 10dlu, p");
        panel.setLayout(panelLayout);
        panel.add(titleLabel, cc.xy(1, 1));
        panel.add(rowOnePanel, cc.xy(1, 2));
        panel.add(rowTwoPanel, cc.xy(1, 4));
        panel.add(rowThreePanel, cc.xy(1, 6));
        // In read-only mode, rows 7 to 9 are appended and the info panel sits in row 8. Within
        // this block, only enableToggle is disabled.
        if (FeatureFlags.readOnly) {
            panelLayout.appendRow(RowSpec.decode("15dlu"));
            panelLayout.appendRow(RowSpec.decode("p"));
            panelLayout.appendRow(RowSpec.decode("3dlu"));
            panel.add(formPanel, cc.xy(1, 8));
            ComponentFactory.setEnabledState(enableToggle, false);
        }
    }

    @Override
    protected final void onPrepare(ProxySettings settings) {
        settings.domainPrefix = ComponentFactory.getText(nameField);
        settings.domainSuffix = ComponentFactory.getText(keyField);
        settings.confirmExit = suffixToggle.isSelected();
        settings.shortDomain = ComponentFactory.getText(suffixField);
        // Runs after the prefix, suffix, confirmExit and shortDomain have been written, so
        // normalizeDomain sees the values just taken from the controls.
        settings.normalizeDomain();
        // Each number is read with the same value its field's document was built with: 100, 200
        // and 500.
        settings.maxConnections = ComponentFactory.getIntValue(limitField1, 100);
        settings.ignoreErrors = enableToggle.isSelected();
        settings.listingThreshold = ComponentFactory.getIntValue(rangeField1, 200);
        settings.groupThreshold = ComponentFactory.getIntValue(sizeField, 500);
        settings.themeName = ComponentFactory.getText(pathField);
    }

    @Override
    protected final void onReset(ProxySettings settings) {
        nameField.setText(settings.domainPrefix);
        keyField.setText(settings.domainSuffix);
        suffixToggle.setSelected(settings.confirmExit);
        // JCheckBox.setSelected fires no ActionEvent, so actionPerformed does not run here. The
        // short-domain field's enabled state must therefore be synced by hand, right after the
        // toggle is set.
        ComponentFactory.setEnabledState(suffixField, suffixToggle.isSelected());
        suffixField.setText(settings.shortDomain);
        ComponentFactory.setIntValue(limitField1, settings.maxConnections);
        enableToggle.setSelected(settings.ignoreErrors);
        ComponentFactory.setIntValue(rangeField1, settings.listingThreshold);
        ComponentFactory.setIntValue(sizeField, settings.groupThreshold);
        pathField.setText(settings.themeName);
    }

    @Override
    public final boolean handleEvent(ProxySettings settings) {
        // The domain is compared as fullDomain rather than as domainPrefix and domainSuffix.
        // fullDomain and shortDomain are compared by calling equals on the held settings' values,
        // so those two fields of this.settings must not be null.
        return changed = !(this.settings.fullDomain.equals(
                settings.fullDomain) && this.settings.confirmExit == settings.confirmExit
                    && this.settings.shortDomain.equals(settings.shortDomain)
                    && this.settings.maxConnections == settings.maxConnections
                    && this.settings.ignoreErrors == settings.ignoreErrors
                    && this.settings.listingThreshold == settings.listingThreshold
                    && this.settings.groupThreshold == settings.groupThreshold
                    && !ChangeDetector.differs(this.settings.themeName, settings.themeName));
    }

    @Override
    public final void registerComponents() {
        // The title label is registered with a formatted string rather than a message id. The
        // string is built from a resolved url and settings.fullDomain.
        localizer.register(titleLabel, Messages.format(693, new String[]
            {settings.resolveUrl(LocalizedLabels.navigationItem,
                    LocalizedLabels.domain), settings.fullDomain}), null);
        rowOnePanel.setTitle(692, 692);
        localizer.register(nameLabel, 691);
        localizer.register(nameField, 690);
        localizer.register(keyField, 689);
        localizer.register(keyLabel, 688);
        localizer.register(suffixToggle, -1, 687);
        localizer.register(suffixField, 686);
        rowTwoPanel.setTitle(685, 685);
        // Each limit label passes the same second id that limitField1 uses for its first and
        // third. The range labels and rangeField1 follow the same pattern below.
        localizer.register(limitLabel1, 684, 683);
        localizer.register(limitLabel2, 682, 683);
        localizer.register(limitLabel3, 681, 683);
        localizer.register(limitField1, 683, 680, 683);
        localizer.register(enableToggle, 679, 678);
        localizer.register(rangeLabel1, 677, 675);
        localizer.register(rangeLabel2, 682,675);
        localizer.register(rangeLabel3, 681, 675);
        localizer.register(rangeField1, 675, 676, 675);
        rowThreePanel.setTitle(674, 673);
        localizer.register(sizeLabel1, 672);
        localizer.register(sizeLabel2, 681);
        localizer.register(sizeField, -1, 671);
        localizer.register(pathLabel, 670);
        localizer.register(pathField, -1, 670);
        formPanel.setTitle(792, 792);
        localizer.register(infoPane, BasePanel.getStatusId());
    }

    @Override
    public final int getTitleId() {
        return 695;
    }

    @Override
    public final int getDescriptionId() {
        return 694;
    }

    @Override
    public final String[] getLabelKeys() {
        return LocalizedLabels.navigationDomain;
    }
}
