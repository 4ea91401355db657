/*
 * Public composite page that groups three update-related sections in a fixed order:
 * UpdateCheckPanel, RadioOptionsPage and UpdateStatusPanel. Each section gets this page as its
 * owner. Its title is a message formatted with one fixed string argument.
 */
package unnamed;

public class ModesPage extends CompositePanel
implements Configurable {
    public ModesPage(AppContext context) {
        super(context);
        pages = new Page[] {
                new UpdateCheckPanel(this),
                new RadioOptionsPage(this),
                new UpdateStatusPanel(this)};
    }

    @Override
    public final String[] getLabelKeys() {
        return LocalizedLabels.updateCategory;
    }

    @Override
    public final int getTitleId() {
        return 639;
    }

    @Override
    public final int getDescriptionId() {
        return 638;
    }

    @Override
    public final int getHelpId() {
        return -1;
    }

    @Override
    public final String getTitle() {
        return Messages.format(637, "2019/460");
    }
}
