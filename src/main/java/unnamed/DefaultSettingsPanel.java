/*
 * Composite settings page holding three child pages, each built with this page as parent; it
 * supplies its header labels and fixed message ids for title, help and menu.
 */
package unnamed;

final class DefaultSettingsPanel extends CompositePage implements Archivable
{
	public DefaultSettingsPanel(AppContext context)
	{
		super(context);
		pages = (new Page[] {
							new ColorCursorStylePanel(this), new BackgroundStylePanel(this), new BorderSidesPanel(this)});
	}

	@Override
	public final String[] getHeaders()
	{
		return LocalizedLabels.marker;
	}

	@Override
	public final int getTitleId()
	{
		return 969;
	}

	@Override
	public final int getHelpId()
	{
		return 968;
	}

	@Override
	public final int getMenuId()
	{
		return 967;
	}
}
