/*
 * A page with one text pane that asks a two-option question when the user tries to advance. It
 * goes on to page 35 only after the second option is chosen, and remembers that so later attempts
 * skip the question. Its text is message 444, filled with a path prefix and the palette's full
 * domain.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

final class InfoPanel extends BasePanel
{
	private JEditorPane textPane;
	private boolean confirmed = false;



	InfoPanel(final MainWindow2 wizard)
	{
		super(wizard);

		this.textPane = new HelpPane(-2);
		this.wizard.bindAccessibleParent(this.textPane);

		final FormLayout layout = new FormLayout("p", "p");
		this.setLayout(layout);

		final CellConstraints cc = new CellConstraints();
		this.add(this.textPane, cc.xy(1, 1));
	}



	@Override
	public final void onShow()
	{
		// Empty.
	}



	@Override
	public final int getPageIndex()
	{
		return 33;
	}



	@Override
	public final int getNextPageId()
	{
		if (!this.confirmed)
		{
			final String[] options = { Messages.text(447), Messages.text(446) };

			final Object answer = this.messages.askQuestion(this, 445, 443, options, 0);

			if (answer != options[1])
				return -2;

			this.confirmed = true;
		}

		return 35;
	}



	@Override
	protected final void refreshText()
	{
		this.wizard.showStatus(-1, 445);
		String root = "";

		// The prefix is "private/" only when accessMode equals "private", and empty otherwise.
		// Calling equals on the literal also avoids a failure when accessMode is null.
		if ("private".equals(FeatureFlags.accessMode))
			root = "private/";

		this.messages.setText(this.textPane, Messages.text(444, new String[] { root, this.palette.fullDomain }), null);
	}
}
