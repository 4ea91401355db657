/*
 * A preferences section whose three check boxes are created, placed and bound in the order
 * checkSecond, checkThird, checkFirst, writing showLeftLog, showMiddleLog and showRightLog in that
 * order. Every box reports to the window's listener, and no code here changes enablement after
 * building. When isCompact is false, buildComponents appends a status group and disables all three
 * boxes for good, while onPrepare still reads them.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.SwingConstants;

/**
 * Section with three check boxes tied to showLeftLog, showMiddleLog and showRightLog, plus one note
 * group, or two when not compact.
 */
final class ToggleOptionsPanel extends SectionPanel
{   private ProxyPrefsDialog owner;
    /**
     * Feeds showRightLog and is placed last, below the other two boxes.
     */
    private JCheckBox checkFirst;
    /**
     * Feeds showLeftLog and is placed first, directly under the title.
     */
    private JCheckBox checkSecond;
    /**
     * Feeds showMiddleLog and sits between the other two.
     */
    private JCheckBox checkThird;
    private JEditorPane firstNote;
    private JEditorPane secondNote;
    private TitledPanel firstGroup;
    private TitledPanel secondGroup;
    //-------------------------------------------------------------------------
    ToggleOptionsPanel( ProxyPrefsDialog parent ) // Constructor
    {   super(parent);
        owner = parent;
    }//constructor( ProxyPrefsDialog )
    //-------------------------------------------------------------------------
    @Override
    public final void buildComponents()
    {   checkSecond = ComponentFactory.checkBox(owner.window.listener);
        checkSecond.setVerticalTextPosition(SwingConstants.TOP);
        checkThird = ComponentFactory.checkBox(owner.window.listener);
        checkThird.setVerticalTextPosition(SwingConstants.TOP);
        checkFirst = ComponentFactory.checkBox(owner.window.listener);
        checkFirst.setVerticalTextPosition(SwingConstants.TOP);
        firstNote = ComponentFactory.editorPane(false, 0, 0);
        secondNote = ComponentFactory.editorPane(false, 0, 0);
        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout("p:g", "p");
        firstGroup = new TitledPanel(layout);
        firstGroup.add(firstNote, cc.xy(1, 1));
        FormLayout formLayout = new FormLayout("p:g", "p");
        secondGroup = new TitledPanel(formLayout);
        secondGroup.add(secondNote, cc.xy(1, 1));
        // Eight rows: title, checkSecond, 3dlu, checkThird, 3dlu, checkFirst, 15dlu and the first
        // note group.
        FormLayout form = new FormLayout("p","p, p, 3dlu, p, 3dlu, p, 15dlu, p");
        // Gives the three box rows one shared height, so boxes whose text wraps differently still
        // line up evenly.
        form.setRowGroups(new int[][] {{2, 4, 6}});
        panel.setLayout(form);
        panel.add(title, cc.xy(1, 1));
        panel.add(checkSecond, cc.xy(1, 2));
        panel.add(checkThird, cc.xy(1, 4));
        panel.add(checkFirst, cc.xy(1, 6));
        panel.add(firstGroup, cc.xy(1, 8));
        // Appends rows 9 (15dlu), 10 (p) and 11 (3dlu) and places secondGroup in row 10.
        if (!isCompact())
        {   form.appendRow(RowSpec.decode("15dlu"));
            form.appendRow(RowSpec.decode("p"));
            form.appendRow(RowSpec.decode("3dlu"));
            panel.add(secondGroup, cc.xy(1, 10));
            // Nothing in this class re-enables the boxes, so in non-compact mode their loaded
            // values pass through onPrepare unchanged.
            ComponentFactory.setEnabledState(checkSecond, false);
            ComponentFactory.setEnabledState(checkThird, false);
            ComponentFactory.setEnabledState(checkFirst, false);
        }
    }//buildComponents()
    //-------------------------------------------------------------------------
    @Override
    protected final void onPrepare( ProxySettings settings )
    {   settings.showLeftLog = checkSecond.isSelected();
        settings.showMiddleLog = checkThird.isSelected();
        settings.showRightLog = checkFirst.isSelected();
    }//onPrepare( ProxySettings )
    //-------------------------------------------------------------------------
    @Override
    protected final void onReset( ProxySettings settings )
    {   checkSecond.setSelected(settings.showLeftLog);
        checkThird.setSelected(settings.showMiddleLog);
        checkFirst.setSelected(settings.showRightLog);
    }//onReset( ProxySettings )
    //-------------------------------------------------------------------------
    @Override
    public final boolean handleEvent( ProxySettings current )
    {   return changed = this.settings.showLeftLog != current.showLeftLog
                       || this.settings.showMiddleLog != current.showMiddleLog
                       || this.settings.showRightLog != current.showRightLog;
    }//handleEvent(ProxySettings)
    //-------------------------------------------------------------------------
    @Override
    public final void registerComponents()
    {   localizer.bind(title, 794);
        localizer.bind(checkSecond, 788);
        localizer.bind(checkThird, 787);
        localizer.bind(checkFirst, 786);
        firstGroup.setTitle(755, 755);
        localizer.bind(firstNote, 793);
        secondGroup.setTitle(792, 792);
        // The status text appears only in non-compact mode, where secondGroup is added.
        localizer.bind(secondNote, BasePanel.getStatusId());
    }//registerComponents()
    //-------------------------------------------------------------------------
    @Override
    public final boolean isCompact()
    {   return FeatureFlags.compactLayout;
    }//isCompact()
    //-------------------------------------------------------------------------
    @Override
    public final int getTitleKey()
    {   return 796;
    }//getTitleKey()
    //-------------------------------------------------------------------------
    @Override
    public final int getHelpKey()
    {   return 795;
    }//getHelpKey()
    //-------------------------------------------------------------------------
    @Override
    public final String[] getResourceKeys()
    {   return LocalizedLabels.log;
    }//getResourceKeys()
    //-------------------------------------------------------------------------
}//class ToggleOptionsPanel
