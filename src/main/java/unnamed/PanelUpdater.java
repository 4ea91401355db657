/*
 * Update checker tied to an UpdateCheckPanel; whenever a run finishes, it pulses that panel's
 * progress bar.
 */
package unnamed;

final class PanelUpdater
    extends UpdateChecker
{
    private UpdateCheckPanel panel;


    PanelUpdater(UpdateCheckPanel panel, Profile configuration)
    {
        super(configuration);
        this.panel = panel;
    }


    @Override
    public final void onFinished()
    {
        panel.progressBar.pulse();
    }

}
