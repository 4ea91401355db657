/*
 * Builds and drives the wizard window: the constructors create a frame or a dialog, buildUi wires
 * the header, the content area and the bottom buttons, and showPage swaps the centre page. Each
 * showPage refreshes the texts from the new page, enables next and OK from its isSkipAllowed and
 * isComplete, picks the default button, grows the window to fit, and calls the page's onShow last.
 * The listeners created here hold this window and call back into close, refreshTexts and
 * controller.showPage. Whether the window is a JFrame decides whether the mode button is shown and
 * whether closing asks before exiting.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Wizard window: a header bar on top, the current page in the middle and a
 * button row (help, mode, next, OK) at the bottom. The buttons are enabled
 * or disabled from the current page's predicates.
 */
public final class MainWindow2 {
    /**
     * Shared configuration that ModeToggleListener and RunListener reach through this class.
     */
    protected static final Config2 appState = Config2.instance;
    static { ComponentFactory bootstrap = ComponentFactory.instance; }

    /**
     * A JFrame from the first constructor or a dialog from the second; setTitle2, close and
     * buildUi branch on which.
     */
    protected Window frame;
    private BrandBar header;
    private JScrollPane contentScroll;
    private JPanel buttonBar;
    JButton runButton;
    private JButton modeButton;
    private JButton nextButton;
    public JButton okButton;
    /**
     * Null until the first showPage; refreshTexts and updateButtonStates read it, so they need a
     * page shown first.
     */
    protected BasePanel currentPage;
    PageNavigator controller;

    /**
     * Counts showPage calls; only its zero value is tested, so the accessible name is set once.
     */
    private int pageCount = 0;

    public MainWindow2(PageNavigator controller) {
        new UiInitializer();
        this.controller = controller;
        this.frame = new ValidatingFrame();
        this.frame.setIconImages(AppIcons.iconImages);
        ((JFrame) this.frame).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.buildUi();
    }

    public MainWindow2(PageNavigator controller, Window parent, boolean modal) {
        new UiInitializer();
        this.controller = controller;
        // A JDialog parent owns the new dialog; otherwise a new JFrame, never made visible here,
        // becomes the owner, and close disposes it together with the dialog.
        if (parent != null && parent instanceof JDialog) {
            this.frame = new ValidatingDialog((JDialog) parent, modal);
        } else {
            JFrame frame = new JFrame();
            frame.setIconImages(AppIcons.iconImages);
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            this.frame = new ValidatingDialog(frame, modal);
        }
        this.buildUi();
    }

