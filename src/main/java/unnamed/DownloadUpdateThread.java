/*
 * Downloads the update in the background. It shows a start message, sizes the progress bar from
 * the configured length and runs the updater. It then reports success and clears and rewrites the
 * update marker file with an update time of 0. A failure shows an error message in red. The
 * progress bar is reset to 0 afterwards.
 */
package unnamed;

import java.awt.Color;

final class DownloadUpdateThread extends Thread
{
    private UpdateCheckPanel panel;


    DownloadUpdateThread(UpdateCheckPanel panel, String name)
    {
        super(name);
        this.panel = panel;
    }


    @Override
    public final void run()
    {

        try
        {
            panel.messagePane.setForeground(Color.BLACK);
            Localization.localizer.setText(panel.messagePane, 620);

            panel.progressBar.setProgress(UpdateChecker.config.getInt("length", 3000000));

            panel.updater.begin();

            Localization.localizer.setText(
                panel.messagePane, ComponentFactory.toHtml(Messages.get(618)), null);


            // Exceptions while clearing and saving the marker are caught here, so they never
            // replace the success message.
            try
            {
                UpdateMarkerFile marker;

                marker = new UpdateMarkerFile();
                marker.cleanupUpdate();
                marker.updateTime = 0;
                marker.saveUpdateMarker();
            }
            catch (Exception ex)
            {
            }
        }
        catch (Exception ex)
        {
            panel.messagePane.setForeground(Color.RED);
            Localization.localizer.setText(panel.messagePane, 619);
        }

        panel.progressBar.setProgress(0);
    }
}
