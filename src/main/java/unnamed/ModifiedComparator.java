/*
 * The date ordering for DirectoryPage's FileEntry items. It defers to the page's nameComparator on
 * equal days and when both entries lack a file.
 */
package unnamed;

/**
 * Newest first, compared by calendar day (UTC); entries without a file sort after those with one.
 */
final class ModifiedComparator implements java.util.Comparator
{
    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    private DirectoryPage page;

    // **********************************************************************************************
    // CONSTRUCTORS
    // **********************************************************************************************

    /**
     * Constructor binds outer instance.
     *
     */
    ModifiedComparator(final DirectoryPage page)
    {
        // The page is held so that ties can defer to its nameComparator.
        this.page = page;
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    @Override
    public final int compare(final Object o0, final Object o1)
    {
        final FileEntry fe0 = (FileEntry) o0, fe1 = (FileEntry) o1;
        // Each lastModified is divided by 86400000 ms per day. Edits at 01:00 and 23:00 on the
        // same UTC day therefore give 0 and go on to the names. Days 19000 (fe0) and 18998 (fe1)
        // give -2, so the newer fe0 comes first.
        long result;
        // When exactly one entry has no file, the order is decided at once. When both lack one,
        // control falls through to the name comparison.
        if (fe0.file == null)
        {
            if (fe1.file != null) return 1;
        }
        else if (fe1.file == null) return -1;
        // difference in whole days
        else if (0 != (result = fe1.file.lastModified() / 86400000L - fe0.file.lastModified() / 86400000L))
            return result > Integer.MAX_VALUE ? Integer.MAX_VALUE : result < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) result;
        // Reached for equal days or for two missing files, so the FileEntry names settle the
        // order.
        return page.nameComparator.compare(fe0, fe1);
    }
}
