/*
 * A preferences section with one labelled combo box that edits ProxySettings.fontSize through a
 * ComboModel built over Configurable.fontSizes. onReset pushes a value into the model, onPrepare
 * reads the model's value field back, and handleEvent compares fontSize between the stored and
 * candidate settings.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

final class LanguagePanel extends SectionPanel implements Configurable {
    private TabbedSettingsPanel owner;
    private JLabel label;
    private JComboBox languageCombo;

    LanguagePanel(TabbedSettingsPanel parent) {
        super(parent);
        owner = parent;
    }

    @Override
    public final void buildComponents() {
        label = new JLabel();
        // The model is seeded with settings.fontSize at build time; later loads go through
        // setValue in onReset.
        languageCombo = new JComboBox<>(new ComboModel(Configurable.fontSizes, settings.fontSize));
        languageCombo.addActionListener(owner.window.listener);
        languageCombo.setOpaque(false);
        ComponentFactory.link(languageCombo, label);
        // The growing fourth column absorbs spare width so the combo stays at its preferred size
        // next to its label.
        FormLayout layout = new FormLayout("p, 4dlu, p, p:g", "p, p");
        panel.setLayout(layout);
        CellConstraints cc = new CellConstraints();
        panel.add(title, cc.xyw(1, 1, 4));
        panel.add(label, cc.xy(1, 2));
        panel.add(languageCombo, cc.xy(3, 2));
    }

    @Override
    protected final void onPrepare(ProxySettings config) {
        // Reads the model's value field rather than the selected index or item.
        config.fontSize = ((ComboModel) languageCombo.getModel()).value;
    }

    @Override
    protected final void onReset(ProxySettings config) {
        ((ComboModel) languageCombo.getModel()).setValue(config.fontSize);
    }

    @Override
    public final boolean handleEvent(ProxySettings current) {
        // The result is stored in the inherited changed field as well as returned.
        return changed = settings.fontSize != current.fontSize;
    }

    @Override
    public final void registerComponents() {
        localizer.bind(title, 652);
        localizer.bind(label, 651);
    }

    @Override
    public final int getTitleKey() {
        return 653;
    }

    @Override
    public final int getHelpKey() {
        return 653;
    }

    @Override
    public final String[] getResourceKeys() {
        return LocalizedLabels.fontSize;
    }
}
