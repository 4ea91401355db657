/*
 * Orders ListingFileEntry items by ascending rank. When two ranks match, the bound page's
 * defaultComparator decides.
 */
package unnamed;

final class ItemRankComparator implements java.util.Comparator
{
    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    private DomainIndexPage page;

    // **********************************************************************************************
    // CONSTRUCTORS
    // **********************************************************************************************

    /**
     * Constructor binds outer instance.
     *
     */
    ItemRankComparator(final DomainIndexPage page)
    {
        // The page reference is held so that the fallback comparator is looked up at compare time.
        this.page = page;
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    @Override
    public final int compare(final Object o0, final Object o1)
    {
        ListingFileEntry fe0 = (ListingFileEntry) o0, fe1 = (ListingFileEntry) o1;
        int result;
        // This is plain int subtraction: ranks 2 and 5 give -3, so the rank-2 entry sorts first.
        // Any nonzero difference is returned at once.
        if (0 != (result = fe0.rank - fe1.rank)) return result;
        return page.defaultComparator.compare(fe0, fe1);
    }
}
