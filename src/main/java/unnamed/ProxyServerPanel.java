/*
 * Collects a host and a port, and on advancing writes them into the shared palette and saves it
 * with OptionStore. Edits to either field reach onChanged through a PageDocumentListener.
 * onChanged updates the valid flag reported by isComplete, and asks the wizard to refresh its
 * buttons only when that flag flips. When FeatureFlags.extended is set, an extra titled panel of
 * text is appended and the host caption and field are disabled, leaving only the port editable.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;

final class ProxyServerPanel extends BasePanel implements AppWindow
{
	private JEditorPane textPane = new HelpPane();
	private JLabel hostCaption;
	private JLabel portCaption;
	private JTextField hostField;
	private JTextField portField;
	private TitledPanel advancedPanel;
	private JEditorPane advancedText;
	private boolean valid;



	ProxyServerPanel(final MainWindow2 wizard)
	{
		super(wizard);

		final PageDocumentListener docListener = new PageDocumentListener(this);

		this.hostField = ComponentFactory.createTextField((Document) null, (String) null, 15);
		this.hostField.getDocument().addDocumentListener(docListener);
		this.hostCaption = ComponentFactory.createLabel((JComponent) this.hostField);
		// The port document is a LengthLimitedDocument seeded with the palette's current port. The
		// host text is set afterwards through setText, which can fire the document listener and so
		// call onChanged during construction.
		this.portField = ComponentFactory.createTextField(new LengthLimitedDocument(this.palette.port), null, 5);
		this.portField.getDocument().addDocumentListener(docListener);
		this.portCaption = ComponentFactory.createLabel((JComponent) this.portField);
		this.hostField.setText(this.palette.host);

		this.advancedText = new HelpPane();

		// The captions and fields report the intro text pane as their accessible parent, and the
		// advanced text reports its titled panel, grouping them for assistive technology.
		this.wizard.bindAccessibleParent(this.textPane);
		setAccessibleParent2(this.hostCaption, this.textPane);
		setAccessibleParent2(this.hostField, this.textPane);
		setAccessibleParent2(this.portCaption, this.textPane);
		setAccessibleParent2(this.portField, this.textPane);

		final CellConstraints cc = new CellConstraints();
		final FormLayout prvLayout = new FormLayout("p:g", "p");
		this.advancedPanel = new TitledPanel(prvLayout);
		this.advancedPanel.add(this.advancedText, cc.xy(1, 1));

		this.wizard.bindAccessibleParent(this.advancedPanel);
		setAccessibleParent2(this.advancedText, this.advancedPanel);

		// The columns are host caption, gap, growing host field, gap, port caption, gap and port
		// field. The intro pane spans all seven columns in row 1, and the inputs share row 3 after
		// a 15dlu gap.
		final FormLayout layout = new FormLayout(
				"p, 3dlu, p:g, 4dlu, p, 3dlu, p:n",
				"p, " + "15dlu, p");
		this.setLayout(layout);

		this.add(this.textPane, cc.xyw(1, 1, 7));
		this.add(this.hostCaption, cc.xy(1, 3));
		this.add(this.hostField, cc.xy(3, 3));
		this.add(this.portCaption, cc.xy(5, 3));
		this.add(this.portField, cc.xy(7, 3));

		if (FeatureFlags.extended)
		{
			// The appended rows become rows 4 to 6: a 15dlu gap, the advanced panel in row 5
			// across all columns, and a 3dlu margin below it.
			layout.appendRow(RowSpec.decode("15dlu"));
			layout.appendRow(RowSpec.decode("p"));
			layout.appendRow(RowSpec.decode("3dlu"));

			this.add(this.advancedPanel, cc.xyw(1, 5, 7));
			MainWindow2.setEnabledSafely(this.hostCaption, false);
			MainWindow2.setEnabledSafely(this.hostField, false);
		}
	}



	@Override
	public final void onShow()
	{
		// onChanged runs first so the valid flag matches the current field contents before focus
		// lands on the port field.
		this.onChanged();
		this.portField.grabFocus();
	}



	@Override
	public final int getPageIndex()
	{
		return 22;
	}



	@Override
	public final boolean isComplete()
	{
		return this.valid;
	}



	@Override
	public final int getNextPageId()
	{
		this.palette.host = ComponentFactory.readText(this.hostField);
		if (this.palette.host.isEmpty())
			this.palette.host = "127.0.0.1";

		this.palette.port = ComponentFactory.readPort(this.portField, 8080);
		// The palette is saved on every forward step, whether or not the values changed.
		new OptionStore().save(this.palette);

		return 21;
	}



	@Override
	public final void onChanged()
	{
		final String host = ComponentFactory.textOrNull(this.hostField);
		final String port = ComponentFactory.textOrNull(this.portField);
		// The input is valid only when both textOrNull calls return non-null; no range check on
		// the port happens here.
		final boolean validInput = (host != null) && (port != null);

		if (validInput != this.valid)
		{
			this.valid = validInput;
			this.wizard.updateButtonStates();
		}
	}



	@Override
	protected final void refreshText()
	{
		this.wizard.showStatus(-1, 767);
		this.messages.setText(this.textPane, 765);
		this.messages.setText(this.hostCaption, 763);
		this.messages.setText(this.hostField, -1, 763);
		this.messages.setText(this.portCaption, 762);
		this.messages.setText(this.portField, -1, 762);
		this.advancedPanel.setTitle(792, 792);
		// getStatusId can return -1 when neither of its flags is on.
		this.messages.setText(this.advancedText, getStatusId());
	}



	@Override
	protected final String[][] getTranslationKeys()
	{
		return new String[][] { LocalizedLabels.option, LocalizedLabels.proxyServer };
	}
}
