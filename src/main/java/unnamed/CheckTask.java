/*
 * Event-thread step of a check: sets the progress bar to 6, then starts a background CheckThread.
 */
package unnamed;

final class CheckTask implements Runnable
{
    private UpdateCheckPanel panel;


    CheckTask(UpdateCheckPanel panel)
    {
        this.panel = panel;
    }


    @Override
    public final void run()
    {
        panel.progressBar.setProgress(6);
        panel.startCheck();
    }
}
