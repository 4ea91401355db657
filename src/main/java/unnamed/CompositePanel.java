package unnamed;

/** This class defines the base class for Panels that have child panels. */
public abstract class CompositePanel extends AppConfig
{
    /** Creates an instance of CompositePanel. */
    public CompositePanel(AppContext owner)
    {
        super(owner);
    }

    /** Indicates whether this panel has been built. */
    @Override
    public final boolean isBuilt()
    {
        // The panel counts as built once its component exists.
        return panel != null;
    }

    /** @return true if a built child panel handled the event */
    public final boolean handleEvent(ProxySettings settings)
    {
        SectionPanel section;
        // Children are visited from last to first, and unbuilt ones are skipped. The first child
        // that returns true ends the dispatch.
        int i = pages.length;

        while (i-- > 0)
        {
            section = (SectionPanel)pages[i];
            if (section.isBuilt())
            {
                // All built children are prepared again before each child handles the event, so
                // one event can prepare a child several times.
                dispatchPrepare(settings);
                if (section.handleEvent(settings))
                    return true;
            }
        }

        return false;
    }

    /** Prepares all built child panels. */
    protected final void dispatchPrepare(ProxySettings settings)
    {
        SectionPanel section;
        // Children are visited from last to first, and unbuilt ones are skipped.
        int i = pages.length;

        while (i-- > 0)
        {
            section = (SectionPanel)pages[i];
            if (section.isBuilt())
                section.onPrepare(settings);
        }
    }

    /** Resets all built child panels. */
    protected final void dispatchReset(ProxySettings settings)
    {
        SectionPanel section;
        // Children are visited from last to first, and unbuilt ones are skipped.
        int i = pages.length;

        while (i-- > 0)
        {
            section = (SectionPanel)pages[i];
            if (section.isBuilt())
                section.onReset(settings);
        }
    }
}
