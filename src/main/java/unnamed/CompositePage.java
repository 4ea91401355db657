package unnamed;

public abstract class CompositePage extends AppConfig
{

	public CompositePage(AppContext a_context)
	{
		super(a_context);
	}


	/**
	 * <p>Returns whether the component of this page has been built.</p>
	 */
	@Override
	public final boolean isBuilt()
	{
		return this.component != null;
	}


	/**
	 * <p>Commits the built subpanels to the supplied profile and returns an
	 * indication of whether any of them holds changes.</p>
	 */
	public final boolean applyChanges(Profile a_profile)
	{
		SubPage page;
		boolean modified = false;
		int i = this.pages.length;

		while (i-- > 0)
		{
			// saveAll writes every built page into a_profile. So when isModified compares, all
			// built pages' values are already in the profile. Every page is checked without
			// short-circuiting, so each page's modified flag gets updated.
			if ((page = (SubPage)this.pages[i]).isBuilt())
			{
				this.saveAll(a_profile);
				if (page.isModified(a_profile))
				{
					modified = true;
				}
			}
		}
		return modified;
	}


	/**
	 * <p>Commits pending changes from all built subpanels to the profile being
	 * updated.</p>
	 *
	 */
	protected final void saveAll(Profile a_profile)
	{
		SubPage page;
		int count = this.pages.length;

		while (count-- > 0)
		{
			// Pages never built are skipped, and their fields in a_profile are left as they are.
			if ((page = (SubPage)this.pages[count]).isBuilt())
			{
				page.saveValues(a_profile);
			}
		}
	}


	/**
	 * <p>Bundles the updates to all subpanels so that they're configured to
	 * reflect the specified profile.</p>
	 *
	 */
	protected final void loadAll(Profile a_profile)
	{
		SubPage page;
		int count = this.pages.length;

		while (count-- > 0)
		{
			if ((page = (SubPage)this.pages[count]).isBuilt())
			{
				// Pages not yet built take their values later, when getComponent loads the
				// host profile.
				page.loadValues(a_profile);
				page.setActive(false);
			}
		}
	}

}
