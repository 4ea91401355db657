/*
 * Event-thread step of the download button: starts a DownloadUpdateThread that does the work.
 */
package unnamed;

final class DownloadUpdateTask implements Runnable
{
    private UpdateCheckPanel panel;


    DownloadUpdateTask(UpdateCheckPanel panel)
    {

        this.panel = panel;

    }


    @Override
    public final void run()
    {
        new DownloadUpdateThread(panel, "").start();
    }
}
