package unnamed;

final class DownloadTask2 implements Runnable
{
    private UpdateCheckPanel panel;


    DownloadTask2(UpdateCheckPanel panel)
    {

        this.panel = panel;

    }


    @Override
    public final void run()
    {
        // The download runs on a new thread, leaving the event thread free.
        new DownloadThread2(panel, "").start();
    }
}
