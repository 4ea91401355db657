/*
 * Orders ListingFileEntry items with the largest file first. Equal lengths fall back to ascending
 * rank, and after that to the page's defaultComparator.
 */
package unnamed;

final class ItemLengthComparator implements java.util.Comparator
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
    ItemLengthComparator(final DomainIndexPage page)
    {
        // The page is kept so that ties can reach its defaultComparator, which is read on each
        // compare call.
        this.page = page;
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    @Override
    public final int compare(final Object o0, final Object o1)
    {
        ListingFileEntry fe0 = (ListingFileEntry) o0, fe1 = (ListingFileEntry) o1;
        long result;
        // The long difference fe1 minus fe0 puts larger files first: lengths 3000 and 5000 give
        // 2000, so the 5000-byte entry sorts earlier. Clamping to the int range keeps the sign
        // when the gap is too big to fit in an int.
        if (0 != (result = fe1.file.length() - fe0.file.length()))
            return result > Integer.MAX_VALUE ? Integer.MAX_VALUE : result < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) result;
        else
        {
            int i;
            // A lower rank sorts first, and only equal ranks reach the page's defaultComparator.
            if (0 != (i = fe0.rank - fe1.rank)) return i;
            else return page.defaultComparator.compare(fe0, fe1);
        }
    }
}
