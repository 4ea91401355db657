/*
 * Runs an update check off the event thread and reports the outcome in the panel's message pane.
 * It makes sure the panel has an updater and asks it to check. When an update is found, it fills
 * the pane with an info table built from the update configuration. The download button is enabled
 * only when an update is found and the configuration's download flag is false. An exception shows
 * a failure message. The progress bar is pulsed between steps and reset to 0 at the end.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JOptionPane;

final class CheckThread extends Thread
{
    private UpdateCheckPanel panel;


    CheckThread(UpdateCheckPanel panel, String name)
    {
        super(name);
        this.panel = panel;
    }


    @Override
    public final void run()
    {
        panel.messagePane.setForeground(Color.BLACK);
        Localization.localizer.setText(panel.messagePane, 632);
        panel.progressBar.pulse();
        // Creates the updater on the first check; the call to check below needs it.
        panel.ensureUpdater();

        panel.progressBar.pulse();

        // Becomes true only on the branch where an update is found and downloading is not flagged
        // in the configuration.
        boolean buttonState = false;

        try
        {
            if (panel.updater.check(-1L))
            {
                int descriptionKey;
                int fileSize;

                if (UpdateChecker.config.getBoolean("download", false))
                {
                    descriptionKey = 626;
                    fileSize       = -1;
                }
                else
                {
                    descriptionKey = 627; 
                    // The size shown falls back to 3000000 when no length is configured; the
                    // download branch passes -1 instead.
                    fileSize       = UpdateChecker.config.getInt("length", 3000000);
                    buttonState    = true;
                }

                Localization.localizer.setText(
                    panel.messagePane,
                    HtmlUtil.buildInfoTable(descriptionKey,
                        UpdateChecker.config.getString("version", ""),
                        fileSize,
                        UpdateChecker.config.getString("info", null)),
                    null);


                if (FeatureFlags.showUpdateNotice)
                {
                    long lastKnown   = FeatureFlags.registration.updateDate;
                    long availableAt = UpdateChecker.config.getLong("date", 1573426800826L);
                    // The notice dialog is shown only when the registration's update date is older
                    // than the update's configured date.
                    if (lastKnown < availableAt)
                        JOptionPane.showMessageDialog(panel.dialog.owner,
                            Messages.get(628), 
                            Messages.get(629),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            else
            {
                Localization.localizer.setText(panel.messagePane, 631);
            }
        }
        catch (Exception ex)
        {
            Localization.localizer.setText(panel.messagePane, ComponentFactory.toHtml(Messages.get(630)), null);
        }

        ComponentFactory.setEnabled(panel.downloadButton, buttonState);
        panel.progressBar.pulse();
        panel.progressBar.setProgress(0);
    }
}
