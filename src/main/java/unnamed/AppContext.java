package unnamed;

import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The window that shows option pages: the options dialog (OptionsDialog, global settings) and the
 * surf-set editor (AppHost, settings of the current surf set). On the left a tree of the
 * composite pages and their pages, on the right the chosen composite; OK and Apply store the
 * values, Cancel drops them. Every change on a page (the listeners below) checks again whether
 * the pages differ from the stored values, which enables Apply.
 */
public abstract class AppContext extends JDialog implements ActionListener, DocumentListener, TreeSelectionListener {

    /** The background of disabled fields and tables. */
    static final Color panelBackground = UIManager.getColor("Panel.background");
    static final Color inactiveColor = panelBackground;
    static final Color disabledColor = panelBackground;
    static final Color DISABLED_COLOR = panelBackground;

    /** This window, as the listener of the page controls (every change calls refresh). */
    final AppContext window = this;
    final ActionListener changeListener = this;
    final ActionListener listener = this;
    final ActionListener actionListener = this;
    final ActionListener modeLabels = this;
    final DocumentListener inputListener = this;
    final DocumentListener documentListener = this;
    final DocumentListener keyListener = this;
    final DocumentListener textSource = this;
    final DocumentListener textFont = this;
    final DocumentListener textFieldOptions = this;

    private AppConfig[] composites = {};
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final JTree tree;
    private final JPanel cards = new JPanel(new CardLayout());
    private final JButton okButton = new JButton(Messages.get(1018));
    private final JButton cancelButton = new JButton(Messages.get(1009));
    private final JButton applyButton = new JButton(Messages.get(1014));
    private final JButton helpButton = new JButton("?");
    private Page selected;
    private boolean building;

    protected AppContext(final Frame frame, final Rectangle bounds, final String title) {
        super(frame, title, false);
        this.tree = new JTree(new DefaultTreeModel(this.root)) {
            @Override
            public String getToolTipText(final MouseEvent event) {
                final TreePath path = getPathForLocation(event.getX(), event.getY());
                final int id = path == null ? -1 : pageOf(path).tipId();
                return id < 0 ? null : Messages.get(id);
            }
        };
        ToolTipManager.sharedInstance().registerComponent(this.tree);
        this.tree.setRootVisible(false);
        this.tree.setShowsRootHandles(true);
        this.tree.addTreeSelectionListener(this);
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (final JButton button : new JButton[] {this.helpButton, this.okButton, this.cancelButton, this.applyButton}) {
            button.addActionListener(this);
            buttons.add(button);
        }
        this.helpButton.setToolTipText(Messages.get(1019));
        this.applyButton.setEnabled(false);
        final JPanel content = new JPanel(new BorderLayout());
        content.setBorder(Borders.DIALOG);
        content.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(this.tree), this.cards), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(this.okButton);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                close();
            }
        });
        if (bounds != null && bounds.width > 0 && bounds.height > 0) {
            setBounds(bounds);
        } else {
            setSize(760, 560);
            setLocationRelativeTo(frame);
        }
    }

    /** Puts the composite pages into the tree (their sections as children). */
    protected final void setPages(final AppConfig... composites) {
        this.composites = composites;
        for (final AppConfig composite : composites) {
            final DefaultMutableTreeNode node = new DefaultMutableTreeNode(composite);
            for (final Page page : composite.pages) {
                if (page.isApplicable()) {
                    node.add(new DefaultMutableTreeNode(page));
                }
            }
            this.root.add(node);
        }
        ((DefaultTreeModel) this.tree.getModel()).reload();
        for (int row = this.tree.getRowCount(); row-- > 0;) {
            this.tree.expandRow(row);
        }
        // the split pane gives a side its minimum when both don't fit: the tree keeps its width
        final JComponent treePane = (JComponent) SwingUtilities.getAncestorOfClass(JScrollPane.class, this.tree);
        treePane.setMinimumSize(treePane.getPreferredSize());
    }

    /**
     * Shows the window with the page that stands for the given code (or the page shown last) and
     * returns that page (null when no page stands for the code).
     */
    public final Object open(final int option) {
        Page found = null;
        for (int row = 0; row < this.tree.getRowCount() && found == null; row++) {
            final TreePath path = this.tree.getPathForRow(row);
            if (pageOf(path).supportsOption(option)) {
                found = pageOf(path);
                this.tree.setSelectionPath(path);
            }
        }
        if (this.tree.isSelectionEmpty() && this.tree.getRowCount() > 0) {
            this.tree.setSelectionRow(0);
        }
        setVisible(true);
        toFront();
        return found;
    }

    @Override
    public final void valueChanged(final TreeSelectionEvent event) {
        final TreePath path = event.getNewLeadSelectionPath();
        if (path == null) {
            return;
        }
        final Page page = pageOf(path);
        final AppConfig composite = (AppConfig) pageOf(path.getPathCount() > 2 ? path.getParentPath() : path);
        final String key = Integer.toString(System.identityHashCode(composite));
        if (!composite.isBuilt()) {
            this.building = true;
            try {
                final JComponent view = composite.getComponent();
                this.cards.add(composite instanceof CompositePage ? view : new JScrollPane(view), key);
            }
            finally {
                this.building = false;
            }
            this.cards.revalidate();
        }
        ((CardLayout) this.cards.getLayout()).show(this.cards, key);
        this.selected = page;
        if (page != composite) {
            reveal(page.getComponent());
        }
    }

    /** Brings a page into view: selects its tab, or scrolls to it. */
    private static void reveal(final JComponent component) {
        final JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, component);
        for (int i = tabs == null ? 0 : tabs.getTabCount(); i-- > 0;) {
            if (SwingUtilities.isDescendingFrom(component, tabs.getComponentAt(i))) {
                tabs.setSelectedIndex(i);
            }
        }
        SwingUtilities.invokeLater(() -> component.scrollRectToVisible(new Rectangle(component.getSize())));
    }

    /** Checks again whether the pages hold changes. */
    public final void refresh() {
        if (!this.building) {
            this.applyButton.setEnabled(isChanged(this.composites));
        }
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        final Object source = event.getSource();
        if (source == this.okButton) {
            apply(this.composites);
            close();
        } else if (source == this.cancelButton) {
            close();
        } else if (source == this.applyButton) {
            apply(this.composites);
            refresh();
        } else if (source == this.helpButton) {
            final String[] keys = this.selected == null ? null : this.selected.helpKeys();
            if (keys != null) {
                Config2.instance.openUrl(getString(keys, null));
            }
        } else {
            refresh();
        }
    }

    @Override
    public final void insertUpdate(final DocumentEvent event) {
        refresh();
    }

    @Override
    public final void removeUpdate(final DocumentEvent event) {
        refresh();
    }

    @Override
    public final void changedUpdate(final DocumentEvent event) {
        refresh();
    }

    /** The URL of the help page of the given topic. */
    public final String getString(final String[] topic, final String[] anchor) {
        return Config2.instance.resolveUrl(topic, anchor);
    }

    /** Whether the built pages differ from the stored values. */
    protected abstract boolean isChanged(AppConfig[] composites);

    /** Stores the values of the built pages. */
    protected abstract void apply(AppConfig[] composites);

    /** Closes the window; the values that were not applied are dropped. */
    protected void close() {
        dispose();
    }

    private static Page pageOf(final TreePath path) {
        return (Page) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }
}