    private void buildUi() {
        this.frame.addWindowListener(new CloseListener(this));
        CancelListener cancelListener = new CancelListener(this);
        RunListener runListener = new RunListener(this);
        this.runButton = new IconButton(AppIcons.getLabeled(60, 1020), (byte) 0);
        this.runButton.setRolloverEnabled(true);
        this.runButton.addActionListener(runListener);
        this.runButton.setOpaque(false);
        this.modeButton = ComponentFactory.createButton(new ModeToggleListener(this));
        this.nextButton = ComponentFactory.createButton(new NavigateListener(this));
        this.okButton = ComponentFactory.createButton(new ActionHandler(this));
        this.header = new BrandBar();
        this.header.addMouseListener(new ClickForwarder(this));
        this.bindAccessibleParent(this.runButton);
        this.bindAccessibleParent(this.modeButton);
        this.bindAccessibleParent(this.nextButton);
        this.bindAccessibleParent(this.okButton);
        JRootPane root = ((RootPaneContainer) this.frame).getRootPane();
        // Escape acts like cancel, and F1 or Shift+Meta+Minus open the current page's help URL
        // through RunListener; all three fire while any component in the window has focus.
        root.registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        root.registerKeyboardAction(runListener, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        root.registerKeyboardAction(runListener, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.SHIFT_MASK | InputEvent.META_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.contentScroll = new JScrollPane();
        this.contentScroll.setBorder(BorderFactory.createEmptyBorder());
        FormLayout buttonLayout = new FormLayout("5dlu, m, max(p;10dlu):g, p, max(p;10dlu):g, m, 10dlu, m, 10dlu", "2px, 3dlu, p, 2dlu");
        // Columns 6 and 8 hold next and OK and are grouped, so both buttons get the same width.
        buttonLayout.setColumnGroups(new int[][]{{6, 8}});
        this.buttonBar = new FormPanel(buttonLayout);
        CellConstraints cc = new CellConstraints();
        this.buttonBar.add(new JSeparator(), cc.xyw(1, 1, 9));
        this.buttonBar.add(this.runButton, cc.xy(2, 3));
        // The mode button appears only in the frame form; dialogs leave column 4 empty.
        if (this.frame instanceof JFrame) {
            this.buttonBar.add(this.modeButton, cc.xy(4, 3));
        }
        this.buttonBar.add(this.nextButton, cc.xy(6, 3));
        this.buttonBar.add(this.okButton, cc.xy(8, 3));
        Container pane = root.getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(BorderLayout.NORTH, this.header);
        pane.add(BorderLayout.SOUTH, this.buttonBar);
        if (pane instanceof JComponent) {
            ((JComponent) pane).setBorder(BorderFactory.createEmptyBorder());
        }
        this.buttonBar.repaint();
    }

    public final void showPage(BasePanel page) {
        JRootPane root = ((RootPaneContainer) this.frame).getRootPane();
        Container contentContainer = root.getContentPane();
        // The accessible name is set when the first page is shown.
        if (this.pageCount == 0) {
            this.frame.getAccessibleContext().setAccessibleName("WebAssistant");
        }
        ++this.pageCount;
        boolean firstTime = true;
        // The old page sits in the centre either inside contentScroll or directly, depending on
        // isReady. The same test picks what to remove, so it has to match the add further down, or
        // the old component stays in the layout.
        if (this.currentPage != null) {
            contentContainer.remove(this.currentPage.isReady() ? this.contentScroll : this.currentPage);
            contentContainer.invalidate();
            this.frame.invalidate();
            firstTime = false;
        }
        contentContainer.validate();
        contentContainer.repaint();
        this.frame.validate();
        this.frame.repaint();
        this.currentPage = page;
        this.currentPage.invalidate();
        this.refreshTexts();
        this.updateButtonStates();
        // Enter triggers OK on a complete page, else next if skipping is allowed, else nothing.
        root.setDefaultButton(this.currentPage.isComplete() ? this.okButton : (this.currentPage.isSkipAllowed() ? this.nextButton : null));
        if (this.currentPage.isReady()) {
            this.contentScroll.setViewportView(this.currentPage);
            contentContainer.add(BorderLayout.CENTER, this.contentScroll);
        } else {
            contentContainer.add(BorderLayout.CENTER, this.currentPage);
        }
        contentContainer.validate();
        this.currentPage.validate();
        contentContainer.repaint();
        this.currentPage.repaint();
        ((Validatable) this.frame).validateLayout();
        this.frame.repaint();
        // The size only grows: after pack, each dimension takes the packed value plus 2 if that is
        // larger, otherwise it keeps the old value. For example, old 600x400 and packed 640x380
        // give 642x400.
        Dimension prefSize = this.frame.getSize();
        int width = prefSize.width;
        int height = prefSize.height;
        this.frame.pack();
        Dimension packedSize = this.frame.getSize();
        if (packedSize.width > width) {
            width = packedSize.width + 2;
        }
        if (packedSize.height > height) {
            height = packedSize.height + 2;
        }
        this.frame.setSize(width, height);
        this.frame.invalidate();
        ((Validatable) this.frame).validateLayout();
        this.frame.repaint();
        // Centred only when no page was shown before, so later page changes keep the window where
        // it is.
        if (firstTime) {
            Dimension centered = this.frame.getSize();
            Dimension screen = this.frame.getToolkit().getScreenSize();
            this.frame.setLocation(screen.width / 2 - centered.width / 2, screen.height / 2 - centered.height / 2);
        }
        this.frame.setVisible(true);
        // onShow runs last, after the window is visible, so a page may move focus or click buttons
        // there, as ModeSelectPage does.
        this.currentPage.onShow();
    }

    protected final void refreshTexts() {
        StringBuilder titleBuf = new StringBuilder(60);
        titleBuf.append("WebAssistant").append(" - ").append("Proxy Offline Browser").append(" - ")
            .append(Messages.get(1108));
        this.setTitle2(titleBuf.toString());
        this.runButton.setToolTipText(Messages.get(1019));
        ((ImageIcon) this.runButton.getIcon()).setDescription(Messages.get(1020));
        BasePanel.messages.setLabels(this.modeButton, 720, 719);
        BasePanel.messages.setLabels(this.nextButton, 585, 584);
        // The OK button's labels come from the current page's heading and subheading ids, so they
        // change with every page.
        BasePanel.messages.setLabels(this.okButton, this.currentPage.getHeadingId(), this.currentPage.getSubheadingId());
        // The mode button's enabled state follows the page's canGoBack.
        setEnabledSafely(this.modeButton, this.currentPage.canGoBack());
        this.currentPage.refreshText();
    }

    private void setTitle2(String title) {
        if (this.frame instanceof JFrame) {
            ((JFrame) this.frame).setTitle(title);
        } else {
            ((JDialog) this.frame).setTitle(title);
        }
    }

    public final void showStatus(int headingKey, int subheadingKey) {
        // A negative subheading key shows no subheading; the pages pass -1 as the heading.
        String subheading = subheadingKey >= 0 ? Messages.get(subheadingKey) : null;
        this.header.setStatus(headingKey, subheading);
        this.header.grabFocus();
    }

    protected final void bindAccessibleParent(JComponent component) {
        component.getAccessibleContext().setAccessibleParent(this.header);
    }

    /**
     * The URL is opened later on the Swing event thread through UrlOpenTask.
     */
    protected static void runLater(String url) {
        SwingUtilities.invokeLater(new UrlOpenTask(url));
    }

    /**
     * With askBefore, a two-option dialog is shown, and the returned string is compared by
     * identity with the second option; only that answer exits the process with status 130, and any
     * other answer leaves the window open. Without askBefore, the window and any JFrame owner are
     * hidden and disposed, then a Refreshable controller owner is refreshed.
     */
    public final void close(boolean askBefore) {
        if (askBefore) {
            String[] options = new String[]{Messages.get(586), Messages.get(587)};
            if (BasePanel.messages.choose(this.frame, 589, 588, options, 1) == options[1]) {
                System.exit(130);
            }
        } else {
            this.frame.setVisible(false);
            this.frame.dispose();
            if (this.frame.getOwner() instanceof JFrame) {
                this.frame.getOwner().dispose();
            }
            if (this.controller.owner != null && this.controller.owner instanceof Refreshable) {
                ((Refreshable) this.controller.owner).refresh();
            }
        }
    }

    /**
     * Focus is passed on before a focused component is disabled, so keyboard focus does not stay
     * on a disabled button.
     */
    protected static void setEnabledSafely(JComponent component, boolean value) {
        if (!value && component.isEnabled() && component.hasFocus()) {
            component.transferFocus();
        }
        component.setEnabled(value);
    }

    /**
     * Next follows isSkipAllowed and OK follows isComplete.
     */
    public final void updateButtonStates() {
        setEnabledSafely(this.nextButton, this.currentPage.isSkipAllowed());
        setEnabledSafely(this.okButton, this.currentPage.isComplete());
    }
}
