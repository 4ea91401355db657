package unnamed;

/**
 * The composite page of the general settings: language, browser and start page, proxy address
 * and port, access control, URL history, task bar, log panes and installation folder.
 */
public final class ProxyPrefsDialog extends CompositePanel {

    public ProxyPrefsDialog(final AppContext context) {
        super(context);
        this.pages = new Page[] {new ProxyModePanel(this), new ProxyFilePanel(this), new ServerAddressPanel(this),
            new PortPanel(this), new ManualProxyPanel(this), new HistoryPanel(this), new AutoUpdatePanel(this),
            new ToggleOptionsPanel(this), new ActionButtonPanel(this)};
    }

    @Override
    public String[] getHelpKeys() {
        return LocalizedLabels.generalSection;
    }

    @Override
    public String toString() {
        return LocalizedLabels.generalSection[Config2.instance.languageIndex];
    }
}
