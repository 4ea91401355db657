package unnamed;

/**
 * Newest first by calendar day (UTC), so files of the same day count as equal; such ties go to
 * rank, then to defaultComparator.
 */
final class ItemTimeComparator implements java.util.Comparator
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
    ItemTimeComparator(final DomainIndexPage page)
    {
        this.page = page;
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    @Override
    public final int compare(final Object o0, final Object o1)
    {
        final ListingFileEntry fe0 = (ListingFileEntry) o0, fe1 = (ListingFileEntry) o1;
        long result;
        // difference in whole days
        if (0 != (result = fe1.file.lastModified() / 86400000L - fe0.file.lastModified() / 86400000L))
            return result > Integer.MAX_VALUE ? Integer.MAX_VALUE : result < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) result;
        else
        {
            int i;
            if (0 != (i = fe0.rank - fe1.rank)) return i;
            else return page.defaultComparator.compare(fe0, fe1);
        }
    }
}
