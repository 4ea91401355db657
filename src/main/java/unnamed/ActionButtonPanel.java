/*
 * A preferences section that shows a title and one button and adds nothing to the settings. Its
 * prepare and reset hooks are empty, and handleEvent always reports no change. A click goes
 * through ButtonClickListener into a DialogLaunchTask queued on the event thread. That task
 * disables the button and opens a PageNavigator. The button stays disabled until refresh enables
 * it again.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JButton;

/**
 * Section panel with a single action button.
 */
public final class ActionButtonPanel extends SectionPanel implements Refreshable {
    /**
     * Package-private so DialogLaunchTask can disable this button through the listener's panel
     * reference.
     */
    JButton openButton;

    /**
     * DialogLaunchTask reads the settings dialog from here to find the parent window for the
     * PageNavigator it opens.
     */
    final ProxyPrefsDialog owner;

    public ActionButtonPanel( ProxyPrefsDialog owner ) {
        super(owner);
        this.owner = owner;
    }

    /**
     * Creates UI contents.
     */
    @Override
    public final void buildComponents() {
        // The listener keeps this panel so that the deferred task can reach both openButton and
        // owner.
        this.openButton = ComponentFactory.createButton(new ButtonClickListener(this));

        CellConstraints constraints = new CellConstraints();
        // One growing column and two rows: the title goes in row 1, and the button goes in row 2,
        // centred horizontally and filled vertically ("c, f").
        FormLayout launchLayout = new FormLayout("p:g", "p, p");
        this.contentPanel.setLayout(launchLayout);
        this.contentPanel.add(this.titleLabel, constraints.xy(1, 1));
        this.contentPanel.add(this.openButton, constraints.xy(1, 2, "c, f"));
    }

    @Override
    protected final void onPrepare(ProxySettings settings) {
    }

    @Override
    protected final void onReset(ProxySettings settings) {
    }

    /**
     * Always false, so this section never counts as changed.
     */
    @Override
    public final boolean handleEvent(ProxySettings settings) {
        return false;
    }

    /**
     * Register UI components.
     */
    @Override
    public final void registerComponents() {
        this.registry.register(this.titleLabel, 700);
        this.registry.register(this.openButton, 699);
    }

    /**
     * Returns the title identifier.
     */
    @Override
    public final int getTitleId() {
        return 703;
    }

    /**
     * Returns the title.
     */
    @Override
    public final String toString() {
        return Messages.get(702);
    }

    /**
     * Returns the section identifier.
     */
    @Override
    public final int getSectionId() {
        return 701;
    }

    /**
     * Returns help keys.
     */
    @Override
    public final String[] getHelpKeys() {
        return LocalizedLabels.installation;
    }

    /**
     * Enables the action button.
     */
    @Override
    public final void refresh() {
        // Undoes the disabling done by DialogLaunchTask before it opens the PageNavigator.
        ComponentFactory.setEnabled(this.openButton, true);
    }
}
