/*
 * Settings section with one free-text field for highlightStyle, and the second of AdvancedPage's
 * two sections. onReset shows the stored style, and onPrepare writes the field back, substituting
 * a fixed style string when the field is empty. handleEvent relies on ChangeDetector.differs alone
 * to set changed.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class StylePage extends SectionPanel {
    private JLabel styleLabel;
    private JTextField styleField;
    private TitledPanel formPanel;
    private JEditorPane infoPane;
    private AdvancedPage owner;

    StylePage(AdvancedPage owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public final void buildComponents() {
        styleLabel = new JLabel();
        // This field is built with only the input listener, unlike the length-limited fields in
        // other sections.
        styleField = ComponentFactory.createTextField(owner.context.inputListener);
        CellConstraints cc = new CellConstraints();
        infoPane = ComponentFactory.createEditorPane(false, 0, 0);
        FormLayout formLayout = new FormLayout("p:g", "p");
        formPanel = new TitledPanel(formLayout);
        formPanel.add(infoPane, cc.xy(1, 1));
        // Four rows: the title in row 1, the label and field in row 2, a 15dlu gap in row 3, and
        // row 4.
        formLayout = new FormLayout("p, 4dlu, p:g", "p, p, 15dlu, p");
        panel.setLayout(formLayout);
        panel.add(titleLabel, cc.xyw(1, 1, 3));
        panel.add(styleLabel, cc.xy(1, 2));
        panel.add(styleField, cc.xy(3, 2));
        // When isHidden() returns false, rows 5 to 7 are appended, the info panel is added across
        // all three columns, and both the label and the field are disabled.
        if (!isHidden()) {
            formLayout.appendRow(RowSpec.decode("15dlu"));
            formLayout.appendRow(RowSpec.decode("p"));
            formLayout.appendRow(RowSpec.decode("3dlu"));
            panel.add(formPanel, cc.xyw(1, 4, 3));
            ComponentFactory.setEnabledState(styleLabel, false);
            ComponentFactory.setEnabledState(styleField, false);
        }
    }

    @Override
    protected final void onPrepare(ProxySettings settings) {
        String style = ComponentFactory.getText(styleField);
        // An empty field never stores an empty style; the fixed string is stored instead. After a
        // reset, the field therefore shows that string rather than staying blank.
        settings.highlightStyle = (style.length() > 0) ? style
                : "background-color:#ff0;font-weight:normal;";
    }

    @Override
    protected final void onReset(ProxySettings settings) {
        styleField.setText(settings.highlightStyle);
    }

    @Override
    public final boolean handleEvent(ProxySettings settings) {
        // There is no equals comparison here; changed is exactly what ChangeDetector.differs
        // returns for the held and given styles.
        return this.changed = ChangeDetector.differs(this.settings.highlightStyle,
                settings.highlightStyle);
    }

    @Override
    public final void registerComponents() {
        localizer.register(titleLabel, 641);
        localizer.register(styleLabel, 640);
        localizer.register(styleField, -1, 640);
        formPanel.setTitle(792, 792);
        localizer.register(infoPane, BasePanel.getStatusId());
    }

    @Override
    public final boolean isHidden() {
        return FeatureFlags.hidden;
    }
    @Override
    public final int getTitleId() {
        return 643;
    }

    @Override
    public final int getDescriptionId() {
        return 642;
    }
}
