/*
 * Refresh action on the event thread: reapplies the panel's flags to the dialog owner, rebuilds
 * the details rows and lays the panel out again.
 */
package unnamed;

final class RefreshRunnable implements Runnable
{
    private UpdateStatusPanel panel;


    RefreshRunnable(UpdateStatusPanel panel)
    {
        this.panel = panel;
    }


    @Override
    public final void run()
    {
        panel.flags.apply(panel.dialog.owner);
        panel.rebuildDetails();
        panel.panel.invalidate();
        panel.panel.validate();
    }
}
