/*
 * Settings section that checks for an update and downloads it. Button clicks are queued on the
 * event thread, which then starts a CheckThread or a DownloadUpdateThread. Those threads use the
 * package-visible updater, progress bar, message pane and download button directly. The first
 * check creates the updater, and later checks reuse it. A download is only possible once the
 * updater exists. In mode 2 both buttons are built disabled.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

/** This is the panel to check for available update. */
public final class UpdateCheckPanel
    extends SectionPanel
    implements Configurable, ActionListener
{
    private JButton checkButton;
    protected JButton downloadButton;
    /**
     * Null until ensureUpdater runs during the first check; while it is null, actionPerformed
     * ignores the download button.
     */
    protected UpdateChecker updater = null;
    protected ProgressBar progressBar;
    protected JEditorPane messagePane;


    final ModesPage dialog;


    /** Creates an instance of UpdateCheckPanel. */
    public UpdateCheckPanel(ModesPage dialog)
    {
        super(dialog);
        this.dialog = dialog;
    }


    @Override
    public final void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();

        if (checkButton == source)
        {
            SwingUtilities.invokeLater(new CheckTask(this));
        }
        else if (downloadButton == source)
        {
            // Without an updater no check has run yet, so the click is dropped.
            if (updater != null)
                SwingUtilities.invokeLater(new DownloadUpdateTask(this));
        }
    }


    public final void startCheck()
    {
        new CheckThread(this, "").start();
    }


    final void ensureUpdater()
    {
        // Only the first call creates the updater; every later check reuses that instance.
        if (updater == null)
            updater = new PanelUpdater(this, Config2.instance.host2);
    }


    @Override
    public final void buildComponents()
    {
        checkButton =
            ComponentFactory.createButton(this);

        downloadButton =
            ComponentFactory.createButton(this);

        // Starts disabled; CheckThread enables it when it finds an update that can be downloaded.
        ComponentFactory.setEnabled(downloadButton, false);

        progressBar =
            new ProgressBar();

        progressBar.setOpaque(false);

        messagePane =
            ComponentFactory.createEditorPane(false, 5, 0);


        // Columns 1 and 3 hold the two buttons and are grouped to equal width. Rows 2 and 4, the
        // buttons and the progress bar, are grouped to equal height. Row 6 grows to give the
        // message pane the spare space.
        FormLayout layout;
        (layout = new FormLayout("p:g, 10dlu, p:g", "p, min, 3dlu, min, 3dlu, p:g, 3dlu"))
            .setColumnGroups(new int[][]{{1, 3}});

        layout.setRowGroups (new int[][]{{2, 4}});

        panel.setLayout(layout);

        CellConstraints con = new CellConstraints();
        panel.add(headerPane,     con.xyw(1, 1, 3));
        panel.add(checkButton,    con.xy (1, 2));
        panel.add(downloadButton, con.xy (3, 2));
        panel.add(progressBar,    con.xyw(1, 4, 3));
        panel.add(messagePane,    con.xyw(1, 6, 3));


        if (! isRegularMode())
        {
            ComponentFactory.setEnabled(checkButton,    false);
            ComponentFactory.setEnabled(downloadButton, false);
        }
    }


    @Override
    protected final void onPrepare(ProxySettings settings)
    {
    }

    @Override
    protected final void onReset(ProxySettings settings)
    {
    }

    @Override
    public final boolean handleEvent(ProxySettings settings)
    {
        return false;
    }


    @Override
    public final void registerComponents()
    {
        localizer.setText(headerPane,    635);
        localizer.setText(checkButton,   634, 633);
        localizer.setText(downloadButton, 622, 621);
        // The message pane starts with blank text until a check or download writes to it.
        localizer.setText(messagePane,   "  ", null);
    }


    @Override
    public final int getNameKey()
    {
        return 636;
    }


    @Override
    public final int getDescriptionKey()
    {
        return 636;
    }


    @Override
    public final boolean supportsOption(int option)
    {
        if (20 == option)
            return true;

        return false;
    }


    @Override
    public final boolean isRegularMode()
    {
        // Mode 2 is the only value that counts as non-regular; in that mode buildComponents
        // disables both buttons.
        return FeatureFlags.mode != 2;
    }
}
