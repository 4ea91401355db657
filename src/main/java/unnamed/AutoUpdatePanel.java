/*
 * A preferences section with two check boxes that write ProxySettings.autoStart and keepAlive,
 * plus a titled group holding one note. buildComponents creates and places the widgets,
 * registerComponents binds their localized text, onReset loads a settings object into the boxes,
 * onPrepare writes them back, and handleEvent compares the panel's stored settings with a
 * candidate. Action events from the first box come to this panel. The panel recomputes which boxes
 * are enabled and then refreshes the owning window. The second box reports straight to the
 * window's listener.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.SwingConstants;

final class AutoUpdatePanel extends SectionPanel implements ActionListener
{   private ProxyPrefsDialog owner;
    /**
     * Registered with this panel as its listener, so toggling it re-evaluates whether
     * checkSecondary may be used.
     */
    private JCheckBox checkEnabled;
    /**
     * Enabled only while checkEnabled is selected and the panel-wide condition in
     * updateEnabledState holds.
     */
    private JCheckBox checkSecondary;
    private JEditorPane note;
    private TitledPanel group;
    //-------------------------------------------------------------------------
    AutoUpdatePanel( ProxyPrefsDialog parent ) // Constructor
    {   super(parent);
        owner = parent;
    }//constructor( ProxyPrefsDialog )
    //-------------------------------------------------------------------------
    @Override
    public final void actionPerformed( ActionEvent event )
    {   updateEnabledState();
        // Enablement is recomputed before the refresh, so the window is refreshed with
        // checkSecondary already enabled or disabled to match the new state of checkEnabled.
        owner.window.refresh();
    }//actionPerformed(ActionEvent)
    //-------------------------------------------------------------------------
    @Override
    public final void buildComponents()
    {   checkEnabled = ComponentFactory.checkBox(this);
        // Places the label text at the top of the box rather than centred, which matters when the
        // localized text wraps over several lines.
        checkEnabled.setVerticalTextPosition(SwingConstants.TOP);
        checkSecondary = ComponentFactory.checkBox(owner.window.listener);
        checkSecondary.setVerticalTextPosition(SwingConstants.TOP);
        note = ComponentFactory.editorPane(false, 0, 0);
        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout("p:g", "p");
        group = new TitledPanel(layout);
        group.add(note, cc.xy(1, 1));
        // Two columns, a 10dlu indent and a growing column. The rows are title, checkEnabled, a
        // 3dlu gap, checkSecondary, a 10dlu gap and the note group.
        FormLayout formLayout = new FormLayout("10dlu, p:g", "p, p, 3dlu, p, 10dlu, p");
        panel.setLayout(formLayout);
        panel.add(title, cc.xyw(1, 1, 2));
        panel.add(checkEnabled, cc.xyw(1, 2, 2));
        // Placed only in column 2, so it sits 10dlu to the right of checkEnabled, which spans both
        // columns.
        panel.add(checkSecondary, cc.xy(2, 4));
        panel.add(group, cc.xyw(1, 6, 2));
    }//buildComponents()
    //-------------------------------------------------------------------------
    @Override
    protected final void onPrepare( ProxySettings current )
    {   current.autoStart = checkEnabled.isSelected();
        // The value is read even when the box is disabled, so a disabled box still passes its last
        // selection through.
        current.keepAlive = checkSecondary.isSelected();
    }//onPrepare( ProxySettings )
    //-------------------------------------------------------------------------
    @Override
    protected final void onReset( ProxySettings settings )
    {   checkEnabled.setSelected(settings.autoStart);
        checkSecondary.setSelected(settings.keepAlive);
        // Needed because setSelected fires no ActionEvent, so actionPerformed would not run and
        // the enabled states would stay as they were before the reset.
        updateEnabledState();
    }//onReset( ProxySettings )
    //-------------------------------------------------------------------------
    private void updateEnabledState()
    {   boolean enable = settings.showTrayIcon && (FeatureFlags.extended || FeatureFlags.full);
        ComponentFactory.setEnabledState(checkEnabled, enable);
        // Example: with enable true and checkEnabled cleared, checkSecondary is disabled but keeps
        // its selection.
        ComponentFactory.setEnabledState(checkSecondary, enable && (checkEnabled.isSelected()));
    }//updateEnabledState()
    //-------------------------------------------------------------------------
    @Override
    public final boolean handleEvent( ProxySettings current )
    {   return changed = settings.autoStart != current.autoStart
            || settings.keepAlive != current.keepAlive;
    }//handleEvent( ProxySettings )
    //-------------------------------------------------------------------------
    @Override
    public final void registerComponents()
    {   localizer.bind(title, FeatureFlags.full ? 714 : 715);
        localizer.bind(checkEnabled, FeatureFlags.full ? 712 : 713);
        localizer.bind(checkSecondary, 711);
        group.setTitle(755, 755);
        // The note text switches on the lite flag rather than on full.
        localizer.bind(note, FeatureFlags.lite ? 709 : 710);
    }//registerComponents()
    //-------------------------------------------------------------------------
    @Override
    public final int getTitleKey()
    {   if (FeatureFlags.full)
        {   return 717;
        }
        else
        {   return 718;
        }
    }//getTitleKey()
    //-------------------------------------------------------------------------
    @Override
    public final int getHelpKey()
    {   return 716;
    }//getHelpKey()
    //-------------------------------------------------------------------------
    @Override
    public final String[] getResourceKeys()
    {   return LocalizedLabels.taskBar;
    }//getResourceKeys()
    //-------------------------------------------------------------------------
}//class AutoUpdatePanel
