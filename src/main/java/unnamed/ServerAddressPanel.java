/*
 * A preferences section for the proxy's host and port, using two text fields whose key events go
 * to the window's key listener. onPrepare normalizes the host and parses the port, onReset writes
 * both back into the fields, and handleEvent reports whether either differs from the stored
 * settings. With FeatureFlags.showNotes set, buildComponents adds a second titled group of status
 * text and disables the host label and field. In that mode only the port stays editable.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class ServerAddressPanel extends SectionPanel implements Configurable
{   private ProxyPrefsDialog owner;
    private JLabel hostLabel;
    private JLabel portLabel;
    private JTextField hostField;
    private JTextField portField;
    private TitledPanel portNote;
    private TitledPanel hostNote;
    private JEditorPane portNoteArea;
    private JEditorPane hostNoteArea;
    //-------------------------------------------------------------------------
    ServerAddressPanel( ProxyPrefsDialog parent ) // Constructor
    {   super(parent);
        owner = parent;
    }//constructor( ProxyPrefsDialog )
    //-------------------------------------------------------------------------
    @Override
    public final void buildComponents()
    {   hostField = ComponentFactory.textField(null, null, 15, owner.window.keyListener);
        hostLabel = ComponentFactory.labelFor(hostField);
        // The port field's document is constructed from settings.port at build time.
        portField = ComponentFactory.textField(new LengthLimitedDocument(settings.port), null, 5, owner.window.keyListener);
        portLabel = ComponentFactory.labelFor(portField);
        hostNoteArea = ComponentFactory.editorPane(false, 0, 0);
        portNoteArea = ComponentFactory.editorPane(false, 0, 0);
        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout("p:g", "p");
        hostNote = new TitledPanel(layout);
        hostNote.add(hostNoteArea, cc.xy(1, 1));
        FormLayout formLayout = new FormLayout("p:g", "p");
        portNote = new TitledPanel(formLayout);
        portNote.add(portNoteArea, cc.xy(1, 1));
        // Columns are host label, a gap, a growing host field, 4dlu, port label, 3dlu and a port
        // field at preferred size. The rows are title, fields, 15dlu and the host note.
        FormLayout form = new FormLayout("p, 3dlu, p:g, 4dlu, p, 3dlu, p:n","p, p, 15dlu, p");
        panel.setLayout(form);
        panel.add(title, cc.xyw(1, 1, 7));
        panel.add(hostLabel, cc.xy(1, 2));
        panel.add(hostField, cc.xy(3, 2));
        panel.add(portLabel, cc.xy(5, 2));
        panel.add(portField, cc.xy(7, 2));
        panel.add(hostNote, cc.xyw(1, 4, 7));
        // Appends rows 5 to 7 and places portNote in row 6. The host is disabled but onPrepare
        // still reads its text.
        if (FeatureFlags.showNotes)
        {   form.appendRow(RowSpec.decode("15dlu"));
            form.appendRow(RowSpec.decode("p"));
            form.appendRow(RowSpec.decode("3dlu"));
            panel.add(portNote, cc.xyw(1, 6, 7));
            ComponentFactory.setEnabledState(hostLabel, false);
            ComponentFactory.setEnabledState(hostField, false);
        }
    }//buildComponents()
    //-------------------------------------------------------------------------
    @Override
    protected final void onPrepare( ProxySettings settings )
    {   settings.host = hostField.getText().trim();
        if (settings.host.isEmpty())
        {   settings.host = "127.0.0.1";
        }
        // Passes 8080 as the fallback value for reading the port field.
        settings.port = ComponentFactory.readInt(portField, 8080);
    }//onPrepare( ProxySettings )
    //-------------------------------------------------------------------------
    @Override
    protected final void onReset( ProxySettings settings )
    {   hostField.setText(settings.host);
        // This parameter also shadows the field; the port is written back through ComponentFactory
        // rather than setText.
        ComponentFactory.writeInt(portField, settings.port);
    }//onReset( ProxySettings )
    //-------------------------------------------------------------------------
    @Override
    public final boolean handleEvent( ProxySettings current )
    {   return changed = AppConfig.changeDetector.differs(this.settings.host, current.host) || this.settings.port != current.port;
    }//handleEvent( ProxySettings)
    //-------------------------------------------------------------------------
    @Override
    public final void registerComponents()
    {   localizer.bind(title, 765);
        // Label and field get the same two keys in swapped order; the port pair below follows the
        // same pattern.
        localizer.bind(hostLabel, 763, 766);
        localizer.bind(hostField, 766, 763);
        localizer.bind(portLabel, 762, 766);
        localizer.bind(portField, 766, 762);
        hostNote.setTitle(755, 755);
        localizer.bind(hostNoteArea, 764);
        portNote.setTitle(792, 792);
        // The port note shows the status text from BasePanel.getStatusId(), which is visible only
        // when showNotes added it.
        localizer.bind(portNoteArea, BasePanel.getStatusId());
    }//registerComponents()
    //-------------------------------------------------------------------------
    @Override
    public final int getTitleKey()
    {   return 767;
    }//getTitleKey()
    //-------------------------------------------------------------------------
    @Override
    public final int getHelpKey()
    {   return 766;
    }//getHelpKey()
    //-------------------------------------------------------------------------
    @Override
    public final String[] getResourceKeys()
    {   return LocalizedLabels.proxyServer;
    }//getResourceKeys()
    //-------------------------------------------------------------------------
}//class ServerAddressPanel
