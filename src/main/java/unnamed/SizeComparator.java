/*
 * Orders FileEntry items with the largest file first. Entries without a file sort after those with
 * one, and ties go to the page's nameComparator.
 */
package unnamed;

final class SizeComparator implements java.util.Comparator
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
    SizeComparator(final DirectoryPage page)
    {
        // The page is kept so that ties can defer to its nameComparator.
        this.page = page;
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    @Override
    public final int compare(final Object o0, final Object o1)
    {
        FileEntry fe0 = (FileEntry) o0, fe1 = (FileEntry) o1;
        // fe1 minus fe0 puts bigger files first: 800 and 1200 bytes give 400, so the 1200-byte
        // entry comes first. The clamp keeps the sign of gaps outside the int range.
        long result;
        // When exactly one file is missing, the order is decided at once. When both are missing,
        // control falls through to the names.
        if (fe0.file == null)
        {
            if (fe1.file != null) return 1;
        }
        else if (fe1.file == null) return -1;
        else if (0 != (result = fe1.file.length() - fe0.file.length()))
            return result > Integer.MAX_VALUE ? Integer.MAX_VALUE : result < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) result;
        // Reached for equal lengths or for two missing files.
        return page.nameComparator.compare(fe0, fe1);
    }
}
