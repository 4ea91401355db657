package unnamed;

import javax.swing.JComponent;

/**
 * <p>An abstract class supporting core behavior for a subpanel and method
 * declarations for operations requiring implementation.</p>
 */
public abstract class SubPage extends Page
{
	private CompositePage owner;

	public SubPage(CompositePage a_owner)
	{
		super(a_owner);
		this.owner = a_owner;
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
	 * Sets the internal UI state from the supplied profile.
	 */
	protected abstract void loadValues(Profile a_profile);


	/**
	 * Commits the internal UI state to a profile.
	 */
	protected abstract void saveValues(Profile a_profile);


	/**
	 * Returns true if the UI state could be concluded to be modified with respect
	 * to the supplied profile.
	 */
	protected abstract boolean isModified(Profile a_profile);


	/**
	 * Returns the component of this panel, building it on first use.
	 */
	@Override
	public final JComponent getComponent()
	{
		if (this.component == null)
		{
			// component and description must exist before buildComponents, which lays out into
			// both. isBuilt is already true from this point.
			this.component = this.panel = this.contentPanel = new ContentPanel(this.isScrollable(), this.getPanelTitle());
			this.description = this.header = this.title = this.titleLabel = this.headerPane = ComponentFactory.createEditorPane(false, 5, 20);

			this.buildComponents();

			this.component.setOpaque(false);
			// Loading must follow buildComponents because it fills the widgets created there.
			// Labels are applied last.
			this.loadValues(((AppHost)this.owner.host).profile);
			this.registerComponents();
		}
		return this.component;
	}


	/**
	 * Returns true if the panel itself should scroll.
	 */
	protected boolean isScrollable()
	{
		return true;
	}
}
