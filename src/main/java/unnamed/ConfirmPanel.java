/*
 * A page with one text pane that, when the user tries to advance, asks up to two two-option
 * questions in turn. It goes on to page 31 only after both have been answered with the second
 * option. Each acceptance is stored in a flag, so a question answered once is not asked again.
 * refreshText can mark the second question as already satisfied when
 * LicenseStep.isCipherRoundTripOk() is true, which also switches the text shown.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

final class ConfirmPanel extends BasePanel
{
	private JEditorPane textPane;
	private boolean confirmedFirst = false;
	private boolean confirmedSecond = false;



	ConfirmPanel(final MainWindow2 wizard)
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
		return 29;
	}



	@Override
	public final int getNextPageId()
	{
		if (!this.confirmedFirst)
		{
			final String[] options = { Messages.text(447), Messages.text(446) };

			final Object answer = this.messages.askQuestion(this, 465, 462, options, 0);

			// This is a reference comparison, so only the options[1] string object itself counts
			// as acceptance. Any other answer returns -2 and keeps the user on this page.
			if (answer != options[1])
				return -2;

			this.confirmedFirst = true;
		}

		if (!this.confirmedSecond)
		{
			final String[] options = { Messages.text(447), Messages.text(446) };

			final Object answer = this.messages.askQuestion(this, 465, 461, options, 0);

			if (answer != options[1])
				return -2;

			this.confirmedSecond = true;
		}

		return 31;
	}



	@Override
	protected final void refreshText()
	{
		this.wizard.showStatus(-1, 465);

		// Because this runs in refreshText, a successful check can mark the second question
		// answered before getNextPageId is ever called. It also selects text 464 instead of 463.
		if (LicenseStep.isCipherRoundTripOk())
			this.confirmedSecond = true;

		final String protocol = this.palette.resolveUrl(LocalizedLabels.protocolHttps, null);
		final int textId = this.confirmedSecond ? 464 : 463;
		this.messages.setText(this.textPane, Messages.text(textId, protocol), protocol);
	}



	@Override
	protected final String[][] getTranslationKeys()
	{
		return new String[][] { LocalizedLabels.protocolHttps };
	}
}
