/*
 * Builds an UpdateDownloader for the panel's current entry and shows its window. It starts the run
 * unless an update archive is set and the report stream failed to open.
 */
package unnamed;

final class UpdateStarter implements Runnable
{
    private UpdatePanel owner;
    private boolean cleanOld;

    UpdateStarter(UpdatePanel owner, boolean cleanOld)
    {
        this.owner    = owner;
        this.cleanOld = cleanOld;
    }

    @Override
    public final void run()
    {
        UpdateDownloader
        downloader = new UpdateDownloader(
            owner, (UpdateOptions)owner.currentEntry, cleanOld
        );
        downloader.frame.setVisible(true);
        if (((UpdateOptions)owner.currentEntry).updateArchive == null
            || downloader.cacheStream != null)
        {
            downloader.start();
        }
    }
}
