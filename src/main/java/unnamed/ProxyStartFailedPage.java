/*
 * A page with two exclusive choices: directRadio leads to page 21 and manualRadio to page 23. Its
 * text uses the palette's proxy address and the address field of the LauncherStep held at
 * controller.pages[21], so that entry must be a LauncherStep or the cast fails. Each showing
 * preselects manualRadio, overriding the directRadio default set at construction. Skipping this
 * page is never allowed.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;

final class ProxyStartFailedPage extends BasePanel
{
	private JEditorPane textPane = new HelpPane();
	private JRadioButton directRadio = new JRadioButton("", true);
	private JRadioButton manualRadio;



	ProxyStartFailedPage(final MainWindow2 wizard)
	{
		super(wizard);

		this.directRadio.setOpaque(false);
		this.manualRadio = new JRadioButton("", false);
		this.manualRadio.setOpaque(false);

		final ButtonGroup group = new ButtonGroup();
		group.add(this.directRadio);
		group.add(this.manualRadio);

		this.wizard.bindAccessibleParent(this.textPane);
		setAccessibleParent2(this.directRadio, this.textPane);
		setAccessibleParent2(this.manualRadio, this.textPane);

		// The rows are the text pane in row 1, a 20dlu gap, directRadio in row 3, a 3dlu gap and
		// manualRadio in row 5. The constraints fix the cells, so the order of the add calls does
		// not matter.
		final FormLayout layout = new FormLayout("p", "p, " + "20dlu, p, " + "3dlu, p");
		this.setLayout(layout);
		final CellConstraints cc = new CellConstraints();

		this.add(this.directRadio, cc.xy(1, 3));
		this.add(this.manualRadio, cc.xy(1, 5));
		this.add(this.textPane, cc.xy(1, 1));
	}



	@Override
	public final void onShow()
	{
		// This runs on every showing, so a choice made on an earlier visit is replaced by the
		// manual option.
		this.manualRadio.setSelected(true);
	}



	@Override
	public final boolean isSkipAllowed()
	{
		return false;
	}



	@Override
	public final int getPageIndex()
	{
		return -2;
	}



	@Override
	public final int getNextPageId()
	{
		if (this.directRadio.isSelected())
			return 21;

		if (this.manualRadio.isSelected())
			return 23;

		// -2 is returned only if neither radio is selected.
		return -2;
	}



	@Override
	protected final void refreshText()
	{
		this.wizard.showStatus(-2, 493);

		final String proxyInfo = this.palette.getProxyAddress();
		final LauncherStep loader = (LauncherStep) this.wizard.controller.pages[21];
		this.messages.setText(this.textPane, Messages.text(492, new String[] { loader.address, proxyInfo }), null);
		this.messages.setText(this.directRadio, Messages.text(491, proxyInfo));
		this.messages.setText(this.manualRadio, 490);
	}



	@Override
	protected final String[][] getTranslationKeys()
	{
		return new String[][] { LocalizedLabels.option, LocalizedLabels.proxyServer };
	}
}
