package unnamed;

import javax.swing.JComponent;

/** This class defines the base class for a section panel of a composite panel. */
public abstract class SectionPanel extends Page
{
    /** Creates an instance of SectionPanel. */
    public SectionPanel(CompositePanel parent)
    {
        super(parent);
    }


    /** Indicates whether this panel has been built. */
    @Override
    public final boolean isBuilt()
    {
        return panel != null;
    }


    /** To be implemented by derived classes to reset the panel. */
    protected abstract void onReset(ProxySettings settings);

    /** To be implemented by derived classes to prepare the panel. */
    protected abstract void onPrepare(ProxySettings settings);

    /** @return false if event was not handled */
    protected abstract boolean handleEvent(ProxySettings settings);


    /** Returns the component to be used for this panel. */ 
    @Override
    public final JComponent getComponent()
    {
        // The panel is built on the first call only; later calls return the same component.
        if (panel == null)
        {
            panel = contentPanel = component = new ContentPanel(true, isRegularMode());
            // headerPane must exist before buildComponents, which places it. onReset and
            // registerComponents run after it because they use the components it creates.
            headerPane = title = titleLabel = header = description = ComponentFactory.createEditorPane(false, 5, 20);
            buildComponents();
            panel.setOpaque(false);
            onReset(settings);
            registerComponents();
        }

        return panel;
    }

}
