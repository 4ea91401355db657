/*
 * A sorting adapter that hands the whole ordering of two listing entries to a single
 * KeyComparator, which each instance creates once.
 */
package unnamed;

/**
 * Orders ListingFileEntry items by their key through KeyComparator; any other element type fails the
 * cast.
 */
final class ItemNameComparator implements java.util.Comparator
{
    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    private KeyComparator keyComparator;

    // **********************************************************************************************
    // CONSTRUCTORS
    // **********************************************************************************************

    /**
     * Default constructor.
     */
    public ItemNameComparator()
    {
        // Each instance builds one KeyComparator and reuses it for every comparison.
        keyComparator = new KeyComparator();
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    @Override
    public final int compare(final Object o0, final Object o1)
    {
        // The result is exactly what compareKeys returns. A null element throws
        // NullPointerException when its key field is read.
        return keyComparator.compareKeys(((ListingFileEntry) o0).key, ((ListingFileEntry) o1).key);
    }
}
