/*
 * Handles the skip and later buttons on the event thread: it opens a PageNavigator, then resets
 * the flags and rebuilds the details rows.
 */
package unnamed;

final class ChoiceRunnable implements Runnable
{
    private Object source;
    private UpdateStatusPanel panel;


    ChoiceRunnable(UpdateStatusPanel panel, Object source)
    {
        this.panel  = panel;
        this.source = source;
    }


    @Override
    public final void run()
    {

        // Page 9 for the skip button, 10 for any other source.
        new PageNavigator(panel.dialog.owner,
            source == panel.skipButton
                ? 9
                : 10,
            null);


        // refresh details panel

        FeatureFlags mode = FeatureFlags.instance;
        mode.reset();

        panel.rebuildDetails();
        panel.detailsPanel.revalidate();
        panel.panel.revalidate();
        panel.panel.validate();
    }
}
