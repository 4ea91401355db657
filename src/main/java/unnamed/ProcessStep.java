package unnamed;

import javax.swing.SwingUtilities;

/**
 * Generic page that advances the installation steps automatically.
 */
public final class ProcessStep implements AppWindow
{
     PageNavigator owner;

    ProcessStep(PageNavigator owner) {
        this.owner = owner;
    }


    /**
     * The task is queued on the event thread, so it runs after the current event has been handled,
     * not inside onShow.
     */
    @Override
    public final void onShow() {
        // run the launch task on the AWT event thread
        SwingUtilities.invokeLater(new LaunchTask(this));
    }


    @Override
    public final int getNextPageId() {
        // Both ids are 0; LaunchTask chooses the real next step itself.
        return 0;
    }

    @Override
    public final int getPageIndex() {
        return 0;
    }

}
