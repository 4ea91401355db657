package unnamed;

import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * The options dialog: the global settings, one composite page per topic. OK and Apply write the
 * values into the settings and save the option file; closing tells the main window, which keeps
 * the dialog's bounds.
 */
public final class OptionsDialog extends AppContext {

    public OptionsDialog(final JFrame frame, final Rectangle bounds) {
        super(frame, bounds, Messages.get(1044));
        setPages(new ProxyPrefsDialog(this), new TabbedSettingsPanel(this), new AdvancedPage(this), new ModesPage(this));
    }

    @Override
    protected boolean isChanged(final AppConfig[] composites) {
        final ProxySettings edited = Config2.instance.copy();
        boolean changed = false;
        for (final AppConfig composite : composites) {
            if (composite.isBuilt() && ((CompositePanel) composite).handleEvent(edited)) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected void apply(final AppConfig[] composites) {
        for (final AppConfig composite : composites) {
            if (composite.isBuilt()) {
                ((CompositePanel) composite).dispatchPrepare(Config2.instance);
            }
        }
        Config2.instance.save();
        // the main window shows the log panes that are switched on
        if (Logger.instance instanceof MainFrame) {
            ((MainFrame) Logger.instance).layoutComponents();
        }
    }

    @Override
    protected void close() {
        super.close();
        if (Logger.instance instanceof MainFrame) {
            ((MainFrame) Logger.instance).hideChildDialog();
        }
    }
}
