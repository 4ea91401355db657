/*
 * A wizard step with no panel of its own. When embedded, its first showing starts a StartupThread;
 * every later showing, and every showing when not embedded, advances the controller to page 24.
 */
package unnamed;

public final class LauncherStep implements AppWindow
{
	protected String address;
	PageNavigator context;
	boolean started = false;



	LauncherStep(final PageNavigator controller)
	{
		super();
		this.context = controller;

		if (!controller.embedded)
			this.context.ownsWindow = true;

		this.started = !controller.embedded;
	}



	@Override
	public final void onShow()
	{
		if (this.started)
		{
			this.context.advance(24);
		}
		else
		{
			this.started = true;
			final StartupThread runner = new StartupThread(this);
			runner.start();
		}
	}



	@Override
	public final int getNextPageId()
	{
		return -2;
	}



	@Override
	public final int getPageIndex()
	{
		return -2;
	}
}
