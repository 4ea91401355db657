package unnamed;

/**
 * Wizard step without a page of its own. Depending on the feature flags it
 * resets the flags, the configured page index and the profile list (to a
 * single fresh copy of "Surf Set"), then moves on to page 18 or 19.
 */
public final class SetupStep implements AppWindow {
    private PageNavigator host;

    SetupStep(PageNavigator host) {
        this.host = host;
    }

    @Override
    public final void onShow() {
        if (FeatureFlags.hasFlag(1)) {
            FeatureFlags.reset();
        }
        Config2 cfg = Config2.instance;
        if (FeatureFlags.hasFlag(8)) {
            cfg.enabled = true;
            cfg.pageIndex = 0;
        }
        if (FeatureFlags.resetProfiles) {
            ProfileListModel profiles = cfg.output;
            // The template is fetched before clearProfiles empties the list. Afterwards the list
            // holds only the fresh copy, which becomes both selected and active.
            int existing = profiles.indexOfName("Surf Set");
            Profile template = profiles.getProfile(existing);
            profiles.clearProfiles();
            Profile fresh = profiles.addProfile(template, null);
            fresh.resetDefaults();
            profiles.setSelectedItem(fresh);
            cfg.host2 = fresh;
            cfg.save();
        }
        host.advance(getNextPageId());
    }

    @Override
    public final int getNextPageId() {
        // Page 19 is chosen only if pages[3] is absent and pages[4] is absent or unselected.
        // pages[4] must be an ActivationPanel, or the cast throws.
        if (host.pages[3] == null
                && (host.pages[4] == null || !((ActivationPanel) host.pages[4]).firstRadio.isSelected())) {
            return 19;
        }
        return 18;
    }

    @Override
    public final int getPageIndex() {
        return -2;
    }
}
