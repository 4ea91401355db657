package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

/**
 * A page of the options dialog or of the surf-set editor that holds other pages: the sections of
 * a CompositePanel are shown one below the other, the sub pages of a CompositePage as tabs (a
 * single one without tabs). The dialog that holds the composite is its context; the pages use it
 * under the names context, host, window, dialog, appHost and owner.
 */
public abstract class AppConfig extends Page {

    /** The change check of the pages (see ChangeDetector). */
    static final ChangeDetector changeDetector = new ChangeDetector();

    /** The pages this composite holds. */
    Page[] pages;

    /** The dialog that holds this composite. */
    final AppContext context;
    final AppContext host;
    final AppContext window;
    final AppContext dialog;
    final AppContext appHost;
    final AppContext owner;

    protected AppConfig(final AppContext context) {
        super(null);
        this.context = context;
        this.host = context;
        this.window = context;
        this.dialog = context;
        this.appHost = context;
        this.owner = context;
    }

    @Override
    public JComponent getComponent() {
        if (this.panel == null) {
            this.panel = this.component = this.contentPanel = new ContentPanel(!(this instanceof CompositePage), true);
            this.headerPane = this.description = this.header = this.title = this.titleLabel =
                ComponentFactory.createEditorPane(false, 5, 20);
            buildComponents();
            registerComponents();
        }
        return this.panel;
    }

    /**
     * Header on top, then the sections one below the other, or the sub pages as tabs; where the
     * window is smaller than the tabs want, they shrink and their pages scroll.
     */
    @Override
    protected void buildComponents() {
        final CellConstraints cc = new CellConstraints();
        final FormLayout layout = new FormLayout("d:g", "p");
        this.panel.setLayout(layout);
        this.panel.add(this.headerPane, cc.xy(1, 1));
        if (this instanceof CompositePage) {
            JComponent view = new JScrollPane(this.pages[0].getComponent());
            if (this.pages.length > 1) {
                final JTabbedPane tabs = new JTabbedPane();
                for (final Page page : this.pages) {
                    tabs.addTab(page.toString(), null, page == this.pages[0] ? view : new JScrollPane(page.getComponent()),
                        page.tipId() < 0 ? null : Messages.get(page.tipId()));
                }
                view = tabs;
            }
            layout.appendRow(RowSpec.decode("5dlu"));
            layout.appendRow(RowSpec.decode("f:d:g"));
            this.panel.add(view, cc.xy(1, 3));
            return;
        }
        for (final Page page : this.pages) {
            if (page.isApplicable()) {
                layout.appendRow(RowSpec.decode("10dlu"));
                layout.appendRow(RowSpec.decode("p"));
                layout.appendRow(RowSpec.decode("10dlu"));
                layout.appendRow(RowSpec.decode("p"));
                this.panel.add(page.getComponent(), cc.xy(1, layout.getRowCount() - 2));
                this.panel.add(new JSeparator(), cc.xy(1, layout.getRowCount()));
            }
        }
    }

    @Override
    protected void registerComponents() {
        final String text = headText();
        this.localizer.setText(this.headerPane, text == null ? "" : text, (String) null);
    }
}
