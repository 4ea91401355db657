/*
 * Shared base for the wizard's content panels. It keeps the owning window and the shared palette
 * and message factory, and gives each panel a 10-pixel empty border and a transparent background.
 * It supplies default answers for navigation queries that subclasses override. Its static helpers
 * set accessibility parents and enable or disable components, moving focus off a component that is
 * being disabled.
 */
package unnamed;

import java.awt.Color;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

abstract class BasePanel extends PanelBase implements AppWindow
{
	protected static final Config2 palette = Config2.instance;
	protected MainWindow2 wizard;
	protected static final ComponentFactory messages = ComponentFactory.instance;



	public BasePanel(final MainWindow2 wizard)
	{
		super();
		this.wizard = wizard;
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.setOpaque(false);
	}



	protected abstract void refreshText();



	protected boolean canGoBack()
	{
		return true;
	}



	public boolean isSkipAllowed()
	{
		return true;
	}



	public boolean isComplete()
	{
		return true;
	}



	public int getHeadingId()
	{
		return 583;
	}



	public int getSubheadingId()
	{
		return 582;
	}



	protected String[][] getTranslationKeys()
	{
		return new String[][] { LocalizedLabels.installation };
	}



	public static int getStatusId()
	{
		// Flag 1 is checked before flag 2, so 791 wins when both are on; the result is -1 when
		// neither is set.
		if (FeatureFlags.isEnabled(1))
			return 791;

		if (FeatureFlags.isEnabled(2))
			return 789;

		return -1;
	}



	public boolean isReady()
	{
		return true;
	}



	protected static void setAccessibleParent2(final JComponent component, final Accessible parent)
	{
		component.getAccessibleContext().setAccessibleParent(parent);
	}



	protected static void setEnabledAndFocus(final JComponent comp, final boolean enabled)
	{
		// Focus is transferred only if the component is enabled and currently focused, so keyboard
		// focus does not stay on a control that is about to be disabled.
		if (!enabled && (comp.isEnabled() && comp.hasFocus()))
			comp.transferFocus();

		comp.setEnabled(enabled);
	}



	protected static void setTextFieldEnabled(final JTextComponent field, final boolean enabled)
	{
		setEnabledAndFocus(field, enabled);
		// Disabled fields get a light grey (240, 240, 240) background and enabled ones go back to
		// white.
		field.setBackground(enabled ? Color.WHITE : new Color(240, 240, 240));
	}
}
