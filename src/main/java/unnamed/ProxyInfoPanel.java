/*
 * Builds a composite settings page whose page array holds an OptionsPanel and a FileListPanel,
 * each created with this page as its parent. The constructor also asks the default Toolkit for
 * images 53 and 54 from AppIcons. The overrides return fixed title and icon ids, no keys, support
 * for option index 0 only, and a display name built from messages.
 */
package unnamed;

import java.awt.Toolkit;

/**
 * Page holding the options and file list sub-pages.
 */
public class ProxyInfoPanel extends CompositePage {

    /**
     * Creates ProxyInfoPanel instance.
     */
    public ProxyInfoPanel(AppContext appContext) {
        super(appContext);

        // create images
        Toolkit tk = Toolkit.getDefaultToolkit();
        tk.createImage(AppIcons.images[53]);
        tk.createImage(AppIcons.images[54]);

        // create pages
        pages = new Page[]
        {
                new OptionsPanel(this),
                new FileListPanel(this)
        };
    }

    @Override
    public final String[] getKeys() {
        return null;
    }

    @Override
    public final boolean supportsOption(int index) {
        if (index == 0) return true;
        return false;
    }

    @Override
    public final int getTitleId() {
        return 1004;
    }

    @Override
    public final int getIconId() {
        return 1003;
    }

    @Override
    public final int getMaxItems() {
        return -1;
    }

    /**
     * Returns the display name of the component.
     *
     * @return  display name
     */
    @Override
    public final String getDisplayName() {
        String name = Messages.get(1002);

        // When the customNote flag is set, message 1001 is formatted with customNoteArg and
        // appended to the base name.
        if (FeatureFlags.customNote)
            name = new StringBuilder(100).append(name).append(Messages.get(1001,
                    FeatureFlags.customNoteArg)).toString();

        return name;
    }
}
