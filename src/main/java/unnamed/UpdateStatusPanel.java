/*
 * Settings section that lists the registration details, one icon and text per row, and offers a
 * refresh action and license information. Depending on the extended flag, it also shows either
 * skip and later buttons or a changelog text. The details rows are rebuilt from
 * FeatureFlags.registration at build time. They are rebuilt again after a refresh or after a skip
 * or later choice, through Runnables queued on the event thread. Four titled panels are stacked
 * vertically.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** This class shows the registration details and the related actions. */
public final class UpdateStatusPanel
    extends SectionPanel
    implements ActionListener
{
    // ui elements
    private TitledPanel actionPanel;
    private TitledPanel infoPanel;
    private TitledPanel downloadPanel;
    TitledPanel detailsPanel;

    private JButton refreshButton;
    private JButton laterButton;
    /**
     * Package-visible so ChoiceRunnable can tell a skip click from a later click.
     */
    JButton skipButton;
    private JLabel messageLabel;
    private JEditorPane descriptionPane;
    private JEditorPane changelogPane;

    /**
     * One CellConstraints is reused for every add; each xy or xyw call sets its cell right before
     * the component is added.
     */
    private CellConstraints layoutConstraints = new CellConstraints();

    FeatureFlags flags = FeatureFlags.instance;
    final ModesPage dialog;


    /** Creates an instance of UpdateStatusPanel. */
    public UpdateStatusPanel(ModesPage dialog)
    {
        super(dialog);
        this.dialog = dialog;
    }


    @Override
    public final boolean supportsOption (int option)
    {
        if (22 == option)
            return true;

        return false;
    }


    @Override
    public final void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if (refreshButton == source)
        {
            // Reapply the flags and then refresh the details panel.
            SwingUtilities.invokeLater(new RefreshRunnable(this));
        }

        else if (skipButton == source || laterButton == source)
        {
            // Both buttons share one runnable, which compares the source with skipButton to pick
            // the page.
            SwingUtilities.invokeLater(new ChoiceRunnable(this, source));
        }
    }


    @Override
    public final void buildComponents()
    {
        refreshButton =
            ComponentFactory.createButton(this);

        messageLabel =
            new JLabel();

        descriptionPane =
            ComponentFactory.createEditorPane(false, 0, 0);

        changelogPane =
            ComponentFactory.createEditorPane(false, 0, 0);

        skipButton =
            ComponentFactory.createButton(this);

        laterButton =
            ComponentFactory.createButton(this);



        // Icons go in the right-aligned first column and texts in the third, after a 3dlu gap;
        // rows are appended later by rebuildDetails.
        FormLayout dl = new FormLayout("r:p, 3dlu, p", "");

        detailsPanel = new TitledPanel(dl);
        // rebuildDetails installs its own layout, so the one passed to the constructor above is
        // replaced.
        rebuildDetails();


        FormLayout al = new FormLayout("p, p:g", "3dlu, p, 10dlu, p");

        actionPanel = new TitledPanel(al);
        actionPanel.add(refreshButton, layoutConstraints.xy (1, 2));
        actionPanel.add(messageLabel, layoutConstraints.xyw(1, 4, 2));


        FormLayout il = new FormLayout("p:g", "p");

        infoPanel = new TitledPanel(il);
        infoPanel.add(descriptionPane, layoutConstraints.xy(1, 1));



        // Extended mode offers buttons. With flag 4 set there is only the later button. Otherwise
        // there is a skip button, plus a later button at column 3 unless flag 16 is set. Without
        // extended mode the panel shows the changelog text instead.
        if (FeatureFlags.extended)
        {
            FormLayout rl = new FormLayout("p, 10dlu, p", "3dlu, p");

            downloadPanel = new TitledPanel(rl);

            if (FeatureFlags.hasFlag(4))
            {
                downloadPanel.add(laterButton, layoutConstraints.xy(1, 2));
            }
            else
            {
                downloadPanel.add(skipButton, layoutConstraints.xy(1, 2));
                if (! FeatureFlags.hasFlag(16))
                    downloadPanel.add(laterButton, layoutConstraints.xy(3, 2));
            }
        }
        else
        {
            FormLayout rl = new FormLayout("p:g", "p");

            downloadPanel = new TitledPanel(rl);
            downloadPanel.add(changelogPane, layoutConstraints.xy(1, 1));
        }


        // Rows 2, 4, 6 and 8 hold the four panels, with 10dlu gaps between them and 5dlu margins
        // at top and bottom.
        FormLayout cl = new FormLayout("p:g", "5dlu, p, 10dlu, p, 10dlu, p, 10dlu, p, 5dlu");

        panel.setLayout(cl);
        panel.add(detailsPanel,  layoutConstraints.xy (1, 2));
        panel.add(actionPanel,   layoutConstraints.xy (1, 4));
        panel.add(infoPanel,     layoutConstraints.xy (1, 6));
        panel.add(downloadPanel, layoutConstraints.xy (1, 8));

        detailsPanel.setNextFocusableComponent(refreshButton);
        refreshButton.setNextFocusableComponent(messageLabel);
        detailsPanel.grabFocus();
    }


    /**
     * Places an icon in column 1 and a label in column 3 of the given row; that row must already
     * have been appended to the details layout.
     */
    private void addRow(int row, int imageIndex, String content)
    {
        detailsPanel.add(ComponentFactory.createIcon(imageIndex),
                         layoutConstraints.xy(1, row));
        detailsPanel.add(new JLabel(content),
                         layoutConstraints.xy(3, row));
    }


    /**
     * Clears the details panel and fills it again on a fresh layout. Each entry appends a content
     * row and a 3dlu gap row and advances newRow by 2, so entries sit on odd rows. For example,
     * with a company and an email but no name: company on row 1, email row 3, summary row 5,
     * license row 7.
     */
    final void rebuildDetails()
    {
        RegistrationInfo reg = FeatureFlags.registration;

        detailsPanel.removeAll();

        // A new layout with no rows on every call, because rows are only ever appended and a
        // reused layout would keep the earlier ones.
        FormLayout dl = new FormLayout("r:p, 3dlu, p", "");
        detailsPanel.setContentLayout(dl);

        int newRow = 1;
        String noteHtml;

        if (reg.hasCompany())
        {
            dl.appendRow(RowSpec.decode("t:p"));

            String company;
            company = reg.getCompany();

            // Only a company that contains a line break is converted with toHtml.
            if (company.indexOf('\n') != -1)
                company = ComponentFactory.toHtml(company);

            addRow(newRow, 527,  company);

            dl.appendRow(RowSpec.decode("3dlu"));
            newRow += 2;
        }


        if (reg.hasName())
        {
            dl.appendRow(RowSpec.decode("p"));

            String prefix = Messages.get(reg.isMr() ? 525 : 526);

            addRow(newRow, 580, prefix + ' ' + reg.getFullName());

            dl.appendRow(RowSpec.decode("3dlu"));
            newRow += 2;
        }


        if (reg.hasEmail())
        {
            dl.appendRow(RowSpec.decode("p"));
            addRow(newRow, 522, reg.getEmail());
            dl.appendRow(RowSpec.decode("3dlu"));
            newRow += 2;
        }


        // The summary row appears only when at least one of company, name or email was added.
        if (newRow > 1)
        {
            dl.appendRow(RowSpec.decode("p"));
            addRow(newRow, 726,  FeatureFlags.getSummary());
            dl.appendRow(RowSpec.decode("3dlu"));
            newRow += 2;
        }



        // The license row is always added; when no entry came before it, it lands on row 1.
        dl.appendRow(RowSpec.decode("p"));
        addRow(newRow, 610, reg.getLicense());
        dl.appendRow(RowSpec.decode("3dlu"));
        newRow += 2;


        // Chooses at most one note. Edition 1 gets a note for flag 2, or a different one when flag
        // 4 is not set. Otherwise flag 16, then flag 2, decides the note, each with a variant for
        // flag 8. Flag 4 alone adds an update-date row and no note.
        if (reg.isEdition(1))
        {
            if (FeatureFlags.hasFlag(2))
            {
                noteHtml = Messages.get(605);
            }
            else if (! FeatureFlags.hasFlag(4))
            {
                noteHtml = Messages.get(606);
            }
            else
                noteHtml = null;
        }
        else if (FeatureFlags.hasFlag(16))
        {
            if (FeatureFlags.hasFlag(8))
                noteHtml = Messages.get(602);
            else
                noteHtml = Messages.get(601, FeatureFlags.versionText);
        }
        else if (FeatureFlags.hasFlag(2))
        {
            noteHtml = FeatureFlags.hasFlag(8)
                     ? Messages.get(603)
                     : Messages.get(604);
        }
        else if (FeatureFlags.hasFlag(4))
        {
            noteHtml = null;
            dl.appendRow(RowSpec.decode("p"));
            addRow(newRow, 609, reg.getUpdateDate());
            dl.appendRow(RowSpec.decode("3dlu"));
            newRow += 2;
        }
        else
            noteHtml = null;


        if (reg.hasMessage())
        {
            // A registration message is appended to the chosen note after two line breaks, or
            // becomes the note when none was chosen.
            noteHtml = (noteHtml == null)
                     ? reg.getMessage()
                     : (new StringBuilder(100)
                            .append(noteHtml)
                            .append("<br><br>")
                            .append(reg.getMessage())).toString();
        }


        if (noteHtml != null)
        {
            dl.appendRow(RowSpec.decode("t:p"));
            addRow(newRow, 755, noteHtml);
            dl.appendRow(RowSpec.decode("3dlu"));
            newRow += 2;
        }

        // The coupon is always the last entry, so no gap row follows it.
        if (reg.hasCoupon())
        {
            dl.appendRow(RowSpec.decode("t:p"));
            addRow(newRow, 607, reg.getCoupon());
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
        detailsPanel.setTitle(611, 611);
        actionPanel.setTitle(600, 600);
        localizer.setText(refreshButton, 599, 561);
        localizer.setText(messageLabel,  598);
        infoPanel.setTitle(597, 597);


        // The description message is filled in with the license agreement URL, resolved through
        // the settings.
        localizer.setText(descriptionPane,
            Messages.get(596, settings.resolveUrl(LocalizedLabels.licenseAgreement, null)),
            null);

        // Follows the same split as buildComponents: button labels in extended mode, otherwise a
        // changelog text chosen by flag 8.
        if (FeatureFlags.extended)
        {
            downloadPanel.setTitle(592, 592);
            localizer.setText(skipButton,  591);
            localizer.setText(laterButton, 590);
        }
        else
        {
            downloadPanel.setTitle(595, 595);
            localizer.setText(changelogPane, FeatureFlags.hasFlag(8) ? 594 : 593);
        }
    }


    @Override
    public final String[] getHelpItems()
    {
        return LocalizedLabels.license;
    }


    @Override
    public final int getNameKey()
    {
        return 612;
    }


    @Override
    public final int getDescriptionKey()
    {
        return 612;
    }


    @Override
    public final String toString()
    {
        return Messages.get(613);
    }

}
