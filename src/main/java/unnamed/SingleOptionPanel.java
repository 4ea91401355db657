/*
 * A preferences section with one check box that maps to ProxySettings.showPopups. It is loaded by
 * onReset, written back by onPrepare and compared by handleEvent, and its events go straight to
 * the owner's window listener.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;

final class SingleOptionPanel extends SectionPanel implements Configurable {
    private TabbedSettingsPanel owner;
    private JCheckBox checkBox;

    SingleOptionPanel(TabbedSettingsPanel parent) {
        super(parent);
        owner = parent;
    }

    @Override
    public final void buildComponents() {
        // Events go directly to the window's listener; this panel keeps no dependent enablement to
        // update.
        checkBox = ComponentFactory.checkBox(owner.window.listener);
        FormLayout layout = new FormLayout("p", "p, p");
        panel.setLayout(layout);
        CellConstraints cc = new CellConstraints();
        panel.add(title, cc.xy(1, 1));
        panel.add(checkBox, cc.xy(1, 2));
    }

    @Override
    protected final void onPrepare(ProxySettings config) {
        config.showPopups = checkBox.isSelected();
    }

    @Override
    protected final void onReset(ProxySettings config) {
        checkBox.setSelected(config.showPopups);
    }

    @Override
    public final boolean handleEvent(ProxySettings current) {
        // The result is stored in the inherited changed field as well as returned.
        return changed = settings.showPopups != current.showPopups;
    }

    @Override
    public final void registerComponents() {
        localizer.bind(title, 655);
        localizer.bind(checkBox, 654);
    }

    @Override
    public final int getTitleKey() {
        return 656;
    }

    @Override
    public final int getHelpKey() {
        return 656;
    }

    @Override
    public final String[] getResourceKeys() {
        return LocalizedLabels.javaScript;
    }
}
