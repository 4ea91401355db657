/*
 * A page with one text pane showing message 441, filled with the access mode. On the first attempt
 * to advance it asks a two-option question, and only the second option moves on to page 36. That
 * acceptance is remembered, so later attempts skip the question.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

final class TermsPanel extends BasePanel
{
	private JEditorPane textPane;
	private boolean confirmed = false;



	TermsPanel(final MainWindow2 wizard)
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
		return 34;
	}



	@Override
	public final int getNextPageId()
	{
		if (!this.confirmed)
		{
			final String[] options = { Messages.text(447), Messages.text(446) };

			final Object answer = this.messages.askQuestion(this, 442, 440, options, 0);

			// Only the options[1] object itself counts as acceptance; anything else keeps the user
			// here with -2.
			if (answer != options[1])
				return -2;

			this.confirmed = true;
		}

		return 36;
	}



	@Override
	protected final void refreshText()
	{
		this.wizard.showStatus(-1, 442);
		this.messages.setText(this.textPane, Messages.text(441, FeatureFlags.accessMode), null);
	}
}
