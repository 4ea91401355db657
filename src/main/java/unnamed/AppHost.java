package unnamed;

import java.awt.Frame;
import java.awt.Rectangle;

/**
 * The surf-set editor: the settings of the current surf set (profile and savedProfile are that
 * surf set). OK and Apply write the values into it, so the proxy uses them at once, and save its
 * file; closing tells the main window, which keeps the window's bounds.
 */
public final class AppHost extends AppContext {

    /** The surf set being edited. */
    final Profile profile;
    final Profile savedProfile;

    public AppHost(final Frame frame, final Rectangle bounds) {
        super(frame, bounds, Messages.get(1005) + ": " + Config2.instance.host2.name);
        this.profile = Config2.instance.host2;
        this.savedProfile = this.profile;
        setPages(new MainOptionsPage(this), new CssOptionsPage(this), new DefaultSettingsPanel(this),
            new ProxyInfoPanel(this), new MainSettingsPanel(this));
    }

    @Override
    protected boolean isChanged(final AppConfig[] composites) {
        final Profile edited = (Profile) this.profile.clone();
        boolean changed = false;
        for (final AppConfig composite : composites) {
            if (composite.isBuilt() && ((CompositePage) composite).applyChanges(edited)) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected void apply(final AppConfig[] composites) {
        for (final AppConfig composite : composites) {
            if (composite.isBuilt()) {
                ((CompositePage) composite).saveAll(this.profile);
            }
        }
        new SurfSetFile().saveSurfSet(this.profile);
        if (Logger.instance != null) {
            Logger.instance.onSettingsChanged(this.profile);
        }
    }

    @Override
    protected void close() {
        super.close();
        if (Logger.instance != null) {
            Logger.instance.onConnectionClosed();
        }
    }
}
