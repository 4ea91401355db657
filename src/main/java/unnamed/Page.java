package unnamed;

import javax.swing.JComponent;
import javax.swing.JEditorPane;

/**
 * A page of the options dialog or of the surf-set editor: a section (SectionPanel, global
 * settings), a sub page (SubPage, surf-set settings) or a composite of them (AppConfig). Its
 * component is built on first use: the build hook lays the components out, the settings are
 * loaded, then the label hook puts the texts on.
 * <p>
 * Several names stand for one thing here, because the pages use them: the container is panel,
 * component and contentPanel; the header pane is headerPane, description, header, title and
 * titleLabel; the held settings are settings and current; the text binder is localizer,
 * registry, idRegistry, labels and resources. The id getters below come in several names too;
 * each page overrides the ones it uses and the dialogs read them through nameId, tipId and the
 * others at the end.
 */
public abstract class Page {

    /** The global settings, their help-URL resolver and the archive folders. */
    static final Config2 fileStore = Config2.instance;
    static final Config2 store = Config2.instance;

    /** The page's container, built by getComponent. */
    ContentPanel panel;
    ContentPanel component;
    ContentPanel contentPanel;

    /** The page's header (an HTML pane), created with the container. */
    JEditorPane headerPane;
    JEditorPane description;
    JEditorPane header;
    JEditorPane title;
    JEditorPane titleLabel;

    /** The settings the page was loaded from; changes are checked against them. */
    ProxySettings settings = Config2.instance;
    ProxySettings current = Config2.instance;

    /** Whether the last change check found a change. */
    boolean changed;
    boolean modified;

    /** The text binder. */
    final Localization localizer = Localization.localizer;
    final Localization registry = Localization.localizer;
    final Localization idRegistry = Localization.localizer;
    final Localization labels = Localization.localizer;
    final Localization resources = Localization.localizer;

    /** The owner is the composite that holds the page (null for a composite). */
    protected Page(final AppConfig owner) {
    }

    /** Whether the component has been built. */
    public abstract boolean isBuilt();

    /** The page's component, built on the first call. */
    public abstract JComponent getComponent();

    /** Lays out the page's components into its container. */
    protected abstract void buildComponents();

    /** Puts the texts on the page's components. */
    protected abstract void registerComponents();

    /** Sets the state after new values were loaded (false: nothing is changed). */
    public void setActive(final boolean active) {
        this.changed = active;
        this.modified = active;
    }

    /** Whether the page is usable in this edition (otherwise it is shown disabled). */
    public boolean isRegularMode() {
        return true;
    }

    /** Whether the page is shown at all. */
    public boolean isApplicable() {
        return true;
    }

    /** Whether the page stands for the given page code of open(int). */
    public boolean supportsOption(final int option) {
        return false;
    }

    /** Edition switches of single pages (see the pages). */
    public boolean isHidden() {
        return false;
    }

    public boolean isCompact() {
        return false;
    }

    public boolean isLegacyMode() {
        return false;
    }

    public boolean isEnabledByConfig() {
        return true;
    }

    /** The title of the page's container. */
    public String getPanelTitle() {
        return toString();
    }

    // The name of the page (message id): getTitleId, getTitleKey or getNameKey.
    public int getTitleId() {
        return -1;
    }

    public int getTitleKey() {
        return -1;
    }

    public int getNameKey() {
        return -1;
    }

    // Its description (message id): getDescriptionId, getDescriptionKey, getSectionId, getHelpKey,
    // getIconId or getHelpId.
    public int getDescriptionId() {
        return -1;
    }

    public int getDescriptionKey() {
        return -1;
    }

    public int getSectionId() {
        return -1;
    }

    public int getHelpKey() {
        return -1;
    }

    public int getIconId() {
        return -1;
    }

    public int getHelpId() {
        return -1;
    }

    // The text at the head of a composite (message id): getSortOrder, getDefaultIndex, getMenuId
    // or getMaxItems; or as a string: getTitle or getHelpText. getDisplayName is a name as string.
    public int getSortOrder() {
        return -1;
    }

    public int getDefaultIndex() {
        return -1;
    }

    public int getMenuId() {
        return -1;
    }

    public int getMaxItems() {
        return -1;
    }

    public String getTitle() {
        return null;
    }

    public String getHelpText() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }

    // The help topic (the two-language anchor of LocalizedLabels): any of these.
    public String[] getHelpKeys() {
        return null;
    }

    public String[] getKeywords() {
        return null;
    }

    public String[] getKeys() {
        return null;
    }

    public String[] getTitles() {
        return null;
    }

    public String[] getResourceKeys() {
        return null;
    }

    public String[] getLabelKeys() {
        return null;
    }

    public String[] getHelpItems() {
        return null;
    }

    public String[] getHeaders() {
        return null;
    }

    public String[] getTabNames() {
        return null;
    }

    /** The name of the page in the dialog's tree. */
    @Override
    public String toString() {
        final int id = nameId();
        return getDisplayName() != null ? getDisplayName() : id >= 0 || getTitle() == null ? Messages.get(id) : getTitle();
    }

    final int nameId() {
        return first(getTitleId(), getTitleKey(), getNameKey());
    }

    final int tipId() {
        return first(getDescriptionId(), getDescriptionKey(), getSectionId(), getHelpKey(), getIconId(), getHelpId());
    }

    /** The text at the head of a composite (its description when it has no other), or null. */
    final String headText() {
        final String text = getTitle() != null ? getTitle() : getHelpText();
        final int id = first(getSortOrder(), getDefaultIndex(), getMenuId(), getMaxItems(), tipId());
        return text != null || id < 0 ? text : Messages.get(id);
    }

    final String[] helpKeys() {
        for (final String[] keys : new String[][] {getHelpKeys(), getKeywords(), getKeys(), getTitles(),
                getResourceKeys(), getLabelKeys(), getHelpItems(), getHeaders(), getTabNames()}) {
            if (keys != null) {
                return keys;
            }
        }
        return null;
    }

    private static int first(final int... ids) {
        for (final int id : ids) {
            if (id >= 0) {
                return id;
            }
        }
        return -1;
    }
}
