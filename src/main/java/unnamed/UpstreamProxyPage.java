/*
 * Edits whether an upstream HTTP endpoint is used, together with its host and port, starting from
 * the palette's host2 profile. The check box drives ProxyToggleListener, which calls
 * updateFieldStates and then onChanged. Text edits reach onChanged through a PageDocumentListener,
 * and onChanged maintains the valid flag that isComplete reports. On the forward step the values
 * are compared with the profile, written back and saved through SurfSetFile only if something
 * changed, and the wizard always goes on to page 11.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;

final class UpstreamProxyPage extends BasePanel implements AppWindow
{
	private JEditorPane introPane;
	private JCheckBox enableCheck;
	private JLabel colonLabel;
	private JTextField hostField;
	private JTextField portField;
	private boolean valid = false;



	UpstreamProxyPage(final MainWindow2 wizard)
	{
		super(wizard);

		this.introPane = new HelpPane();
		this.enableCheck = ComponentFactory.createCheckBox(new ProxyToggleListener(this));
		final Profile profile = this.palette.host2;
		final PageDocumentListener docListener = new PageDocumentListener(this);

		// The host field starts with the profile's host, and the port document is seeded with the
		// profile's port.
		this.hostField = ComponentFactory.createTextField((Document) null, profile.httpHost, 5);
		this.hostField.getDocument().addDocumentListener(docListener);
		this.colonLabel = new JLabel("");
		this.portField = ComponentFactory.createTextField(new LengthLimitedDocument(profile.httpPort), null, 5);
		this.portField.getDocument().addDocumentListener(docListener);

		// setSelected does not fire action listeners, so updateFieldStates is called directly to
		// give the fields an enabled state that matches the checked box.
		this.enableCheck.setSelected(true);
		this.updateFieldStates();

		this.wizard.bindAccessibleParent(this.introPane);
		setAccessibleParent2(this.enableCheck, this.introPane);
		setAccessibleParent2(this.hostField, this.introPane);
		setAccessibleParent2(this.colonLabel, this.introPane);
		setAccessibleParent2(this.portField, this.introPane);

		final FormLayout layout = new FormLayout(
				"p, 3dlu, p:g, 5dlu, p, p",
				"p, " + "10dlu, p");
		this.setLayout(layout);

		final CellConstraints cc = new CellConstraints();
		this.add(this.introPane, cc.xyw(1, 1, 6));
		this.add(this.enableCheck, cc.xy(1, 3));
		this.add(this.hostField, cc.xy(3, 3));
		this.add(this.colonLabel, cc.xy(5, 3));
		this.add(this.portField, cc.xy(6, 3));
	}



	@Override
	public final void onShow()
	{
		this.onChanged();

		// Focus goes to the host field when it is editable, and otherwise to the check box.
		if (this.enableCheck.isSelected())
			this.hostField.grabFocus();
		else
			this.enableCheck.grabFocus();
	}



	@Override
	public final int getNextPageId()
	{
		final Profile profile = this.palette.host2;

		final boolean enabled = this.enableCheck.isSelected();
		final String host = ComponentFactory.readText(this.hostField);
		// The port is read from the LengthLimitedDocument with 80 as the fallback, so this cast
		// requires the port field to keep that document type.
		final int port = ((LengthLimitedDocument) this.portField.getDocument()).getValue(80);

		// With the same check state, host and port as the profile, nothing is written. Any single
		// difference rewrites endpoint 0 with the new values and false or null for the remaining
		// arguments, then saves the profile.
		if ((enabled != profile.httpEnabled) || !host.equals(profile.httpHost) || (port != profile.httpPort))
		{
			profile.setEndpoint(0, enabled, host, port, false, null, null, false, null, null, null, null);

			final SurfSetFile provider = new SurfSetFile();
			provider.saveSurfSet(profile);
		}

		return 11;
	}



	@Override
	public final int getPageIndex()
	{
		return 12;
	}



	@Override
	public final boolean isComplete()
	{
		return this.valid;
	}



	final void updateFieldStates()
	{
		final boolean enabled = this.enableCheck.isSelected();

		setTextFieldEnabled(this.hostField, enabled);
		// The colon label is only enabled or disabled here; unlike the text fields, its background
		// is not changed.
		setEnabledAndFocus(this.colonLabel, enabled);
		setTextFieldEnabled(this.portField, enabled);
	}



	@Override
	public final void onChanged()
	{
		boolean validInput = true;

		// With the box unchecked the page is always valid, so the user can advance without a host
		// or port. When it is checked, both fields must give non-null from textOrNull.
		if (this.enableCheck.isSelected())
		{
			validInput = (ComponentFactory.textOrNull(this.hostField) != null) &&
					(ComponentFactory.textOrNull(this.portField) != null);
		}

		// The wizard buttons are refreshed only when validity flips, not on every keystroke.
		if (validInput != this.valid)
		{
			this.valid = validInput;
			this.wizard.updateButtonStates();
		}
	}



	@Override
	protected final void refreshText()
	{
		this.wizard.showStatus(-1, 502);

		this.messages.setText(this.introPane, 501);

		this.messages.setText(this.enableCheck, 834);
		this.messages.setText(this.hostField, -1, 834);
		this.messages.setText(this.colonLabel, 833);
		this.messages.setText(this.portField, -1, 833);
	}
}
